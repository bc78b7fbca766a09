/*
 * Runs a live workout screen for an exercise machine. It shows time, speed, distance, rpm,
 * calories, pulse and watts, draws a 20-column level chart, and lets gestures change the
 * resistance or a watt target. initSportAB builds the chart and the numbered frames in
 * commandList, then queues slot indices. The loop built by threadConnect sends the frame at the
 * head of the queue and repeats it until MyReceiver accepts a reply. Status replies reach
 * acceptmessage, which parses hex fields, records samples and moves the chart column through
 * FlashLevel. Touch and reply parsing both wait for a three-second countdown.
 */
package com.ZENVERA;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ZENVERA.animation.AnimationHelper;
import com.ZENVERA.sound.GameSound;
import com.ZENVERA.sqlite.RankDbAdapter;
import com.ZENVERA.sqlite.UserDbAdapter;
import com.ZENVERA.turn.B7Reciver;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SportAB extends ConnectActivity{
	
	/**
	 * Bundle key in DeliverData whose int value is one of Program01..Program13. The bar, chart and
	 * touch handlers compare it with Program13 to tell the user-drawn program from the built-in
	 * tables.
	 */
	public  static final String PROGRAMID="programID";
	public  static final String STATUS   ="status";
	public  String 				MODE	 ="mode";
	/**
	 * Workout modes, compared with ConstantValue.Mode throughout. They choose the logo and bar
	 * position in initSportAB. They also set the mode byte in command slot 3: 03 for watt, 02 for
	 * cardio and suggest, 01 otherwise. Finally they decide how gestures and status replies change
	 * the level.
	 */
	public  static final int    watt_mode=1;
	public  static final int    manual_mode=2;
	public  static final int    program_mode=3;
	public  static final int    cardio_mode=4;
	public  static final int	program_suggest_mode=5;
	
	/**
	 * Program indices 0 to 12 as read from PROGRAMID. GetProgramData maps 0 to 11 onto the tables
	 * below. Index 12 (Program13) takes its 20 levels from the bundle's "Program" array instead.
	 */
	public  static final int	Program01=0;
	public  static final int	Program02=1;
	public  static final int	Program03=2;
	public  static final int	Program04=3;
	public  static final int	Program05=4;
	public  static final int	Program06=5;
	public  static final int	Program07=6;
	public  static final int	Program08=7;
	public  static final int	Program09=8;
	public  static final int	Program10=9;
	public  static final int	Program11=10;
	public  static final int	Program12=11;
	public  static final int	Program13=12;
	
	/**
	 * Values of ConstantValue.Identity. Only MemberUser gets the save dialog that writes a row
	 * through RankDbAdapter. Any other identity goes straight to the summary screen.
	 */
	public	static final int	MemberUser=1;
	public	static final int	GuestUser=2;
	
	public  static final String SetWatt="SetWatt";
	public  static final String SetCal="SetCal";
	public  static final String SetTime="SetTime";
	public  static final String SetDist="SetDist";
	public  static final String SetPulse="SetPulse";
	
	/**
	 * Reply kinds, read from the CommandType int extra of an incoming broadcast. A2B2 is a status
	 * reply, A5B5 a run/pause answer and Error a rejected exchange. The sender also queues A2B2 as
	 * a command slot when the queue runs empty, so the value 2 must stay the status-request slot
	 * of commandList.
	 */
	public  static final int    A0B0=0;
	public  static final int	A1B1=1;
	public  static final int	A2B2=2;
	public  static final int	A3B3=3;
	public  static final int	A4B4=4;
	public  static final int	A5B5=5;
	public  static final int	A6B6=6;
	public  static final int	Error=7;
	public  static final int	A9B9_speed=10;
	public  static final int	A9B9_pulse=11;
	public  static final int	A9B9_watt=12;
	
	public  static final int	ACCEPT_MSG=1;
	
	public  int setTime=99;
	public  int setDist=0;
    public  int setCal=0;
    public  int setWatt=990;
	public  int setPulse=0;
	
	/**
	 * Bounds and step for levelValue, the level shown and sent. Gestures raise it only while it is
	 * below levelMax and lower it only while it is above levelMin, so with LevelValue 16 it stays
	 * within 1 to 16. It goes out in slot 8 as fromDecimal(levelValue+1).
	 */
	private int levelMax=ConstantValue.LevelValue;
	private int levelMin=1;
	private int levelUnit=1;
	private int levelValue=1;
	
	/**
	 * Chart cells sit in list row by row, Attainment per row, with row 0 at the top. Level L in
	 * column c is therefore cell (levelMax-L)*Attainment+c. With 16 rows, level 5 in column 3 is
	 * (16-5)*20+3 = 223. One extra row of Attainment time-bar cells follows the level rows.
	 */
	private int Level=ConstantValue.LevelValue; // rows of the program chart
	private int Attainment=20; // columns of the program chart
	
	private TextView level,mina,seca,minb,secb,watt,speed,dist,rpm,pulse,cal,appcommand,mocommand;
	private ImageView bar,bar_button,sportcount,bar_point,heart,black;
	ImageView logo;
	private ViewFlipper mViewFlipper;
	private Chronometer mChronometer;
	private List <View> list=new ArrayList<View>();
	/**
	 * Chart origin and cell size in layout pixels. On a 1920-wide screen initSportAB scales the x
	 * values by 1.5 and picks Height and StartY from the row count.
	 */
	private int StartX=297,StartY=50,Width=35,Height=25;
	private Dialog needheart;
	private ScrollView scroll;
	
	/**
	 * time is the current chart column, 0 to Attainment-1. connection counts frames sent since the
	 * last accepted reply; the sender stops at 10 unless the machine is paused. avgpulse sums each
	 * reply's pulse for the final average.
	 */
	private int time=0,connection,avgpulse=0;
	/**
	 * avgspeed and avgwatt are running sums like avgpulse, divided by acceptcount when a summary
	 * is built. oldTouchY and oldTouchProY hold the y of the last drag step point.
	 */
	private float oldTouchProY,startX,startY,avgspeed=0,avgwatt=0,oldTouchY,oldTouchValue;
	private int acceptcount=0;
	
	/**
	 * Taken when the activity object is created, and formatted as the workout's date when a result
	 * is saved.
	 */
	private long dtMili=System.currentTimeMillis();
	/**
	 * Distance and remaining seconds at which the chart column last advanced; FlashLevel compares
	 * each reply against them. initSportAB sets oldTime to setTime*60 when a time target exists.
	 */
	private float oldDist=0;        
	private int oldTime=0;
	/**
	 * Comma-separated chart data for the rank table. Each string starts with one zero sample, and
	 * workoutData appends the thinned sample lists to it.
	 */
	private String pulselist="0",speedlist="0.0",wattlist="0.0";
	
	private boolean isCorrect=true,isMicro=false,isChart=false,isChangePage=false;
	/**
	 * The chronometer tick listener advances timecount about once a second while the chronometer
	 * runs; acceptmessage uses it to pace alerts and the heart-rate dialog. count_for_start runs
	 * from 3 to 0 during the start countdown, and status replies are parsed only once it reaches
	 * 0.
	 */
	private int timecount=0,count_for_start=3;
	/**
	 * Gate for every touch handler except slider_b. The countdown thread sets it true and applies
	 * it to the views through setViewClick.
	 */
	private boolean clickable=false;
	private int wait_command;
	private int dialog_counter=10;
	/**
	 * Set to 1 once the heart-rate dialog has been opened for the current stretch of zero pulse
	 * readings. A nonzero pulse puts it back to 0, so the next dropout opens the dialog again.
	 */
	private int showdialog=0;
	/**
	 * Flat chart at level 1, drawn for every mode except program mode.
	 */
	private int[]  program= {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
	/**
	 * Built-in programs, 20 column levels each. The plain arrays are chosen when LevelValue is 16.
	 * The _32 arrays are used for any other LevelValue and reach up to 22.
	 */
	private int[]  program1= {1,1,3,3,5,5,5,5,5,5,5,5,5,5,4,4,3,3,1,1};
	private int[]  program1_32= {1,1,5,5,9,9,9,9,9,9,9,9,9,9,6,6,5,5,1,1};
	private int[]  program2= {1,1,3,3,3,3,5,5,5,5,7,7,7,7,9,9,9,9,5,5};
	private int[]  program2_32= {1,1,5,5,5,5,9,9,9,9,13,13,13,13,17,17,17,17,9,9};
	private int[]  program3= {1,1,3,3,1,1,5,5,3,3,3,7,7,7,5,5,9,9,5,5};
	private int[]  program3_32= {1,1,5,5,1,1,9,9,5,5,5,13,13,13,9,9,17,17,9,9};
	private int[]  program4= {1,1,3,3,5,5,6,6,8,8,8,8,5,5,5,5,3,3,1,1};
	private int[]  program4_32= {1,1,5,5,9,9,10,10,14,14,14,14,9,9,9,9,5,5,1,1};
	private int[]  program5= {2,2,6,6,9,9,9,9,9,9,9,9,12,12,12,12,12,12,6,6};
	private int[]  program5_32= {4,4,10,10,17,17,17,17,17,17,17,17,22,22,22,22,22,22,10,10};
	private int[]  program6= {1,1,1,3,3,5,5,7,7,5,5,9,9,9,5,5,3,3,1,1};
	private int[]  program6_32= {1,1,1,5,5,9,9,13,13,9,9,17,17,17,9,9,5,5,1,1};
	private int[]  program7= {1,1,1,5,5,5,5,5,5,5,1,1,1,9,9,9,9,9,1,1};
	private int[]  program7_32= {1,1,1,9,9,9,9,9,9,9,1,1,1,17,17,17,17,17,1,1};
	private int[]  program8= {1,1,1,3,3,3,5,5,5,7,7,7,9,9,3,3,3,3,1,1};
	private int[]  program8_32= {1,1,1,5,5,5,9,9,9,13,13,13,17,17,5,5,5,5,1,1};
	private int[]  program9={1,5,9,1,5,9,1,5,9,1,5,9,1,5,9,1,5,9,1,1};
	private int[]  program9_32={1,9,17,1,9,17,1,9,17,1,9,17,1,9,17,1,9,17,1,1};
	private int[]  program10={1,3,5,7,9,1,3,5,7,9,1,3,5,7,9,1,3,5,7,9};
	private int[]  program10_32={1,5,9,13,17,1,5,9,13,17,1,5,9,13,17,1,5,9,13,17};
	private int[]  program11={1,1,5,5,1,1,9,1,1,5,5,1,1,9,1,1,5,5,1,1};
	private int[]  program11_32={1,1,9,9,1,1,17,1,1,9,9,1,1,17,1,1,9,9,1,1};
	private int[]  program12={1,1,9,9,1,1,9,9,1,1,9,9,1,1,9,9,1,1,9,9};
	private int[]  program12_32={1,1,17,17,1,1,17,17,1,1,17,17,1,1,17,17,1,1,17,17};
	
	/**
	 * Working levels for the run. GetProgramData may replace it by reference with a table or with
	 * the bundle's array, so later edits to program13 change that same array object.
	 */
	private int[] program13={1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1}; // levels of the running program
	private int[] program13_32={1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
	
	/**
	 * Countdown images, indexed by count_for_start after each decrement, so they appear in the
	 * order count3, count2, count1.
	 */
	private int[]  CountDownPic={R.drawable.count1,R.drawable.count2,R.drawable.count3};
	/**
	 * commandQueue holds slot numbers into commandList, which holds the checksummed frames. The
	 * sender thread and the UI-thread methods that rebuild frames both take the activity's lock
	 * before touching them. onDestroy sets both to null.
	 */
	private Queue <Integer> commandQueue=new LinkedList <Integer>();
	private List <String> commandList=new ArrayList <String>();
	
	private boolean isError=false;
	/**
	 * Stops the sender loop. It is set on destroy, when leaving through GoOutActivity, on a finish
	 * reply, or after 10 unanswered sends. Being volatile, the change is seen by that loop on its
	 * next check.
	 */
	public volatile boolean terminate=false;
	/**
	 * Pause between sends: 1000 ms while A9 history data is pending, 500 ms otherwise. At 500 ms,
	 * 10 unanswered sends take about five seconds.
	 */
	private int sleepTime=500, DisconnectionFlag=0;
	private MyReceiver receiver;
	private ConnectLostReceiver lost_receiver;
	private GetA9DataReceiver A9_receiver;
	/**
	 * pageA tracks which flipper page is showing. pausesw is true while the machine reports a
	 * pause, and it blocks both Pause and reply parsing. SendCommand stays true while the last
	 * polled frame waits for a reply, so the same OldCommand is sent again. WarmUp follows the
	 * warm-up bits of each status reply.
	 */
	private boolean pageA=true,pausesw=false,startsw=false,pausesw1=false,SendCommand=false
					,WarmUp=false,SetCardio=false;
	/**
	 * Extras of the starting intent (memberID, PROGRAMID, Program). GoOutActivity hands the bundle
	 * on to the next screen, and a save adds "Date" to it first.
	 */
	private Bundle DeliverData;
	
	private AbsoluteLayout AL;
	AbsoluteLayout alA;
	
	Animation anim_up,anim_down;
	
	MyApp app;

	private String OldCommand;
	private String CommandType="CommandType";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		Log.d("SportAB", "onCreate");
		
		// A 1920-pixel-wide screen gets its own layout; initSportAB scales the chart geometry to
		// match.
		if (ConstantValue.screen_width==1920) 
			   setContentView(R.layout.sportab_1920);
		else setContentView(R.layout.sportab);
		
		app=(MyApp)getApplication();
		
		ConstantValue.A9DataTime=0;
		ConstantValue.inSport=true;
		// Flips between 0 and 1 on every creation, so consecutive workouts alternate between the
		// setBackground and setBackground_b calls for the same image.
		ConstantValue.background_change = 1-ConstantValue.background_change;
		
		// Styles 1, 2 and 3 pick the plain, green or red background for page A, and page B gets
		// the matching call with no image argument. Any other style leaves both pages as the
		// layout draws them.
		switch(ConstantValue.style)
		{
			case 1:
				if (ConstantValue.background_change==0)
				{
					alA=(AbsoluteLayout)findViewById(R.id.sportaAL);
					app.setBackground(alA,R.drawable.bg);
					alA=(AbsoluteLayout)findViewById(R.id.sportbAL);
					app.setBackground(alA);
				}
				else
				{
					alA=(AbsoluteLayout)findViewById(R.id.sportaAL);
					app.setBackground_b(alA,R.drawable.bg);
					alA=(AbsoluteLayout)findViewById(R.id.sportbAL);
					app.setBackground_b(alA);
				}
			break;
			
			case 2:
				if (ConstantValue.background_change==0)
				{
					alA=(AbsoluteLayout)findViewById(R.id.sportaAL);
					app.setBackground(alA,R.drawable.bg_green);
					alA=(AbsoluteLayout)findViewById(R.id.sportbAL);
					app.setBackground(alA);
				}
				else
				{
					alA=(AbsoluteLayout)findViewById(R.id.sportaAL);
					app.setBackground_b(alA,R.drawable.bg_green);
					alA=(AbsoluteLayout)findViewById(R.id.sportbAL);
					app.setBackground_b(alA);
				}
			break;
					
			case 3:
				if (ConstantValue.background_change==0)
				{
					alA=(AbsoluteLayout)findViewById(R.id.sportaAL);
					app.setBackground(alA,R.drawable.bg_red);
					alA=(AbsoluteLayout)findViewById(R.id.sportbAL);
					app.setBackground(alA);
				}
				else
				{
					alA=(AbsoluteLayout)findViewById(R.id.sportaAL);
					app.setBackground_b(alA,R.drawable.bg_red);
					alA=(AbsoluteLayout)findViewById(R.id.sportbAL);
					app.setBackground_b(alA);
				}
			break;
			
		}

		Intent intent=getIntent();
		// Kept for the whole run; the mode and program handlers read PROGRAMID and memberID from
		// it.
		DeliverData=intent.getExtras();
		
		// Must come before the overlay is added, since it assigns AL and builds the chart, views
		// and command frames.
		initSportAB();
		
		// Countdown overlay, added after the chart cells so it is drawn above them. The countdown
		// thread sets its image and finally hides it.
		black = new ImageView(this);
		AL.addView(black);

		threadConnect();
		
		// Starts the blink on column 0, where time begins.
		startProgramAnim(time); //show time animation
		
		// count down before the workout can be touched
		Thread mthread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				// One second passes before the countdown sound and the first image.
				try {
					Thread.sleep(1000);
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				GameSound.PlayBG(SportAB.this, R.raw.count_down_sound);
				
				// Each pass lowers count_for_start first and then shows CountDownPic at the new
				// value, so indices 2, 1 and 0 appear one second apart. When the loop ends
				// count_for_start is 0, which lets MyReceiver start parsing status replies.
				while (count_for_start>0)
				{
					count_for_start--;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (black == null) return;//the screen was destroyed
							Log.d("count start", String.valueOf(count_for_start));
							black.setImageResource(CountDownPic[count_for_start]);
						}
					});
					try{
						Thread.sleep(1000);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
				}
				// Runs on the UI thread: it hides the overlay, resets its image and turns touch
				// on. The null check covers an activity already cleared by recyclemember.
				runOnUiThread(new Runnable(){
					 @Override
					 public void run(){
						if (black == null) return;
						black.setVisibility(View.GONE);
						black.setImageResource(R.drawable.black);
						clickable=true;
						setViewClick(clickable);
					 }
				});
			
			}
		
		});
		
		mthread.start();
		
		// Three broadcast receivers handle status and control replies, a lost-link notice and A9
		// history data. All three are unregistered in onDestroy.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.acceptMessage");
		registerReceiver(receiver, filter); // receive and handle messages
		
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter); // receive and handle connection lost
		
		A9_receiver = new GetA9DataReceiver();
		IntentFilter a9_filter=new IntentFilter();
		a9_filter.addAction("GetA9Data");
		registerReceiver(A9_receiver,a9_filter);
		
		anim_up = AnimationUtils.loadAnimation(this, R.anim.anim_up);
		anim_down = AnimationUtils.loadAnimation(this, R.anim.anim_down);
		
	   
		// Kept in a static field so GoOutActivity can call DestoryB7 on it when leaving.
		ConstantValue.b7=new B7Reciver(this,AL,DeliverData);
        ConstantValue.b7.initialB7();
	        

	}//-----<<onCreate

	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected synchronized void onDestroy()
	{		
		super.onDestroy();
		// terminate is raised before the queue is nulled. The sender checks it under the same lock
		// that this synchronized method holds, so the loop cannot reach the null queue afterwards.
		if (!terminate)terminate=true;
		commandQueue.clear();
		commandQueue=null;
		
		commandList.clear();
		commandList=null;
 		
		// Matches the three registerReceiver calls in onCreate.
		unregisterReceiver(receiver);
		unregisterReceiver(lost_receiver);
		unregisterReceiver(A9_receiver);
		
		 GameSound.StopBG();
		 
		 // The targets live in ConstantValue and would otherwise carry over into the next workout.
		 ConstantValue.setTime=0; 
		 ConstantValue.setDist=0; 
	     ConstantValue.setCal=0; 
		 ConstantValue.setPulse=0;
	     ConstantValue.setBpm=0;
	     ConstantValue.setWatt=0;
	     // Mirrors initSportAB, which set this inherited flag to true.
	     isHaveThread=false;
	     
	     // Detaches the drawables and child views of the whole screen before its references are
	     // dropped.
	     unbindDrawables(findViewById(R.id.sportab));
	     recyclemember();
	     
	     System.gc();
	     
		 AL=null;
		 app=null;
		 
		 logo = null;
		 
		 Log.d("SportABPage", "====onDestroy====useMemory: " + Debug.getNativeHeapAllocatedSize());
		 
	    ConstantValue.inSport=false;
	}
	
		/**
		 * Drops view and data references after teardown. The countdown runnables test black, and
		 * the sender's posted runnable tests terminate, before using these fields. The chronometer
		 * is stopped and the heart-rate dialog cancelled before their references go.
		 */
		public void recyclemember()
		{
			mViewFlipper=null;
			level=null;
			mina=null;
			seca=null;
			secb=null;
			speed=null;
			dist=null;
			rpm=null;
			cal=null;
			watt=null;
			pulse=null;
			bar=null;
			bar_button=null; 
			bar_point=null;
			appcommand=null;
			mocommand=null;
			black=null;
			scroll=null;
			heart=null;
			sportcount=null;
			CountDownPic=null;
			receiver=null;
			
			AL=null;
			
			mChronometer.stop();
			mChronometer=null;
			list.clear();
			list=null;
			
			needheart.cancel();
			needheart=null;
			pulselist=null;
			speedlist=null;
			wattlist=null;
		}
	
	
	
	/**
	 * Walks the view tree depth first. Each view's background loses its callback, then each
	 * group's children are visited before the group removes them all. Removing first would end the
	 * loop at once, since getChildCount would drop to zero.
	 */
	private void unbindDrawables(View view) {
		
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
	
	

	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("SportAB", "onStart");
		// The sender loop only sends while inAPP is true.
		ConstantValue.inAPP=true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("SportAB", "onRestart");
		ConstantValue.background_bt_back=false;
	}
	
	private void ShowConnectMsg()
	{
		// Default message for any language other than 1, kept as it stands; language 1 switches to
		// the English text.
		String id_pair="\ufffd\u016a\u07b3s\ufffd\ufffd\ufffd\ufffd...";
		
		if (ConstantValue.langauge==1)
		{
			id_pair="Bluetooth Connecting...";
		}
		
		Toast.makeText(this, id_pair,Toast.LENGTH_LONG).show();
	}
		
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onAttachedToWindow() {
	}
			
	
	/**
	 * The pause button, bar and page slider take clicks only after the countdown; passing false
	 * locks them again.
	 */
	public void setViewClick(boolean clickable)
	{
		ImageView iv = (ImageView)findViewById(R.id.sporting_a_pause);
		iv.setClickable(clickable);
		
		ImageView iv1=(ImageView)findViewById(R.id.sportabar);
		iv1.setClickable(clickable);
		
		ImageView iv2=(ImageView)findViewById(R.id.slider_a);
		iv2.setClickable(clickable);
	}
	
	private View.OnTouchListener slider_a_OnTouchListener= new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(clickable)
			{
			// DOWN stores the x. An UP more than 10 px to the left of it, while on page A, flips
			// to page B with a right-to-left slide. Returning false leaves the event to the view's
			// own handling. Because setViewClick made the slider clickable, that handling claims
			// the gesture, so the UP still reaches this listener.
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					startX=event.getX(); //get current position
					break;
				case MotionEvent.ACTION_UP: 
					if(startX-event.getX() > 10 && pageA) //move right to left
					{
						mViewFlipper.setInAnimation(AnimationHelper.inFromRightAnimation());
						mViewFlipper.setOutAnimation(AnimationHelper.outToLeftAnimation());
						mViewFlipper.showPrevious();
						pageA=false;
					}
					break;
		}}
		return false;
	}};
	
	private View.OnTouchListener slider_b_OnTouchListener= new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// This listener is not gated by clickable. A move of more than 10 px to the right
			// returns from page B to page A; on page A the UP is ignored. Returning true keeps the
			// whole gesture on this view.
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				startX=event.getX();
				break;
			case MotionEvent.ACTION_UP:
				if(event.getX()-startX > 10)
				{
					if(pageA)return false;
					mViewFlipper.setInAnimation(AnimationHelper.inFromLeftAnimation());
					mViewFlipper.setOutAnimation(AnimationHelper.outToRightAnimation());
					mViewFlipper.showNext();
					pageA=true;
				}
					break;
		
			}
				
			return true;
	}};
	
	
	private View.OnTouchListener bar_OnTouchListener= new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(clickable)
			{
			// On UP, a vertical move of more than 5 px counts as one step: up raises, down lowers.
			// The listener returns true for every event, so the bar keeps the gesture even while
			// clickable is false.
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					startY=event.getY();
					break;
				case MotionEvent.ACTION_UP:
					
					if(startY-event.getY() > 5) //手指上移, bar上加
					{
						// Watt mode raises the target by 5 while it is below 350 and resends it
						// through setWatt. Manual mode moves every column up one row and adds 1 to
						// every program13 entry. Program and cardio modes share the next branch:
						// the user-drawn program changes only the current column, while other
						// programs shift all columns.
						switch(ConstantValue.Mode){
							case watt_mode:
								int WATT=ConstantValue.setWatt; 
								if(WATT<350) 
								{ 
									WATT+=5; 
									ConstantValue.setWatt=WATT; 
									watt.setText(String.valueOf(WATT));
									setWatt(); 
									bar_point.clearAnimation();
									bar_point.startAnimation(anim_up);
								} 
								break; 
							case manual_mode:
								// isTop is false only when no column already sits in the top row,
								// so AllUp never needs a row above row 0.
								if(levelValue>=levelMin&&levelValue<levelMax&&!isTop())
								{
									levelValue+=levelUnit;
									level.setText(String.valueOf(levelValue));
									AllUp();
									for(int i=0;i<program13.length;i++){
										program13[i]++;
										Log.d("manual---", String.valueOf(program13[i]));
									}
									
									bar_point.clearAnimation();
									bar_point.startAnimation(anim_up);
									setLevel();
								}
								break;
							case program_mode:
							case cardio_mode:
								// For the user-drawn program only the current column moves. With
								// levelMax 16, new level 6 and time 4, cell (16-6)*20+4 = 204
								// becomes the top of that column.
								if(DeliverData.getInt(PROGRAMID)==Program13)
								{
									if(levelValue>=levelMin&&levelValue<levelMax&&!isTop())
									{
										levelValue+=levelUnit;
										program13[time]=levelValue;
										level.setText(String.valueOf(levelValue));
										UpDown((levelMax-levelValue)*Attainment+time);
										Log.d("bar_point","animation up");
										bar_point.clearAnimation();
										bar_point.startAnimation(anim_up);
										setLevel();
									}
								}
								else
								{
									if(levelValue>=levelMin&&levelValue<levelMax&&!isTop())
									{
										levelValue+=levelUnit;
										level.setText(String.valueOf(levelValue));
										AllUp();
										for(int i=0;i<program13.length;i++){
											program13[i]++;
											Log.d("manual", String.valueOf(program13[i]));
										}
										bar_point.clearAnimation();	
										bar_point.startAnimation(anim_up);
										setLevel();
									}
								}
								break;
							
					    	} 
							
							
						} 
						
					else if(event.getY() - startY > 5)
					{
						switch(ConstantValue.Mode)
						{
							case watt_mode:
							   // Going down, watt mode lowers the target by 5 while it is above 0
							   // and resends it.
							   int WATT=ConstantValue.setWatt;
							   if(WATT>0)  
							   {
								   WATT-=5; 
								   watt.setText(String.valueOf(WATT));
								   ConstantValue.setWatt=WATT; 
								   setWatt(); 
								   bar_point.clearAnimation();
								   bar_point.startAnimation(anim_down);
							   } 
							   break;
							
							case manual_mode:
								// isBottom is true when any column is already at level 1, which
								// blocks a shift that would empty that column.
								if(levelValue>levelMin&&levelValue<=levelMax&&!isBottom())
								{
									levelValue-=levelUnit;
									level.setText(String.valueOf(levelValue));
									AllDown();
									for(int i=0;i<program13.length;i++){
										program13[i]=program13[i]-1;
									}
									bar_point.clearAnimation();
									bar_point.startAnimation(anim_down);
									setLevel();
								}
								break;
							case program_mode:
							case cardio_mode:
								if(DeliverData.getInt(PROGRAMID)==Program13)
								{
									if(levelValue>levelMin&&levelValue<=levelMax&&!isBottom())
									{
										levelValue-=levelUnit;
										program13[time]=levelValue;
										level.setText(String.valueOf(levelValue));
										UpDown((levelMax-levelValue)*Attainment+time);
										bar_point.clearAnimation();
										bar_point.startAnimation(anim_down);
										setLevel();
									}
								}
								else
								{
									if(levelValue>levelMin&&levelValue<=levelMax&&!isBottom())
									{
										levelValue-=levelUnit;
										level.setText(String.valueOf(levelValue));
										AllDown();
										for(int i=0;i<program13.length;i++){
											program13[i]=program13[i]-1;
											Log.d("manual", String.valueOf(program13[i]));
										}
										bar_point.clearAnimation();
										bar_point.startAnimation(anim_down);
										setLevel();
									}
								}
								break;
						} 
					}
					
					break;
				}
			
			}
			return true;
		} };
	
	
		private View.OnTouchListener mChartTouchListener= new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The chart cells carry this listener, except in program mode with the user-drawn
				// program. While dragging, each vertical move of more than 17 px from the last
				// step point changes levelValue by one and shifts every column. The step point
				// then moves to the current y, so a long drag steps several times. Lifting the
				// finger sends the level with setLevel. In cardio mode, stepping and sending
				// happen only during warm-up.
				boolean handled=true;
				if(clickable)
				{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						oldTouchY=event.getY();
						Log.d("xx", "yyyyyyyyyyyyyyyyyyyyyyyyy");
						break;
						
					case MotionEvent.ACTION_UP:
						Log.d("xx", "22222222222222222222222222222222");
						switch(ConstantValue.Mode){
						case manual_mode:
							setLevel();
							break;
						case program_mode:
							setLevel();
							break;
							
						case cardio_mode:
							if(WarmUp)
								setLevel();
							break;
						} 
						break;
						
					case MotionEvent.ACTION_MOVE:
						Log.d("xx", "eeeeeeeeeeeeeeeeeeeeeeeeeee");
						switch(ConstantValue.Mode){
						case manual_mode:
							float ToouchMicroMY=event.getY();
							if(17<oldTouchY-ToouchMicroMY&&levelValue>=levelMin&&levelValue<levelMax&&!isTop())
							{
								levelValue+=levelUnit;
								level.setText(String.valueOf(levelValue));
								AllUp();
								oldTouchY=ToouchMicroMY;
								for(int i=0;i<program13.length;i++){
									program13[i]++;
								}
							}
							if(ToouchMicroMY-oldTouchY > 17 && levelValue>levelMin&&levelValue<=levelMax&&!isBottom())
							{
								levelValue-=levelUnit;
								level.setText(String.valueOf(levelValue));
								AllDown();
								oldTouchY=ToouchMicroMY;
								for(int i=0;i<program13.length;i++){
									program13[i]=program13[i]-1;
								}
							}
							break;
						
						case program_mode:
							// For the user-drawn program, dragging on cells does nothing here;
							// that program is edited cell by cell in onTouchEvent.
							if(DeliverData.getInt(PROGRAMID)!=Program13)
							{
							Log.d("chart", "ooooooooooooooooooooooooooooooooo");
							
							float TouchMicroPy=event.getY();
							if(17<oldTouchY-TouchMicroPy&&levelValue>=levelMin&&levelValue<levelMax&&!isTop())
							{
								levelValue+=levelUnit;
								level.setText(String.valueOf(levelValue));
								AllUp();
								oldTouchY=TouchMicroPy;
								for(int i=0;i<program13.length;i++){
									program13[i]++;
									Log.d("manual", String.valueOf(program13[i]));
								}
							}
							if(TouchMicroPy-oldTouchY > 17 && levelValue>levelMin&&levelValue<=levelMax&&!isBottom())
							{
								levelValue-=levelUnit;
								level.setText(String.valueOf(levelValue));
								AllDown();
								oldTouchY=TouchMicroPy;
								for(int i=0;i<program13.length;i++){
									program13[i]--;
									Log.d("manual", String.valueOf(program13[i]));
								}
							}
							break;
							}
							Log.d("xx", "rrrrrrrrrrrrrrrrrrrrrrrr");
							Log.d("event.getX & getY", event.getX()+" -- "+event.getY());
							Log.d("view.getX & getY", v.getX()+" -- "+v.getY());
							Log.d("view getID", "-- "+v.getId()+" --");
							break;
							
						case cardio_mode:
							if(WarmUp)
							{
							float ToouchMicroMSY=event.getY();
							if(17<oldTouchY-ToouchMicroMSY&&levelValue>=levelMin&&levelValue<levelMax&&!isTop())
							{
								levelValue+=levelUnit;
								level.setText(String.valueOf(levelValue));
								AllUp();
								oldTouchY=ToouchMicroMSY;
								for(int i=0;i<program13.length;i++){
									program13[i]++;
								}
							}
							if(ToouchMicroMSY-oldTouchY > 17 && levelValue>levelMin&&levelValue<=levelMax&&!isBottom())
							{
								levelValue-=levelUnit;
								level.setText(String.valueOf(levelValue));
								AllDown();
								oldTouchY=ToouchMicroMSY;
								for(int i=0;i<program13.length;i++){
									program13[i]=program13[i]-1;
								}
							}
							}
							break;
					}
					break; //move
					} 
				}
				
				// In program mode with the user-drawn program the event is reported unhandled, so
				// it travels on toward the activity's onTouchEvent, which edits single cells.
				if(ConstantValue.Mode == program_mode)
				{
					Log.d("programID", String.valueOf(DeliverData.getInt(PROGRAMID)));
					if(DeliverData.getInt(PROGRAMID)==Program13)
					{
						handled=false;
					}
				}
				
				return handled;
			}
		};
	
	
	
	Chronometer.OnChronometerTickListener onchronometerlistener =new Chronometer.OnChronometerTickListener(){
		@Override
		public void onChronometerTick(Chronometer chronometer){
		// Each tick adds 1. The chronometer ticks about once a second while started, so the
		// thresholds of 28, 60 or 90 in acceptmessage count roughly seconds since its base was
		// last reset.
		timecount++;
		Log.d("chronometer", String.valueOf(timecount));
		}
	};
		
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Receives touches that no view consumed. On DOWN it hit-tests fixed pixel rectangles: the
		// bar or screen edges in watt mode, and the bar or chart area in manual and program modes.
		// A hit sets isMicro or isChart and consumes the event; otherwise the x is kept for a page
		// change. On UP after a chart press in program mode, the level is sent. Every return
		// yields true.
		if(clickable)
		{
		Log.d("onTouchEvent", "-- onTouchEvent --");
		switch(event.getAction()){
		
		case MotionEvent.ACTION_DOWN: //設定down哪一個bar, 紀錄表哪一個bar y軸位置, isMicro為true
			
			switch(ConstantValue.Mode)
			{
				case watt_mode:
					if(event.getX()>325&&event.getX()<395&&
							event.getY()>485&&event.getY()<650)
					{
						oldTouchProY=event.getY();
						isMicro=true;
						return true;
					}
					if(( event.getX()>1225&&event.getX()<1280&&
							event.getY()>280&&event.getY()<350)||
							(event.getX()>0&&event.getX()<55&&
							event.getY()>280&&event.getY()<350))
					{
						oldTouchValue=event.getX();
						isChangePage=true;
					}
					break;
				case manual_mode:
					if(event.getX()>55&&event.getX()<85&&					
							event.getY()>310&&event.getY()<475)
					{ 
						oldTouchProY=event.getY();
						isMicro = true;
						return true;
					}
					
					if(event.getX()<990&&
							event.getY()<450&&event.getX()>297&&event.getY()>50)
					{
						oldTouchY=event.getY();
						isChart=true;
						return true;
					}
					oldTouchValue=event.getX();
					isChangePage=true;
					break;
				
				case program_mode:
					if(event.getX()>55&&event.getX()<85&&
							event.getY()>310&&event.getY()<475)
					{ 
						oldTouchProY=event.getY();
						isMicro = true;
						return true;
					}
					
					if(event.getX()<990&&
							event.getY()<450&&event.getX()>297&&event.getY()>50)
					{
						oldTouchY=event.getY();
						isChart=true;
						return true;
					}
					oldTouchValue=event.getX();
					isChangePage=true;
					break;

				case cardio_mode:
					oldTouchValue=event.getX();
					isChangePage=true;
					break;
				case program_suggest_mode:
					oldTouchValue=event.getX();
					isChangePage=true;
			
			}
			break;
		case MotionEvent.ACTION_UP: //設定up起來的那一瞬間呼叫setLevel()
			
			if(isChart)
			{
				Log.d("touchevent", "isChart");
				switch(ConstantValue.Mode)
					{
					case manual_mode:
						Log.d("vv", "mmmmmmmmmmmmmmmmmmmmmmmmm");
						break;
						
					case program_mode:
						Log.d("xx", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
						isChart=false;
						setLevel();
						break;
						
				}
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			// MOVE after a chart press in program mode edits the user-drawn program. Track finds
			// the touched cell in the current column, UpDown tops the column there, and the level
			// becomes levelMax minus the row. With 16 rows, cell 64 in column 4 is row 3, so level
			// 13. The time-bar row gives 0, which is shown as 1.
			switch(ConstantValue.Mode)
			{
				case manual_mode:
					
					break;
					
				case program_mode:
					if(isChart)
					{
						if(DeliverData.getInt(PROGRAMID)==Program13)
						{
							Log.d("xx", "uuuuuuuuuuuuuuuuuuuuuuuuuu");
							// -1 means the finger is outside every cell of the current column, so
							// nothing changes.
							if(Track(event.getX(),event.getY(),time)==-1)
								return true;
							
							// set the current column to the touched cell
							UpDown(Track(event.getX(),event.getY(),time));
							
							if(levelMax - Track(event.getX(),event.getY(),time)/Attainment==0){
								level.setText("1");
							}
							else{
								level.setText(String.valueOf(levelMax - Track(event.getX(),event.getY(),time)/Attainment));
							}
							// The level text feeds both the program entry and levelValue, so the
							// 0-to-1 substitution above applies to both.
							program13[time]=Integer.parseInt(level.getText().toString());
							levelValue=Integer.parseInt(level.getText().toString());
						}
					}
				break;
			}
			break;

		}
		}
		return true;
	}
	
	
	
		/**
		 * Start-up sequence as commandList slots: 7, 3 (mode), 4 (targets), 5, then the first
		 * status request 2. Watt mode also sends the watt target in slot 9, and program mode the
		 * first column's level in slot 8.
		 */
		private void initCommandQueue(){
			// The indices are slots filled by initCommandList, which must run first, as
			// initSportAB ensures.
			commandQueue.add(7);
			commandQueue.add(3);
			commandQueue.add(4);
			commandQueue.add(5);
			commandQueue.add(2);
			if(ConstantValue.Mode == watt_mode)
				commandQueue.add(9);
			if(ConstantValue.Mode == program_mode)
				commandQueue.add(8);
			Log.d("command--", "initCommandQueue");
			}
		
		
		private synchronized void pauseSport()
		{
			// Drops any pending frames so the pause goes out next: slot 6 (the F0A5 frame with
			// 03), then slot 8 rebuilt with the fixed level payload 02. Removing and re-adding at
			// index 8 keeps every other slot's index. connection restarts at 0, so the sender's
			// 10-send limit counts from here.
			connection=0;
			commandQueue.clear();
			commandQueue.add(6);
			commandList.remove(8);
			commandList.add(8,computeChecksum("F0A6"+ConstantValue.ClientID + ConstantValue.MeterID+"02"));
			commandQueue.add(8);
			Log.d("command------", "pauseSport");
		}
		
		
		
		private synchronized void startSport()
		{
			// Mirrors pauseSport: slot 5 (F0A5 with 02), then slot 8 with the current level, then
			// a status request. A later A5B5 reply whose field decodes to 1 clears pausesw and
			// startsw.
			connection=0;
			commandQueue.clear();
			startsw=true;
			commandQueue.add(5);
			commandList.remove(8);
			commandList.add(8,computeChecksum("F0A6"+ConstantValue.ClientID + ConstantValue.MeterID+fromDecimal(levelValue+1)));
			commandQueue.add(8);
			
			commandQueue.add(2);
			Log.d("command-----", "startSport");
		}
		
		
		private synchronized void setLevel()
		{
			// Skipped while A9 history data is still expected, so that transfer is not
			// interrupted. Otherwise the level frame goes out between two status requests; for
			// example, levelValue 6 is encoded as fromDecimal(7).
			if(ConstantValue.A9DataTime==0)
			{
			connection=0;
			commandQueue.clear();
			Log.d("setlevel",fromDecimal(levelValue+1));
			commandList.remove(8);
			commandList.add(8,computeChecksum("F0A6"+ConstantValue.ClientID + ConstantValue.MeterID+fromDecimal(levelValue+1)));
			commandQueue.add(2);
			commandQueue.add(8);
			commandQueue.add(2);
			Log.d("mm", commandQueue.toString());
			Log.d("command--", "setLevel");
			}
		}
		
		
		private synchronized void setWatt()
		{
			// The target in watts is scaled by 10 and split into hundreds and remainder, each sent
			// plus 1. For example, 125 W gives 1250 and bytes from 12+1 and 50+1. The frame goes
			// in slot 9, with two status requests before and two after it.
			connection=0;
			commandQueue.clear();
			int watt=ConstantValue.setWatt*10;
			int watt_data0 = watt/100;
			int watt_data1 = watt%100;
			Log.d("setwatt",computeChecksum("F0A8"+ConstantValue.ClientID + ConstantValue.MeterID+fromDecimal(watt_data0+1)+fromDecimal(watt_data1+1)));
			commandList.remove(9);
			commandList.add(9,computeChecksum("F0A8"+ConstantValue.ClientID + ConstantValue.MeterID+fromDecimal(watt_data0+1)+fromDecimal(watt_data1+1)));
			Log.d("watt", commandList.get(9));
			
			commandQueue.add(2);
		    commandQueue.add(2);
		    
			commandQueue.add(9);
			
			commandQueue.add(2);
			commandQueue.add(2);
			
			Log.d("command--", "setWatt");
		}
		
		
		
		private void SetSportTime()
		{
			// Rebuilds slot 4 from the current ConstantValue targets, in the same layout
			// initCommandList uses, then hides the level bar. Nothing is queued here; the frame
			// goes out only when slot 4 is queued.
			commandList.remove(4);
			commandList.add(4,computeChecksum("F0A4"
			+ConstantValue.ClientID
			+ConstantValue.MeterID    
			+fromDecimal(ConstantValue.setTime + 1) //setTime 
			
			+fromDecimal(ConstantValue.setDist/10+1)
			+fromDecimal(ConstantValue.setDist%10*10+1)
			
			+fromDecimal(ConstantValue.setCal/100+1)
			+fromDecimal(ConstantValue.setCal%100+1)
			
			+fromDecimal(ConstantValue.setBpm/100+1)
			+fromDecimal(ConstantValue.setBpm%100+1)
			
			+fromDecimal(ConstantValue.setWatt/10+1)
			+fromDecimal(ConstantValue.setWatt%10*10+1)
			
			+ConstantValue.Unit));
			
			Log.d("command-----", "SetSportTime");
			bar.setVisibility(View.GONE);
			bar_button.setVisibility(View.GONE);
			bar_point.setVisibility(View.GONE);
		}
		
		
		
		private void initCommandList()
		{
			// Slot numbers come from the order of these adds, and other methods rely on them. Slot
			// 2 is the status request, 3 the mode, 4 the targets, and 5 to 7 the F0A5 frames with
			// 02, 03 and 04. Slot 8 is the level, 9 the watt target, and 10 to 12 the F0A9 frames.
			// Inserting or removing a frame shifts every later slot.
			commandList.add(computeChecksum("F0A0"+ConstantValue.ClientID + ConstantValue.MeterID));	
			commandList.add(computeChecksum("F0A1"+ConstantValue.ClientID + ConstantValue.MeterID));
				commandList.add(computeChecksum("F0A2"+ConstantValue.ClientID + ConstantValue.MeterID));
				switch(ConstantValue.Mode)
				{
					case watt_mode:
						commandList.add(computeChecksum("F0A3"+ConstantValue.ClientID + ConstantValue.MeterID+"03"));
						break;
						
					case cardio_mode:
						commandList.add(computeChecksum("F0A3"+ConstantValue.ClientID + ConstantValue.MeterID+"02"));
						break;
						
					case program_suggest_mode:
						commandList.add(computeChecksum("F0A3"+ConstantValue.ClientID + ConstantValue.MeterID+"02"));
						
						break;
						
					default:
						commandList.add(computeChecksum("F0A3"+ConstantValue.ClientID + ConstantValue.MeterID+"01"));
				}
			// Target frame. Every byte carries a value plus 1, and replies are decoded by
			// subtracting 1. Distance and watt use tens and then units times 10; calories and
			// pulse use hundreds and remainder. For example, setCal 250 gives bytes from 3 and 51,
			// and setWatt 125 gives 13 and 51.
			commandList.add(computeChecksum("F0A4"
			+ConstantValue.ClientID
			+ConstantValue.MeterID    
			+fromDecimal(ConstantValue.setTime + 1) //setTime 
			
			+fromDecimal(ConstantValue.setDist/10+1)
			+fromDecimal(ConstantValue.setDist%10*10+1)
			
			+fromDecimal(ConstantValue.setCal/100+1)
			+fromDecimal(ConstantValue.setCal%100+1)
			
			+fromDecimal(ConstantValue.setBpm/100+1)
			+fromDecimal(ConstantValue.setBpm%100+1)
			
			+fromDecimal(ConstantValue.setWatt/10+1)
			+fromDecimal(ConstantValue.setWatt%10*10+1)
			+ConstantValue.Unit));
			commandList.add(computeChecksum("F0A5"+ConstantValue.ClientID + ConstantValue.MeterID+"02")); 
			commandList.add(computeChecksum("F0A5"+ConstantValue.ClientID + ConstantValue.MeterID+"03"));
			commandList.add(computeChecksum("F0A5"+ConstantValue.ClientID + ConstantValue.MeterID+"04"));
			commandList.add(computeChecksum("F0A6"+ConstantValue.ClientID + ConstantValue.MeterID+fromDecimal(levelValue+1)));//--8 level
			
			//watt A8
			int watt=ConstantValue.setWatt*10;
			int watt_data0 = watt/100;
			int watt_data1 = watt%100;
			commandList.add(computeChecksum("F0A8"+ConstantValue.ClientID + ConstantValue.MeterID+fromDecimal(watt_data0+1)+fromDecimal(watt_data1+1)));//--9
			
			commandList.add(computeChecksum("F0A9"+ConstantValue.ClientID + ConstantValue.MeterID+"01"));
			commandList.add(computeChecksum("F0A9"+ConstantValue.ClientID + ConstantValue.MeterID+"02"));
			commandList.add(computeChecksum("F0A9"+ConstantValue.ClientID + ConstantValue.MeterID+"03"));
			
			for(int i=0;i<commandList.size();i++){
				Log.d("-i-", ""+i);
				Log.d("commandList", commandList.get(i));
			}
		}
		
		
		private void clearBTSimulationValue()
		{
			ConstantValue.SimulatTimeMint=1;
			ConstantValue.SimulatTimeSec=1;
			ConstantValue.SimulatDist=1;
			ConstantValue.SimulatCal=1;
		}
	
		private void initSportAB(){
			
			clearBTSimulationValue();
			
			ConstantValue.background_bt_back=false;
			if (ConstantValue.screen_width==1920)
			{
				// 297*1.5 = 445.5 becomes 445, and 35*1.5 = 52.5 becomes 52. Height and StartY are
				// set only for 16 or 32 rows; any other row count keeps the defaults of 25 and 50.
				StartX=(int)(StartX*1.5f);
				Width=(int)(Width*1.5f);
				if (ConstantValue.LevelValue==16) {Height=37; StartY=75;}
				if (ConstantValue.LevelValue==32) {Height=18; StartY=90;} 
			}
			else
			{			
				if (ConstantValue.LevelValue==16) {Height=25; StartY=50;}
				if (ConstantValue.LevelValue==32) {Height=12; StartY=60;}
			}
			
			// A Handler created here is bound to the UI thread, so Pause, showToast and showDialog
			// can post to it from any thread.
			mmHandler=new Handler();
			isHaveThread=true;
			
			AL=(AbsoluteLayout)findViewById(R.id.sportaAL);
			
			mViewFlipper=(ViewFlipper)findViewById(R.id.sportabViewFlipper);
			mChronometer=(Chronometer)findViewById(R.id.timer);
			
			level=(TextView)findViewById(R.id.sportalevel);
			heart=(ImageView)findViewById(R.id.sportheart);
			mina=(TextView)findViewById(R.id.sportamin);
			seca=(TextView)findViewById(R.id.sportasec);
			minb=(TextView)findViewById(R.id.sportbmin);
			secb=(TextView)findViewById(R.id.sportbsec);
			speed=(TextView)findViewById(R.id.sportbspped);
			dist=(TextView)findViewById(R.id.sportbdist);
			rpm=(TextView)findViewById(R.id.sportbrpm);
			cal=(TextView)findViewById(R.id.sportbcal);
			watt=(TextView)findViewById(R.id.sportawatt);
			pulse=(TextView)findViewById(R.id.sportapulse);
			bar=(ImageView)findViewById(R.id.sportabar);
			bar_button=(ImageView)findViewById(R.id.sportabar_button);
			bar_point=(ImageView)findViewById(R.id.sportbar_point);
			appcommand=(TextView)findViewById(R.id.appcommand);
			mocommand=(TextView)findViewById(R.id.mocommand);
			scroll=(ScrollView)findViewById(R.id.sportscroll);
			if(ConstantValue.debugMode)
				scroll.setVisibility(View.VISIBLE);
			else scroll.setVisibility(View.GONE);
			
			mChronometer.setOnChronometerTickListener(onchronometerlistener);
			
			// Built once, then shown or hidden by acceptmessage while the pulse reads 0;
			// recyclemember cancels it.
			needheart = new Dialog(this);
			needheart.getWindow();
			needheart.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (ConstantValue.screen_width==1920)
				   needheart.setContentView(R.layout.needheartdialog_1920);
			else    needheart.setContentView(R.layout.needheartdialog);
			
			// Averages and sample lists start empty for this workout.
			avgpulse=0;
			avgspeed=0;
			avgwatt=0;
			acceptcount=0;
			ConstantValue.pulseList.clear();
			ConstantValue.speedList.clear();
			ConstantValue.wattList.clear();
			
			// Builds the chart cells that SetProgram and GetProgramData draw into below.
			initProgram();
			
			
			switch(ConstantValue.langauge)
			{
			case 1:
				((ImageView) findViewById(R.id.sporting_a_text)).setImageResource(R.drawable.sporting_a_text);
				((ImageView) findViewById(R.id.sport_b_text)).setImageResource(R.drawable.sport_b_text);
				((ImageView) findViewById(R.id.sporting_a_pause)).setImageResource(R.drawable.button_pause);
				((ImageView) findViewById(R.id.sporting_b_pause)).setImageResource(R.drawable.button_pause);
				
				LinearLayout dialog_nhr = (LinearLayout)needheart.findViewById(R.id.dialog_nhr);
				dialog_nhr.setBackgroundResource(R.drawable.dialog_nhr);
				
				// Unit 1 labels speed and distance in kilometres; any other unit value switches
				// the labels to miles, and the save paths divide by 0.6213712 before writing.
				if(Integer.parseInt(ConstantValue.Unit)==1)
				{
					((TextView) findViewById(R.id.speed)).setText("Km/h");
					((TextView) findViewById(R.id.dist)).setText("Km");
				}
				else
				{
					((TextView) findViewById(R.id.speed)).setText("Ml/h");
					((TextView) findViewById(R.id.dist)).setText("Ml");
				}
				break;
				
			case 2:
				((ImageView) findViewById(R.id.sporting_a_text)).setImageResource(R.drawable.sporting_a_text_ch);
				((ImageView) findViewById(R.id.sport_b_text)).setImageResource(R.drawable.sport_b_text_ch);
				((ImageView) findViewById(R.id.sporting_a_pause)).setImageResource(R.drawable.button_pause_ch);
				((ImageView) findViewById(R.id.sporting_b_pause)).setImageResource(R.drawable.button_pause_ch);
				
				LinearLayout dialog_nhrch = (LinearLayout)needheart.findViewById(R.id.dialog_nhr);
				dialog_nhrch.setBackgroundResource(R.drawable.dialog_nhr_chch);
				
				if(Integer.parseInt(ConstantValue.Unit)==1)
				{
					((TextView) findViewById(R.id.speed)).setText("\ufffd\ufffd\ufffd\ufffd/\ufffdp\ufffd\ufffd");
					((TextView) findViewById(R.id.dist)).setText("\ufffd\ufffd\ufffd\ufffd");
				}
				else
				{
					((TextView) findViewById(R.id.speed)).setText("\ufffd^\ufffd\ufffd/\ufffdp\ufffd\ufffd");
					((TextView) findViewById(R.id.dist)).setText("\ufffd^\ufffd\ufffd");
				}
				break;
			}
			
			
			ImageView iv = (ImageView)findViewById(R.id.slider_a);// page 1
			iv.setOnTouchListener(slider_a_OnTouchListener);
			ImageView iv1=(ImageView)findViewById(R.id.slider_b);// page 2
			iv1.setOnTouchListener(slider_b_OnTouchListener);
			bar_point.setOnTouchListener(bar_OnTouchListener);
			
			// Each mode picks its logo and bar position. Only program mode loads a real program;
			// the others start from the flat level-1 chart.
			switch(ConstantValue.Mode)
			{
			case watt_mode:
				switch(ConstantValue.langauge)
				{
				case 1:
					
					logo=(ImageView)findViewById(R.id.sportalogo);
					app.setImage(logo,R.drawable.logo_watt);
					logo=(ImageView)findViewById(R.id.sportblogo);
					app.setImage(logo);
					break;
					
				case 2:
					logo=(ImageView)findViewById(R.id.sportalogo);
					app.setImage(logo,R.drawable.logo_watt_ch);
					logo=(ImageView)findViewById(R.id.sportblogo);
					app.setImage(logo);
					break;
				}
				
				watt.setText(String.valueOf(ConstantValue.setWatt));
				
				bar.setVisibility(View.VISIBLE);
				bar_point.setVisibility(View.VISIBLE);
				if (ConstantValue.screen_width==1920)
				{
					bar.setX(502.5f); bar.setY(727.5f);
					bar_button.setX(450f); bar_button.setY(397.5f);
					bar_point.setX(487.5f); bar_point.setY(825f);
				}
				else
				{	
					bar.setX(335f); bar.setY(485f);
					bar_button.setX(300f); bar_button.setY(265f);
					bar_point.setX(325f); bar_point.setY(550f);
				}
				SetProgram(program);
				break;
				
			case manual_mode:
				switch(ConstantValue.langauge)
				{
				case 1:
					logo=(ImageView)findViewById(R.id.sportalogo);
					app.setImage(logo,R.drawable.logo_manual);
					logo=(ImageView)findViewById(R.id.sportblogo);
					app.setImage(logo);
					break;
				case 2:
					logo=(ImageView)findViewById(R.id.sportalogo);
					
					app.setImage(logo,R.drawable.logo_manual_ch);
					logo=(ImageView)findViewById(R.id.sportblogo);
					app.setImage(logo);
					break;
				}
				bar.setVisibility(View.VISIBLE);
				bar_point.setVisibility(View.VISIBLE);
				if (ConstantValue.screen_width==1920)
				{
					bar.setX(82.5f); bar.setY(465f);
					bar_button.setX(0f); bar_button.setY(90f);
					bar_point.setX(67.5f); bar_point.setY(570f);
				}
				else
				{
					bar.setX(55f); bar.setY(310f);
					bar_button.setX(0f); bar_button.setY(60f);
					bar_point.setX(45f); bar_point.setY(380f);
				}
				SetProgram(program);
				break;
					
			case program_mode:
				switch(ConstantValue.langauge)
				{
				case 1:
					logo=(ImageView)findViewById(R.id.sportalogo);
					app.setImage(logo,R.drawable.logo_program);
					logo=(ImageView)findViewById(R.id.sportblogo);
					app.setImage(logo);
					break;
				case 2:
					logo=(ImageView)findViewById(R.id.sportalogo);
					app.setImage(logo,R.drawable.logo_program_ch);
					logo=(ImageView)findViewById(R.id.sportblogo);
					app.setImage(logo);
					break;
				}
				bar.setVisibility(View.VISIBLE);
				bar_point.setVisibility(View.VISIBLE);
				if (ConstantValue.screen_width==1920)
				{
					bar.setX(82.5f); bar.setY(465f);
					bar_button.setX(0f); bar_button.setY(90f);
					bar_point.setX(67.5f); bar_point.setY(570f);
				}
				else
				{
					bar.setX(55f); bar.setY(310f);
					bar_button.setX(0f); bar_button.setY(60f);
					bar_point.setX(45f); bar_point.setY(380f);
				}
				
				GetProgramData(); // load the chosen program
				break;
					
			case cardio_mode:
				switch(ConstantValue.langauge)
				{
				case 1:
					logo=(ImageView)findViewById(R.id.sportalogo);
					app.setImage(logo,R.drawable.logo_cardio);
					logo=(ImageView)findViewById(R.id.sportblogo);
					app.setImage(logo);
					break;
				case 2:
					logo=(ImageView)findViewById(R.id.sportalogo);
					app.setImage(logo,R.drawable.logo_cardio_ch);
					logo=(ImageView)findViewById(R.id.sportblogo);
					app.setImage(logo);
					break;
				}
				
				bar.setVisibility(View.VISIBLE);
				bar_point.setVisibility(View.VISIBLE);
				WarmUp=true;
				if (ConstantValue.screen_width==1920)
				{
					bar.setX(82.5f); bar.setY(465f);
					bar_button.setX(0f); bar_button.setY(90f);
					bar_point.setX(67.5f); bar_point.setY(570f);
				}
				else
				{
					bar.setX(55f); bar.setY(310f);
					bar_button.setX(0f); bar_button.setY(60f);
					bar_point.setX(45f); bar_point.setY(380f);
				}
				SetProgram(program);
				break;
					
			case program_suggest_mode:
				switch(ConstantValue.langauge)
				{
					case 1:
						logo=(ImageView)findViewById(R.id.sportalogo);
						app.setImage(logo,R.drawable.logoprogamsuggest);
						
						logo=(ImageView)findViewById(R.id.sportblogo);
						app.setImage(logo);
						
						break;
						
					case 2:
						logo=(ImageView)findViewById(R.id.sportalogo);
						app.setImage(logo,R.drawable.logo_progamsuggest_ch);
						logo=(ImageView)findViewById(R.id.sportblogo);
						app.setImage(logo);
						
						break;
				}
				
				// Suggest mode has no level bar; instead, its target heart rate is worked out from
				// the member's stored row.
				bar.setVisibility(View.GONE);
				bar_button.setVisibility(View.GONE);
				bar_point.setVisibility(View.GONE);
				
				SetProgram(program);
				
				// target heart rate from the member's body data
				UserDbAdapter userDB=new UserDbAdapter(this);
					userDB.open();
				// The member row is looked up by the memberID in DeliverData, and the cursor is
				// moved to that first row before any column is read.
				Cursor cursor = userDB.queryMember(DeliverData.getInt("memberID"));
				if (!cursor.isFirst()) cursor.moveToFirst();
				float FAT = 0.0f;
				
				// Column 6 divided by the square of column 5 over 100. For example, 70 and 175
				// give 70 / (1.75*1.75) = 22.86.
				float bmi=cursor.getInt(6)/(cursor.getInt(5)/100f*(cursor.getInt(5)/100f));
				
				// Column 2 selects the estimate. Above 26 both cases use 28 + (bmi-26)*0.5;
				// otherwise (bmi-22)*2 plus 20 or 30. The estimate picks 55% (up to 25.9), 75% (up
				// to 30) or 90% (above) of 220 minus column 4 as setBpm. Example: case 0 with 22.9
				// gives 21.7, so 55%; with column 4 at 40, setBpm = (int)(180*0.55) = 99.
				switch(cursor.getInt(2)){
				
				case 0:
					if(bmi>26){
						FAT = 28+(bmi-26)*0.5f;
					}
					else{
					FAT = (bmi-22)*2+20;}
					if(FAT<=25.9){
						ConstantValue.setBpm =(int) ((220-cursor.getInt(4))*0.55);
					}
					else if(FAT <=30)
					{
						ConstantValue.setBpm = (int)((220-cursor.getInt(4))*0.75);
					}
					else
					{ 
						ConstantValue.setBpm = (int) ((220-cursor.getInt(4))*0.90);
						}
					break;
				case 1:
					if(bmi>26){
						FAT = 28+(bmi-26)*0.5f;
					}
					else{
					FAT = (bmi-22)*2+30;}
					if(FAT<=25.9){
						ConstantValue.setBpm = (int)((220-cursor.getInt(4))*0.55);
					}
					else if(FAT <=30)
					{
						ConstantValue.setBpm = (int)((220-cursor.getInt(4))*0.75); 
					}
					else
					{
						ConstantValue.setBpm = (int)((220-cursor.getInt(4))*0.90);
					}
					break;
					}
				
				cursor.close();
				userDB.close();
				
				break;
		}
			
			// The frames are built after the mode switch, so they carry the level from
			// GetProgramData and, in suggest mode, the new setBpm.
			initCommandList();
			initCommandQueue();
			
			// Baseline of remaining seconds for FlashLevel; with no time target it stays 0.
			if(ConstantValue.setTime!=0)oldTime=ConstantValue.setTime*60;
			
			setViewClick(clickable);
	
	}


		public void GetProgramData()
		{
			// A PROGRAMID outside 0 to 12 leaves program13 at its all-ones default.
			switch (DeliverData.getInt(PROGRAMID))
			{
				case Program01: 
					if (ConstantValue.LevelValue==16) program13=program1;
					else program13=program1_32;
					break;
					
				case Program02:
					if (ConstantValue.LevelValue==16) program13=program2;
					else program13=program2_32;
					break;
					
				case Program03:
					if (ConstantValue.LevelValue==16) program13=program3;
					else program13=program3_32;
					break;
				
				case Program04:
					if (ConstantValue.LevelValue==16) program13=program4;
					else program13=program4_32;
					break;
					
				case Program05:
					if (ConstantValue.LevelValue==16) program13=program5;
					else program13=program5_32;
					break;
				
				case Program06:
					if (ConstantValue.LevelValue==16) program13=program6;
					else program13=program6_32;
					break;
					
				case Program07:
					if (ConstantValue.LevelValue==16) program13=program7;
					else program13=program7_32;
					break;
					
				case Program08:          
					if (ConstantValue.LevelValue==16) program13=program8;
					else program13=program8_32;
					break;	
					
				case Program09:
					if (ConstantValue.LevelValue==16) program13=program9;
					else program13=program9_32;
					break;	
					
				case Program10:					
					if (ConstantValue.LevelValue==16) program13=program10;
					else program13=program10_32;
					break;
					
				case Program11:
					if (ConstantValue.LevelValue==16) program13=program11;
					else program13=program11_32;
					break;
					
				case Program12:
					if (ConstantValue.LevelValue==16) program13=program12;
					else program13=program12_32;
					break;
					
				case Program13:	
					// The bundle array is used directly, so it has to hold a level for each of the
					// 20 columns the chart reads.
					program13=DeliverData.getIntArray("Program");
					break;
			}			
			
			SetProgram(program13);
			
			// The first column's planned level becomes the starting level, which initCommandList
			// then puts into slot 8.
			levelValue=program13[0];
			level.setText(String.valueOf(levelValue));
		}
		
		
		public void Pause()
		{
			// Does nothing while the machine already reports a pause. Otherwise it posts to the UI
			// thread: the pause frames are sent, then a dialog appears that neither the back key
			// nor an outside touch closes. Its three buttons are fully transparent over a
			// background image: resume, stop with an optional save, and home.
			if(pausesw)return;
			mmHandler.post(new Runnable(){

				@Override
				public void run() 
				{
					pauseSport();
				
				final Dialog dialog = new Dialog(SportAB.this);
				dialog.getWindow();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				if (ConstantValue.screen_width==1920)
					   dialog.setContentView(R.layout.pausedialog_1920);
				else    dialog.setContentView(R.layout.pausedialog);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);//the back key does not close it
				
				
				AbsoluteLayout al = (AbsoluteLayout)dialog.findViewById(R.id.dialog_pause);
				switch(ConstantValue.langauge){
				case 1:
					al.setBackgroundResource(R.drawable.dialog_pause);
					break;
				case 2:
					al.setBackgroundResource(R.drawable.dialog_pause_chch);
					break;	
				}
						
				Button start=(Button)dialog.findViewById(R.id.pausestart);
				start.setAlpha(0);
				start.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) 
					{ 
						Log.d("click", "start");
						// Resume sends startSport, then the dialog closes.
						startSport();
						ConstantValue.background_bt_back=false;
						dialog.cancel();
					}
					
				});
				
				Button stop=(Button)dialog.findViewById(R.id.pausestop);
				stop.setAlpha(0);
				stop.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) 
					{ 
						// Members choose whether to save; guests go straight to the summary.
						if (ConstantValue.Identity==MemberUser)
						{
							final Dialog Savedialog = new Dialog(SportAB.this);
							Savedialog.getWindow();
							Savedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							Savedialog.setCanceledOnTouchOutside(false);
							
							if (ConstantValue.screen_width==1920)
								   Savedialog.setContentView(R.layout.savedialog_1920);
							else   Savedialog.setContentView(R.layout.savedialog);
							
							AbsoluteLayout Al=(AbsoluteLayout)Savedialog.findViewById(R.id.dialog_save);
							
							switch(ConstantValue.langauge){
							case 1:
								Al.setBackgroundResource(R.drawable.dialog_save);
								break;
							case 2:
								Al.setBackgroundResource(R.drawable.dialog_save_chch);
								break;	
							}
							
							Button yes=(Button)Savedialog.findViewById(R.id.saveyes);
							yes.setAlpha(0);
							yes.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									int id = DeliverData.getInt("memberID");
									String Date = DateFormat.format("yyyy/MM/dd  HH:mm ",dtMili).toString();
									// With a distance target the display counts down, so distance
									// covered is the target minus the shown value, rounded to 0.1.
									// For example, target 5 with 3.2 shown gives 1.8. Calories
									// follow the same rule.
									float Dist=Float.parseFloat(dist.getText().toString());
									if (ConstantValue.setDist!=0) {Dist=(ConstantValue.setDist-Dist); Dist=Math.round(Dist*10)/10f;}
									GetTotalTime();
									int Cal=0;
								    if(ConstantValue.setCal==0)Cal=Integer.parseInt(cal.getText().toString());
								    else Cal=ConstantValue.setCal-Integer.parseInt(cal.getText().toString());
									NumberFormat nf = NumberFormat.getInstance();
									nf.setMaximumFractionDigits(1);
									int AvgPulse = 0;
									float AvgSpeed=0, AvgWatt=0;
									// Averages exist only when pulse was summed and at least one
									// reply arrived; otherwise all three stay 0.
									if(avgpulse!=0&&acceptcount!=0)
									{
										AvgPulse = avgpulse/acceptcount;
										AvgSpeed = FloatValueOf(avgspeed/acceptcount);
										AvgWatt = FloatValueOf(avgwatt/acceptcount);
									}
									
									RankDbAdapter rankDB = new RankDbAdapter(SportAB.this);
								   	rankDB.open();
								   	
									ConstantValue.TotalDistance = Dist;
									ConstantValue.TotalCal = Cal;
									ConstantValue.AvgPulse = AvgPulse;
									ConstantValue.AvgSpeed = AvgSpeed;
									ConstantValue.AvgWatt = AvgWatt;
									
									// For a non-1 unit the rank row gets kilometre values: 6.2
									// divided by 0.6213712 is 9.978, which rounds to 10.0. The
									// ConstantValue totals set above keep the display units.
									if (Integer.parseInt(ConstantValue.Unit)!=1)
									{
										AvgSpeed=AvgSpeed/0.6213712f;
									AvgSpeed=Math.round(AvgSpeed*10)/10f;
										Dist=Dist/0.6213712f;
									Dist=Math.round(Dist*10)/10f;
									}

							    	// Fills pulselist, speedlist and wattlist before they go into
							    	// the rank row.
							    	workoutData();	
							    	Log.d("puselist", pulselist);
							    	Log.d("speedlist", speedlist);
							    	Log.d("wattlist", wattlist);
							    	
									rankDB.writerank(id, Date, Dist, ConstantValue.TotalTime, Cal, AvgPulse, AvgSpeed, AvgWatt,pulselist,speedlist,wattlist);
									
									rankDB.close();
									
									DeliverData.putString("Date", Date);
									GoOutActivity(SportAB.this,Workout.class);
								    Savedialog.cancel(); 
									dialog.cancel();
								}
							});
							
							Button no=(Button)Savedialog.findViewById(R.id.saveno);
							no.setAlpha(0);
							no.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) { 
									float Dist=Float.parseFloat(dist.getText().toString());
									Log.d("ConstantValueDistance", String.valueOf(ConstantValue.setDist));
									if (ConstantValue.setDist!=0) {Dist=(ConstantValue.setDist-Dist); Dist=Math.round(Dist*10)/10f;Log.d("Distance", String.valueOf(Dist));}
									GetTotalTime();
									int Cal=0;
								    if(ConstantValue.setCal==0)Cal=Integer.parseInt(cal.getText().toString());
								    else Cal=ConstantValue.setCal-Integer.parseInt(cal.getText().toString());
									NumberFormat nf = NumberFormat.getInstance();
									nf.setMaximumFractionDigits(1);
									int AvgPulse = 0;
									Float AvgSpeed=0f, AvgWatt=0f;
									if(avgpulse!=0&&acceptcount!=0)
									{
										AvgPulse = avgpulse/acceptcount;
										AvgSpeed = FloatValueOf(avgspeed/acceptcount);
										AvgWatt = FloatValueOf(avgwatt/acceptcount);
									}
									
									
									ConstantValue.TotalDistance = Dist;
									ConstantValue.TotalCal = Cal;
									ConstantValue.AvgPulse = AvgPulse;
									ConstantValue.AvgSpeed = AvgSpeed;
									ConstantValue.AvgWatt = AvgWatt;
									
									GoOutActivity(SportAB.this,Workout.class);
									Savedialog.cancel();
									dialog.cancel();
								}
							});
							
							Savedialog.show();
						}
						else
						{
							float Dist=Float.parseFloat(dist.getText().toString());
							if (ConstantValue.setDist!=0) {Dist=Math.round((ConstantValue.setDist-Dist)*10)/10f; }
							GetTotalTime();
							
							int Cal=0;
						    if(ConstantValue.setCal==0)Cal=Integer.parseInt(cal.getText().toString());
						    else Cal=ConstantValue.setCal-Integer.parseInt(cal.getText().toString());
							NumberFormat nf = NumberFormat.getInstance();
							nf.setMaximumFractionDigits(1);
							int AvgPulse = 0;
							float AvgSpeed=0, AvgWatt=0;
							if(avgpulse!=0&&acceptcount!=0)
							{
								AvgPulse = avgpulse/acceptcount;
								AvgSpeed = FloatValueOf(avgspeed/acceptcount);
								AvgWatt = FloatValueOf(avgwatt/acceptcount);
							}
							
							ConstantValue.TotalDistance = Dist;
							ConstantValue.TotalCal = Cal;
							ConstantValue.AvgPulse = AvgPulse;
							ConstantValue.AvgSpeed = AvgSpeed;
							ConstantValue.AvgWatt = AvgWatt;
			
							GoOutActivity(SportAB.this,Workout.class);
							dialog.cancel();
						}
					}
				});
				
			
				Button home=(Button)dialog.findViewById(R.id.pausehome);
				home.setAlpha(0);
				home.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) { 
						Log.d("click", "home");
						// Home leaves for the main menu without a summary.
						GoOutActivity(SportAB.this,MemberGuestMain.class);			
						dialog.cancel();
						}
				});
				
				dialog.show();
				}
				
			});
	
		}
		
		private void GetTotalTime()
		{
			// Works out elapsed time as mm:ss in ConstantValue.TotalTime from page A's clock. With
			// no time target the display counts up and is used as shown. With a target it counts
			// down, so elapsed time is setTime*60 minus the remaining seconds: 20 minutes with
			// 12:30 left gives 450 s, shown as 07:30. In cardio mode, warm-up counts down from 120
			// s.
			String time="";
			if(ConstantValue.setTime==0)
			{
				if(ConstantValue.Mode==cardio_mode)
				{
					if(!WarmUp)
					{
						// After warm-up with no target, 2 minutes are added to the shown minutes
						// to cover the warm-up.
						int t = 2+Integer.parseInt(mina.getText().toString());
						time = String.format("%02d",t)+":"
						+String.format("%02d",Integer.parseInt(seca.getText().toString()));
					}
					else
					{
						int settime=120;
				    	int newtime=Integer.parseInt(mina.getText().toString())*60+Integer.parseInt(seca.getText().toString());
				    	int totaltime=settime-newtime;
						time = String.format("%02d",totaltime/60)+":"
						+String.format("%02d",totaltime-totaltime/60*60);
					}
				}
				else
				time = String.format("%02d",Integer.parseInt(mina.getText().toString()))+":"
							+String.format("%02d",Integer.parseInt(seca.getText().toString()));
				
			}
			else
			{
				if(ConstantValue.Mode==cardio_mode)
				{
					if(!WarmUp)
					{
						int settime=ConstantValue.setTime*60;
						int newtime=Integer.parseInt(mina.getText().toString())*60+Integer.parseInt(seca.getText().toString());
						// After warm-up with a target, 120 s are added for the warm-up. A
						// 20-minute target with 12:30 left gives 570 s, shown as 09:30.
						int totaltime=settime-newtime+120;
						time = String.format("%02d",totaltime/60)+":"
								+String.format("%02d",totaltime-totaltime/60*60);
					}
					else
					{
						int settime=120;
				    	int newtime=Integer.parseInt(mina.getText().toString())*60+Integer.parseInt(seca.getText().toString());
				    	int totaltime=settime-newtime;
				    	time = String.format("%02d",totaltime/60)+":"
								+String.format("%02d",totaltime-totaltime/60*60);
					}
				}
				else
				{
					int settime=ConstantValue.setTime*60;
			    	int newtime=Integer.parseInt(mina.getText().toString())*60+Integer.parseInt(seca.getText().toString());
			    	int totaltime=settime-newtime;
					time = String.format("%02d",totaltime/60)+":"
								+String.format("%02d",totaltime-totaltime/60*60);
				}
			}
			
	    	ConstantValue.TotalTime = time;
		}
	
		
		
		// build the comma separated chart lists from the recorded samples
		private void workoutData(){ 
			
			// Thins the sample lists to about 20 points. Above 40 samples it takes every (1 +
			// size/20)th: 100 samples give a step of 6 and indices 0, 6 ... 96, which is 17
			// points. From 21 to 40 samples it takes the first 20, and up to 20 it takes all. The
			// loop bounds come from the pulse list because samples are appended to all three lists
			// together.
			int jump = 1;
			for(int i=0; i<ConstantValue.speedList.size(); i++){
			    Log.d("speed", String.valueOf(ConstantValue.speedList.get(i)));
		    }
			
			if(ConstantValue.pulseList.size()>40){
				int loop = ConstantValue.pulseList.size();
				Log.d("hh", "drawLine");
					for(int i=0; i<loop;){
						pulselist=pulselist+","+ConstantValue.pulseList.get(i);
					    i = i + jump + ConstantValue.pulseList.size()/20;
			     }
					
					for(int i=0; i<loop;){
						SetSpeedData(i);
						i = i + jump + ConstantValue.speedList.size()/20;
					}
					for(int i=0; i<loop;){
						wattlist=wattlist+","+ConstantValue.wattList.get(i);
						i = i + jump + ConstantValue.wattList.size()/20;
					}
			}
			else if(ConstantValue.pulseList.size()>20){
				int loop = 20; 
				Log.d("hh", "drawLine");
					for(int i=0; i<loop; i++){
						pulselist=pulselist+","+ConstantValue.pulseList.get(i);
						SetSpeedData(i);
					}
					for(int i=0; i<loop; i++){
						wattlist=wattlist+","+ConstantValue.wattList.get(i);
					}
			}
			else{
				int loop = ConstantValue.pulseList.size();
				Log.d("hh", "drawLine");
					for(int i=0; i<loop; i++){
						pulselist=pulselist+","+ConstantValue.pulseList.get(i);
						SetSpeedData(i);
					}
					for(int i=0; i<loop; i++){
						wattlist=wattlist+","+ConstantValue.wattList.get(i);
					}
			}
		}
		
		
		private void SetSpeedData(int i)
		{
			// Appends speed sample i, capped at 99.9. For a non-1 unit it is divided by 0.6213712,
			// as on the save paths.
			float spd;
			if(Integer.parseInt(ConstantValue.Unit)==1)
			{
				spd = ConstantValue.speedList.get(i);
				if(spd>99.9)spd=99.9f;
				speedlist = speedlist + "," + spd;
			}
			else
			{
				spd = ConstantValue.speedList.get(i);
				if(spd>99.9)spd=99.9f;
				spd = spd/0.6213712f;
				speedlist = speedlist + "," + spd;
			}
		}
		
	
