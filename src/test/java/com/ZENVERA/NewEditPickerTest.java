/*
 * Checks that NewEdit's galleries set the age, height and weight that are saved in member 2's row.
 * Each open() builds NewEdit for memberID 2 and idles the main looper, and assertSaved reads the
 * row back through UserDbAdapter. Reopening the saved member and saving without changes must store
 * the same values, so a saved member is shown with its values already picked.
 */
package com.ZENVERA;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Gallery;

import com.ZENVERA.sqlite.UserDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewEditPickerTest {

	@Before
	public void reset() {
		Rig.reset();
	}

	@Test
	public void pickersSetTheAgeHeightAndWeightThatAreSaved() {
		NewEdit a = open();
		((Gallery) a.findViewById(R.id.ageGallery)).setSelection(29);
		((Gallery) a.findViewById(R.id.heightGallery)).setSelection(75);
		// Idling delivers the galleries' selections before the save reads them.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) a.findViewById(R.id.Name)).setText("Ann");
		a.nextInsert(null);
		assertSaved(30, 175, 50);	// weight left at its default position
		// a saved member comes back with its values picked
		open().nextInsert(null);
		assertSaved(30, 175, 50);
	}

	private NewEdit open() {
		NewEdit a = Robolectric.buildActivity(NewEdit.class, new Intent().putExtra("memberID", 2)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private void assertSaved(int age, int height, int weight) {
		UserDbAdapter db = new UserDbAdapter(RuntimeEnvironment.getApplication()).open();
		// Columns 4, 5 and 6 of member 2's row are compared as age, height and weight, in that
		// order.
		Cursor c = db.queryMember(2);
		c.moveToFirst();
		assertEquals(age, c.getInt(4));
		assertEquals(height, c.getInt(5));
		assertEquals(weight, c.getInt(6));
		c.close();
		db.close();
	}
}
