/*
 * Shows one stored workout record as numbers and a chart, and handles leaving that screen.
 * onCreate picks a layout by screen width, alternates the background, and calls initRankDetail.
 * initRankDetail reads the row chosen by the "RankDate" extra, fills the text fields (converting
 * distance and speed to miles when Unit is not 1), and turns three comma-separated series into
 * pulse, speed and watt line views whose toggles hide or show them. A "connection_lost" broadcast
 * opens a dialog that leads to Main and stops ConnectingService, while back() returns to
 * MemberRank; both paths first call DestoryB7 on the ConstantValue.b7 created in onCreate.
 */
package com.ZENVERA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ZENVERA.sqlite.RankDbAdapter;
import com.ZENVERA.turn.B7Reciver;
import com.ZENVERA.view.mView;

import java.util.ArrayList;
import java.util.List;

public class RankDetail extends ImageActivity {
	
	MyApp app;
	
	ImageView al;
	private TextView time;
	private TextView dist;
	private TextView cal;
	private TextView pulse;
	private TextView speed;
	private TextView watt;
	private ToggleButton pulseToggle;
	private ToggleButton speedToggle;
	private ToggleButton wattToggle;
	/**
	 * Holds the three chart views in the order pulse, speed, watt; the toggle listeners reach them
	 * by index 0, 1 and 2, so the order of the adds in initRankDetail must stay.
	 */
	private List<mView> lineList = new ArrayList<mView>();
	private AbsoluteLayout AL;
	private Bundle DeliverData;
	private ImageView black;
	private ConnectLostReceiver lost_receiver;

	/**
	 * Chart origin in pixels for the standard layout; initRankDetail multiplies these by 1.5 on
	 * 1920-wide screens, e.g. 377 becomes 565.5, 435 becomes 652.5 and x 27 becomes 40 after the
	 * int cast of 40.5.
	 */
	private float drawStart_x=377;
	private float drawStart_y=435;
	private int x=27;
	/**
	 * A sample v is drawn at drawStart_y - v*adjust, so on the standard layout pulse 120 lands at
	 * y 315, speed 20 at y 373 (20*3.1 = 62) and watt 100 at y 404 (100*0.31 = 31).
	 */
	private float pulse_adjuest=1;
	private float speed_adjuest=3.1F;
	private float watt_adjuest=0.31F;
	private boolean exitsw=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(ConstantValue.screen_width == 1920){
			setContentView(R.layout.rankdetail_1920);
		}else{
			setContentView(R.layout.rankdetail);
		}
		
		// The extras must carry an int "RankDate"; the same bundle is also passed to B7Reciver and
		// forwarded unchanged to MemberRank by back().
		Intent intent = getIntent();
			DeliverData=intent.getExtras();
			AL=(AbsoluteLayout)findViewById(R.id.rankdetail);
			app = (MyApp) getApplication();
			Log.d("RankDetail---", "onCreate");			
			// The shared flag flips between 0 and 1 on every creation, so successive screens
			// alternate between setBackground and setBackground_b; a style other than 1, 2 or 3
			// leaves the background unset.
			ConstantValue.background_change = 1- ConstantValue.background_change;
			switch(ConstantValue.style){
				case 1:					
					switch(ConstantValue.background_change){
						case 0:
							app.setBackground(AL,R.drawable.newedit_bg);
							break;
						default:
							app.setBackground_b(AL,R.drawable.newedit_bg);
							break;
					}
					break;
				case 2:					
					switch(ConstantValue.background_change){
						case 0:
							app.setBackground(AL,R.drawable.newedit_bg_green);
							break;
						default:
							app.setBackground_b(AL,R.drawable.newedit_bg_green);
							break;
					}
					break;
				case 3:					
					switch(ConstantValue.background_change){
						case 0:
							app.setBackground(AL,R.drawable.newedit_bg_red);
							break;
						default:
							app.setBackground_b(AL,R.drawable.newedit_bg_red);
							break;
					}
					break;
			}
			// The chart lines are added inside initRankDetail before the black image, so black is
			// the later child of AL and draws over them once it is visible.
			initRankDetail();
			black = new ImageView(this);
			black.setVisibility(View.GONE);
			black.setBackgroundResource(R.drawable.black);				
			AL.addView(black);
			
