/*
 * Runs the heart-rate recovery screen. A background thread sends hex commands from a fixed list to
 * the connected meter about every 500 ms. A broadcast receiver checks each reply against the
 * response type the thread expects, removes the answered command from the queue and, for pulse
 * replies, updates the pulse text, the heart animation and a 60-second countdown. commandQueue
 * holds indices into commandList, and both the thread and the receiver change it and the expected
 * type under the activity's monitor. When the countdown has reached zero, the next pulse reply
 * grades recovery from the drop between the first and last pulse readings.
 */
package com.ZENVERA;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZENVERA.animation.AnimationHelper;
import com.ZENVERA.turn.B7Reciver;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class Recovery extends ConnectActivity
{
	public String MODE="mode";
	/**
	 * wait_command is the reply CommandType the last sent command expects. connection rises by one
	 * per send and falls by one per matched reply, so it counts unanswered sends.
	 */
	private int wait_command,connection;
	/**
	 * Holds indices into commandList, not command strings; the head is resent on every pass until
	 * a matching reply polls it off.
	 */
	private Queue<Integer> commandQueue = new LinkedList<Integer>();
	private List<String> commandList = new ArrayList<String>();
	private String CommandType = "CommandType";
	private MyReceiver receiver;
	/**
	 * Counts replies that were neither the expected type nor Error; the twentieth such reply after
	 * a reset sets isError instead.
	 */
	private int DisconnectionFlag = 0;
	private ConnectLostReceiver lost_receiver;
	private int sec=60;
	private Chronometer timer;
	private TextView pulse,Sec;
	private ImageView heart,show,rank;
	private Dialog needheart;
	private List<Integer> pulseList=new ArrayList<Integer>();
	private Bundle DeliverData;
	/**
	 * Each value is both a commandList index and a reply CommandType; Error (7) selects the A5
	 * command with payload 04.
	 */
	public static final int A0B0=0,A1B1=1,A2B2=2,A3B3=3,A4B4=4,A5B5=5,A6B6=6,Error=7;
	public static final int watt_mode = 1 , manual_mode = 2 ,program_mode = 3 , cardio_mode = 4 ,program_suggest_mode = 5 ,MemberUser =1,GuestUser=2;
	/**
	 * Pause in milliseconds between polling passes.
	 */
	private int sleepTime = 500; 
	public boolean terminate = false;
	/**
	 * isError makes the next polling pass skip sending; isResult lets the recovery grade be shown
	 * only once.
	 */
	private boolean isError=false,isResult=true;
	MyApp app;
	/**
	 * Seconds left in the recovery countdown; 60 also means the countdown has not started yet.
	 */
	private int time_counter=60;
	/**
	 * isFirst limits the no-pulse dialog to the first zero reading; exitsw stops a second
	 * navigation once one has started.
	 */
	private boolean isFirst=true,exitsw=false;
	AbsoluteLayout AL;
	   
    // Counts down the remaining seconds on each chronometer tick and updates the UI
	Chronometer.OnChronometerTickListener onchronometerlistener = new Chronometer.OnChronometerTickListener()
	{ 
		
		
			@Override
			public void onChronometerTick(Chronometer chronometer)
			{
				// Shows the value before decrementing, then the new one. From 60, the first tick
				// ends showing 59, and the tick after reaching 0 stops the timer.
				Sec.setText(String.format("%02d", time_counter));
				if (time_counter > 0) 
				{
					time_counter--;
					Sec.setText(String.format("%02d", time_counter));
				}
				else
				{	
					timer.stop();
				}
				Log.d("chronometer", "chronometer");	
			}
	};	

	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(ConstantValue.screen_width==1920){
        	setContentView(R.layout.recovery_1920);
        }
        else{
        setContentView(R.layout.recovery);
        }
        app = (MyApp)getApplication();	
        AL = (AbsoluteLayout)findViewById(R.id.recoverypage);
        Log.d("Recovery---","onCreate");
    	// Flips between 0 and 1 on each creation, so successive recovery screens alternate between
    	// setBackground and setBackground_b. Style values other than 1 to 3 set no background.
    	ConstantValue.background_change=1-ConstantValue.background_change;
        
        switch(ConstantValue.style)
        {
        	case 1:
        		if(ConstantValue.background_change==0)
        			app.setBackground(AL, R.drawable.bg);
        		else
        			app.setBackground_b(AL, R.drawable.bg);
        		
        	break;
        	case 2:
        		if(ConstantValue.background_change==0)
        			app.setBackground(AL, R.drawable.bg_green);
        		else
        			app.setBackground_b(AL, R.drawable.bg_green);
        	break;
        	case 3:
        		if(ConstantValue.background_change==0)
        			app.setBackground(AL, R.drawable.bg_red);
        		else
        			app.setBackground_b(AL, R.drawable.bg_red);
        	break;
        
        }
        
        Intent intent = getIntent();
        DeliverData=intent.getExtras();
        // initRecovery must run before threadConnect, because the polling loop reads commandList
        // and commandQueue from its first pass.
        initRecovery();
        threadConnect();
    
    	
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// Replies from the meter arrive as this broadcast and carry the hex message and its
		// CommandType.
		filter.addAction("android.intent.action.acceptMessage");
		registerReceiver(receiver, filter);
	
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		// Raised when the connection drops; the receiver then shows the modal lost-connection
		// dialog.
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);
		
		ConstantValue.b7=new B7Reciver(this,AL,DeliverData);
		ConstantValue.b7.initialB7();
		
    }
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the queue is nulled, so the polling loop stops even if it never reaches the
		// null check.
		if(!terminate)
    		terminate = true;
		Log.d("Recovery---","onDestroy");
		// Under the polling thread's lock, which then finds the queue gone.
		synchronized(this)
		{
			commandQueue.clear();
			commandQueue=null;
		}
		terminate = true;
		unregisterReceiver(receiver);
		AL=null;
		app=null;
		unregisterReceiver(lost_receiver);
		ConstantValue.background_bt_back=true;
		unbindDrawables(findViewById(R.id.recoverypage));
		commandList.clear();
		commandList=null;
		pulseList.clear();
		pulseList=null;
		needheart.cancel();
		needheart=null;
	}
	/**
	 * Walks the view tree depth-first, detaching each background drawable's callback and then
	 * emptying every ViewGroup once its children are done.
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
        // Global flags that other screens read to see whether this screen is in front.
        ConstantValue.RecoveryonStart = true;
        ConstantValue.background_bt_back=false;
		ConstantValue.inAPP=true;
       
    }
    @Override
    protected void onPause()
    {
    	super.onPause();
    	ConstantValue.inAPP=false;
    	ConstantValue.RecoveryonStart = false;
    }
   
    /**
     * Leaves the connected flow entirely: it releases B7, opens Main and stops ConnectingService.
     * The caller still has to finish this activity.
     */
    private void BackPage1()
    {
    	ConstantValue.b7.DestoryB7();
	    Intent intent = new Intent();
		intent.setClass(this, Main.class);
		startActivity(intent);

		Intent i = new Intent();
		i.setClass(this, ConnectingService.class);
		stopService(i);
    }
    

	/**
	 * Builds each command as "F0" + opcode + ClientID + MeterID + payload, passed through
	 * computeChecksum. The list position is the index the queue uses. The three A5 commands take
	 * indices 5, 6 and 7, and the A6 command lands at index 8.
	 */
	private void initCommandList()
	{
		// 0
		commandList.add(computeChecksum("F0" + "A0" + ConstantValue.ClientID + ConstantValue.MeterID));
		// 1
		commandList.add(computeChecksum("F0" + "A1" + ConstantValue.ClientID + ConstantValue.MeterID));
		// 2
		commandList.add(computeChecksum("F0" + "A2" + ConstantValue.ClientID + ConstantValue.MeterID));
		// 3
		switch(ConstantValue.Mode)
		{
		// The A3 payload selects the meter mode: 03 for watt mode, 02 for cardio mode and 01 for
		// every other mode.
		case watt_mode:
			commandList.add(computeChecksum("F0" + "A3" + ConstantValue.ClientID + ConstantValue.MeterID + "03"));
			break;
		case cardio_mode:
			commandList.add(computeChecksum("F0" + "A3" + ConstantValue.ClientID + ConstantValue.MeterID + "02"));
			break;
		default:
			commandList.add(computeChecksum("F0" + "A3" + ConstantValue.ClientID + ConstantValue.MeterID + "01"));
		}
		
		// 4
		commandList.add(computeChecksum("F0" + "A4" + ConstantValue.ClientID + ConstantValue.MeterID 
		+ fromDecimal(ConstantValue.setTime + 1)
		+ fromDecimal(ConstantValue.setDist / 100 + 1)
		+ fromDecimal(ConstantValue.setDist % 100 + 1)
		+ fromDecimal(ConstantValue.setCal / 100 + 1)
		+ fromDecimal(ConstantValue.setCal % 100 + 1)
		+ fromDecimal(ConstantValue.setPulse / 100 + 1)
		+ fromDecimal(ConstantValue.setPulse % 100 + 1)
		+ fromDecimal(ConstantValue.setWatt / 100 + 1)
		+ fromDecimal(ConstantValue.setWatt % 100 + 1)
		+ ConstantValue.Unit));
	
		// 5
		commandList.add(computeChecksum("F0" + "A5"+ ConstantValue.ClientID + ConstantValue.MeterID +"02"));
		// Index 6, selected by A6B6; the next line is index 7, selected by Error.
		commandList.add(computeChecksum("F0" + "A5"+ ConstantValue.ClientID + ConstantValue.MeterID+"03"));
		commandList.add(computeChecksum("F0" + "A5"+ ConstantValue.ClientID + ConstantValue.MeterID+"04"));
	
		// 6
		commandList.add(computeChecksum("F0" + "A6"+ ConstantValue.ClientID+ ConstantValue.MeterID));
	}

    
    /**
     * Start-up order: the A5 command with payload 04, then the A4 targets, the A5 command with
     * payload 02, and finally A2 pulse polling. The Error reply path clears the queue and calls
     * this again to restart from the top.
     */
    private void initCommandQueue()
    {
    	commandQueue.add(Error);
		commandQueue.add(A4B4);
		commandQueue.add(A5B5);
		commandQueue.add(A2B2);  	
    }
    
	private void initRecovery()
	{
		 // A modal dialog, shown when the first pulse reading is zero; its button leaves for
		 // Workout and is the only way to close it.
		 needheart = new Dialog(this);
		 needheart.getWindow();
		 needheart.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 if(ConstantValue.screen_width==1920)
			 needheart.setContentView(R.layout.needheartdialog_1920);
		 else
		 needheart.setContentView(R.layout.needheartdialog);
		 needheart.setCancelable(false);
		 Button btn = (Button)needheart.findViewById(R.id.button1);
		 btn.setVisibility(View.VISIBLE);
		 btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{	
				if(needheart.isShowing())
				 {
					 needheart.cancel();
				 }
				 ConstantValue.b7.DestoryB7();
				 Intent intent = new Intent(Recovery.this,Workout.class);
				 intent.putExtras(DeliverData);
				 startActivity(intent);
				 Recovery.this.finish();
			}
		});
		timer=(Chronometer)findViewById(R.id.chronometer1);
		timer.setOnChronometerTickListener(onchronometerlistener);
		rank = (ImageView)findViewById(R.id.recoveryrank);
		heart = (ImageView)findViewById(R.id.recoveryheart);
		pulse = (TextView)findViewById(R.id.recoverypulse);
		show = (ImageView)findViewById(R.id.recoveryshow);
		Sec = (TextView)findViewById(R.id.recoverysec);
		switch(ConstantValue.langauge)
		{
			case 1:
				rank.setImageResource(R.drawable.button_rank);
				((ImageView)findViewById(R.id.recoveryhome)).setImageResource(R.drawable.button_home);
				((ImageView)findViewById(R.id.recoveryworkout)).setImageResource(R.drawable.button_workout);
				ImageView iv= (ImageView)findViewById(R.id.recovery_text);
				app.setTextImage(iv, R.drawable.recovery_text);
				((LinearLayout)needheart.findViewById(R.id.dialog_nhr)).setBackgroundResource(R.drawable.dialog_nhr);
				break;
			case 2:
				rank.setImageResource(R.drawable.button_rank_ch);
				((ImageView)findViewById(R.id.recoveryhome)).setImageResource(R.drawable.button_home_ch);
				((ImageView)findViewById(R.id.recoveryworkout)).setImageResource(R.drawable.button_workout_ch);
				ImageView iv1= (ImageView)findViewById(R.id.recovery_text);
				app.setTextImage(iv1, R.drawable.recovery_text_ch);
				((LinearLayout)needheart.findViewById(R.id.dialog_nhr)).setBackgroundResource(R.drawable.dialog_nhr_chch);
				break;
		}
		
		
		
		
		// Zeroed before initCommandList, so the A4 command always encodes time as fromDecimal(1).
		ConstantValue.setTime=0;
		 if(ConstantValue.Identity==GuestUser)
		 (findViewById(R.id.recoveryrank)).setVisibility(View.INVISIBLE);	 
		 else if(ConstantValue.Identity==MemberUser)
		 (findViewById(R.id.recoveryrank)).setVisibility(View.VISIBLE);
		initCommandList() ;
	    initCommandQueue();
		// The member rank button appears only for members and is hidden for guests.
		isHaveThread=true;
		
	}
	public void home(View v)
	{
		// exitsw lets only the first tap navigate; rank and workout also do nothing while their
		// target screen's start flag is set.
		if(!exitsw)
		{
			ConstantValue.b7.DestoryB7();
			Intent intent = new Intent(this,MemberGuestMain.class);
			intent.putExtras(DeliverData);
			startActivity(intent);
			finish();
			exitsw=true;
		}
	}
	
	public void rank(View v)
	{
		if(ConstantValue.MemberRankonStart==false&&!exitsw) 
		{
			ConstantValue.b7.DestoryB7();
			Intent intent = new Intent(this,MemberRank.class);
			intent.putExtras(DeliverData);
			startActivity(intent);
			finish();
			exitsw=true;
		}
	}
	
	public void workout(View v)
	{
			if(ConstantValue.WorkoutonStart==false&&!exitsw)
			{
				ConstantValue.b7.DestoryB7();
				Intent intent = new Intent(this,Workout.class);
				intent.putExtras(DeliverData);
				startActivity(intent);
				finish();
				exitsw=true;
			}
	}
	
    /**
     * Creates the polling thread but does not start it here. Each pass sends the queue head,
     * records the reply type it expects, then sleeps sleepTime.
     */
    public void threadConnect()
	{
		thread = new Thread(new Runnable() 
		{
			public void run() 
			{
				connection = 0;
				while(!terminate)
				{
					// More than 10 unanswered sends ends the loop, but only after this pass has
					// sent once more.
					if(connection > 10)
					{
						terminate = true;
					}
					
					synchronized(Recovery.this)
					{
						// onDestroy drops the queue under this lock, after setting terminate.
						if(commandQueue == null)
							break;
				    	Integer c = commandQueue.peek();
			    	
				    	// While isError is set, this pass sends nothing and clears it.
				    	if(c != null && !isError)
				    	{
				    		// The head is only peeked, so an unanswered command is sent again on
				    		// the next pass.
				    		sendCommand(commandList.get(c));
							connection++;
							Log.d("vvv", commandList.get(c));
			    		
				    		// map the command index to the response type expected for it
				    		switch(c)
				    		{
				    		// Index 6 is an A5 command and index 7 (Error) also sends A5, so both
				    		// expect an A5B5 reply; index 8, the A6 command, expects A6B6.
				    		case A6B6:
				    			wait_command = A5B5;
				    			break;
				    		case Error:
				    			wait_command = A5B5;
				    			break;
				    		case 8:
				    			wait_command = A6B6;
				    			break;
				    		default:
				    			wait_command = c;
				    		}
			    		
				    		Log.d("wait_comman",""+ wait_command);
			    		
				    		if(c == A2B2)
				    		{
				    			// Each A2 send appends another A2, so once A2 is reached the queue
				    			// never empties and pulse polling continues until terminate.
				    			commandQueue.add(A2B2);
				    		}

		    			}
						else
						{
							isError = false;
						}
					}

	    			try 
					{
	    				Thread.sleep(sleepTime);
					}
	    			catch (Exception e)
					{
						e.printStackTrace();
					}
	    			
	    			
				}
			}
		});
	}

	public class MyReceiver extends BroadcastReceiver
	{ 
		public void onReceive(Context context, Intent intent)
		{
			// Parsing and dispatch run on the main thread; state shared with the poller is touched
			// only inside the lock below.
			String acceptMessage = intent.getExtras().getString("acceptMessage");
			if(isChecksumCorrect(acceptMessage))
			{
				Log.d("gggg",""+intent.getIntExtra(CommandType, 0));
				
				// The polling thread sends and re-queues under the same lock.
				synchronized(Recovery.this)
				{
					// A reply without CommandType defaults to Error, so it takes the Error branch
					// unless an Error reply is being waited for.
					if(intent.getIntExtra(CommandType, Error) == wait_command )
					{
						Log.d("wait", "comand correct");
						// Balances the increment made by the send, so the counter tracks only
						// unanswered commands.
						connection--;
						Log.d("connection", "-- "+connection+" --");
						commandQueue.poll();
	    			
		    			if(wait_command == A2B2)
		    			{
		    				Log.d("ask data",""+wait_command);
		    				acceptmessage(acceptMessage);
		    				isError = false;
		    			}
		    			isError = false;
	    			
		    		}
					else if(intent.getIntExtra(CommandType, Error) == Error)
					{
						// An Error reply restarts the whole sequence from Error and pauses sending
						// for one pass.
						isError = true;
						commandQueue.clear();
						initCommandQueue();
					}
					else if(DisconnectionFlag<20)
					{
						DisconnectionFlag++;
					}
					else
					{
						DisconnectionFlag = 0; 
						isError = true;
					
					}
				}
			}
			else
			{
				Log.d("fff", "Checksum error");
			}
			
			Log.d("aa", acceptMessage);
		}
	} 
	/**
	 * The pulse is taken from the hex characters at offsets 28 to 32; the message must hold at
	 * least 32 characters. The running i offsets after that are never read.
	 */
	private void acceptmessage(String acceptmessage)
	{
	    float FX;
		Log.d("vvvv", acceptmessage);
		int i=8;
		
    	if(!acceptmessage.isEmpty())
    	{    
    		Log.d("444",""+acceptmessage.length());
    		i+=2;
    		i+=2;
    		i+=4;
    		i+=4;
    		i+=4;
    		i+=4;
    		
    		// Each byte carries its value plus one, with hundreds and units in separate bytes. For
    		// example, "02" and "2E" give (2-1)*100 + (46-1) = 145.
    		pulse.setText(((Integer.parseInt(acceptmessage.substring(i,30), 16)-1)*100
    								 +Integer.parseInt(acceptmessage.substring(30, 32), 16)-1)+"");
    		pulseList.add(Integer.parseInt(pulse.getText().toString()));
    		// A zero pulse on the first reading shows the dialog and sets terminate, which ends
    		// polling. Zero readings after that only zero the heart animation's duration.
    		if(Integer.parseInt(pulse.getText().toString())==0)
    		{
    			if(isFirst)
    			{
	    			if(!needheart.isShowing())
	    				needheart.show();
	    			isFirst=false;
	    			terminate = true;
    			}
    			
    			if(heart.getAnimation() != null)
    				heart.getAnimation().setDuration(0);
    		}
    		else
    		{
    			// The first nonzero reading after the dialog closes it and restarts the countdown
    			// from 60 at the current elapsed time.
    			if(needheart.isShowing())
    			{
    				needheart.cancel();
    				time_counter=60;
    				timer.setBase(SystemClock.elapsedRealtime());
    				timer.start();
    				isFirst=false;
    			}
    			else
    			{
    				// Without the dialog, the countdown starts only if it has not started yet,
    				// i.e. still at 60.
    				if(time_counter==60)
    				{
    					timer.setBase(SystemClock.elapsedRealtime());
	    				timer.start();
	    				isFirst=false;
    				}
    			}
    			
    			
    			if(heart.getAnimation() == null)
    			{
    				// Pulses above 100 give the heart a faster 400 ms animation; any other pulse
    				// gives 500 ms.
    				if(Integer.parseInt(pulse.getText().toString())>100)
    				{
    					AnimationHelper.toSmall().setDuration(400L);
    	    			heart.setAnimation(AnimationHelper.toSmall());
    	    			
    				}
    	    		else
    	    		{
    	    			AnimationHelper.toSmall().setDuration(500L);
    	    			heart.setAnimation(AnimationHelper.toSmall());
    	    			
    	    		}
    	    			
    	    			
    			}
    			else
    	    		if(Integer.parseInt(pulse.getText().toString())>100)
    				heart.getAnimation().setDuration(400);
    	    		else
    	    			heart.getAnimation().setDuration(500);
    		}
    		
    		i+=4;
   
    		i+=4;
			// Runs on the first pulse reply after the countdown reaches 0. pulseList then holds
			// every reading since this screen began.
			if(time_counter==0&&isResult)
			{
				// recovery index from the drop between first and last pulse reading
				FX=6-(pulseList.get(0)- pulseList.get(pulseList.size()-1))/10.0F;
				// A last reading of 0 counts as the worst case, FX = 6, "poor".
				if(pulseList.get(pulseList.size()-1)==0)
					FX=6;
				if(FX<0)
					FX=0.1F;
					
				Log.d("gggrrr",""+FX);
					for(int g=0;g<pulseList.size();g++)
					{
						pulseList.get(g);
					}
				
				// A lower FX is a better grade: up to 1.0 excellent, each further 1.0 a grade lower,
				// above 5.0 poor.
				if(FX<=1.0)
				{
					switch(ConstantValue.langauge)
					{
						case 1:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_excellent));
							break;
						case 2:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_excellent_ch));
							break;
					}
								
				}
				else if(FX<=2.0)
				{
					switch(ConstantValue.langauge)
					{
						case 1:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_very_good));
							break;
						case 2:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_very_good_ch));
							break;
					}
				}
				else if(FX<=3.0)
				{
						
					switch(ConstantValue.langauge)
					{
						case 1:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_good));
							break;
						case 2:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_good_ch));
							break;
					}
				}
				else if(FX<=4.0)
				{
						
					switch(ConstantValue.langauge)
					{
						case 1:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_satisfactory));
							break;
						case 2:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_satisfactory_ch));
							break;
					}
				}
				else if(FX<=5.0)
				{
					
					switch(ConstantValue.langauge)
					{
						case 1:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_below_average));
							break;
						case 2:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_below_average_ch));
							break;
					}
				}
				else
				{
					switch(ConstantValue.langauge)
					{
						case 1:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_poor));
							break;
						case 2:
							show.setImageBitmap(IM.getBitmap(R.drawable.recovery_poor_ch));
							break;
					}
				}
				isResult=false;
			}
      	}
    }
    
    public class ConnectLostReceiver extends BroadcastReceiver
    {
		public void onReceive(Context context, Intent intent) 
		{
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(Recovery.this);
			// Not cancelable, and the key listener consumes no keys, so the button is the only way
			// to dismiss it.
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
	             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return false;
	            }
	        });
			if(ConstantValue.langauge==1)
			{
				// Language 1 gets English text; every other language value gets the second
				// message.
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	// Leaves for Main and stops the connection service before this activity
		            	// finishes.
		            	BackPage1();
		            	finish();
		            }
				});
			}
			else
			{
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener()
				{
		            public void onClick(DialogInterface dialog, int which) 
		            {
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
