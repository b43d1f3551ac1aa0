/*
 * Maps Document objects to rows of one table in the shared database and back. Every write passes
 * through createValues and every read through query, so the text columns are encoded and decoded
 * in one place each. The private constructor keeps use to the static methods. Add and update save
 * any new image first, so its file name lands in the row.
 */
package com.galrolia.wrifle.database;

import static android.provider.BaseColumns._ID;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.galrolia.wrifle.bean.Document;
import com.galrolia.wrifle.ui.AppManager;
import com.galrolia.wrifle.utils.GAUtil;
import com.galrolia.wrifle.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * 日記。title と body は StringUtil.encrypt で保存し、StringUtil.decrypt で読み出す。
 * 画像は AppManager.IMAGE_PATH 下にファイルで保存し、ファイル名を持つ。
 */
public class DocumentTableHelper extends AppDBHelper {

	private static final String TABLE_NAME = "document_table";

	public static final String TITLE = "title";
	public static final String BODY = "body";
	public static final String IMAGE_NAME = "image_name";
	public static final String COLOR_ID = "color_id";
	public static final String DATE = "date";

	private DocumentTableHelper(Context context) {
		super(context);
	}

	static void createTable(SQLiteDatabase db) {
		Log.d(TABLE_NAME, TABLE_NAME + "onCreate");
		String sql = "create table " + TABLE_NAME + " (" + _ID
				+ " integer primary key autoincrement not null, " + TITLE
				+ " text, " + BODY + " text, " + IMAGE_NAME + " text, "
				+ COLOR_ID + " integer, " + DATE + " integer " + ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * データ登録処理。画像があれば新しい名前で保存し、document.imageName に入れる。
	 * @return 新しいID
	 */
	public static long doAddDocument(Context ctx, Document document, Bitmap image) {
		saveImage(document, image);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; document.seq is
		// not set here.
		return getDatabase(ctx).insert(TABLE_NAME, null, createValues(document));
	}

	/**
	 * データ更新処理。画像が変わった時は古いファイルを消し、新しい画像があれば新しい名前で保存する。
	 */
	public static void doUpdateDocument(Context ctx, Document document, boolean isChangedImage, Bitmap image) {
		if (isChangedImage) {
			// A changed flag with a null image removes the picture: the old file is deleted and
			// imageName stays null.
			deleteImage(document.imageName);
			document.imageName = null;
			saveImage(document, image);
		}
		// seq is not among the values, so this update never changes the row id; a seq with no
		// matching row updates nothing.
		getDatabase(ctx).update(TABLE_NAME, createValues(document), _ID + " = ?",
				new String[] { String.valueOf(document.seq) });
	}

	/**
	 * データ削除処理。日記、画像ファイル、登場人物との関連を削除し、削除イベントを送る。
	 */
	public static void doDeleteDocument(Activity activity, long seq, String screenName) {
		// The row is read before the delete because its image name is needed to remove the file; a
		// missing row skips only that step.
		Document document = findDocumentById(activity, seq);
		if (document != null) {
			deleteImage(document.imageName);
		}
		getDatabase(activity).delete(TABLE_NAME, _ID + " = ?", new String[] { String.valueOf(seq) });
		TagCharacterTableHelper.doDeleteDialy(activity, seq);

		// GA Send data
		GAUtil.sendEvent(activity, "日記の削除", "削除", screenName, null);
	}

	/**
	 * @return 該当がなければnull
	 */
	public static Document findDocumentById(Context ctx, long id) {
		ArrayList<Document> lst = query(ctx, _ID + " = ?", new String[] { String.valueOf(id) }, null);
		// Only the first match is returned; _ID is the primary key, so at most one row can match.
		return lst.isEmpty() ? null : lst.get(0);
	}

	/**
	 * 全件を日付順に取得
	 */
	public static ArrayList<Document> readAllDocuments(Context ctx, ODER oder) {
		Log.d(TABLE_NAME, TABLE_NAME + ":全件取得");
		// With no selection every row is returned, ordered by the string "date asc" or "date
		// desc".
		return query(ctx, null, null, DATE + getOderStr(oder));
	}

	/**
	 * 色タグの付いた日記を新しい順に取得
	 */
	public static ArrayList<Document> findDocumentsByColor(Context ctx, long colorId) {
		return query(ctx, COLOR_ID + " = ?", new String[] { String.valueOf(colorId) },
				DATE + getOderStr(ODER.DESC));
	}

	public static int getRecordCount(Context ctx) {
		return (int) getRecordCount(ctx, TABLE_NAME);
	}

	/**
	 * start <= date < end の件数
	 */
	public static int getRecordCount(Context ctx, long start, long end) {
		// The range is half-open: with start 1000 and end 2000, a diary dated 1000 is counted and
		// one dated 2000 is not, so adjacent ranges never count a diary twice.
		return (int) DatabaseUtils.queryNumEntries(getDatabase(ctx), TABLE_NAME,
				DATE + " >= ? and " + DATE + " < ?",
				new String[] { String.valueOf(start), String.valueOf(end) });
	}

	private static void saveImage(Document document, Bitmap image) {
		if (image != null) {
			String name = System.currentTimeMillis() + ".png";
			// If AppManager.saveImage reports failure, imageName is left as it was.
			if (AppManager.saveImage(image, name)) {
				document.imageName = name;
			}
		}
	}

	private static void deleteImage(String imageName) {
		// Null or empty names are skipped, and the result of File.delete is ignored, so a missing
		// file raises no error.
		if (StringUtil.isNotEmpty(imageName)) {
			new File(AppManager.IMAGE_PATH, imageName).delete();
		}
	}

	private static ContentValues createValues(Document document) {
		ContentValues values = new ContentValues();
		// StringUtil.encrypt passes null through, so a missing title or body is stored as SQL
		// NULL.
		values.put(TITLE, StringUtil.encrypt(document.title));
		values.put(BODY, StringUtil.encrypt(document.body));
		values.put(IMAGE_NAME, document.imageName);
		values.put(COLOR_ID, document.colorId);
		values.put(DATE, document.date);
		return values;
	}

	private static ArrayList<Document> query(Context ctx, String selection, String[] args, String orderBy) {
		Cursor c = getDatabase(ctx).query(TABLE_NAME, null, selection, args, null, null, orderBy);
		try {
			ArrayList<Document> lst = new ArrayList<Document>();
			int columnId = c.getColumnIndex(_ID);
			int columnTitle = c.getColumnIndex(TITLE);
			int columnBody = c.getColumnIndex(BODY);
			int columnImageName = c.getColumnIndex(IMAGE_NAME);
			int columnColorId = c.getColumnIndex(COLOR_ID);
			int columnDate = c.getColumnIndex(DATE);
			while (c.moveToNext()) {
				// new Document() stamps the current time, but the stored date overwrites it below.
				Document document = new Document();
				document.seq = c.getLong(columnId);
				// decrypt throws on text it cannot decode, which ends the whole query; the finally
				// block still closes the cursor.
				document.title = StringUtil.decrypt(c.getString(columnTitle));
				document.body = StringUtil.decrypt(c.getString(columnBody));
				document.imageName = c.getString(columnImageName);
				document.colorId = c.getInt(columnColorId);
				document.date = c.getLong(columnDate);
				lst.add(document);
			}
			return lst;
		} finally {
			c.close();
		}
	}

	/**
	 * 新しい順に並べる
	 */
	public static class DocumentComparator implements Comparator<Document> {
		@Override
		public int compare(Document lhs, Document rhs) {
			// Comparing instead of subtracting avoids overflow when a long difference is cast to
			// int. With lhs.date 2000 and rhs.date 1000 the result is -1, so the newer entry comes
			// first.
			return lhs.date < rhs.date ? 1 : (lhs.date > rhs.date ? -1 : 0);
		}
	}
}
