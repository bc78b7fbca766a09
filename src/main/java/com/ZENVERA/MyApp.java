/*
 * Keeps the decoded bitmaps of shared screen images together with the views showing them, so
 * screens can swap images without piling up bitmaps. Each image kind has one slot, and backgrounds
 * have a second slot. A setter taking a resource id first unloads its slot, which detaches the old
 * view's image and recycles its bitmap, then decodes the raw resource onto the new view. A setter
 * without an id puts the already decoded bitmap on a new view; the sport-B text slot has only the
 * id setter.
 */
package com.ZENVERA;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class MyApp extends Application {
	
	private AbsoluteLayout bgimg;
	
	private Bitmap background;
	
	// Second background slot, used alternately with the first
	private AbsoluteLayout al_bg;
	private Bitmap background_b;
		
	/**
	 * A non-null bg means background holds a decoded bitmap, and unloadBackground relies on that
	 * before recycling it.
	 */
	private static BitmapDrawable bg; 
	
	private static BitmapDrawable bg_b;
	
	private Bitmap logo;
	
	private Bitmap text;
	
	private Bitmap sportbtext;
	private ImageView sportbtextiv;
	
	private ImageView logoiv;
	
	private ImageView textiv;
	
	 public void loadBackground(int sourceid){
		   
		   // try-with-resources closes the stream and ignores an IOException; a failed decode
		   // leaves background null.
		   try(InputStream in = getResources().openRawResource(sourceid)){
			   background = BitmapFactory.decodeStream(in);
		   }catch(IOException e){}
		   bg = new BitmapDrawable(background);
		   bgimg.setBackgroundDrawable(bg);
	   }
	   
	   /**
	    * Reuses bg on the current bgimg, so loadBackground(int) must have run before.
	    */
	   public void loadBackground(){
	
		   bgimg.setBackgroundDrawable(bg);
	   }
	   
	   public void unloadBackground(){
		   // The drawable is detached before the bitmap is recycled, so the view never draws a
		   // recycled bitmap.
		   if(bgimg!=null)
		   bgimg.setBackgroundDrawable(null);
		   if(bg!=null)
		   background.recycle();
		   // Clearing bg makes a repeated unload skip the recycle.
		   bg=null;
	   }

	   public void loadBackground_b(int sourceid){
		   
		   try(InputStream in = getResources().openRawResource(sourceid)){
			   background_b = BitmapFactory.decodeStream(in);
		   }catch(IOException e){}
		   bg_b = new BitmapDrawable(background_b);
		   al_bg.setBackgroundDrawable(bg_b);
	   }
	   
	   public void loadBackground_b(){
	
		  al_bg.setBackgroundDrawable(bg_b);
	   }
	   
	   public void unloadBackground_b(){
		   if(al_bg!=null)
		   al_bg.setBackgroundDrawable(null);
		   if(bg_b!=null)
		   background_b.recycle();
		   bg_b=null;
	   }
	   
	   public void loadBitmap(int sourceid){
		   
		   try(InputStream in = getResources().openRawResource(sourceid)){
			   logo = BitmapFactory.decodeStream(in);
		   }catch(IOException e){}
		   // logoiv must already be set; setImage assigns it before calling this.
		   logoiv.setImageBitmap(logo);
	   }
	   
	   public void loadBitmap(){
		   logoiv.setImageBitmap(logo);
	   }
	   
	   public void unloadBitmap(){
		   if(logoiv!=null)
			   logoiv.setImageBitmap(null);
		   if(logo!=null)
		   logo.recycle();
		   logo=null;
	   }
	   
	   public void loadBTextBitmap(int sourceid){
		   try(InputStream in = getResources().openRawResource(sourceid)){
			   sportbtext = BitmapFactory.decodeStream(in);
		   }catch(IOException e){}
		   sportbtextiv.setImageBitmap(sportbtext);
	   }
	   
	   
	   public void unloadBTextBitmap(){
		   if(sportbtextiv!=null)
			   sportbtextiv.setImageBitmap(null);
		   if(sportbtext!=null)
			   sportbtext.recycle();
		   sportbtext=null;
	   }
	   
	   public void loadTextBitmap(int sourceid){
		   
		   try(InputStream in = getResources().openRawResource(sourceid)){
			   text = BitmapFactory.decodeStream(in);
		   }catch(IOException e){}
		   textiv.setImageBitmap(text);
	   }
	   
	   public void loadTextBitmap(){
		   textiv.setImageBitmap(text);
	   }
	   
	   public void unloadTextBitmap(){
		   if(textiv!=null)
			   textiv.setImageBitmap(null);
		   if(text!=null)
		   text.recycle();
		   text=null;
	   }
	   
	   public void setBackground(AbsoluteLayout i){
		   bgimg = i;
		   loadBackground();
	   }
	   
	   public void setBackground(AbsoluteLayout i,int sourceid){
		   // Order matters: the unload acts on the old view, and only then is bgimg replaced.
		   unloadBackground();
		   bgimg = i;
		   loadBackground(sourceid);
	   }
	   
	   public void setBackground_b(AbsoluteLayout i,int sourceid){
		   unloadBackground_b();
		   al_bg = i;
		   loadBackground_b(sourceid);
	   }
	   
	   /**
	    * Shows the bitmap already decoded for the second slot on a new view without decoding it
	    * again.
	    */
	   public void setBackground_b(AbsoluteLayout i){
		   al_bg = i;
		   loadBackground_b();
		  
	   }
	   
	   public void setImage(ImageView i,int sourceid){
		   unloadBitmap();
		   logoiv = i;
		   loadBitmap(sourceid);
	   }
	   
	   public void setImage(ImageView i){
		   logoiv = i;  
		   loadBitmap();
	   }
	   
	   public void setTextImage(ImageView i,int sourceid){
		   unloadTextBitmap();
		   textiv = i;
		   loadTextBitmap(sourceid);
	   }
	   
	   public void setTextImage(ImageView i){
		   textiv = i;  
		   loadTextBitmap();
	   }
	   
	   public void setSportBTextImage(ImageView i,int sourceid){
		   unloadBTextBitmap();
		   sportbtextiv = i;
		   loadBTextBitmap(sourceid);
	   }
}
