/*
 * Stores colour tags, each a colour value with a title and description, keyed by _ID. createTable
 * also seeds eight default tags with ids 0 to 7, whose colours and titles come from resources.
 * Both the seeding and the public doAddTag use the private doAddTag, which writes an explicit _ID
 * unless the tag's seq is -1. The find methods select by _ID and read either whole rows through
 * readCursor or a single column.
 */
package com.galrolia.wrifle.database;

import static android.provider.BaseColumns._ID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.bean.ColorTag;

import java.util.ArrayList;

public class TagColorTableHelper extends AppDBHelper {
	
	private static final String TABLE_NAME = "tag_color_table";
		
	public static final String COLOR = "color";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";


	
	private TagColorTableHelper(Context context) {
		super(context);
	}
	
	/**
	 * Takes a Context so the seed colours, titles and shared description can be read from
	 * resources while the table is created.
	 */
	static void createTable(SQLiteDatabase db, Context context)
	{
		Log.d(TABLE_NAME, TABLE_NAME + "onCreate");
        String sql = "create table "
        		+ TABLE_NAME
        		+ " (" 
        		+ _ID + " integer primary key autoincrement not null"
                + ", " + COLOR + " integer not null"
                + ", " + TITLE + " text"
                + ", " + DESCRIPTION + " text "
                + ")";        
        db.execSQL(sql);
        
        // 色に対して名前をつける初期値
        int[] colorSource = new int[]{0,1,2,3,4,5,6,7};
        // The three arrays are parallel: index i pairs id colorSource[i] with colour resource i
        // and string resource i, and the loop runs to colorSource.length, so the other two must be
        // at least as long.
        int[] colorIdList = new int[]{
        		R.color.tag_color_default, 
        		R.color.tag_color_red, 
        		R.color.tag_color_orange, 
        		R.color.tag_color_yellow, 
        		R.color.tag_color_gray, 
        		R.color.tag_color_sky, 
        		R.color.tag_color_bluishgreen,
        		R.color.tag_color_green
        		};
        
        int[] stringIdList = new int[]{
        		R.string.color_name_default_default, 
        		R.string.color_name_default_red, 
        		R.string.color_name_default_orange, 
        		R.string.color_name_default_yellow, 
        		R.string.color_name_default_gray, 
        		R.string.color_name_default_sky, 
        		R.string.color_name_default_bluishgreen,
        		R.string.color_name_default_green
        		};

        String color_description = context.getString(R.string.first_setting);
        
        for(int i = 0 ; i < colorSource.length ; i++){
        	// Uses the db handed to createTable, so the seed rows go into the database being
        	// created rather than one obtained through getDatabase.
        	doAddTag(context, db, 
        			new ColorTag(colorSource[i], 
        					context.getResources().getColor(colorIdList[i]),
        					context.getString(stringIdList[i]),
        					color_description));
        }
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * データ登録処理
	 */
	public static boolean doAddTag(Context ctx, 
			ColorTag colorTag) {
		
		boolean r = false;

		SQLiteDatabase db = getDatabase(ctx);
		r = doAddTag(ctx, db, colorTag);
		
		return r;
	}
	
	/**
	 * データ登録処理
	 */
	private static boolean doAddTag(Context ctx, SQLiteDatabase db, 
			ColorTag colorTag) {
		
		boolean r = true;
				
		ContentValues values = new ContentValues();
		
		// IDが指定されている時はそのIDで登録し、-1の時はIDを指定せず自動採番させる
		if(colorTag.getTagseq() != -1){
			// Because _ID is the primary key, inserting with an id that already exists fails, e.g.
			// a new tag with seq 3 after seeding makes insert return -1 and this method false.
			values.put(_ID, colorTag.getTagseq());
		}
		
		values.put(COLOR, colorTag.getColor());
		String s = colorTag.title;
		
		values.put(TITLE, s);
		
		s = colorTag.description;
		values.put(DESCRIPTION, s);
			
		// 登録に失敗すると-1が返る
		r = db.insert(TABLE_NAME, null, values) != -1;
		
		
		return r;
	}


	/**
	 * データ更新処理
	 */
	public static void doUpdateEntry(Context ctx, 
			ColorTag colorTag) {
		
		ContentValues values = new ContentValues();
		
		values.put(COLOR, colorTag.getColor());
		
		String s = colorTag.title;
		values.put(TITLE, s);
		
		s = colorTag.description;
		values.put(DESCRIPTION, s);
		
		
		SQLiteDatabase db = getDatabase(ctx);
		db.update(TABLE_NAME, values,
				_ID + " = " + colorTag.getTagseq(), null);
		
		return;
	}

	public static ArrayList<ColorTag> readAllTags(Context ctx, ODER oder) {
		Log.d(TABLE_NAME,TABLE_NAME + ":全件取得");
		Cursor c = null;
		
		try{
			SQLiteDatabase db = getDatabase(ctx);

			 // Rows are ordered by _ID with the suffix from getOderStr.
			 c = db.query(TABLE_NAME, null, null, null, null, null, _ID + getOderStr(oder), null);
	
			return readCursor(c);
		}
		finally{
			if(c != null){
				c.close();
			}
		}

	}

	/**
	 * colorId is a float, so 3 is concatenated as "3.0" giving "_id = 3.0", which SQLite matches
	 * against the integer 3; with no match, lst.get(0) throws IndexOutOfBoundsException.
	 */
	public static ColorTag findById(Context ctx, float colorId) {
		
		SQLiteDatabase db = getDatabase(ctx);

		Cursor c = db.query(TABLE_NAME, null, _ID + " = " + colorId, null, null, null, null, null);
		
		ArrayList<ColorTag> lst = readCursor(c);
		
		ColorTag r = lst.get(0);
		
		c.close();
				
		return r;
	}

	/**
	 * Same float-based where clause as findById; returns the COLOR integer and throws when no row
	 * matches, since moveToLast then fails.
	 */
	public static int findColorById(Context ctx, float colorId) {
		
		SQLiteDatabase db = getDatabase(ctx);

		Cursor c = db.query(TABLE_NAME, new String[]{COLOR}, _ID + " = " + colorId, null, null, null, null, null);
		
		c.moveToLast();
		
		int r = c.getInt(0);
		
		c.close();
				
		return r;
	}

	/**
	 * Returns the TITLE text, which may be null because that column allows NULL; no matching row
	 * makes getString throw.
	 */
	public static String findTitleById(Context ctx, int colorId) {
		
		SQLiteDatabase db = getDatabase(ctx);

		Cursor c = db.query(TABLE_NAME, new String[]{TITLE}, _ID + " = " + colorId, null, null, null, null, null);
		
		c.moveToLast();
		
		String r = c.getString(0);
		
		c.close();
				
		return r;
	}

	private static ArrayList<ColorTag> readCursor(Cursor c) {
		ArrayList<ColorTag> lst = new ArrayList<ColorTag>();
		int columnIndexTagSeq = c.getColumnIndex(_ID);
		int columnIndexColor = c.getColumnIndex(COLOR);
		int columnIndexTitle = c.getColumnIndex(TITLE);
		int columnIndexDescription = c.getColumnIndex(DESCRIPTION);
		
		while (c.moveToNext()) {
			// The four values are passed in the order seq, color, title, description, matching the
			// columns looked up above.
			ColorTag r = new ColorTag(
					c.getLong(columnIndexTagSeq),
					c.getInt(columnIndexColor),
					c.getString(columnIndexTitle),
					c.getString(columnIndexDescription));
			
			lst.add(r);
		}
		return lst;
	}

}
