/*
 * Base activity for full-screen landscape pages. onCreate drops the title bar, goes fullscreen,
 * takes a screen-bright wake lock and builds an ImageManager, and forces landscape when the
 * requested orientation is unspecified or portrait. onDestroy releases the lock and recycles the
 * manager's images.
 */
package com.ZENVERA;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ZENVERA.imagemanager.ImageManager;

public class ImageActivity extends Activity{
	PowerManager.WakeLock mWakeLock;
	public ImageManager IM;
	private int  vOrientation = getRequestedOrientation();
	BitmapDecoder mBitmapDecoder = new BitmapDecoder(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so subclasses call
		// super.onCreate first and set their layout afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // onDestroy releases the lock and nulls the field, so its null check prevents a second
        // release.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"XYTEST");
        mWakeLock.acquire();
        
        IM = new ImageManager(ImageActivity.this);
        // Both unspecified and portrait force landscape; any other value leaves the requested
        // orientation unchanged.
        if(vOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(vOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWakeLock != null){
	        mWakeLock.release();
	        mWakeLock= null;
	    }
			
        if(IM != null) {
        	IM.recycleBitmaps();
        	IM.recycleDrawable();
			IM.recycleContext();
			IM = null;
		}
		
        System.gc();
        Log.d("ImageActivity","onDestroy");
    }
 
/**
 * With the back key ignored, pages leave only through their own buttons or dialogs.
 */
@Override
	public void onBackPressed() {
	}
}
