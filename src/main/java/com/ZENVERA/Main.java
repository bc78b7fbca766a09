/*
 * Starts the app. It records the screen width and diagonal in ConstantValue, then takes one of
 * three paths. It starts ConnectingService with TestVersion true and queues the A0 thread, or it
 * asks for the Bluetooth permissions, or it lists the bonded devices and starts the service for
 * the one tapped. The handshake then runs through MainReceiver. connected is answered with a check
 * broadcast carrying the IDs, and a B0 reply makes Main send A1. The B1 reply goes to BTReceiver,
 * after which MemberGuestMain opens and Main finishes.
 */
package com.ZENVERA;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ZENVERA.turn.BTReceiver;

/**
 * Launcher. It pairs with the machine (the simulator in Help's test mode, else the bonded device
 * the user picks), reads its levels from the B1 reply and opens MemberGuestMain.
 */
public class Main extends ConnectActivity {
	private static final String TAG = "Main";
	MyApp app;
	AbsoluteLayout AL;
	private MainReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// A static reference to this activity for code outside it.
		ConstantValue.act = this;
		DisplayMetrics dm = new DisplayMetrics();
		// Real metrics include the system bars, so these cover the whole screen.
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		ConstantValue.screen_width = dm.widthPixels;
		// The diagonal in inches, from pixels over dpi on each axis. 1080x1920 at 480 dpi gives
		// sqrt(2.25^2+4^2), about 4.59.
		ConstantValue.screen_size = Math.sqrt(Math.pow(dm.widthPixels/dm.xdpi, 2)+Math.pow(dm.heightPixels/dm.ydpi, 2));
		Log.d(TAG, ConstantValue.screen_width+","+ConstantValue.screen_size);
		
		app = (MyApp) getApplication();
		AL = (AbsoluteLayout) findViewById(R.id.mainpage);
		ConstantValue.background_change = 1-ConstantValue.background_change;
		if(ConstantValue.background_change == 0)
			app.setBackground(AL, R.drawable.bg);
		else
			app.setBackground_b(AL, R.drawable.bg);
		if(ConstantValue.langauge == 2)
			((ImageView) findViewById(R.id.mainhelp)).setImageResource(R.drawable.logo_help_ch);
		
		receiver = new MainReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("connected");
		filter.addAction("checkresult");
		filter.addAction("android.intent.action.acceptMessage");
		registerReceiver(receiver, filter);
		
		if(ConstantValue.bluetoothTestVer){
			// ConnectActivity starts thread once the service is bound.
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The IDs are appended as text, so each must be two hex digits to make one
					// byte of the frame.
					sendCommand(computeChecksum("F0A0"+ConstantValue.ClientID+ConstantValue.MeterID));
				}
			});
			isHaveThread = true;
			Intent intent = new Intent(this, ConnectingService.class);
			intent.putExtra("TestVersion", true);
			// The service is started as well as bound, so it keeps running when Main finishes and
			// unbinds.
			startService(intent);
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED){
			// From Android 12 the bonded devices and the link need these; once granted, Main starts again.
			requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 1);
		}else{
			final BluetoothDevice[] devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray(new BluetoothDevice[0]);
			// names is built in the same order as devices, so a list position indexes the same
			// device.
			String[] names = new String[devices.length];
			for(int i=0;i<devices.length;i++)
				names[i] = devices[i].getName()+"\n"+devices[i].getAddress();
			ListView list = (ListView) findViewById(R.id.devices);
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(Main.this, ConnectingService.class);
					// Every tap starts the service again with that device's address and name.
					intent.putExtra("TestVersion", false);
					intent.putExtra("BLUETOOTH_ADDRESS", devices[position].getAddress());
					intent.putExtra("BLUETOOTH_NAME", devices[position].getName());
					startService(intent);
				}
			});
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// recreate runs onCreate again, which now takes the device-list branch.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			recreate();
	}
	
	public void help(View view){
		startActivity(new Intent(this, Help.class));
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		app = null;
		AL = null;
	}
	
	//listener from service (Receiver Intent)
	public class MainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("connected".equals(intent.getAction())){
				// The service sends A0 with these IDs.
				Intent check = new Intent("check");
				check.putExtra("ClientID", ConstantValue.ClientID);
				check.putExtra("MeterID", ConstantValue.MeterID);
				sendBroadcast(check);
			}else if("checkresult".equals(intent.getAction())){
				// Any other check result is ignored.
				if("pairfail".equals(intent.getStringExtra("checkresult")))
					Toast.makeText(Main.this, "Bluetooth pairing failed", Toast.LENGTH_LONG).show();
			}else if(intent.getIntExtra("CommandType", -1) == 0){
				// B0: paired, ask for the machine's data
				sendCommand(computeChecksum("F0A1"+ConstantValue.ClientID+ConstantValue.MeterID));
			}else if(intent.getIntExtra("CommandType", -1) == 1){
				// BTReceiver takes the B1 data from the intent before the next screen opens.
				new BTReceiver(Main.this).BTReceiverMSG(intent);
				startActivity(new Intent(Main.this, MemberGuestMain.class));
				// Finishing unbinds through ConnectActivity.onDestroy, while the started service
				// keeps running.
				finish();
			}
		}
	}
}
