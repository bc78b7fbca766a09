/*
 * Plays the machine in test mode. Every Write first moves a simulated ride forward by the real
 * time since the previous command, then answers the frame from state that lasts across calls. A3
 * resets the ride and starts it, A4 sets the targets, A5 pauses or stops it, and A6 and A8 set the
 * level and the watts. B2 and B9 replies are read off the ride. Every number in a reply goes out
 * as bytes holding the value plus 1, split into hundreds or tenths pairs.
 */
package com.ZENVERA;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * The machine's side of the protocol for test mode. Each A command gets its B reply, and the B2
 * status is worked out from the commands received and the time that has passed. ConnectingService
 * calls Write, getCommandType and Read in turn, on its main thread.
 */
public class BTSimulation {
	private static final String TAG = "BTSimulation";
	private static final int LEVELS = 16;//number of levels answered in B1
	private static final float REST_PULSE = 65;//the rider's pulse at rest
	private static final long WARMUP = 120000;//cardio (A3 02) warms up for 120 s
	private static final long BLOCK = 600000;//B9 history: one average per 10 minutes

	private int CommandType = 0;//0..9 for B0..B9
	private String reply = "";

	private int mode = 1, level = 1;//A3 byte as written, A6 level
	private int setTime = 0, setCal = 0;//A4 targets, 0 for none
	private float setDist = 0, setWatt = 0;//A4 targets, A8 watt
	private boolean miles = false;//A4 unit byte other than 01
	private boolean running = false, resting = false, finished = false;
	/**
	 * Set at construction, so the first update counts time from when the simulator was built.
	 */
	private long last = SystemClock.elapsedRealtime();
	private long elapsed = 0;//ms pedalled in this workout, warm-up included
	private float dist = 0, cal = 0, pulse = REST_PULSE;
	/**
	 * Rows 0 to 2 hold each value times milliseconds and row 3 holds the milliseconds, so B9 can
	 * divide them into time-weighted averages. Column 5 also takes all time after 50 minutes.
	 */
	private float[][] history = new float[4][6];//speed, pulse, watt sums and ms per 10 minutes

	/**
	 * The context is the service's; the simulated machine keeps no Android state.
	 */
	public BTSimulation(Context context) {
		Log.d(TAG, "BTSimulation");
	}

	/**
	 * Takes one command frame: F0, Ax, ClientID, MeterID, payload, checksum. A frame that is not
	 * F0, has a bad checksum or an unknown type is answered by B7 with code 00.
	 */
	public void Write(byte[] command) {
		// Runs before the frame is read. An A3 therefore resets a ride already brought up to now,
		// and a B2 reports the current moment.
		update();
		int[] b = new int[command.length];
		int sum = 0;
		String payload = "";
		for (int i = 0; i < b.length; i++) {
			b[i] = command[i] & 0xFF;
			if (i < b.length - 1) sum += b[i];
			if (i >= 4 && i < b.length - 1) payload += hex(b[i]);
		}
		int type = b[1] - 0xA0;
		// For F0 A0 01 01 92, the first four bytes sum to 0x192, whose low byte 92 matches. A7
		// itself also becomes type 7 and reaches the default branch.
		if (b[0] != 0xF0 || (sum & 0xFF) != b[b.length - 1] || type < 0 || type > 9 || type == 7) type = 7;
		// By default the reply echoes the payload, as A0, A3, A4, A5 and A8 do.
		String body = payload;
		switch (type) {
		case 0:
			break;
		case 1:
			// 16 levels go out as 16+1, the byte 11.
			body = hex(LEVELS + 1);
			break;
		case 2:
			body = status();
			break;
		case 3://a new workout, which the rider starts at once
			mode = b[4];
			level = 1;
			elapsed = 0;
			dist = 0;
			cal = 0;
			running = true;
			resting = finished = false;
			history = new float[4][6];
			break;
		case 4://time, distance (tens, units*10+tenths), calories, pulse, watt (as distance), unit
			setTime = b[4] - 1;
			setDist = (b[5] - 1) * 10 + (b[6] - 1) / 10f;
			// b[9] and b[10] are not read here. Calorie bytes 02 33 give 1*100+50 = 150.
			setCal = (b[7] - 1) * 100 + b[8] - 1;
			setWatt = (b[11] - 1) * 10 + (b[12] - 1) / 10f;
			miles = b[13] != 1;
			break;
		case 5://02 run, 03 pause, 04 stop; after a stop the rider rests until the next A3
			// Once a stop has set resting, only A3 clears it, so a later 02 cannot restart the
			// ride. 03 only clears running.
			resting |= b[4] == 4;
			running = b[4] == 2 && !resting && !finished;
			break;
		case 6://without a payload it only reports the level
			// A payload byte 06 gives level 5, clamped to 1..16, and is answered as 06.
			if (b.length > 5) level = Math.max(1, Math.min(LEVELS, b[4] - 1));
			body = hex(level + 1);
			break;
		case 8://watt*10 as hundreds and rest
			// Bytes 02 33 give (100+50)/10 = 15.0 W.
			setWatt = ((b[4] - 1) * 100 + b[5] - 1) / 10f;
			break;
		case 9://01 speed, 02 pulse, 03 watt
			body = "";
			for (int i = 0; i < 6; i++) {
				// b[4] from 01 to 03 picks the row. A block with no time gives 0, which is sent as
				// 01 01.
				float avg = history[3][i] > 0 ? history[b[4] - 1][i] / history[3][i] : 0;
				body += b[4] == 2 ? hundreds(avg) : tenths(avg);
			}
			break;
		default:
			body = "00";
		}
		// A rejected frame leaves 7 here.
		CommandType = type;
		// The reply keeps the sender's ClientID and MeterID bytes.
		String frame = "F0" + hex(0xB0 + type) + hex(b[2]) + hex(b[3]) + body;
		sum = 0;
		for (int i = 0; i < frame.length(); i += 2) {
			sum += Integer.parseInt(frame.substring(i, i + 2), 16);
		}
		reply = frame + hex(sum & 0xFF);
		Log.d(TAG, reply);
	}

