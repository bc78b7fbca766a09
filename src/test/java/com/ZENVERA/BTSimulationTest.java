/*
 * Drives BTSimulation directly with framed hex commands and checks its replies under Robolectric's
 * controllable clock. send builds a frame with its byte-sum checksum, writes it and reads the
 * reply. It then checks the reply's own checksum and its upper-case hex before the test decodes
 * any field. Reply values travel as value + 1: field undoes that offset, whole and tenths join two
 * fields into one number, and seconds reads a status reply's clock. Time passes only through pass,
 * so each result depends on the simulated clock and not on real time.
 */
package com.ZENVERA;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BTSimulationTest {

	private static final String NO_TARGETS = "01010101010101010101";//time, dist, cal, pulse, watt, unit 01

	private BTSimulation sim;

	@Before
	public void setUp() {
		sim = new BTSimulation(RuntimeEnvironment.getApplication());
	}

	/**
	 * Sends F0 + type + IDs 0101 + payload + checksum, and returns the reply once its checksum
	 * has been checked.
	 */
	private String send(String type, String payload) {
		String hex = "F0" + type + "0101" + payload;
		// One byte per two hex digits plus one for the checksum; e.g. F0A00101 makes four bytes
		// and a fifth, 0x92.
		byte[] frame = new byte[hex.length() / 2 + 1];
		int sum = 0;
		for (int i = 0; i < frame.length - 1; i++) {
			frame[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			sum += frame[i] & 0xFF;
		}
		// The byte cast keeps only the low 8 bits of the sum: 0xF0 + 0xB0 + 0x01 + 0x01 = 0x1A2
		// sends 0xA2.
		frame[frame.length - 1] = (byte) sum;
		sim.Write(frame);
		String reply = sim.Read();
		sum = 0;
		// Read returns hex text, so the reply is summed pair by pair, stopping before its last two
		// digits, which are the checksum.
		for (int i = 0; i < reply.length() - 2; i += 2) {
			sum += Integer.parseInt(reply.substring(i, i + 2), 16);
		}
		// The sum is masked to its low byte to match; the reply itself is the failure message.
		assertEquals(reply, sum & 0xFF, Integer.parseInt(reply.substring(reply.length() - 2), 16));
		assertEquals(reply.toUpperCase(), reply);
		return reply;
	}

	private static int field(String reply, int at) {
		// E.g. 0x01 decodes to 0 and 0x11 to 16.
		return Integer.parseInt(reply.substring(at, at + 2), 16) - 1;
	}

	/** Hundreds and rest, as rpm, cal and pulse. */
	private static int whole(String reply, int at) {
		// E.g. fields 0x02 and 0x33 give 1 * 100 + 50 = 150.
		return field(reply, at) * 100 + field(reply, at + 2);
	}

	/** Tens and units*10+tenths, as speed, distance and watt. */
	private static float tenths(String reply, int at) {
		// E.g. fields 0x0D and 0x33 give 12 * 10 + 50 / 10 = 125.0, the watt target sent as A8
		// 0D33.
		return field(reply, at) * 10 + field(reply, at + 2) / 10f;
	}

	private static int seconds(String b2) {
		// Minutes at hex offset 8 and seconds at 10: the first two data bytes after F0, the type
		// and the two IDs.
		return field(b2, 8) * 60 + field(b2, 10);
	}

	private static void pass(int seconds) {
		// Advances Robolectric's SystemClock without sleeping; these tests rely on the simulation
		// reading that clock.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
	}

	@Test
	public void eachCommandGetsItsReply() {
		// A0 has no data; its reply is F0 B0 01 01 plus the checksum 0xA2.
		assertEquals("F0B00101A2", send("A0", ""));
		// Each valid command sets the type to its low digit, e.g. A5 -> 5 and A9 -> 9.
		assertEquals(0, sim.getCommandType());
		String b1 = send("A1", "");
		assertEquals(1, sim.getCommandType());
		// B1 is F0, B1, the two IDs, one data byte and the checksum: 12 hex digits; that byte is
		// 0x11, which reads as 16.
		assertEquals(12, b1.length());
		assertEquals(16, field(b1, 8));
		// B2 carries 16 data bytes: 8 + 32 + 2 = 42 digits.
		assertEquals(42, send("A2", "").length());
		assertEquals(2, sim.getCommandType());
		// B4 carries ten data bytes, as many as the targets sent.
		assertEquals(30, send("A4", NO_TARGETS).length());
		assertEquals("03", send("A5", "03").substring(8, 10));
		assertEquals(5, sim.getCommandType());
		// A6 05 sets level 5 - 1 = 4; B6 reports it, and the next B2 repeats it at offset 36.
		assertEquals(4, field(send("A6", "05"), 8));
		assertEquals(6, sim.getCommandType());
		assertEquals(4, field(send("A2", ""), 36));
		assertEquals(14, send("A8", "0D33").length());
		assertEquals(34, send("A9", "02").length());
		assertEquals(9, sim.getCommandType());

		// Checksum 0 where F0 + A2 + 01 + 01 would give 0x94, so this frame does not match, and
		// the type becomes 7.
		sim.Write(new byte[] {(byte) 0xF0, (byte) 0xA2, 1, 1, 0});
		assertEquals(7, sim.getCommandType());
	}

	@Test
	public void timeTargetCountsDownThenFinishes() {
		send("A3", "01");
		// The first target byte is the minutes: 0x02 decodes to 1.
		send("A4", "02" + NO_TARGETS.substring(2));//1 minute
		send("A5", "02");
		pass(20);
		String b2 = send("A2", "");
		// With a one-minute target the clock counts down: 60 - 20 = 40 s.
		assertEquals(40, seconds(b2));
		// Speed at offset 12, rpm at 16 and watt at 32 must all be above 0 while running.
		assertTrue(tenths(b2, 12) > 0 && whole(b2, 16) > 0 && tenths(b2, 32) > 0);
		// Offset 20 is read in tenths as the distance: 0.1 after 20 s at the starting level.
		assertEquals(0.1f, tenths(b2, 20), 0.001f);
		// The flag byte reads 0x11 while the workout runs.
		assertEquals(0x11, field(b2, 38));

		pass(60);
		b2 = send("A2", "");
		// 80 s have passed against a 60 s target, so the clock stops at 0 instead of going below
		// it; bit 0 of the flags clears and rpm drops to 0.
		assertEquals(0, seconds(b2));
		assertEquals(0, field(b2, 38) & 1);
		assertEquals(0, whole(b2, 16));
	}

	@Test
	public void countsUpPausesAndFollowsTheLevel() {
		send("A3", "01");//the mode command starts the workout
		send("A4", NO_TARGETS);
		pass(65);
		String b2 = send("A2", "");
		// No time target, so the clock counts up: 1:05 = 65 s.
		assertEquals(65, seconds(b2));
		int rpm = whole(b2, 16);
		float speed = tenths(b2, 12);

		send("A6", "0B");//level 10
		b2 = send("A2", "");
		// The higher level must raise rpm and speed at once, with no further time passing.
		assertTrue(whole(b2, 16) > rpm && tenths(b2, 12) > speed);

		// 03 pauses: 30 s later the clock still reads 65 and rpm is 0. 02 resumes from there, so 5
		// more seconds give 70.
		send("A5", "03");
		pass(30);
		b2 = send("A2", "");
		assertEquals(65, seconds(b2));
		assertEquals(0, whole(b2, 16));
		send("A5", "02");
		pass(5);
		assertEquals(70, seconds(send("A2", "")));
	}

	/**
	 * After a stop the rider rests: no effort and a falling pulse that stays above 0, and run
	 * does not restart the workout until the next A3.
	 */
	@Test
	public void stopRestsTheRiderUntilTheNextMode() {
		send("A3", "01");
		send("A4", NO_TARGETS);
		send("A5", "02");
		send("A6", "0D");
		// Five minutes at level 12 (0x0D) raise the pulse at offset 28 before the stop.
		pass(300);
		int hard = whole(send("A2", ""), 28);

		send("A5", "04");
		send("A5", "02");
		pass(60);
		String b2 = send("A2", "");
		assertEquals(0f, tenths(b2, 12), 0f);
		assertEquals(0, whole(b2, 16));
		assertEquals(0f, tenths(b2, 32), 0f);
		int rested = whole(b2, 28);
		// rested, one minute after the stop, must be more than 20 below hard; the message shows
		// both values when it is not.
		assertTrue(hard + " -> " + rested, rested < hard - 20);
		pass(3600);
		int resting = whole(send("A2", ""), 28);
		assertTrue(resting > 0 && resting < rested);

		send("A3", "01");
		send("A5", "02");
		pass(1);
		assertTrue(whole(send("A2", ""), 16) > 0);
	}

	@Test
	public void cardioWarmsUpAndWattModeHoldsTheTarget() {
		// Mode 02 with a 10-minute target (0x0B) first shows 120 s with a high flag nibble of 0.
		// Once those 120 s pass, the full 600 s shows and the high nibble becomes 1.
		send("A3", "02");
		send("A4", "0B" + NO_TARGETS.substring(2));//10 minutes
		send("A5", "02");
		String b2 = send("A2", "");
		assertEquals(120, seconds(b2));
		assertEquals(0, field(b2, 38) & 0xF0);
		pass(120);
		b2 = send("A2", "");
		assertEquals(600, seconds(b2));
		assertEquals(0x10, field(b2, 38) & 0xF0);

		send("A3", "03");
		send("A8", "0D33");//125 W as 1250
		send("A5", "02");
		pass(10);
		// Ten seconds after the target is set, the watt at offset 32 must equal it exactly, not
		// only come near it.
		assertEquals(125f, tenths(send("A2", ""), 32), 0f);
	}
}
