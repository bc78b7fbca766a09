/*
 * Checks how SportAB and Recovery react to status replies, both in the heart image's beat speed
 * and in which sound is playing. status builds a reply by hand and broadcasts it as if it came
 * from the service. Only the error-reply test uses the test-mode service. Every MediaPlayer
 * created is recorded through its Robolectric shadow, and playing reports the one currently
 * started. sport opens SportAB in a given mode and returns only after its start countdown has
 * reached 0.
 */
package com.ZENVERA;

import static com.ZENVERA.Rig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 5: the heart's beat follows the pulse, and the screens' sounds play through GameSound. */
@RunWith(RobolectricTestRunner.class)
public class HeartAndSoundTest {
	/**
	 * Copy-on-write so playing can iterate while the create listener adds players.
	 */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		reset();
		// Every data source is given a 60 s length with no preparation delay, so the shadow player
		// accepts any raw sound.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
	}

	/** The raw sound that plays now, 0 when none does. */
	private int playing() {
		for (ShadowMediaPlayer p : players)
			if (p.getState() == ShadowMediaPlayer.State.STARTED) return p.getSourceResId();
		return 0;
	}

	/** A status reply at 0:00, rpm 50, with the pulse, watt and flags given, level 1. */
	private void status(ConnectActivity screen, int pulse, int watt, int flags) {
		// Each field is value + 1 in two hex digits: clock 0:00, speed 0, rpm 0x33 = 50, two zero
		// fields, pulse as hundreds and rest, watt as tens and units * 10, level 02 = 1, then the
		// flags. E.g. pulse 130 gives 02 1F, and watt 200 gives 15 01.
		String frame = "F0B20101" + "0101" + "0101" + "0133" + "0101" + "0101"
				+ screen.fromDecimal(pulse / 100 + 1) + screen.fromDecimal(pulse % 100 + 1)
				+ screen.fromDecimal(watt / 10 + 1) + screen.fromDecimal(watt % 10 * 10 + 1)
				+ "02" + screen.fromDecimal(flags + 1);
		// Sent with CommandType A2B2, then idled so the screen's receiver has handled it before
		// any assertion.
		app().sendBroadcast(new Intent("android.intent.action.acceptMessage")
				.putExtra("CommandType", SportAB.A2B2).putExtra("acceptMessage", screen.computeChecksum(frame)));
		idle();
	}

	/** SportAB in the mode given, once its countdown is over. */
	private SportAB sport(int mode) throws Exception {
		ConstantValue.Mode = mode;
		ConstantValue.Identity = 2;
		final SportAB sport = open(SportAB.class, new Intent().putExtra("status", 2));
		// count_for_start is private, so it is read by reflection until it reaches 0.
		await(() -> (Integer) ReflectionHelpers.getField(sport, "count_for_start") == 0);
		return sport;
	}

	@Test
	public void countdownSoundStartsTheWorkoutAndTheRoute() throws Exception {
		sport(SportAB.manual_mode);
		assertEquals(R.raw.count_down_sound, playing());
		// Cleared so the next wait sees only the players IrouteABPage creates.
		players.clear();
		open(IrouteABPage.class, new Intent().putExtra("status", 2).putExtra("section", 1)
				.putExtra(IrouteAllViewPage.Map, 1).putExtra("isNewStart", true));
		await(() -> playing() == R.raw.count_down_sound);
	}

	@Test
	public void sportHeartBeatsFasterAbove100AndStopsWithoutPulse() throws Exception {
		SportAB sport = sport(SportAB.manual_mode);
		ImageView heart = (ImageView) sport.findViewById(R.id.sportheart);
		status(sport, 130, 0, 0x11);
		// Two seconds of main-looper time let the animation begin drawing, so hasStarted proves it
		// runs and is not merely attached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));	// drawn, and still beating
		assertTrue(heart.getAnimation().hasStarted());
		// Pulse 130 gives 400 ms per beat, pulse 90 gives 500 ms and pulse 0 removes the
		// animation.
		assertEquals(400, heart.getAnimation().getDuration());
		status(sport, 90, 0, 0x11);
		assertEquals(500, heart.getAnimation().getDuration());
		status(sport, 0, 0, 0x11);
		assertNull(heart.getAnimation());
	}

	@Test
	public void recoveryHeartBeatsFasterAbove100() {
		Recovery recovery = open(Recovery.class, new Intent().putExtra("memberID", 1).putExtra("status", 1));
		ReflectionHelpers.setField(recovery, "terminate", true);
		ImageView heart = (ImageView) recovery.findViewById(R.id.recoveryheart);
		for (int pulse : new int[] {130, 90}) {
			// wait_command is set to A2B2 before each reply, the same CommandType that status
			// sends.
			ReflectionHelpers.setField(recovery, "wait_command", Recovery.A2B2);
			status(recovery, pulse, 0, 0x11);
			assertEquals(pulse > 100 ? 400 : 500, heart.getAnimation().getDuration());
		}
	}

	/** An error reply from the simulated machine restarts Recovery's polling from its first command. */
	@Test
	public void recoveryPollsAgainAfterAnErrorReply() throws Exception {
		testModeService();
		Recovery recovery = open(Recovery.class, new Intent().putExtra("memberID", 1).putExtra("status", 1));
		// Recovery's own polling runs here: the test waits until the screen expects A2B2 and then
		// sends an error reply.
		await(() -> (Integer) ReflectionHelpers.getField(recovery, "wait_command") == Recovery.A2B2);
		idle();
		app().sendBroadcast(new Intent("android.intent.action.acceptMessage")
				.putExtra("CommandType", Recovery.Error).putExtra("acceptMessage", recovery.computeChecksum("F0B7010101")));
		idle();
		await(() -> (Integer) ReflectionHelpers.getField(recovery, "wait_command") == Recovery.A5B5);
		recovery.terminate = true;
	}

	@Test
	public void wattOutOfSpecSoundsTheAlarmUntilBackWithin() throws Exception {
		// Target 100 W: a reply of 200 W must start alert_three, and a reply of 100 W must stop
		// every sound.
		ConstantValue.setWatt = 100;
		SportAB sport = sport(SportAB.watt_mode);
		status(sport, 90, 200, 0x11);
		assertEquals(R.raw.alert_three, playing());
		status(sport, 90, 100, 0x11);
		assertEquals(0, playing());
	}

	@Test
	public void pulseAboveTargetSoundsTheCardioAlarm() throws Exception {
		// Target 120 bpm with pulse 130; the flags are 0x01 here, against 0x11 in the other status
		// replies.
		ConstantValue.setBpm = 120;
		SportAB sport = sport(SportAB.cardio_mode);
		status(sport, 130, 0, 0x01);
		assertEquals(R.raw.alert_two, playing());
	}

	@Test
	public void reachedTargetEndsWithApplause() throws Exception {
		// Flags 0x10 have bit 0 clear, the bit BTSimulation clears when a target is reached, and
		// the applause follows.
		ConstantValue.setTime = 10;
		SportAB sport = sport(SportAB.manual_mode);
		status(sport, 90, 0, 0x10);
		assertEquals(R.raw.applause_sound, playing());
	}
}
