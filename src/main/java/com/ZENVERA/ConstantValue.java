/*
 * Holds app-wide mutable state as public static fields shared by the screens and
 * ConnectingService, including the user profile, workout targets and results, screen flags and the
 * Bluetooth control counters. Values live as long as the process, and nothing here guards access
 * across threads.
 */
package com.ZENVERA;

import android.app.Activity;

import com.ZENVERA.turn.B7Reciver;

import java.util.ArrayList;
import java.util.List;

public class ConstantValue {

	public static String ClientID = "01";//Cable,Iface配对成功后会拿到这两个值，这边设定预设值为01
	public static String MeterID = "01";
	public static int langauge = 1;
	public static int gender = 0;
	public static int height = 0;
	public static int weight = 0;
	public static int age = 0;
	//workout mode: SportAB's watt_mode to program_suggest_mode (1-5), 0 for iRoute
	public static int Mode = 0;
	
	//设定style值,0=Rollfit,1=Cable,2=IFace 
	public static int style = 0;
	public static int LevelValue; 	
	public static final String PREFS_NAME = "MyPrefsFile";
	public static float TotalCal = 0;
	public static float AvgSpeed = 0;
	public static float AvgWatt = 0;
	public static String TotalTime;
	public static float TotalDistance = 0;
	public static float AvgPulse = 0;
	public static int Identity = 1;
	public static String Unit = "01";
	public static int setTime = 0;
	public static int setDist = 0;
	public static int setCal = 0;
	public static int setWatt = 0;
	public static int setPulse = 0;
	public static int setBpm = 0;
	/**
	 * Single shared instances, so every writer adds to the same lists.
	 */
	public static List<Integer> pulseList = new ArrayList<Integer>();
	public static List<Float> speedList = new ArrayList<Float>();
	public static List<Float> wattList = new ArrayList<Float>();
	
	/**
	 * Help flips background_change between 0 and 1 on each creation to pick between two background
	 * setters.
	 */
	public static boolean background_bt_back = true;
	public static int background_change = 0;
	/**
	 * Set by Help's Bluetooth test toggle.
	 */
	public static boolean bluetoothTestVer = false;
	
	public static boolean debugMode = false;//是否是debugmode，在Help.java裡面設定
	
	public static boolean RecoveryonStart;
	public static boolean MemberRankonStart;
	public static boolean WorkoutonStart;
	
	//simulation debugmode的時候要拿A9裡面的值來顯示所需的變數
	public static int SimulatTimeMint = 1;
	public static int SimulatTimeSec = 1;
	public static int SimulatDist = 1;
	public static int SimulatCal = 1;
	public static int SimulatWatt = 0;
	public static int SimulatPulse = 0;
	public static int SimulatRpm = 0;
	public static int SimulatSpeed = 0;
	
	/**
	 * The control loop in ConnectingService sends frames only while this is true.
	 */
	public static boolean inAPP = true;
	/**
	 * Raised by one for each control frame sent and reset to 0 for each frame read; a value above
	 * 3 is treated as a lost link.
	 */
	public static int BTreciverCounter = 0;
	public static Activity act = null;//为了可以在外面调用别的Activity，要new一个自己的Activity
	/**
	 * Cleared in ConnectingService.onCreate and on each new link, and set once the loss broadcast
	 * has been sent.
	 */
	public static boolean BtconnectLost = false;
	/**
	 * Any nonzero value pauses control frames.
	 */
	public static int A9DataTime = 0;//要送A9时不用送B0
	
	public static int OldMinTime = 0;
	public static int NewMinTime = 0;
	public static int OldSecTime = 0;
	public static int NewSecTime = 0;
	public static int extratime = 0;
	/**
	 * True pauses control frames in the same way.
	 */
	public static boolean inSport = false;
	/**
	 * When true, the reader broadcasts an "E-5" B7Error after every frame.
	 */
	public static boolean TestB7 = false;
	public static B7Reciver b7 = null;
	
	public static double screen_size = 0;
	public static int screen_width = 0;
	
}
