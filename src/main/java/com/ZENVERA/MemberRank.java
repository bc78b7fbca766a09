/*
 * Shows one member's ten most recent rank records and navigates to other screens from them.
 * onCreate picks a layout by screen width and paints the background through the shared MyApp into
 * one of its two alternating slots. It then reads the caller's extras into DeliverData, and
 * initRank fills up to ten text rows from the rank table, deletes older rows of the same member
 * and registers a receiver for lost connections. The rows and the record ids behind them are kept
 * in the parallel lists rank and id, which detail uses to pass the chosen record on. The home,
 * recovery, workout and detail handlers each set exitsw and tear down the shared B7Reciver before
 * starting the next activity and finishing.
 */
package com.ZENVERA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZENVERA.sqlite.RankDbAdapter;
import com.ZENVERA.sqlite.UserDbAdapter;
import com.ZENVERA.turn.B7Reciver;

import java.util.ArrayList;
import java.util.List;

public class MemberRank extends ConnectActivity{
	
	private UserDbAdapter mUserDbAdapter;
	private RankDbAdapter mRankDbAdapter;
 
	/**
	 * Row views in screen order; index n shows the member's nth newest record once initRank has
	 * filled it.
	 */
	private List<TextView> rank = new ArrayList<TextView>();
	/**
	 * Record ids from column 0 of the rank cursor, added in the same order the rows are filled, so
	 * id.get(n) belongs to rank.get(n) and id.size() equals the number of filled rows.
	 */
	private List<Integer> id = new ArrayList<Integer>();
	/**
	 * Extras of the starting intent; initRank filters rows by its memberID, and it is passed on to
	 * the next screen, with RankDate added in detail.
	 */
	public Bundle DeliverData;
	MyApp app;
	AbsoluteLayout AL;
	private ConnectLostReceiver lost_receiver;
	Thread mthread;
	boolean terminate = false;
	/**
	 * Set by the first navigation handler that runs, so a second tap cannot start another activity
	 * while this one is finishing.
	 */
	private boolean exitsw = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A 1920-pixel-wide screen gets its own layout; every other width uses the default one.
		if(ConstantValue.screen_width == 1920){
			setContentView(R.layout.memberrank_1920);
		}
		else{
			setContentView(R.layout.memberrank);	
		}
		
		app=(MyApp)getApplication();
		AL=(AbsoluteLayout)findViewById(R.id.memberrank);
		Log.d("MemberRank---","onCreate");
		// Alternate between the two background slots on each screen change
		ConstantValue.background_change=1-ConstantValue.background_change;
		// style picks the image: 1 is bg, 2 is bg_green, 3 is bg_red, and other values set no
		// background. With background_change 0 the image goes into MyApp's first slot, otherwise
		// into the second. Because setBackground only unloads its own slot, the bitmap the
		// previous screen put in the other slot is not recycled here.
		switch(ConstantValue.style)
		{
		 
		 
		   case 1:
			   
			   if(ConstantValue.background_change==0)
			   {
			    app.setBackground(AL, R.drawable.bg);
			   }
			   else
			   {
				  app.setBackground_b(AL, R.drawable.bg); 
			   }
			   break;
			  
		   case 2:
			    if(ConstantValue.background_change==0)
				{
		          app.setBackground(AL, R.drawable.bg_green);
				}
			    else
			    {
			    	app.setBackground_b(AL, R.drawable.bg_green);
			    }
		    	break;
		
		   case 3:
			    if(ConstantValue.background_change==0)
				{
		          app.setBackground(AL, R.drawable.bg_red);
				}
			    else
			    {
			    	app.setBackground_b(AL, R.drawable.bg_red);
			    }
		    	break;
		
		 
		 }
		
		// Must be read before initRank, which compares every row with DeliverData's memberID.
		Intent intent = getIntent();
		DeliverData = intent.getExtras();

		mRankDbAdapter = new RankDbAdapter(this);
		mUserDbAdapter = new UserDbAdapter(this);
		initRank();
		
