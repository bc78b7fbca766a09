/*
 * Shows an editable bar chart: Level rows by 20 columns of translucent cells plus a bottom row of
 * 20 blue markers, all kept in list row by row so that index = row*Attainment + column. Touching
 * or dragging over a cell runs Track to find its index and UpDown to hide the cells above it in
 * that column and show it and those below. On creation the stored heights, read from the user
 * database when Identity is 1, are drawn through SetProgram. next reads the heights back with
 * findProgram, saves them as a comma string and passes them on in the Bundle. A receiver
 * registered in onCreate and removed in onDestroy shows a connection-lost dialog.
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
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZENVERA.sqlite.UserDbAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProgramUserSet extends ImageActivity{

	/*
	 *   在畫面中產生矩形格子
	 *   拖移會改變每一欄的高度,存入program陣列
	 */

	private AbsoluteLayout AbsoluteL; 
	MyApp app;
	ImageView logo;
	ImageView black ;		//logo黑色蓋板
	
	public Bundle DeliverData;					//取得傳過來的Bundle(裡面會有使用者ID)
	private ConnectLostReceiver lost_receiver;
	
	/**
	 * Taken from ConstantValue.LevelValue when the activity is created; Height and StartY are
	 * changed below only when that value is 32.
	 */
	private int Level = ConstantValue.LevelValue; 		//16或32個area
	private int Attainment = 20; 				//欄數
	
	private int StartX = 217;					//繪圖起始座標X 改變座標裡面起點的位置會有影響
	private int StartY = 100;					//繪圖起始座標Y
	private int Width = 43;						//一個矩形長
	private int Height = 31;					//一個矩形寬 
	
	/**
	 * Height of each column, counted in shown cells from the bottom grid row up; its length must
	 * equal Attainment, since findProgram and SetProgram index it by column.
	 */
	private int[] program = {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};	//每一欄設定的高度
	
	/**
	 * Holds Level*Attainment grid cells followed by the Attainment marker cells, so the last
	 * Attainment entries are never hidden or shown by UpDown.
	 */
	private List<View> list = new ArrayList<View>();		//存放每個矩形的陣列
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(ConstantValue.screen_width == 1920){
			setContentView(R.layout.programuserset_1920);
		}else{
			setContentView(R.layout.programuserset);	//設置layout
		}
		app = (MyApp) this.getApplication();
		
		AbsoluteL = (AbsoluteLayout)findViewById(R.id.userprogram);
		
		//圖片切換  閃一下
		ConstantValue.background_change = 1 - ConstantValue.background_change;
		// background_change flips between 0 and 1 on every creation, so successive screens
		// alternate between setBackground and setBackground_b for the same style image.
		switch (ConstantValue.style){
		case 1:
			if(ConstantValue.background_change == 0){
				app.setBackground(AbsoluteL, R.drawable.bg);
			}else
			{
				app.setBackground_b(AbsoluteL, R.drawable.bg);
			}
			Log.d("style", "-- 1 --");
			break;
		case 2:
			if(ConstantValue.background_change == 0){
				app.setBackground(AbsoluteL, R.drawable.bg_green);
			}else
			{
				app.setBackground_b(AbsoluteL, R.drawable.bg_green);
			}
			Log.d("style", "-- 2 --");
			break;
		case 3:
			if(ConstantValue.background_change == 0){
				app.setBackground(AbsoluteL, R.drawable.bg_red);
			}else
			{
				app.setBackground_b(AbsoluteL, R.drawable.bg_red);
			}
			Log.d("style", "-- 3 --");
			break;	
		}
		
		logo = (ImageView)findViewById(R.id.programuserlogo);
		switch (ConstantValue.langauge){
		case 1:
			app.setImage(logo, R.drawable.logo_program);
			logo = (ImageView)findViewById(R.id.program_user_back);
			logo.setImageResource(R.drawable.button_back);
			logo = (ImageView)findViewById(R.id.program_user_next);
			logo.setImageResource(R.drawable.button_next);
			((TextView)findViewById(R.id.title)).setText("Please Set Program");
			break;
		case 2:
			app.setImage(logo, R.drawable.logo_program_ch);
			logo = (ImageView)findViewById(R.id.program_user_back);
			logo.setImageResource(R.drawable.button_back_ch);
			logo = (ImageView)findViewById(R.id.program_user_next);
			logo.setImageResource(R.drawable.button_next_ch);
			((TextView)findViewById(R.id.title)).setText("\ufffd\u0433]\ufffdw\ufffdB\ufffd\u02b9\u03e7\ufffd");
			break;
		}
		
		Intent intent = getIntent();
		DeliverData = intent.getExtras();			//解出傳過來的Bundle
		
		// 16 rows of 31 take 496 pixels and 32 rows of 15 take 480, so the grid keeps about the
		// same height.
		if(ConstantValue.LevelValue == 32){
			Height = 15;
			StartY = 110;
		}
		
		// Scales by 1.5 with small offsets, e.g. StartX 217 becomes 325+1 = 326, Width 43 becomes
		// 64, Height 31 becomes 46+1 = 47 (15 becomes 23 for 32 levels).
		if(ConstantValue.screen_width == 1920){
			StartX = (int) (StartX*1.5f)+1;
			StartY = (int) (StartY*1.5f)-1;
			Width = (int) (Width*1.5f); 
			Height = (int) (Height*1.5f)+1;
		}
		
		// Must run after the size changes above, since every cell is placed from StartX, StartY,
		// Width and Height.
		initProgram();
		
		black = new ImageView(this);
		black.setBackgroundResource(R.drawable.black);
		black.setVisibility(View.GONE);
		AbsoluteL.addView(black);
		
		/*** Identity是1 就是user
		 * 讀取之前儲存過的程式
		 *******************************************/
		if (ConstantValue.Identity == 1){
			
		UserDbAdapter mUserDbAdapter = new UserDbAdapter(this);
		mUserDbAdapter.open();
		
		
		Cursor cursor = mUserDbAdapter.queryMember(DeliverData.getInt("memberID"));
		cursor.moveToFirst();
		
		// Column 8 holds the 16-level program and column 9 the 32-level one; for any other level
		// user_program stays "@program" and the defaults remain.
		String user_program = "@program" ;
		if(ConstantValue.LevelValue  == 16){
		user_program = cursor.getString(8);
		}
		if(ConstantValue.LevelValue  == 32){
			user_program = cursor.getString(9);
		}
		
		if (user_program.equals("@program"))
		{
			Log.d("user_program","-- "+ user_program +" --");	//尚未儲存過,使用預設值
		}else{
			Log.d("user_program","-- "+ user_program +" --");
			// Parts fill program from index 0 in order; fewer than 20 leave the remaining columns
			// at 1, and more than 20 would throw ArrayIndexOutOfBoundsException.
			String[] parts = user_program.split(",");
			int i = 0;
			for(String p:parts)
				{
				program[i] = Integer.parseInt(p);
				Log.d("Program user set", String.valueOf(program[i]) );
				i++;
				}
		}
		mUserDbAdapter.close();
		cursor.close();
		}
		
		// With the default of 1 in every entry, each column shows only its lowest grid row.
		SetProgram(program);		//依program陣列設定畫面
		
		//connection lost receiver
		this.lost_receiver = new ConnectLostReceiver();
    	IntentFilter lost_filter = new IntentFilter();
    	lost_filter.addAction("connection_lost");
    	this.registerReceiver(this.lost_receiver, lost_filter );
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ConstantValue.inAPP = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases drawable callbacks and child views before clearing fields; the receiver
		// unregistered below is the one registered in onCreate, so the two calls must stay paired.
		unbindDrawables(findViewById(R.id.userprogram));    
		AbsoluteL = null;
		app = null;
    	logo = null;
    	
    	this.unregisterReceiver(this.lost_receiver);	//unregister connection lost receiver
	}

	@Override
	protected void onPause() {
		super.onPause();
		ConstantValue.inAPP = false;
	}
	
	private void unbindDrawables(View view) {  
		if(view.getBackground() != null) {    //清除背景記憶體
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
	 * Opens Main, then stops ConnectingService; called only from the connection-lost dialog, which
	 * also finishes this screen.
	 */
	private void BackPage1(){
		Intent intent = new Intent(ProgramUserSet.this, Main.class);
        startActivity(intent);
        Intent i = new Intent();
	   	 i.setClass(ProgramUserSet.this,ConnectingService.class);
	   	 stopService(i);
	}
	
	public void next(View view){
		
		// Must come before the string is built, otherwise program still holds the values drawn at
		// creation.
		findProgram();									//當下狀態寫入program陣列裡面
		
		Intent intent = new Intent(ProgramUserSet.this, ProgramSettingPage.class);
		
		/******* 設定成一條string存到DB *********************/
		String UserProgram = String.valueOf(program[0]);
		// Joins heights as "h0,h1,...,h19", the same format that onCreate splits when reading it
		// back.
		for(int i = 1 ; i <= program.length - 1;i ++){
			Log.d("usersetprogram", i +" -- "+ program[i] + " --");
			UserProgram = UserProgram + "," +  program[i];
		}
		
		Log.d("userprogram", UserProgram);
		/*User 儲存程式用*****************************/
		if (ConstantValue.Identity == 1)
		{
			UserDbAdapter mUserDbAdapter = new UserDbAdapter(this);
			mUserDbAdapter.open();
			if(ConstantValue.LevelValue  == 16){
				mUserDbAdapter.update16Program(DeliverData.getInt("memberID"), UserProgram);
			} 
			if(ConstantValue.LevelValue  == 32){
				mUserDbAdapter.update32Program(DeliverData.getInt("memberID"), UserProgram);
			}
			mUserDbAdapter.close();
		}
		
		// The Bundle received from the previous screen is reused, so memberID travels on to
		// ProgramSettingPage with the heights and programID.
		DeliverData.putIntArray("Program", program);
		DeliverData.putInt("programID", 12);
		intent.putExtras(DeliverData);						//傳給ProgramSettingPage
		startActivity(intent);
		finish();
	}
	
	/**
	 * Returns with the unchanged Bundle; heights edited here are not saved on this path.
	 */
	public void back(View view){
		Intent intent = new Intent(ProgramUserSet.this, ProgramChoose.class);
		intent.putExtras(DeliverData);						//回到ProgramChoose畫面
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * Places cells left to right, then top to bottom, resetting x at each row end; after the loop
	 * sty sits just below the grid, where the Width-by-Width marker row goes.
	 */
	private void initProgram(){
		int stx = StartX;
		int sty = StartY;
		for(int i = 0 ; i < Level ; i++){
			for(int j = 0 ; j < Attainment ; j++){
				ImageView iv = new ImageView(this);
				// The int argument selects ImageView.setAlpha(int), which sets image alpha; the
				// view alpha that UpDown and findProgram use starts at 1, so every cell is shown
				// until SetProgram runs.
				iv.setAlpha(20);
				iv.setBackgroundColor(Color.argb(150, 255, 255, 255));
				iv.setX(stx);
				iv.setY(sty);
				
				stx+=Width;
				list.add(iv);
				AbsoluteL.addView(iv,Width,Height);
			}
			sty += Height;
			stx = StartX;
		}
		for(int j = 0 ; j < Attainment ; j++){
			TextView iv = new TextView(this);
			iv.setBackgroundColor(Color.BLUE);
			iv.setX(stx);
			iv.setY(sty);
			
			stx+=Width;
			iv.setAlpha(-1);
			list.add(iv);
			AbsoluteL.addView(iv,Width,Width);
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)  
    {  
     // Down, move and up all run the same lookup, so a drag sets every column the finger passes
     // over.
     int action = event.getAction();  
     switch (action)  
     {  
     case MotionEvent.ACTION_DOWN:  
    	 UpDown(Track(event.getX(),event.getY()));
         break;  
     case MotionEvent.ACTION_UP:  
         UpDown(Track(event.getX(),event.getY()));
         break;  
     case MotionEvent.ACTION_MOVE:  
         UpDown(Track(event.getX(),event.getY()));
         break;  
     }     
     return super.onTouchEvent(event);  
    }
	
/**
 * Returns the first index whose view's right and bottom edges lie past the point; because list is
 * row-major, a point inside the grid maps to its own cell, and -1 means it lies right of the last
 * column or below the marker row.
 */
private int Track(float x,float y){
	for(int i = 0 ; i < list.size() ; i++){
    	if((x-list.get(i).getX()) < list.get(i).getWidth()){
    		if((y-list.get(i).getY()) < list.get(i).getHeight()){
    			 Log.d("track", i +"");
    			return i;
    		}
    	}
    }
	return -1;
}
	/**
	 * A top-row index shows its whole column; a middle index hides it and every cell above, then
	 * shows it and all below; a marker index or -1 changes nothing. E.g. with 16 levels, index 205
	 * (row 10, column 5) ends with rows 0 to 9 hidden and rows 10 to 15 shown.
	 */
	private void UpDown(int TR){
		
		if(TR != -1){
			if (TR < Attainment){				//點在第一列:整欄顯示
		    	for(int i = TR ; i < list.size() - Attainment ; i+= Attainment){
		    		list.get(i).setAlpha(1);
		    	}
			}else if(Attainment <= TR && TR <list.size() - Attainment){		//點在中間:上面隱藏,下面顯示
				for(int i = TR ; i >= 0 ; i-= Attainment){
					list.get(i).setAlpha(0);
				}
				
				for(int i = TR ; i < list.size() - Attainment ; i+= Attainment){
		    		list.get(i).setAlpha(1);
		    	}
			}
			
		}
	}
	
	private void findProgram(){
		int temp = 0;
		for(int column = 0 ; column < Attainment ; column ++  ){
			temp = column;
			for(int i = 0 ; i < Level ; i++){			//由上往下找第一個顯示的矩形
				
				if(list.get(temp).getAlpha() == 1){
					// temp/Attainment is the row of the first shown cell, e.g. row 10 of 16 gives
					// height 6; a column with no shown cell keeps its previous value.
					program[column] = Level-temp/Attainment;
					break;
					
				}
				temp += Attainment;
			}
			
		}
		
	}
	private void SetProgram(int[] program){
		for(int i = 0  ; i < program.length ; i++){
			Log.d("program[i]", String.valueOf(program[i]) );
			// Height h maps to row Level - h of column i, e.g. h = 6 with 16 levels gives index
			// 10*20+i; h = Level hits the top row and shows the full column, while h = 0 lands on
			// the marker row and leaves the column as it is.
			UpDown((Level-program[i])*Attainment+i);
		}
	}
	
	/***********連線失敗對話方塊之廣播接收器********/
    public class ConnectLostReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("connection lost","-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(ProgramUserSet.this);
			// Not cancelable, so the dialog closes only through its button; the key listener
			// returns false and consumes no keys.
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(
				new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						return false;
					}
				});
			// Language 1 gets the English message and button; every other value gets the second
			// set, with the same action.
			if(ConstantValue.langauge == 1){ 
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok", 
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
		        		{
							BackPage1();
							finish();
		        		}
					});
			}
			else{
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", 
					new DialogInterface.OnClickListener() 
					{
						@Override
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
