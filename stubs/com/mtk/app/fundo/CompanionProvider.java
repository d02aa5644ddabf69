// Stand-in base for the band companion app's content providers (another app on the phone): one table per
// first path segment of the uri, kept in an in-memory SQLite database; insert, query and delete act on it.
package com.mtk.app.fundo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class CompanionProvider extends ContentProvider {
	private final String[] mTables;
	private SQLiteDatabase mDb;

	/** @param tables "name(column, ...)" for each table; each also gets an _id key */
	protected CompanionProvider(String... tables) {
		mTables = tables;
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		for (String table : mTables) {
			mDb.execSQL("create table " + table.replace("(", "(_id integer primary key autoincrement, "));
		}
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