		// Created after the views exist, since it receives the root layout AL; each navigation
		// path destroys it with DestoryB7.
		ConstantValue.b7 = new B7Reciver(this,AL,DeliverData);
		ConstantValue.b7.initialB7();
	}
	
	private void initRank(){
		String rankdata = null;
		
		// Languages 1 and 2 select the image set for the title and the three buttons; other values
		// keep the layout's own images.
		switch(ConstantValue.langauge)
		{
		 case 1:
			 ImageView iv = (ImageView) findViewById(R.id.memberrank_text);
			 app.setTextImage(iv, R.drawable.rank_text);
			 ((ImageView) findViewById(R.id.rankhome)).setImageResource(R.drawable.button_home);
			 ((ImageView) findViewById(R.id.rankworkout)).setImageResource(R.drawable.button_workout);
			 ((ImageView) findViewById(R.id.rankrecovery)).setImageResource(R.drawable.button_recovery);
		   break;
		 case 2:
		    iv = (ImageView) findViewById(R.id.memberrank_text);
			app.setTextImage(iv, R.drawable.rank_text_ch);
		    ((ImageView) findViewById(R.id.rankhome)).setImageResource(R.drawable.button_home_ch);
		    ((ImageView) findViewById(R.id.rankworkout)).setImageResource(R.drawable.button_workout_ch);
			((ImageView) findViewById(R.id.rankrecovery)).setImageResource(R.drawable.button_recovery_ch);
		   	break;
		}
		rank.add(((TextView) findViewById(R.id.ranltext1)));
		rank.add(((TextView) findViewById(R.id.ranltext2)));
		rank.add(((TextView) findViewById(R.id.ranltext3)));
		rank.add(((TextView) findViewById(R.id.ranltext4)));
		rank.add(((TextView) findViewById(R.id.ranltext5)));
		rank.add(((TextView) findViewById(R.id.ranltext6)));
		rank.add(((TextView) findViewById(R.id.ranltext7)));
		rank.add(((TextView) findViewById(R.id.ranltext8)));
		rank.add(((TextView) findViewById(R.id.ranltext9)));
		rank.add(((TextView) findViewById(R.id.ranltext10)));
		// ranknum counts this member's rows seen so far, newest first. It picks the next row view,
		// and once it reaches 10 the remaining rows are deleted.
		int i , ranknum = 0;
		
		mRankDbAdapter.open();
		mUserDbAdapter.open();
		Cursor cursor = mRankDbAdapter.queryAllRank();

		// This first pass only logs every row from newest to oldest and leaves the cursor before
		// the first row.
		cursor.moveToLast();
		
		for(i = 0 ; i < cursor.getCount() ; i++){
			
			Log.d("rank",cursor.getInt(0)+","+cursor.getInt(1)+","+cursor.getString(2)+","+cursor.getFloat(3)+","+cursor.getString(9));

			cursor.moveToPrevious();
		}
		
		int ranknumber = cursor.getCount();
		// After the logging pass the cursor is not on the last row, so it is moved back there for
		// the real pass.
		if (!cursor.isLast())
		{
		    cursor.moveToLast();
		}
		
		Log.d("ranknumber",ranknumber+"");
		
		// Walk from newest to oldest; show the member's ten latest ranks and delete older ones
		for(i = 0 ; i < ranknumber ; i++){
			
			// Only rows whose column 1 equals memberID count; rows of other members are passed
			// over, but the cursor still steps back.
			if(cursor.getInt(1) == DeliverData.getInt("memberID")){
				
				// Example: with 12 rows for this member, the newest 10 fill the row views and the
				// two oldest are deleted by their column 0 id.
				if(ranknum >= 10)
				{
					Log.d("delete rank",cursor.getInt(0)+"");
					mRankDbAdapter.deleteRank(cursor.getInt(0));
					ranknum++;
				}
				else
				{
				 Log.d("cursor.getInt(1)",cursor.getInt(1)+"");
			     // Looked up for each shown row because language 2 displays column 1 of the member
			     // record; it is closed once the row text is set.
			     Cursor usercursor = mUserDbAdapter.queryMember(cursor.getInt(1));
			     usercursor.moveToFirst();
			     float distance=cursor.getFloat(3);
			     
					switch(ConstantValue.langauge)
					{
					 case 1:
						// Unit "1" shows the stored distance with km. Any other value converts
						// with 0.6213712 and rounds to one decimal, for example 5.0 becomes
						// 3.106856, then Math.round(31.06856) gives 31, then 3.1. A Unit that is
						// not numeric makes parseInt throw.
						if(Integer.parseInt(ConstantValue.Unit) == 1)
						{
							// Distances under 10 get two more spaces before the last column, so
							// that column lines up with two-digit distances.
							if (distance < 10.0f)
							{
							 rankdata = cursor.getString(2)+"          "+cursor.getString(4)+"            "+distance+"  km"+"               "+cursor.getString(5);
							}
							else
							 rankdata = cursor.getString(2)+"          "+cursor.getString(4)+"            "+distance+"  km"+"             "+cursor.getString(5);
					    }
				        else
						{
						  distance=distance * 0.6213712f;
						  if (distance < 10.0f)
									{
										distance = Math.round(distance * 10) / 10.0f;
								 rankdata = cursor.getString(2)+"          "+cursor.getString(4)+"            "+distance+"  ml"+"               "+cursor.getString(5);
									}
									else
									{
										distance = Math.round(distance * 10) / 10.0f;
									rankdata = cursor.getString(2)+"          "+cursor.getString(4)+"            "+distance+"  ml"+"             "+cursor.getString(5);
									}
						}
						
						break;				         
					 case 2:
						 if(Integer.parseInt(ConstantValue.Unit) == 1)
							{
				         rankdata = usercursor.getString(1)+
								"                "+cursor.getString(2)+"                 "+distance+"     \ufffd\ufffd\ufffd\ufffd";
							}
						 else
							{
							 distance=distance * 0.6213712f;
							 distance = Math.round(distance * 10) / 10.0f;
							 rankdata = usercursor.getString(1)+
										"                "+cursor.getString(2)+"                 "+distance+"     \ufffd^\ufffd\ufffd";
							}
				    	break;
					}	     
			     
		          // The text goes to view ranknum, and the record id is appended to id at the same
		          // index.
		          rank.get(ranknum).setText(rankdata);
		          id.add(cursor.getInt(0));
		          usercursor.close();
		          ranknum++;
				}
			}
			cursor.moveToPrevious();
			
			
			
		}
		cursor.close();
		mUserDbAdapter.close();
		mRankDbAdapter.close();
		
		for(i = 0 ; i < id.size() ; i++){
			Log.d("eee",String.valueOf(id.get(i)));
		}
		
		// Registered here rather than in onCreate, so the unregisterReceiver in onDestroy depends
		// on initRank having run.
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);
		
	}
	

	
	protected void onDestroy(){
		super.onDestroy();
		Log.d("MemberRank---","onDestroy");
		
		if(!terminate)
		terminate = true;
		
		app=null;
		AL=null;
		// findViewById still reaches the root even though AL is already null; every background
		// callback in the tree is cleared and the groups are emptied.
		unbindDrawables(findViewById(R.id.memberrank));
		unregisterReceiver(lost_receiver);
		
		rank.clear();
		rank = null;
		id.clear();
		id = null;
		// Raised in onStart and dropped here; recovery and workout read the matching flags of
		// their target screens in the same way.
		ConstantValue.MemberRankonStart=false;
	}
	protected void onPause()
	{
		super.onPause();
		// inAPP is true only between onStart and onPause of this screen.
		ConstantValue.inAPP = false;
	}
	protected void onStart(){
		super.onStart();
		ConstantValue.MemberRankonStart = true;
		ConstantValue.inAPP = true;
	}
	
	/**
	 * Depth first: children are visited before removeAllViews, because removing them first would
	 * leave nothing to walk.
	 */
	private void unbindDrawables(View view){
		if (view.getBackground() != null) {
		view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		    unbindDrawables(((ViewGroup) view).getChildAt(i));
		   }
		  ((ViewGroup) view).removeAllViews();
	     }
    }
	
	/**
	 * Returns to the member main screen with the same DeliverData.
	 */
	public void home(View v){
		if(!exitsw){
			ConstantValue.b7.DestoryB7();
			Intent intent = new Intent(this, MemberGuestMain.class);
			intent.putExtras(DeliverData);
	    	startActivity(intent);
	    	finish();
	    	exitsw = true;
		}		
	}
	
	public void recovery(View v){
		// Does nothing while RecoveryonStart is set, so a started Recovery screen is not opened
		// again.
		if(!ConstantValue.RecoveryonStart){
			if(!exitsw){
				exitsw = true;
				ConstantValue.b7.DestoryB7();
				Intent mintent = new Intent(this, Recovery.class);
				mintent.putExtras(DeliverData);
				startActivity(mintent);
				finish();
			}
		}
	}
	/**
	 * Used only after a lost connection: it opens Main without extras and stops ConnectingService,
	 * and the dialog handler then finishes this activity.
	 */
	private void BackPage1() {
		
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		Intent i = new Intent();
		i.setClass(this, ConnectingService.class);
		stopService(i);
	    
	}
	
	
	 
	public void workout(View v){
		if(!ConstantValue.WorkoutonStart){
			if(!exitsw){
				exitsw = true;
				ConstantValue.b7.DestoryB7();
				Intent intent = new Intent(this, Workout.class);
				intent.putExtras(DeliverData);
				startActivity(intent);
				finish();
			}
		}
	}
	
	public void detail(View v){
		// The tapped row must show text. Rows are filled from index 0 upward, so an empty row has
		// no entry in id.
		if(!exitsw && !((TextView) v).getText().toString().isEmpty()){
			exitsw = true;
			ConstantValue.b7.DestoryB7();
			// Each case stores that row's record id under RankDate and opens RankDetail with all
			// of DeliverData.
			switch(v.getId()){
				case R.id.ranltext1:
					if(!rank.get(0).getText().toString().isEmpty()){
						DeliverData.putInt("RankDate", id.get(0));
						Intent intent = new Intent(this,RankDetail.class);
						intent.putExtras(DeliverData);
						startActivity(intent);
						finish();
					}
					break;
					
				case R.id.ranltext2:
					if(!rank.get(1).getText().toString().isEmpty()){
						DeliverData.putInt("RankDate", id.get(1));
						Intent intent = new Intent(this,RankDetail.class);
						intent.putExtras(DeliverData);
						startActivity(intent);
						finish();
					}
					break;
					
				case R.id.ranltext3:
					if(!rank.get(2).getText().toString().isEmpty()){
						DeliverData.putInt("RankDate", id.get(2));
						Intent intent = new Intent(this,RankDetail.class);
						intent.putExtras(DeliverData);
						startActivity(intent);
						finish();
					}
					break;
					
				case R.id.ranltext4:
					if(!rank.get(3).getText().toString().isEmpty()){
						DeliverData.putInt("RankDate", id.get(3));
						Intent intent = new Intent(this,RankDetail.class);
						intent.putExtras(DeliverData);
						startActivity(intent);
						finish();
					}
					break;
					
				case R.id.ranltext5:
					if(!rank.get(4).getText().toString().isEmpty()){
						DeliverData.putInt("RankDate", id.get(4));
						Intent intent = new Intent(this,RankDetail.class);
						intent.putExtras(DeliverData);
						startActivity(intent);
						finish();
					}
					break;
					
				case R.id.ranltext6:
					if(!rank.get(5).getText().toString().isEmpty()){
						DeliverData.putInt("RankDate", id.get(5));
						Intent intent = new Intent(this,RankDetail.class);
						intent.putExtras(DeliverData);
						startActivity(intent);
						finish();
					}
					break;
					
				case R.id.ranltext7:
					if(!rank.get(6).getText().toString().isEmpty()){
						DeliverData.putInt("RankDate", id.get(6));
						Intent intent = new Intent(this,RankDetail.class);
						intent.putExtras(DeliverData);
						startActivity(intent);
						finish();
					}
					break;
					
				case R.id.ranltext8:
					if(!rank.get(7).getText().toString().isEmpty()){
						DeliverData.putInt("RankDate", id.get(7));
						Intent intent = new Intent(this,RankDetail.class);
						intent.putExtras(DeliverData);
						startActivity(intent);
						finish();
					}
					break;
					
				case R.id.ranltext9:
					if(!rank.get(8).getText().toString().isEmpty()){
						DeliverData.putInt("RankDate", id.get(8));
						Intent intent = new Intent(this,RankDetail.class);
						intent.putExtras(DeliverData);
						startActivity(intent);
						finish();
					}
					break;
					
				case R.id.ranltext10:
					if(!rank.get(9).getText().toString().isEmpty()){
						DeliverData.putInt("RankDate", id.get(9));
						Intent intent = new Intent(this,RankDetail.class);
						intent.putExtras(DeliverData);
						startActivity(intent);
						finish();
					}
					break;
			}
		}
	}
	
	/**
	 * Handles the connection_lost broadcast registered in initRank by showing a dialog whose only
	 * button leaves for Main.
	 */
	public class ConnectLostReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(MemberRank.this);
			connect_lost_builder.setCancelable(false);
			// Returning false leaves every key to the default handling, and setCancelable(false)
			// keeps Back from closing the dialog.
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				    return false;
				}
			});
			// Language 1 gets English text; any other language uses the strings of the second
			// language.
			if(ConstantValue.langauge == 1)
			{
				connect_lost_builder.setMessage("Bluetooth connection is lost");
			    connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BackPage1();
						finish();
					}
				});

			}
			else{
				
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BackPage1();
						finish();
					}
				});
			
			
			}
			AlertDialog lost_dialog = connect_lost_builder.create();
			lost_dialog.show();
		}		
	}
}
