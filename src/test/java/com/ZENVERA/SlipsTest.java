/*
 * Drives the app's activities under Robolectric to check screen behaviour: rank detail values and
 * chart lines, the member rank list, saving a member, dragging SportAB's chart, saving after a
 * lost link, suggested pulse targets, Recovery's grading and the program setting start button.
 * Each test builds an activity from an intent carrying memberID and status. Where a test needs
 * rows, it seeds them through RankDbAdapter or UserDbAdapter, then reads views, dialogs or the
 * next started intent. Shared state lives in Rig and in the static ConstantValue fields, so
 * Rig.reset runs before every test. Tests that depend on ConstantValue.Mode or Identity assign
 * them before building an activity.
 */
package com.ZENVERA;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZENVERA.sqlite.RankDbAdapter;
import com.ZENVERA.sqlite.UserDbAdapter;
import com.ZENVERA.view.mView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The slips of issues 7 and 10, each through the screen that had it. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {
	/**
	 * Opens the adapters, sends broadcasts, and through its shadow reports which activity was
	 * started next.
	 */
	private Application app;

	@Before
	public void reset() {
		// The application is fetched before Rig is reset, so every test begins from the same
		// shared state.
		app = Rig.app();
		Rig.reset();
	}

	private void idle() {
		// Called after building an activity or sending a broadcast, before any assertion that
		// depends on the work these post to the main looper.
		Rig.idle();
	}

	private Intent member(int id) {
		// Member intents carry status 1 and the member id; the guest intents below carry status 2
		// and no memberID.
		return new Intent().putExtra("memberID", id).putExtra("status", 1);
	}

	private int writeRank(int member, float dist, float speed) {
		// Fixed date, time and counts, with two-sample pulse, speed and watt lists for tests that
		// only look at distance or speed.
		return writeRank(member, dist, speed, "0,120", "0,20", "0,80");
	}

	private int writeRank(int member, float dist, float speed, String pulses, String speeds, String watts) {
		RankDbAdapter db = new RankDbAdapter(app);
		db.open();
		db.writerank(member, "2026/12/16  10:00 ", dist, "10:0", 50, 120, speed, 80f, pulses, speeds, watts);
		// The new row's id is read from the last row of queryAllRank, which relies on that query
		// listing oldest first (checked in DbAdapterTest); column 0 is the id RankDetail takes as
		// RankDate.
		Cursor c = db.queryAllRank();
		c.moveToLast();
		int id = c.getInt(0);
		c.close();
		db.close();
		return id;
	}

	@Test
	public void rankDetailShowsDistanceAndAverageSpeedFromTheirOwnColumns() {
		// Distance 5.0 and speed 20.0 differ, so if either view read the other's column the shown
		// text would not match.
		Intent intent = member(1).putExtra("RankDate", writeRank(1, 5.0f, 20.0f));
		RankDetail detail = Robolectric.buildActivity(RankDetail.class, intent).setup().get();
		assertEquals("5.0", ((TextView) detail.findViewById(R.id.rankdetaildist)).getText().toString());
		assertEquals("20.0", ((TextView) detail.findViewById(R.id.detailspeed)).getText().toString());
	}

	@Test
	public void tappingAnEmptyRankRowLeavesTheScreenWorking() {
		// No rank is written for member 5 here, so tapping the first row's text must start nothing
		// and must not stop the screen from working.
		MemberRank rank = Robolectric.buildActivity(MemberRank.class, member(5)).setup().get();
		idle();
		rank.detail(rank.findViewById(R.id.ranltext1));
		assertNull(shadowOf(app).getNextStartedActivity());
		// machine errors are still shown, and the buttons still lead on
		app.sendBroadcast(new Intent("B7Error").putExtra("B7ErrorValue", "E-2"));
		idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		rank.home(null);
		assertEquals(MemberGuestMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Column 7 holds the last argument of updateMember, here 3; running nextInsert with a null
	 * view must leave it at 3 rather than replacing it.
	 */
	@Test
	public void savingAMemberKeepsItsSavedStyle() {
		UserDbAdapter db = new UserDbAdapter(app);
		db.open();
		db.updateMember(3, "Bo", 'M', 1, 40, 180, 80, 3);
		db.close();
		NewEdit edit = Robolectric.buildActivity(NewEdit.class, member(3)).setup().get();
		idle();
		edit.nextInsert(null);
		db.open();
		Cursor c = db.queryMember(3);
		c.moveToFirst();
		assertEquals(3, c.getInt(7));
		c.close();
		db.close();
	}

	private SportAB openSport(Intent intent) {
		// Mode is set before setup because SportAB already acts on ConstantValue.Mode while it is
		// built, as the suggested pulse test shows.
		ConstantValue.Mode = SportAB.manual_mode;
		SportAB sport = Robolectric.buildActivity(SportAB.class, intent).setup().get();
		idle();
		return sport;
	}

	@Test
	public void chartDragStartsWhereTheFingerGoesDown() {
		// Identity 2 with status 2 opens a guest; clickable is forced true through reflection so
		// the cell accepts touches.
		ConstantValue.Identity = 2;
		SportAB sport = openSport(new Intent().putExtra("status", 2));
		ReflectionHelpers.setField(sport, "clickable", true);
		List<ImageView> cells = ReflectionHelpers.getField(sport, "list");
		View cell = cells.get(0);
		long t = SystemClock.uptimeMillis();
		// A down at y 300 followed by a move to y 280 is a 20 pixel drag measured from the down
		// point, and must leave level 2 on screen.
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 280, 0));
		assertEquals("2", ((TextView) sport.findViewById(R.id.sportalevel)).getText().toString());
	}

	@Test
	public void memberWorkoutIsOfferedForSavingAfterALostLink() {
		// Identity 1 and memberID 4 make a member workout, so the rank row saved below must carry
		// 4 in column 1.
		ConstantValue.Identity = 1;
		SportAB sport = openSport(member(4));
		app.sendBroadcast(new Intent("connection_lost"));
		idle();
		// Confirming the lost-link alert must keep SportAB open and show the save dialog; its yes
		// button writes the rank and then leads on to MemberGuestEndPage.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(sport.isFinishing());
		Dialog save = ShadowDialog.getLatestDialog();
		assertTrue(save.isShowing());
		save.findViewById(R.id.saveyes).performClick();
		RankDbAdapter db = new RankDbAdapter(app);
		db.open();
		Cursor c = db.queryAllRank();
		assertTrue(c.moveToLast());
		assertEquals(4, c.getInt(1));
		c.close();
		db.close();
		assertEquals(MemberGuestEndPage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Feeds Recovery two status replies with the pulses given, the second once the minute is over. */
	private Recovery recoveryGrade(int first, int last) {
		Recovery recovery = Robolectric.buildActivity(Recovery.class, member(1)).setup().get();
		// terminate is set on the instance through reflection before any reply is sent.
		ReflectionHelpers.setField(recovery, "terminate", true);
		for (int pulse : new int[] {first, last}) {
			// wait_command is set back to A2B2 on every pass, matching the CommandType of the
			// reply broadcast below.
			ReflectionHelpers.setField(recovery, "wait_command", Recovery.A2B2);
			// The pulse is split into hundreds plus one and remainder plus one before fromDecimal,
			// so 130 is passed as 2 and 31, and 121 as 2 and 22.
			String frame = "F0B20101" + "0101" + "0101" + "0101" + "0101" + "0101"
					+ recovery.fromDecimal(pulse / 100 + 1) + recovery.fromDecimal(pulse % 100 + 1) + "0101" + "0101";
			// The checksummed frame is sent as acceptMessage and then idled, so Recovery handles
			// each reply before time_counter is cleared for the next.
			app.sendBroadcast(new Intent("android.intent.action.acceptMessage")
					.putExtra("CommandType", Recovery.A2B2).putExtra("acceptMessage", recovery.computeChecksum(frame)));
			idle();
			// Robolectric's window never turns the chronometer on, so the minute is counted down here
			ReflectionHelpers.setField(recovery, "time_counter", 0);
		}
		return recovery;
	}

	@Test
	public void recoveryGradesEveryPulseDrop() {
		// Drops of 9, 19 and 60 from 130 end at 121, 111 and 70; each must leave a drawable on
		// recoveryshow, so no drop in this range goes without a grade image.
		for (int drop : new int[] {9, 19, 60}) {
			Recovery recovery = recoveryGrade(130, 130 - drop);
			assertNotNull("drop " + drop, ((ImageView) recovery.findViewById(R.id.recoveryshow)).getDrawable());
		}
	}

	/** The bounds of RankDetail's pulse, speed and watt lines for the lists as SportAB saves them. */
	private RectF[] rankLines(String pulses, String speeds, String watts) {
		// A rank is saved with the given lists and opened in RankDetail; the bounds of each
		// mView's mPath are collected in child order. The array holds three, so the layout is
		// expected to have exactly three mView children.
		Intent intent = member(1).putExtra("RankDate", writeRank(1, 1f, 10f, pulses, speeds, watts));
		ViewGroup chart = (ViewGroup) Robolectric.buildActivity(RankDetail.class, intent).setup().get().findViewById(R.id.rankdetail);
		RectF[] bounds = new RectF[3];
		for (int i = 0, n = 0; i < chart.getChildCount(); i++)
			if (chart.getChildAt(i) instanceof mView) {
				bounds[n] = new RectF();
				((Path) ReflectionHelpers.getField(chart.getChildAt(i), "mPath")).computeBounds(bounds[n++], true);
			}
		return bounds;
	}

	@Test
	public void rankDetailDrawsTheNewestSampleOfEachLine() {
		// The newest nonzero samples are 128, 14 and 90; the top of a path's bounds is its
		// smallest y.
		RectF[] saved = rankLines("0,89,104,128", "0,10,12,14", "0,60,80,90");
		// the same lists with a sample after the newest: the newest is drawn in both
		RectF[] longer = rankLines("0,89,104,128,0", "0,10,12,14,0", "0,60,80,90,0");
		// An extra trailing 0 after the newest sample must not move any line's top by more than
		// 0.01.
		for (int i = 0; i < 3; i++)
			assertEquals("line " + i, longer[i].top, saved[i].top, 0.01f);
	}

	@Test
	public void suggestedPulseBandsMeetWithoutAGap() {
		UserDbAdapter db = new UserDbAdapter(app);
		db.open();
		// Ann is female, aged 30, and Bo male, aged 40; their fat estimates, 25.92 and 25.94, sit
		// just either side of a band boundary.
		db.updateMember(1, "Ann", 'F', 6, 30, 166, 55, 1);	// fat estimate 25.92
		db.updateMember(2, "Bo", 'M', 1, 40, 179, 80, 1);	// 25.94
		db.close();
		ConstantValue.Mode = SportAB.program_suggest_mode;
		Robolectric.buildActivity(SportAB.class, member(1)).setup().get().terminate = true;
		// In suggest mode Ann gets 75% of 220 minus 30: 0.75 × 190 = 142.5, kept as 142. Bo gets
		// 0.75 × 180 = 135. Both landing at 75% shows the bands meet at that boundary.
		assertEquals(142, ConstantValue.setBpm);	// 75% of 220 - 30, not 90%
		Robolectric.buildActivity(SportAB.class, member(2)).setup().get().terminate = true;
		assertEquals(135, ConstantValue.setBpm);
	}

	@Test
	public void cardioAndWattStartOnlyWithTheirTarget() {
		Intent guest = new Intent().putExtra("status", 2);
		// Cardio mode is started with nothing entered and watt mode with "x"; neither may start an
		// activity or finish its page.
		ConstantValue.Mode = SportAB.cardio_mode;
		ProgramSettingPage page = Robolectric.buildActivity(ProgramSettingPage.class, guest).setup().get();
		page.findViewById(R.id.programsettingstart).performClick();
		ConstantValue.Mode = SportAB.watt_mode;
		ProgramSettingPage watt = Robolectric.buildActivity(ProgramSettingPage.class, guest).setup().get();
		((EditText) watt.findViewById(R.id.setwatt)).setText("x");
		watt.findViewById(R.id.programsettingstart).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(page.isFinishing() || watt.isFinishing());
		((EditText) watt.findViewById(R.id.setwatt)).setText("100");
		watt.findViewById(R.id.programsettingstart).performClick();
		assertEquals(100, ConstantValue.setWatt);
		assertEquals(SportAB.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
