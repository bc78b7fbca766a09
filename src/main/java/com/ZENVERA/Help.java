/*
 * Shows the help screen, whose two toggles set the global Bluetooth test and debug flags in
 * ConstantValue and whose two icons open web pages through ACTION_VIEW. On each creation the
 * background alternates between two setters, and the logo and back image follow the chosen
 * language. back returns to Main. onDestroy drops field references and detaches drawables from the
 * view tree.
 */
package com.ZENVERA;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

public class Help extends ImageActivity {

	/**
	 * Indexed by icon: iconone opens entry 0 and icontwo opens entry 1.
	 */
	String[] websiteaddress = {"http://www.youtube.com","http://www.yahoo.com.tw"};
	ImageView logo;
	MyApp app;
	ImageView show;
	AbsoluteLayout AL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        
        app = (MyApp) getApplication();
        AL = (AbsoluteLayout) findViewById(R.id.helppage);
        // 1 minus the value flips 0 and 1, so successive visits alternate. From 0 it becomes 1,
        // and setBackground_b is used.
        ConstantValue.background_change = 1-ConstantValue.background_change;
        if(ConstantValue.background_change == 0){
        	app.setBackground(AL,R.drawable.bg);
        }else{
        	app.setBackground_b(AL,R.drawable.bg);
        }
        logo = (ImageView) findViewById(R.id.helpl);
        ImageView iv = (ImageView) findViewById(R.id.helpback);
        
        // Only languages 1 and 2 are handled; any other value leaves the logo and back image as
        // the layout sets them.
        switch (ConstantValue.langauge) {
    		case 1:
    			app.setImage(logo,R.drawable.logo_help);
    			iv.setImageResource(R.drawable.button_back);
    			break;
    		case 2:
    			app.setImage(logo,R.drawable.logo_help_ch);
    			iv.setImageResource(R.drawable.button_back_ch);
    			break;
    	      }
        
        ToggleButton turntest = (ToggleButton) findViewById(R.id.BluetoothTest);//藍芽測試模式的开关设定
        // The flag follows each change of the toggle; the toggle's starting state comes from the
        // layout, not from the flag.
        turntest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					ConstantValue.bluetoothTestVer=true;
				}else{
					ConstantValue.bluetoothTestVer=false;
				}
				Log.d("testVersion",String.valueOf(ConstantValue.bluetoothTestVer));
			}
		});
        
        ToggleButton turndebug = (ToggleButton) findViewById(R.id.DebugMode);//debugMode的开关设定
        turndebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					ConstantValue.debugMode=true;
				}else{
					ConstantValue.debugMode=false;
				}
				Log.d("debugMode",String.valueOf(ConstantValue.debugMode));
			}
		});

        Log.d("help","onCreate");
	
	}
	@Override
	protected void onStart() {//起動後操作Activity之前
		super.onStart();
	}
	
	public void Tab(View view) {

	}
	public void back(View view){
		// Starts Main, then finishes so this screen leaves the back stack.
		Intent intent = new Intent(Help.this,Main.class);
    	startActivity(intent);
		finish();
		return;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    Log.d("Help", "onDestroy");
		show = null;
        app = null;
        AL = null;
        logo = null;
        // Still works after the fields are set to null, because the content view itself is
        // untouched.
        unbindDrawables(findViewById(R.id.helppage));
        
	}
	/**
	 * Clears every background's callback depth-first so drawables no longer point back at views,
	 * then empties each group.
	 */
	private void unbindDrawables(View view) {//取消activity畫面drawable物件和view的聯系，避免memory leak
	    if (view.getBackground() != null) {
	    	view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        // Children are removed only after this loop, so getChildCount stays fixed and every
	        // child is visited.
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("Userchoice--","Home key1");
		super.onNewIntent(intent);
	}
	
	public void  icon(View view){
			// Views with any other id do nothing.
			switch(view.getId()){
				case R.id.iconone:
					Uri uriURL = Uri.parse(websiteaddress[0]);
					Intent intent = new Intent(Intent.ACTION_VIEW, uriURL);
		        	startActivity(intent);
					break;
				case R.id.icontwo:
					uriURL = Uri.parse(websiteaddress[1]);
					intent = new Intent(Intent.ACTION_VIEW, uriURL);
		        	startActivity(intent);
					break;
			}
	}
}
