/*
 * Fills each tagged slot with a member's name and picture from UserDbAdapter; a name of @name
 * marks an empty row. A tap puts STATUS MemberUser and memberID into DeliverData. A filled slot
 * then opens MemberGuestMain with that member's style, and an empty slot opens NewEdit. The
 * columns read are 1 for the name, 3 for the picture index and 7 for the style.
 */
package com.ZENVERA;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ZENVERA.sqlite.UserDbAdapter;
import com.ZENVERA.turn.BTReceiver;

/**
 * The member slots. A filled slot logs that member in; an empty one, or any slot while editing is
 * on, opens NewEdit.
 */
public class MemberActivity extends ImageActivity {
	MyApp app;
	AbsoluteLayout AL;
	private Bundle DeliverData;
	//pictures by the member's picture index, as in NewEdit
	private int [] bitmapID={R.drawable.useradd,R.drawable.manuser01a,R.drawable.manuser02a,R.drawable.manuser03a,R.drawable.manuser04a,R.drawable.manuser05a,
			R.drawable.wonmanuser01a,R.drawable.wonmanuser02a,R.drawable.wonmanuser03a,R.drawable.wonmanuser04a,R.drawable.wonmanuser05a};
	
	//for connect lost receiver
	private BroadcastReceiver lost_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new BTReceiver(MemberActivity.this).BTReceiverLost();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberactivity);
		app = (MyApp) getApplication();
		AL = (AbsoluteLayout) findViewById(R.id.memberpage);
		// Flips 0 and 1 so that successive screens alternate between the two background setters.
		ConstantValue.background_change = 1-ConstantValue.background_change;
		if(ConstantValue.background_change == 0)
			app.setBackground(AL, R.drawable.bg);
		else
			app.setBackground_b(AL, R.drawable.bg);
		if(ConstantValue.langauge == 2)
			((ImageView) findViewById(R.id.memberback)).setImageResource(R.drawable.button_back_ch);
		DeliverData = getIntent().getExtras();
		
		// The layout's slots are tagged 1..6, the ids of UserDbAdapter's member rows.
		UserDbAdapter mUserDbAdapter = new UserDbAdapter(this);
		mUserDbAdapter.open();
		// Stops at the first tag that has no view, so the number of slots comes from the layout.
		for(int id=1;AL.findViewWithTag(String.valueOf(id))!=null;id++){
			Cursor cursor = mUserDbAdapter.queryMember(id);
			// Every tagged id needs a row; on an empty cursor, getString would throw.
			cursor.moveToFirst();
			// A slot left as @name keeps the layout's own text and picture.
			if(!cursor.getString(1).equals("@name")){
				TextView slot = (TextView) AL.findViewWithTag(String.valueOf(id));
				slot.setText(cursor.getString(1));
				// The picture goes above the name.
				slot.setCompoundDrawablesWithIntrinsicBounds(0, bitmapID[cursor.getInt(3)], 0, 0);
			}
			cursor.close();
		}
		mUserDbAdapter.close();
		
		registerReceiver(lost_receiver, new IntentFilter("connection_lost"));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ConstantValue.inAPP = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ConstantValue.inAPP = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(lost_receiver);
		app = null;
		AL = null;
	}
	
	public void choose(View view){
		int id = Integer.parseInt((String) view.getTag());
		// Identity is set before the row is read, so NewEdit also receives MemberUser and the
		// slot's id.
		ConstantValue.Identity = NewEdit.MemberUser;
		DeliverData.putInt(NewEdit.STATUS, NewEdit.MemberUser);
		DeliverData.putInt("memberID", id);
		
		Class<?> next = NewEdit.class;
		UserDbAdapter mUserDbAdapter = new UserDbAdapter(this);
		mUserDbAdapter.open();
		Cursor cursor = mUserDbAdapter.queryMember(id);
		cursor.moveToFirst();
		// With the edit toggle on, even a filled slot opens NewEdit.
		if(!cursor.getString(1).equals("@name") && !((ToggleButton) findViewById(R.id.memberedit)).isChecked()){
			// Column 7 indexes the style backgrounds of the following screens, 0..3.
			ConstantValue.style = cursor.getInt(7);
			next = MemberGuestMain.class;
		}
		cursor.close();
		mUserDbAdapter.close();
		
		Intent intent = new Intent(this, next);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}
	
	public void back(View view){
		// Without STATUS, MemberGuestMain shows the Guest/Member choice again.
		DeliverData.remove(NewEdit.STATUS);
		DeliverData.remove("memberID");
		Intent intent = new Intent(this, MemberGuestMain.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}
}