	public int getCommandType() {
		return CommandType;
	}

	public String Read() {
		return reply;
	}

	private int rpm() {
		// Level 1 gives 62 rpm and level 16 gives 92.
		return running ? 60 + 2 * level : 0;
	}

	private float speed() {
		// 0.3 km/h per rpm, so level 1 gives 18.6, scaled to miles when the A4 unit byte asked for
		// them.
		return rpm() * 0.3f * (miles ? 0.6213712f : 1);
	}

	private float watt() {
		// Without a watt-mode target, level 1 gives 62*1/4+10 = 25.5 W.
		return running ? (mode == 3 && setWatt > 0 ? setWatt : rpm() * level / 4f + 10) : 0;
	}

	/**
	 * Moves the workout on by the time since the last command. The pulse follows the effort, or
	 * falls toward the resting pulse while the rider does not pedal.
	 */
	private void update() {
		long now = SystemClock.elapsedRealtime();
		long dt = now - last;
		last = now;
		// At 25.5 W the target is 80+6.375, about 86.4, and it is capped at 190.
		float target = running ? Math.min(80 + watt() / 4, 190) : REST_PULSE;
		// Closes 1-e^(-dt/30 s) of the gap, about 63% after 30 s, however far apart the calls are.
		pulse += (target - pulse) * (1 - (float) Math.exp(-dt / 30000.0));
		if (running) {
			long end = setTime * 60000L + (mode == 2 ? WARMUP : 0);
			// Clamping dt stops elapsed exactly at the target, so no time past it reaches the
			// history, distance or calories. Cardio with 10 minutes set ends at 720000 ms.
			if (setTime > 0) dt = Math.min(dt, end - elapsed);
			// The whole dt goes to the block in which it began.
			int block = (int) Math.min(elapsed / BLOCK, 5);
			history[0][block] += speed() * dt;
			history[1][block] += pulse * dt;
			history[2][block] += watt() * dt;
			history[3][block] += dt;
			// Speed per hour times milliseconds, over 3600000 ms per hour.
			dist += speed() * dt / 3600000;
			// 100 W for one hour gives 360000000/1046000, about 344 kcal.
			cal += watt() * dt / 1046000;//about 25% efficiency
			elapsed += dt;
			finished = setTime > 0 && elapsed >= end || setDist > 0 && dist >= setDist || setCal > 0 && cal >= setCal;
			// Finishing stops the ride, so rpm, speed and watt read 0 from then on.
			running = !finished;
		}
	}

	/**
	 * B2 body, each field +1: min, sec, speed, rpm, distance, calories, pulse, watt, level,
	 * flags. Time, distance and calories count down from their targets, else up; cardio first
	 * counts its warm-up down from 2:00 (flags high nibble 0). Flags bit 0 clear: finished.
	 */
	private String status() {
		boolean warmup = mode == 2 && elapsed < WARMUP;
		// In cardio, t is the time past the warm-up; during the warm-up, secs does not use it.
		long t = (mode == 2 ? elapsed - WARMUP : elapsed) / 1000;
		// With a 10-minute target and 65 s gone, 535 s gives min 8 and sec 55, sent as 09 38.
		long secs = warmup ? WARMUP / 1000 - elapsed / 1000 : setTime > 0 ? setTime * 60 - t : t;
		// The flags byte reads 12 while riding past the warm-up, 11 once finished, and 02 during
		// the warm-up.
		return hex((int) secs / 60 + 1) + hex((int) secs % 60 + 1) + tenths(speed()) + hundreds(rpm())
				+ tenths(setDist > 0 ? Math.max(setDist - dist, 0) : dist)
				+ hundreds(setCal > 0 ? Math.max(setCal - (int) cal, 0) : (int) cal)
				+ hundreds(pulse) + tenths(watt()) + hex(level + 1)
				+ hex((warmup ? 0 : 0x10) + (finished ? 0 : 1) + 1);
	}

	private static String hex(int value) {
		return String.format("%02X", value);
	}

	/**
	 * Tens, then units*10+tenths: 24.1 gives 03 2A.
	 */
	private static String tenths(float value) {
		int x = Math.round(value * 10);
		// Each half stays two hex digits only while the value is under 2550.0.
		return hex(x / 100 + 1) + hex(x % 100 + 1);
	}

	/**
	 * Hundreds, then the rest: 150 gives 02 33.
	 */
	private static String hundreds(float value) {
		int x = Math.round(value);
		// Rounds to whole units first, so a pulse of 72.6 gives 73, sent as 01 4A.
		return hex(x / 100 + 1) + hex(x % 100 + 1);
	}
}
