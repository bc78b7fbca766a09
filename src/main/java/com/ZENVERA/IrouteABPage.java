/*
 * Runs one workout session along a map route: a section number from the intent extras picks one of
 * twenty routes, and that route's coordinate arrays, 40-entry level profile and length drive a map
 * page and a readout page held in a ViewFlipper. After a three-second countdown, three loops share
 * the work. The map thread turns the current distance into a map point and ends the route. The
 * podo thread turns it into a profile segment and queues level changes. The command loop built in
 * threadConnect sends commandList entries picked by index from commandQueue, resending each until
 * a reply with a correct checksum arrives. MyReceiver parses B2 replies into the panel and the
 * live distance, ConnectLostReceiver opens a save prompt, and the volatile terminate flag plus the
 * activity's monitor lock are the state that stops the loops and guards the queue.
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
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ZENVERA.animation.AnimationHelper;
import com.ZENVERA.sound.GameSound;
import com.ZENVERA.sqlite.IrouteDbAdapter;
import com.ZENVERA.sqlite.RankDbAdapter;
import com.ZENVERA.turn.B7Reciver;
import com.ZENVERA.view.mView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

/**
 * mmHandler, thread, isHaveThread, sendCommand, computeChecksum, isChecksumCorrect, fromDecimal
 * and FloatValueOf are not declared in this class, so they come from ConnectActivity.
 */
public class IrouteABPage extends ConnectActivity{ 
	/**
	 * Reply type codes 0 to 6, matched against the CommandType extra in MyReceiver; there only
	 * A2B2 and TRANSPORT (also 5) get their own handling.
	 */
	public static final int A0B0 = 0;
	public static final int A1B1 = 1;
	public static final int A2B2 = 2;
	public static final int A3B3 = 3;
	public static final int A4B4 = 4;
	public static final int A5B5 = 5;
	public static final int A6B6 = 6;
	public static final int A9B9_pulse = 10;
	public static final int A9B9_speed = 9;
	public static final int A9B9_watt = 11;
	/**
	 * ACCEPT_MSG is the only what-code mmHandler handles; the map thread sends it when the route's
	 * last point is reached.
	 */
	public static final int ACCEPT_MSG = 1;
	/**
	 * Error (7) is both the default CommandType when MyReceiver finds none and, in
	 * initCommandQueue, an index into commandList.
	 */
	public static final int Error = 7;
	public static final int GuestUser = 2;
	/**
	 * Assigned to SportStatus whenever the level profile is shifted by plus, minus or a podo drag.
	 */
	public static final int LEVELSET = 6;
	/**
	 * MAP_START is the only MapStatus value the tracking loops act on; MAP_PAUSE is also used as
	 * commandList index 2, the filler entry queued whenever the queue would otherwise be empty.
	 */
	public static final int MAP_PAUSE = 2;
	public static final int MAP_START = 1;
	public static final int MemberUser = 1;
	public static final int PAUSE = 2;
	public static final int RESET = 3;
	public static final String SECTION = "section";
	public static final int START = 1;
	public static final String STATUS = "status";
	public static final int STOP = 4;
	public static final int TRANSPORT = 5;
	public static final int franceCC = 1;
	public static final int franceIS = 2;
	public static final int franceSP = 3;
	public static final int italyFT = 4;
	public static final int italyRR = 5;
	public static final int italyTC = 6;
	public static final String tc = "tortoreto lito to castelfidardo";
	
	/**
	 * The three receiver instances are kept so that the same objects registered in onCreate can be
	 * unregistered in onDestroy.
	 */
	private GetA9DataReceiver A9_receiver;
	private MyReceiver receiver;
	
	/**
	 * Key of the int extra that tells MyReceiver which kind of reply it was given.
	 */
	private String CommandType = "CommandType";
	
	/**
	 * Shared stop flag: once set, the map, podo and command loops end and most posted UI runnables
	 * return without touching views. Volatile so the background threads see a write made on the UI
	 * thread.
	 */
	private volatile boolean terminate = false;
	public boolean TERMINATE = false;
	public boolean isPause = false;
	
	/**
	 * MapStatus is set to MAP_START when either tracking thread starts; both loops only advance
	 * while it holds that value.
	 */
	public int MapStatus;
	public int SportStatus;
	
	AbsoluteLayout al;
	private AbsoluteLayout mMap;
	private ViewFlipper mViewFlipper; 
	
	/**panel**/
	ImageView logo;
	private ImageView mapImage;
	private ImageView podo;
	private ImageView podobottom;
	private ImageView heart;
	private ImageView iroute_title;
	private ImageView bar_point;
	
	private ImageView positionTag;
	private ImageView podoTag;
	
	private TextView level;
	private TextView watt;
	private TextView timeMin;
	private TextView timeSec;
	private TextView pulse;
	private TextView speed;
	private TextView rpm;
	private TextView dist;
	private TextView cal;
	
	private ScrollView scroll;
	private TextView appcommand;
	private TextView mocommand;
	
	private ConnectLostReceiver lost_receiver;
	
	private ImageView black;
	
	private float oldTouchValue;
	/**
	 * startX and startY hold the ACTION_DOWN coordinate of the current swipe on a slider or the
	 * level bar; a swipe counts once the up position differs by more than 10 pixels.
	 */
	private float startX;
	private float startY;
	
	/**check is podo or not**/
	private boolean isPodo = false;
	

	/**org position of podo**/
	private float oldTouchY;
	
	/**Thread**/
	private Thread mapthread;
	private Thread podothread;
	
	/**
	 * dist_index is the current point in the map arrays x/y and podo_index the current point in
	 * x_load/y_load; both are restored from the route database and saved back with a workout.
	 */
	private int dist_index = 0;
	private int podo_index = 0;
	/**
	 * Delay between passes of the command loop, in milliseconds.
	 */
	private int sleepTime = 500;
	/**
	 * Pixel step per level on the podo image: 17 by default, changed to 8 when
	 * ConstantValue.LevelValue is 32, since the profile then holds doubled values.
	 */
	private int podochange = 17;
	/**
	 * Overlay view on mMap that draws path, the part of the route covered so far, with paint.
	 */
	private mView line;
	private Path path;
	
	private Paint paint;
	
	/**route coordinates of map and podo**/
	int[] x;
	/**
	 * x/y are map-point coordinates and x_load/y_load podo-point coordinates, loaded from resource
	 * arrays in Jan_SetMapInfo; they are multiplied by 1.5 wherever ConstantValue.screen_width is
	 * 1920.
	 */
	int[] y;
	int[] x_load;
	int[] y_load;
	
	/**levelValue of each podo**/
	private int[] load = new int[40];
	private int[] italy_rr_load = {1, 1, 1, 2, 2, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 4, 3, 2, 1} ;
	private int[] italy_tc_load = {1, 3, 2, 3, 1, 2, 4, 3, 4, 2, 3, 2, 3, 2, 2, 1, 2, 1, 2, 2} ;
	private int[] italy_ft_load = {2, 2, 1, 2, 2, 2, 3, 1, 1, 2, 3, 3, 4, 5, 7, 5, 4, 3, 5, 2} ;
	private int[] france_is_load = {3, 3, 4, 4, 7, 8, 7, 7, 8, 11, 7, 9, 7, 9, 10, 9, 8, 7, 6, 5} ;
	private int[] france_sp_load = {3, 4, 7, 5, 4, 5, 7, 9, 6, 4, 7, 6, 10, 8, 9, 7, 5, 3, 7, 12} ;
	private int[] france_cp_load = {1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1} ;
	/**
	 * Route lengths indexed by the section number, in the same order as the arrays in
	 * Jan_SetMapInfo; GetLaseDistance converts them with the kilometre-to-mile factor, so they are
	 * kilometres.
	 */
	private float totallength [] = { 11.76f, 10.3f, 20.71f, 40.2f, 15.45f,
									20.91f, 10.71f, 9.95f, 14.2f, 18.46f, 38.5f, 31.7f, 
									21.78f, 29.98f, 14.06f, 11.36f, 10.05f, 21.42f, 21.35f, 9.88f};
	/**levelvalue**/
	private int levelMax = ConstantValue.LevelValue;
	/**
	 * levelMin starts at 1 but findMaxMinLoad overwrites it with the profile's lowest value, so
	 * minus() can never push the profile below where it began.
	 */
	private int levelMin = 1;
	private int levelUnit = 1;
	/**
	 * Replaced by load[0] in Jan_SetMapInfo before anything reads it.
	 */
	private int levelValue = 3;
	
	/**
	 * Countdown counter: 3 before the session, 0 once it has run; MyReceiver ignores data frames
	 * until it reaches 0.
	 */
	private int count_for_start = 3;
	/**
	 * Indexed by the counter after each decrement, so the images run count3, count2, count1.
	 */
	private int[] CountDownPic = {R.drawable.count1, R.drawable.count2, R.drawable.count3};
	/**
	 * Becomes true after the countdown; gates the page-A slider and the pause button.
	 */
	private boolean clickable = false;
	/**DeliverValue**/
	private Bundle DeliverData;	
	/**Current Time**/
	private long dtMili = System.currentTimeMillis();
	
	/**MAX MIN LEVEL**/
	private int maxLoad;
	/**
	 * maxLoad and minLoad track the highest and lowest entry of load as the whole profile is
	 * shifted; plus and minus compare them with levelMax and levelMin.
	 */
	private int minLoad;
	
	/**pulse speed watt**/
	private int avgpulse = 0;
	/**
	 * Running sums of pulse, speed and watt over acceptmessage calls, with acceptcount as the
	 * divisor for the averages saved at the end.
	 */
	private float avgspeed = 0;
	private float avgwatt = 0;
	private int acceptcount = 0;
	
	/**comand queue**/
	private Queue<Integer> commandQueue = new LinkedList<Integer>();
	/**
	 * Twelve prebuilt command strings filled by initCommandList; entry 8 is rewritten by setLevel,
	 * startSport and pauseSport.
	 */
	private List<String> commandList = new ArrayList<String>();
	/**
	 * Two characters appended to the F0A4 command.
	 */
	private String Unit = "01";
	
	/**
	 * Counts sends since the last reply or queue change; reset to 0 by the receivers and the queue
	 * methods.
	 */
	private int connection;
	private int wait_command;
	/**
	 * Set by an Error reply; from then on the command loop only queues index 2 and sends nothing.
	 */
	private boolean isError = false;
	private int DisconnectionFlag = 0;
	private boolean isBar = false;
	private int prepodoindex = 0;
	/**
	 * Comma-separated graph strings built by drawLine and written to the rank database; each
	 * starts with a single zero entry.
	 */
	private String pulselist = "0";
	private String speedlist = "0.0";
	private String wattlist = "0.0";
	
	private List<String> mmMessage = new ArrayList<String>();
	Messenger mService = null;
	boolean mBound;
	boolean mHex = true;
	
	/**
	 * Per-point intervals in milliseconds computed from the speed in acceptmessage, with a 500 ms
	 * floor; trackTIME and podoTIME are set to 500 at the top of each loop pass.
	 */
	private int changeTime = 10000;
	private int trackTIME = 100;
	private int podoChangeTime = 10000;
	private int podoTIME = 100;
	
	/**
	 * pausesw is set from TRANSPORT replies and, while true, makes acceptmessage skip panel
	 * updates; SportStart is raised by the countdown so its end sends the level once.
	 */
	private boolean pausesw = false;
	private boolean SportStart = false;
	
	MyApp app;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets A9DataTime and marks the session active; onDestroy clears inSport again.
		ConstantValue.A9DataTime = 0;
		ConstantValue.inSport = true; 

		System.gc();
		// Screen width 1920 selects the _1920 layouts here and in the dialogs, and every route
		// coordinate is then multiplied by 1.5.
		if (ConstantValue.screen_width == 1920) {
			setContentView(R.layout.irouteabpage_1920);
		} else {
			setContentView(R.layout.irouteabpage);
		}
		
		app = (MyApp) getApplication();
		// Flips between 0 and 1 on every creation, so successive sessions alternate between
		// setBackground and setBackground_b.
		ConstantValue.background_change = 1 - ConstantValue.background_change;
		
		/**load element of left page**/
		final ImageView sliderA = (ImageView)findViewById(R.id.slider_a);
		sliderA.setOnTouchListener(slider_a_OnTouchListener);
		final ImageView sliderB = (ImageView)findViewById(R.id.iroute_b_slider);
		sliderB.setOnTouchListener(slider_b_OnTouchListener);
		final ImageView barView = (ImageView)findViewById(R.id.iroutebar);
		barView.setOnTouchListener(bar_OnTouchListener);
		
