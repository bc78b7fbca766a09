/*
 * Shows the end-of-workout summary: the totals and averages kept in ConstantValue, plus three line
 * charts (pulse, speed and watt) built from ConstantValue.pulseList, speedList and wattList.
 * onCreate picks the layout and background, fills the labels, draws the charts, registers a
 * receiver for "connection_lost" and creates the shared ConstantValue.b7. Each toggle hides or
 * shows one chart line. The home, rank and recovery buttons release b7 once, guarded by exitsw,
 * before moving to another screen. A lost connection opens a dialog that returns to Main and stops
 * ConnectingService.
 */
package com.ZENVERA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ZENVERA.turn.B7Reciver;
import com.ZENVERA.view.mView;

import java.util.ArrayList;
import java.util.List;

public class Workout extends ConnectActivity {
	
	public static final String STATUS = "status";
	/**
	 * Values that ConstantValue.Identity is compared with in initWorkout; any other value leaves
	 * the rank button as the layout sets it.
	 */
	public static final int MemberUser = 1;
	public static final int GuestUser = 2;
	
	/**
	 * Summary labels in the order they are added in initWorkout: time, distance, calories, average
	 * pulse, average speed and average watt.
	 */
	private List<TextView> workout = new ArrayList<TextView>();
	/**
	 * Chart views in the order drawLine adds them: index 0 is pulse, 1 is speed and 2 is watt. The
	 * toggle listeners rely on these indices.
	 */
	private List<mView> line = new ArrayList<mView>();
	
	private ImageView rank;
	private Bundle DeliverData;
	
	private ToggleButton pulseToggle, speedToggle, wattToggle;
	
	AbsoluteLayout al;
	MyApp app;
	
	Thread mthread;
	/**
	 * Origin of each chart path in layout pixels. Plotted values are subtracted from drawStart_y,
	 * so a larger value is drawn higher on screen.
	 */
	private float drawStart_x = 377;
	private float drawStart_y = 435;
	/**
	 * Horizontal gap between plotted points; point h sits at drawStart_x + x*(h+1).
	 */
	private int x = 27;
	/**
	 * Pixels per unit of each series; initWorkout multiplies them by 1.5 on a 1920-wide screen.
	 */
	private float pulse_adjuest = 1;
	private float speed_adjuest = 3.1f;
	private float watt_adjuest = 0.31f;
	
	boolean terminate = false;
	
	private ImageView black;
	/**
	 * Set once a button has released b7 and left, so repeated taps do nothing and onDestroy does
	 * not release b7 a second time.
	 */
	private boolean exitsw = false;
	
	private ConnectLostReceiver lost_receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The 1920 layout goes with the 1.5 scaling that initWorkout applies to the chart
		// geometry.
		if(ConstantValue.screen_width == 1920) {
			setContentView(R.layout.workout_1920);
		}
		else {
			setContentView(R.layout.workout);
		}
	
		app = (MyApp)getApplication();
		al = (AbsoluteLayout)findViewById(R.id.workoutlinear);
		
		Log.d("Workout---", "onCreate");
		
		// Flips between 0 and 1 on each creation, so successive visits alternate between
		// setBackground and setBackground_b. A style other than 1 to 3 keeps the layout's own
		// background.
		ConstantValue.background_change = 1 - ConstantValue.background_change;
		
		switch(ConstantValue.style) {
			case 1:
				if(ConstantValue.background_change == 0)
					app.setBackground(al, R.drawable.bg);
				else
					app.setBackground_b(al, R.drawable.bg);
				
				break;
			case 2:
				if(ConstantValue.background_change == 0)
					app.setBackground(al, R.drawable.bg_green);
				else
					app.setBackground_b(al, R.drawable.bg_green);
					
				break;
			case 3:
				if(ConstantValue.background_change == 0)
					app.setBackground(al, R.drawable.bg_red);
				else
					app.setBackground_b(al, R.drawable.bg_red);
				
				break;
		}
		
