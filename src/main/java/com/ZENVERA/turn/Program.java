/*
 * Builds a 13-item image carousel inside an AbsoluteLayout owned by a ProgramChoose activity, and
 * opens a settings screen for the chosen item. initialMember must run first. It adds a back
 * button, the 13 ImageViews placed in ring slots from one of three position tables, a full-size
 * LinearLayout and a hidden black view. Swipes released off an item call turnLeft or turnRight on
 * father.p; those methods rotate the ring one slot and keep dataIndex equal to the list index of
 * the front item. Tapping that front item writes its index into the shared Bundle and starts the
 * next activity, finishing this one.
 */
package com.ZENVERA.turn;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ZENVERA.ConstantValue;
import com.ZENVERA.MemberGuestMain;
import com.ZENVERA.ProgramChoose;
import com.ZENVERA.ProgramSettingPage;
import com.ZENVERA.ProgramUserSet;
import com.ZENVERA.R;

import java.util.ArrayList;
import java.util.List;

public class Program {
	/**
	 * Key under which the chosen ring index is stored in DeliverData.
	 */
	public static final String PROGRAMID="programID";
	
	/**
	 * Ring size; it must match the length of every position table and the 13 images assigned in
	 * initialMember.
	 */
	private int numberOfData=13;
	List<ImageView> list = new ArrayList<ImageView>();
	ProgramChoose father;
	/**
	 * Goes false when a turn starts and back to true on an animation-end callback; turns requested
	 * in between are ignored.
	 */
	boolean isAnimationEnd=true;
	Bundle DeliverData;
	/**
	 * List index of the item in slot 0, the front; the modulo wrap keeps it in 0..12.
	 */
	public int dataIndex=0;

	
	AbsoluteLayout AL;
	/**
	 * X of the last ACTION_DOWN, in the touched view's own coordinates, compared on ACTION_UP to
	 * pick the turn direction.
	 */
	public float touchX;
	public Program(ProgramChoose father,AbsoluteLayout al){
		this.father=father;
		AL=al;
	
	}
	/**
	 * This form supplies the Bundle that the click handlers add PROGRAMID to and pass on as
	 * extras.
	 */
	public Program(ProgramChoose father,AbsoluteLayout al,Bundle bundle){
		this.father=father;
		AL=al;
		DeliverData=bundle;
	
	}
	// Carousel slot positions and scales, per screen type
	public float[] viewX={455,190,20,-35,20,185,360,540,715,880,935,885,715};
	public float[] viewY={280,415,350,225,100,35,-5,-5,35,100,225,350,415};
	/**
	 * Slot 0 is the front and has the largest scale; entries 1 to 12 run around the ring, one per
	 * slot, in the same order in all three table sets.
	 */
	public float[] scale={1.0f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f};
	
	public float[] viewX_7={395,130,-40,-75,-40,125,300,480,655,820,875,825,655};
	public float[] viewY_7={250,345,280,155,30,-35,-75,-75,-35,30,155,280,345};
	public float[] scale_7={0.7f,0.4f,0.3f,0.3f,0.3f,0.3f,0.3f,0.3f,0.3f,0.3f,0.3f,0.3f,0.4f};
	
	public float[] viewX_1920={679,308,70,-7,70,301,546,798,1043,1274,1351,1281,1043};
	public float[] viewY_1920={390,513.5f,428.99997f,266.5f,104,19.5f,-32.5f,-32.5f,19.5f,104,266.5f,428.99997f,513.5f};
	public float[] scale_1920={0.9f,0.5f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f};
	
