/*
 * Adapts a list of University values to a Gallery, one centred TextView per item. The adapter
 * holds the caller's list object itself, so counts and texts follow that list whenever a redraw is
 * requested. One position is marked as chosen and drawn larger and white, and all others are drawn
 * gray.
 */
package com.ZENVERA.customgallery;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each value of the list it is given (the caller may fill the list later) and marks the
 * chosen one.
 */
public class UniversityAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<University> mList;
	/**
	 * -1 matches no position, so no item is highlighted until notifyDataSetChanged(int) is called.
	 */
	private int selected = -1;
	
	public UniversityAdapter(Context context, ArrayList<University> list) {
		mContext = context;
		mList = list;
	}
	
	/**
	 * Marks the item at position as the chosen one and redraws the items.
	 */
	public void notifyDataSetChanged(int position) {
		selected = position;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		// A recycled view is reused as it is, so both branches below must set colour and size;
		// otherwise a highlight would carry over to another item.
		if(convertView instanceof TextView) {
			text = (TextView) convertView;
		}
		else {
			text = new TextView(mContext);
			text.setGravity(Gravity.CENTER);
			// 80 is in pixels, as Gallery.LayoutParams takes it; the height fills the gallery.
			text.setLayoutParams(new Gallery.LayoutParams(80, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		text.setText(mList.get(position).getName());
		if(position == selected) {
			text.setTextColor(Color.WHITE);
			text.setTextSize(32);
		}
		else {
			text.setTextColor(Color.GRAY);
			text.setTextSize(24);
		}
		return text;
	}
}
