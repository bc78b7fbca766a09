/*
 * Stores each finished workout as one row in its own database, with the totals and three strings
 * of samples. A row is written once by writerank and is afterwards only read, either all rows or
 * one by id, or deleted by id. open must come before any other call, and close releases the
 * helper. The column numbers in the class comment follow the CREATE TABLE order, so reordering the
 * columns changes them.
 */
package com.ZENVERA.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The saved workouts. Columns: 0 _id, 1 member, 2 date, 3 dist, 4 time, 5 cal, 6 pulse, 7 speed,
 * 8 watt, 9 pulse list, 10 speed list, 11 watt list.
 */
public class RankDbAdapter {
	private static final String TAG = "RankDbAdapter";
	private static final String DATABASE_NAME = "rank.db";
	private static final String DATABASE_TABLE = "rank";
	private static final int DATABASE_VERSION = 1;
	
	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	/**
	 * Same lifecycle as the other adapters: the table is made on the first open and dropped and
	 * made again on a version change, which loses every saved workout.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// dist, speed and watt are REAL so the floats keep their tenths; date and time are
			// kept as the text the caller passes, in whatever format it uses.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, member INTEGER,"
					+ " date TEXT, dist REAL, time TEXT, cal INTEGER, pulse INTEGER, speed REAL, watt REAL,"
					+ " pulselist TEXT, speedlist TEXT, wattlist TEXT)");
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "upgrade " + oldVersion + " to " + newVersion);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
	
	public RankDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}
	
	public RankDbAdapter open() {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}
	
	/**
	 * The three list arguments are stored exactly as given, e.g. "80,95,110"; the caller does the
	 * joining and splitting.
	 */
	public long writerank(int memberId, String date, float dist, String time, int cal, int pulse, float speed, float watt,
			String pulseList, String speedList, String wattList) {
		ContentValues values = new ContentValues();
		values.put("member", memberId);
		values.put("date", date);
		values.put("dist", dist);
		values.put("time", time);
		values.put("cal", cal);
		values.put("pulse", pulse);
		values.put("speed", speed);
		values.put("watt", watt);
		values.put("pulselist", pulseList);
		values.put("speedlist", speedList);
		values.put("wattlist", wattList);
		// Returns the new _id, or -1 on failure; queryRank and deleteRank later take that id.
		return mDb.insert(DATABASE_TABLE, null, values);
	}
	
	/**
	 * Every row, oldest first.
	 */
	public Cursor queryAllRank() {
		// Ascending _id is insertion order, because AUTOINCREMENT ids only grow and are never
		// reused.
		return mDb.query(DATABASE_TABLE, null, null, null, null, null, "_id ASC");
	}
	
	public Cursor queryRank(int id) {
		// Yields zero or one row, since _id is the primary key.
		return mDb.query(DATABASE_TABLE, null, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
	}
	
	public boolean deleteRank(int id) {
		// true only when a row with that id existed and was removed; an unknown id gives false.
		return mDb.delete(DATABASE_TABLE, "_id=?", new String[] { String.valueOf(id) }) > 0;
	}
}
