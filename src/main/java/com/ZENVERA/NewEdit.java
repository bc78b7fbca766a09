/*
 * Lets the user fill in or edit one member row of the user database (name, picture, age, height,
 * weight and background style) and writes it back. onCreate picks a layout and labels by screen
 * width, language and unit, then reads the memberID extra and loads that row. It also fills three
 * scrolling pickers, whose selection listeners keep AGE, HEIGHT and WEIGHT in step with what is
 * shown. A row whose name is the placeholder "@name" is treated as new and keeps the picker
 * defaults, while any other row is copied into the controls. nextInsert converts imperial entries
 * to centimeters and kilograms, saves, and moves to MemberGuestMain; cancel goes back to
 * MemberActivity unsaved, and both pass on the extras they were started with.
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
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZENVERA.customgallery.CustomGallery;
import com.ZENVERA.customgallery.University;
import com.ZENVERA.customgallery.UniversityAdapter;
import com.ZENVERA.imagemanager.ImageManager;
import com.ZENVERA.sqlite.UserDbAdapter;

import java.util.ArrayList;

//create member
public class NewEdit extends ImageActivity{
	private static final String TAG = "NewEdit";
	MyApp app;
	AbsoluteLayout AL;
	//for view change transition
	private Bundle DeliverData;
	//member id
	private int rowID;
	//for user age
	private ArrayList<University> ageList=new ArrayList<University>();  
	/**
	 * Each adapter wraps the list declared just above it; the pickers' listeners call
	 * notifyDataSetChanged with the newly selected position.
	 */
	private UniversityAdapter age_pAdapter;
	//for user height
	private ArrayList<University> heightList=new ArrayList<University>();  
	private UniversityAdapter height_pAdapter;
	//for user weight
	private ArrayList<University> weightList=new ArrayList<University>();  
	private UniversityAdapter weight_pAdapter;
	//gender pick
	private ImageView GENDER;
	//galleries for age, height and weight
	private CustomGallery age_customgallery,height_customgallery,weight_customgallery;
	//user name
	private EditText MEMBERNAME;
	//style, age, height and weight
	private int STYLE=1,AGE,HEIGHT,WEIGHT;
	//picture
	private int [] bitmapID={R.drawable.useradd,R.drawable.manuser01a,R.drawable.manuser02a,R.drawable.manuser03a,R.drawable.manuser04a,R.drawable.manuser05a,
			R.drawable.wonmanuser01a,R.drawable.wonmanuser02a,R.drawable.wonmanuser03a,R.drawable.wonmanuser04a,R.drawable.wonmanuser05a};
	//chosen picture id
	private int picFlag=1;
	
	UserDbAdapter mUserDbAdapter;		//create UserDbAdapter
	
	//for connect lost receiver
	private ConnectLostReceiver lost_receiver;
	
	public static final String STATUS="status";
	
    public static final int MemberUser=1;
	public static final int GuestUser=2;
	public ImageManager im;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The 1920-pixel-wide screen gets its own layout and every other width shares the default
		// one, so both layouts must carry all the view ids looked up below.
		if(ConstantValue.screen_width==1920)
			setContentView(R.layout.neweditmember_1920);
		else
			setContentView(R.layout.neweditmember);
		app=(MyApp) this.getApplication();
		AL=(AbsoluteLayout) this.findViewById(R.id.newedit);
		ImageView text=(ImageView) this.findViewById(R.id.newedit_text);
		
		// Language 1 gets English images and labels and 2 gets the second set; any other value
		// leaves the layout's own title image, buttons and labels untouched.
		switch(ConstantValue.langauge){
		case 1:
			app.setTextImage(text,R.drawable.newedit_text);
			((ImageView) this.findViewById(R.id.neweditcancel)).setImageResource(R.drawable.button_cancel);
			((ImageView) this.findViewById(R.id.neweditnext)).setImageResource(R.drawable.button_next);
			// Unit "1" means metric; any other number switches the labels to inches and pounds,
			// and a non-numeric Unit makes parseInt throw NumberFormatException.
			if(Integer.parseInt(ConstantValue.Unit)==1){
				((TextView) this.findViewById(R.id.year)).setText("Years old");
				((TextView) this.findViewById(R.id.height)).setText("cm");
				((TextView) this.findViewById(R.id.weight)).setText("kg");
			}
			else {
				((TextView) this.findViewById(R.id.year)).setText("years old");
				((TextView) this.findViewById(R.id.height)).setText("inch");
				((TextView) this.findViewById(R.id.weight)).setText("lb");
			}
		break;
		case 2:
			app.setTextImage(text,R.drawable.newedit_text_ch);
			((ImageView) this.findViewById(R.id.neweditcancel)).setImageResource(R.drawable.button_cancel_ch);
			((ImageView) this.findViewById(R.id.neweditnext)).setImageResource(R.drawable.button_next_ch);
			// Same unit split as for the first language, with the labels in this language's text.
			if(Integer.parseInt(ConstantValue.Unit)==1){
				((TextView) this.findViewById(R.id.year)).setText("\ufffd~\ufffd\ufffd");
				((TextView) this.findViewById(R.id.height)).setText("\ufffd\ufffd\ufffd\ufffd");
				((TextView) this.findViewById(R.id.weight)).setText("\ufffd\ufffd\ufffd\ufffd");
			}
			else{
				((TextView) this.findViewById(R.id.year)).setText("\ufffd~\ufffd\ufffd");
				((TextView) this.findViewById(R.id.height)).setText("\ufffd^\ufffdT");
				((TextView) this.findViewById(R.id.weight)).setText("\ufffd^\ufffdS");
			}
		break;
		}
		
		Intent intent = this.getIntent();
		// The extras must hold memberID; the same Bundle is later passed on unchanged to whichever
		// screen comes next.
		DeliverData = intent.getExtras();
		rowID = DeliverData.getInt("memberID");
		
		mUserDbAdapter = new UserDbAdapter(this);	//new instance
		mUserDbAdapter.open();	//db open
		
		//check if member is new user
		Cursor cursor=mUserDbAdapter.queryMember(rowID);
		// The row is read by column index: 1 name, 3 picture index, 4 age, 5 height in cm, 6
		// weight in kg, 7 style; the cursor has to sit on its first row before any get call.
		if(!cursor.isFirst())
    		cursor.moveToFirst();
		
		// Both init steps must run before the saved row is applied, because they look up the views
		// and fill the pickers that the old-member branch then sets.
		initData();
		initCustomgallery();
		
		// "@name" in the name column marks a row with no member yet; such a row keeps picture 1,
		// the picker defaults and the plain background.
		if(cursor.getString(1).equals("@name")){
			//new member
			app.setBackground(AL, R.drawable.newedit_bg);
			Log.d(TAG,"not member");
		}
		else{
			//old member
			Log.d(TAG,rowID+",rowID");
			Log.d(TAG,cursor.getCount()+",cursor");
			if(!cursor.isFirst())
				cursor.moveToFirst();
			String membername = cursor.getString(1);
			Log.d(TAG,membername);
			Log.d(TAG,cursor.getString(1));
			MEMBERNAME.setText(membername);
			// The stored picture index selects from bitmapID, so it must lie between 0 and 10;
			// indexes 1 to 5 also make nextInsert save gender 'M'.
			picFlag=cursor.getInt(3);
			Log.d(TAG,picFlag+"");
			GENDER.setImageResource(bitmapID[picFlag]);
			// Saved values become positions by subtracting each list's first value: age 30 becomes
			// position 29, metric height 175 becomes 75, and metric weight 70 becomes 50.
			age_customgallery.setSelection(cursor.getInt(4)-1);
			if(Integer.parseInt(ConstantValue.Unit)==1){
				height_customgallery.setSelection(cursor.getInt(5)-100);
				weight_customgallery.setSelection(cursor.getInt(6)-20);
			}
			else{
				// The imperial pickers start at 40, so the stored cm and kg are converted first.
				// 170 cm gives round(68.0)=68 inches, which is position 28, and 70 kg gives
				// round(154.0)=154 lb, which is position 114.
				float height=cursor.getInt(5);
				float weight=cursor.getInt(6);
				height=Math.round(height/2.5f);
				weight=Math.round(weight*2.2f);
				height_customgallery.setSelection((int)height-40);
				weight_customgallery.setSelection((int)weight-40);
			}
			// background_change flips between 0 and 1 each time an existing member is opened here
			// and selects setBackground or setBackground_b below; ProgramChoose flips the same
			// shared value.
			ConstantValue.background_change = 1-ConstantValue.background_change;
			
			// Column 7 is the saved style: 1 plain, 2 green, 3 red. It is kept in STYLE; any other
			// value sets no background.
			switch(STYLE=cursor.getInt(7)){
			case 1:
				if(ConstantValue.background_change == 0)
					app.setBackground(AL, R.drawable.newedit_bg);
				else
					app.setBackground_b(AL, R.drawable.newedit_bg);
				break;
			case 2:
				if(ConstantValue.background_change == 0)
					app.setBackground(AL, R.drawable.newedit_bg_green);
				else
					app.setBackground_b(AL, R.drawable.newedit_bg_green);
				break;
			case 3:
				if(ConstantValue.background_change == 0)
					app.setBackground(AL, R.drawable.newedit_bg_red);
				else
					app.setBackground_b(AL, R.drawable.newedit_bg_red);
				break;
			}
		}
		
		mUserDbAdapter.close();	//db close
		cursor.close();
		Log.d("memory","========useMemory: " + Debug.getNativeHeapAllocatedSize());
		
		//connect lost BroadcastReceiver
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter=new IntentFilter();
		// Only broadcasts with action "connection_lost" reach the receiver, and the registration
		// lasts until onDestroy unregisters it.
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// inAPP is set true in onStart and onResume and false in onPause.
		ConstantValue.inAPP=true;
	}

	/**
	 * Looks up the name field and picture view and shows the current picFlag picture, which is 1
	 * until a saved row replaces it.
	 */
	private void initData(){
		MEMBERNAME=(EditText)findViewById(R.id.Name);
		GENDER=(ImageView) findViewById(R.id.EditGender);
		im=new ImageManager(this);
		GENDER.setImageResource(bitmapID[picFlag]);	//default picture
	}
	
	/**
	 * Fills each picker with one entry per whole value, sets a default position and attaches a
	 * listener that rebuilds the value as the list's first value plus the position modulo the list
	 * size.
	 */
	private void initCustomgallery(){
		//new instance
		age_customgallery=(CustomGallery)findViewById(R.id.ageGallery);
		height_customgallery=(CustomGallery)findViewById(R.id.heightGallery);
		weight_customgallery=(CustomGallery)findViewById(R.id.weightGallery);
		
		//show user's age(from 1 to 99)
		age_pAdapter=new UniversityAdapter(this,ageList);
		// i runs from 1 to 99, so there are 99 entries and position p shows age p+1.
		for (int i=1; i <100; i++) {
			University u=new University();
			u.setName(""+i);
			ageList.add(u);  
		}
		age_customgallery.setAdapter(age_pAdapter);
		// Position 24 is age 25.
		age_customgallery.setSelection(24);	//default gallery set to position 24
		age_customgallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				age_pAdapter.notifyDataSetChanged(position);
				// The modulo wraps any position at or beyond 99 back into range; for example,
				// position 100 gives 100%99+1 = 2.
				AGE=(position%ageList.size()+1);
			
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	//not select anything
				
			}
		});
		
		//show user's height(from 100 to 200 cm, or 40 to 80 inch)
		height_pAdapter=new UniversityAdapter(this,heightList);
		// min and max are reused for the height and weight lists; both bounds are inclusive, so
		// metric height has 101 entries and imperial height 41.
		int min,max;
		if(Integer.parseInt(ConstantValue.Unit)==1){
			min=100;
			max=200;
		}
		else{
			min=40;
			max=80;
		}
		for (int i=min; i <=max; i++) {
			University u=new University();
			u.setName(i+"");
			heightList.add(u);
		}
		height_customgallery.setAdapter(height_pAdapter);
		//default gallery set to position 60 (metric) or 20
		if(Integer.parseInt(ConstantValue.Unit)==1)
			height_customgallery.setSelection(60);
		else 
			height_customgallery.setSelection(20);
		// HEIGHT is rebuilt from the list's first value: the default position 60 gives 60%101+100
		// = 160 cm, and position 20 gives 20%41+40 = 60 inches.
		height_customgallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
					height_pAdapter.notifyDataSetChanged(position);
					if(Integer.parseInt(ConstantValue.Unit)==1)
						HEIGHT=(position%heightList.size()+100);
					else
						HEIGHT=(position%heightList.size()+40);
					}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {					//not select anything
			}
		});
		
		//show user's weight(from 20 to 160 kg, or 40 to 350 lb)
		weight_pAdapter=new UniversityAdapter(this,weightList);
		// Weight spans 20 to 160 kg (141 entries) or 40 to 350 lb (311 entries).
		if(Integer.parseInt(ConstantValue.Unit)==1){
			min=20;
			max=160;
		}
		else{
			min=40;
			max=350;
		}
		for (int i=min; i <=max; i++) {
			University u=new University();
			u.setName(i+"");
			weightList.add(u);  
		}
		weight_customgallery.setAdapter(weight_pAdapter);
		//default gallery set to position 30 (metric) or 60
		if(Integer.parseInt(ConstantValue.Unit)==1)		
			weight_customgallery.setSelection(30);
		else 
			weight_customgallery.setSelection(60);
		// The default position 30 gives 30%141+20 = 50 kg, and position 60 gives 60%311+40 = 100
		// lb.
		weight_customgallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
					weight_pAdapter.notifyDataSetChanged(position);
					if(Integer.parseInt(ConstantValue.Unit)==1)
					    WEIGHT=(position%weightList.size()+20);
					else
						WEIGHT=(position%weightList.size()+40);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	//not select anything
			}
		});
	}
	
	/**
	 * Bound to a view click. An empty name makes it do nothing, so the screen stays open;
	 * otherwise it derives gender from the picture index, saves every field to row rowID and opens
	 * MemberGuestMain with the same extras.
	 */
	public void nextInsert(View v){
		Log.d(TAG,"insert new user data");
		String name=this.MEMBERNAME.getText().toString();
		Log.d(TAG,name);
		char gender;
		if(!name.equals("")){
			// Pictures 1 to 5 store 'M' and 6 to 10 store 'F'.
			if(1<=this.picFlag && this.picFlag<=5)
				gender='M';
			else
				gender='F';
			mUserDbAdapter.open();	//db open
			//database record unit in centimeters and kilograms
			if(Integer.parseInt(ConstantValue.Unit)!=1){
				float measure=this.HEIGHT;
				measure=Math.round(measure*2.5f);
				this.HEIGHT=(int)measure;
				Log.d("Height:", "-- " + this.HEIGHT + " --");
				measure=this.WEIGHT;
				measure=Math.round(measure/2.2f);
				this.WEIGHT=(int)measure;
				Log.d("Weight:", "-- " + this.WEIGHT + " --");
			}
			// The result is only logged; a failed update still moves on to the next screen.
			if(mUserDbAdapter.updateMember(this.rowID,name,gender,this.picFlag,this.AGE,this.HEIGHT,this.WEIGHT, this.STYLE)){
				Log.d(TAG,"Update success");
			}else{
				Log.d(TAG,"Update fail");
			}
			mUserDbAdapter.close();	//db close
			// ConstantValue.style carries the chosen style to later screens; ProgramChoose picks
			// its background from it.
			ConstantValue.style=STYLE;
			
			Intent intent = new Intent(NewEdit.this,MemberGuestMain.class);	//update and change to new page
			intent.putExtras(this.DeliverData);	//transmit back to MemberGuestMain
			// The view and list references are dropped before the screen is left.
			recycleMember();
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Leaves without writing anything, returning to MemberActivity with the extras this screen
	 * received.
	 */
	public void cancel(View v){
		Intent intent = new Intent(NewEdit.this,MemberActivity.class);	//back to MemberActivity
		intent.putExtras(this.DeliverData);		//transmit back to MemberActivity
		recycleMember();
		startActivity(intent);
		finish();
	}
	
	//click of picFLag picture
	public void left(View v){
		// Steps forward through indexes 1 to 10 and wraps from 10 back to 1, so index 0 is never
		// chosen.
		picFlag++;
		if(picFlag==bitmapID.length)
			picFlag=1;
		GENDER.setImageResource(bitmapID[picFlag]);
	}
	
	//click of picFLag picture
	public void right(View v){
		// Steps backward and wraps from 1 to 10, again skipping index 0.
		picFlag--;
		if(picFlag==0)
			picFlag=bitmapID.length-1;
		GENDER.setImageResource(bitmapID[picFlag]);
	}
	
	/**
	 * Bound to the three style views. It sets STYLE for saving and ConstantValue.style together,
	 * then swaps the background at once using the current background_change without flipping it;
	 * clicks from any other view id do nothing.
	 */
	public void changestyle(View v){
		switch(v.getId()){
		case R.id.style_one:
			STYLE=1;
			ConstantValue.style = 1;
			if(ConstantValue.background_change == 0)
				app.setBackground(AL, R.drawable.newedit_bg);
			else app.setBackground_b(AL, R.drawable.newedit_bg);
			break;
		case R.id.style_two:
			STYLE=2;
			ConstantValue.style = 2;
			if(ConstantValue.background_change == 0)
				app.setBackground(AL, R.drawable.newedit_bg_green);
			else app.setBackground_b(AL, R.drawable.newedit_bg_green);
			break;
		case R.id.style_three:
			STYLE=3;
			ConstantValue.style = 3;
			if(ConstantValue.background_change == 0)
				app.setBackground(AL, R.drawable.newedit_bg_red);
			else app.setBackground_b(AL, R.drawable.newedit_bg_red);
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		ConstantValue.inAPP=false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A screen covered only in part resumes without onStart.
		ConstantValue.inAPP=true;
	}
	
	@Override
	protected void onDestroy() {
		// Releases what onCreate acquired; the receiver registered there is unregistered here so
		// the registration does not outlive the activity.
		super.onDestroy();
		Log.d(TAG,"onDestroy");
		if(mUserDbAdapter!=null){
			mUserDbAdapter.close();
		}
		if(im!=null){
			im.recycleBitmaps();
			im=null;
		}
		recycleMember();
		app = null;
		AL = null;
		
		unregisterReceiver(lost_receiver);
	}
	
	/**
	 * Runs after a lost connection: it opens Main with the current extras and a fade, then stops
	 * ConnectingService, and the caller finishes this activity.
	 */
	private void BackPage(){
		Intent intent = new Intent(NewEdit.this, Main.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		
		Intent i = new Intent();
		i.setClass(NewEdit.this,ConnectingService.class);
		stopService(i);
		
	}
	
	/**
	 * Clears the references to views, lists, adapters and the database helper; it is called from
	 * nextInsert, cancel and onDestroy, and afterwards these fields are null, so nothing may use
	 * them.
	 */
	private void recycleMember(){
		mUserDbAdapter = null;
		MEMBERNAME=null;
		GENDER=null;
		ageList=null;
		heightList=null;
		weightList=null;
		age_pAdapter=null;
		height_pAdapter=null;
		weight_pAdapter=null;
		age_customgallery=null;
		height_customgallery=null;
		weight_customgallery=null;
		AL=null;
		
	}
	
	//listener from service (Receiver Intent)
	public class ConnectLostReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			// The dialog cannot be dismissed by back or by an outside touch, and the key listener
			// returns false so key events are not consumed.
			AlertDialog.Builder connect_lost_builder=new AlertDialog.Builder(NewEdit.this);
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return false;
				}
				});
			// Language 1 gets English text and any other value the second-language text; either
			// button runs BackPage and then finishes this activity.
			if(ConstantValue.langauge==1){
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BackPage();	//service stop	
						NewEdit.this.finish();
					}
				});}
			else{
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BackPage();	//service stop
						NewEdit.this.finish();
					}
				});}
			AlertDialog lost_dialog=connect_lost_builder.create();			
			lost_dialog.show();
		}
		
	}
}
