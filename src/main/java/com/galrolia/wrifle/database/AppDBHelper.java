/*
 * Opens one SQLite database that every table helper shares, and notices when its file changes
 * behind the open connection. getDatabase compares a stamp of the file's modification time and
 * size with the last one seen, and checks the connection's total_changes count. If the stamp
 * changed but this connection made no new changes, or the file is gone, the helper is closed so
 * the next open reads the current file. onCreate creates all four tables in one pass.
 */
package com.galrolia.wrifle.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrolia.wrifle.ui.AppManager;
import com.galrolia.wrifle.utils.Util;

import java.io.File;

/**
 * DBの基底クラス。DBファイルはバックアップ・インポート・初期化の対象となる AppManager.DATA_PATH 下に置き、
 * 各テーブルのHelperはstaticメソッドからgetDatabaseで共有のDBを使う。
 */
public class AppDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = AppManager.DATA_PATH + "wrifle.db";
	private static final int DB_VERSION = 1;

	public enum ODER {
		ASC, DESC
	}

	private static AppDBHelper sHelper;
	/** 前回確認した時のDBファイルの更新日時とサイズ */
	private static String sFileStamp;
	/** 前回確認した時のこの接続での変更件数 */
	private static long sChanges;

	private final Context mContext;

	public AppDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
		// バックアップはフォルダをそのままコピーするので、WALを使わずデータをDBファイル１つに収める
		if (Util.hasJellyBean()) {
			setWriteAheadLoggingEnabled(false);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DocumentTableHelper.createTable(db);
		FriendTableHelper.createTable(db);
		TagCharacterTableHelper.createTable(db);
		TagColorTableHelper.createTable(db, mContext);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 共有の書き込み可能なDBを返す。
	 * DBファイルが前回から変わっていて、この接続の変更件数が増えていなければ、初期化で削除されたか
	 * インポートで上書きされたファイルなので開き直す。
	 */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		if (sHelper == null) {
			// The application context is kept so the static helper does not hold on to an
			// Activity.
			sHelper = new AppDBHelper(context.getApplicationContext());
		}
		File file = new File(DB_NAME);
		if (!getFileStamp(file).equals(sFileStamp)) {
			if (sFileStamp != null && (!file.exists() || getChanges() == sChanges)) {
				sHelper.close();
			}
			// getChanges opens the database when needed, so after a close it counts from the fresh
			// connection, and the stamp taken next reflects the file as opened.
			sChanges = getChanges();
			sFileStamp = getFileStamp(file);
		}
		return sHelper.getWritableDatabase();
	}

	private static String getFileStamp(File file) {
		// A missing file yields "0:0", since File reports zero for both values when the file does
		// not exist.
		return file.lastModified() + ":" + file.length();
	}

	private static long getChanges() {
		return DatabaseUtils.longForQuery(sHelper.getWritableDatabase(), "select total_changes()", null);
	}

	public static long getRecordCount(Context context, String table) {
		return DatabaseUtils.queryNumEntries(getDatabase(context), table);
	}

	/**
	 * ORDER BY に付ける並び順
	 */
	public static String getOderStr(ODER oder) {
		// The leading space lets the result be appended straight to a column name, giving for
		// example "date desc".
		return oder == ODER.DESC ? " desc" : " asc";
	}
}
