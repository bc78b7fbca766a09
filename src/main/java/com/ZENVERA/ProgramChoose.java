/*
 * Shows the program selection screen. onCreate builds an AbsoluteLayout in code, picks its
 * background from the shared style and background_change values and adds a logo chosen by
 * language. It then hands the layout and the incoming extras to a Program object. Horizontal
 * swipes are passed to that object as turnLeft or turnRight, and when the activity is destroyed
 * its dataIndex is saved under "ProgramId" in shared preferences.
 */
package com.ZENVERA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ZENVERA.turn.Program;

public class ProgramChoose extends ImageActivity{

	AbsoluteLayout al;
	ImageView logo;
	public Program p;
	float touchX;
	MyApp app;
	Bundle DeliverData;
	
	//for connect lost receiver
	private ConnectLostReceiver lost_receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(MyApp) this.getApplication();
		al=new AbsoluteLayout(this);
		// Flips background_change between 0 and 1, as NewEdit does, so the choice between
		// setBackground and setBackground_b alternates from one opening to the next; a style other
		// than 1 to 3 sets no background.
		ConstantValue.background_change = 1-ConstantValue.background_change;
		switch (ConstantValue.style) {
		case 1:
			if(ConstantValue.background_change == 0)
				app.setBackground(al, R.drawable.program_bg);
			else
				app.setBackground_b(al, R.drawable.program_bg);
			break;
		case 2:
			if(ConstantValue.background_change == 0)
				app.setBackground(al, R.drawable.program_bg_green);
			else
				app.setBackground_b(al, R.drawable.program_bg_green);
			break;
		case 3:
			if(ConstantValue.background_change == 0)
				app.setBackground(al, R.drawable.program_bg_red);
			else
				app.setBackground_b(al, R.drawable.program_bg_red);
			break;
		}
		
		// The built layout is added with FILL_PARENT in both directions, with no setContentView
		// call; the logo is then sized to 135 by 195 pixels.
		addContentView(al, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		logo=new ImageView(this);
		switch(ConstantValue.langauge){
		case 1:
			app.setImage(logo, R.drawable.logo_program);
			break;
		case 2:
			app.setImage(logo, R.drawable.logo_program_ch);
			break;
		}
		logo.setLayoutParams(new ViewGroup.LayoutParams(135, 195));
		al.addView(logo);
		
		Intent intent = this.getIntent();
		DeliverData = intent.getExtras();
		
		p=new Program(this,al,DeliverData);
		p.initialMember();	//初始化
		
		//connect lost BroadcastReceiver
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter=new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ConstantValue.inAPP=true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN stores the starting x. On ACTION_UP, a finger that ends left of where it
		// began, say from 300 to 120, calls turnLeft; any other end, including no movement at all,
		// calls turnRight, and move events are ignored.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			touchX=event.getX();
			break;

		case MotionEvent.ACTION_UP:
			float currentX=event.getX();
			if(touchX>currentX){
				p.turnLeft();
			}
			else p.turnRight();
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app=null;
		al=null;
		logo=null;
		unregisterReceiver(lost_receiver);
		
		// The last program index is written after the receiver is unregistered; commit writes it
		// synchronously.
		SharedPreferences settings = getSharedPreferences(ConstantValue.PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("ProgramId", p.dataIndex);
		editor.commit();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ConstantValue.inAPP=false;
	}
	
	/**
	 * Unlike NewEdit's BackPage, this starts Main without the extras and without a fade, then
	 * stops ConnectingService.
	 */
	private void BackPage1(){
		Intent intent = new Intent(ProgramChoose.this, Main.class);
		startActivity(intent);
		
		Intent i = new Intent();
		i.setClass(ProgramChoose.this,ConnectingService.class);
		stopService(i);
		
	}
	
	//listener from service (Receiver Intent)
	public class ConnectLostReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder=new AlertDialog.Builder(ProgramChoose.this);
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return false;
				}
				});
			// Language 1 shows English text and any other value the second-language text; both
			// buttons run BackPage1 and then finish this activity.
			if(ConstantValue.langauge==1){
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BackPage1();	//service stop	
						ProgramChoose.this.finish();
					}
				});}
			else{
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BackPage1();	//service stop
						ProgramChoose.this.finish();
					}
				});}
			AlertDialog lost_dialog=connect_lost_builder.create();			
			lost_dialog.show();
		}
		
	}
	
}
