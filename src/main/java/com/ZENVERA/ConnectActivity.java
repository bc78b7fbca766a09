/*
 * Gives the machine screens their link. It binds ConnectingService in onCreate, keeps its
 * Messenger, and offers helpers that append a checksum to a hex frame, check a reply's checksum
 * and send the bytes as a SENDING_MSG message. A subclass builds a frame such as F0A1 plus the two
 * IDs and passes it through computeChecksum and then sendCommand from its worker thread. It hears
 * the replies by broadcast, as Main does. After onDestroy unbinds and clears the Messenger, later
 * sends are logged and dropped.
 */
package com.ZENVERA;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Base of the screens that talk to the machine. It binds ConnectingService, keeps its Messenger
 * and starts the subclass's command loop (thread, built in the subclass's onCreate with
 * isHaveThread set) once the service is bound. It sets no content view.
 */
public class ConnectActivity extends ImageActivity {
	private static final String TAG = "ConnectActivity";

	Handler mmHandler;//built by the subclass, posts back to the UI thread
	boolean isHaveThread = false;//set by the subclass once it has built thread
	Thread thread;//the subclass's command loop, started once the service is bound

	/**
	 * Set on the main thread when the service is bound, read by the sending threads.
	 */
	private volatile Messenger mService = null;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			// Both ServiceConnection callbacks run on the main thread, as onPostCreate does, so
			// the two calls to startThread never race.
			mService = new Messenger(service);
			startThread();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "onServiceDisconnected");
			mService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BIND_AUTO_CREATE creates the service if it is not already running.
		bindService(new Intent(this, ConnectingService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Runs after the subclass's onCreate, for a service that was bound before the thread existed.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		startThread();
	}

	/**
	 * Starts the loop once, when both the thread and the service are there, whichever came last.
	 */
	private void startThread() {
		// The NEW check keeps the second caller from starting the thread again, which Thread.start
		// would reject with IllegalThreadStateException.
		if (isHaveThread && thread != null && mService != null && thread.getState() == Thread.State.NEW) {
			Log.d(TAG, "start thread");
			thread.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(mConnection);
		// Sending threads that are still looping then see null and send nothing.
		mService = null;
	}

	/**
	 * Two upper-case hex digits, so 4 gives "04" and 11 gives "0B".
	 */
	public String fromDecimal(int value) {
		// Only 0..255 give exactly two digits, which is one byte of a frame.
		return String.format("%02X", value);
	}

	/**
	 * Appends the byte sum & 0xFF as two upper-case hex digits: "F0A00101" gives "F0A0010192".
	 */
	public String computeChecksum(String hex) {
		int checksum = 0;
		// Expects an even-length string of hex pairs.
		for (int i = 0; i < hex.length(); i += 2) {
			checksum += Integer.parseInt(hex.substring(i, i + 2), 16);
		}
		return hex + fromDecimal(checksum & 0xFF);
	}

	/**
	 * True when the last byte of the reply is the sum of the bytes before it & 0xFF.
	 */
	public boolean isChecksumCorrect(String reply) {
		int last = reply.length() - 2;
		int checksum = 0;
		for (int i = 0; i < last; i += 2) {
			checksum += Integer.parseInt(reply.substring(i, i + 2), 16);
		}
		// A reply shorter than two characters skips the loop and stops at last >= 0, so it yields
		// false rather than throwing.
		return last >= 0 && Integer.parseInt(reply.substring(last), 16) == (checksum & 0xFF);
	}

	/**
	 * Sends one byte per hex pair to ConnectingService. Called from the command threads; nothing
	 * is sent while the service is not bound.
	 */
	public void sendCommand(String hex) {
		// Read once into a local, so a disconnect during this call cannot turn the reference null
		// between the check and the send.
		Messenger service = mService;
		if (service == null) {
			Log.d(TAG, "not bound: " + hex);
			return;
		}
		// An odd trailing digit is dropped. Pairs 80..FF become negative bytes with the same bits.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Message msg = Message.obtain(null, ConnectingService.SENDING_MSG);
		Bundle data = new Bundle();
		data.putByteArray("sendMessage", bytes);
		msg.setData(data);
		try {
			service.send(msg);
		} catch (RemoteException e) {
			// A failed send is only logged; the command is lost and nothing here retries it.
			e.printStackTrace();
		}
	}

	/**
	 * The value rounded to one decimal.
	 */
	public float FloatValueOf(float value) {
		// 3.14 gives 31.4, which rounds to 31, so 3.1.
		return Math.round(value * 10) / 10f;
	}
}
