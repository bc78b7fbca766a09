/*
 * Tests ConnectActivity's hex and checksum helpers and the command path from a screen through
 * ConnectingService to the simulated machine. Before each test the real service is created and
 * started in test mode. Robolectric is told to hand the service's binder to every bindService for
 * that component. replies records the acceptMessage broadcasts that come back. LoopActivity
 * mirrors a screen that builds its command thread after binding, to show the loop starts exactly
 * once in either binding order. The last test runs SportAB's own loop and checks the values on
 * screen and the order of the reply types.
 */
package com.ZENVERA;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.ZENVERA.turn.BTReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {

	/**
	 * Builds its command loop in onCreate after ConnectActivity has bound, as SportAB does.
	 */
	public static class LoopActivity extends ConnectActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Only built and flagged here; nothing in this class starts it, so the one start the
			// test waits for must come from ConnectActivity.
			thread = new Thread(new Runnable() {
				public void run() {
					sendCommand(computeChecksum("F0A1" + ConstantValue.ClientID + ConstantValue.MeterID));
				}
			});
			isHaveThread = true;
		}
	}

	private Application app;
	private List<Intent> replies;

	/**
	 * The real ConnectingService in test mode, whose binder every bindService gets.
	 */
	@Before
	public void bindTestModeService() {
		Rig.reset();
		app = RuntimeEnvironment.getApplication();
		ConnectingService service = Robolectric.buildService(ConnectingService.class).create().get();
		// Called directly with startId 1, so the service is in test mode before any screen binds.
		service.onStartCommand(new Intent().putExtra("TestVersion", true), 0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ConnectingService.class), service.onBind(null));
		// Every acceptMessage broadcast from now on lands in replies; the loop test clears it
		// before each round.
		replies = Rig.broadcasts("android.intent.action.acceptMessage");
		// Cleared so the test can see B1 set it to 16.
		ConstantValue.LevelValue = 0;
	}

	@Test
	public void hexAndChecksumRules() {
		ConnectActivity a = Robolectric.buildActivity(ConnectActivity.class).create().get();
		// Two upper-case hex digits, zero-padded: 4 -> "04", 11 -> "0B".
		assertEquals("04", a.fromDecimal(4));
		assertEquals("0B", a.fromDecimal(11));
		// F0 + A0 + 01 + 01 = 0x192, so 92 is appended.
		assertEquals("F0A0010192", a.computeChecksum("F0A00101"));
		// 0xF0 + 0x10 = 0x100: the sum wraps to 00 and keeps both digits
		assertEquals("F01000", a.computeChecksum("F010"));
		assertTrue(a.isChecksumCorrect("F0B00101A2"));
		assertFalse(a.isChecksumCorrect("F0B00101A3"));
		assertFalse(a.isChecksumCorrect(""));
		// Rounds to one decimal: 2.46 -> 2.5.
		assertEquals(2.5f, a.FloatValueOf(2.46f), 0f);
	}

	/**
	 * The loop starts once, whether the service was bound before the subclass built it or after;
	 * its A1 reaches the simulator and the B1 reply sets the level count. Once destroyed, the
	 * screen unbinds and sends nothing.
	 */
	@Test
	public void loopStartsOnceBoundAndB1SetsLevelCount() throws Exception {
		for (boolean boundFirst : new boolean[] {false, true}) {
			// With false, onServiceConnected is posted to the main looper and runs after onCreate.
			// With true, it runs inside bindService, before LoopActivity has built its thread.
			shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(boundFirst);
			replies.clear();
			ConstantValue.LevelValue = 0;
			ActivityController<LoopActivity> controller = Robolectric.buildActivity(LoopActivity.class).setup();
			LoopActivity a = controller.get();
			// Waits up to 2 s for the A1 to go out; idling the main looper then delivers the reply
			// broadcast.
			a.thread.join(2000);
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(1, replies.size());
			Intent reply = replies.get(0);
			assertEquals(1, reply.getIntExtra("CommandType", -1));
			assertTrue(a.isChecksumCorrect(reply.getStringExtra("acceptMessage")));
			// The reply is handed to BTReceiver directly; its data byte 0x11 sets the level count
			// to 16.
			new BTReceiver(a).BTReceiverMSG(reply);
			assertEquals(16, ConstantValue.LevelValue);

			// After destroy the screen has unbound, so the extra A0 must add no broadcast and the
			// count must stay at 1.
			controller.pause().stop().destroy();
			a.sendCommand(a.computeChecksum("F0A00101"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, replies.size());
		}
	}

	/**
	 * A manual workout in test mode: SportAB's own loop sends A5, A3, A4, A5 and then polls A2
	 * through the service to the simulator, and the time and distance on screen move.
	 */
	@Test
	public void sportABLoopDrivesTheSimulatedWorkout() throws Exception {
		ConstantValue.Mode = SportAB.manual_mode;
		ConstantValue.LevelValue = 16;
		ActivityController<SportAB> controller =
				Robolectric.buildActivity(SportAB.class, new Intent().putExtras(new Bundle())).setup();
		SportAB a = controller.get();
		TextView min = (TextView) a.findViewById(R.id.sportamin);
		TextView sec = (TextView) a.findViewById(R.id.sportasec);
		TextView dist = (TextView) a.findViewById(R.id.sportbdist);
		long end = System.currentTimeMillis() + 60000;//the loop and the countdown sleep in real time
		while (Float.parseFloat(dist.getText().toString()) == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			// Each pass moves the Robolectric clock a second and runs posted work. The real sleep
			// gives the background loop time to send its next command.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			shadowOf(Looper.getMainLooper()).idle();
		}
		controller.pause().stop().destroy();
		// Mode is set back to 0 so later tests do not start in manual mode.
		ConstantValue.Mode = 0;
		assertTrue(Integer.parseInt(min.getText().toString()) * 60 + Integer.parseInt(sec.getText().toString()) > 0);
		assertTrue(Float.parseFloat(dist.getText().toString()) > 0);
		String sent = "";//each command is resent until its reply comes, so repeats are folded
		for (Intent reply : replies) {
			// Hex digits 2..3 are the reply type after F0; a type equal to the last one added is
			// skipped, so B2 B2 B2 counts once.
			String type = reply.getStringExtra("acceptMessage").substring(2, 4) + " ";
			if (!sent.endsWith(type)) sent += type;
		}
		// Only the start is fixed, B5 B3 B4 B5 and then the B2 polls; nothing after the first B2
		// is checked.
		assertTrue(sent, sent.startsWith("B5 B3 B4 B5 B2 "));
	}
}
