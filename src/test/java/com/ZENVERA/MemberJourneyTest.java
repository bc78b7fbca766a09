/*
 * Runs a member's journeys under Robolectric against the test-mode ConnectingService, and checks
 * that what one screen stores shows up on later screens. newMember creates a member through
 * NewEdit and returns the home screen. turn and choose move ProgramChoose's carousel and tap its
 * front item. pauseAndStop takes a running workout to the save dialog, and saveAndRank saves it
 * and checks the newest rank row. machineLevel reads the simulator's last level by reflection,
 * which needs the service kept from start().
 */
package com.ZENVERA;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * A member's journeys (issue 6) and what the storage keeps for them (issue 4): from the home
 * screen, through each screen's own buttons, with the simulated machine of test mode.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberJourneyTest {
	/**
	 * The test-mode service, kept so machineLevel can reach its simulator.
	 */
	private ConnectingService service;

	@Before
	public void start() {
		Rig.reset();
		ConstantValue.bluetoothTestVer = true;
		service = Rig.testModeService();
	}

	/** The level that the simulated machine was last set to. */
	private int machineLevel() {
		// Both reads go through reflection: first the service's mBTSimulation, then its level,
		// unboxed to int.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mBTSimulation"), "level");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Home → Member → the first, empty slot → NewEdit: a woman (NewEdit's last picture), 25 years
	 * (the default), 150 cm, 50 kg (the default), saved; back at home as that member.
	 */
	private static Activity newMember() throws Exception {
		MemberGuestMain home = Rig.open(MemberGuestMain.class, null);
		// The second child of the choice group leads to the member slots.
		Activity slots = Rig.follow(Rig.click(((ViewGroup) home.findViewById(R.id.choice)).getChildAt(1), MemberActivity.class));
		// Slot "1" is empty after Rig.reset(), so tapping it opens NewEdit for a new member.
		NewEdit edit = (NewEdit) Rig.follow(Rig.click(slots.findViewById(R.id.memberpage).findViewWithTag("1"), NewEdit.class));
		((EditText) edit.findViewById(R.id.Name)).setText("Ann");
		// Called directly with a null view, as the button's click handler would be.
		edit.right(null);
		((Gallery) edit.findViewById(R.id.heightGallery)).setSelection(50);
		// Idling lets the gallery's selection reach NewEdit before it saves.
		Rig.idle();
		// The next button saves the member and returns to home as that member.
		return Rig.follow(Rig.click(edit.findViewById(R.id.neweditnext), MemberGuestMain.class));
	}

	/** Swipes ProgramChoose's carousel by the given number of items (right if positive). */
	private static void turn(ProgramChoose choose, int items) {
		// Steps by the sign of items, so 4 makes four right swipes, -1 makes one left swipe, and 0
		// makes none.
		for (int i = 0; i != items; i += Integer.signum(items)) {
			choose.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 400, 0));
			// Each swipe is 100 px along x from 600, with y unchanged.
			choose.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 600 + Integer.signum(items) * 100, 400, 0));
			// 400 ms of main-looper time lets each turn settle before the next swipe.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		}
	}

	/** Taps the carousel's item in front, whose screen is returned. */
	private static Activity choose(ProgramChoose choose, Class<?> next) throws Exception {
		List<ImageView> items = ReflectionHelpers.getField(choose.p, "list");
		// dataIndex is the index of the item in front, within the carousel's own image list.
		return Rig.follow(Rig.click(items.get(choose.p.dataIndex), next));
	}

	/** Waits until the workout has gone some way, then pauses it and stops; returns the save dialog's yes. */
	private static View pauseAndStop(View pause, TextView dist) throws Exception {
		// The distance must be above zero, so the save has something to keep.
		Rig.await(() -> Float.parseFloat(dist.getText().toString()) > 0, Duration.ofSeconds(1));
		pause.performClick();
		Rig.idle();
		ShadowDialog.getLatestDialog().onBackPressed();	// the back key leaves it open
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Stop replaces the pause dialog with the save dialog, so the latest dialog read
		// afterwards is the save one.
		ShadowDialog.getLatestDialog().findViewById(R.id.pausestop).performClick();
		Rig.idle();
		return ShadowDialog.getLatestDialog().findViewById(R.id.saveyes);
	}

	/** Saves the SportAB workout and opens the member's rank from Workout, its newest row the workout's. */
	private static MemberRank saveAndRank(View yes, SportAB sport) throws Exception {
		// Read before saving, so the rank row can be compared with what the workout showed.
		String dist = text(sport, R.id.sportbdist);
		Activity workout = Rig.follow(Rig.click(yes, Workout.class));
		MemberRank rank = (MemberRank) Rig.follow(Rig.click(workout.findViewById(R.id.workoutrank), MemberRank.class));
		// The unit string is parsed as an int: "01" gives 1 and a suffix of two spaces and km, and
		// "02" gives two spaces and ml.
		String unit = Integer.parseInt(ConstantValue.Unit) == 1 ? "  km" : "  ml";
		// The row's own text is the failure message, so a mismatch shows what the row held.
		assertTrue(text(rank, R.id.ranltext1), text(rank, R.id.ranltext1).contains(" " + dist + unit));
		// An empty second row shows this member has exactly one saved workout.
		assertEquals("", text(rank, R.id.ranltext2));
		return rank;
	}

	private static SportAB start(Activity setting) throws Exception {
		return (SportAB) Rig.follow(Rig.click(setting.findViewById(R.id.programsettingstart), SportAB.class));
	}

	@Test
	public void presetProgramIsSavedFromItsPauseAndShownInRankAndDetail() throws Exception {
		ProgramChoose choose = (ProgramChoose) Rig.follow(Rig.click(newMember().findViewById(R.id.program), ProgramChoose.class));
		// Four turns to the right bring the preset that starts at level 2 to the front.
		turn(choose, 4);
		Activity setting = choose(choose, ProgramSettingPage.class);
		((EditText) setting.findViewById(R.id.settime)).setText("2");
		SportAB sport = start(setting);
		assertEquals("2", text(sport, R.id.sportalevel));	// program 5 starts at level 2
		// which the machine gets at the start, in the first column of the time target
		Rig.await(() -> machineLevel() == 2);
		// Before any machine time passes, the display still shows the whole target.
		assertEquals("02:00", text(sport, R.id.sportamin) + ":" + text(sport, R.id.sportasec));

		MemberRank rank = saveAndRank(pauseAndStop(sport.findViewById(R.id.sporting_a_pause), (TextView) sport.findViewById(R.id.sportbdist)), sport);
		String dist = text(sport, R.id.sportbdist);
		// Tapping the newest row opens RankDetail for that workout, whose distance must match the
		// workout's.
		Activity detail = Rig.follow(Rig.click(rank.findViewById(R.id.ranltext1), RankDetail.class));
		assertEquals(dist, text(detail, R.id.rankdetaildist));
	}

	@Test
	public void ownProgramDrawnInProgramUserSetIsKeptInTheMembersRowAndRun() throws Exception {
		ProgramChoose choose = (ProgramChoose) Rig.follow(Rig.click(newMember().findViewById(R.id.program), ProgramChoose.class));
		// One turn to the left brings ProgramUserSet to the front.
		turn(choose, -1);
		ProgramUserSet set = (ProgramUserSet) choose(choose, ProgramUserSet.class);
		// the first column drawn down to row 6 of 16 (cells 43x31 from 217,100): level 10
		set.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 217 + 20, 100 + 31 * 6 + 15, 0));
		// Next saves the drawn program in the member's row before it opens the settings.
		Activity setting = Rig.follow(Rig.click(set.findViewById(R.id.program_user_next), ProgramSettingPage.class));

		// back to the carousel: ProgramUserSet opens with the program it saved in the member's row
		choose = (ProgramChoose) Rig.follow(Rig.click(setting.findViewById(R.id.programsettingback), ProgramChoose.class));
		turn(choose, -1);
		set = (ProgramUserSet) choose(choose, ProgramUserSet.class);
		SportAB sport = start(Rig.follow(Rig.click(set.findViewById(R.id.program_user_next), ProgramSettingPage.class)));
		// The second open shows level 10 only if the drawn program was read back from the row.
		assertEquals("10", text(sport, R.id.sportalevel));

		saveAndRank(pauseAndStop(sport.findViewById(R.id.sporting_a_pause), (TextView) sport.findViewById(R.id.sportbdist)), sport);
	}

	@Test
	public void suggestWorkoutTakesItsPulseFromTheBodyDataAndIsSavedAtItsEnd() throws Exception {
		Activity setting = Rig.follow(Rig.click(newMember().findViewById(R.id.suggest), ProgramSettingPage.class));
		((EditText) setting.findViewById(R.id.settime)).setText("1");
		SportAB sport = start(setting);
		// a woman of BMI 22.2 is estimated at 30.4% fat: 90% of 220 - 25 years
		assertEquals(175, ConstantValue.setBpm);
		ConstantValue.Unit = "02";	// from here shown in miles, and kept in km

		// The save dialog shows when the target is met. Checking for saveyes tells it apart from
		// any other dialog, and each round moves the clock on by one second.
		Rig.await(() -> {
			Dialog save = ShadowDialog.getLatestDialog();
			return save != null && save.isShowing() && save.findViewById(R.id.saveyes) != null;
		}, Duration.ofSeconds(1));
		assertEquals("00:00", text(sport, R.id.sportamin) + ":" + text(sport, R.id.sportasec));	// the target met
		saveAndRank(ShadowDialog.getLatestDialog().findViewById(R.id.saveyes), sport);
	}

	/** Home → iRoute → Germany → its first route, whose info is shown. */
	private static IrouteAllViewPage firstGermanRoute(Activity home) throws Exception {
		Activity setting = Rig.follow(Rig.click(home.findViewById(R.id.iroute), IrouteSettingPage.class));
		IrouteAllViewPage map = (IrouteAllViewPage) Rig.follow(Rig.click(
				setting.findViewById(R.id.iroutesetting).findViewWithTag("1"), IrouteAllViewPage.class));
		map.findViewById(R.id.PointA).performClick();
		return map;
	}

	@Test
	public void savedIrouteRideIsOfferedToContinueWithItsDistanceAndResumesThere() throws Exception {
		IrouteAllViewPage map = firstGermanRoute(newMember());
		// A new member has no saved ride on this route.
		assertEquals("Last distance 0 km", text(map, R.id.info_last));
		Activity detail = Rig.follow(Rig.click(map.findViewById(R.id.irouteallviewnext), IrouteDetailPage.class));
		// With nothing saved, the continue button is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.iroutedetail_continue).getVisibility());
		IrouteABPage ride = (IrouteABPage) Rig.follow(Rig.click(detail.findViewById(R.id.iroutedetail_newstart), IrouteABPage.class));
		View pause = ride.findViewById(R.id.iroutea_pause);
		// past the profile's first steps, at level 1
		Rig.await(() -> (float) ReflectionHelpers.getField(ride, "nowdistance") > 1.3f, Duration.ofSeconds(2));
		View yes = pauseAndStop(pause, (TextView) ride.findViewById(R.id.iroutebdist));
		// Recorded before leaving, so the resumed ride can be checked to start at the same podo
		// index.
		int podo = ReflectionHelpers.getField(ride, "podo_index");
		Activity workout = Rig.follow(Rig.click(yes, Workout.class));

		// Back home through Workout's home button, then the same route again.
		map = firstGermanRoute(Rig.follow(Rig.click(workout.findViewById(R.id.workouthome), MemberGuestMain.class)));
		String last = text(map, R.id.info_last);
		assertNotEquals("Last distance 0 km", last);
		detail = Rig.follow(Rig.click(map.findViewById(R.id.irouteallviewnext), IrouteDetailPage.class));
		assertEquals(last, text(detail, R.id.infolast));
		View resume = detail.findViewById(R.id.iroutedetail_continue);
		assertEquals(View.VISIBLE, resume.getVisibility());

		// as created: its loops soon move the podo tag on from the distance restored
		ActivityController<IrouteABPage> resumed = Robolectric.buildActivity(IrouteABPage.class, Rig.click(resume, IrouteABPage.class)).create();
		IrouteABPage again = resumed.get();
		assertEquals(last, "Last distance " + text(again, R.id.iroutebdist) + " km");
		assertEquals(podo, (int) ReflectionHelpers.getField(again, "podo_index"));
		// the machine, stopped by the last ride, starts anew at the profile's level where it stopped
		resumed.start().resume().visible();
		// A zero step means no machine time passes; the wait ends when the speed shows and the
		// machine's level matches the level displayed.
		Rig.await(() -> Float.parseFloat(text(again, R.id.iroutebspeed)) > 0
				&& machineLevel() == Integer.parseInt(text(again, R.id.irouteblevel)));
		assertEquals(2, machineLevel());
		assertEquals("0.0", text(again, R.id.iroutebdist));	// no time has passed on the machine
		// Leaves through the pause dialog's home button, which must start home.
		again.Pause(null);
		Rig.click(ShadowDialog.getLatestDialog().findViewById(R.id.pausehome), MemberGuestMain.class);
	}
}
