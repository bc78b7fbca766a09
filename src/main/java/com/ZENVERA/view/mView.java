/*
 * Draws one Path as an anti-aliased 3-pixel stroke in the colour it was built with. The path is
 * kept by reference and drawn on every onDraw. setmPath only swaps the reference, so the view must
 * be invalidated before the new path shows.
 */
package com.ZENVERA.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A chart or route line. Added without layout params it sits at 0,0 and fills its parent, so the
 * path is drawn in the parent's coordinates.
 */
public class mView extends View {
	
	private int mColor;
	private Paint mPaint;
	private Path mPath;
	
	public mView(Context context, int color, Path path) {
		super(context);
		mColor = color;
		mPath = path;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
		// Routed through setmPaint so the colour is applied the same way as for a paint given
		// later.
		setmPaint(paint);
	}
	
	/**
	 * The given paint takes over the stroke; it is drawn in this line's colour.
	 */
	public void setmPaint(Paint paint) {
		mPaint = paint;
		// mColor replaces whatever colour the caller's paint had; the constructor assigns mColor
		// first so this works on its own call.
		mPaint.setColor(mColor);
	}
	
	public void setmPath(Path path) {
		mPath = path;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mPath, mPaint);
	}
}
