package com.fenvatra.sports.bt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The command database (fundodata.db3): table sports holds the one command row (column data)
 * that is handed to the band's companion app.
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

	public MyDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table sports(" + ToBTDataEntity.FunDoData._ID
				+ " integer primary key autoincrement, " + ToBTDataEntity.FunDoData.DATA + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
