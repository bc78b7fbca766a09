/*
 * Helpers shared by the screen tests. reset puts ConstantValue's statics and MyApp's drawables
 * back to a new process's values. open, click and follow move through screens: click presses a
 * view, takes the next started activity and asserts its class, and follow builds that activity
 * from the same intent, so click must come before follow. await polls a condition while advancing
 * the shadow clock. testModeService starts the real service in test mode and registers its binder
 * for every bindService.
 */
package com.ZENVERA;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the screen tests share: a new process's state, and the screens opened and clicked as the app does. */
public final class Rig {
	private Rig() {}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The statics a new process starts with. MyApp's drawables are static too, and outlive the
	 * Application of the previous test.
	 */
	public static void reset() {
		// Each static gets the value the tests assume at a fresh start. bluetoothTestVer is false,
		// so a test opts into test mode after calling reset.
		ConstantValue.Unit = "01";
		ConstantValue.langauge = 1;
		ConstantValue.screen_width = 0;
		ConstantValue.style = 0;
		ConstantValue.Mode = 0;
		ConstantValue.Identity = 1;
		ConstantValue.LevelValue = 16;
		ConstantValue.bluetoothTestVer = false;
		ConstantValue.ClientID = ConstantValue.MeterID = "01";
		ConstantValue.MemberRankonStart = ConstantValue.RecoveryonStart = ConstantValue.WorkoutonStart = false;
		ConstantValue.setTime = ConstantValue.setDist = ConstantValue.setCal = ConstantValue.setBpm = ConstantValue.setWatt = 0;
		ReflectionHelpers.setStaticField(MyApp.class, "bg", null);
		ReflectionHelpers.setStaticField(MyApp.class, "bg_b", null);
	}

	/** Every broadcast of the action from now on, in the order sent. */
	public static List<Intent> broadcasts(String action) {
		// The list fills only as the receiver runs on the main looper, so callers must idle or
		// await before reading it.
		final List<Intent> got = new ArrayList<Intent>();
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}

	public static void idle() {
		// Runs everything posted to the main looper that is due now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, and idling
		// afterwards runs what those steps posted.
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return a;
	}

	/** Clicks the view and returns the screen it starts, checked against the expected class. */
	public static Intent click(View v, Class<?> next) {
		v.performClick();
		idle();
		// With no activity started this is null, and the next line fails on it.
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(next.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Opens the screen that the intent starts, as the app would. */
	public static Activity follow(Intent started) throws Exception {
		// The component's class name is loaded and opened with the same intent, so the new screen
		// sees the extras the app put in it.
		return open(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
	}

	/**
	 * Waits for the screens' and the service's threads (they sleep in real time), moving the
	 * clock on by the step each round, so that the simulated machine's time passes too.
	 */
	public static void await(Callable<Boolean> done, Duration step) throws Exception {
		// Real time is bounded at 90 s. The 20 ms sleep lets the screens' and the service's
		// threads run between checks.
		long end = System.currentTimeMillis() + 90000;
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowSystemClock.advanceBy(step);
			idle();
		}
		// The condition is checked once more, so a timeout fails the test instead of returning
		// quietly.
		assertTrue(done.call());
	}

	public static void await(Callable<Boolean> done) throws Exception {
		// A zero step waits in real time only, without moving the shadow clock.
		await(done, Duration.ZERO);
	}

	/** The real ConnectingService in test mode, whose binder every bindService gets. */
	public static ConnectingService testModeService() {
		ConnectingService service = Robolectric.buildService(ConnectingService.class).create().get();
		// The TestVersion extra starts the service in its simulated mode.
		service.onStartCommand(new Intent().putExtra("TestVersion", true), 0, 1);
		// From here every bindService to ConnectingService gets this instance's binder, so screens
		// and the test share one service.
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), ConnectingService.class), service.onBind(null));
		return service;
	}
}