//----------------- button action---
		
		public void pause(View view)
		{ 
			Pause();
		} 

		
		// parse a status reply from the machine and update the display
		private void acceptmessage(String acceptmessage)
		{
			// Parses a status reply only while the machine is not paused. Fields are hex byte
			// pairs starting at character 8, and each byte is its value plus 1. The order is
			// minutes, seconds, speed (2 bytes), rpm (2), distance (2), calories (2), pulse (2),
			// watts (2), level (1), then a state byte. Each reply appends one speed, pulse and
			// watt sample, drives alerts, adopts machine level changes, checks the finish bit and
			// feeds the sums.
			if(!pausesw){
			int tmpInt = 0;
			int i=8;
			
			mina.setText(String.format("%02d", Integer.parseInt(String.valueOf(acceptmessage.charAt(i))+acceptmessage.charAt(i+1),16)-1));
			minb.setText(String.format("%02d", Integer.parseInt(String.valueOf(acceptmessage.charAt(i))+acceptmessage.charAt(i+1),16)-1));
			tmpInt=Integer.parseInt(mina.getText().toString());
			i=i+2;
			seca.setText(String.format("%02d",Integer.parseInt(String.valueOf(acceptmessage.charAt(i))+acceptmessage.charAt(i+1),16)-1));
			secb.setText(String.format("%02d",Integer.parseInt(String.valueOf(acceptmessage.charAt(i))+acceptmessage.charAt(i+1),16)-1));
			tmpInt=Integer.parseInt(seca.getText().toString());
			i=i+2;
			// Two bytes a and b give (a-1)*10, plus (b-1)/10 with (b-1)%10 as the decimal digit.
			// For example, 0x02 and 0x2A give 10 + 4.1 = 14.1. Distance and watts use the same
			// rule.
			speed.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i, i+2),16)-1)*10+
							Float.parseFloat((10*(Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1))/100+"."+(Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1)%10))); 
			ConstantValue.speedList.add(Float.parseFloat(speed.getText().toString()));
			
			i=i+4;
			// rpm, calories and pulse use (a-1)*100 + (b-1); for example, 0x02 and 0x2A give 141.
			int rpmdata=(Integer.parseInt(acceptmessage.substring(i,i+2),16)-1)*100+Integer.parseInt(acceptmessage.substring(i+2,i+4),16)-1;
			rpm.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i,i+2),16)-1)*100+Integer.parseInt(acceptmessage.substring(i+2,i+4),16)-1));
			
			i=i+4;
			dist.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i, i+2),16)-1)*10+
					Float.parseFloat((Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1)/10+"."+(Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1)%10))); 
			i=i+4;
			cal.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i, i+2),16)-1)*100+Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1)); 
			i=i+4;
			pulse.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i, i+2),16)-1)*100+Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1));
			ConstantValue.pulseList.add(Integer.parseInt(pulse.getText().toString()));
			
			// Pulse above setBpm while the level is already 1: in cardio and suggest modes, the
			// first such reply starts the chronometer and a looping alert. At timecount 28 a
			// second sound plays and the chronometer stops, so the next such reply starts the
			// cycle again. Otherwise the alert and count are cleared, unless the heart-rate dialog
			// currently owns the chronometer.
			if(Integer.parseInt(pulse.getText().toString())>ConstantValue.setBpm&&Integer.parseInt(level.getText().toString())==1)
			{
				Log.d("cardio_mode","out of setBPM");
				switch(ConstantValue.Mode){
				case cardio_mode:
					Log.d("cardio_mode timecount", String.valueOf(timecount));
					if(timecount==0)
					{
						mChronometer.setBase(SystemClock.elapsedRealtime());
						timecount=0;
						mChronometer.start();
						GameSound.StopBG();
						GameSound.PlayLoopBG(this, R.raw.alert_two);
					}
					if(timecount==28)
					{ timecount=0;mChronometer.stop();mChronometer.setBase(SystemClock.elapsedRealtime()); 
					GameSound.StopBG();
					GameSound.PlayBG(this, R.raw.alert_six);
					}
					break;
				case program_suggest_mode:
					if(timecount==0)
					{
						mChronometer.setBase(SystemClock.elapsedRealtime());
						timecount=0;
						mChronometer.start();
						GameSound.StopBG();
						GameSound.PlayLoopBG(this, R.raw.alert_two);
					}
					if(timecount==28)
					{ GameSound.StopBG();
					GameSound.PlayBG(this, R.raw.alert_six);
					timecount=0;mChronometer.stop();mChronometer.setBase(SystemClock.elapsedRealtime()); }
					break;
				
				}
			}
			else
			{
				switch(ConstantValue.Mode){
				case cardio_mode:
				case program_suggest_mode:
					
					Log.d("outofpulse", "outofpulse");
					if(!needheart.isShowing()){
					if(showdialog!=1){
						if(timecount!=0)
						{ mChronometer.stop();mChronometer.setBase(SystemClock.elapsedRealtime()); timecount=0;
						GameSound.StopBG();
						}
					}}
					break;
				
				}
				
			}
			//pulse
			if(Integer.parseInt(pulse.getText().toString())==0)
			{
				// Zero pulse: the first such reply opens the heart-rate dialog and starts the
				// chronometer. Later replies hide the dialog at 5, 15 and 25 and show it again at
				// 10 and 20, so it blinks. At 28 (cardio) or 29 (suggest) a second sound plays and
				// the chronometer stops. Suggest mode also starts a looping alert when the dialog
				// first opens.
				switch(ConstantValue.Mode){
				case cardio_mode:
					if(!needheart.isShowing()&&showdialog==0)
					{ Log.d("dialog", "needheart");needheart.show();mChronometer.setBase(SystemClock.elapsedRealtime());timecount=0;mChronometer.start();
					 showdialog=1;}
						else {
							Log.d("vvv", "need heart rate"+timecount);
							if(timecount==5||timecount==15||timecount==25)
								if(needheart.isShowing())
								needheart.cancel();
						    if(timecount==10||timecount==20){
						    	if(!needheart.isShowing()){
								needheart.show();}
						    }
							    
							if(timecount==28){GameSound.StopBG();
							GameSound.PlayBG(this, R.raw.alert_six);
							timecount=0; mChronometer.stop();
							mChronometer.setBase(SystemClock.elapsedRealtime());}
							
							
						}
						break;
				case program_suggest_mode:
					if(!needheart.isShowing()&&showdialog==0)
					{needheart.show();mChronometer.setBase(SystemClock.elapsedRealtime());timecount=0;mChronometer.start();GameSound.StopBG();
					GameSound.PlayLoopBG(this, R.raw.alert_two);
					showdialog=1;}
						else {
							Log.d("vvv", "need heart rate "+timecount);
							if(timecount==5||timecount==15||timecount==25)
								if(needheart.isShowing())
									needheart.cancel();
							
								if(timecount==10||timecount==20){
									if(!needheart.isShowing())
										needheart.show();}
							   
							if(timecount==29){GameSound.StopBG();
							GameSound.PlayBG(this, R.raw.alert_six);
								timecount=0; mChronometer.stop();
							mChronometer.setBase(SystemClock.elapsedRealtime());}

						}
						break;
				
				}

				if (heart.getAnimation()!=null)
					heart.clearAnimation();
			}
			else{
				// A nonzero pulse closes the dialog and stops its count and sound. It also sets
				// the heart animation period: 400 ms above 100 bpm, 500 ms otherwise.
				showdialog=0;
				if(needheart.isShowing())
				{ needheart.cancel();
				timecount=0; mChronometer.stop();
				mChronometer.setBase(SystemClock.elapsedRealtime());GameSound.StopBG();}
				if (heart.getAnimation()==null)
				{
					if (Integer.parseInt(pulse.getText().toString())>100)
					{
						AnimationHelper.toSmall().setDuration(400);
						heart.setAnimation(AnimationHelper.toSmall());
					} else
					{
						AnimationHelper.toSmall().setDuration(500);
						heart.setAnimation(AnimationHelper.toSmall());
					}
				}
				else
				{
					if (Integer.parseInt(pulse.getText().toString())>100)
						heart.getAnimation().setDuration(400);
					else
						heart.getAnimation().setDuration(500);
				}
			}//根據pulse改變圖片的縮小速度
				
			i=i+4; 
			// Watts are decoded by the same rule as speed.
			float w=(Integer.parseInt(acceptmessage.substring(i, i+2),16)-1)*10.0f+
					Float.parseFloat((Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1)/10+"."+(Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1)%10);
			
			switch(ConstantValue.Mode)
			{
			// In watt mode, a reading more than half the target away while the pedals turn (rpm
			// above 0) shows "---" and loops an alert. At timecount 60 the alert switches to
			// another looping sound, and at 90 everything stops. For example, a target of 100
			// tolerates 50 to 150. A reading of 0 changes nothing here.
			case watt_mode:
				if(w>0){
					if((w-ConstantValue.setWatt>ConstantValue.setWatt*0.5||
					w-ConstantValue.setWatt<-ConstantValue.setWatt*0.5)
					&&rpmdata>0
					)
					{
						Log.d("watt_mode", "over spec");
					watt.setText("---");
					if (timecount==0)
					{
						Log.d("watt_mode", "chronometer start");
						                 mChronometer.setBase(SystemClock.elapsedRealtime());
						                 timecount=0;
						mChronometer.start();
						GameSound.StopBG();
						GameSound.PlayLoopBG(this, R.raw.alert_three);
					}
					if(timecount==60){
					 GameSound.StopBG();
					GameSound.PlayLoopBG(this, R.raw.alert_six);	
					}
					if(timecount==90)
					{ 
						 mChronometer.stop(); 
						 mChronometer.setBase(SystemClock.elapsedRealtime()); 
						 timecount=0;
						 GameSound.StopBG();	 
					  }
					}
					else
					{
						watt.setText(String.valueOf(ConstantValue.setWatt));
						Log.d("watt_mode", "without over spec");
					mChronometer.stop();
					mChronometer.setBase(SystemClock.elapsedRealtime());
					timecount=0;
					GameSound.StopBG();
					}
				}
				break;
			
			default:
				watt.setText(String.valueOf(w));
				break;
			}
			
			// Every reply adds a watt sample, even while "---" is shown.
			ConstantValue.wattList.add(w);
			
			i=i+4;
			
			// follow level changes reported by the machine
			switch(ConstantValue.Mode){
			// The level byte is the machine's current level. A change is taken over in watt mode,
			// in cardio mode after warm-up, and in suggest mode. levelValue and the current column
			// follow it, all columns are redrawn at that level, and the level frame is sent back.
			case watt_mode:
				if(Integer.parseInt(level.getText().toString())!=Integer.parseInt(acceptmessage.substring(i, i+2),16)-1)
				{
					level.setText(String.valueOf(Integer.parseInt(acceptmessage.substring(i, i+2),16)-1));
					levelValue=Integer.parseInt(level.getText().toString());
					program13[time]=Integer.parseInt(level.getText().toString());
					for(int h=0;h<Attainment;h++)
					{
						UpDown((levelMax-program13[time])*Attainment+h);
					}
					setLevel();
				}
				
				break;
				
			case cardio_mode:
				if(!WarmUp&&Integer.parseInt(level.getText().toString())!=Integer.parseInt(acceptmessage.substring(i, i+2),16)-1)
				{
					level.setText(String.valueOf(Integer.parseInt(acceptmessage.substring(i, i+2),16)-1));
					levelValue=Integer.parseInt(level.getText().toString());
					program13[time]=Integer.parseInt(level.getText().toString());
					for(int h=0;h<Attainment;h++)
					{
						UpDown((levelMax-program13[time])*Attainment+h);
					}
					setLevel();
				}
				break;
				
			case program_suggest_mode:
				if(Integer.parseInt(level.getText().toString())!=Integer.parseInt(acceptmessage.substring(i, i+2),16)-1)
				{
					level.setText(String.valueOf(Integer.parseInt(acceptmessage.substring(i, i+2),16)-1));
					levelValue=Integer.parseInt(level.getText().toString());
					program13[time]=Integer.parseInt(level.getText().toString());
					for(int h=0;h<Attainment;h++)
					{
						UpDown((levelMax-program13[time])*Attainment+h);
					}
					setLevel();
				}
				break;
			
		}
			
			i=i+2;
			
			Log.d("Data17", String.valueOf(Integer.parseInt(acceptmessage.substring(i, i+2),16)-1));
			
			
			// State byte, minus 1. A zero high nibble means warm-up, and leaving warm-up hides the
			// level bar; bit 0 at 0 means the workout ended. For example, byte 0x12 gives 0x11:
			// past warm-up and still running.
			int data17 = Integer.parseInt(acceptmessage.substring(i, i+2),16)-1;
			if((data17&240)==0)
			{
				WarmUp=true;
			}
			else
			{
				if(WarmUp)
				{
					bar.setVisibility(View.GONE);
					bar_button.setVisibility(View.GONE);
					bar_point.setVisibility(View.GONE);
				}
				WarmUp=false;
			}
			
			// On finish, the pause frames go out and applause plays if a target was reached (time
			// at 00:00, or distance or calories at 0). The heart dialog closes and the sender
			// stops. Members then get the save dialog; guests get the summary filled in and move
			// to Workout.
			if((data17&1)==0) //finish
			{
				ConstantValue.background_bt_back=true;
				
				pauseSport();
				
				if((ConstantValue.setTime!=0||ConstantValue.setDist!=0||ConstantValue.setCal!=0)
						&&(Integer.parseInt(mina.getText().toString())==0&&Integer.parseInt(seca.getText().toString())==0||Float.parseFloat(dist.getText().toString())==0
						||Integer.parseInt(cal.getText().toString())==0)
						&&!terminate)
				{
					GameSound.PlayBG(this, R.raw.applause_sound);
				}
				if(needheart.isShowing())
				{
				needheart.cancel();}
				
				if(!terminate)
				terminate=true;
				
				if(ConstantValue.Identity==MemberUser) { MemberSaveProcess();
				}	
				else
				{
					float Dist=Float.parseFloat(dist.getText().toString());
					if (ConstantValue.setDist!=0) {Dist=(ConstantValue.setDist-Dist); Dist=Math.round(Dist*10)/10.0f;}
					GetTotalTime();
						
			    	
			    	int Cal=0;
				    if(ConstantValue.setCal==0)Cal=Integer.parseInt(cal.getText().toString());
				    else Cal=ConstantValue.setCal-Integer.parseInt(cal.getText().toString());
				    
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(1);

					int AvgPulse = 0;
					Float AvgSpeed=0f, AvgWatt=0f;
					if(avgpulse!=0&&acceptcount!=0)
					{
						AvgPulse = avgpulse/acceptcount;
						AvgSpeed = FloatValueOf(avgspeed/acceptcount);
						AvgWatt = FloatValueOf(avgwatt/acceptcount);
					}

					
					ConstantValue.TotalDistance = Dist;
					ConstantValue.TotalCal = Cal;
					ConstantValue.AvgPulse = AvgPulse;
					ConstantValue.AvgSpeed = AvgSpeed;
					ConstantValue.AvgWatt = AvgWatt;

					GoOutActivity(SportAB.this,Workout.class);
				}
			}
			
			
			// These sums feed the averages. A "---" watt display adds nothing to avgwatt but still
			// counts in acceptcount.
			avgpulse=avgpulse+Integer.parseInt(pulse.getText().toString());
			avgspeed=avgspeed+Float.parseFloat(speed.getText().toString());
			if(!watt.getText().toString().equals("---"))
			avgwatt=avgwatt+Float.parseFloat(watt.getText().toString());
			acceptcount++;
			
			// Runs after the level handling, so a column change records the newest level.
			FlashLevel();}
		}
		
		
		private void MemberSaveProcess() 
		{
			// Save dialog for a member whose run has finished; it cannot be dismissed without a
			// choice. Yes writes a rank row (kilometre values, thinned sample strings and the
			// start date) and opens Workout with "Date" added to the bundle. No only fills the
			// ConstantValue summary and opens Workout.
			final Dialog Savedialog = new Dialog(SportAB.this);
			Savedialog.getWindow();
			Savedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Savedialog.setCanceledOnTouchOutside(false);
			Savedialog.setCancelable(false);//the back key does not close it
			
			if (ConstantValue.screen_width==1920)
				   Savedialog.setContentView(R.layout.savedialog_1920);
			else   Savedialog.setContentView(R.layout.savedialog);
			
			AbsoluteLayout Al=(AbsoluteLayout)Savedialog.findViewById(R.id.dialog_save);
			switch(ConstantValue.langauge){
			case 1:
				Al.setBackgroundResource(R.drawable.dialog_save);
				break;
			case 2:
				Al.setBackgroundResource(R.drawable.dialog_save_chch);
				break;	
			}
			
			Button yes=(Button)Savedialog.findViewById(R.id.saveyes);
			yes.setAlpha(0);
			yes.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) { 
					int id = DeliverData.getInt("memberID");
					String Date = DateFormat.format("yyyy/MM/dd  HH:mm ",dtMili).toString();
					
					float Dist=Float.parseFloat(dist.getText().toString());
					if (ConstantValue.setDist!=0) {Dist=(ConstantValue.setDist-Dist); Dist=Math.round(Dist*10)/10f;}
					GetTotalTime();
					int cals=0;
					if(ConstantValue.setCal==0)cals=Integer.parseInt(cal.getText().toString());
				    else cals = ConstantValue.setCal-Integer.parseInt(cal.getText().toString());
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(1);
					int AvgPulse = 0;
					Float AvgSpeed=0f, AvgWatt=0f;
					if(avgpulse!=0&&acceptcount!=0)
					{
						AvgPulse = avgpulse/acceptcount;
						AvgSpeed = FloatValueOf(avgspeed/acceptcount);
						AvgWatt = FloatValueOf(avgwatt/acceptcount);
					}
					
					RankDbAdapter rankDB = new RankDbAdapter(SportAB.this);
				   	rankDB.open();
					ConstantValue.TotalDistance = Dist;
					ConstantValue.TotalCal = cals;
					ConstantValue.AvgPulse = AvgPulse;
					ConstantValue.AvgSpeed = AvgSpeed;
					ConstantValue.AvgWatt = AvgWatt;
					// as on the other save paths, the rank table keeps kilometres
					if (Integer.parseInt(ConstantValue.Unit)!=1)
					{
					AvgSpeed=AvgSpeed/0.6213712f;
					AvgSpeed=Math.round(AvgSpeed*10)/10f;
					Dist=Dist/0.6213712f;
					Dist=Math.round(Dist*10)/10f;
					}
			    	workoutData();	
			    	Log.d("puselist", pulselist);
			    	Log.d("speedlist", speedlist);
			    	Log.d("wattlist", wattlist);
			    	
					rankDB.writerank(id, Date, Dist, ConstantValue.TotalTime, cals, AvgPulse, AvgSpeed, AvgWatt,pulselist,speedlist,wattlist);
				    
					rankDB.close();
					DeliverData.putString("Date", Date);
					GoOutActivity(SportAB.this,Workout.class);
				    Savedialog.cancel(); 
				   
				}
			});
			
			Button no=(Button)Savedialog.findViewById(R.id.saveno);
			no.setAlpha(0);
			no.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) { 
					float Dist=Float.parseFloat(dist.getText().toString());
					if (ConstantValue.setDist!=0) {Dist=Math.round((ConstantValue.setDist-Dist)*10)/10f; }
					GetTotalTime();
					int cals=0;
					if(ConstantValue.setCal==0)cals=Integer.parseInt(cal.getText().toString());
				    else cals=ConstantValue.setCal-Integer.parseInt(cal.getText().toString());
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(1);
					int AvgPulse = 0;
					Float AvgSpeed=0f, AvgWatt=0f;
					if(avgpulse!=0&&acceptcount!=0)
					{
						AvgPulse = avgpulse/acceptcount;
						AvgSpeed = FloatValueOf(avgspeed/acceptcount);
						AvgWatt = FloatValueOf(avgwatt/acceptcount);
					}
					
					ConstantValue.TotalDistance = Dist;
					ConstantValue.TotalCal = cals;
					ConstantValue.AvgPulse = AvgPulse;
					ConstantValue.AvgSpeed = AvgSpeed;
					ConstantValue.AvgWatt = AvgWatt;
					GoOutActivity(SportAB.this,Workout.class);
					Savedialog.cancel();
				}
			});
			
			Savedialog.show();
		
		}
		
		// move the current chart column with distance or elapsed time
		private void FlashLevel()
		{
			// With no time target, columns follow distance covered: each 0.1 moves one column, and
			// the index wraps after 20 columns, so 0.35 gives column 3. The column moves only when
			// distance grows and no A9 history is pending.
			if(ConstantValue.setTime==0){
				// With a distance target the display counts down, so the distance covered is used.
				float Dist=Float.parseFloat(dist.getText().toString());
				if (ConstantValue.setDist!=0) {Dist=(ConstantValue.setDist-Dist); Dist=Math.round(Dist*10)/10f;}
				if(ConstantValue.A9DataTime==0)
				if(Dist>oldDist)
				{
					// The old column is worked out from oldDist before it is updated, so its blink
					// is cleared before the new one starts.
					stopProgramAnim((int)((oldDist/.1f))%Attainment);
					oldDist=Dist;
					startProgramAnim((int)((oldDist/.1f))%Attainment);
					time=(int)((oldDist/.1f))%Attainment;
					// Effects of a column change by mode. Watt, cardio and suggest copy the shown
					// level into the new column and redraw all columns at it; watt mode also
					// resends it. Manual fills the whole program with the shown level. Program
					// mode loads the new column's planned level and sends it.
					switch(ConstantValue.Mode){
						case watt_mode:
							program13[time]=Integer.parseInt(level.getText().toString());
							level.setText(String.valueOf(program13[time]));
							for(int h=0;h<Attainment;h++){
								UpDown((levelMax-program13[time])*Attainment+h);
							}
							setLevel();
							break;
						case manual_mode:
							for(int h=0;h<program13.length;h++)
							{
								program13[h]=Integer.parseInt(level.getText().toString());
							}
							break;
						case program_mode:
							levelValue=program13[time];
							level.setText(String.valueOf(levelValue));
							setLevel();
							break;
						case cardio_mode:
							program13[time]=Integer.parseInt(level.getText().toString());
							for(int h=0;h<Attainment;h++){
								UpDown((levelMax-program13[time])*Attainment+h);
							}
							break;
							
						case program_suggest_mode:
							program13[time]=Integer.parseInt(level.getText().toString());
							for(int h=0;h<Attainment;h++){
								UpDown((levelMax-program13[time])*Attainment+h);
							}
							break;
					}
				}
			}
			else
			{
				if(ConstantValue.A9DataTime==0){
				// With a time target each column lasts setTime*60/20 seconds, so 20 minutes gives
				// 60 s. Once at least that much time has passed since oldTime, the column becomes
				// elapsed/range modulo 20. With 17:30 left, 150 s have elapsed, giving column 2.
				int range=ConstantValue.setTime*60/Attainment;
				int nowtime=Integer.parseInt(mina.getText().toString())*60+Integer.parseInt(seca.getText().toString());
				
				Log.d("nowtime---", ""+ nowtime);
				Log.d("oldTime---", ""+ oldTime);
				Log.d("ConstantValue.setTime * 60 / Attainment", ""+ ConstantValue.setTime*60/Attainment);
					
				if(oldTime-(Integer.parseInt(mina.getText().toString())*60+Integer.parseInt(seca.getText().toString()))>=ConstantValue.setTime*60/Attainment)
				{
					Log.d("(ConstantValue.setTime*60-oldTime) / range", ""+ (ConstantValue.setTime*60-oldTime) / range);
					Log.d("(ConstantValue.setTime*60-nowtime) / range", ""+ (ConstantValue.setTime*60-nowtime) / range);
					
					// The previous column's blink is taken from oldTime before oldTime moves to
					// nowtime.
					stopProgramAnim((ConstantValue.setTime*60-oldTime) / range);
					startProgramAnim((ConstantValue.setTime*60-nowtime) / range);
					oldTime=nowtime;
					time=((ConstantValue.setTime*60-nowtime) / range)%Attainment;
					Log.d("time", ""+ time);
					
					switch(ConstantValue.Mode){
						case watt_mode:
							program13[time]=Integer.parseInt(level.getText().toString());
							level.setText(String.valueOf(program13[time]));
							for(int h=0;h<Attainment;h++){
								UpDown((levelMax-program13[time])*Attainment+h);
							}
							setLevel();
							break;
						case manual_mode:
							for(int h=0;h<program13.length;h++)
								program13[h]=Integer.parseInt(level.getText().toString());
							break;
						case program_mode:
							levelValue=program13[time];
							level.setText(String.valueOf(levelValue));
							setLevel();
							break;
						case cardio_mode:
							program13[time]=Integer.parseInt(level.getText().toString());
							for(int h=0;h<Attainment;h++){
								UpDown((levelMax-program13[time])*Attainment+h);
							}
							break;
						case program_suggest_mode:
							program13[time]=Integer.parseInt(level.getText().toString());
							for(int h=0;h<Attainment;h++){
								UpDown((levelMax-program13[time])*Attainment+h);
							}
							break;
					}
						}
				}
				}
		}
	
			/**
			 * Blinks one chart column, covering the cells at time, time+20 and so on for Level
			 * rows, so the time-bar cell is left out. The parameter hides the field of the same
			 * name. stopProgramAnim clears the same cells.
			 */
			public void startProgramAnim(int time)
			{

				for(int i=0;i<Level;i++){
					list.get(time).setAnimation(AnimationHelper.alphaAnimation());
					time+=Attainment;
				}
			}
			public void stopProgramAnim(int time)
			{
				for(int i=0;i<Level;i++){
					list.get(time).clearAnimation();
					time+=Attainment;
				}
			}
			public void showToast(String command)
			{
				// Posts through mmHandler so a worker thread can call it; command is read inside
				// the runnable, which Java allows because it is effectively final.
				mmHandler.post(new Runnable(){
					@Override
					public void run() 
					{
						 Toast toast=Toast.makeText(getApplicationContext(), command, Toast.LENGTH_SHORT);
						 toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 0, 0);
						 toast.show();
					}
				});
			}
			public void showDialog()
			{
				// Posted to the UI thread; the button, whose text is kept as it stands, finishes
				// the activity.
				mmHandler.post(new Runnable(){
					@Override
					public void run() 
					{
				AlertDialog.Builder builder = new AlertDialog.Builder(SportAB.this);
				builder.setTitle("Bluetooth Disconnected");
				builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialogInterface, int i) {
	                	Log.d("finish", "FINISH4");
	                	finish();
	                }   
	            });
				AlertDialog dialog = builder.create();
				dialog.show();
					}});
			}
			
		// sends the queued commands to the machine until terminated
		public void threadConnect()
		{
			// The loop waits 2 s, then on each pass does three things. It stops after 10 sends
			// with no accepted reply, unless paused. Under the activity's lock it sends the head
			// frame. It then sleeps outside the lock, so receivers and UI methods can take it. The
			// thread object goes into the inherited thread field.
			thread = new Thread(new Runnable(){
				public void run(){
					connection=0;
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					Log.d("threadConnect terminate",""+terminate);
					while(!terminate)
					{
						// Receivers reset connection to 0 on each accepted reply, so reaching 10
						// means ten sends in a row went unanswered; during a pause the count is
						// cleared instead.
						if(connection==10){
							if(pausesw)
								connection=0;
							else
							terminate=true;
						}
					// The queue and list are read and changed under the screen's lock.
					synchronized (SportAB.this) { if (terminate) break;
						Log.d("commandQueue size", ""+commandQueue.size());
					Integer cmd = commandQueue.peek();
					
					
					if(cmd!=null&&!isError){
							// Debug echo of the next frame, run on the UI thread. It checks
							// terminate because onDestroy may have nulled the queue before the
							// runnable runs.
							appcommand.post(new Runnable(){
							@Override
							public void run() 
							{
								if (terminate) return;//the queue is gone once the screen is destroyed
								Integer next = commandQueue.peek();
								if(next != null && !terminate){
									appcommand.setText(commandList.get(next.intValue()) + "\n" + appcommand.getText().toString());
								}
							}
						});
						
						if(ConstantValue.inAPP)
						{
								// A frame leaves the queue only once the previous one has been
								// answered (SendCommand false); until then OldCommand is sent
								// again on each pass. When the queue empties, slot A2B2 is added,
								// so status requests keep going.
								if (!SendCommand)
								{
									OldCommand = commandList.get(cmd.intValue());
									SendCommand = true;
									commandQueue.poll();
									
									
									if(commandQueue.peek()==null)
									{
										commandQueue.add(A2B2);
									}
									
								}
								
								sendCommand(OldCommand);
								connection+=1;				
								// A longer gap is used while A9 history data is expected.
								if (ConstantValue.A9DataTime!=0)
								sleepTime=1000;
								else
								sleepTime=500;
						}
					}
					else
					{
						Log.d("error---1", "\ufffdL\ufffd\ufffdO\ufffd\u03b5o\ufffd\u037f\ufffd~");
						Log.d("c=", "-- "+cmd+" --");
						// With an empty queue, or after an Error reply, nothing is sent and a
						// status request is queued instead.
						commandQueue.add(2);
					}
					}
					try {
						Thread.sleep(sleepTime);
					}
					catch(Exception e) {e.printStackTrace(); }
				}
			}});
		}
		
		