	public void initialMember(){
		
		ImageView iv_back=new ImageView(father);
		// Only language values 1 and 2 set a background; any other value leaves the back button
		// blank.
		switch(ConstantValue.langauge){
		case 1:
			 iv_back.setBackgroundResource(R.drawable.button_back);
			 break;
		case 2:
			 iv_back.setBackgroundResource(R.drawable.button_back_ch);
			 break;
		}
		
		if(ConstantValue.screen_width==1920){
			iv_back.setX(795);
			iv_back.setY(975);
			iv_back.setLayoutParams(new ViewGroup.LayoutParams(315, 135));
		}
		else{
			iv_back.setX(530);
			iv_back.setY(650);
			iv_back.setLayoutParams(new ViewGroup.LayoutParams(210,90));
		}
		iv_back.setOnClickListener(backonclicklistener);
		AL.addView(iv_back);
		
		ImageView iv;
		// View x starts in slot x, so view 0 is in front, which matches the initial dataIndex of
		// 0.
		for(int x=0;x<numberOfData;x++){
			 iv=new ImageView(father);
			
			if(ConstantValue.screen_width==1920){
				
				iv.setX(viewX_1920[x]);
				iv.setY(viewY_1920[x]);
				iv.setScaleX(scale_1920[x]);
				iv.setScaleY(scale_1920[x]);
			}
			else{
		        // Screens whose width is not 1920 use the base tables when screen_size exceeds
		        // 8.0, and the _7 tables otherwise.
		        if(ConstantValue.screen_size>8.0){
					
					iv.setX(viewX[x]);
					iv.setY(viewY[x]);
					iv.setScaleX(scale[x]);
					iv.setScaleY(scale[x]);
				}
				else{
					iv.setX(viewX_7[x]);
					iv.setY(viewY_7[x]);
					iv.setScaleX(scale_7[x]);
					iv.setScaleY(scale_7[x]);
					
				}
			}
			iv.setOnClickListener(onclicklistener);
			// Both listeners are attached; the touch listener returns false, so taps still reach
			// the click listener.
			iv.setOnTouchListener(mTouchlistener);
	        list.add(iv);
			AL.addView(iv);
		}
		
		LinearLayout LL=new LinearLayout(father);
		LL.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		AL.addView(LL);
		
		switch(ConstantValue.langauge){
		case 1:
			
			list.get(0).setImageResource(R.drawable.program01);
			list.get(1).setImageResource(R.drawable.program02);
			list.get(2).setImageResource(R.drawable.program03);
			list.get(3).setImageResource(R.drawable.program04);
			list.get(4).setImageResource(R.drawable.program05);
			list.get(5).setImageResource(R.drawable.program06);
			list.get(6).setImageResource(R.drawable.program07);
			list.get(7).setImageResource(R.drawable.program08);
			list.get(8).setImageResource(R.drawable.program09);
			list.get(9).setImageResource(R.drawable.program10);
			list.get(10).setImageResource(R.drawable.program11);
			list.get(11).setImageResource(R.drawable.program12);
			list.get(12).setImageResource(R.drawable.program_user);
			break;
		case 2:
			
			list.get(0).setImageResource(R.drawable.program01_ch);
			list.get(1).setImageResource(R.drawable.program02_ch);
			list.get(2).setImageResource(R.drawable.program03_ch);
			list.get(3).setImageResource(R.drawable.program04_ch);
			list.get(4).setImageResource(R.drawable.program05_ch);
			list.get(5).setImageResource(R.drawable.program06_ch);
			list.get(6).setImageResource(R.drawable.program07_ch);
			list.get(7).setImageResource(R.drawable.program08_ch);
			list.get(8).setImageResource(R.drawable.program09_ch);
			list.get(9).setImageResource(R.drawable.program10_ch);
			list.get(10).setImageResource(R.drawable.program11_ch);
			list.get(11).setImageResource(R.drawable.program12_ch);
			list.get(12).setImageResource(R.drawable.program_user_ch);
			break;
		}
		
		// The black view is added last, so it draws above every other child once shown; it starts
		// GONE.
		black=new ImageView(father);
		
		black.setBackgroundResource(R.drawable.black);
		black.setVisibility(View.GONE);
		AL.addView(black);
		
	}
	
