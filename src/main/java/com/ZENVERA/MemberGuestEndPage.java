/*
 * Tells the rider that the link was lost, on the style's background, with its own text and home
 * button when langauge is 2. Home is its only action.
 */
package com.ZENVERA;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shown when a workout ended because the Bluetooth link was lost; Home leads back to Main.
 */
public class MemberGuestEndPage extends ImageActivity {
	MyApp app;
	AbsoluteLayout AL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberguestendpage);
		app = (MyApp) getApplication();
		AL = (AbsoluteLayout) findViewById(R.id.memberguestend);
		ConstantValue.background_change = 1-ConstantValue.background_change;
		// Styles 0 and 1 share bg.
		int bg = new int[]{R.drawable.bg, R.drawable.bg, R.drawable.bg_green, R.drawable.bg_red}[ConstantValue.style];
		if(ConstantValue.background_change == 0)
			app.setBackground(AL, bg);
		else
			app.setBackground_b(AL, bg);
		if(ConstantValue.langauge == 2){
			((TextView) findViewById(R.id.endtext)).setText("\u85cd\u82bd\u5df2\u65b7\u7dda");
			((ImageView) findViewById(R.id.endhome)).setImageResource(R.drawable.button_home_ch);
		}
	}
	
	/**
	 * Back to Main, which connects anew, as the other screens leave after a lost link.
	 */
	public void home(View view){
		startActivity(new Intent(this, Main.class));
		Intent i = new Intent();
		i.setClass(this, ConnectingService.class);
		// Stopping ConnectingService drops the old link, so Main starts again from the device
		// choice.
		stopService(i);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app = null;
		AL = null;
	}
}
