/*
 * Serves the sports table of fundodata.db3 through two URI forms: the whole collection, and a
 * single row by numeric id. For a single-row URI, where and args put an _id condition and its
 * value before any caller selection, so query, update and delete touch only that row. Insert,
 * update and delete notify observers of the given URI. Every operation goes through match, which
 * throws IllegalArgumentException for any unknown URI.
 */
package com.fenvatra.sports.bt;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Hands the command database (fundodata.db3, table sports) to the band's companion app at
 * ToBTDataEntity's paths: fundodatas for the rows, fundodata/<id> for one row.
 */
public class ToBTDataProvider extends ContentProvider {
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int DATAS = 1;
	private static final int DATA = 2;
	static {
		matcher.addURI(ToBTDataEntity.AUTHORITY, "fundodatas", DATAS);
		matcher.addURI(ToBTDataEntity.AUTHORITY, "fundodata/#", DATA);
	}
	private MyDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new MyDatabaseHelper(getContext(), "fundodata.db3", 1);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return match(uri) == DATAS ? "vnd.android.cursor.dir/fundodatas" : "vnd.android.cursor.item/fundodata";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return dbHelper.getReadableDatabase().query("sports", projection, where(uri, selection), args(uri, selectionArgs),
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// match only rejects unknown URIs here. Any id in a single-row URI is ignored, and SQLite
		// assigns the new row's id.
		match(uri);
		long rowId = dbHelper.getWritableDatabase().insert("sports", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// The returned URI is built on WORD_CONTENT_URI plus the new row id, not on the URI that
		// was passed in.
		return ContentUris.withAppendedId(ToBTDataEntity.FunDoData.WORD_CONTENT_URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update("sports", values, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete("sports", where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static int match(Uri uri) {
		int code = matcher.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		return code;
	}

	/** One row's uri narrows the selection to its _id. */
	private static String where(Uri uri, String selection) {
		if (match(uri) == DATAS) {
			return selection;
		}
		// For example, fundodata/5 with selection "data=?" becomes "_id=? and (data=?)". The
		// parentheses keep an OR inside the caller's selection from bypassing the _id test.
		return ToBTDataEntity.FunDoData._ID + "=?" + (selection == null ? "" : " and (" + selection + ")");
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (match(uri) == DATAS) {
			return selectionArgs;
		}
		// The arguments follow the order of the where clause: the id first, then the caller's
		// arguments. For example, fundodata/5 with ["x"] gives ["5","x"].
		String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}
}