	private View.OnTouchListener mTouchlistener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			switch(e.getAction()){
			case MotionEvent.ACTION_DOWN:
				Log.d("touchevent", "action down");
				touchX=e.getX();
			    break;
			case MotionEvent.ACTION_MOVE:

				Log.d("touchevent", "action move");
				break;
			case MotionEvent.ACTION_UP:
				Log.d("touchevent", "action up");
				Log.d("ccc", String.valueOf(e.getX())+","+String.valueOf(e.getY()));
				Log.d("ccc", String.valueOf(v.getX())+","+String.valueOf(v.getY()));
				Log.d("ccc", String.valueOf(v.getWidth())+","+String.valueOf(v.getHeight()));
				// Released outside the item: swipe direction decides the turn
			    if(e.getX()<0||e.getX()>v.getWidth()||e.getY()<0||e.getY()>v.getHeight()){
			    Log.d("touchevent", "turn");
			    float currentTouchX=e.getX();
			    if(touchX>currentTouchX){
			    	Log.d("touchevent", "turnleft");
			    	father.p.turnLeft();
			    }
			    else{
			    	Log.d("touchevent", "turnright");
			    	father.p.turnRight();
			    }
			    }
				break;
			}
			// The event is left unconsumed so the view still produces its click.
			return false;
		}
	};
	
	private View.OnClickListener backonclicklistener = new View.OnClickListener(){
		  @Override
          public void onClick(View v) {
			  // The back button returns to MemberGuestMain with the same Bundle and closes this
			  // activity.
			  Intent intent = new Intent(father, MemberGuestMain.class);
			  intent.putExtras(DeliverData);
			  father.startActivity(intent);
			  father.finish();
		  }
	};
	private View.OnClickListener onclicklistener = new View.OnClickListener(){
		  @Override
          public void onClick(View v) {
			  Log.d("click", "CLick "+list.indexOf(v));
			  // Taps on any item except the front one are ignored.
			  if(list.indexOf(v)==dataIndex){
				     Log.d("bbb", String.valueOf(list.indexOf(v)));
				     // Index 12 is the program_user image and opens ProgramUserSet; indexes 0 to
				     // 11 open ProgramSettingPage.
				     if(dataIndex==12){
				    	DeliverData.putInt(PROGRAMID, dataIndex);
				    	Intent intent = new Intent(father, ProgramUserSet.class);
						intent.putExtras(DeliverData);
				        father.startActivity(intent);
						father.finish();
				  	 }
					 else{
						  DeliverData.putInt(PROGRAMID, dataIndex);
						  Intent intent = new Intent(father, ProgramSettingPage.class);
						  intent.putExtras(DeliverData);
						  father.startActivity(intent);
						  father.finish();
					 } 
			    }
		}
	};
	
	public ImageView black;
	public void turnLeft(){
		if(isAnimationEnd){
		 dataIndex--;
		 
		 // Adding numberOfData before the modulo wraps negatives: 0 - 1 = -1 becomes (-1 + 13) %
		 // 13 = 12.
		 dataIndex=(dataIndex+numberOfData)%numberOfData;
		 Log.d("ooo",String.valueOf(dataIndex));
		 // View x animates to the current place and scale of view x+1. With settled views, view 12
		 // moves into slot 0, matching dataIndex 12. animate() changes nothing until the next
		 // frame, so every getX in the loop still reads a pre-turn value.
		 for (int x=0;x<list.size();x++){
			list.get(x).animate().x(list.get((x+1)%numberOfData).getX())
			.y(list.get((x+1)%numberOfData).getY())
			.scaleX(list.get((x+1)%numberOfData).getScaleX())
			.scaleY(list.get((x+1)%numberOfData).getScaleY())
			.setDuration(300).setListener(animatorListener);
		 } 
		 // Blocks further turns until an animation reports its end, so later turns read settled
		 // positions.
		 isAnimationEnd=false; 
		 }
		
	}
	public void turnRight(){
		
		if(isAnimationEnd){
		 // Turning right brings view 1 forward from slot 0. For example, dataIndex 12 becomes (13
		 // + 13) % 13 = 0.
		 dataIndex++;
		 dataIndex=(dataIndex+numberOfData)%numberOfData;
		 Log.d("ooo",String.valueOf(dataIndex));
		 for (int x=0;x<list.size();x++){
			// View x takes the place of view x-1. Adding numberOfData keeps index 0 mapped to 12
			// instead of -1.
			list.get(x).animate().x(list.get((x-1+numberOfData)%numberOfData).getX())
			.y(list.get((x-1+numberOfData)%numberOfData).getY())
			.scaleX(list.get((x-1+numberOfData)%numberOfData).getScaleX())
			.scaleY(list.get((x-1+numberOfData)%numberOfData).getScaleY())
			.setDuration(300).setListener(animatorListener);
		 } 
		 isAnimationEnd=false; 
		 }
	}
	private Animator.AnimatorListener animatorListener=new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        	// The same listener is set on all 13 animators, so this runs for whichever one ends.
        	isAnimationEnd=true;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {}
    };
}