		// DeliverData is read before B7Reciver is built and before any button forwards it to the
		// next screen.
		Intent intent = this.getIntent();
        DeliverData = intent.getExtras();
        
		// initWorkout must run first because it sets the scaled origin, spacing and factors that
		// drawLine uses.
		initWorkout();
		
		drawLine();
		
		// Added after the chart views, so when made visible it is drawn above them; it starts out
		// GONE.
		black = new ImageView(this);
        black.setVisibility(View.GONE);
        black.setBackgroundResource(R.drawable.black);
        al.addView(black);
		
		// Registered here and unregistered in onDestroy, so the dialog can only appear while this
		// screen exists.
		lost_receiver = new ConnectLostReceiver();
		
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);
		
		// Stored in a static field so other screens can reach it; this screen releases it through
		// DestoryB7 on every path out.
		ConstantValue.b7 = new B7Reciver(Workout.this, al, DeliverData);
		ConstantValue.b7.initialB7();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Flags that other screens can read; inAPP is cleared again in onPause.
        ConstantValue.WorkoutonStart = true;
        ConstantValue.inAPP = true;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("Workout---", "onDestroy");
		if(!terminate) {
			terminate = true;
		}
		
		app = null;
    	al = null;
		
		unregisterReceiver(lost_receiver);
		
		// Runs after the field al has been set to null, so the layout is found again by its id.
		unbindDrawables(findViewById(R.id.workoutlinear));
		
		workout.clear();
		workout = null;
		line.clear();
		line = null;
		
		ConstantValue.WorkoutonStart = false;
		// A button exit has released b7 and started a screen that may own it by now. Otherwise
		// b7 is still this screen's, and a finish by the system releases it here.
		if(!exitsw) {
			ConstantValue.b7.DestoryB7();
		}
	}
	
	/**
	 * Walks the view tree depth first. It detaches each background drawable's callback, then
	 * empties each ViewGroup once its children have been handled, so drawables no longer point
	 * back at views of this finished screen.
	 */
	private void unbindDrawables(View view) {
    	if(view.getBackground() != null) {
    		view.getBackground().setCallback(null);
    	}
    	if(view instanceof ViewGroup) {
    		for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
    			unbindDrawables(((ViewGroup)view).getChildAt(i));
    		}
    		((ViewGroup)view).removeAllViews(); 
    	}
    }
	
	@Override
    protected void onPause() {
    	super.onPause();
    	// Set true in onStart and onResume and false here, so it tracks whether this screen is
    	// in the foreground.
    	ConstantValue.inAPP = false;
    }
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// A screen covered only in part resumes without onStart.
    	ConstantValue.inAPP = true;
    }
	
	/**
	 * Called from the connection-lost dialog: it releases b7, opens Main and stops
	 * ConnectingService. The caller then calls finish.
	 */
	private void BackPage1() {
    	ConstantValue.b7.DestoryB7();
        
        Intent intent = new Intent(this, Main.class);
        startActivity(intent);
        
        Intent i = new Intent();
        i.setClass(this, ConnectingService.class);
        stopService(i);
    }
	
	private void initWorkout() {		
		// Example: on a 1920 screen the origin becomes (565.5, 652.5) and the spacing (int)40.5 =
		// 40, so a pulse of 120 is drawn at y = 652.5 - 120*1.5 = 472.5. On other screens it is
		// drawn at 435 - 120 = 315.
		if(ConstantValue.screen_width == 1920) {
			drawStart_x = 377*1.5f;
			drawStart_y = 435*1.5f;
			x = (int)(27*1.5f);
			
			pulse_adjuest = 1*1.5f;
			speed_adjuest = 3.1f*1.5f;
			watt_adjuest = 0.31f*1.5f;
		}
		// The order here fixes which value each label shows below.
		workout.add((TextView)findViewById(R.id.workout1));
		workout.add((TextView)findViewById(R.id.workout2));
		workout.add((TextView)findViewById(R.id.workout3));
		workout.add((TextView)findViewById(R.id.workout4));
		workout.add((TextView)findViewById(R.id.workout5));
		workout.add((TextView)findViewById(R.id.workout6));
		rank = (ImageView)findViewById(R.id.workoutrank);
		
		workout.get(0).setText(ConstantValue.TotalTime);

		workout.get(1).setText(String.valueOf(ConstantValue.TotalDistance));
		workout.get(2).setText(String.valueOf(ConstantValue.TotalCal));
		workout.get(3).setText(String.valueOf(ConstantValue.AvgPulse));
		workout.get(4).setText(String.valueOf(ConstantValue.AvgSpeed));
		workout.get(5).setText(String.valueOf(ConstantValue.AvgWatt));
		
		// Guests get an INVISIBLE rank button, which still keeps its space in the layout.
		switch(ConstantValue.Identity) {
			case MemberUser:
				rank.setVisibility(View.VISIBLE);
				break;
			case GuestUser:
				rank.setVisibility(View.INVISIBLE);
				break;
		}
		
		pulseToggle = (ToggleButton)findViewById(R.id.workoutpulse);
		speedToggle = (ToggleButton)findViewById(R.id.workoutspeed);
		wattToggle = (ToggleButton)findViewById(R.id.workoutwatt);
		
		// Language 1 and 2 choose separate image sets and unit texts; any other value leaves the
		// layout defaults.
		switch(ConstantValue.langauge) {
			case 1:
				pulseToggle.setBackgroundResource(R.drawable.pulse_chart);
				speedToggle.setBackgroundResource(R.drawable.speed_chart);
				wattToggle.setBackgroundResource(R.drawable.watt_chart);
				
				ImageView iv = (ImageView)findViewById(R.id.workout_text);
				app.setTextImage(iv, R.drawable.workout_text);
				
				((ImageView)findViewById(R.id.workouthome)).setImageResource(R.drawable.button_home);
				((ImageView)findViewById(R.id.workoutrank)).setImageResource(R.drawable.button_rank);
				((ImageView)findViewById(R.id.workoutrecovery)).setImageResource(R.drawable.button_recovery);
							
				// Unit is a String parsed here and again in drawLine, so a non-numeric value
				// throws NumberFormatException.
				if(Integer.parseInt(ConstantValue.Unit) == 1) {//km
					
					((TextView)findViewById(R.id.distunit)).setText("km");
					((TextView)findViewById(R.id.calunit)).setText("cal");
					((TextView)findViewById(R.id.pulseunit)).setText("Bpm");
					((TextView)findViewById(R.id.speedunit)).setText("km/h");
					((TextView)findViewById(R.id.wattunit)).setText("Watt");
					
				}
				else {
					
					((TextView)findViewById(R.id.distunit)).setText("ml");
					((TextView)findViewById(R.id.calunit)).setText("cal");
					((TextView)findViewById(R.id.pulseunit)).setText("Bpm");
					((TextView)findViewById(R.id.speedunit)).setText("ml/h");
					((TextView)findViewById(R.id.wattunit)).setText("Watt");
					
				}

				break;
			case 2:
				pulseToggle.setBackgroundResource(R.drawable.pulse_chart_ch);
				speedToggle.setBackgroundResource(R.drawable.speed_chart_ch);
				wattToggle.setBackgroundResource(R.drawable.watt_chart_ch);
				
				iv = (ImageView)findViewById(R.id.workout_text);
				app.setTextImage(iv, R.drawable.workout_text_ch);
				
				((ImageView)findViewById(R.id.workouthome)).setImageResource(R.drawable.button_home_ch);
				((ImageView)findViewById(R.id.workoutrank)).setImageResource(R.drawable.button_rank_ch);
				((ImageView)findViewById(R.id.workoutrecovery)).setImageResource(R.drawable.button_recovery_ch);
							
				if(Integer.parseInt(ConstantValue.Unit) == 1) {//km
					
					((TextView)findViewById(R.id.distunit)).setText("\ufffd\ufffd\ufffd\ufffd");
					((TextView)findViewById(R.id.calunit)).setText("\ufffdd");
					((TextView)findViewById(R.id.pulseunit)).setText("\ufffd\u07f8\ufffd\ufffd\ufffd");
					((TextView)findViewById(R.id.speedunit)).setText("\ufffd\ufffd\ufffd\ufffd/\ufffdp\ufffd\ufffd");
					((TextView)findViewById(R.id.wattunit)).setText("\ufffd\u02efS");
					
				}
				else {
					
					((TextView)findViewById(R.id.distunit)).setText("\ufffd^\ufffd\ufffd");
					((TextView)findViewById(R.id.calunit)).setText("\ufffdd");
					((TextView)findViewById(R.id.pulseunit)).setText("\ufffd\u07f8\ufffd\ufffd\ufffd");
					((TextView)findViewById(R.id.speedunit)).setText("\ufffd^\ufffd\ufffd/\ufffdp\ufffd\ufffd");
					((TextView)findViewById(R.id.wattunit)).setText("\ufffd\u02efS");
					
				}
				
				break;
		}
		
		// Checked means the line is hidden and the button shows its "_0" image; unchecked shows
		// the line again. These listeners only fire after onCreate, when drawLine has filled the
		// line list.
		pulseToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					line.get(0).setVisibility(View.INVISIBLE);
					
					switch(ConstantValue.langauge) {
						case 1:
							pulseToggle.setBackgroundResource(R.drawable.pulse_chart_0);
							break;
						case 2:
							pulseToggle.setBackgroundResource(R.drawable.pulse_chart_0_ch);
							break;
					}
					
				}
				else {
					line.get(0).setVisibility(View.VISIBLE);
					
					switch(ConstantValue.langauge) {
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
		
		
		speedToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					line.get(1).setVisibility(View.INVISIBLE);
					
					switch(ConstantValue.langauge) {
						case 1:
							speedToggle.setBackgroundResource(R.drawable.speed_chart_0);
							break;
						case 2:
							speedToggle.setBackgroundResource(R.drawable.speed_chart_0_ch);
							break;
					}
					
				}
				else {
					line.get(1).setVisibility(View.VISIBLE);
					
					switch(ConstantValue.langauge) {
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
		
		wattToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					line.get(2).setVisibility(View.INVISIBLE);
					
					switch(ConstantValue.langauge) {
						case 1:
							wattToggle.setBackgroundResource(R.drawable.watt_chart_0);
							break;
						case 2:
							wattToggle.setBackgroundResource(R.drawable.watt_chart_0_ch);
							break;
					}
					
				}
				else {
					line.get(2).setVisibility(View.VISIBLE);
					
					switch(ConstantValue.langauge) {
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
	 * Builds three Paths that start at the origin and adds each one as an mView in green, red or
	 * yellow. Each point is one list entry, with y = drawStart_y - value*factor. The pulseList
	 * size chooses how many entries are used.
	 */
	private void drawLine() {
		for(int i = 0;i < ConstantValue.speedList.size();i++)
			Log.d("speed",String.valueOf(ConstantValue.speedList.get(i)));
		
		// Long sessions are thinned out. Each series steps by its own size/20 + 1 while stopping
		// at the pulse list's length, so speedList and wattList are assumed to hold at least as
		// many entries as pulseList.
		if(ConstantValue.pulseList.size() > 40)
		{
			int length = ConstantValue.pulseList.size();
			
			Log.d("hh","drawLine");
			
	    	Path pp = new Path();
	        pp.moveTo(drawStart_x, drawStart_y);
	        // Example: with 100 entries the step is 100/20 + 1 = 6, which plots indices 0, 6, ...,
	        // 96. That is 17 points, and h counts them.
	        int h = 0;
	        
	        // sample roughly 20 points out of the recorded data
	        for(int i = 0; i < length;i+=(ConstantValue.pulseList.size()/20) + 1) {
	        	pp.lineTo((drawStart_x + (x*(h+1))),(drawStart_y-ConstantValue.pulseList.get(i).intValue()*pulse_adjuest));
	        	h++;
	        }

	        mView pulse = new mView(this, Color.GREEN, pp);
	        al.addView(pulse);
	        line.add(pulse);
	        
	        Path sp = new Path();
	        sp.moveTo(drawStart_x, drawStart_y);
	        
	        h = 0;
	        
	        // Unit 1 plots speed as stored. Otherwise the speed is divided by 0.6213712 first, so
	        // a stored 10 is drawn like 10/0.6213712 ≈ 16.09.
	        for(int i = 0; i < length;i+=(ConstantValue.speedList.size()/20) + 1) {
	        	float speed = ConstantValue.speedList.get(i).floatValue();

	        	if(Integer.parseInt(ConstantValue.Unit) == 1)
		        	sp.lineTo((drawStart_x + (x*(h+1))),(drawStart_y-speed_adjuest*speed));
		        else {
		        	speed = speed / 0.6213712f;
		        	sp.lineTo((drawStart_x + (x*(h+1))),(drawStart_y-(speed_adjuest*speed)));
		        }
	        	h++;
	        }
	        	
	        mView speed = new mView(this, Color.RED, sp);
	        al.addView(speed);
	        line.add(speed);
	        
	        Path wp = new Path();
	        wp.moveTo(drawStart_x, drawStart_y);
	        h = 0;
	        
	        for(int i = 0; i < length;i+=(ConstantValue.wattList.size()/20) + 1) {
	        	wp.lineTo((drawStart_x + (x*(h+1))),(drawStart_y-ConstantValue.wattList.get(i).floatValue()*watt_adjuest));
	        	h++;
	        }
	        
	        mView watt = new mView(this, Color.YELLOW, wp);
	        al.addView(watt);
	        line.add(watt);
		}
		else if(ConstantValue.pulseList.size() > 20)
		{
			// With 21 to 40 entries only the first 20 are drawn, one per spacing step, and the
			// rest are dropped.
			int length = 20;
			
			Log.d("hh","drawLine");
			
	    	Path pp = new Path();
	        pp.moveTo(drawStart_x, drawStart_y);

	        for(int i = 0; i < length;i++)
	        {
	        	pp.lineTo((drawStart_x + (x*(i+1))),(drawStart_y-ConstantValue.pulseList.get(i).intValue()*pulse_adjuest));
	        }

	        mView pulse = new mView(this, Color.GREEN, pp);
	        al.addView(pulse);
	        line.add(pulse);
	        
	        Path sp = new Path();
	        sp.moveTo(drawStart_x, drawStart_y);
	        
	        for(int i = 0; i < length;i++)
	        {
	        	float speed = ConstantValue.speedList.get(i).floatValue();

	        	if(Integer.parseInt(ConstantValue.Unit) == 1)
		        	sp.lineTo((drawStart_x + (x*(i+1))),(drawStart_y-speed_adjuest*speed));
		        else {
		        	speed = speed / 0.6213712f;
		        	sp.lineTo((drawStart_x + (x*(i+1))),(drawStart_y-(speed_adjuest*speed)));
		        }
	        }
	        	
	        mView speed = new mView(this, Color.RED, sp);
	        al.addView(speed);
	        line.add(speed);
	        
	        Path wp = new Path();
	        wp.moveTo(drawStart_x, drawStart_y);
	        
	        for(int i = 0; i < length;i++)
	        {
	        	wp.lineTo((drawStart_x + (x*(i+1))),(drawStart_y-ConstantValue.wattList.get(i).floatValue()*watt_adjuest));
	        }
	        
	        mView watt = new mView(this, Color.YELLOW, wp);
	        al.addView(watt);
	        line.add(watt);
		}
		else
		{
			// With 20 entries or fewer, every entry is plotted. An empty list yields paths that
			// only hold the starting point.
			int length = ConstantValue.pulseList.size();
			
			Log.d("hh","drawLine");
			
	    	Path pp = new Path();
	        pp.moveTo(drawStart_x, drawStart_y);
	        
	        for(int i = 0; i < length;i++)
	        	pp.lineTo((drawStart_x + (x*(i+1))),(drawStart_y-ConstantValue.pulseList.get(i).intValue()*pulse_adjuest));

	        mView pulse = new mView(this, Color.GREEN, pp);
	        al.addView(pulse);
	        line.add(pulse);
	        
	        Path sp = new Path();
	        sp.moveTo(drawStart_x, drawStart_y);
	        
	        for(int i = 0; i < length;i++)
	        {
	        	float speed = ConstantValue.speedList.get(i).floatValue();

	        	if(Integer.parseInt(ConstantValue.Unit) == 1)
		        	sp.lineTo((drawStart_x + (x*(i+1))),(drawStart_y-speed_adjuest*speed));
		        else {
		        	speed = speed / 0.6213712f;
		        	sp.lineTo((drawStart_x + (x*(i+1))),(drawStart_y-(speed_adjuest*speed)));
		        }
	        }
	        	
	        mView speed = new mView(this, Color.RED, sp);
	        al.addView(speed);
	        line.add(speed);
	        
	        Path wp = new Path();
	        wp.moveTo(drawStart_x, drawStart_y);
	        
	        for(int i = 0; i < length;i++)
	        	wp.lineTo((drawStart_x + (x*(i+1))),(drawStart_y-ConstantValue.wattList.get(i).floatValue()*watt_adjuest));
	        
	        mView watt = new mView(this, Color.YELLOW, wp);
	        al.addView(watt);
	        line.add(watt);
		}
	}
	
	/**
	 * Releases b7 before opening the next screen, which can then set up its own. The Bundle this
	 * screen received is passed on.
	 */
	public void home(View view) {
		if(!exitsw) {
			ConstantValue.b7.DestoryB7();
			
			Intent intent = new Intent(this,MemberGuestMain.class);
			intent.putExtras(DeliverData);
	        startActivity(intent);
	        finish();
	        
	        exitsw = true;
		}
	}
	
	/**
	 * Does nothing while a MemberRank screen has already started, as well as after any earlier
	 * exit.
	 */
	public void rank(View view) {
		if(!ConstantValue.MemberRankonStart) {
			if(!exitsw) {
				ConstantValue.b7.DestoryB7();
				
				Intent intent = new Intent(this, MemberRank.class);
				intent.putExtras(DeliverData);
				startActivity(intent);
				
				finish();
				
				exitsw = true;
			}
		}
	}
	
	/**
	 * Does nothing while a Recovery screen has already started, as well as after any earlier exit.
	 */
	public void recovery(View view) {
		if(!ConstantValue.RecoveryonStart) {
			if(!exitsw) {
				ConstantValue.b7.DestoryB7();
				
				Intent mintent = new Intent(this,Recovery.class);
				mintent.putExtras(DeliverData);
		        startActivity(mintent);
		        finish();
		        
		        exitsw = true;
			}
		}
	}
	
	/**
	 * Inner class, so it can build its dialog on Workout.this and call BackPage1 and finish on
	 * this screen.
	 */
	public class ConnectLostReceiver extends BroadcastReceiver {
	    
	    public ConnectLostReceiver() {
	    }
	        
	    public void onReceive(Context context, Intent intent) {		    	
	    	Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
	    	
	    	AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(Workout.this);
			// The dialog cannot be cancelled, and the key listener returns false without acting,
			// so the positive button is the only way to dismiss it.
			connect_lost_builder.setCancelable(false);
			
			connect_lost_builder.setOnKeyListener(new  DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {	
		   			return false;
				}
	        });
			
			// Language 1 gets the English texts; every other value gets the second set. Both
			// buttons do the same thing.
			if(ConstantValue.langauge == 1) {
	    		connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {
						BackPage1();
						finish();
					}
				});
	    	}
	    	else {
	    		connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() {	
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
