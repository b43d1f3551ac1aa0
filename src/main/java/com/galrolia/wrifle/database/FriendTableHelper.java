/*
 * Manages the friend table: createTable builds its schema, doAddEntry and doUpdateEntry write a
 * Friend as one row, and the read methods turn rows back into Friend objects. Name, nickname and
 * memo are passed through StringUtil.encrypt on each write and through StringUtil.decrypt in
 * readCursor and findNameById, so those columns hold the transformed text rather than what the
 * user typed. All public methods are static and take their handle from AppDBHelper.getDatabase, so
 * callers never create an instance.
 */
package com.galrolia.wrifle.database;

import static android.provider.BaseColumns._ID;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.galrolia.wrifle.bean.Friend;
import com.galrolia.wrifle.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FriendTableHelper extends AppDBHelper {

	private static final String TABLE_NAME = "friend_table";

	public static final String NAME = "name";
	public static final String NICKNAME = "nickname";
	public static final String IMAGE = "image";
	public static final String MEMO = "memo";
	public static final String IS_FAVORITE = "is_favorite";
	public static final String REGIST_DATE = "regist_date";
	public static final String LAST_WRITE_DATE = "last_write_date";

	private FriendTableHelper(Context context) {
		super(context);
	}

	/**
	 * Creates the table with an autoincrement _ID; NAME is the only column declared not null, so
	 * an insert or update that puts a null NAME is rejected by SQLite.
	 */
	static void createTable(SQLiteDatabase db) {
		Log.d(TABLE_NAME, TABLE_NAME + "onCreate");
		String sql = "create table " + TABLE_NAME + " (" + _ID
				+ " integer primary key autoincrement not null, " + NAME
				+ " text not null, " + NICKNAME + " text, " + IMAGE + " blob, "
				+ MEMO + " text, " + IS_FAVORITE + " integer, " + REGIST_DATE
				+ " integer, " + LAST_WRITE_DATE + " integer " + ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** データ登録処理 */
	public static long doAddEntry(Context ctx, Friend friend) {

		ContentValues values = new ContentValues();

		String name = StringUtil.encrypt(friend.name);
		values.put(NAME, name);

		String text = StringUtil.encrypt(friend.nickname);
		values.put(NICKNAME, text);

		text = StringUtil.encrypt(friend.memo);
		values.put(MEMO, text);

		// The boolean is stored as 1 or 0, and readCursor maps only 1 back to true.
		values.put(IS_FAVORITE, friend.isFavorite ? 1 : 0);

		values.put(REGIST_DATE, friend.registDate);

		values.put(LAST_WRITE_DATE, friend.lastWriteDate);

		SQLiteDatabase db = getDatabase(ctx);
		return db.insert(TABLE_NAME, null, values);
	}

	/** データ更新処理 */
	public static void doUpdateEntry(Context ctx, Friend friend) {

		ContentValues values = new ContentValues();

		String name = StringUtil.encrypt(friend.name);
		values.put(NAME, name);

		String text = StringUtil.encrypt(friend.nickname);
		values.put(NICKNAME, text);

		text = StringUtil.encrypt(friend.memo);
		values.put(MEMO, text);

		values.put(IS_FAVORITE, friend.isFavorite ? 1 : 0);

		values.put(REGIST_DATE, friend.registDate);

		values.put(LAST_WRITE_DATE, friend.lastWriteDate);

		SQLiteDatabase db = getDatabase(ctx);
		db.update(TABLE_NAME, values, _ID + " = " + friend.seq, null);

		return;
	}

	public static ArrayList<Friend> readAllFriends(Context ctx, ODER oder) {
		Log.d(TABLE_NAME, TABLE_NAME + ":全件取得");
		Cursor c = null;

		try {
			SQLiteDatabase db = getDatabase(ctx);

			// The stored NAME value is the encrypted text, so the rows are sorted again below by
			// the decrypted name.
			c = db.query(TABLE_NAME, null, null, null, null, null, NAME
					+ getOderStr(oder), null);

			ArrayList<Friend> lst = readCursor(c);
			// String.valueOf makes a null name compare as the text "null"; for DESC the result is
			// negated, so comparing "b" with "a" gives 1, turned into -1, and "b" is placed first.
			Collections.sort(lst, new Comparator<Friend>() {
				@Override
				public int compare(Friend lhs, Friend rhs) {
					int r = String.valueOf(lhs.name).compareTo(String.valueOf(rhs.name));
					return oder == ODER.DESC ? -r : r;
				}
			});
			return lst;
		} finally {
			if (c != null) {
				c.close();
			}
		}

	}

	/**
	 * readCursor returns an empty list when no row has this id, so lst.get(0) then throws
	 * IndexOutOfBoundsException instead of returning null.
	 */
	public static Friend findFriendById(Context ctx, long id) {
		Log.d(TABLE_NAME, TABLE_NAME + ":" + id + "取得");
		Cursor c = null;
		try {
			SQLiteDatabase db = getDatabase(ctx);

			c = db.query(TABLE_NAME, null, _ID + " = " + id, null, null, null,
					null, null);

			ArrayList<Friend> lst = readCursor(c);

			Friend r = lst.get(0);

			return r;
		} finally {
			if (c != null) {
				c.close();
			}
		}

	}

	public static String findNameById(Context ctx, long id) {
		Log.d(TABLE_NAME, TABLE_NAME + ":" + id + "取得");

		SQLiteDatabase db = getDatabase(ctx);

		Cursor c = db.query(TABLE_NAME, new String[] { NAME }, _ID + " = " + id,
				null, null, null, null, null);

		// When no row matches, moveToLast returns false and the following getString throws.
		c.moveToLast();

		String r = c.getString(0);

		c.close();

		return StringUtil.decrypt(r);
	}

	/**
	 * Column indexes are looked up once before the loop; the callers query with a null projection,
	 * so every column is present.
	 */
	private static ArrayList<Friend> readCursor(Cursor c) {
		ArrayList<Friend> lst = new ArrayList<Friend>();

		int columnId = c.getColumnIndex(_ID);
		int columnName = c.getColumnIndex(NAME);
		int columnNickname = c.getColumnIndex(NICKNAME);
		int columnImage = c.getColumnIndex(IMAGE);
		int columnMemo = c.getColumnIndex(MEMO);
		int columnIsFavorite = c.getColumnIndex(IS_FAVORITE);
		int columnRegistDate = c.getColumnIndex(REGIST_DATE);
		int columnLastWriteDate = c.getColumnIndex(LAST_WRITE_DATE);

		// moveToNext starts from before the first row, so the cursor must not have been moved yet
		// or leading rows would be skipped.
		while (c.moveToNext()) {

			Friend friend = new Friend(c.getString(columnName));
			friend.seq = c.getLong(columnId);

			String r = StringUtil.decrypt(c.getString(columnName));
			friend.name = r;

			r = StringUtil.decrypt(c.getString(columnNickname));
			friend.nickname = r;


			r = StringUtil.decrypt(c.getString(columnMemo));
			friend.memo = r;

			// Any stored value other than 1, including NULL read as 0, becomes false.
			friend.isFavorite = c.getInt(columnIsFavorite) == 1 ? true : false;

			friend.registDate = c.getLong(columnRegistDate);

			friend.lastWriteDate = c.getLong(columnLastWriteDate);
			lst.add(friend);
		}
		return lst;
	}

	public static long getRecordCount(Context ctx) {
		return getRecordCount(ctx, TABLE_NAME);
	}

	/**
	 * アドレス帳の写真を取得する
	 */
	private static InputStream openPhoto(Context ctx, long contactId) {
		InputStream r = null;
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
				contactId);
		Uri photoUri = Uri.withAppendedPath(contactUri,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = ctx.getContentResolver().query(photoUri,
				new String[] { ContactsContract.Contacts.Photo.PHOTO }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null) {
					r = new ByteArrayInputStream(data);
				}
			}
		} finally {
			cursor.close();
		}
		return r;
	}

}
