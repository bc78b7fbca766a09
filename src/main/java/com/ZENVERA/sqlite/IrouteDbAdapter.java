/*
 * Stores route progress in its own database file, one row per save, and looks up a member's saves
 * on one section. open must be called before InsertData or QueryData, because both use the
 * database it opens; close releases it through the helper. Each row gets an auto-increment id,
 * which QueryData uses for its newest-first order.
 */
package com.ZENVERA.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Where each member stopped on each iRoute. Columns: 0 _id, 1 memberID, 2 section, 3 distIndex,
 * 4 podoIndex.
 */
public class IrouteDbAdapter {
	private static final String TAG = "IrouteDbAdapter";
	private static final String DATABASE_NAME = "iroute.db";
	private static final String DATABASE_TABLE = "iroute";
	private static final int DATABASE_VERSION = 1;
	
	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	/**
	 * Creates the table on the first open of a new file; on a version change it drops the table
	 * and creates it again, so every saved row is lost when DATABASE_VERSION is raised.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberID INTEGER,"
					+ " section INTEGER, distIndex INTEGER, podoIndex INTEGER)");
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "upgrade " + oldVersion + " to " + newVersion);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
	
	public IrouteDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}
	
	/**
	 * getWritableDatabase runs onCreate the first time the file is made and throws if the database
	 * cannot be opened.
	 */
	public IrouteDbAdapter open() {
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
	
	public long InsertData(int memberID, int section, int distIndex, int podoIndex) {
		ContentValues values = new ContentValues();
		values.put("memberID", memberID);
		values.put("section", section);
		values.put("distIndex", distIndex);
		values.put("podoIndex", podoIndex);
		// Returns the new row id, or -1 if SQLite refused the insert.
		return mDb.insert(DATABASE_TABLE, null, values);
	}
	
	/**
	 * The saves of a member on a route, the latest first.
	 */
	public Cursor QueryData(int memberID, int section) {
		// Both ids are bound as text, but the INTEGER affinity of the columns makes SQLite compare
		// them as numbers. Descending AUTOINCREMENT ids put the newest save first, so moveToFirst
		// reads the latest one.
		return mDb.query(DATABASE_TABLE, null, "memberID=? AND section=?",
				new String[] { String.valueOf(memberID), String.valueOf(section) }, null, null, "_id DESC");
	}
}
