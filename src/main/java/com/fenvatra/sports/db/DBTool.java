/*
 * Wraps one SQLite database opened through the nested SQLiteOpenHelper, which builds its tables
 * from DBFinals. A caller constructs DBTool with a Context, calls open before any query, insert,
 * update or delete, and calls close afterwards. The id-based methods build their WHERE clause as
 * key=id, while the others pass raw SQL, or null to match all rows.
 */
package com.fenvatra.sports.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBTool {
    
    private Context mCtx = null;
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;
    
    public DBTool(Context ctx){
        this.mCtx = ctx;
    }
    
    /**
     * Creates the helper and a writable database on each call; returning this lets open be chained
     * after the constructor.
     */
    public DBTool open() throws SQLException{
        dbHelper = new DatabaseHelper(mCtx);
        db = dbHelper.getWritableDatabase();
        return this;
    }
    
    /**
     * Depends on open having set dbHelper.
     */
    public void close(){
        dbHelper.close();
    }
    
    public Cursor getAll(String table_name, String[] columns, String where, String GroupBy, String OrderBy){
        
        return db.query(table_name, columns, where, null, GroupBy, null, OrderBy);
    }
    
    public Cursor getAll(String sql_query){
        return db.rawQuery(sql_query, null);
    }
    
    /**
     * The where parameter is not used; the row is chosen only by key=id, so key "id" and id 5 give
     * the clause id=5.
     */
    public Cursor get(long id, String table_name, String key, String[] columns, String where, String GroupBy, String OrderBy){
        Cursor mCursor = db.query(table_name, columns, key+"="+id, null, GroupBy, null, OrderBy);
        // moveToFirst positions the cursor on the first row; on an empty result it returns false,
        // which is ignored here, so the cursor has no row to read.
        if(mCursor!=null){
            
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public Cursor get(String sql_query){
        Cursor mCursor = db.rawQuery(sql_query, null);
        if(mCursor!=null){
            
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * True when at least one row matched key=id and was changed.
     */
    public boolean update(long id, String table_name, String key, ContentValues cv){
        return (db.update(table_name, cv, key+"="+id, null)>0);
    }
    
    /**
     * With a null WHERE clause every row in the table receives the values.
     */
    public boolean update(String table_name, ContentValues cv){
        return (db.update(table_name, cv, null, null)>0);
    }
    
    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
     */
    public long insert(String table_name, ContentValues cv){
        return db.insert(table_name, null, cv);
    }
    
    public boolean delete(long id, String table_name, String key){
        return (db.delete(table_name, key+"=" + id, null) > 0);
    }
    
    /**
     * Removes every row; returns false when the table was already empty.
     */
    public boolean delete(String table_name){
        return (db.delete(table_name, null, null) > 0);
    }
    
    public static class DatabaseHelper extends SQLiteOpenHelper{

        public DatabaseHelper(Context context) {
            super(context, DBFinals.DATABASE_NAME, null, DBFinals.DBTABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(DBFinals.DBSports.DATABASE_TABLE_USER_CREATE);
            db.execSQL(DBFinals.DBSports.DATABASE_TABLE_SLEEP_CREATE);
            db.execSQL(DBFinals.DBSports.DATABASE_TABLE_SIT_CREATE);
            db.execSQL(DBFinals.DBSports.DATABASE_TABLE_HEART_CREATE);
            db.execSQL(DBFinals.DBSports.DATABASE_TABLE_SHEBEI_CREATE);
            db.execSQL(DBFinals.DBSports.DATABASE_TABLE_GPS_POINTS_CREATE);
            db.execSQL(DBFinals.DBSports.DATABASE_TABLE_GPS_RUN_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            db.execSQL("DROP TABLE IF EXISTS " + DBFinals.DBSports.DATABASE_TABLE_SPORT);
            db.execSQL("DROP TABLE IF EXISTS " + DBFinals.DBSports.DATABASE_TABLE_SLEEP);
            db.execSQL("DROP TABLE IF EXISTS " + DBFinals.DBSports.DATABASE_TABLE_SIT);
            db.execSQL("DROP TABLE IF EXISTS " + DBFinals.DBSports.DATABASE_TABLE_HEART);
            db.execSQL("DROP TABLE IF EXISTS " + DBFinals.DBSports.DATABASE_TABLE_SHEBEI);
            db.execSQL("DROP TABLE IF EXISTS " + DBFinals.DBSports.DATABASE_TABLE_GPS_POINTS);
            db.execSQL("DROP TABLE IF EXISTS " + DBFinals.DBSports.DATABASE_TABLE_GPS_RUN);

            onCreate(db);
        }
    }
}
