/*
 * Collects the workout targets into the ConstantValue fields and passes DeliverData on unchanged.
 * The logo follows ConstantValue.Mode, and the pulse and watt fields appear only in the mode that
 * needs each one. Back returns to ProgramChoose in program mode and to MemberGuestMain otherwise.
 */
package com.ZENVERA;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;

import com.ZENVERA.turn.BTReceiver;

/**
 * The workout's targets in whole units: time (minutes), distance, calories, each optional, and
 * the pulse in cardio mode and the watts in watt mode, which those modes run on. Start opens
 * SportAB.
 */
public class ProgramSettingPage extends ImageActivity {
	MyApp app;
	AbsoluteLayout AL;
	private Bundle DeliverData;
	//logos by ConstantValue.Mode
	private int[] logo = {R.drawable.logo_manual, R.drawable.logo_watt, R.drawable.logo_manual, R.drawable.logo_program, R.drawable.logo_cardio, R.drawable.logoprogamsuggest};
	private int[] logo_ch = {R.drawable.logo_manual_ch, R.drawable.logo_watt_ch, R.drawable.logo_manual_ch, R.drawable.logo_program_ch, R.drawable.logo_cardio_ch, R.drawable.logo_progamsuggest_ch};
	
	//for connect lost receiver
	private BroadcastReceiver lost_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new BTReceiver(ProgramSettingPage.this).BTReceiverLost();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.programsettingpage);
		app = (MyApp) getApplication();
		AL = (AbsoluteLayout) findViewById(R.id.programsetting);
		ConstantValue.background_change = 1-ConstantValue.background_change;
		// Styles 0 and 1 share bg; 2 and 3 pick bg_green and bg_red.
		int bg = new int[]{R.drawable.bg, R.drawable.bg, R.drawable.bg_green, R.drawable.bg_red}[ConstantValue.style];
		if(ConstantValue.background_change == 0)
			app.setBackground(AL, bg);
		else
			app.setBackground_b(AL, bg);
		if(ConstantValue.langauge == 2){
			app.setImage((ImageView) findViewById(R.id.programsettinglogo), logo_ch[ConstantValue.Mode]);
			((ImageView) findViewById(R.id.programsettingback)).setImageResource(R.drawable.button_back_ch);
			((ImageView) findViewById(R.id.programsettingstart)).setImageResource(R.drawable.button_next_ch);
		}else{
			app.setImage((ImageView) findViewById(R.id.programsettinglogo), logo[ConstantValue.Mode]);
		}
		// GONE also frees the field's space in the layout.
		findViewById(R.id.setbpm).setVisibility(ConstantValue.Mode == SportAB.cardio_mode ? View.VISIBLE : View.GONE);
		findViewById(R.id.setwatt).setVisibility(ConstantValue.Mode == SportAB.watt_mode ? View.VISIBLE : View.GONE);
		
		DeliverData = getIntent().getExtras();
		registerReceiver(lost_receiver, new IntentFilter("connection_lost"));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ConstantValue.inAPP = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ConstantValue.inAPP = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(lost_receiver);
		app = null;
		AL = null;
	}
	
	/**
	 * An empty or non-numeric field is no target, 0.
	 */
	private int target(int id){
		try{
			// The view must be an EditText. A number too large for int also throws
			// NumberFormatException and gives 0.
			return Integer.parseInt(((EditText) findViewById(id)).getText().toString());
		}catch(NumberFormatException e){
			return 0;
		}
	}
	
	public void start(View view){
		// cardio and watt mode start only with their own target
		if(ConstantValue.Mode == SportAB.cardio_mode && target(R.id.setbpm) == 0
				|| ConstantValue.Mode == SportAB.watt_mode && target(R.id.setwatt) == 0)
			return;
		// All five are written every time, so a blank field clears a target left from an earlier
		// workout.
		ConstantValue.setTime = target(R.id.settime);
		ConstantValue.setDist = target(R.id.setdist);
		ConstantValue.setCal = target(R.id.setcal);
		ConstantValue.setBpm = target(R.id.setbpm);
		ConstantValue.setWatt = target(R.id.setwatt);
		Intent intent = new Intent(this, SportAB.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}
	
	public void back(View view){
		// Program mode was reached through ProgramChoose, so back returns there.
		Intent intent = new Intent(this, ConstantValue.Mode == SportAB.program_mode ? ProgramChoose.class : MemberGuestMain.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}
}
