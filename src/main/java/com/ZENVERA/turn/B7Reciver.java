/*
 * Shows an error dialog when the owning activity receives a "B7Error" broadcast. initialB7
 * registers the inner receiver on the activity, and DestoryB7 unregisters it. The receiver and the
 * Ok button share the B7_dialog field, so while a dialog is open, later broadcasts are ignored.
 */
package com.ZENVERA.turn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class B7Reciver {
	
	List<ImageView> list=new ArrayList<ImageView>();
	
	List<TextView> nameList=new ArrayList<TextView>();
	
	Activity father;
	
	AbsoluteLayout AL;
	
	public Bundle DeliverData;
	
	AlertDialog B7_dialog=null;
	
	private GetB7ErrorReceiver B7_receiver=null;
	
	/**
	 * This does nothing unless initialB7 registered a receiver. Clearing the field makes a second
	 * call harmless.
	 */
	public void DestoryB7()
	{
		if(B7_receiver!=null)
		{
			father.unregisterReceiver(B7_receiver);
			B7_receiver=null;
		}
	}
	
	/**
	 * Call this after construction so father is set, and pair it with DestoryB7 before the
	 * activity goes away.
	 */
	public void initialB7()
	{
		B7_receiver=new GetB7ErrorReceiver();
		IntentFilter B7_filter=new IntentFilter();
		B7_filter.addAction("B7Error");
		father.registerReceiver(B7_receiver, B7_filter);
	}
	
	
	public B7Reciver(Activity father,AbsoluteLayout al,Bundle b)
	{
		this.father=father;
		AL=al;
		this.DeliverData=b;
	}
	
	/**
	 * As an inner class, it reads and writes the enclosing instance's father and B7_dialog.
	 */
	public class GetB7ErrorReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("GetB7ErrorReceiver", "--GetB7ErrorReceiver --");
			
			// Only one error dialog is shown at a time
			if(B7_dialog==null)
			{
			
				AlertDialog.Builder B7_builder=new AlertDialog.Builder(father);
				B7_builder.setCancelable(false);
				B7_builder.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Returning false leaves keys unhandled, and with setCancelable(false) the
						// back key cannot close the dialog.
						return false;
					}	
				});
				
				// Only an extra equal to "E-2" selects the E-2 text; any other value shows the E-5
				// text.
				if(intent.getStringExtra("B7ErrorValue").equals("E-2"))
				{
					B7_builder.setMessage("E-2 Error Message");
				}
				else
				{
					B7_builder.setMessage("E-5 Error Message");
				}
				
				B7_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Setting B7_dialog back to null lets the next broadcast open a fresh
						// dialog.
						B7_dialog.cancel();
						B7_dialog=null;
					}
				});
				
				B7_dialog=B7_builder.create();
				B7_dialog.show();
			}
		}
	}
	
}
