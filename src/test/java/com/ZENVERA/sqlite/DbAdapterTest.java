/*
 * Checks the three SQLite adapters: how member slots read back before and after updateMember and
 * update16Program, how ranks are written, ordered and deleted, and which row QueryData returns
 * first. Each test opens its adapter, reads the returned Cursor by column index and closes both.
 */
package com.ZENVERA.sqlite;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {
	/**
	 * The counts asserted below rely on the database holding no ranks or iroute rows when each
	 * test starts.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void memberSlotsStartEmptyAndReadBackAsTheScreensRead() {
		UserDbAdapter db = new UserDbAdapter(ctx).open();
		// Slot 6 is never updated, so it shows the default name "@name" and "@program" in both
		// program columns.
		Cursor c = db.queryMember(6);
		c.moveToFirst();
		assertEquals("@name", c.getString(1));
		assertEquals("@program", c.getString(8));
		assertEquals("@program", c.getString(9));
		c.close();
		// Gender 'F' reads back as 1 in column 2 and 'M' as 0; the remaining numbers land in
		// columns 3 to 7 in argument order.
		db.updateMember(2, "Ann", 'F', 7, 30, 175, 70, 3);
		db.updateMember(3, "Bob", 'M', 2, 40, 180, 80, 1);
		// update16Program fills column 8 only, so column 9 of member 2 keeps "@program".
		db.update16Program(2, "1,2,3");
		db.close();
		// A second close in a row must not throw, and open must work again after it.
		db.close();
		db.open();
		c = db.queryMember(2);
		c.moveToFirst();
		assertEquals("Ann", c.getString(1));
		assertEquals(1, c.getInt(2));
		assertEquals(7, c.getInt(3));
		assertEquals(30, c.getInt(4));
		assertEquals(175, c.getInt(5));
		assertEquals(70, c.getInt(6));
		assertEquals(3, c.getInt(7));
		assertEquals("1,2,3", c.getString(8));
		assertEquals("@program", c.getString(9));
		c.close();
		c = db.queryMember(3);
		c.moveToFirst();
		assertEquals(0, c.getInt(2));
		c.close();
		db.close();
	}

	@Test
	public void ranksListOldestFirstAndDelete() {
		RankDbAdapter db = new RankDbAdapter(ctx).open();
		// Ranks read back by column: 0 id, 1 member, 2 date, 3 distance, 4 time, 5 the first int
		// (returned here as the string "55"), 6 the second int, 7 speed, 8 the float after it, 9
		// pulses and 11 watts.
		db.writerank(1, "2024/01/02  09:30 ", 3.2f, "10:5", 55, 98, 20.5f, 110.5f, "80,95,", "20.5,", "110,");
		db.writerank(2, "2024/01/03  10:00 ", 5.0f, "20:0", 90, 120, 25f, 150f, "90,", "25,", "150,");
		Cursor c = db.queryAllRank();
		assertEquals(2, c.getCount());
		c.moveToFirst();
		int first = c.getInt(0);
		assertEquals(1, c.getInt(1));
		assertEquals("2024/01/02  09:30 ", c.getString(2));
		assertEquals(3.2f, c.getFloat(3), 0f);
		assertEquals("10:5", c.getString(4));
		assertEquals("55", c.getString(5));
		assertEquals(98, c.getInt(6));
		assertEquals(20.5f, c.getFloat(7), 0f);
		assertEquals(110.5f, c.getFloat(8), 0f);
		assertEquals("80,95,", c.getString(9));
		assertEquals("110,", c.getString(11));
		c.moveToLast();
		assertEquals(2, c.getInt(1));
		c.close();
		// Deleting by the first row's id removes only that row: queryRank on it becomes empty and
		// one rank remains.
		db.deleteRank(first);
		c = db.queryRank(first);
		assertEquals(0, c.getCount());
		c.close();
		c = db.queryAllRank();
		assertEquals(1, c.getCount());
		c.close();
		db.close();
	}

	@Test
	public void irouteFirstRowIsLatestSaveOfThatMemberAndRoute() {
		IrouteDbAdapter db = new IrouteDbAdapter(ctx).open();
		// An empty result is a count of 0, not null.
		assertEquals(0, db.QueryData(1, 4).getCount());
		db.InsertData(1, 4, 10, 2);
		db.InsertData(1, 4, 25, 5);
		db.InsertData(2, 4, 40, 8);
		db.InsertData(1, 5, 50, 9);
		// Only two of the four inserts match member 1 and route 4. The first row returned is the
		// later one, 25 and 5, so the newest save comes first; columns 1 to 4 hold the inserted
		// values in argument order.
		Cursor c = db.QueryData(1, 4);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(1, c.getInt(1));
		assertEquals(4, c.getInt(2));
		assertEquals(25, c.getInt(3));
		assertEquals(5, c.getInt(4));
		c.close();
		db.close();
	}
}
