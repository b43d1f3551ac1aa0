/*
 * Stores links between documents and friends as rows of (DOCUMENT_ID, FRIEND_ID) pairs. doAddTag
 * writes pairs, the two delete methods remove them by either side, and the find methods read ids
 * with distinct queries and resolve each one through FriendTableHelper.findFriendById or
 * DocumentTableHelper.findDocumentById. Nothing prevents the same pair from being stored twice;
 * the distinct reads list such repeats once, while getRecordCountByFriend counts them.
 */
package com.galrolia.wrifle.database;

import static android.provider.BaseColumns._ID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.bean.Friend;

import java.util.ArrayList;
import java.util.Collections;

public class TagCharacterTableHelper extends AppDBHelper {
	
	private static final String TABLE_NAME = "tag_character_table";
		
	public static final String DOCUMENT_ID = "document_id";
	public static final String FRIEND_ID = "friend_id";

	
	private TagCharacterTableHelper(Context context) {
		super(context);
	}
	
	static void createTable(SQLiteDatabase db)
	{
		Log.d(TABLE_NAME, TABLE_NAME + "onCreate");
        String sql = "create table "
        		+ TABLE_NAME
        		+ " (" 
        		+ _ID + " integer primary key autoincrement not null"
                + ", " + DOCUMENT_ID + " integer not null"
                + ", " + FRIEND_ID + " integer not null "
                + ")";        
        db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * データ登録処理
	 */
	public static boolean doAddTag(Context ctx,
			long documentId,
			ArrayList<Long> characterIdList) {
		
		boolean r = false;

		if(characterIdList == null || characterIdList.size() <= 0){
			// tagはない
		}
		else {
			r = true;
				
			for(Long characterId : characterIdList){
				ContentValues values = new ContentValues();
				
				values.put(DOCUMENT_ID,  documentId);
				// idはautoincrementなので指定しない
				values.put(FRIEND_ID,  characterId);
			
				SQLiteDatabase db = getDatabase(ctx);
				db.insert(TABLE_NAME, null, values);
			}
		}

		return r;
	}
	
	/**
	 * Removes every link of one document and returns how many rows were deleted, 0 when there were
	 * none.
	 */
	public static int doDeleteDialy(Context ctx, long documentId) {
		SQLiteDatabase db = getDatabase(ctx);
		return db.delete(TABLE_NAME,DOCUMENT_ID + " = " + documentId, null);
	}

	/**
	 * Removes every link of one friend; the row in the friend table is not touched.
	 */
	public static int doDeleteFriend(Context ctx, long friendId) {
		SQLiteDatabase db = getDatabase(ctx);
		return db.delete(TABLE_NAME,FRIEND_ID + " = " + friendId, null);
	}
	/**
	 * 今まで利用した事のある登場人物を読み込む
	 */
	public static ArrayList<Friend> readFriends(Context ctx) {
		Cursor c = null;
		ArrayList<Friend> friendList = new ArrayList<Friend>();
		try {
			SQLiteDatabase db = getDatabase(ctx);

			// The leading true makes the query distinct, so a friend linked to several documents
			// appears once.
			c = db.query(true, TABLE_NAME, new String[] {FRIEND_ID}, null , null, null, null, null, null);
			int columnIndexFriendId = c.getColumnIndex(FRIEND_ID);
			while (c.moveToNext()) {
				long friendId = c.getLong(columnIndexFriendId);
				
				// Each id costs a separate lookup, and an id with no matching friend row makes
				// findFriendById throw.
				friendList.add(FriendTableHelper.findFriendById(ctx, friendId));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return friendList;
	}
	
	public static ArrayList<Friend> findFriendsByDocument(Context ctx, long documentId) {
		Cursor c = null;
		ArrayList<Friend> friendList = new ArrayList<Friend>();
		try {
			SQLiteDatabase db = getDatabase(ctx);

			// Distinct by friend, so a friend tagged twice on this document is returned once.
			c = db.query(true, TABLE_NAME, new String[] {FRIEND_ID}, DOCUMENT_ID + " = " + documentId, null, null, null, null, null);
			int columnIndexFriendId = c.getColumnIndex(FRIEND_ID);
			while (c.moveToNext()) {
				long friendId = c.getLong(columnIndexFriendId);
				
				friendList.add(FriendTableHelper.findFriendById(ctx, friendId));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return friendList;
	}
	
	/**
	 * tagにあるdocumentを取得（重複なし）
	 */
	public static ArrayList<Document> findDocumentsByFriend(Context ctx, long friendId) {
		Cursor c = null;
		ArrayList<Document> documentList = new ArrayList<Document>();
		try {
			SQLiteDatabase db = getDatabase(ctx);

			c = db.query(true, TABLE_NAME, new String[] {DOCUMENT_ID},
					FRIEND_ID + " = " + friendId, null, null, null, null, null);
			int columnIndexDocumentId = c.getColumnIndex(DOCUMENT_ID);
			while (c.moveToNext()) {
				long documentId = c.getLong(columnIndexDocumentId);
				
				documentList.add(DocumentTableHelper.findDocumentById(ctx, documentId));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		// The list is sorted after the cursor is closed, so the final order comes from
		// DocumentComparator, not from the query.
		Collections.sort(documentList, new DocumentTableHelper.DocumentComparator());
		return documentList;
	}

	public static int getRecordCountByFriend(Context ctx, long friendId) {
		SQLiteDatabase db = getDatabase(ctx);

		// count(*) always yields exactly one row, so moveToLast succeeds and the result is 0 when
		// the friend has no links; repeated pairs are each counted.
		Cursor c = db.query(TABLE_NAME, new String[] {"count(*)"},
				FRIEND_ID + " = " + friendId, null,
				null, null, null,null);

		c.moveToLast();

		int r = c.getInt(0);

		c.close();

		return r;
	}

}
