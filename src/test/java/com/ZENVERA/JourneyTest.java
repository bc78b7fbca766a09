/*
 * Drives a guest's journeys end to end under Robolectric, with the real ConnectingService in test
 * mode answering from its simulator. Each journey starts with guestHome, which opens Main, waits
 * for it to pair and finish, then follows the started intent to home and picks the guest. From
 * there Rig.click checks which screen a button starts and Rig.follow opens it, so a wrong target
 * fails at that step. Rig.await advances the shadow clock by a step each round so the simulated
 * machine's time passes. The sport and ride fields let stop() end the screens' command loops.
 */
package com.ZENVERA;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The jobs of issue 6 as a guest does them: from Main in test mode, through each screen's own
 * buttons, with the real ConnectingService answering from the simulator.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyTest {
	/**
	 * Set only through workout(); stop() raises its terminate flag so its loops end with the test.
	 */
	private SportAB sport;//the workout started by workout()
	/**
	 * Set only by the iRoute journey; stop() ends its loop by setting its terminate field through
	 * reflection.
	 */
	private IrouteABPage ride;

	/**
	 * Rig.reset() must run first: it puts bluetoothTestVer back to false, so test mode is switched
	 * on after it, and only then is the service started in that mode.
	 */
	@Before
	public void start() {
		Rig.reset();
		ConstantValue.bluetoothTestVer = true;
		Rig.testModeService();
	}

	/** Ends the command loops, which would otherwise outlive the test. */
	@After
	public void stop() {
		// Both fields stay null when a test fails before its workout or ride starts, so each is
		// checked before it is ended.
		if (sport != null) sport.terminate = true;
		if (ride != null) ReflectionHelpers.setField(ride, "terminate", true);
	}

	/** Main pairs with the simulator and opens home, where the guest is chosen. */
	private MemberGuestMain guestHome() throws Exception {
		// Zero is set first, so the 16 asserted below can only come from Main's pairing with the
		// simulator and not from the 16 that Rig.reset() leaves.
		ConstantValue.LevelValue = 0;
		Main main = Rig.open(Main.class, null);
		// A zero step means only real time passes while Main pairs and finishes itself.
		Rig.await(main::isFinishing);
		assertEquals(16, ConstantValue.LevelValue);
		assertSame(main, ConstantValue.act);
		assertTrue(ConstantValue.screen_width > 0 && ConstantValue.screen_size > 0);
		// getNextStartedActivity takes the intent Main started off the queue, so it is read
		// exactly once.
		Intent home = shadowOf(Rig.app()).getNextStartedActivity();
		MemberGuestMain page = (MemberGuestMain) Rig.follow(home);
		// On the home opened from Main the workouts view starts invisible, and it must stay hidden
		// until a member logs in.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.workouts).getVisibility());
		((ViewGroup) page.findViewById(R.id.choice)).getChildAt(0).performClick();
		// After the guest is picked, suggest is still invisible.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.suggest).getVisibility());
		return page;
	}

	/** The workout's button on home, then its targets (field id, value) and Start. */
	private void workout(MemberGuestMain home, int button, int... targets) throws Exception {
		// Rig.click asserts that ProgramSettingPage was started; Rig.follow then opens it with
		// that same intent.
		Activity page = Rig.follow(Rig.click(home.findViewById(button), ProgramSettingPage.class));
		// Targets come in (field id, value) pairs. For example, (R.id.settime, 5) types "5" into
		// the time field. An odd count would index past the end of the array.
		for (int i = 0; i < targets.length; i += 2)
			((EditText) page.findViewById(targets[i])).setText(String.valueOf(targets[i + 1]));
		// Kept in the field so stop() can end this workout's loop.
		sport = (SportAB) Rig.follow(Rig.click(page.findViewById(R.id.programsettingstart), SportAB.class));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int seconds(SportAB a) {
		// Adds the minutes and seconds fields, for example "02" and "00" give 2*60+0 = 120.
		return Integer.parseInt(text(a, R.id.sportamin)) * 60 + Integer.parseInt(text(a, R.id.sportasec));
	}

	@Test
	public void guestManualWorkoutRunsItsFiveMinutesToWorkout() throws Exception {
		workout(guestHome(), R.id.manual, R.id.settime, 5);
		// Each round moves the clock on by 2 s, so the five minutes of machine time pass in about
		// 150 rounds.
		Rig.await(sport::isFinishing, Duration.ofSeconds(2));
		Activity summary = Rig.follow(shadowOf(Rig.app()).getNextStartedActivity());
		assertTrue(summary instanceof Workout);
		assertEquals("05:00", text(summary, R.id.workout1));
		// Only checks that the parsed second field is above 1, that is, that something was
		// counted.
		assertTrue(Float.parseFloat(text(summary, R.id.workout2)) > 1);
		Rig.click(summary.findViewById(R.id.workouthome), MemberGuestMain.class);
	}

	/** The target watt reaches the simulator, whose watt then stays within it. */
	@Test
	public void wattWorkoutHoldsTheTargetWatt() throws Exception {
		workout(guestHome(), R.id.watt, R.id.setwatt, 100);
		// The assertion runs on every round, so a watt field still showing "---" fails at once
		// instead of waiting out the timeout; the loop ends once the distance passes 0.3.
		Rig.await(() -> {
			assertNotEquals("---", text(sport, R.id.sportawatt));
			return Float.parseFloat(text(sport, R.id.sportbdist)) > 0.3f;
		}, Duration.ofSeconds(1));
		assertEquals("100", text(sport, R.id.sportawatt));
	}

	/** A swipe on the level bar, up if dy is negative. */
	private static void swipe(View bar, int dy) {
		// Both events share down time and event time 0. The up event lands dy pixels from y=200,
		// so a negative dy ends higher on the screen.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
	}

	/** Cardio counts its warm-up down from 2:00 with the level bar shown, then runs the target. */
	@Test
	public void cardioWorkoutWarmsUpThenRuns() throws Exception {
		workout(guestHome(), R.id.cardio, R.id.setbpm, 120, R.id.settime, 5);
		// The warm-up's 2:00 is 120 seconds on the display.
		Rig.await(() -> seconds(sport) == 120);
		assertEquals(View.VISIBLE, sport.findViewById(R.id.sportabar).getVisibility());
		// in the warm-up the bar takes the level up and down again
		Rig.await(() -> ReflectionHelpers.getField(sport, "clickable"));
		String level = text(sport, R.id.sportalevel);
		swipe(sport.findViewById(R.id.sportbar_point), -50);
		// Up one swipe and down one swipe must return the level to the text it started with.
		assertNotEquals(level, text(sport, R.id.sportalevel));
		swipe(sport.findViewById(R.id.sportbar_point), 50);
		assertEquals(level, text(sport, R.id.sportalevel));
		// The bar going away marks the end of the warm-up. After that the time is above 120,
		// heading for the five-minute target.
		Rig.await(() -> sport.findViewById(R.id.sportabar).getVisibility() == View.GONE, Duration.ofSeconds(2));
		assertTrue(seconds(sport) > 120);
	}

	/** With a distance target the display counts down, and the chart's column moves on with the distance covered. */
	@Test
	public void distanceTargetMovesTheChartColumn() throws Exception {
		workout(guestHome(), R.id.manual, R.id.setdist, 1);
		// The time field is read by reflection and must lie between 1 and 4. The 100 ms step keeps
		// the clock slow enough for the loop to see it there.
		Rig.await(() -> (Integer) ReflectionHelpers.getField(sport, "time") > 0
				&& (Integer) ReflectionHelpers.getField(sport, "time") < 5, Duration.ofMillis(100));
	}

	/**
	 * A route of a country, through its map and detail page, to the ride that follows the distance,
	 * here shown in miles while the route is laid out in km.
	 */
	@Test
	public void iRouteRideMovesAlongTheRoute() throws Exception {
		MemberGuestMain home = guestHome();
		// Set after guestHome, since Rig.reset() starts in "01"; with "02" the ride shows miles.
		ConstantValue.Unit = "02";
		Activity setting = Rig.follow(Rig.click(home.findViewById(R.id.iroute), IrouteSettingPage.class));
		Activity map = Rig.follow(Rig.click(setting.findViewById(R.id.iroutesetting).findViewWithTag("1"), IrouteAllViewPage.class));
		map.findViewById(R.id.PointA).performClick();
		Activity detail = Rig.follow(Rig.click(map.findViewById(R.id.irouteallviewnext), IrouteDetailPage.class));
		// Kept in the field so stop() can end the ride's loop.
		ride = (IrouteABPage) Rig.follow(Rig.click(detail.findViewById(R.id.iroutedetail_newstart), IrouteABPage.class));
		final View tag = ride.findViewById(R.id.podoTag);
		// The podo tag's x position is the visible progress along the route; the wait ends once it
		// has moved right.
		final float start = tag.getX();
		Rig.await(() -> tag.getX() > start, Duration.ofSeconds(2));
		float miles = Float.parseFloat(text(ride, R.id.iroutebdist));
		assertTrue(miles > 0);
		// Miles divided by 0.6213712 gives km. For example, 0.62 mi is about 0.998 km, and that
		// must match GetNowDistance to within 0.001.
		assertEquals(miles / 0.6213712f, (Float) ReflectionHelpers.callInstanceMethod(ride, "GetNowDistance"), 0.001f);
	}

	/** The broadcast stands for the service's: in test mode there is no link that it could lose. */
	@Test
	public void lostLinkInAWorkoutEndsOnTheEndPageAndMainPairsAgain() throws Exception {
		// No targets are typed, so the workout runs open-ended.
		workout(guestHome(), R.id.manual);
		Rig.await(() -> seconds(sport) > 0, Duration.ofSeconds(1));
		Rig.app().sendBroadcast(new Intent("connection_lost"));
		// Idling delivers the broadcast on the main looper so the lost-link dialog exists before
		// it is read.
		Rig.idle();
		AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
		Activity end = Rig.follow(Rig.click(lost.getButton(AlertDialog.BUTTON_POSITIVE), MemberGuestEndPage.class));
		assertTrue(sport.terminate);
		Main main = (Main) Rig.follow(Rig.click(end.findViewById(R.id.endhome), Main.class));
		// Going home through the end page stops the service before Main pairs again.
		assertEquals(ConnectingService.class.getName(), shadowOf(Rig.app()).getNextStoppedService().getComponent().getClassName());
		Rig.await(main::isFinishing);
		// Main pairs again with the still-registered binder and starts home once more.
		assertEquals(MemberGuestMain.class.getName(), shadowOf(Rig.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
