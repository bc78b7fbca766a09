/*
 * Opens single screens with crafted intents and checks their views, the extras they send and the
 * ConstantValue statics they set. One test drives the real Bluetooth path through Robolectric's
 * shadow socket. It reads the bytes the app writes as hex, writes answer frames back with
 * answer(), and ends the link with goAway(). The small open, click and await wrappers delegate to
 * Rig, and reset() gets the application and resets the statics before each test.
 */
package com.ZENVERA;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ZENVERA.sqlite.UserDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.io.PipedInputStream;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private Application app;

	@Before
	public void reset() {
		app = Rig.app();
		Rig.reset();
	}

	/**
	 * A status extra of 2, passed where a guest is meant.
	 */
	private final Intent guest = new Intent().putExtra("status", 2);

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Rig.open(screen, intent);
	}

	private Intent click(View v, Class<?> next) {
		return Rig.click(v, next);
	}

	private void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		Rig.await(done);
	}

	/** The service as started, after the binding that Robolectric also lists. */
	private Intent lastStartedService() {
		List<Intent> started = shadowOf(app).getAllStartedServices();
		// Robolectric also lists the binding, so the last entry is the start command itself.
		return started.get(started.size() - 1);
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Reads what the app wrote to the machine's socket and answers with the given frame; returns what was read. */
	private StringBuilder answer(final PipedInputStream sink, OutputStream machine, String command, String reply) throws Exception {
		final StringBuilder sent = new StringBuilder();
		await(() -> {
			while (sink.available() > 0) sent.append(String.format("%02X", sink.read()));
			return sent.indexOf(command) >= 0;
		});
		// Each hex pair becomes one byte. For example, "F0" is written as 240.
		for (int i = 0; i < reply.length(); i += 2) machine.write(Integer.parseInt(reply.substring(i, i + 2), 16));
		machine.flush();
		return sent;
	}

	/** The machine's end of the link goes: its writer thread ends, and the app's reads fail. */
	private static void goAway(ShadowBluetoothSocket machine) throws InterruptedException {
		// The byte is written from a thread that then ends. A PipedInputStream whose writer thread
		// has died fails its reads once the buffer is drained, which is how the app's side sees
		// the link go.
		Thread machineEnd = new Thread(() -> {
			try {
				machine.getInputStreamFeeder().write(0xF0);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		});
		machineEnd.start();
		machineEnd.join();
	}

	@Test
	public void mainPairsWithTheChosenBondedDeviceOverBluetooth() throws Exception {
		ConstantValue.LevelValue = 0;
		// Together the two ids give the pairing request the byte sum noted here.
		ConstantValue.ClientID = "35";	// with "3B" the pairing request's byte sum is 0x200
		ConstantValue.MeterID = "3B";
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// with Bluetooth off no socket can be made, and the service stops
		shadowOf(adapter).setEnabled(false);
		final ConnectingService off = Robolectric.buildService(ConnectingService.class).create().get();
		off.onStartCommand(new Intent().putExtra("BLUETOOTH_ADDRESS", "00:11:22:33:44:55"), 0, 1);
		await(() -> shadowOf(off).isStoppedBySelf());
		off.onDestroy();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		final ConnectingService service = Robolectric.buildService(ConnectingService.class).create().get();
		// The binder is registered before Main opens, so Main's binding reaches this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ConnectingService.class), service.onBind(null));
		// from Android 12 Main asks for the Bluetooth permissions first, and starts again once granted
		Main asking = open(Main.class, null);
		assertEquals(android.Manifest.permission.BLUETOOTH_CONNECT, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
		// 0 is PackageManager.PERMISSION_GRANTED for both permissions.
		asking.onRequestPermissionsResult(1, shadowOf(asking).getLastRequestedPermission().requestedPermissions, new int[] {0, 0});
		Main main = open(Main.class, null);
		((ListView) main.findViewById(R.id.devices)).performItemClick(null, 0, 0);
		// Robolectric only records startService, so the recorded intent is handed to
		// onStartCommand by hand.
		Intent start = lastStartedService();
		assertEquals("00:11:22:33:44:55", start.getStringExtra("BLUETOOTH_ADDRESS"));
		service.onStartCommand(start, 0, 1);
		await(() -> ReflectionHelpers.getField(service, "mConnectedThread") != null);
		// The socket is reached through the connect thread by reflection, and its shadow gives the
		// machine's ends of the streams.
		Object socket = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mConnectThread"), "mmSocket");
		ShadowBluetoothSocket machine = (ShadowBluetoothSocket) Shadow.extract(socket);

		// a refused pairing is told, then the machine pairs (B0) and gives its levels (B1)
		assertEquals(0, answer(machine.getOutputStreamSink(), machine.getInputStreamFeeder(), "F0A0353B00", "F0B7010100A9").indexOf("F0A0353B00"));
		await(() -> "Bluetooth pairing failed".equals(ShadowToast.getTextOfLatestToast()));
		final List<Intent> paired = Rig.broadcasts("checkresult");
		answer(machine.getOutputStreamSink(), machine.getInputStreamFeeder(), "", "F0B00101A2");
		await(() -> paired.size() == 1);
		// Kept to prove that a later B0 does not start a second poll loop.
		Object control = ReflectionHelpers.getField(service, "ControlThread");
		// B0 goes on, and a frame of no known type is no B0: one poll loop and one pairing
		answer(machine.getOutputStreamSink(), machine.getInputStreamFeeder(), "", "F0B00101A2");
		await(() -> paired.size() == 2);
		answer(machine.getOutputStreamSink(), machine.getInputStreamFeeder(), "", "F0C001");
		// Real time for the reader thread to take the frame, then an idle so any broadcast it
		// caused would be counted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, paired.size());
		assertSame(control, ReflectionHelpers.getField(service, "ControlThread"));
		// B1 (the answer to the A1 that each B0 brings) comes in two parts, and is read whole
		answer(machine.getOutputStreamSink(), machine.getInputStreamFeeder(), "", "F0B101");
		Thread.sleep(300);
		answer(machine.getOutputStreamSink(), machine.getInputStreamFeeder(), "", "0111B4");
		await(() -> ConstantValue.LevelValue == 16);
		await(() -> main.isFinishing());
		assertEquals(MemberGuestMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// the machine goes away: the screens are told, and what they still send goes nowhere
		final List<Intent> lost = Rig.broadcasts("connection_lost");
		// After the loss the service must broadcast connection_lost and the socket must report not
		// connected.
		goAway(machine);
		await(() -> !lost.isEmpty());
		assertFalse(((android.bluetooth.BluetoothSocket) socket).isConnected());
		// Sending after the loss has nothing to reach; the test only checks that the call returns.
		main.sendCommand(main.computeChecksum("F0A20101"));
		shadowOf(Looper.getMainLooper()).idle();

		// a screen stays bound, so Main connects again through the same service: the new link is
		// polled, and its loss is told again
		service.onStartCommand(start, 0, 2);
		await(() -> ReflectionHelpers.getField(service, "mConnectedThread") != null);
		ShadowBluetoothSocket again = (ShadowBluetoothSocket) Shadow.extract(
				ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mConnectThread"), "mmSocket"));
		answer(again.getOutputStreamSink(), again.getInputStreamFeeder(), "", "F0B00101A2");
		await(() -> ReflectionHelpers.getField(service, "ControlThread") != null);
		Thread polling = ReflectionHelpers.getField(service, "ControlThread");
		Thread.sleep(300);
		// The poll loop of the new link is still running 300 ms after pairing.
		assertTrue(polling.isAlive());
		goAway(again);
		await(() -> lost.size() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Called by hand, as Robolectric would not destroy the service.
		service.onDestroy();
	}

	@Test
	public void emptyOrNonNumericFieldIsNoTargetAndBackFollowsTheMode() {
		// In cardio mode the page shows the pulse field and hides the watt field.
		ConstantValue.Mode = SportAB.cardio_mode;
		ProgramSettingPage page = open(ProgramSettingPage.class, guest);
		assertEquals(View.VISIBLE, page.findViewById(R.id.setbpm).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.setwatt).getVisibility());
		// "x1" cannot be parsed, so the distance target must stay 0, and the empty time field
		// leaves time at 0.
		type(page, R.id.setdist, "x1");
		type(page, R.id.setbpm, "120");
		// Start writes the fields into ConstantValue's targets before SportAB is started.
		click(page.findViewById(R.id.programsettingstart), SportAB.class);
		assertEquals(0, ConstantValue.setTime);
		assertEquals(0, ConstantValue.setDist);
		assertEquals(120, ConstantValue.setBpm);

		// Back goes home in cardio mode and to the carousel in program mode.
		click(open(ProgramSettingPage.class, guest).findViewById(R.id.programsettingback), MemberGuestMain.class);
		ConstantValue.Mode = SportAB.program_mode;
		click(open(ProgramSettingPage.class, guest).findViewById(R.id.programsettingback), ProgramChoose.class);
	}

	@Test
	public void memberSlotsLogInOrOpenNewEdit() {
		UserDbAdapter db = new UserDbAdapter(app).open();
		// Member 2 is saved as Ann; the slot text and the style asserted later are read from this
		// row.
		db.updateMember(2, "Ann", 'F', 6, 30, 170, 60, 3);
		db.close();
		MemberGuestMain home = open(MemberGuestMain.class, null);
		Intent members = click(((ViewGroup) home.findViewById(R.id.choice)).getChildAt(1), MemberActivity.class);

		MemberActivity page = open(MemberActivity.class, members);
		View slots = page.findViewById(R.id.memberpage);
		assertEquals("Ann", ((TextView) slots.findViewWithTag("2")).getText().toString());
		// The empty slot "1" opens NewEdit with that slot's member id.
		Intent edit = click(slots.findViewWithTag("1"), NewEdit.class);
		assertEquals(1, edit.getIntExtra("memberID", 0));
		// After the edit button, a filled slot opens NewEdit too, instead of logging in.
		page.findViewById(R.id.memberedit).performClick();
		assertEquals(2, click(slots.findViewWithTag("2"), NewEdit.class).getIntExtra("memberID", 0));

		// Identity is set to 2 first, so its change back to 1 and the style 3 after the tap come
		// from logging in.
		ConstantValue.Identity = 2;
		page = open(MemberActivity.class, members);
		Intent back = click(page.findViewById(R.id.memberpage).findViewWithTag("2"), MemberGuestMain.class);
		assertEquals(1, ConstantValue.Identity);
		assertEquals(3, ConstantValue.style);
		home = open(MemberGuestMain.class, back);
		// Home opened with the login's intent shows the workouts a member has.
		assertEquals(View.VISIBLE, home.findViewById(R.id.workouts).getVisibility());
		Intent suggest = click(home.findViewById(R.id.suggest), ProgramSettingPage.class);
		// Suggest sets the suggest mode and passes the member's id on.
		assertEquals(SportAB.program_suggest_mode, ConstantValue.Mode);
		assertEquals(2, suggest.getIntExtra("memberID", 0));
	}

	@Test
	public void iRouteCountryOpensItsMap() {
		MemberGuestMain home = open(MemberGuestMain.class, guest);
		Intent setting = click(home.findViewById(R.id.iroute), IrouteSettingPage.class);
		IrouteSettingPage page = open(IrouteSettingPage.class, setting);
		// The country tagged "3" must open the map with USA as its map extra.
		Intent map = click(page.findViewById(R.id.iroutesetting).findViewWithTag("3"), IrouteAllViewPage.class);
		assertEquals(IrouteAllViewPage.USA, map.getIntExtra(IrouteAllViewPage.Map, 0));
		// next before any route is tapped stays on the map, which still shows the machine's errors
		IrouteAllViewPage usa = open(IrouteAllViewPage.class, map);
		usa.findViewById(R.id.irouteallviewnext).performClick();
		assertFalse(usa.isFinishing());
		// A B7Error broadcast on the map must still bring up an alert dialog.
		app.sendBroadcast(new Intent("B7Error").putExtra("B7ErrorValue", "E-2"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Back from the settings page returns to home.
		click(page.findViewById(R.id.iroutesettingback), MemberGuestMain.class);
	}

	/** In miles, on a device with a decimal comma, the map and the detail show a route's length and last distance, where the ride goes on. */
	@Test
	public void iRouteInMilesShowsLengthAndLastDistance() throws Exception {
		ConstantValue.Unit = "02";
		java.util.Locale locale = java.util.Locale.getDefault();
		// Germany's default locale uses a decimal comma. The old default is restored in finally,
		// so later tests keep their locale.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			// half of route 3 (40.2 km, 70 points) ridden: 20.1 km, 12.49 mi
			com.ZENVERA.sqlite.IrouteDbAdapter db = new com.ZENVERA.sqlite.IrouteDbAdapter(app);
			db.open();
			// 35 of route 3's 70 points are stored as ridden for member 1.
			db.InsertData(1, 3, 35, 0);
			db.close();
			int[] countries = {IrouteAllViewPage.FRANCE, IrouteAllViewPage.ITALY, IrouteAllViewPage.UK};
			// Lengths are km times 0.6213712. For example, 40.2 km gives 24.979, shown as "24.98"
			// with a dot even under the German locale.
			String[] lengths = {"24.98", "8.82", "6.14"};	// 40.2, 14.2 and 9.88 km
			String[] lasts = {"12.5", "0.0", "0.0"};
			for (int i = 0; i < countries.length; i++) {
				IrouteAllViewPage map = open(IrouteAllViewPage.class, new Intent().putExtra("status", 1)
						.putExtra("memberID", 1).putExtra(IrouteAllViewPage.Map, countries[i]));
				// PointB selects the second route on each country's map.
				map.findViewById(R.id.PointB).performClick();
				assertEquals("Route length " + lengths[i] + " ml", ((TextView) map.findViewById(R.id.info_routelenght)).getText().toString());
				assertEquals("Last distance " + lasts[i] + " ml", ((TextView) map.findViewById(R.id.info_last)).getText().toString());
				Activity detail = Rig.follow(click(map.findViewById(R.id.irouteallviewnext), IrouteDetailPage.class));
				assertEquals("Route length " + lengths[i] + " ml", ((TextView) detail.findViewById(R.id.inforoutelenght)).getText().toString());
				assertEquals("Last distance " + lasts[i] + " ml", ((TextView) detail.findViewById(R.id.infolast)).getText().toString());
				// Only the first country has a saved distance to continue.
				if (i == 0) {	// and the ride goes on from there
					IrouteABPage ride = Robolectric.buildActivity(IrouteABPage.class,
							click(detail.findViewById(R.id.iroutedetail_continue), IrouteABPage.class)).create().get();
					// The ride is only created, and terminate is set so its loop ends; its
					// distance shows 12.49 to two places, where the map rounds it to 12.5 at one.
					ReflectionHelpers.setField(ride, "terminate", true);
					assertEquals("12.49", ((TextView) ride.findViewById(R.id.iroutebdist)).getText().toString());
				}
			}
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	@Test
	public void lostLinkDialogLeadsToMain() {
		ProgramSettingPage page = open(ProgramSettingPage.class, guest);
		// Set by hand to the page, the screen the lost-link dialog belongs to in this test.
		ConstantValue.act = page;
		app.sendBroadcast(new Intent("connection_lost"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE), Main.class);
		// Confirming the dialog opens Main and finishes the page.
		assertTrue(page.isFinishing());
	}
	/** The README's start command: opens the launcher and prints what its screen shows. */
	@Test
	public void startMain() {
		Main main = open(Main.class, null);
		print(main.getWindow().getDecorView(), "");
		click(main.findViewById(R.id.mainhelp), Help.class);
	}

	private void print(View v, String indent) {
		// Hidden views are skipped along with everything inside them.
		if (v.getVisibility() != View.VISIBLE) return;
		// Only ids whose top byte is 0x7f are named from the app's resources. For example,
		// 0x7f0a0012 >>> 24 is 0x7f, while framework ids print no name.
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? " @" + app.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null) {
			// The drawable's resource id, if it was created from one, names the image; otherwise
			// only "image" is printed.
			int image = shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId();
			text = image > 0 ? " image " + app.getResources().getResourceEntryName(image) : " image";
		}
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	@Test
	public void everyScreenOfTheFirstCommitOpens() {
		// One intent carries every extra these screens read, so the same intent opens them all.
		Intent member = new Intent().putExtra("status", 1).putExtra("memberID", 1).putExtra("section", 1)
				.putExtra(IrouteAllViewPage.Map, 1).putExtra("isNewStart", true).putExtra("RankDate", 1);
		com.ZENVERA.sqlite.RankDbAdapter rank = new com.ZENVERA.sqlite.RankDbAdapter(app);
		rank.open();
		// A rank row for member 1, so MemberRank and RankDetail have data to show.
		rank.writerank(1, "2026/12/16  10:00 ", 5f, "10:0", 50, 120, 20f, 80f, "0,120", "0,20", "0,80");
		rank.close();
		// Manual mode and 16 levels, so SportAB and the screens that read these statics can open.
		ConstantValue.Mode = SportAB.manual_mode;
		ConstantValue.LevelValue = 16;
		Class<?>[] screens = {Help.class, ProgramChoose.class, ProgramUserSet.class, NewEdit.class, SportAB.class,
				Workout.class, Recovery.class, MemberRank.class, RankDetail.class, IrouteAllViewPage.class,
				IrouteDetailPage.class, IrouteABPage.class};
		for (Class<?> screen : screens) {
			Activity a = open(screen.asSubclass(Activity.class), member);
			assertNotNull(screen.getSimpleName(), a.getWindow().getDecorView());
			// The screen's name is the failure message, so a screen that finishes itself while
			// opening is named.
			assertFalse(screen.getSimpleName(), a.isFinishing());
		}
	}
}