		Log.d("IrouteABPage", "style two");
		// Style 1, 2 and 3 pick the blue, green and red background and label images; any other
		// style leaves the layout's own.
		switch (ConstantValue.style) {
		case 1:
			al = (AbsoluteLayout)findViewById(R.id.irouteab);
			if (ConstantValue.background_change == 0) {
				app.setBackground(al, R.drawable.irouteallview_bg);
			} else {
				app.setBackground_b(al, R.drawable.irouteallview_bg);
			}
			
			/**setng imageresource of word BB**/
			final ImageView bbText = (ImageView)findViewById(R.id.iroute_b_bb);
			app.setSportBTextImage(bbText, R.drawable.iroute_b_blue);
			break;
		case 2:
			Log.d("change background", "style two");
			al = (AbsoluteLayout)findViewById(R.id.irouteab);
			if (ConstantValue.background_change == 0) {
				app.setBackground(al, R.drawable.irouteallview_bg_green);
			} else {
				app.setBackground_b(al, R.drawable.irouteallview_bg_green);
			}
			
			/**setng imageresource of word BB**/
			final ImageView bbText_1 = (ImageView)findViewById(R.id.iroute_b_bb);
			app.setSportBTextImage(bbText_1, R.drawable.iroute_b_green);
			break;
		case 3:
			al = (AbsoluteLayout)findViewById(R.id.irouteab);
			if (ConstantValue.background_change == 0) {
				app.setBackground(al, R.drawable.irouteallview_bg_red);
			} else {
				app.setBackground_b(al, R.drawable.irouteallview_bg_red);
			}
			
			/**setng imageresource of word BB**/
			final ImageView bbText_2 = (ImageView)findViewById(R.id.iroute_b_bb);
			app.setSportBTextImage(bbText_2, R.drawable.iroute_b_red);
			break;
		default:
			break;
		}
		// Language 1 loads the English images and labels and 2 the Chinese ones; the unit labels
		// follow ConstantValue.Unit, where 1 means kilometres and anything else miles.
		switch (ConstantValue.langauge) {
		case 1:
			logo = (ImageView)findViewById(R.id.iroute_a_logo);
			app.setImage(logo, R.drawable.logo_iroute);
			
			ImageView pause = (ImageView)findViewById(R.id.iroutea_pause);
			pause.setImageResource(R.drawable.button_pause);
			ImageView b_text = (ImageView)findViewById(R.id.iroute_b_text);
			b_text.setImageResource(R.drawable.iroute_text);
			
			if (Integer.parseInt(ConstantValue.Unit) == 1) {
				TextView speed = (TextView)findViewById(R.id.speed);
				speed.setText("Km/h");
				TextView dist = (TextView)findViewById(R.id.dist);
				dist.setText("Km");
			} else {
				TextView speed = (TextView)findViewById(R.id.speed);
				speed.setText("Ml/h");
				TextView dist = (TextView)findViewById(R.id.dist);
				dist.setText("Ml");
			}
			break;
		case 2:
			logo = (ImageView)findViewById(R.id.iroute_a_logo);
			app.setImage(logo, R.drawable.logo_iroute_ch);
			
			ImageView pause_ch = (ImageView)findViewById(R.id.iroutea_pause);
			pause_ch.setImageResource(R.drawable.button_pause_ch);
			ImageView b_text_ch = (ImageView)findViewById(R.id.iroute_b_text);
			b_text_ch.setImageResource(R.drawable.iroute_text_ch);
			
			if (Integer.parseInt(ConstantValue.Unit) == 1) {
				TextView speed_ch = (TextView)findViewById(R.id.speed);
				speed_ch.setText("公里/小時");
				TextView dist_ch = (TextView)findViewById(R.id.dist);
				dist_ch.setText("公里");
			} else {
				TextView speed_ch = (TextView)findViewById(R.id.speed);
				speed_ch.setText("英哩/小時");
				TextView dist_ch = (TextView)findViewById(R.id.dist);
				dist_ch.setText("英哩");
			}
			break;
		default:
			break;
		}
    	
        // The extras must be present: initIrouteAB reads the section, memberID and isNewStart from
        // them.
        Intent intent = getIntent();		
        DeliverData = intent.getExtras();		
		// Order matters: initIrouteAB loads the route and profile, tracks and podotrack build
		// threads over that data, findMaxMinLoad needs the loaded profile, and threadConnect
		// builds the command loop.
		initIrouteAB();
		tracks();
		podotrack();
		findMaxMinLoad(load);
		threadConnect();
		
		// The tracking threads start during the countdown; until it ends they see only the
		// restored distance, since MyReceiver parses data frames only once count_for_start is 0.
		mapthread.start();
		podothread.start();
		/**count down before the sport starts**/
		final Thread mthread = new Thread(new Runnable() {
			public void run() {
			    try {
			    	Thread.sleep(1000);
			    } catch (InterruptedException e) {
			    	e.printStackTrace();
			    }
			    GameSound.PlayBG(IrouteABPage.this ,R.raw.count_down_sound);
			    while (count_for_start>0) {
			    	count_for_start--;
			    	// Reaching zero arms SportStart so the final post sends the profile's level
			    	// once.
			    	if (count_for_start==0) {
			    		SportStart = true;
					}
			    	black.post(new Runnable() {
						public void run() {
							Log.d("count start", String.valueOf(count_for_start));
							black.setImageResource(CountDownPic[count_for_start]);
						}
					});
			    	try {
				    	Thread.sleep(1000);
			    	} catch (InterruptedException e) {
			    		e.printStackTrace();
			    	}
			    }
			    black.post(new Runnable() {
					public void run() {
						// Skips the UI work when the page was already destroyed during the
						// countdown.
						if (terminate) return;
						if (SportStart) {
							setLevel();
							SportStart = false;
						}
						black.setVisibility(View.GONE);
						black.setImageResource(R.drawable.black);
					    // Enables the page-A slider listener and the pause button only after the
					    // countdown.
					    clickable = true;
					    setViewClick(clickable);
					}
				});
			}
		});
		
		mthread.start();
		
		/**set receiver**/
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.acceptMessage");
		registerReceiver(receiver, filter);
		