			// 監聽 connection lost
			lost_receiver = new ConnectLostReceiver();
			IntentFilter lost_filter = new IntentFilter();
			lost_filter.addAction("connection_lost");
			// Registered here and unregistered in onDestroy, so the dialog can appear only while
			// this activity exists.
			registerReceiver(lost_receiver, lost_filter);
			// initialB7 is called right after construction; ConstantValue.b7 is static, so it
			// refers to the instance made by the most recent onCreate.
			ConstantValue.b7 = new B7Reciver(this,AL,DeliverData);
			ConstantValue.b7.initialB7();
	}
	@Override
	protected void onStart(){
		super.onStart();
		// inAPP is set true here and false in onPause.
		ConstantValue.inAPP = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("RankDetail---", "onDestroy");
		app=null;
		AL=null;
		al=null;	
		// AL was nulled just above, so the layout is looked up again by id for unbindDrawables.
		unregisterReceiver(lost_receiver);
		
		unbindDrawables(findViewById(R.id.rankdetail));
		lineList.clear();
	}	
	
	/**
	 * Walks the view tree depth-first, detaching each background drawable's callback and then
	 * emptying every group.
	 */
	private void unbindDrawables(View view) {
        if (view.getBackground() != null) { 
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {  
            // Children are unbound before removeAllViews runs after the loop, so the indices stay
            // valid while iterating.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {  
                unbindDrawables(((ViewGroup) view).getChildAt(i));  
            }
           ((ViewGroup) view).removeAllViews();
        }
      }
	@Override
	protected void onPause(){
		super.onPause();
		ConstantValue.inAPP = false;
	}
	/**
	 * Used by the connection-lost dialog; the caller finishes this activity afterwards.
	 */
	private void BackPage1(){
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		Intent i = new Intent();
		i.setClass(this, ConnectingService.class);
		stopService(i);
	}
	private void initRankDetail(){
		// The scaling is applied once per call, and only onCreate calls this method, so the fields
		// are scaled at most once.
		if(ConstantValue.screen_width == 1920){
			drawStart_x = drawStart_x*1.5f;
			drawStart_y = drawStart_y*1.5f;
			x = (int) (x*1.5f);
			pulse_adjuest= pulse_adjuest*1.5f;
			speed_adjuest= speed_adjuest*1.5f;
			watt_adjuest= watt_adjuest*1.5f;
		}
		RankDbAdapter rankDB = new RankDbAdapter(this);
		rankDB.open();
		
		Log.d("rankdetail", String.valueOf(DeliverData.getInt("RankDate")));
		// Columns read below: 3 distance, 4 time, 5 calories, 6 pulse, 7 speed, 8 watt, and 9 to
		// 11 the comma-separated pulse, speed and watt series.
		Cursor cursor = rankDB.queryRank(DeliverData.getInt("RankDate"));
		cursor.moveToFirst();
		
		
		time=(TextView)findViewById(R.id.rankdetailtime);		
		dist=(TextView)findViewById(R.id.rankdetaildist);
		cal=(TextView)findViewById(R.id.rankdetailcal);
		pulse=(TextView)findViewById(R.id.detailpulse);
		speed=(TextView)findViewById(R.id.detailspeed);
		watt=(TextView)findViewById(R.id.detailwatt);
		pulseToggle=(ToggleButton)findViewById(R.id.rankdetailpulse);	
		speedToggle=(ToggleButton)findViewById(R.id.rankdetailspeed);	
		wattToggle=(ToggleButton)findViewById(R.id.rankdetailwatt);
		
		// 按鈕的圖片換成該語言的版本
		switch(ConstantValue.langauge){
			case 1:
				pulseToggle.setBackgroundResource(R.drawable.pulse_chart);
				speedToggle.setBackgroundResource(R.drawable.speed_chart);
				wattToggle.setBackgroundResource(R.drawable.watt_chart);
				ImageView iv = (ImageView)findViewById(R.id.rankdetail_text);
				app.setTextImage(iv, R.drawable.workout_text);
				ImageView iv1 = (ImageView)findViewById(R.id.rankdetailback);
				iv1.setImageResource(R.drawable.button_back);
				// Unit is parsed as an int; 1 selects metric labels, and any other number selects
				// the mile labels that match the conversion below.
				if(Integer.parseInt(ConstantValue.Unit)==1){
					TextView tv = (TextView)findViewById(R.id.distunit);
					tv.setText("km");
					TextView tv1 = (TextView)findViewById(R.id.calunit);
					tv1.setText("cal");
					TextView tv2 = (TextView)findViewById(R.id.pulseunit);
					tv2.setText("Bpm");
					TextView tv3 = (TextView)findViewById(R.id.speedunit);
					tv3.setText("km/h");
					TextView tv4 = (TextView)findViewById(R.id.wattunit);
					tv4.setText("Watt");
				}else{
					TextView tv = (TextView)findViewById(R.id.distunit);
					tv.setText("ml");
					TextView tv1 = (TextView)findViewById(R.id.calunit);
					tv1.setText("cal");
					TextView tv2 = (TextView)findViewById(R.id.pulseunit);
					tv2.setText("Bpm");
					TextView tv3 = (TextView)findViewById(R.id.speedunit);
					tv3.setText("ml/h");
					TextView tv4 = (TextView)findViewById(R.id.wattunit);
					tv4.setText("Watt");
				}
				break;
			case 2:
				pulseToggle.setBackgroundResource(R.drawable.pulse_chart_ch);
				speedToggle.setBackgroundResource(R.drawable.speed_chart_ch);
				wattToggle.setBackgroundResource(R.drawable.watt_chart_ch);
				ImageView iv2 = (ImageView)findViewById(R.id.rankdetail_text);
				app.setTextImage(iv2, R.drawable.workout_text_ch);
				ImageView iv3 = (ImageView)findViewById(R.id.rankdetailback);
				iv3.setImageResource(R.drawable.button_back_ch);
				if(Integer.parseInt(ConstantValue.Unit)==1){
					TextView tv = (TextView)findViewById(R.id.distunit);
					tv.setText("\ufffd\ufffd\ufffd\ufffd");
					TextView tv1 = (TextView)findViewById(R.id.calunit);
					tv1.setText("\ufffdd");
					TextView tv2 = (TextView)findViewById(R.id.pulseunit);
					tv2.setText("\ufffd\u07f8\ufffd\ufffd\ufffd");
					TextView tv3 = (TextView)findViewById(R.id.speedunit);
					tv3.setText("\ufffd\ufffd\ufffd\ufffd/\ufffdp\ufffd\ufffd");
					TextView tv4 = (TextView)findViewById(R.id.wattunit);
					tv4.setText("\ufffd\u02efS");
				}else{
					TextView tv = (TextView)findViewById(R.id.distunit);
					tv.setText("\ufffd^\ufffd\ufffd");
					TextView tv1 = (TextView)findViewById(R.id.calunit);
					tv1.setText("\ufffdd");
					TextView tv2 = (TextView)findViewById(R.id.pulseunit);
					tv2.setText("\ufffd\u07f8\ufffd\ufffd\ufffd");
					TextView tv3 = (TextView)findViewById(R.id.speedunit);
					tv3.setText("\ufffd^\ufffd\ufffd/\ufffdp\ufffd\ufffd");
					TextView tv4 = (TextView)findViewById(R.id.wattunit);
					tv4.setText("\ufffd\u02efS");
				}
				break;
		}
		
		
		time.setText(cursor.getString(4));
		
		// 非公制時換算成英哩
		float Dist = cursor.getFloat(3);
		if(Integer.parseInt(ConstantValue.Unit)!=1){
			// Example: 10 km becomes 6.213712, round(62.13712) is 62, and 62/10f shows 6.2.
			Dist = Dist*0.6213712f;
			Dist = Math.round(Dist*10)/10f;
		}
		dist.setText(String.valueOf(Dist));

		cal.setText(String.valueOf(cursor.getInt(5)));
		pulse.setText(String.valueOf(cursor.getInt(6)));
		
		float Speed = cursor.getFloat(7);
		if(Integer.parseInt(ConstantValue.Unit)!=1){
			Speed = Speed*0.6213712f;
			Speed = Math.round(Speed*10)/10f;
		}
		speed.setText(String.valueOf(Speed));
		
		// Watt is shown as the stored float without rounding or unit conversion.
		watt.setText(String.valueOf(cursor.getFloat(8))); 
		
		String pulselist=cursor.getString(9);
		String speedlist=cursor.getString(10);
		String wattlist=cursor.getString(11);	
			
		Log.d("pulselist", pulselist);
		
		// The first character starts the first value of each series, which is why the parsing
		// loops begin at index 1; an empty series string makes charAt(0) throw.
		String pulse=String.valueOf(pulselist.charAt(0));
		String speed=String.valueOf(speedlist.charAt(0));
		String watt=String.valueOf(wattlist.charAt(0));

				
		// 解析以逗號分隔的數值，逐點連成折線
		Path pp = new Path();
		pp.moveTo(drawStart_x, drawStart_y);	
		int i,h=0;
		// Each comma-separated value is built up character by character and drawn once its closing
		// comma is reached, and the last value, which has no comma after it, once the list ends.
		// Point h sits at drawStart_x + x*h, so the first point shares the moveTo x. For example,
		// "80,95,..." puts 80 at x 377 and 95 at x 404 on the standard layout.
		for(i=1;i<pulselist.length();i++){				
			
			if(String.valueOf(pulselist.charAt(i)).equals(",")){					
				// Pulse values are parsed with Integer.valueOf, so a value such as "80.5" throws
				// NumberFormatException, while the speed and watt loops use Float.valueOf.
				pp.lineTo(drawStart_x+x*h, drawStart_y-Integer.valueOf(pulse)*pulse_adjuest);	
				h++;					
				
				Log.d("pulse", ""+Integer.valueOf(pulse));
				// After a comma, ++i takes the next character as the start of the new value and
				// the loop's i++ then skips past it; tracing "80,95": i=2 draws 80 at h 0, i=3
				// starts "9", i=4 makes "95", and the lineTo after the loop draws 95 at h 1.
				pulse=String.valueOf(pulselist.charAt(++i));
			}else{
				pulse+=String.valueOf(pulselist.charAt(i));
			}					
		}			
		pp.lineTo(drawStart_x+x*h, drawStart_y-Integer.valueOf(pulse)*pulse_adjuest);
		
		// Pulse is drawn in green, speed in red and watt in yellow, each as its own view on AL.
		mView pulseLine = new mView(RankDetail.this, Color.GREEN, pp);
		AL.addView(pulseLine);
		lineList.add(pulseLine);
		
		
		Path sp = new Path();
		sp.moveTo(drawStart_x, drawStart_y);
		
		h=0;
		for(i=1;i<speedlist.length();i++){
			if(String.valueOf(speedlist.charAt(i)).equals(",")){
				sp.lineTo(drawStart_x+x*h, drawStart_y-Float.valueOf(speed)*speed_adjuest);
				h++;					
				Log.d("pulse", ""+Float.valueOf(speed));
				speed=String.valueOf(speedlist.charAt(++i));
			}else{
				speed+=String.valueOf(speedlist.charAt(i));
			}		
		}
		sp.lineTo(drawStart_x+x*h, drawStart_y-Float.valueOf(speed)*speed_adjuest);
			
			
		
		mView speedLine = new mView(RankDetail.this, Color.RED, sp);
		AL.addView(speedLine);
		lineList.add(speedLine);
		
		
		Path wp = new Path();
		wp.moveTo(drawStart_x, drawStart_y);
		
		h=0;
		for(i=1;i<wattlist.length();i++){
			
			if(String.valueOf(wattlist.charAt(i)).equals(",")){
				wp.lineTo(drawStart_x+x*h, drawStart_y-Float.valueOf(watt)*watt_adjuest);	
				h++;					
				Log.d("pulse", ""+Float.valueOf(watt));
				watt=String.valueOf(wattlist.charAt(++i));
			}else{
				watt+=String.valueOf(wattlist.charAt(i));
			}		
		}
		wp.lineTo(drawStart_x+x*h, drawStart_y-Float.valueOf(watt)*watt_adjuest);
			
			
		
			
		mView wattLine = new mView(RankDetail.this, Color.YELLOW, wp);
		AL.addView(wattLine);
		lineList.add(wattLine);
		
		// All cursor reads are finished by this point, so the database and the cursor are both
		// closed here.
		rankDB.close();
		cursor.close();
		
		
		// Checking a toggle hides its line and shows the "_0" image for the current language;
		// unchecking shows the line again with the normal image.
		pulseToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
			
			@Override 
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					
				if(isChecked == true){
					lineList.get(0).setVisibility(View.INVISIBLE);
					switch(ConstantValue.langauge){
					case 1:
						pulseToggle.setBackgroundResource(R.drawable.pulse_chart_0);
						break;
					case 2:
						pulseToggle.setBackgroundResource(R.drawable.pulse_chart_0_ch);
						break;
					}
				} else {
					lineList.get(0).setVisibility(View.VISIBLE);
					switch(ConstantValue.langauge){
					case 1:
						pulseToggle.setBackgroundResource(R.drawable.pulse_chart);
						break;
					case 2:
						pulseToggle.setBackgroundResource(R.drawable.pulse_chart_ch);
						break;
					}
				}
			} 
		}); 
		
		
		// Same pattern as the pulse toggle, acting on lineList index 1.
		speedToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override 
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					
				if(isChecked == true){
					lineList.get(1).setVisibility(View.INVISIBLE);
					switch(ConstantValue.langauge){
					case 1:
						speedToggle.setBackgroundResource(R.drawable.speed_chart_0);
						break;
					case 2:
						speedToggle.setBackgroundResource(R.drawable.speed_chart_0_ch);
						break;
					}
				} else {
					lineList.get(1).setVisibility(View.VISIBLE);
					switch(ConstantValue.langauge){
					case 1:
						speedToggle.setBackgroundResource(R.drawable.speed_chart);
						break;
					case 2:
						speedToggle.setBackgroundResource(R.drawable.speed_chart_ch);
						break;
					}
				}
			} 
		});
		// Same pattern as the pulse toggle, acting on lineList index 2.
		wattToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
			
			@Override 
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					
				if(isChecked == true){
					lineList.get(2).setVisibility(View.INVISIBLE);
					switch(ConstantValue.langauge){
					case 1:
						wattToggle.setBackgroundResource(R.drawable.watt_chart_0);
						break;
					case 2:
						wattToggle.setBackgroundResource(R.drawable.watt_chart_0_ch);
						break;
					}
				} else {
					lineList.get(2).setVisibility(View.VISIBLE);
					switch(ConstantValue.langauge){
					case 1:
						wattToggle.setBackgroundResource(R.drawable.watt_chart);
						break;
					case 2:
						wattToggle.setBackgroundResource(R.drawable.watt_chart_ch);
						break;
					}
				}
			} 
		});
		
		
		
		}
	
	/**
	 * Click handler for the back button: it tears down b7, reopens MemberRank with the same
	 * extras, and finishes this screen.
	 */
	public void back(View view){
		
		ConstantValue.b7.DestoryB7();
		Intent intent=new Intent(this,MemberRank.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}
	// Connection Lost Receiver
	public class ConnectLostReceiver extends BroadcastReceiver	{
			@Override
		    public void onReceive(Context context, Intent intent)
			{
				// Builds and shows a modal dialog; its only way out is the positive button.
				Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
					// Jump to Popup Dialog
					AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(RankDetail.this);
					// With cancelable off, Back and touches outside do not dismiss the dialog; the
					// key listener returns false, so it consumes no keys itself.
					connect_lost_builder.setCancelable(false);
					connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							return false;
						}
					});
					// set message
					if(ConstantValue.langauge == 1)
					{
						connect_lost_builder.setMessage("Bluetooth connection is lost");
						// set positive button
						connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							// 當點選確定按鈕時
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// BackPage1 destroys b7, starts Main and stops ConnectingService
								// before this activity finishes.
								BackPage1();
								RankDetail.this.finish();
							}
						});
					}		
					else{
						connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
						// set positive button
						connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() {
							// 當點選確定按鈕時
							@Override
							public void onClick(DialogInterface dialog, int which) {
								BackPage1();
								RankDetail.this.finish();
							}
						});
					}
					// create Dialog
					AlertDialog lost_dialog = connect_lost_builder.create();
					// showing dialog
					lost_dialog.show();
			}
	}
}