//-----------------Receiver--------	
		
		private void GetSpeedAVG(String acceptmessage)
		{
			// Fills the gap covered by an A9 history reply. extratime is the seconds between the
			// time kept in OldMinTime/OldSecTime and the time now shown, capped at 72000. It
			// appends two samples per second: the first 1200 repeat the last stored speed, and
			// each later block of 1200 reads the next 4-hex field, with i moving from 4 to 8 at
			// sample 1200. It must run before the pulse and watt fills, and the list must already
			// hold a sample.
			int i=4;
		    ConstantValue.NewMinTime=Integer.parseInt(mina.getText().toString());
			ConstantValue.NewSecTime=Integer.parseInt(seca.getText().toString());
			if(ConstantValue.setTime!=0)
				ConstantValue.extratime = ConstantValue.OldMinTime*60+ConstantValue.OldSecTime-(ConstantValue.NewMinTime*60+ConstantValue.NewSecTime);
			else ConstantValue.extratime = ConstantValue.NewMinTime*60+ConstantValue.NewSecTime-(ConstantValue.OldMinTime*60+ConstantValue.OldSecTime);
		
			if(ConstantValue.extratime>72000)ConstantValue.extratime=72000;
			Log.d("GetSpeedAVG extratime", ""+ConstantValue.extratime);
			
			for (int cnt=0;cnt<ConstantValue.extratime*2;cnt++)
			{
				if (cnt%1200==0&&cnt>=1200) i=i+4;
				if(cnt<1200)
					ConstantValue.speedList.add(ConstantValue.speedList.get(ConstantValue.speedList.size()-1));
				else
				{
				Log.d("speedList",""+((Integer.parseInt(acceptmessage.substring(i, i+2),16)-1)*10+
						Float.parseFloat((Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1)/10+"."+(Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1)%10))); 
				ConstantValue.speedList.add((Integer.parseInt(acceptmessage.substring(i, i+2),16)-1)*10+
						Float.parseFloat((Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1)/10+"."+(Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1)%10)); 
				}
			}
		
		}
		
	
		
		private void GetPulseAVG(String acceptmessage)
		{
			// Same pattern for pulse, using the (a-1)*100+(b-1) rule and the extratime left by
			// GetSpeedAVG. For example, extratime 900 gives 1800 samples: 1200 copies, then 600
			// from the field at character 8.
			int i=4;
			Log.d("GetPulseAVG extratime", ""+ConstantValue.extratime);
			for(int cnt=0;cnt<ConstantValue.extratime*2;cnt++)
			{
				if (cnt%1200==0&&cnt>=1200) i=i+4;
				if(cnt<1200)
				{
				ConstantValue.pulseList.add(ConstantValue.pulseList.get(ConstantValue.pulseList.size()-1));
				}
				else
				{
					Log.d("pulseList",""+((Integer.parseInt(acceptmessage.substring(i, i+2),16)-1)*100+Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1)); 
					ConstantValue.pulseList.add((Integer.parseInt(acceptmessage.substring(i, i+2),16)-1)*100+Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1); 
				}
			}
		
			
		}
		
		
		
		private void GetWattAVG(String acceptmessage)
		{
			// Same pattern for watts, decoded like speed; it runs last of the three.
			int i=4;
			Log.d("GetWattAVG extratime", ""+ConstantValue.extratime);
			for(int cnt=0;cnt<ConstantValue.extratime*2;cnt++)
			{
				if (cnt%1200==0&&cnt>=1200) i=i+4;
			if(cnt<1200)
				ConstantValue.wattList.add(ConstantValue.wattList.get(ConstantValue.wattList.size()-1));
			else
			{
				float w=(Integer.parseInt(acceptmessage.substring(i, i+2),16)-1)*10+
						Float.parseFloat((Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1)/10+"."+(Integer.parseInt(acceptmessage.substring(i+2, i+4),16)-1)%10);
				Log.d("wattList",""+w); 
				ConstantValue.wattList.add(w);
			}
			}
		}

	public class MyReceiver extends BroadcastReceiver{
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	// Echoes each reply to the debug view. Only a reply whose checksum holds clears
	        	// SendCommand and connection, letting the sender move on to the next frame. Status
	        	// replies are parsed only after the countdown. A5B5 replies set the pause state,
	        	// and Error stops sending and empties the queue.
	        	Log.d("MyReceiver", "Get msg");
	        	String acceptMessage = intent.getExtras().getString("acceptMessage");
	        	
	        	mocommand.setText(acceptMessage + "\n"+mocommand.getText().toString());
	        	
	        	if(isChecksumCorrect(acceptMessage))
	        	{
	        		Log.d(CommandType, ""+intent.getIntExtra(CommandType,A0B0));
	        		SendCommand=false;
	        		connection=0;
	        		DisconnectionFlag=0;
	    			
	        	switch(intent.getIntExtra(CommandType,Error))
	        	{
	        	case A2B2:
	        		if(count_for_start==0)
	        			acceptmessage(acceptMessage);
	        		break;
	        	
	        	case A4B4:
	        		break;
	        	
	        	case A5B5: 
	        		// Characters 8 and 9 are read as decimal minus 1: 2 means paused (the pause
	        		// path sends the F0A5 frame with 03), and 1 means running (resume sends the
	        		// one with 02).
	        		if(Integer.parseInt(String.valueOf(acceptMessage.subSequence(8, 10)))-1==2)
	        		{
	            		pausesw=true;
	            		pausesw1=false;
	            		Log.d("pausesw", "true");
	            		if (heart.getAnimation()!=null) heart.clearAnimation();
	        		}
	        		if(Integer.parseInt(String.valueOf(acceptMessage.subSequence(8, 10)))-1==1)
	        		{
	            		pausesw=false;
	            		startsw=false;
	            		Log.d("pausesw", "false");
	        		}
	        		break;
	        		
	        	case Error:
	        		
	        		DisconnectionFlag=0;
	            	isError=true;
	        		// Takes the same lock as the sender before clearing the queue.
	        		synchronized (SportAB.this) { commandQueue.clear(); }
	        		break;
	        		
	        	default:Log.d("Command", "OKOK");isCorrect=true;
	        	}	
	        	}
	        	else Log.d("fff", "Checksum error");
	        Log.d("MyReceiver aa", acceptMessage);
	        }
	    }
	
	/**
	 * The dialog cannot be cancelled; its button goes through BackPage1, which leaves this
	 * activity (for a member, once the save dialog is answered).
	 */
	public class ConnectLostReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d("SportAB", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(SportAB.this);
			connect_lost_builder.setCancelable(false);
			
			// Returning false leaves key handling to the dialog's defaults; setCancelable(false)
			// already keeps the back key from closing it.
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					
					return false;
				}
			});
			if(ConstantValue.langauge==1){
			connect_lost_builder.setMessage("Bluetooth connection is lost");
			connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	
                 	BackPage1();
                } 
            });
			}
			else {
				// Message and button text for any language other than 1, kept as they stand.
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	
	                 	BackPage1();
	                   
	                } 
	            });
			}
			AlertDialog lost_dialog = connect_lost_builder.create();
			lost_dialog.show();
		}
		  
	}

	private void BackPage1()
	{
		// Guests go straight to the end page, and members get a save dialog; either way
		// BtconnectLost is set. The time is computed inline: with no target the shown mm:ss is
		// used as is, and with a target it is setTime*60 minus the remaining seconds, with no
		// cardio warm-up adjustment. Both buttons end on MemberGuestEndPage, not Workout.
		if(ConstantValue.Identity!=MemberUser)
		{
			GoOutActivity(this,MemberGuestEndPage.class);
			ConstantValue.BtconnectLost=true;
		}
		else
		{
			final Dialog Savedialog = new Dialog(this);
			Savedialog.getWindow();
			Savedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Savedialog.setCanceledOnTouchOutside(false);
			Savedialog.setCancelable(false);//the back key does not close it
			
			if (ConstantValue.screen_width==1920)
				   Savedialog.setContentView(R.layout.savedialog_1920);
			else    Savedialog.setContentView(R.layout.savedialog);
			
			AbsoluteLayout Al=(AbsoluteLayout)Savedialog.findViewById(R.id.dialog_save);
			switch(ConstantValue.langauge){
			case 1:
				Al.setBackgroundResource(R.drawable.dialog_save);
				break;
			case 2:
				Al.setBackgroundResource(R.drawable.dialog_save_chch);
				break;	
			}
			
			Button yes=(Button)Savedialog.findViewById(R.id.saveyes);
			yes.setAlpha(0);
			yes.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) { 
			
					int id = DeliverData.getInt("memberID");
					String Date = DateFormat.format("yyyy/MM/dd  HH:mm ",dtMili).toString();
					
					float Dist=Float.parseFloat(dist.getText().toString());
					if (ConstantValue.setDist!=0) {Dist=(ConstantValue.setDist-Dist); Dist=Math.round(Dist*10)/10f;}
					NumberFormat nf;
					String Time=null;
					if(ConstantValue.setTime==0)
						Time=mina.getText().toString()+":"+seca.getText().toString();
						else
						{
							int settime=ConstantValue.setTime*60;
					    	int newtime=Integer.parseInt(mina.getText().toString())*60+Integer.parseInt(seca.getText().toString());
					    	int totaltime=settime-newtime;
					    	Time = String.format("%02d",totaltime/60)+":"+String.format("%02d",totaltime-totaltime/60*60);
						}
					int Cal=0;
				    if(ConstantValue.setCal==0)Cal=Integer.parseInt(cal.getText().toString());
				    else Cal=ConstantValue.setCal-Integer.parseInt(cal.getText().toString());
					nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(1);
					int AvgPulse = 0;
					Float AvgSpeed=0f, AvgWatt=0f;
					if(avgpulse!=0&&acceptcount!=0)
					{
						AvgPulse = avgpulse/acceptcount;
						AvgSpeed = FloatValueOf(avgspeed/acceptcount);
						AvgWatt = FloatValueOf(avgwatt/acceptcount);
					}
					
					RankDbAdapter rankDB = new RankDbAdapter(SportAB.this);
				   	rankDB.open();
					ConstantValue.TotalTime = Time;
					ConstantValue.TotalDistance = Dist;
					ConstantValue.TotalCal = Cal;
					ConstantValue.AvgPulse = AvgPulse;
					ConstantValue.AvgSpeed = AvgSpeed;
					ConstantValue.AvgWatt = AvgWatt;
					
					if (Integer.parseInt(ConstantValue.Unit)!=1)
					{
					AvgSpeed=AvgSpeed/0.6213712f;
					AvgSpeed=Math.round(AvgSpeed*10)/10f;
					Dist=Dist/0.6213712f;
					Dist=Math.round(Dist*10)/10f;
					}
					workoutData();	
			    	Log.d("puselist", pulselist);
			    	Log.d("speedlist", speedlist);
			    	Log.d("wattlist", wattlist);
			    	
					rankDB.writerank(id, Date, Dist, Time, Cal, AvgPulse, AvgSpeed, AvgWatt,pulselist,speedlist,wattlist);
					
					rankDB.close();
					DeliverData.putString("Date", Date);
					GoOutActivity(SportAB.this,MemberGuestEndPage.class);
				    Savedialog.cancel(); 
				    ConstantValue.BtconnectLost=true;
				}
			});
			
			Button no=(Button)Savedialog.findViewById(R.id.saveno);
			no.setAlpha(0);
			no.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) { 
					float Dist=Float.parseFloat(dist.getText().toString());
					Log.d("ConstantValueDistance", String.valueOf(ConstantValue.setDist));
					if (ConstantValue.setDist!=0) {Dist=(ConstantValue.setDist-Dist); Dist=Math.round(Dist*10)/10f;Log.d("Distance", String.valueOf(Dist));}
					NumberFormat nf;
					String Time=null;
					if(ConstantValue.setTime==0)
					Time=mina.getText().toString()+":"+seca.getText().toString();
					else
					{
						int settime=ConstantValue.setTime*60;
				    	int newtime=Integer.parseInt(mina.getText().toString())*60+Integer.parseInt(seca.getText().toString());
				    	int totaltime=settime-newtime;
				    	Time = String.format("%02d",totaltime/60)+":"+String.format("%02d",totaltime-totaltime/60*60);
					}
					int Cal=0;
				    if(ConstantValue.setCal==0)Cal=Integer.parseInt(cal.getText().toString());
				    else Cal=ConstantValue.setCal-Integer.parseInt(cal.getText().toString());
					nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(1);
					int AvgPulse = 0;
					Float AvgSpeed=0f, AvgWatt=0f;
					if(avgpulse!=0&&acceptcount!=0)
					{
						AvgPulse = avgpulse/acceptcount;
						AvgSpeed = FloatValueOf(avgspeed/acceptcount);
						AvgWatt = FloatValueOf(avgwatt/acceptcount);
					}
					
					
					ConstantValue.TotalTime = Time;
					ConstantValue.TotalDistance = Dist;
					ConstantValue.TotalCal = Cal;
					ConstantValue.AvgPulse = AvgPulse;
					ConstantValue.AvgSpeed = AvgSpeed;
					ConstantValue.AvgWatt = AvgWatt;
					
					GoOutActivity(SportAB.this,MemberGuestEndPage.class);
					Savedialog.cancel();
					ConstantValue.BtconnectLost=true;
				}
			});
			
			Savedialog.show();
		}
	
	}
	
	public class GetA9DataReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
        	// History replies are handled in step with A9DataTime as it counts down: speed at 3,
        	// pulse at 2 and watts at 1, each lowering it by one. Any other value fills nothing
        	// but still resets the send state. setLevel and FlashLevel hold back until the count
        	// reaches 0.
        	String acceptMessage=intent.getExtras().getString("acceptMessage");
        	mocommand.setText(acceptMessage + "\n"+mocommand.getText().toString());
        	Log.d("GetA9DataReceiver", "-- get A9 data "+ConstantValue.A9DataTime);
        	Log.d("GetA9DataReceiver", ""+acceptMessage);
        	connection=0;
        	DisconnectionFlag=0;
			isCorrect=true;
			SendCommand=false;
			switch(ConstantValue.A9DataTime)
			{
				case  1:
				GetWattAVG(acceptMessage);
				ConstantValue.A9DataTime--;
				break;
				
				case  2:
				GetPulseAVG(acceptMessage);
				ConstantValue.A9DataTime--;
				break;
				
				case  3:
				GetSpeedAVG(acceptMessage);
				ConstantValue.A9DataTime--;
				break;
			}
        }
	}
	
	
	// program chart: Level rows of Attainment cells, plus one time bar row
	private void initProgram()
	{
		// Cells are added row by row from (StartX, StartY), Width by Height each, so a cell's list
		// index is row*Attainment + column. setAlpha(20) on an ImageView sets image alpha on a
		// 0-255 scale; the view alpha stays at 1, which UpDown and isTop read as visible. The
		// time-bar row follows as blue cells, Width square.
		float x=StartX,y=StartY;
		
		for(int i=0;i<Level;i++){
			for(int j=0;j<Attainment;j++){
				ImageView iv = new ImageView(this);
				iv.setAlpha(20);
				iv.setBackgroundColor(Color.argb(150, 255, 255, 255));
				iv.setX(x);
				iv.setY(y);
				// Chart cells get the drag listener, except in program mode with the user-drawn
				// program, which onTouchEvent edits cell by cell.
				if(ConstantValue.Mode==program_mode)
				{
					Log.d("programID", String.valueOf(DeliverData.getInt(PROGRAMID)));
					if(DeliverData.getInt(PROGRAMID)==Program13)
					{
						Log.d("listener", "== no set listener ==");
					} 
					else
					{
						iv.setOnTouchListener(mChartTouchListener);
					}
				} 
				else
				{
					iv.setOnTouchListener(mChartTouchListener);
				}
				
				x+=Width;
				list.add(iv);
				AL.addView(iv,Width,Height);
			}
			y+=Height;
			x=StartX;
		}
		
		///time bar
		for(int j=0;j<Attainment;j++){
			TextView iv = new TextView(this);
			iv.setBackgroundColor(Color.BLUE);
			iv.setX(x);
			iv.setY(y);
			x+=Width;
			iv.setAlpha(-1);
			list.add(iv);
			AL.addView(iv,Width,Width);
		}
		
	}
	
	private int Track(float x,float y,int nowTime)
	{
		// Scans only the cells of column nowTime, top to bottom and including the time-bar cell.
		// It returns the first cell whose bounds strictly contain (x, y), or -1 if none does.
		// Positions come from getX/getY, so the touch must use the coordinates of the layout that
		// holds the cells.
		int i = nowTime;
		
		for(i=nowTime;i<list.size();i+=Attainment){
		
			if(x-list.get(i).getX()>0&&x-list.get(i).getX()<list.get(i).getWidth()&&
			y-list.get(i).getY()>0&&y-list.get(i).getY()<list.get(i).getHeight())
			{
				Log.d("track", String.valueOf(i));
				return i;
			}
		}

		return -1;
	}
	
	private void UpDown(int touchRect)
	{
		// Tops a column at cell touchRect. That cell and every chart cell below it become opaque
		// (alpha 1), and from row 1 down the cells above become transparent. A cell in row 0 only
		// fills its column. An index in the time-bar row, or -1, changes nothing. For example,
		// with 16 rows cell 262 is row 13, column 2, so rows 13 to 15 show: a level-3 column.
		if(touchRect==-1)return;
		
		if(touchRect<Attainment)
		{
			for(int i=touchRect;i<list.size()-Attainment;i+=Attainment)
				list.get(i).setAlpha(1.0f);
			return;
		}
		
		if(Attainment<=touchRect&&touchRect<list.size()-Attainment)
		{
			for(int i=touchRect;i>=0;i-=Attainment)
				list.get(i).setAlpha(0.0f);
			for(int i=touchRect;i<list.size()-Attainment;i+=Attainment)
				list.get(i).setAlpha(1.0f);
			return;
		}
	}
	
	private boolean AllUp()
	{
		// Raises every column by one: it finds the topmost opaque cell and calls UpDown on the
		// cell above it. A column with no opaque cell gets its bottom cell. Callers check isTop
		// first, since a column already in row 0 would need a negative index. The return value is
		// false.
		boolean isZero=true;
			for(int i=0;i<Attainment;i++)
			{
				int k=i;
				for(int j=0;j<Level;j++)
				{
					if(list.get(k).getAlpha()==1.0)
					{
						UpDown(k-Attainment);break;
						
					}
					k+=Attainment;
					if(j==Level)
						isZero=false;
				}
				if(isZero)
				{
					UpDown(k-Attainment);
					isZero=true;
				}
			}
		
		return false;
	}
	
	private boolean AllDown()
	{
				// Lowers every column by one by topping it at the cell below its topmost opaque
				// one. A column already at the bottom row would be topped in the time-bar row,
				// which UpDown ignores, so it keeps one cell; callers check isBottom first. The
				// return value is false.
				for(int i=0;i<Attainment;i++)
				{
					for(int j=0,k=i;j<Level;j++)
					{
						if(list.get(k).getAlpha()==1.0)
						{
							UpDown(k+Attainment);
							break;
						}
						k+=Attainment;
					}
				}	
	return false;
	}
	
	private boolean isTop()
	{
		// True when any column reaches row 0, that is, its level equals the row count.
		boolean data=false;
			for(int i=0;i<Attainment;i++)
			{
					if(list.get(i).getAlpha()==1.0)
					{
						data=true;
						return data;
					}
			}
		return data;
	}
	
	private boolean isBottom()
	{
		// Checks row Level-2, the second-lowest chart row; with 16 rows and 340 cells that is
		// indices 299 down to 280. A transparent cell there means its column shows only the bottom
		// cell, which is level 1.
		boolean data=false;
			for(int i=list.size()-Attainment*2-1;i>=list.size()-Attainment*3;i--)
				if(list.get(i).getAlpha()==0.0f)
				{
					data=true;
					return data;
				}
		return data;
	}
	
	private void SetProgram(int[] program)
	{
		// Draws column i at level program[i] through cell Attainment*(Level-program[i])+i; with 16
		// rows, program1[2] = 3 gives 262. A level of 0 would land in the time-bar row and leave
		// that column as it was.
		Log.d("PROGRAM","-- "+Level+" --");
		for(int i=0;i<program.length;i++)
		{
					UpDown(Attainment*(Level-program[i])+i);
			}
		}
	
	public class SportCount extends CountDownTimer
	{
		public SportCount(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() 
		{
			
		}

		@Override
		public void onTick(long millisUntilFinished) 
		{
			// Picks CountDownPic by whole seconds left, so 2500 ms gives index 2; the three images
			// cover ticks with under 3000 ms remaining.
			sportcount.setImageResource(CountDownPic[(int)millisUntilFinished/1000]);
		}	
	}
	
	private void GoOutActivity(Context context, Class<?> toActivity)
	{		
		// Leaving sequence: release B7, pass DeliverData to the target screen, start it, finish
		// this one and stop the sender. finish leads to onDestroy, which unregisters the receivers
		// and resets the targets.
		ConstantValue.b7.DestoryB7();
	    Intent intent = new Intent(context, toActivity);
		intent.putExtras(DeliverData);
		
		startActivity(intent);
		finish();
		if(!terminate)
		terminate=true;
		
	}
	
}
