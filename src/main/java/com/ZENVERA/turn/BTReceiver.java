/*
 * Handles Bluetooth events for an activity by writing into the shared static fields of
 * ConstantValue. BTReceiverMSG parses a hex text message and may set the level and a return flag.
 * BTReceiverLost shows a dialog whose Ok button calls BTBackMainPage. That method opens Main,
 * stops ConnectingService and finishes the activity.
 */
package com.ZENVERA.turn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.ZENVERA.ConnectingService;
import com.ZENVERA.ConstantValue;
import com.ZENVERA.Main;

public class BTReceiver {

	Activity activity;

	public BTReceiver(Activity activity)
	{
		this.activity=activity;
	}

	public void BTReceiverMSG(Intent intent)
	{
		// The message must have at least ten characters, because characters 2–3 and 8–9 are cut
		// out as hex bytes.
		String accetpMSG=intent.getExtras().getString("acceptMessage");
		
		Log.d("Userchoice", accetpMSG);

		Log.d("Load",accetpMSG.substring(2, 4));
		Log.d("Load",accetpMSG.substring(8, 10));
		
		Log.d("Load",""+(Integer.parseInt(accetpMSG.substring(8, 10), 16)-1));
		
			
			// For example, "00B1000005" gives 0xB1, which matches. Then "05" gives LevelValue 5 -
			// 1 = 4, and background_bt_back becomes true.
			if(Integer.parseInt(accetpMSG.substring(2, 4),16)==Integer.parseInt("B1",16))
			{
				ConstantValue.LevelValue=Integer.parseInt(accetpMSG.substring(8, 10), 16)-1;
				ConstantValue.background_bt_back=true;
			}
	}
	
	public void BTBackMainPage()
	{
		
		Bundle DeliverData=new Bundle();
		
		DeliverData.putInt("status", 2);
		//mode
		DeliverData.putInt("mode", 2);
		
		
		// The intent's context comes from ConstantValue.act, which must be set before this runs,
		// while the stored activity starts it.
		Intent intent=new Intent(ConstantValue.act,Main.class);
		intent.putExtras(DeliverData);
		activity.startActivity(intent);
		
		 Intent serviceIntent = new Intent();
		 serviceIntent.setClass(activity, ConnectingService.class);
		 activity.stopService(serviceIntent); 
		 
		 activity.finish();
	}
	
	/**
	 * Only the positive button closes this dialog. When ConstantValue.langauge is 1, the text is
	 * English; any other value selects the other strings.
	 */
	public void BTReceiverLost()
	{
		
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(activity);
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					return false;
				}				
			});
			if(ConstantValue.langauge==1){
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ok leaves the lost connection behind by returning to Main through
						// BTBackMainPage.
						BTBackMainPage();
						
					}
				});
			}else{
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BTBackMainPage();
					}
				});
			}
			AlertDialog lost_dialog=connect_lost_builder.create();
			lost_dialog.show();
	}
	
}
