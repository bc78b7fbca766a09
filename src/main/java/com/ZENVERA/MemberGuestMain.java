/*
 * One layout holds both the Guest/Member choice and the workout buttons. showChoice decides which
 * is visible from whether DeliverData has STATUS. ConstantValue.Identity mirrors STATUS for later
 * screens: guest sets both here, and member leaves that to MemberActivity. A workout button sets
 * ConstantValue.Mode and opens that mode's setup screen with DeliverData. Every way out except
 * guest and back finishes this screen.
 */
package com.ZENVERA;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ZENVERA.turn.BTReceiver;

/**
 * Home screen: Guest or Member first, then the workouts. DeliverData's "status" holds the chosen
 * identity; without it the choice is shown.
 */
public class MemberGuestMain extends ImageActivity {
	MyApp app;
	AbsoluteLayout AL;
	private Bundle DeliverData;
	
	//for connect lost receiver
	private BroadcastReceiver lost_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new BTReceiver(MemberGuestMain.this).BTReceiverLost();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberguestmain);
		app = (MyApp) getApplication();
		AL = (AbsoluteLayout) findViewById(R.id.memberguestmain);
		ConstantValue.background_change = 1-ConstantValue.background_change;
		// Styles 0 and 1 share bg; 2 and 3 pick bg_green and bg_red.
		int bg = new int[]{R.drawable.bg, R.drawable.bg, R.drawable.bg_green, R.drawable.bg_red}[ConstantValue.style];
		if(ConstantValue.background_change == 0)
			app.setBackground(AL, bg);
		else
			app.setBackground_b(AL, bg);
		if(ConstantValue.langauge == 2){
			((ImageView) findViewById(R.id.manual)).setImageResource(R.drawable.logo_manual_ch);
			((ImageView) findViewById(R.id.watt)).setImageResource(R.drawable.logo_watt_ch);
			((ImageView) findViewById(R.id.program)).setImageResource(R.drawable.logo_program_ch);
			((ImageView) findViewById(R.id.cardio)).setImageResource(R.drawable.logo_cardio_ch);
			((ImageView) findViewById(R.id.suggest)).setImageResource(R.drawable.logo_progamsuggest_ch);
			((ImageView) findViewById(R.id.iroute)).setImageResource(R.drawable.logo_iroute_ch);
			((ImageView) findViewById(R.id.memberguestback)).setImageResource(R.drawable.button_back_ch);
		}
		
		// Main sends no extras; the other screens send back what they were given.
		DeliverData = getIntent().getExtras();
		// A fresh Bundle keeps guest, back and workout from writing into null.
		if(DeliverData == null)
			DeliverData = new Bundle();
		// Without STATUS, Identity keeps whatever an earlier screen left there.
		if(DeliverData.containsKey(NewEdit.STATUS))
			ConstantValue.Identity = DeliverData.getInt(NewEdit.STATUS);
		showChoice();
		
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
	
	private void showChoice(){
		boolean chosen = DeliverData.containsKey(NewEdit.STATUS);
		// INVISIBLE keeps both groups' space in the layout.
		findViewById(R.id.choice).setVisibility(chosen ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.workouts).setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
		// Suggest reads the member's body data.
		findViewById(R.id.suggest).setVisibility(ConstantValue.Identity == NewEdit.MemberUser ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void guest(View view){
		ConstantValue.Identity = NewEdit.GuestUser;
		DeliverData.putInt(NewEdit.STATUS, NewEdit.GuestUser);
		// Dropping memberID keeps a previous member's id from going on with a guest.
		DeliverData.remove("memberID");
		showChoice();
	}
	
	public void member(View view){
		// MemberActivity puts STATUS itself once a slot is chosen.
		Intent intent = new Intent(this, MemberActivity.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}
	
	public void back(View view){
		DeliverData.remove(NewEdit.STATUS);
		// Identity is left as it was; only the choice reappears.
		showChoice();
	}
	
	/**
	 * Sets the workout's mode (SportAB's) and opens its next screen. iRoute has none of SportAB's
	 * modes, so a later Recovery sends the plain A3 01 that IrouteABPage sends.
	 */
	public void workout(View view){
		// Watt, manual, cardio and suggest keep this default. A view id not listed leaves Mode as
		// it was and still opens this screen.
		Class<?> next = ProgramSettingPage.class;
		switch(view.getId()){
			case R.id.watt:
				ConstantValue.Mode = SportAB.watt_mode;
				break;
			case R.id.manual:
				ConstantValue.Mode = SportAB.manual_mode;
				break;
			case R.id.program:
				ConstantValue.Mode = SportAB.program_mode;
				next = ProgramChoose.class;
				break;
			case R.id.cardio:
				ConstantValue.Mode = SportAB.cardio_mode;
				break;
			case R.id.suggest:
				ConstantValue.Mode = SportAB.program_suggest_mode;
				break;
			case R.id.iroute:
				ConstantValue.Mode = 0;
				next = IrouteSettingPage.class;
				break;
		}
		Intent intent = new Intent(this, next);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}
}
