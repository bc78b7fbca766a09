/*
 * Opens the two chart screens with three samples each of pulse, speed and watt, and checks the
 * lines they draw. Workout reads its samples from the shared lists in ConstantValue. RankDetail
 * reads them from a row written to the rank database, whose id is passed in the intent. checkLines
 * collects the mView children of the chart layout in child order and expects exactly three. It
 * pairs each line with the toggle at the same position in the list given.
 */
package com.ZENVERA;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.ZENVERA.sqlite.RankDbAdapter;
import com.ZENVERA.view.mView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartLinesTest {

	@Before
	public void reset() {
		Rig.reset();
	}

	@Test
	public void workoutShowsThreeLinesEachHiddenByItsToggle() {
		ConstantValue.pulseList = new ArrayList<Integer>(Arrays.asList(80, 95, 110));
		ConstantValue.speedList = new ArrayList<Float>(Arrays.asList(10f, 12f, 14f));
		ConstantValue.wattList = new ArrayList<Float>(Arrays.asList(60f, 80f, 90f));
		// setup() runs create through resume and makes the activity visible, so the lines are laid
		// out before their widths are compared.
		Activity a = Robolectric.buildActivity(Workout.class, new Intent().putExtras(new Bundle())).setup().get();
		checkLines(a, R.id.workoutlinear, R.id.workoutpulse, R.id.workoutspeed, R.id.workoutwatt);
	}

	@Test
	public void rankDetailShowsThreeLinesEachHiddenByItsToggle() {
		RankDbAdapter db = new RankDbAdapter(RuntimeEnvironment.getApplication()).open();
		// The lists use the comma form, and the row id returned is the value RankDetail receives
		// as RankDate.
		long id = db.writerank(1, "2024/01/01", 5f, "10:00", 100, 95, 12f, 80f, "80,95,110", "10,12,14", "60,80,90");
		db.close();
		Activity a = Robolectric.buildActivity(RankDetail.class, new Intent().putExtra("RankDate", (int) id)).setup().get();
		checkLines(a, R.id.rankdetail, R.id.rankdetailpulse, R.id.rankdetailspeed, R.id.rankdetailwatt);
	}

	private void checkLines(Activity a, int layout, int... toggles) {
		ViewGroup al = (ViewGroup) a.findViewById(layout);
		List<mView> lines = new ArrayList<mView>();
		for (int i = 0; i < al.getChildCount(); i++)
			if (al.getChildAt(i) instanceof mView)
				lines.add((mView) al.getChildAt(i));
		assertEquals(3, lines.size());
		for (int i = 0; i < 3; i++) {
			// each line spans the chart's layout, so its path is drawn in the layout's coordinates
			assertEquals(al.getWidth(), lines.get(i).getWidth());
			ToggleButton toggle = (ToggleButton) a.findViewById(toggles[i]);
			// One click must hide only its own line, checked against the next one in the cycle, (i
			// + 1) % 3. The second click shows it again, so each round starts with all three lines
			// visible.
			toggle.performClick();
			assertEquals(View.INVISIBLE, lines.get(i).getVisibility());
			assertEquals(View.VISIBLE, lines.get((i + 1) % 3).getVisibility());
			toggle.performClick();
			assertEquals(View.VISIBLE, lines.get(i).getVisibility());
		}
	}
}
