/*
 * A holder with one field: the context passed to its constructor and set once there.
 */
package com.ZENVERA;

import android.content.Context;

/**
 * Built as a field of ImageActivity, before the activity is attached, so it only keeps the
 * context and must not reach for resources here.
 */
public class BitmapDecoder {
	
	private Context mContext;
	
	public BitmapDecoder(Context context) {
		mContext = context;
	}
}