		/**set GetA9DataReceiver**/
		A9_receiver = new GetA9DataReceiver();
		IntentFilter a9_filter = new IntentFilter();
		a9_filter.addAction("GetA9Data");
		registerReceiver(A9_receiver, a9_filter);
		
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);
		
		Log.d("IrouteABPage", "====onCreate====useMemory: "+Debug.getNativeHeapAllocatedSize());
		
		// Passes the root layout and extras to B7Reciver; GoOutActivity calls DestoryB7 on this
		// same shared instance.
		ConstantValue.b7 = new B7Reciver(IrouteABPage.this, al, DeliverData);
		ConstantValue.b7.initialB7();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("IrouteABPage", "onPause");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("IrouteABPage", "onRestart");
		// Clears background_bt_back when the page comes back to the front.
		ConstantValue.background_bt_back = false;
	}
	
	/**
	 * Shows a long toast saying the connection is being made, in English for language 1 and in
	 * Chinese otherwise.
	 */
	private void ShowConnectMsg() {
		String msg;
		if (ConstantValue.langauge==1) {
			msg = "Bluetooth Connecting...";
		} else {
			msg = "藍芽連接中...";
		}
		Toast.makeText(IrouteABPage.this, msg, Toast.LENGTH_LONG).show();	
	}
	
	/**
	 * Synchronized on the activity, the lock the command loop holds, so the queue cannot be
	 * cleared and nulled in the middle of a loop pass; the loop then sees terminate and breaks
	 * before touching it.
	 */
	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();
		
		ConstantValue.inSport = false;
		// Setting terminate first stops the background loops and makes later posted runnables
		// return before they reach the views or the queue nulled below.
		if (!terminate) {
			terminate = true;
		}
		commandQueue.clear();
		commandQueue = null;
		
		unregisterReceiver(receiver);
		unregisterReceiver(lost_receiver);
		unregisterReceiver(A9_receiver);
		
		// Clears the session targets so the next F0A4 command built by initCommandList starts from
		// zero.
		ConstantValue.setTime = 0;
		ConstantValue.setDist = 0;
		ConstantValue.setCal = 0;
		ConstantValue.setPulse = 0;
		ConstantValue.setBpm = 0;
		ConstantValue.setWatt = 0;
		isHaveThread = false;
		
		// Detaches background drawables and empties the view tree before the view fields are
		// dropped.
		unbindDrawables(findViewById(R.id.irouteab));
		recycleMember();
		System.gc();
		al = null;
		app = null;
		logo = null;
		
		Log.d("IrouteABPage", "====onDestroy====useMemory: "+Debug.getNativeHeapAllocatedSize());
	}
	
	/**
	 * Drops the view and list references; any code reaching these fields afterwards would find
	 * null, which is why the posted runnables check terminate first.
	 */
	private void recycleMember() {
		mmMessage.clear();
		mmMessage = null;
		podo = null;
		podobottom = null;
		level = null;
		watt = null;
		timeMin = null;
		timeSec = null;
		pulse = null;
		speed = null;
		rpm = null;
		dist = null;
		cal = null;
		mViewFlipper = null;
		mMap = null;
		positionTag = null;
		
		commandList.clear();
		commandList = null;
	}
	
	/**
	 * Recursive and depth first: clears each background's callback, descends into the children,
	 * then removes all children of each group.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}
			((ViewGroup)view).removeAllViews();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("IrouteABPage", "onStart");
		// inAPP gates sending commands and the applause sound.
		ConstantValue.inAPP = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("IrouteABPage", "onStop");
		
	}
	
	@Override
	public void onAttachedToWindow() {
	}
	
	/**
	 * Only the pause button is toggled; the slider listener reads clickable itself.
	 */
	public void setViewClick(boolean clickable) {
		ImageView iv = (ImageView)findViewById(R.id.iroutea_pause);
		iv.setClickable(clickable);
	}
	
	/**
	 * pullLeftcnt is the current X offset of the page-B views and keeps its value between calls;
	 * pageA tracks which ViewFlipper page is showing.
	 */
	private int pullLeftcnt = 0;
	private boolean pageA = true;
	
	/**slide page B to the left step by step**/
	private void PullLeft() {
		Log.d("slider_left", "PullLeft");
		// Every 10 ms the offset drops by 8 until it reaches -1280, about 160 steps; because the
		// counter is never reset, a later call returns at once.
		Thread mthread1 = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				while (true) {
					Log.d("pullLeftcnt====", String.valueOf(pullLeftcnt));
					if (pullLeftcnt <= -1280) {
						return;
					}
					pullLeftcnt = pullLeftcnt - 8;
					// The view changes are posted to the UI thread; the worker only moves the
					// counter.
					mapImage.post(new Runnable() {
						public void run() {
							Log.d("pull left===", String.valueOf(count_for_start));
							ProcessLeftScoll(pullLeftcnt);
						}
					});
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		mthread1.start();
	}
	
	/**
	 * Applies the same X to page B, its slider and every panel view so they move together.
	 */
	private void ProcessLeftScoll(int pulldata) {
		AbsoluteLayout b = (AbsoluteLayout)findViewById(R.id.iroute_b);
		b.setX(pulldata);
		ImageView bi = (ImageView)findViewById(R.id.iroute_b_slider);
		bi.setX(pulldata);
		mapImage.setX(pulldata);
		podo.setX(pulldata);
		podobottom.setX(pulldata);
		podoTag.setX(pulldata);
		heart.setX(pulldata);
		iroute_title.setX(pulldata);
		bar_point.setX(pulldata);
		level.setX(pulldata);
		watt.setX(pulldata);
		timeMin.setX(pulldata);
		timeSec.setX(pulldata);
		pulse.setX(pulldata);
		speed.setX(pulldata);
		rpm.setX(pulldata);
		dist.setX(pulldata);
		cal.setX(pulldata);
		scroll.setX(pulldata);
		appcommand.setX(pulldata);
		mocommand.setX(pulldata);
	}
	
	private View.OnTouchListener slider_a_OnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			Log.d("slider_left", "slider_left");
			// Ignored until the countdown ends.
			if (clickable) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.d("slider_left", "slider_left_down");
						startX = event.getX(); 
						break;
					case MotionEvent.ACTION_MOVE:
						Log.d("slider_left", "slider_left_move");
						break;
					case MotionEvent.ACTION_UP:
						Log.d("slider_left", "slider_left_ing");
						// A leftward swipe of more than 10 pixels while on page A flips to page B.
						if (startX - event.getX() > 10) {
							if (pageA) {
								mViewFlipper.setInAnimation(AnimationHelper.inFromRightAnimation());
					            mViewFlipper.setOutAnimation(AnimationHelper.outToLeftAnimation());
					            mViewFlipper.showPrevious();
					            pageA = false;
							}
						}
						break;
				}
			}
			return true;
		}
	};
	
	private View.OnTouchListener slider_b_OnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
	    	switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX(); 
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				Log.d("slider_left", "slider_right");
				// A rightward swipe of more than 10 pixels while on page B returns to page A; this
				// slider does not check clickable.
				if (event.getX() - startX > 10) {
					if (!pageA) {
						mViewFlipper.setInAnimation(AnimationHelper.inFromLeftAnimation());
			            mViewFlipper.setOutAnimation(AnimationHelper.outToRightAnimation());
			            mViewFlipper.showNext();
			            pageA = true;
					}
				}
				break;
			}
			return true;
	    }
	};
	
	private View.OnTouchListener bar_OnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
	    	switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = event.getY(); 
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// A swipe up of more than 10 pixels raises the profile and a swipe down lowers it;
				// setLevel runs either way, so the current level is queued again even when plus or
				// minus changed nothing.
				if (startY - event.getY() > 10) {
					/**up**/
					plus();
					Animation anim_up = AnimationUtils.loadAnimation(IrouteABPage.this, R.anim.anim_up);
					bar_point.startAnimation(anim_up);
					anim_up.start();
					setLevel();
				} else if (event.getY() - startY > 10) {
					/**down**/
					minus();
					Animation anim_down = AnimationUtils.loadAnimation(IrouteABPage.this, R.anim.anim_down);
					bar_point.startAnimation(anim_down);
					anim_down.start();
					setLevel();
				}
				break;
			}
			return true;
	    }
	};
	
	/**set listener_podo--start**/
	private View.OnTouchListener podoOnTouchListener = new View.OnTouchListener() {

		public boolean onTouch( View  v,MotionEvent event) {
			// Lifting the finger sends the level reached by the drag.
			if(event.getAction()==MotionEvent.ACTION_UP){
		    	setLevel();
			}
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				oldTouchY = event.getY(); 
			}
			if(event.getAction()==MotionEvent.ACTION_MOVE){
				Log.d("xx","dddddddddddddddddd");
				float currentY = event.getY();
				
				int i=0;
				// Once the finger is more than podochange pixels from the anchor, the profile
				// shifts by one level and the anchor moves to the finger, at most one shift per
				// move event, so a long drag shifts several times.
				if (oldTouchY - currentY > podochange) {
					/**podoup**/
					if (maxLoad < levelMax) {
						float positionup = podo.getY();
					    podo.setY(positionup-podochange);
						float positionup1 = podobottom.getY();
					    podobottom.setY(positionup1-podochange);
					    oldTouchY = currentY; 
					    levelValue = levelValue + levelUnit;
						level.setText(String.valueOf(levelValue));
						
						maxLoad = maxLoad + 1;
						minLoad = minLoad + 1;
						SportStatus = LEVELSET;
						// The podo point Y values move up with the image so podoTag stays on the
						// drawn profile.
						for (i=0; i<y_load.length; i++) {
							y_load[i] = y_load[i] - podochange;
						}
						// Every level in the profile rises by one, so later segments of the route
						// also use the raised values.
						for (i=0; i<load.length; i++) {
							load[i] = load[i] + 1;
						}
						
						if (ConstantValue.screen_width == 1920) {
							podoTag.setX((x_load[podo_index] + 380) * 1.5f);
							podoTag.setY((y_load[podo_index] + 55) * 1.5f);
						} else {
							podoTag.setX(x_load[podo_index] + 380);
							podoTag.setY(y_load[podo_index] + 55);
						}
					}
				} else if ((podochange < currentY - oldTouchY)) {
					/**podo down**/
					if ((minLoad > levelMin)) {
						float positiondown = podo.getY();
					    podo.setY(positiondown+podochange);
						float positiondown1 = podobottom.getY();
					    podobottom.setY(positiondown1+podochange);
					    oldTouchY = currentY; 
					    levelValue = levelValue - levelUnit;
						level.setText(String.valueOf(levelValue));
						
						maxLoad = maxLoad - 1;
						minLoad = minLoad - 1;
						SportStatus = LEVELSET;
						for (i=0; i<y_load.length; i++) {
							y_load[i] = y_load[i] + podochange;
						}
						for (i=0; i<load.length; i++) {
							load[i] = load[i] - 1;
						}
						
						if (ConstantValue.screen_width == 1920) {
							podoTag.setX((x_load[podo_index] + 380) * 1.5f);
							podoTag.setY((y_load[podo_index] + 55) * 1.5f);
						} else {
							podoTag.setX(x_load[podo_index] + 380);
							podoTag.setY(y_load[podo_index] + 55);
						}
					}
				}
			}
			return true;
		}
	};
	/**set listener_podo**/
	public void plus() {
		// Raises the whole profile by one level: the shown level, the podo image, the podo point Y
		// values and every load entry move together, and maxLoad/minLoad follow. With levelMax 16,
		// a profile whose maximum is 16 is left alone and one whose maximum is 15 becomes 16.
		if ((levelValue >= levelMin)&&(levelValue < levelMax)) {
			if (maxLoad < levelMax) {
				levelValue = levelValue + levelUnit;
				level.setText(String.valueOf(levelValue));
				
				float positionup = podo.getY();
			    podo.setY(positionup-podochange);
				float positionup1 = podobottom.getY();
			    podobottom.setY(positionup1-podochange);
			    
			    maxLoad = maxLoad + 1;
				minLoad = minLoad + 1;
				SportStatus = LEVELSET;
				int i=0;
				for (i=0; i<y_load.length; i++) {
					y_load[i] = y_load[i] - podochange;
				}
				for (i=0; i<load.length; i++) {
					load[i] = load[i] + 1;
				}
				
				// Repositions podoTag on the current podo point with the +380/+55 offsets used
				// wherever it is placed.
				if (ConstantValue.screen_width == 1920) {
					podoTag.setX((x_load[podo_index] + 380) * 1.5f);
					podoTag.setY((y_load[podo_index] + 55) * 1.5f);
				} else {
					podoTag.setX(x_load[podo_index] + 380);
					podoTag.setY(y_load[podo_index] + 55);
				}
			}
		}
	}
	
	/**set listener_podo**/
	public void minus() {
		// Mirror of plus: needs levelValue above levelMin, the profile's lowest level above
		// levelMin and levelValue at most levelMax.
		if (levelValue > levelMin) {
			if (minLoad > levelMin) {
				if (levelValue <= levelMax) {
					levelValue = levelValue - levelUnit;
					level.setText(String.valueOf(levelValue));
					
					float positiondown = podo.getY();
				    podo.setY(positiondown+podochange);
					float positiondown1 = podobottom.getY();
				    podobottom.setY(positiondown1+podochange);
				    
				    maxLoad = maxLoad - 1;
					minLoad = minLoad - 1;
					SportStatus = LEVELSET;
				    int i=0;
					for (i=0; i<y_load.length; i++) {
						y_load[i] = y_load[i] + podochange;
					}
					for (i=0; i<load.length; i++) {
						load[i] = load[i] - 1;
					}
					
					if (ConstantValue.screen_width == 1920) {
						podoTag.setX((x_load[podo_index] + 380) * 1.5f);
						podoTag.setY((y_load[podo_index] + 55) * 1.5f);
					} else {
						podoTag.setX(x_load[podo_index] + 380);
						podoTag.setY(y_load[podo_index] + 55);
					}
				}
			}
		}
	}
	
	/**panel**/
	public void Pause(View view) {
		pause();
	}
	/**
	 * Queues the pause commands, then shows a dialog that neither a touch outside nor the back key
	 * closes, with three invisible buttons over the background image: start resumes, stop opens
	 * the save prompt, home leaves for MemberGuestMain without saving.
	 */
	private void pause() {
		pauseSport();
		final Dialog dialog = new Dialog(IrouteABPage.this);		
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ConstantValue.screen_width == 1920) {
        	dialog.setContentView(R.layout.pausedialog_1920);
        } else {
        	dialog.setContentView(R.layout.pausedialog);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);//the back key does not close it
        
        AbsoluteLayout al = (AbsoluteLayout)dialog.findViewById(R.id.dialog_pause);
		switch (ConstantValue.langauge) {
		case 1:
			al.setBackgroundResource(R.drawable.dialog_pause);
			break;
		case 2:
			al.setBackgroundResource(R.drawable.dialog_pause_chch);
			break;
		default:
			break;
		}
        
        Button start = (Button)dialog.findViewById(R.id.pausestart);
        // Alpha 0 hides the button face so only the language-specific background image shows; the
        // button still takes clicks.
        start.setAlpha(0);
        start.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.d("click", "start");
				// Resumes by queueing the run command and the current level.
				startSport();
				ConstantValue.background_bt_back = false;
				dialog.cancel();
			}
		});
        
        Button stop = (Button)dialog.findViewById(R.id.pausestop);
        stop.setAlpha(0);
        stop.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.d("click", "stop");
				// Clears the queue before asking whether to save; the command loop then keeps
				// queueing index 2.
				stopSport();
				
				final Dialog Savedialog = new Dialog(IrouteABPage.this);		
		        Savedialog.getWindow();
		        Savedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        if (ConstantValue.screen_width == 1920) {
		        	Savedialog.setContentView(R.layout.savedialog_1920);
		        } else {
		        	Savedialog.setContentView(R.layout.savedialog);
		        }
		        
		        AbsoluteLayout saveLayout = (AbsoluteLayout)Savedialog.findViewById(R.id.dialog_save);
				switch (ConstantValue.langauge) {
				case 1:
					saveLayout.setBackgroundResource(R.drawable.dialog_save);
					break;
				case 2:
					saveLayout.setBackgroundResource(R.drawable.dialog_save_chch);
					break;
				default:
					break;
				}
		        
		        Button yes = (Button)Savedialog.findViewById(R.id.saveyes);
		        yes.setAlpha(0);
		        yes.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
												
						Log.d("save", "yes");
						// Save path: builds the summary, writes the rank row with the graph
						// strings and the route position, then leaves for Workout.
						int id = DeliverData.getInt("memberID");
						// The date is the activity's creation time, in 24-hour form.
						String date = DateFormat.format("yyyy/MM/dd  HH:mm ", dtMili).toString();
						float distance = GetNowDistance();
						// The time is the mm:ss text on the panel, not a measured duration.
						String time = timeMin.getText().toString() + ":" + timeSec.getText().toString();
						int calo = Integer.parseInt(cal.getText().toString());
						int pulse = 0;
						Float speed = 0f;
						Float watt = 0f;
						
						// With no accepted frames the averages stay zero instead of dividing by
						// zero; pulse uses integer division, so a sum of 1450 over 12 frames gives
						// 120.
						if (acceptcount!=0) {
							pulse = avgpulse/acceptcount;
							speed = FloatValueOf(avgspeed/acceptcount);
							watt = FloatValueOf(avgwatt/acceptcount);
						}
						
						ConstantValue.TotalTime = time;
						ConstantValue.TotalDistance = distance;
						ConstantValue.TotalCal = calo;
						ConstantValue.AvgPulse = pulse;
						ConstantValue.AvgSpeed = speed;
						ConstantValue.AvgWatt = watt;
						
						// drawLine must run before writerank because it fills the graph strings
						// being saved.
						drawLine();
						Log.d("puselist", pulselist);
						Log.d("speedlist", speedlist);
						Log.d("wattlist", wattlist);
						
						RankDbAdapter rankDB = new RankDbAdapter(IrouteABPage.this);
						rankDB.open();
						rankDB.writerank(id, date, distance, time, calo, pulse, speed, watt, pulselist, speedlist, wattlist);
						rankDB.close();
						
						IrouteDbAdapter irouteDB = new IrouteDbAdapter(IrouteABPage.this);
						irouteDB.open();
						// Stores dist_index and podo_index for this member and section, which
						// initIrouteAB reads back when isNewStart is false.
						irouteDB.InsertData(id, DeliverData.getInt("section"), dist_index, podo_index);
						irouteDB.close();
						
						Log.d("Kim---save ", "dist_index=" + dist_index);
						
						// The date goes into the extras that GoOutActivity passes to the next
						// page.
						DeliverData.putString("Date", date);
						
						GoOutActivity(IrouteABPage.this, Workout.class);
						
						Savedialog.cancel();
						dialog.cancel();
					}
				});
		        
		        Button no = (Button)Savedialog.findViewById(R.id.saveno);
		        no.setAlpha(0);
		        no.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Log.d("save", "no");
						// Same summary as the save path, but nothing is written to the databases.
						float distance = GetNowDistance();
						String time = timeMin.getText().toString() + ":" + timeSec.getText().toString();
						int calo = Integer.parseInt(cal.getText().toString());
						int pulse = 0;
						Float speed = 0f;
						Float watt = 0f;
						if (acceptcount!=0) {
							pulse = avgpulse/acceptcount;
							speed = FloatValueOf(avgspeed/acceptcount);
							watt = FloatValueOf(avgwatt/acceptcount);
						}
						
						ConstantValue.TotalTime = time;
						ConstantValue.TotalDistance = distance;
						ConstantValue.TotalCal = calo;
						ConstantValue.AvgPulse = pulse;
						ConstantValue.AvgSpeed = speed;
						ConstantValue.AvgWatt = watt;
						
						GoOutActivity(IrouteABPage.this, Workout.class);
						
						Savedialog.cancel();
						dialog.cancel();
					}
				});
		        
		        Savedialog.show();
			}
		});
        
        Button home = (Button)dialog.findViewById(R.id.pausehome);
        home.setAlpha(0);
        home.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.d("click", "home");
				GoOutActivity(IrouteABPage.this, MemberGuestMain.class);
				dialog.cancel();
			}
		});
        dialog.show();
	}
	/**
	 * Appends comma-separated samples from the shared lists to the three graph strings. Over 40
	 * samples it strides by size/20+1, so 100 pulse values give a stride of 6 and indexes 0, 6 and
	 * so on to 96, 17 samples; 21 to 40 samples keep the first 20; 20 or fewer keep all. All three
	 * loops are bounded by pulseList's size, so speedList and wattList must be at least as long.
	 */
	private void drawLine() {
		// Only logs each speed sample.
		for (int i = 0; i < ConstantValue.speedList.size(); i++) {
			Log.d("speed", String.valueOf(ConstantValue.speedList.get(i)));
		}
		if (ConstantValue.pulseList.size() > 40) {
			int length = ConstantValue.pulseList.size();
			Log.d("hh", "drawLine");
			for (int i = 0; i < length; i = i + ConstantValue.pulseList.size() / 20 + 1) {
				pulselist += "," + String.valueOf(ConstantValue.pulseList.get(i));
			}
			for (int i = 0; i < length; i = i + ConstantValue.speedList.size() / 20 + 1) {
				speedlist += "," + String.valueOf(ConstantValue.speedList.get(i));
			}
			for (int i = 0; i < length; i = i + ConstantValue.wattList.size() / 20 + 1) {
				wattlist += "," + String.valueOf(ConstantValue.wattList.get(i));
			}
		} else {
			int length;
			if (ConstantValue.pulseList.size() > 20) {
				length = 20;
				Log.d("hh", "drawLine");
				for (int i = 0; i < length; i++) {
					pulselist += "," + String.valueOf(ConstantValue.pulseList.get(i));
				}
				for (int i = 0; i < length; i++) {
					speedlist += "," + String.valueOf(ConstantValue.speedList.get(i));
				}
				for (int i = 0; i < length; i++) {
					wattlist += "," + String.valueOf(ConstantValue.wattList.get(i));
				}
			} else {
				length = ConstantValue.pulseList.size();
				Log.d("hh", "drawLine");
				for (int i = 0; i < length; i++) {
					pulselist += "," + String.valueOf(ConstantValue.pulseList.get(i));
				}
				for (int i = 0; i < length; i++) {
					speedlist += "," + String.valueOf(ConstantValue.speedList.get(i));
				}
				for (int i = 0; i < length; i++) {
					wattlist += "," + String.valueOf(ConstantValue.wattList.get(i));
				}
			}
			
		}
	}
	
	/**
	 * Resets the four simulation values to 1 at the start of each session.
	 */
	private void clearBTSimulationValue() {
		ConstantValue.SimulatTimeMint = 1;
		ConstantValue.SimulatTimeSec = 1;
		ConstantValue.SimulatDist = 1;
		ConstantValue.SimulatCal = 1;
	}
	
	private void initIrouteAB() {
		clearBTSimulationValue();
		ConstantValue.background_bt_back = false;
		
		// Created on the UI thread from onCreate, so ACCEPT_MSG from the map thread opens the
		// end-of-route save prompt on the UI thread.
		mmHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ACCEPT_MSG:
					final Dialog Savedialog = new Dialog(IrouteABPage.this);		
			        Savedialog.getWindow();
			        Savedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        // The back key does not close the prompt; the user has to choose save or not.
			        Savedialog.setCancelable(false);//the back key does not close it
			        if (ConstantValue.screen_width == 1920) {
			        	Savedialog.setContentView(R.layout.savedialog_1920);
			        } else {
			        	Savedialog.setContentView(R.layout.savedialog);
			        }
			        
			        AbsoluteLayout saveLayout = (AbsoluteLayout)Savedialog.findViewById(R.id.dialog_save);
					switch (ConstantValue.langauge) {
					case 1:
						saveLayout.setBackgroundResource(R.drawable.dialog_save);
						break;
					case 2:
						saveLayout.setBackgroundResource(R.drawable.dialog_save_chch);
						break;
					default:
						break;
					}
			        
			        Button yes = (Button)Savedialog.findViewById(R.id.saveyes);
			        yes.setAlpha(0);
			        yes.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							Log.d("save", "yes");
							int id = DeliverData.getInt("memberID");
							String date = DateFormat.format("yyyy/MM/dd  HH:mm ", dtMili).toString();
							float distance = GetNowDistance();
							String time = timeMin.getText().toString() + ":" + timeSec.getText().toString();
							int calo = Integer.parseInt(cal.getText().toString());
							int pulse = 0;
							Float speed = 0f;
							Float watt = 0f;
							if (acceptcount!=0) {
								pulse = avgpulse/acceptcount;
								speed = FloatValueOf(avgspeed/acceptcount);
								watt = FloatValueOf(avgwatt/acceptcount);
							}
							
							ConstantValue.TotalTime = time;
							ConstantValue.TotalDistance = distance;
							ConstantValue.TotalCal = calo;
							ConstantValue.AvgPulse = pulse;
							ConstantValue.AvgSpeed = speed;
							ConstantValue.AvgWatt = watt;
							
							drawLine();
							Log.d("puselist", pulselist);
							Log.d("speedlist", speedlist);
							Log.d("wattlist", wattlist);
							
							RankDbAdapter rankDB = new RankDbAdapter(IrouteABPage.this);
							rankDB.open();
							rankDB.writerank(id, date, distance, time, calo, pulse, speed, watt, pulselist, speedlist, wattlist);
							rankDB.close();
							
							IrouteDbAdapter irouteDB = new IrouteDbAdapter(IrouteABPage.this);
							irouteDB.open();
							irouteDB.InsertData(id, DeliverData.getInt("section"), dist_index, podo_index);
							irouteDB.close();
							
							DeliverData.putString("Date", date);
							
							// Both choices go to Workout; unlike the pause path there is no pause
							// dialog to cancel here.
							GoOutActivity(IrouteABPage.this, Workout.class);
							
							Savedialog.cancel();
						}
					});
			        
			        Button no = (Button)Savedialog.findViewById(R.id.saveno);
			        no.setAlpha(0);
			        no.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							Log.d("save", "no");
							float distance = GetNowDistance();
							String time = timeMin.getText().toString() + ":" + timeSec.getText().toString();
							int calo = Integer.parseInt(cal.getText().toString());
							int pulse = 0;
							Float speed = 0f;
							Float watt = 0f;
							if (acceptcount!=0) {
								pulse = avgpulse/acceptcount;
								speed = FloatValueOf(avgspeed/acceptcount);
								watt = FloatValueOf(avgwatt/acceptcount);
							}
							
							ConstantValue.TotalTime = time;
							ConstantValue.TotalDistance = distance;
							ConstantValue.TotalCal = calo;
							ConstantValue.AvgPulse = pulse;
							ConstantValue.AvgSpeed = speed;
							ConstantValue.AvgWatt = watt;
							
							GoOutActivity(IrouteABPage.this, Workout.class);
							
							Savedialog.cancel();
						}
					});
			        Savedialog.show();
			        break;
				}
			}
		};
		isHaveThread = true;
		
		// Both are filled before threadConnect builds the loop that reads them; queue entries are
		// positions in the list.
		initCommandList();
		initCommandQueue();
		
		/**initial route--start**/
		path = new Path();
		paint = new Paint();
		// A 9-pixel anti-aliased stroke for the travelled route line.
		paint.setStrokeWidth(9);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
				
		mViewFlipper = (ViewFlipper) findViewById(R.id.mViewFlipper);
		
		mMap = (AbsoluteLayout) findViewById(R.id.iroute_a);
		
		mapImage = (ImageView)findViewById(R.id.maps);
		podo = (ImageView)findViewById(R.id.podo);
		// Dragging the podo image shifts the level profile through podoOnTouchListener.
		podo.setOnTouchListener(podoOnTouchListener);
		
		podobottom = (ImageView)findViewById(R.id.podobottom);
		podoTag = (ImageView)findViewById(R.id.podoTag);
		heart = (ImageView)findViewById(R.id.irouteheart);
		iroute_title = (ImageView)findViewById(R.id.iroute_sport_title);
		bar_point = (ImageView)findViewById(R.id.iroutebar_point);
		
		black = (ImageView)findViewById(R.id.black);
		// The black overlay shows the countdown images and is hidden when the countdown ends.
		black.setVisibility(View.VISIBLE);
		
		/**panel**/
		level = (TextView)findViewById(R.id.irouteblevel);
		watt = (TextView)findViewById(R.id.iroutebwatt);
		timeMin = (TextView)findViewById(R.id.iroutebtimemin);
		timeSec = (TextView)findViewById(R.id.iroutebtimesec);
		pulse = (TextView)findViewById(R.id.iroutebpulse);
		speed = (TextView)findViewById(R.id.iroutebspeed);
		rpm = (TextView)findViewById(R.id.iroutebrpm);
		dist = (TextView)findViewById(R.id.iroutebdist);
		cal = (TextView)findViewById(R.id.iroutebcal);
		
		scroll = (ScrollView)findViewById(R.id.iroutescroll);
		appcommand = (TextView)findViewById(R.id.irouteapp);
		mocommand = (TextView)findViewById(R.id.iroutemo);
		
		// The command and reply logs are visible only in debug mode.
		if (ConstantValue.debugMode) {
			scroll.setVisibility(View.VISIBLE);
		} else {
			scroll.setVisibility(View.GONE);
		}
		
		// The shared graph lists are cleared so samples from an earlier session are not saved with
		// this one.
		ConstantValue.pulseList.clear();
		ConstantValue.speedList.clear();
		ConstantValue.wattList.clear();
		
		/**select map + podo store by SID**/
		Jan_SetMapInfo(DeliverData.getInt(SECTION));
		
		/**set position by UID**/
		if (DeliverData.getBoolean("isNewStart")) {
			// A new start begins at the route's first point with no restored distance.
			dist_index = 0;
			podo_index = 0;
			SaveDistent = 0;
		} else {
			// Otherwise the saved position for this member and section is read from columns 3 and
			// 4; no row means a fresh start.
			IrouteDbAdapter irouteDB = new IrouteDbAdapter(this);
			irouteDB.open();
			Cursor cursor = irouteDB.QueryData(DeliverData.getInt("memberID"), DeliverData.getInt("section"));
			if (cursor.getCount()==0) {
				dist_index = 0;
				podo_index = 0;
				SaveDistent = 0;
			} else {
				cursor.moveToFirst();
				dist_index = cursor.getInt(3);
				podo_index = cursor.getInt(4);
				/**reset an invalid stored position**/
				if (podo_index<0 || dist_index>=x.length) {
					podo_index = 0;
					dist_index = 0;
					SaveDistent = 0;
				}
				NumberFormat nf = NumberFormat.getInstance(Locale.US);//parsed back below
				nf.setMaximumFractionDigits(2);
				// SaveDistent is the distance already covered, rounded to two decimals and shown
				// on the panel; GetNowDistance adds the live distance to it. Index 100 of a
				// 200-point route of length 11.76 gives 5.88.
				SaveDistent = Float.parseFloat(nf.format(GetLaseDistance(dist_index)));
				dist.setText(String.valueOf(SaveDistent));
				Log.d("Kim---load ", "dist_index=" + dist_index);
				Log.d("Kim---load ", "SaveDistent=" + SaveDistent);
			}
			cursor.close();
			irouteDB.close();
		}
		
		// The path starts at the first map point and runs through every point up to the restored
		// one.
		if (ConstantValue.screen_width == 1920) {
			path.moveTo(x[0] * 1.5f, y[0] * 1.5f);
		} else {
			path.moveTo(x[0], y[0]);
		}
		
		for (int i = 0; i <= dist_index; i++) {	
			if (ConstantValue.screen_width == 1920) {
				path.lineTo(x[i] * 1.5f, y[i] * 1.5f);
			} else {
				path.lineTo(x[i], y[i]);
			}
		}

		// mView draws path in red with paint on top of the map layout.
		line = new mView(this, Color.RED, path);
		line.setmPaint(paint);
		mMap.addView(line);
		
		positionTag = new ImageView(this);
		positionTag.setBackgroundResource(R.drawable.position_tag);
		mMap.addView(positionTag);
		
		// Placed after layout so getWidth and getHeight return the tag's real size; the tag's
		// bottom centre sits 25 pixels below the current map point.
		positionTag.post(new Runnable() {
			public void run() {
				if (ConstantValue.screen_width == 1920) {
					positionTag.setX(x[dist_index] * 1.5f - (positionTag.getWidth() / 2));
					positionTag.setY(y[dist_index] * 1.5f - (positionTag.getHeight()) + 25);
				} else {
					positionTag.setX(x[dist_index] - (positionTag.getWidth() / 2));
					positionTag.setY(y[dist_index] - (positionTag.getHeight()) + 25);
				}
			}
		});
		
		podoTag.post(new Runnable() {
			public void run() {
				if (ConstantValue.screen_width == 1920) {
					// podoTag goes to the current podo point shifted by 380 and 55, then scaled on
					// 1920-wide screens.
					podoTag.setX((x_load[podo_index] + 380) * 1.5f);
					podoTag.setY((y_load[podo_index] + 55) * 1.5f);
				} else {
					podoTag.setX(x_load[podo_index] + 380);
					podoTag.setY(y_load[podo_index] + 55);
				}
			}
		});
		setViewClick(clickable);
		// Shows the profile's first level, set by Jan_SetMapInfo.
		level.setText(String.valueOf(levelValue));
	}
	/**
	 * Turns a map-point index into distance along the route: route length divided by point count,
	 * times the index, rounded half-up to two decimals. Exactly the full length returns 0, so a
	 * finished route restarts from zero; with a non-1 unit the result is multiplied by the
	 * kilometre-to-mile factor. 11.76 over 200 points at index 100 gives 5.88, or about 3.65 in
	 * miles.
	 */
	private float GetLaseDistance(int potoindex) {
    	/** section  檢查該資料為路線數**/
    	int mapnum = DeliverData.getInt(SECTION);
    	// Same table as in Jan_SetMapInfo; here only each route's map X array is used, for its
    	// point count.
    	int [] irouteIndex = {R.array.iroute_germany_1_MX, R.array.iroute_germany_1_MY, R.array.iroute_germany_1_PX,
				R.array.iroute_germany_1_PY, R.array.iroute_germany_2_MX, R.array.iroute_germany_2_MY,
				R.array.iroute_germany_2_PX, R.array.iroute_germany_2_PY, R.array.iroute_france_1_MX,
				R.array.iroute_france_1_MY, R.array.iroute_france_1_PX, R.array.iroute_france_1_PY,
				R.array.iroute_france_2_MX, R.array.iroute_france_2_MY, R.array.iroute_france_2_PX,
				R.array.iroute_france_2_PY, R.array.iroute_france_3_MX, R.array.iroute_france_3_MY,
				R.array.iroute_france_3_PX, R.array.iroute_france_3_PY, R.array.iroute_usa_1_MX,
				R.array.iroute_usa_1_MY, R.array.iroute_usa_1_PX, R.array.iroute_usa_1_PY, R.array.iroute_usa_2_MX,
				R.array.iroute_usa_2_MY, R.array.iroute_usa_2_PX, R.array.iroute_usa_2_PY, R.array.iroute_italy_1_MX,
				R.array.iroute_italy_1_MY, R.array.iroute_italy_1_PX, R.array.iroute_italy_1_PY,
				R.array.iroute_italy_2_MX, R.array.iroute_italy_2_MY, R.array.iroute_italy_2_PX,
				R.array.iroute_italy_2_PY, R.array.iroute_italy_3_MX, R.array.iroute_italy_3_MY,
				R.array.iroute_italy_3_PX, R.array.iroute_italy_3_PY, R.array.iroute_australia_1_MX,
				R.array.iroute_australia_1_MY, R.array.iroute_australia_1_PX, R.array.iroute_australia_1_PY,
				R.array.iroute_australia_2_MX, R.array.iroute_australia_2_MY, R.array.iroute_australia_2_PX,
				R.array.iroute_australia_2_PY, R.array.iroute_belgium_1_MX, R.array.iroute_belgium_1_MY,
				R.array.iroute_belgium_1_PX, R.array.iroute_belgium_1_PY, R.array.iroute_belgium_2_MX,
				R.array.iroute_belgium_2_MY, R.array.iroute_belgium_2_PX, R.array.iroute_belgium_2_PY,
				R.array.iroute_russia_1_MX, R.array.iroute_russia_1_MY, R.array.iroute_russia_1_PX,
				R.array.iroute_russia_1_PY, R.array.iroute_russia_2_MX, R.array.iroute_russia_2_MY,
				R.array.iroute_russia_2_PX, R.array.iroute_russia_2_PY, R.array.iroute_spain_1_MX,
				R.array.iroute_spain_1_MY, R.array.iroute_spain_1_PX, R.array.iroute_spain_1_PY,
				R.array.iroute_spain_2_MX, R.array.iroute_spain_2_MY, R.array.iroute_spain_2_PX,
				R.array.iroute_spain_2_PY, R.array.iroute_uk_1_MX, R.array.iroute_uk_1_MY, R.array.iroute_uk_1_PX,
				R.array.iroute_uk_1_PY, R.array.iroute_uk_2_MX, R.array.iroute_uk_2_MY, R.array.iroute_uk_2_PX,
				R.array.iroute_uk_2_PY};
    	// 總點數
    	int potosize = getResources().getIntArray(irouteIndex[mapnum * 4]).length; 		
		// 每格代表路線長度
		float distance = totallength[mapnum] / potosize;
		// 目前位置的路線長度
		float totaldis = potoindex * distance;
		Log.d("IrouteABPage totaldis ---", String.valueOf(totaldis));
		totaldis = new BigDecimal(totaldis).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		Log.d("IrouteABPage totaldis ---", String.valueOf(totaldis));
		if (Integer.parseInt(ConstantValue.Unit) == 1) {
			if (totaldis == totallength[mapnum]) {
				totaldis = 0;
			}
		} else {
			if (totaldis == totallength[mapnum]) {
				totaldis = 0;
			} else {
				totaldis = totaldis * 0.6213712f;
			}
		}
		return totaldis;
	}
	
	/**
	 * Loads route mapnum, 0 to 19: the podo image, title and map image, the four coordinate arrays
	 * at irouteIndex[mapnum*4] to [mapnum*4+3], the length and the 40-level profile; levelValue
	 * starts at the profile's first entry.
	 */
	private void Jan_SetMapInfo(int mapnum) {
		// Twenty rows of 40 levels, one row per route, matching the 40 entries of load.
		int [][] LevelIndex = {
				{1,1,1,1,2,2,2,2,2,2,3,3,3,3,3,3,3,3,3,3,4,4,5,5,6,5,5,7,9,10,9,9,9,11,10,12,12,12,12,12},
				{6,5,6,5,5,8,5,5,5,6,5,9,8,8,5,6,3,4,3,2,3,2,1,3,1,1,2,3,2,3,4,2,4,5,5,6,5,6,5,6},
				{6,5,7,4,5,4,8,7,11,4,8,9,8,6,8,6,8,10,8,11,13,13,7,12,11,9,7,9,8,6,7,6,6,3,5,7,7,5,4,6},
				{1,1,2,2,3,3,4,4,5,5,6,6,7,7,8,8,9,9,10,10,9,9,8,8,7,7,6,6,5,5,4,4,4,4,5,5,6,6,7,7},
				{2,4,3,5,7,4,7,9,6,2,7,3,2,10,1,5,3,2,4,6,2,4,3,1,4,1,4,1,3,7,10,8,4,6,4,1,5,2,2,1},
				{7,5,3,4,3,4,3,4,3,4,1,3,3,3,4,3,3,3,3,3,5,3,5,4,5,4,4,3,4,3,3,3,3,3,3,6,9,10,11,10},
				{3,6,4,6,4,6,4,5,1,4,5,4,4,5,4,7,6,9,10,12,8,14,7,7,10,13,8,13,7,5,6,7,4,5,4,3,5,4,6,3},
				{11,11,8,9,8,5,7,8,6,6,4,6,4,5,3,9,3,5,1,4,2,5,7,3,5,7,2,5,4,7,7,4,8,7,9,8,10,15,9,10},
				{1,1,2,2,3,3,4,4,5,5,6,6,7,7,8,8,9,9,10,10,11,11,12,12,13,13,12,12,11,11,10,10,9,9,8,8,7,7,8,8},
				{3,4,8,6,13,4,5,2,2,3,2,4,1,1,3,1,4,1,3,2,3,1,4,1,2,1,2,1,3,2,1,5,5,5,13,6,9,3,5,4},
				{3,3,3,3,3,3,4,5,6,6,5,4,5,5,5,6,5,5,5,5,5,5,6,6,7,7,6,6,5,5,6,6,6,6,7,6,5,4,4,5},
				{2,2,2,2,2,2,2,3,3,3,2,2,2,2,3,4,5,6,5,4,4,4,4,5,6,7,8,9,9,8,7,6,5,5,6,7,6,5,5,5},
				{6,6,9,5,7,3,4,3,7,12,9,8,7,11,7,9,5,7,5,10,5,7,4,7,4,9,1,9,13,4,11,4,7,4,4,3,4,3,5,3},
				{3,6,4,5,4,5,1,3,3,2,2,3,2,2,1,2,3,4,6,9,7,10,13,8,7,6,6,5,5,10,10,12,9,8,8,7,6,8,3,4},
				{6,3,5,1,7,2,2,6,1,5,5,1,7,2,5,3,7,4,11,7,4,7,6,10,4,8,10,7,1,6,1,6,1,9,1,2,4,1,9,1},
				{4,6,6,8,9,9,7,7,6,6,5,5,4,3,3,1,2,2,1,2,1,2,1,2,1,2,1,2,1,1,2,2,2,1,2,3,4,5,6,4},
				{5,3,1,1,3,2,3,3,4,4,5,5,4,8,7,10,7,10,8,10,12,12,12,10,8,10,7,10,5,6,4,5,4,4,4,3,5,2,2,3},
				{1,2,2,3,3,3,2,3,4,5,5,6,7,7,8,7,6,7,9,11,13,15,12,8,6,7,5,4,3,2,2,1,1,2,1,1,1,1,1,3},
				{5,5,4,3,3,2,4,5,2,5,4,3,5,5,4,6,11,12,6,7,8,11,12,14,11,6,4,4,2,1,1,1,2,3,4,5,7,9,7,8},
				{1,3,1,4,4,10,10,10,11,6,10,8,9,6,11,9,12,10,12,7,7,11,5,7,4,7,8,10,11,8,9,5,6,1,6,3,1,5,3,4}
				};
		
		/**map X/Y and podo X/Y arrays, four per route**/
		int [] irouteIndex = {R.array.iroute_germany_1_MX, R.array.iroute_germany_1_MY, R.array.iroute_germany_1_PX,
				R.array.iroute_germany_1_PY, R.array.iroute_germany_2_MX, R.array.iroute_germany_2_MY,
				R.array.iroute_germany_2_PX, R.array.iroute_germany_2_PY, R.array.iroute_france_1_MX,
				R.array.iroute_france_1_MY, R.array.iroute_france_1_PX, R.array.iroute_france_1_PY,
				R.array.iroute_france_2_MX, R.array.iroute_france_2_MY, R.array.iroute_france_2_PX,
				R.array.iroute_france_2_PY, R.array.iroute_france_3_MX, R.array.iroute_france_3_MY,
				R.array.iroute_france_3_PX, R.array.iroute_france_3_PY, R.array.iroute_usa_1_MX,
				R.array.iroute_usa_1_MY, R.array.iroute_usa_1_PX, R.array.iroute_usa_1_PY, R.array.iroute_usa_2_MX,
				R.array.iroute_usa_2_MY, R.array.iroute_usa_2_PX, R.array.iroute_usa_2_PY, R.array.iroute_italy_1_MX,
				R.array.iroute_italy_1_MY, R.array.iroute_italy_1_PX, R.array.iroute_italy_1_PY,
				R.array.iroute_italy_2_MX, R.array.iroute_italy_2_MY, R.array.iroute_italy_2_PX,
				R.array.iroute_italy_2_PY, R.array.iroute_italy_3_MX, R.array.iroute_italy_3_MY,
				R.array.iroute_italy_3_PX, R.array.iroute_italy_3_PY, R.array.iroute_australia_1_MX,
				R.array.iroute_australia_1_MY, R.array.iroute_australia_1_PX, R.array.iroute_australia_1_PY,
				R.array.iroute_australia_2_MX, R.array.iroute_australia_2_MY, R.array.iroute_australia_2_PX,
				R.array.iroute_australia_2_PY, R.array.iroute_belgium_1_MX, R.array.iroute_belgium_1_MY,
				R.array.iroute_belgium_1_PX, R.array.iroute_belgium_1_PY, R.array.iroute_belgium_2_MX,
				R.array.iroute_belgium_2_MY, R.array.iroute_belgium_2_PX, R.array.iroute_belgium_2_PY,
				R.array.iroute_russia_1_MX, R.array.iroute_russia_1_MY, R.array.iroute_russia_1_PX,
				R.array.iroute_russia_1_PY, R.array.iroute_russia_2_MX, R.array.iroute_russia_2_MY,
				R.array.iroute_russia_2_PX, R.array.iroute_russia_2_PY, R.array.iroute_spain_1_MX,
				R.array.iroute_spain_1_MY, R.array.iroute_spain_1_PX, R.array.iroute_spain_1_PY,
				R.array.iroute_spain_2_MX, R.array.iroute_spain_2_MY, R.array.iroute_spain_2_PX,
				R.array.iroute_spain_2_PY, R.array.iroute_uk_1_MX, R.array.iroute_uk_1_MY, R.array.iroute_uk_1_PX,
				R.array.iroute_uk_1_PY, R.array.iroute_uk_2_MX, R.array.iroute_uk_2_MY, R.array.iroute_uk_2_PX,
				R.array.iroute_uk_2_PY};
		
		// The image, title and map arrays are indexed by mapnum, so each holds twenty entries in
		// route order.
		podo.setImageResource(new int[] {
				R.drawable.podo_germany_1,R.drawable.podo_germany_2,
				R.drawable.podo_france_1,R.drawable.podo_france_2,R.drawable.podo_france_3, 
				R.drawable.podo_usa_1, R.drawable.podo_usa_2,
				R.drawable.podo_italy_1,R.drawable.podo_italy_2,R.drawable.podo_italy_3,
				R.drawable.podo_australia_1, R.drawable.podo_australia_2,
				R.drawable.podo_belgium_1,R.drawable.podo_belgium_2,
				R.drawable.podo_russia_1,R.drawable.podo_russia_2,
				R.drawable.podo_spain_1,R.drawable.podo_spain_2,
				R.drawable.podo_uk_1,R.drawable.podo_uk_2}[mapnum]);
		
		// Map X/Y, then podo X/Y: four consecutive resource arrays per route.
		x = getResources().getIntArray(irouteIndex[mapnum * 4]);
		y = getResources().getIntArray(irouteIndex[mapnum * 4 + 1]);
		x_load = getResources().getIntArray(irouteIndex[mapnum * 4 + 2]);
		y_load = getResources().getIntArray(irouteIndex[mapnum * 4 + 3]);
		
		iroute_title.setBackgroundResource(new int[] {
				R.drawable.title_germany, R.drawable.title_germany,
				R.drawable.title_france, R.drawable.title_france, R.drawable.title_france,
				R.drawable.title_usa, R.drawable.title_usa,
				R.drawable.title_italy, R.drawable.title_italy, R.drawable.title_italy,
				R.drawable.title_australia, R.drawable.title_australia,
				R.drawable.title_belgium, R.drawable.title_belgium,
				R.drawable.title_russia, R.drawable.title_russia,
				R.drawable.title_spain, R.drawable.title_spain,
				R.drawable.title_uk, R.drawable.title_uk}[mapnum]);
		
		app.setTextImage(mapImage, new int[] {
				R.drawable.iroute_germany_1, R.drawable.iroute_germany_2,
				R.drawable.iroute_france_1, R.drawable.iroute_france_2,
				R.drawable.iroute_france_3, R.drawable.iroute_usa_1,
				R.drawable.iroute_usa_2, R.drawable.iroute_italy_1,
				R.drawable.iroute_italy_2, R.drawable.iroute_italy_3,
				R.drawable.iroute_australia_1, R.drawable.iroute_australia_2,
				R.drawable.iroute_belgium_1, R.drawable.iroute_belgium_2,
				R.drawable.iroute_russia_1, R.drawable.iroute_russia_2,
				R.drawable.iroute_spain_1, R.drawable.iroute_spain_2,
				R.drawable.iroute_uk_1, R.drawable.iroute_uk_2}[mapnum]);
		
		// With 32 levels each profile entry is doubled into load and the podo step shrinks to 8
		// pixels; with 16 the row itself becomes load. For any other LevelValue load keeps its 40
		// zeros and levelValue starts at 0.
		if (ConstantValue.LevelValue==32) {
			for (int i=0; i<load.length; i++) {
				load[i] = LevelIndex[mapnum][i] * 2;
			}
			podochange = 8;
		}
		if (ConstantValue.LevelValue==16) {
			load = LevelIndex[mapnum];
		}
		// TotalLength is what both tracking loops use to turn distance into map and podo points.
		TotalLength = totallength[mapnum];
		levelValue = load[0];
	}
	
	/**
	 * Scans the profile for its largest and smallest levels; the minimum also becomes levelMin,
	 * the floor for lowering the profile.
	 */
	private void findMaxMinLoad(int[] load) {
		maxLoad = -1;
		minLoad = 9999;
		for (int i = 0; i < load.length; i++) {
			if (load[i]>= maxLoad ) {
				maxLoad = load[i];
			}
			if (load[i] <= minLoad) {
				minLoad = load[i];
			}
		}
		levelMin = minLoad;
	}
	
	/**
	 * Builds, without starting, the thread that keeps the level and podoTag in step with the
	 * distance, one pass every 500 ms.
	 */
	private void podotrack() {
		podothread = new Thread(new Runnable() {
			public void run() {
				MapStatus = MAP_START;
				// The integer division needs at least 19 podo points; fewer would divide by zero.
				prepodoindex = podo_index / (x_load.length / 19);
				while (!terminate) {
					podoTIME = 500;
					Log.d("IrouteABPage", "podotrack");
					switch (MapStatus) {
						case  MAP_START:
							// The UI work is posted only while podo_index is within x_load.
							if (podo_index <= x_load.length - 1) {
								podoTag.post(new Runnable() {
									public void run() {
										if (terminate) return;//the views and queue are gone once the page is destroyed
										float nowdistent;
										nowdistent = GetNowDistance();
										// Runs only when the distance changed since the last pass,
										// so a standing user does not resend the level.
										if (nowdistent !=nowdistance) {
											nowdistance = nowdistent;
											podo_index = GetpodoX();
											// The route is split into 40 equal segments, one per
											// profile entry. TotalLength 11.76 gives segments of
											// 0.294, so a distance of 3.0 is segment 10 and uses
											// load[10]; modulo 40 keeps the index valid when the
											// distance reaches the full length.
											float range = TotalLength / 40;
											int offset = (int) (nowdistent / range);
											int newlevelValue = load[offset%40];
											Log.d("newlevelValue--", "" + newlevelValue);
											Log.d("range--", "" + range);
											Log.d("offset--", "" + offset);
											// setLevel queues the new level only when the
											// segment's level differs from the current one.
											if (newlevelValue != levelValue) {
												levelValue  = newlevelValue;
												Log.d("new levelValue--", "" + levelValue);
												setLevel();
												level.setText(String.valueOf(levelValue));
											}
											if (ConstantValue.screen_width == 1920) {
												podoTag.setX((x_load[podo_index] + 380) * 1.5f);
												podoTag.setY((y_load[podo_index] + 55) * 1.5f);
											} else {
												podoTag.setX(x_load[podo_index] + 380);
												podoTag.setY(y_load[podo_index] + 55);
											}
										}
									}
								});
							}
							try {
								Thread.sleep(podoTIME);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
					}
				}
			}
		});
	}
	
	/**
	 * Maps distance to a podo point on a 480-pixel scale: pos_x is distance times 480 /
	 * TotalLength plus 96 / TotalLength. TotalLength 20 and distance 10 give offset 2.4 and pos_x
	 * 244; the first point with x_load at or beyond 244 is returned, or 0 when there is none.
	 */
	private int GetpodoX() {
		float distance = GetNowDistance();
		float offset = 480f / (TotalLength * 10);
		int pos_x = (int) ((distance * 10 * offset) + (2 * offset));
		
		for (int i = 0; i < x_load.length; i++) {
			if (x_load[i] >= pos_x) {
				return i;
			}
		}
		
		return 0;
	}
	
	/**
	 * nowdistance is the distance the podo loop last acted on; Sport_Dist is the live distance
	 * parsed from B2 frames.
	 */
	float nowdistance = 0;
	private float TotalLength = 0;
	/**
	 * Distance already covered when the page opened, from GetLaseDistance.
	 */
	private float SaveDistent = 0;
	float Sport_Dist = 0;
	
	/**
	 * Returns the session distance plus the restored distance, in km like the route lengths. Both
	 * the map position and the podo position derive from this sum.
	 */
	private float GetNowDistance() {
		Log.d("SaveDistent", "" + SaveDistent);
		Log.d("Sport_Dist", "" + Sport_Dist);
		if (Integer.parseInt(ConstantValue.Unit) != 1)//both are shown, and so held, in miles
			return (SaveDistent + Sport_Dist) / 0.6213712f;
		return SaveDistent + Sport_Dist;
	}
	
	/**
	 * Builds, without starting, the thread that moves the position tag and extends the drawn route
	 * every 500 ms and ends the session at the last map point.
	 */
	private void tracks() {
		Log.d("xxx", "tracks");
		mapthread = new Thread(new Runnable() {
			public void run() {
				MapStatus = MAP_START;
				Log.d("tracks MapStatus--", "" + MapStatus);
				while (!terminate) {
					trackTIME = 500;					
					
					if (MapStatus ==MAP_START) {
						// At or past the last point: sends ACCEPT_MSG so mmHandler opens the save
						// prompt, plays the applause when in the app, and sets terminate, which
						// stops this loop and the others.
						if (dist_index >= x.length - 1) {
							Message msg = new Message();
							msg.what = ACCEPT_MSG;
							mmHandler.sendMessage(msg);
							if (ConstantValue.inAPP) {
								GameSound.PlayBG(IrouteABPage.this, R.raw.applause_sound);
							}
							terminate = true;
							Log.d("kim", "terminate 1");
							ConstantValue.background_bt_back = true;
						} else {
							/**
							 * 移動位置
							 */
							runOnUiThread(new Runnable() {
								public void run() {									
									if (terminate) return;//the views are gone once the page is destroyed
									if (dist_index < x.length - 1) {
										if (ConstantValue.screen_width == 1920) {
											positionTag.setX(x[dist_index] * 1.5f - (positionTag.getWidth() / 2));
											positionTag.setY(y[dist_index] * 1.5f - (positionTag.getHeight()) + 25);
										} else {
											positionTag.setX(x[dist_index] - (positionTag.getWidth() / 2));
											positionTag.setY(y[dist_index] - (positionTag.getHeight()) + 25);
										}
									}
								}
							});
							/**
							 * 改變路線長 
							 */
							runOnUiThread(new Runnable() {
								public void run() {
									if (terminate) return;
									if (dist_index < x.length - 1) {
										if (ConstantValue.screen_width == 1920) {
											path.lineTo(x[dist_index] * 1.5f, y[dist_index] * 1.5f);
										} else {
											path.lineTo(x[dist_index], y[dist_index]);
										}
										line.setmPath(path);
										line.invalidate();
									}
								}
							});
							
							/**
							 * Get Distance value and data change.
							 */							
							float distance = GetNowDistance();
							// Point index is distance divided by length per point. TotalLength 20
							// with 400 points gives 0.05 per point, so 3.2 maps to point 64; once
							// it reaches 399 the next pass ends the route.
							dist_index =(int) (distance / (TotalLength / x.length));
						}
						
						try {
							Thread.sleep(trackTIME);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				Log.d("iroute---", "Finish");
			}
		});
	}
	
	/**
	 * Start-up sequence, as commandList indexes: 7, 7, 3, 4, 5, 5, 2.
	 */
	private void initCommandQueue() {
		commandQueue.add(Error);
		commandQueue.add(Error);
		commandQueue.add(RESET);
		commandQueue.add(STOP);
		commandQueue.add(TRANSPORT);
		commandQueue.add(TRANSPORT);
		commandQueue.add(PAUSE);
	}
	
	/**
	 * Replaces the queue with the pause sequence: entry 8 becomes the F0A6 command ending "02",
	 * then index 8 and index 6 are queued. Synchronized with the command loop, which reads the
	 * queue under the same lock.
	 */
	private synchronized void pauseSport() {
		connection = 0;
		
		commandQueue.clear();
		
		commandList.remove(8);
		commandList.add(8, computeChecksum("F0A6" + ConstantValue.ClientID + ConstantValue.MeterID + "02"));
		commandQueue.add(8);
		commandQueue.add(6);
	}
	/**
	 * Replaces the queue with the resume sequence: index 5, then entry 8 rebuilt with the current
	 * level, then index 2. The level goes out as levelValue + 1, the same one-offset the reply
	 * parser removes with -1.
	 */
	private synchronized void startSport() {
		connection = 0;
		
		commandQueue.clear();
		commandQueue.add(TRANSPORT);
		commandList.remove(8);
		commandList.add(8, computeChecksum("F0A6" + ConstantValue.ClientID + ConstantValue.MeterID + fromDecimal(levelValue + 1)));
		commandQueue.add(8);
		commandQueue.add(MAP_PAUSE);
	}
	
	/**
	 * Empties the queue; the command loop then only queues index 2.
	 */
	private synchronized void stopSport() {
		connection = 0;
		
		commandQueue.clear();
	}
	
	/**
	 * Drops the queued status polls and level commands, so that a start, run, pause or stop still
	 * queued goes out first, then queues index 2, the level command at index 8, and index 2 again.
	 */
	private synchronized void setLevel() {
		connection = 0;
		
		// A queue of 5, 2, 8 becomes 5 after the removal and 5, 2, 8, 2 after the adds below.
		commandQueue.removeAll(Arrays.asList(MAP_PAUSE, 8));
		Log.d("setlevel",fromDecimal(levelValue+1));
		commandList.remove(8);
		commandList.add(8, computeChecksum("F0A6" + ConstantValue.ClientID + ConstantValue.MeterID + fromDecimal(levelValue + 1)));
		commandQueue.add(MAP_PAUSE);
		commandQueue.add(8);
		commandQueue.add(MAP_PAUSE);
	}
	
	/**
	 * Builds the twelve commands in a fixed order, since the queue refers to them by position: 0
	 * to 2 carry no data, 3 ends "01", 4 carries the session targets, 5 to 7 end "02", "03" and
	 * "04", 8 is the level slot, and 9 to 11 end "01" to "03".
	 */
	private void initCommandList() {
		commandList.add(computeChecksum("F0A0" + ConstantValue.ClientID + ConstantValue.MeterID));
		commandList.add(computeChecksum("F0A1" + ConstantValue.ClientID + ConstantValue.MeterID));
		commandList.add(computeChecksum("F0A2" + ConstantValue.ClientID + ConstantValue.MeterID));
		commandList.add(computeChecksum("F0A3" + ConstantValue.ClientID + ConstantValue.MeterID + "01"));
		// Each target is split into hundreds and remainder, each sent plus one; setCal 250 becomes
		// fromDecimal(3) and fromDecimal(51).
		commandList.add(computeChecksum("F0A4" + ConstantValue.ClientID + ConstantValue.MeterID + fromDecimal(ConstantValue.setTime+1) 
				+ fromDecimal(ConstantValue.setDist/100+1) + fromDecimal(ConstantValue.setDist%100+1) 
				+ fromDecimal(ConstantValue.setCal/100+1) + fromDecimal(ConstantValue.setCal%100+1)
				+ fromDecimal(ConstantValue.setBpm/100+1) + fromDecimal(ConstantValue.setBpm%100+1)
				+ fromDecimal(ConstantValue.setWatt/100+1) + fromDecimal(ConstantValue.setWatt%100+1) + Unit));
		commandList.add(computeChecksum("F0A5" + ConstantValue.ClientID + ConstantValue.MeterID + "02"));
		commandList.add(computeChecksum("F0A5" + ConstantValue.ClientID + ConstantValue.MeterID + "03"));
		commandList.add(computeChecksum("F0A5" + ConstantValue.ClientID + ConstantValue.MeterID + "04"));
		commandList.add(computeChecksum("F0A6" + ConstantValue.ClientID + ConstantValue.MeterID));
		commandList.add(computeChecksum("F0A9" + ConstantValue.ClientID + ConstantValue.MeterID + "01"));
		commandList.add(computeChecksum("F0A9" + ConstantValue.ClientID + ConstantValue.MeterID + "02"));
		commandList.add(computeChecksum("F0A9" + ConstantValue.ClientID + ConstantValue.MeterID + "03"));
	}

	/**
	 * SendCommand is true while OldCommand waits for a reply; MyReceiver clears it on any reply
	 * with a correct checksum.
	 */
	private boolean SendCommand = false;
	private String OldCommand;
	/**
	 * Builds, without starting, the loop that sends one command every sleepTime ms after a
	 * two-second delay.
	 */
	public void threadConnect() {
		
		thread = new Thread(new Runnable() {
			public void run() {
				connection = 0;
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Log.d("threadConnect terminate", "" + terminate);
				while(!terminate) {
					// Queue entries are indexes into commandList, not command codes. Constants
					// such as MAP_PAUSE (2), TRANSPORT (5) and Error (7) are used here as those
					// indexes. The queue and list are read and changed under the page's lock.
					synchronized (IrouteABPage.this) { if (terminate) break;
					// An empty queue or an error state queues index 2 and sends nothing on this
					// pass.
					Integer c = commandQueue.peek();
					if (c==null || isError) {
						Log.d("error---1", "無指令或發生錯誤");
						Log.d("c=", "-- " + c + " --");
						commandQueue.add(MAP_PAUSE);	
					} else {
						// Prepends to the debug log the entry at the head of the queue at the
						// moment the post runs.
						appcommand.post(new Runnable() {
							public void run() {
								if (terminate) return;//the queue is gone once the page is destroyed
								Integer b = commandQueue.peek();
								if (b != null && !terminate) {
									appcommand.setText(commandList.get(b) + "\n" + appcommand.getText().toString());
								}	
							}
						});
						
						if (ConstantValue.inAPP) {
							/**resend the last command until it is answered**/
							if (SendCommand == false) {
								OldCommand = commandList.get(c);
								SendCommand = true;
								commandQueue.poll();  
								if (commandQueue.peek() == null) {
									commandQueue.add(MAP_PAUSE);
								}
							}
							sendCommand(OldCommand);
							// Counts unanswered sends; any reply or queue change resets it.
							connection++;
						}
					}
					}
					try {
						Thread.sleep(sleepTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Backfills speedList for the gap between the old and new panel times, two entries per second:
	 * the first 1200 repeat the last sample, later ones decode a value from acceptmessage, moving
	 * 4 characters on every further 1200. A 700-second gap adds 1400 entries, 1200 copies then 200
	 * read from characters 8 to 12. The list must not be empty.
	 */
	private void GetSpeedAVG(String acceptmessage) {
		ConstantValue.NewMinTime = Integer.parseInt(timeMin.getText().toString());
		ConstantValue.NewSecTime = Integer.parseInt(timeSec.getText().toString());
		
		// When setTime is non-zero the gap is old minus new, otherwise new minus old; it is capped
		// at 72000 seconds.
		if (ConstantValue.setTime!=0) {
			ConstantValue.extratime = (ConstantValue.OldMinTime*60+ConstantValue.OldSecTime)-(ConstantValue.NewMinTime*60+ConstantValue.NewSecTime);
		} else {
			ConstantValue.extratime = (ConstantValue.NewMinTime*60+ConstantValue.NewSecTime)-(ConstantValue.OldMinTime*60+ConstantValue.OldSecTime);
		}
		if (ConstantValue.extratime>72000) {
			ConstantValue.extratime = 72000;
		}
		int Anav_position = 4;
		Log.d("GetSpeedAVG extratime", "" + ConstantValue.extratime);
		for (int cnt = 0; cnt < (ConstantValue.extratime)*2; cnt++) {
			// move to the next value every 1200 entries
			if ((cnt % 1200) == 0 && cnt >= 1200) {
				Anav_position = Anav_position + 4;
			}
			if (cnt < 1200) {
				ConstantValue.speedList.add(ConstantValue.speedList.get(ConstantValue.speedList.size() -1));
			} else {
				// Same two-byte decoding as the speed field in acceptmessage: the first byte minus
				// 1 is tens, the second byte minus 1 gives units and tenths.
				Log.d("speedList", "" + 
						((Integer.parseInt(acceptmessage.substring(Anav_position, Anav_position + 2), 16) - 1) * 10 + 
						Float.parseFloat("" + (Integer.parseInt(acceptmessage.substring(Anav_position + 2, Anav_position + 4), 16) - 1) / 10 + "." + 
						(Integer.parseInt(acceptmessage.substring(Anav_position + 2, Anav_position + 4), 16) - 1) % 10)));
				ConstantValue.speedList.add(
						((Integer.parseInt(acceptmessage.substring(Anav_position, Anav_position + 2), 16) - 1) * 10 + 
						Float.parseFloat("" + (Integer.parseInt(acceptmessage.substring(Anav_position + 2, Anav_position + 4), 16) - 1) / 10 + "." + 
						(Integer.parseInt(acceptmessage.substring(Anav_position + 2, Anav_position + 4), 16) - 1) % 10)));
			}
			
		}
	} 
	
	/**
	 * Same backfill for pulseList, decoding hundreds and units as in acceptmessage's pulse field.
	 */
	private void GetPulseAVG(String acceptmessage) {
		int Pavg_position = 4;
		Log.d("GetPulseAVG extratime", "" + ConstantValue.extratime);
		for (int cnt = 0; cnt < (ConstantValue.extratime)*2; cnt++) {
			// move to the next value every 1200 entries
			if ((cnt % 1200) == 0 && cnt >= 1200) {
				Pavg_position = Pavg_position + 4;
			}
			if (cnt < 1200) {
				ConstantValue.pulseList.add(ConstantValue.pulseList.get(ConstantValue.pulseList.size() -1));
			} else {
				Log.d("pulseList", "" + ((Integer.parseInt(acceptmessage.substring(Pavg_position, Pavg_position + 2), 16) - 1) * 100 + 
						Integer.parseInt(acceptmessage.substring(Pavg_position + 2, Pavg_position + 4), 16) - 1));
				ConstantValue.pulseList.add(
						((Integer.parseInt(acceptmessage.substring(Pavg_position, Pavg_position + 2), 16) - 1) * 100 + 
						Integer.parseInt(acceptmessage.substring(Pavg_position + 2, Pavg_position + 4), 16) - 1));
			}
		}		
	} 
	
	/**
	 * Same backfill for wattList, with the one-decimal decoding of the watt field.
	 */
	private void GetWattAVG(String acceptmessage) {
		int Wavg_position = 4;
		Log.d("GetWattAVG extratime", "" + ConstantValue.extratime);
		for (int cnt = 0; cnt < (ConstantValue.extratime)*2; cnt++) {
			// move to the next value every 1200 entries
			if ((cnt % 1200) == 0 && cnt >= 1200) {
				Wavg_position = Wavg_position + 4;
			}
			if (cnt < 1200) {
				ConstantValue.wattList.add(ConstantValue.wattList.get(ConstantValue.wattList.size() -1));
			} else {
				float w = (Integer.parseInt(acceptmessage.substring(Wavg_position, Wavg_position + 2), 16) - 1) * 10 +
						Float.parseFloat("" + (Integer.parseInt(acceptmessage.substring(Wavg_position + 2, Wavg_position + 4), 16) - 1) / 10 + "." + 
						(Integer.parseInt(acceptmessage.substring(Wavg_position + 2, Wavg_position + 4), 16) - 1) % 10);
				Log.d("wattList", "" + w);
				ConstantValue.wattList.add(w);
			}
		}
	} 
	/**
	 * Save prompt after a lost connection: same summary and database writes as the other save
	 * paths, but both choices lead to MemberGuestEndPage and set BtconnectLost.
	 */
	private void BackPage1() {
		final Dialog Savedialog = new Dialog(IrouteABPage.this);		
        Savedialog.getWindow();
        Savedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Savedialog.setCancelable(false);//the back key does not close it
        if (ConstantValue.screen_width == 1920) {
        	Savedialog.setContentView(R.layout.savedialog_1920);
        } else {
        	Savedialog.setContentView(R.layout.savedialog);
        }
        
        AbsoluteLayout saveLayout = (AbsoluteLayout)Savedialog.findViewById(R.id.dialog_save);
		switch (ConstantValue.langauge) {
		case 1:
			saveLayout.setBackgroundResource(R.drawable.dialog_save);
			break;
		case 2:
			saveLayout.setBackgroundResource(R.drawable.dialog_save_chch);
			break;
		default:
			break;
		}
        
        Button yes = (Button)Savedialog.findViewById(R.id.saveyes);
        yes.setAlpha(0);
        yes.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.d("save", "yes");
				int id = DeliverData.getInt("memberID");
				String date = DateFormat.format("yyyy/MM/dd  HH:mm ", dtMili).toString();
				float distance = GetNowDistance();
				String time = timeMin.getText().toString() + ":" + timeSec.getText().toString();
				int calo = Integer.parseInt(cal.getText().toString());
				int pulse = 0;
				Float speed = 0f;
				Float watt = 0f;
				if (acceptcount!=0) {
					pulse = avgpulse/acceptcount;
					speed = FloatValueOf(avgspeed/acceptcount);
					watt = FloatValueOf(avgwatt/acceptcount);
				}
				
				ConstantValue.TotalTime = time;
				ConstantValue.TotalDistance = distance;
				ConstantValue.TotalCal = calo;
				ConstantValue.AvgPulse = pulse;
				ConstantValue.AvgSpeed = speed;
				ConstantValue.AvgWatt = watt;
				
				drawLine();
				Log.d("puselist", pulselist);
				Log.d("speedlist", speedlist);
				Log.d("wattlist", wattlist);
				
				RankDbAdapter rankDB = new RankDbAdapter(IrouteABPage.this);
				rankDB.open();
				rankDB.writerank(id, date, distance, time, calo, pulse, speed, watt, pulselist, speedlist, wattlist);
				rankDB.close();
				
				IrouteDbAdapter irouteDB = new IrouteDbAdapter(IrouteABPage.this);
				irouteDB.open();
				irouteDB.InsertData(id, DeliverData.getInt("section"), dist_index, podo_index);
				irouteDB.close();
				
				DeliverData.putString("Date", date);
				
				GoOutActivity(IrouteABPage.this, MemberGuestEndPage.class);
				
				Savedialog.cancel();
				ConstantValue.BtconnectLost = true;
			}
		});
        
        Button no = (Button)Savedialog.findViewById(R.id.saveno);
        no.setAlpha(0);
        no.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.d("save", "no");
				float distance = GetNowDistance();
				String time = timeMin.getText().toString() + ":" + timeSec.getText().toString();
				int calo = Integer.parseInt(cal.getText().toString());
				int pulse = 0;
				Float speed = 0f;
				Float watt = 0f;
				if (acceptcount!=0) {
					pulse = avgpulse/acceptcount;
					speed = FloatValueOf(avgspeed/acceptcount);
					watt = FloatValueOf(avgwatt/acceptcount);
				}
				
				ConstantValue.TotalTime = time;
				ConstantValue.TotalDistance = distance;
				ConstantValue.TotalCal = calo;
				ConstantValue.AvgPulse = pulse;
				ConstantValue.AvgSpeed = speed;
				ConstantValue.AvgWatt = watt;
				
				GoOutActivity(IrouteABPage.this, MemberGuestEndPage.class);
				
				Savedialog.cancel();
				ConstantValue.BtconnectLost = true;
			}
		});
        Savedialog.show();
	}
	
	/**
	 * The pause, save and lost-connection paths all leave through here: the B7 helper is torn
	 * down, the extras travel to the next page, the activity finishes and terminate stops the
	 * loops.
	 */
	private void GoOutActivity(Context context, Class<?> classTo){
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(context, classTo);
		intent.putExtras(DeliverData);			
		startActivity(intent);
		this.finish();
		if (!terminate) {
			terminate = true;
		}
	}
	
	/**
	 * Only echoes the frame to the debug log and resets the unanswered-send counter; it does not
	 * clear SendCommand, so it does not release the next command.
	 */
	public class GetA9DataReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
	        String acceptmessage = bundle.getString("acceptMessage");
			mocommand.setText(acceptmessage + "\n" + mocommand.getText().toString());
			
			Log.d("GetA9DataReceiver", "-- get A9 data " + ConstantValue.A9DataTime);
			Log.d("GetA9DataReceiver", "" + acceptmessage);
			connection = 0;
		}
	}
	
	/**
	 * Handles command replies. A reply with a correct checksum releases the next queued command
	 * and clears the counters, then CommandType decides: data replies reach acceptmessage only
	 * after the countdown, TRANSPORT replies set pausesw, and Error replies stop sending.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
	        String acceptmessage = bundle.getString("acceptMessage");
			// Logged before the checksum check, so bad frames show too.
			mocommand.setText(acceptmessage + "\n" + mocommand.getText().toString());
			
			Log.d("MyReceiver", "Get msg");
			if (isChecksumCorrect(acceptmessage)) {
				
				Log.d(CommandType, intent.getIntExtra(CommandType, 0)+ "");
				SendCommand = false;
				connection = 0;
				DisconnectionFlag = 0;
				// A missing CommandType extra falls to the Error case here, though the log above
				// shows it as 0.
				switch (intent.getIntExtra(CommandType, Error)) {
					case A2B2:
						if (count_for_start==0) {
							acceptmessage(acceptmessage);
						}
						break;
					case TRANSPORT:
						// Read as decimal digits, not hex: "03" gives 2 and sets pausesw, "02"
						// gives 1 and clears it, and other values leave it as it was.
						if (Integer.parseInt(acceptmessage.substring(8, 10))-1 == 2) {
							pausesw = true;
							Log.d("pausesw", "true");
						}
						if (Integer.parseInt(acceptmessage.substring(8, 10))-1 == 1) {
							pausesw = false;
							Log.d("pausesw", "false");
						}
						break;
					case Error:
						DisconnectionFlag = 0;
						isError = true;
						// The queue is cleared under the lock shared with the command loop;
						// isError then keeps the loop from sending.
						synchronized (IrouteABPage.this) { commandQueue.clear(); }
						break;
					default:
						Log.d("Command", "OKOK");
						break;
				}
			} else {
				Log.d("fff", "Checksum error");
			}
			Log.d("MyReceiver aa", acceptmessage);
		}
	}
	
	/**
	 * Shows a dialog that cannot be cancelled; its only button opens the save prompt in BackPage1.
	 */
	public class ConnectLostReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
	    	AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(IrouteABPage.this);
	    	connect_lost_builder.setCancelable(false);
	    	connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)  {
	                // Returning false leaves key events to the dialog's default handling.
	                return false; 
	            }
	        });
	    	if (ConstantValue.langauge==1) {
	    		connect_lost_builder.setMessage("Bluetooth connection is lost");
		        connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	BackPage1();
		            }
		        });
	    	} else {
	    		connect_lost_builder.setMessage("藍芽已斷線");
		        connect_lost_builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	BackPage1();
		            }
		        });
	    	}
	    	AlertDialog lost_dialog = connect_lost_builder.create();
	    	lost_dialog.show();
		}
	}
	
	/**
	 * Parses a data reply. Characters 2 to 4 name the frame type and only B2 is handled; fields
	 * start at character 8, each byte written as two hex digits with 1 subtracted. The frame needs
	 * at least 36 characters.
	 */
	private void acceptmessage(String acceptmessage) {
		Log.d("vvvv",""+acceptmessage.subSequence(2,4));

		if (acceptmessage.isEmpty()==false && acceptmessage.subSequence(2,4).equals("B0")) {
			
		} else if (acceptmessage.isEmpty()==false && (acceptmessage.subSequence(2,4).equals("B1"))) {
			
		} else if (acceptmessage.isEmpty()==false && (acceptmessage.subSequence(2,4).equals("B2"))) {
			/**panel data while not paused**/
			if (pausesw) {
				return;
			} else {
				Log.d("444",String.valueOf(acceptmessage.length()) );
					int i=8;
					// The bytes at 8 and 10 are minutes and seconds, shown as two digits.
					timeMin.setText(String.format("%02d", Integer.parseInt(acceptmessage.substring(i, i+2),16)-1));
					i = i+2;
					timeSec.setText(String.format("%02d", Integer.parseInt(acceptmessage.substring(i, i+2),16)-1));
					i = i+2;
					// The first byte minus 1 is tens and the second byte minus 1 gives units and
					// tenths: bytes 03 and 0C give 2 × 10 + 1.1 = 21.1.
					speed.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i, 14),16)-1)*10+Float.parseFloat("" + (
							Integer.parseInt(acceptmessage.substring(14, 16),16)-1)/10 + "." + 
							(Integer.parseInt(acceptmessage.substring(14, 16),16)-1)%10)));
					ConstantValue.speedList.add(Float.parseFloat(speed.getText().toString()));
					
					if (Float.parseFloat(speed.getText().toString())!=0) {
						// Time per point at this speed: length over speed gives hours, times 3600
						// seconds, over the point count, truncated to whole seconds before the ×
						// 1000. Length 20 at 20 per hour with 400 points gives 9 s, 9000 ms;
						// results below 500 ms are raised to 500.
						changeTime = (int) (TotalLength / Float.parseFloat(speed.getText().toString()) * 60 * 60 / x.length) * 1000;
						podoChangeTime = (int) (TotalLength / Float.parseFloat(speed.getText().toString()) * 60 * 60 / x_load.length) * 1000;
						if (changeTime<500) {
							changeTime = 500;
						}
						if (podoChangeTime<500) {
							podoChangeTime = 500;
						}
					}
					
					i = i+4;
					// Hundreds and units: bytes 02 and 2A give 1 × 100 + 41 = 141.
					rpm.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i, 18),16)-1)*100+Integer.parseInt(acceptmessage.substring(18, 20),16)-1));
					i = i+4;
					dist.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i, 22),16)-1)*10+Float.parseFloat("" + (
							Integer.parseInt(acceptmessage.substring(22, 24),16)-1)/10 + "." + 
							(Integer.parseInt(acceptmessage.substring(22, 24),16)-1)%10)));
					Log.d("distent..",String.valueOf((Integer.parseInt(acceptmessage.substring(i, 22),16)-1)*10+Float.parseFloat("" + (
							Integer.parseInt(acceptmessage.substring(22, 24),16)-1)/10 + "." + 
							(Integer.parseInt(acceptmessage.substring(22, 24),16)-1)%10)));
					// Sport_Dist feeds GetNowDistance, which drives both tracking loops.
					Sport_Dist = Float.parseFloat(dist.getText().toString());  
					i = i+4;
					cal.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i, 26),16)-1)*100+Integer.parseInt(acceptmessage.substring(26, 28),16)-1));
					i = i+4;
					pulse.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i, 30),16)-1)*100+Integer.parseInt(acceptmessage.substring(30, 32),16)-1));
					ConstantValue.pulseList.add(Integer.parseInt(pulse.getText().toString()));
					// The heart animation is cleared at pulse 0; otherwise its duration is 400 ms
					// above 100 and 500 ms at or below.
					if ((Integer.parseInt(pulse.getText().toString())) == 0) {
						if (heart.getAnimation() != null) {
							heart.clearAnimation();
						}
					} else {
						if (heart.getAnimation() == null) {
							if (Integer.parseInt(pulse.getText().toString()) > 100) {
								AnimationHelper.toSmall().setDuration(400);
								heart.setAnimation(AnimationHelper.toSmall());
							} else {
								AnimationHelper.toSmall().setDuration(500);
								heart.setAnimation(AnimationHelper.toSmall());
							} 
						} else {
							if (Integer.parseInt(pulse.getText().toString()) > 100) {
								heart.getAnimation().setDuration(400);
							} else {
								heart.getAnimation().setDuration(500);
							}
						}
					}
					
					i = i+4;
					watt.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i, 34),16)-1)*10+Float.parseFloat("" + (
							Integer.parseInt(acceptmessage.substring(34, 36),16)-1)/10 + "." + 
							(Integer.parseInt(acceptmessage.substring(34, 36),16)-1)%10)));
					ConstantValue.wattList.add(Float.parseFloat(watt.getText().toString()));
					
			}
		} else if (acceptmessage.isEmpty()==false && (acceptmessage.subSequence(2,4).equals("B3"))) {
			
		} else if (acceptmessage.isEmpty()==false && (acceptmessage.subSequence(2,4).equals("B4"))) {
			
		} else if (acceptmessage.isEmpty()==false && (acceptmessage.subSequence(2,4).equals("B5"))) {
			
		} else if (acceptmessage.isEmpty()==false && (acceptmessage.subSequence(2,4).equals("B6"))) {
			
		} else if (acceptmessage.isEmpty()==false && (acceptmessage.subSequence(2,4).equals("B7"))) {
			
		}
		// The sums read back the text views, so a non-B2 frame adds the last shown values again;
		// acceptcount counts every call that gets this far.
		avgpulse += Integer.parseInt(pulse.getText().toString());
		avgspeed += Float.parseFloat(speed.getText().toString());
		avgwatt += Float.parseFloat(watt.getText().toString());
		acceptcount++;
	}
}
