/*
 * Wraps resource decoding so that every bitmap a screen gets is also recorded in a list.
 * recycleBitmaps frees every recorded bitmap at once and then empties the list, so a later call
 * touches only bitmaps decoded after it. recycleContext drops the context, after which getBitmap
 * can no longer decode.
 */
package com.ZENVERA.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the images a screen shows and keeps them, so the screen can recycle them all when it
 * is destroyed.
 */
public class ImageManager {
	
	private Context mContext;
	
	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	
	public ImageManager(Context context) {
		mContext = context;
	}
	
	public Bitmap getBitmap(int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
		mBitmaps.add(bitmap);
		return bitmap;
	}
	
	/**
	 * Recycles every bitmap handed out so far; the views showing them must be gone by then.
	 */
	public void recycleBitmaps() {
		for(Bitmap bitmap : mBitmaps) {
			// Nulls from a failed decode and bitmaps already recycled elsewhere are skipped.
			if(bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
		mBitmaps.clear();
	}
	
	/**
	 * getBitmap hands out bitmaps only, so there is no drawable of its own to release.
	 */
	public void recycleDrawable() {
	}
	
	public void recycleContext() {
		mContext = null;
	}
}
