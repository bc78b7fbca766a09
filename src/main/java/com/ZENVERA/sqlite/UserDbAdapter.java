/*
 * Keeps a fixed set of member profiles in a database whose rows are all created together with
 * defaults. No method here inserts or deletes a member; profiles are only read and updated.
 * Callers address a member by its slot number. The profile fields and each of the two program
 * strings are written by separate updates, so saving one leaves the others untouched. open must
 * come before every query or update, and close releases the helper.
 */
package com.ZENVERA.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The member slots. Columns: 0 _id, 1 name, 2 gender (0 male, 1 female), 3 picture, 4 age,
 * 5 height (cm), 6 weight (kg), 7 style, 8 the 16-level program, 9 the 32-level program.
 * Slots 1..6 exist from the start; an unfilled slot's name is "@name" and an unsaved program
 * is "@program".
 */
public class UserDbAdapter {
	private static final String TAG = "UserDbAdapter";
	private static final String DATABASE_NAME = "user.db";
	private static final String DATABASE_TABLE = "member";
	private static final int DATABASE_VERSION = 1;
	/**
	 * The number of slots onCreate inserts; raising it does nothing for an existing database,
	 * because onCreate runs only when the file is first made.
	 */
	private static final int MEMBER_COUNT = 6;
	
	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The DEFAULT clauses are what fill the slots inserted below, since those inserts give
			// no other column.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (_id INTEGER PRIMARY KEY, name TEXT DEFAULT '@name',"
					+ " gender INTEGER DEFAULT 0, picture INTEGER DEFAULT 0, age INTEGER DEFAULT 0,"
					+ " height INTEGER DEFAULT 0, weight INTEGER DEFAULT 0, style INTEGER DEFAULT 1,"
					+ " program16 TEXT DEFAULT '@program', program32 TEXT DEFAULT '@program')");
			//empty member slots 1..MEMBER_COUNT
			for (int i = 1; i <= MEMBER_COUNT; i++) {
				// Only _id is given, so every other column takes its DEFAULT; the ids are set
				// explicitly rather than generated.
				ContentValues values = new ContentValues();
				values.put("_id", i);
				db.insert(DATABASE_TABLE, null, values);
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "upgrade " + oldVersion + " to " + newVersion);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
	
	public UserDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}
	
	public UserDbAdapter open() {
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
	
	public Cursor queryMember(int id) {
		// Gives an empty cursor for an id outside the created slots.
		return mDb.query(DATABASE_TABLE, null, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
	}
	
	/**
	 * Gender 'F' is kept as 1, any other as 0.
	 */
	public boolean updateMember(int id, String name, char gender, int pic, int age, int height, int weight, int style) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// The test is case-sensitive, so a lower-case 'f' is stored as 0.
		values.put("gender", gender == 'F' ? 1 : 0);
		values.put("picture", pic);
		values.put("age", age);
		values.put("height", height);
		values.put("weight", weight);
		values.put("style", style);
		return update(id, values);
	}
	
	public boolean update16Program(int id, String program) {
		ContentValues values = new ContentValues();
		values.put("program16", program);
		return update(id, values);
	}
	
	public boolean update32Program(int id, String program) {
		ContentValues values = new ContentValues();
		values.put("program32", program);
		return update(id, values);
	}
	
	private boolean update(int id, ContentValues values) {
		// true when exactly that slot was changed; an id outside the created slots matches no row
		// and gives false.
		return mDb.update(DATABASE_TABLE, values, "_id=?", new String[] { String.valueOf(id) }) > 0;
	}
}
