/*
 * Defines the database name, the schema version and the SQL that builds seven SQLite tables, each
 * paired with a table-name constant. DBTool's helper runs every CREATE string on first open. When
 * the version changes, it drops each table by its name constant and runs the CREATE strings again,
 * so each CREATE string and its name constant must stay in step.
 */
package com.fenvatra.sports.db;

public class DBFinals {
    public static final String DATABASE_NAME = "sports";
	/**
	 * Any change to this number makes the open helper call onUpgrade, which deletes the stored
	 * rows in every table before rebuilding them.
	 */
	public static final int DBTABASE_VERSION = 19;

	
	/**
	 * 相应数据库表的相应列
	 */
	public static class DBSports {
		
		/**
		 * 数据库中的所有表
		 */
		
		public static final String DATABASE_TABLE_USER_CREATE = " CREATE TABLE IF NOT EXISTS sport("
				+ "id  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "mid  varchar(30) NOT NULL DEFAULT '1',"
				+ "dateTime timestamp NOT NULL DEFAULT '0000-00-00 00:00:00',"
				+ "step  INTEGER NOT NULL DEFAULT '0',"
				+ "time_upload timestamp,"
				+ "calorie  INTEGER NOT NULL DEFAULT '0',"
				+ "mile  INTEGER NOT NULL DEFAULT '0',"
				+ "times  INTEGER NOT NULL DEFAULT '0',"
				+ "type  INTEGER NOT NULL DEFAULT '0',"
				+ "upload_ok INTEGER NOT NULL DEFAULT '0',"
				+ "upload_id INTEGER NOT NULL DEFAULT '0',"
				+ "gps_fileName varchar(30),"
				+ "app_w INTEGER NOT NULL DEFAULT '0')";
		public static final String DATABASE_TABLE_SPORT = "sport";

		/**
		 * The sleep, sit and heart tables share mid, dateTime, upload_ok and time_upload with
		 * sport; in these three tables time_upload is the only column left nullable.
		 */
		public static final String DATABASE_TABLE_SLEEP_CREATE = " CREATE TABLE IF NOT EXISTS sleep("
				+ "id  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "mid  varchar(30) NOT NULL DEFAULT '1',"
				+ "shock INTEGER NOT NULL DEFAULT '0',"
				+ "upload_ok INTEGER NOT NULL DEFAULT '0',"
				+ "time_upload timestamp,"
				+ "times  INTEGER NOT NULL DEFAULT '0',"
				+ "flag  INTEGER NOT NULL DEFAULT '0',"
				+ "dateTime timestamp NOT NULL DEFAULT '0000-00-00 00:00:00')";
		public static final String DATABASE_TABLE_SLEEP = "sleep";

		public static final String DATABASE_TABLE_SIT_CREATE = " CREATE TABLE IF NOT EXISTS sit("
				+ "id  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "mid  varchar(30) NOT NULL DEFAULT '1',"
				+ "dateTime timestamp NOT NULL DEFAULT '0000-00-00 00:00:00',"
				+ "shock INTEGER NOT NULL DEFAULT '0',"
				+ "times  INTEGER NOT NULL DEFAULT '0',"
				+ "time_upload timestamp,"
				+ "upload_ok INTEGER NOT NULL DEFAULT '0')";
		public static final String DATABASE_TABLE_SIT = "sit";

		/**
		 * A heart row inserted without avg gets 70.
		 */
		public static final String DATABASE_TABLE_HEART_CREATE = " CREATE TABLE IF NOT EXISTS heart("
				+ "id  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "mid  varchar(30) NOT NULL DEFAULT '1',"
				+ "dateTime timestamp NOT NULL DEFAULT '0000-00-00 00:00:00',"
				+ "time_upload timestamp,"
				+ "upload_ok INTEGER NOT NULL DEFAULT '0',"
				+ "flag  INTEGER NOT NULL DEFAULT '0',"
				+ "avg INTEGER NOT NULL DEFAULT '70')";
		public static final String DATABASE_TABLE_HEART = "heart";

		/**
		 * All three text columns have defaults, so columns left out of an insert are filled in.
		 */
		public static final String DATABASE_TABLE_SHEBEI_CREATE = " CREATE TABLE IF NOT EXISTS device("
				+ "id  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "code  varchar(30) NOT NULL DEFAULT '1',"
				+ "package  varchar(60) NOT NULL DEFAULT 'com.mtk.btnotification',"
				+ "version  varchar(30) NOT NULL DEFAULT '1')";
		public static final String DATABASE_TABLE_SHEBEI = "device";
		
		/**
		 * Unlike the other tables, gps_points stores coordinates, elevation, speed and dateTime as
		 * varchar text, and gps_runID is an integer defaulting to 1.
		 */
		public static final String DATABASE_TABLE_GPS_POINTS_CREATE = " CREATE TABLE IF NOT EXISTS gps_points("
				+ "id  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "mid  varchar(30) NOT NULL DEFAULT '1',"
				+ "gps_runID  INTEGER NOT NULL DEFAULT '1',"
				+ "bd_lat varchar(30),"
				+ "bd_lon varchar(30),"
				+ "ele varchar(30),"
				+ "mile INTEGER NOT NULL DEFAULT '0',"
				+ "dateTime varchar(80),"
				+ "speed varchar(30),"
				+ "gps_lat varchar(30),"
				+ "gps_lon varchar(30))";
		public static final String DATABASE_TABLE_GPS_POINTS = "gps_points";
		
		/**
		 * Same columns as sport, except gps_fileName allows 100 characters instead of 30.
		 */
		public static final String DATABASE_TABLE_GPS_RUN_CREATE = " CREATE TABLE IF NOT EXISTS gps_run("
				+ "id  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "mid  varchar(30) NOT NULL DEFAULT '1',"
				+ "dateTime timestamp NOT NULL DEFAULT '0000-00-00 00:00:00',"
				+ "step  INTEGER NOT NULL DEFAULT '0',"
				+ "time_upload timestamp,"
				+ "calorie  INTEGER NOT NULL DEFAULT '0',"
				+ "mile  INTEGER NOT NULL DEFAULT '0',"
				+ "times  INTEGER NOT NULL DEFAULT '0',"
				+ "type  INTEGER NOT NULL DEFAULT '0',"
				+ "upload_ok INTEGER NOT NULL DEFAULT '0',"
				+ "upload_id INTEGER NOT NULL DEFAULT '0',"
				+ "gps_fileName varchar(100),"
				+ "app_w INTEGER NOT NULL DEFAULT '0')";
		public static final String DATABASE_TABLE_GPS_RUN = "gps_run";
	}
}
