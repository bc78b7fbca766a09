/*
 * Shows the iRoute country choice and hands the extras it received on to the next screen, adding
 * the map number when a country is picked. Both buttons start the next screen and then finish this
 * one. While this screen exists, a connection_lost broadcast is handed to BTReceiver.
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
 * The iRoute countries; choosing one opens its map in IrouteAllViewPage.
 */
public class IrouteSettingPage extends ImageActivity {
	MyApp app;
	AbsoluteLayout AL;
	private Bundle DeliverData;
	
	//for connect lost receiver
	private BroadcastReceiver lost_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new BTReceiver(IrouteSettingPage.this).BTReceiverLost();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iroutesettingpage);
		app = (MyApp) getApplication();
		AL = (AbsoluteLayout) findViewById(R.id.iroutesetting);
		// Flips between 0 and 1 each time a screen is created, so successive screens alternate
		// between setBackground and setBackground_b.
		ConstantValue.background_change = 1-ConstantValue.background_change;
		// Styles 0 and 1 share bg; 2 and 3 pick bg_green and bg_red.
		int bg = new int[]{R.drawable.bg, R.drawable.bg, R.drawable.bg_green, R.drawable.bg_red}[ConstantValue.style];
		if(ConstantValue.background_change == 0)
			app.setBackground(AL, bg);
		else
			app.setBackground_b(AL, bg);
		if(ConstantValue.langauge == 2){
			((ImageView) findViewById(R.id.iroutesettinglogo)).setImageResource(R.drawable.logo_iroute_ch);
			((ImageView) findViewById(R.id.iroutesettingback)).setImageResource(R.drawable.button_back_ch);
		}
		// The Bundle from MemberGuestMain, which holds STATUS and possibly memberID. Both country
		// and back pass it on.
		DeliverData = getIntent().getExtras();
		// Paired with the unregister in onDestroy.
		registerReceiver(lost_receiver, new IntentFilter("connection_lost"));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// inAPP stays true from onStart until onPause.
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
	 * The layout tags each country with its map number, IrouteAllViewPage.GERMANY..UK.
	 */
	public void country(View view){
		// The tag must be a numeric string, or parseInt throws.
		DeliverData.putInt(IrouteAllViewPage.Map, Integer.parseInt((String) view.getTag()));
		Intent intent = new Intent(this, IrouteAllViewPage.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}
	
	public void back(View view){
		Intent intent = new Intent(this, MemberGuestMain.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}
}
