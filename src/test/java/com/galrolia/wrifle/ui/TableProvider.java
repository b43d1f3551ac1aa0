/*
 * Backs a content provider with one table in an in-memory SQLite database created in onCreate;
 * subclasses supply only the table name and column definitions. query, insert and delete ignore
 * the URI and go straight to that table. update changes nothing and getType gives null.
 */
package com.galrolia.wrifle.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** 端末にあって Robolectric にない ContentProvider の代わり: テーブルを 1 つ持つメモリ上の DB */
public abstract class TableProvider extends ContentProvider {
    private final String mTable;
    private final String mColumns;
    private SQLiteDatabase mDb;

    protected TableProvider(String table, String columns) {
        mTable = table;
        mColumns = columns;
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("create table " + mTable + " (" + mColumns + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return mDb.query(mTable, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned URI carries the new row id, which is -1 when SQLiteDatabase.insert fails.
        return Uri.withAppendedPath(uri, String.valueOf(mDb.insert(mTable, null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete(mTable, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
