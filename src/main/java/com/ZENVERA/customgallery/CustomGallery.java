/*
 * A Gallery that adds nothing of its own; its one constructor is the one layout inflation calls
 * with the XML attributes.
 */
package com.ZENVERA.customgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The age, height and weight picker of NewEdit, placed in its layout.
 */
public class CustomGallery extends Gallery {
	
	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
