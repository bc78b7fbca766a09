/*
 * Shows one country's route map, places one tap target per route on it and, when a route is
 * tapped, fills an info panel with the route's name, its length and the last distance stored for
 * the member. onCreate picks the layout and background, then ShowSelectCountry reads the "map"
 * extra into MapType and positions the route buttons from RedPointXY, scaled by 1.5 on
 * 1920-pixel-wide screens. showInfo adds the tapped button's offset to the country's first route
 * number to get a route number from 0 to 19. That number indexes the RedPointXY pairs, totallength
 * and the name and length tables, while LastDistance and GetLaseDistance turn the stored point
 * index into km or miles. The chosen route is kept in sectionMap and sent as "section" by next,
 * and back returns to the setting page. A B7Reciver held in ConstantValue.b7 and a
 * "connection_lost" receiver are set up in onCreate, and back, next and BackPage1 each call
 * DestoryB7 before leaving.
 */
package com.ZENVERA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZENVERA.sqlite.IrouteDbAdapter;
import com.ZENVERA.turn.B7Reciver;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class IrouteAllViewPage extends ImageActivity {

	private static final String TAG = "IrouteAllViewPage";

	/** Map */
	public static final String Map = "map";
	/** Germany */
	public static final int GERMANY = 1;
	/** France */
	public static final int FRANCE = 2;
	/** United States */
	public static final int USA = 3;
	/** Italy */
	public static final int ITALY = 4;
	/** Australia */
	public static final int AUSTRALIA = 5;
	/** Belgium */
	public static final int BELGIUM = 6;
	/** Russia */
	public static final int RUSSIA = 7;
	/** Spain */
	public static final int SPAIN = 8;
	/** United Kingdom */
	public static final int UK = 9;

	/** Section */
	public static final String SECTION = "section";

	/**
	 * Route numbers 0 to 19, in country order; each indexes totallength, infoname and both length
	 * tables, and its x,y pair in RedPointXY starts at twice the number.
	 */
	public static final int germany_1 = 0;
	public static final int germany_2 = 1;

	public static final int france_1 = 2;
	public static final int france_2 = 3;
	public static final int france_3 = 4;

	public static final int usa_1 = 5;
	public static final int usa_2 = 6;

	public static final int italy_1 = 7;
	public static final int italy_2 = 8;
	public static final int italy_3 = 9;

	public static final int australia_1 = 10;
	public static final int australia_2 = 11;

	public static final int belgium_1 = 12;
	public static final int belgium_2 = 13;

	public static final int russia_1 = 14;
	public static final int russia_2 = 15;

	public static final int spain_1 = 16;
	public static final int spain_2 = 17;

	public static final int uk_1 = 18;
	public static final int uk_2 = 19;


	/**
	 * Route number of the last tapped point, computed as the country's first route plus the button
	 * offset.
	 */
	private int routeNum;
	/**
	 * Stays -1 until a route point is tapped; next() leaves the page only once showInfo has set it
	 * to a route number.
	 */
	private int sectionMap = -1;
	
	
	public static final int franceCC = 1;
	public static final int franceIS = 2;
	public static final int franceSP = 3;
	
	public static final int italyFT = 4;
	public static final int italyRR = 5;
	public static final int italyTC = 6;

	/** Route lengths in km, indexed by route number */
	private float[] totallength = { 11.76f, 10.3f, 20.71f, 40.2f, 15.45f, 20.91f, 10.71f, 9.95f, 14.2f,
									18.46f, 38.5f, 31.7f, 21.78f, 29.98f, 14.06f, 11.36f, 10.05f, 21.42f, 21.35f, 9.88f };
	
	/**
	 * Twenty x,y pairs, one per route number, in base-layout pixels; route r uses entries 2r and
	 * 2r+1, e.g. route 5 (usa_1) sits at (723, 180), and the 1920 layout multiplies both values by
	 * 1.5.
	 */
	int RedPointXY[] = { 792, 180, 721, 468, 610, 153, 754, 293, 920, 432,
			723, 180, 583, 249, 469, 139, 573, 120, 585, 295,
			740, 260, 675, 334, 366, 115, 580, 179, 509, 116,
			573, 257, 600, 234, 916, 179, 515, 152, 580, 257 };
	
	/**
	 * Extras of the starting intent, set in ShowSelectCountry; handed to B7Reciver, read for
	 * "memberID" and forwarded, with "section" added by next, to the following page.
	 */
	public Bundle DeliverData;
	/**
	 * Country code read from the "map" extra, compared against GERMANY through UK.
	 */
	private int MapType;
	AbsoluteLayout AL;
	AbsoluteLayout al;
	private Button point_a;
	private Button point_b;
	private Button point_c;

	private ImageView redTag;
	private ImageView info;
	private TextView info_fromto;
	private TextView info_routelenght;
	private TextView info_last;
	private ImageView map;
	private ImageView iroute_title;
	MyApp app;
	ImageView logo;
	
	/* connect lost broadcast */
	private ConnectLostReceiver lost_receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a width of exactly 1920 gets the large layout; every other width uses the base
		// layout, whose coordinates RedPointXY holds directly.
		if (ConstantValue.screen_width == 1920) {
			setContentView(R.layout.irouteallview_1920);
		} else {
			setContentView(R.layout.irouteallview);
		}
		
		app = ((MyApp) this.getApplication());
		al = (AbsoluteLayout) findViewById(R.id.allview);

		// Flips between 0 and 1 each time this page is created, so consecutive visits alternate
		// between setBackground and setBackground_b with the same drawable.
		ConstantValue.background_change = 1 - ConstantValue.background_change;
		
		// Styles 1 to 3 pick the plain, green or red background; any other style sets none here.
		switch(ConstantValue.style){
		case 1:
			if (ConstantValue.background_change == 0) {
				app.setBackground(al, R.drawable.bg);
			} else {
				app.setBackground_b(al, R.drawable.bg);
			}
			break;
		case 2:
			if (ConstantValue.background_change == 0) {
				app.setBackground(al, R.drawable.bg_green);
			} else {
				app.setBackground_b(al, R.drawable.bg_green);
			}
			break;
		case 3:
			if (ConstantValue.background_change == 0) {
				app.setBackground(al, R.drawable.bg_red);
			} else {
				app.setBackground_b(al, R.drawable.bg_red);
			}
			break;
		}
		logo = (ImageView) findViewById(R.id.irouteallviewlogo);
		logo.setImageResource(R.drawable.logo_iroute);
		// Views are looked up first because ShowSelectCountry sets their images and positions.
		initIrouteAllViewPage();
		ShowSelectCountry();
		Log.d("memory", "========useMemory: " + Debug.getNativeHeapAllocatedSize());
		
		// Registered here and unregistered in onDestroy, so the lost-connection dialog can appear
		// at any time while this page exists.
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver,lost_filter);
		
		// Built after ShowSelectCountry so that DeliverData already holds the intent extras; the
		// instance is shared through ConstantValue.
		ConstantValue.b7 = new B7Reciver(this,al,DeliverData);
		ConstantValue.b7.initialB7();
	}

	private void initIrouteAllViewPage() {

		point_a = (Button)findViewById(R.id.PointA);
		point_b = (Button)findViewById(R.id.PointB);
		point_c = (Button)findViewById(R.id.PointC);
		redTag = (ImageView) findViewById(R.id.redtag);
		info = (ImageView) findViewById(R.id.infobg);
		map = (ImageView) findViewById(R.id.allview_map);
		iroute_title = (ImageView) findViewById(R.id.iroute_title);

		info_fromto = (TextView) findViewById(R.id.info_fromto);
		info_routelenght = (TextView) findViewById(R.id.info_routelenght);
		info_last = (TextView) findViewById(R.id.info_last);
		// Text colour is fixed to black whatever the background style.
		info_fromto.setTextColor(Color.BLACK);
		info_routelenght.setTextColor(Color.BLACK);
		info_last.setTextColor(Color.BLACK);
		
	}

	// Places the route buttons scaled by 1.5 for the 1920 layout
	private void SetPointXY(int firstRoute,int rtnum) {
		
		// firstRoute is the first route number of the country. Its pair starts at firstRoute*2,
		// and the next routes follow at (firstRoute+1)*2 and (firstRoute+2)*2. For example,
		// SetPointXY(2,3) puts PointA at (610*1.5, 153*1.5) = (915, 229.5).
		point_a.setX(RedPointXY[firstRoute*2]*1.5f);
		point_a.setY(RedPointXY[firstRoute*2+1]*1.5f);
		point_b.setX(RedPointXY[(firstRoute+1)*2]*1.5f);
		point_b.setY(RedPointXY[(firstRoute+1)*2+1]*1.5f);
		// Only three-route countries move point_c; two-route countries have already hidden it.
		if(rtnum==3){
			point_c.setX(RedPointXY[(firstRoute+2)*2]*1.5f);
			point_c.setY(RedPointXY[(firstRoute+2)*2+1]*1.5f);
		}
	}
	
	private void ShowSelectCountry() {

		Intent intent = this.getIntent();
		DeliverData = intent.getExtras();
		// A missing "map" key reads as 0, which matches no case below, so the map and the buttons
		// keep their layout defaults.
		MapType = DeliverData.getInt(Map);

		// set resource
		switch (MapType) {
		case GERMANY: {
			info.setImageResource(R.drawable.info_bg);
			app.setTextImage(map, R.drawable.irouteallview_germany);
			iroute_title.setImageResource(R.drawable.title_germany);
			
			ImageView AppBackBut =(ImageView) findViewById(R.id.irouteallviewback);
			AppBackBut.setImageResource(R.drawable.button_back);
			ImageView AppNextBut = (ImageView) findViewById(R.id.irouteallviewnext);
			AppNextBut.setImageResource(R.drawable.button_next);
			ImageView AppLogoBut = (ImageView) findViewById(R.id.irouteallviewlogo);
			AppLogoBut.setImageResource(R.drawable.logo_iroute);			
			// Base-layout positions are set first; on 1920 screens SetPointXY then overwrites them
			// with the scaled ones.
			point_a.setX(RedPointXY[0]);
			point_a.setY(RedPointXY[1]);
			point_b.setX(RedPointXY[2]);
			point_b.setY(RedPointXY[3]);
			
			point_c.setVisibility(View.INVISIBLE);
			
			if(ConstantValue.screen_width==1920){
				SetPointXY(germany_1,2);
			}
			
			break;
		}
		case FRANCE: {
			Log.d(TAG, "FRANCE");
			// France and Italy alone switch images by language: 1 uses the default set, 2 the _ch
			// set, and any other value changes no images while the points are still placed.
			switch(ConstantValue.langauge){
			case 1: {
				// set background
				info.setImageResource(R.drawable.info_bg);
				app.setTextImage(map, R.drawable.irouteallview_france);
				iroute_title.setImageResource(R.drawable.title_france);		
				ImageView AppBackBut =(ImageView) findViewById(R.id.irouteallviewback);
				AppBackBut.setImageResource(R.drawable.button_back);
				ImageView AppNextBut = (ImageView) findViewById(R.id.irouteallviewnext);
				AppNextBut.setImageResource(R.drawable.button_next);
				ImageView AppLogoBut = (ImageView) findViewById(R.id.irouteallviewlogo);
				app.setImage(AppLogoBut, R.drawable.logo_iroute);
				break;
			}
			case 2: {
				// set background
				info.setImageResource(R.drawable.info_bg_ch);
				app.setTextImage(map, R.drawable.irouteallview_france_ch);
				iroute_title.setImageResource(R.drawable.iroute_ledetourfrance_ch);			
				ImageView AppBackBut =(ImageView) findViewById(R.id.irouteallviewback);
				AppBackBut.setImageResource(R.drawable.button_back_ch);
				ImageView AppNextBut = (ImageView) findViewById(R.id.irouteallviewnext);
				AppNextBut.setImageResource(R.drawable.button_next_ch);
				ImageView AppLogoBut = (ImageView) findViewById(R.id.irouteallviewlogo);
				app.setImage(AppLogoBut, R.drawable.logo_iroute_ch);
				break;
			}
			}
			
			// France's routes 2, 3 and 4 take the pairs at 4-5, 6-7 and 8-9.
			point_a.setX(RedPointXY[4]);
			point_a.setY(RedPointXY[5]);
			point_b.setX(RedPointXY[6]);
			point_b.setY(RedPointXY[7]);
			point_c.setX(RedPointXY[8]);
			point_c.setY(RedPointXY[9]);
			
			if(ConstantValue.screen_width==1920){
				SetPointXY(france_1,3);
			}
			
			break;
		}
		case ITALY: {
			Log.d(TAG, "ITALY");
			switch(ConstantValue.langauge){
			case 1: {
				info.setImageResource(R.drawable.info_bg);
				app.setTextImage(map, R.drawable.irouteallview_italy);
				iroute_title.setImageResource(R.drawable.title_italy);			
				ImageView AppBackBut =(ImageView) findViewById(R.id.irouteallviewback);
				AppBackBut.setImageResource(R.drawable.button_back);
				ImageView AppNextBut = (ImageView) findViewById(R.id.irouteallviewnext);
				AppNextBut.setImageResource(R.drawable.button_next);
				ImageView AppLogoBut = (ImageView) findViewById(R.id.irouteallviewlogo);
				AppLogoBut.setImageResource(R.drawable.logo_iroute);	
				break;
			}
			case 2: {
				// set background
				info.setImageResource(R.drawable.info_bg_ch);
				app.setTextImage(map, R.drawable.irouteallview_italy_ch);
				iroute_title.setImageResource(R.drawable.iroute_giroditalia_ch);					
				ImageView AppBackBut =(ImageView) findViewById(R.id.irouteallviewback);
				AppBackBut.setImageResource(R.drawable.button_back_ch);
				ImageView AppNextBut = (ImageView) findViewById(R.id.irouteallviewnext);
				AppNextBut.setImageResource(R.drawable.button_next_ch);
				ImageView AppLogoBut = (ImageView) findViewById(R.id.irouteallviewlogo);				
				app.setImage(AppLogoBut, R.drawable.logo_iroute_ch);		
				break;
			}
			}
			// Italy's routes 7, 8 and 9 take the pairs at 14 through 19, e.g. point_a at (469,
			// 139).
			point_a.setX(RedPointXY[14]);
			point_a.setY(RedPointXY[15]);
			point_b.setX(RedPointXY[16]);
			point_b.setY(RedPointXY[17]);
			point_c.setX(RedPointXY[18]);
			point_c.setY(RedPointXY[19]);
			if(ConstantValue.screen_width==1920){
				SetPointXY(italy_1,3);
			}
						
			break;
		}
		case USA: {
			info.setImageResource(R.drawable.info_bg);
			app.setTextImage(map, R.drawable.irouteallview_usa);
			iroute_title.setImageResource(R.drawable.title_usa);
			
			ImageView AppBackBut =(ImageView) findViewById(R.id.irouteallviewback);
			AppBackBut.setImageResource(R.drawable.button_back);
			ImageView AppNextBut = (ImageView) findViewById(R.id.irouteallviewnext);
			AppNextBut.setImageResource(R.drawable.button_next);
			ImageView AppLogoBut = (ImageView) findViewById(R.id.irouteallviewlogo);
			AppLogoBut.setImageResource(R.drawable.logo_iroute);
			
			point_a.setX(RedPointXY[10]);
			point_a.setY(RedPointXY[11]);
			point_b.setX(RedPointXY[12]);
			point_b.setY(RedPointXY[13]);
			point_c.setVisibility(View.INVISIBLE);
			if(ConstantValue.screen_width==1920){
				SetPointXY(usa_1,2);
			}
			
			break;
		}
		case AUSTRALIA: {
			info.setImageResource(R.drawable.info_bg);
			app.setTextImage(map, R.drawable.irouteallview_australia);
			iroute_title.setImageResource(R.drawable.title_australia);			
			ImageView AppBackBut =(ImageView) findViewById(R.id.irouteallviewback);
			AppBackBut.setImageResource(R.drawable.button_back);
			ImageView AppNextBut = (ImageView) findViewById(R.id.irouteallviewnext);
			AppNextBut.setImageResource(R.drawable.button_next);
			ImageView AppLogoBut = (ImageView) findViewById(R.id.irouteallviewlogo);
			AppLogoBut.setImageResource(R.drawable.logo_iroute);				
			point_a.setX(RedPointXY[20]);
			point_a.setY(RedPointXY[21]);
			point_b.setX(RedPointXY[22]);
			point_b.setY(RedPointXY[23]);
			point_c.setVisibility(View.INVISIBLE);
			if(ConstantValue.screen_width==1920){
				SetPointXY(australia_1,2);
			}
			
			break;
		}
		case BELGIUM: {
			info.setImageResource(R.drawable.info_bg);
			app.setTextImage(map, R.drawable.irouteallview_belgium);
			iroute_title.setImageResource(R.drawable.title_belgium);			
			ImageView AppBackBut =(ImageView) findViewById(R.id.irouteallviewback);
			AppBackBut.setImageResource(R.drawable.button_back);
			ImageView AppNextBut = (ImageView) findViewById(R.id.irouteallviewnext);
			AppNextBut.setImageResource(R.drawable.button_next);
			ImageView AppLogoBut = (ImageView) findViewById(R.id.irouteallviewlogo);
			AppLogoBut.setImageResource(R.drawable.logo_iroute);				
			point_a.setX(RedPointXY[24]);
			point_a.setY(RedPointXY[25]);
			point_b.setX(RedPointXY[26]);
			point_b.setY(RedPointXY[27]);
			point_c.setVisibility(View.INVISIBLE);
			if(ConstantValue.screen_width==1920){
				SetPointXY(belgium_1,2);
			}
			
			break;
		}
		case RUSSIA: {

			info.setImageResource(R.drawable.info_bg);
			app.setTextImage(map, R.drawable.irouteallview_russia);
			iroute_title.setImageResource(R.drawable.title_russia);			
			ImageView AppBackBut =(ImageView) findViewById(R.id.irouteallviewback);
			AppBackBut.setImageResource(R.drawable.button_back);
			ImageView AppNextBut = (ImageView) findViewById(R.id.irouteallviewnext);
			AppNextBut.setImageResource(R.drawable.button_next);
			ImageView AppLogoBut = (ImageView) findViewById(R.id.irouteallviewlogo);
			AppLogoBut.setImageResource(R.drawable.logo_iroute);				
			point_a.setX(RedPointXY[28]);
			point_a.setY(RedPointXY[29]);
			point_b.setX(RedPointXY[30]);
			point_b.setY(RedPointXY[31]);
			point_c.setVisibility(View.INVISIBLE);
			if(ConstantValue.screen_width==1920){
				SetPointXY(russia_1,2);
			}
			
			break;
		}
		case SPAIN: {

			info.setImageResource(R.drawable.info_bg);
			app.setTextImage(map, R.drawable.irouteallview_spain);
			iroute_title.setImageResource(R.drawable.title_spain);	
			ImageView AppBackBut =(ImageView) findViewById(R.id.irouteallviewback);
			AppBackBut.setImageResource(R.drawable.button_back);
			ImageView AppNextBut = (ImageView) findViewById(R.id.irouteallviewnext);
			AppNextBut.setImageResource(R.drawable.button_next);
			ImageView AppLogoBut = (ImageView) findViewById(R.id.irouteallviewlogo);
			AppLogoBut.setImageResource(R.drawable.logo_iroute);			
			point_a.setX(RedPointXY[32]);
			point_a.setY(RedPointXY[33]);
			point_b.setX(RedPointXY[34]);
			point_b.setY(RedPointXY[35]);
			point_c.setVisibility(View.INVISIBLE);
			if(ConstantValue.screen_width==1920){
				SetPointXY(spain_1,2);
			}
			
			break;
		}
		case UK: {

			info.setImageResource(R.drawable.info_bg);
			app.setTextImage(map, R.drawable.irouteallview_uk);
			iroute_title.setImageResource(R.drawable.title_uk);	
			ImageView AppBackBut =(ImageView) findViewById(R.id.irouteallviewback);
			AppBackBut.setImageResource(R.drawable.button_back);
			ImageView AppNextBut = (ImageView) findViewById(R.id.irouteallviewnext);
			AppNextBut.setImageResource(R.drawable.button_next);
			ImageView AppLogoBut = (ImageView) findViewById(R.id.irouteallviewlogo);
			AppLogoBut.setImageResource(R.drawable.logo_iroute);						
			point_a.setX(RedPointXY[36]);
			point_a.setY(RedPointXY[37]);
			point_b.setX(RedPointXY[38]);
			point_b.setY(RedPointXY[39]);
			point_c.setVisibility(View.INVISIBLE);
			if(ConstantValue.screen_width==1920){
				SetPointXY(uk_1,2);
			}
			
			break;
		}
		}

	}


	@Override
	protected void onStart() {
		super.onStart();
		// inAPP is set true in onStart and onResume; onPause sets it back to false.
		ConstantValue.inAPP = true;
	}

	/**
	 * Returns the last distance recorded for memberID on route section, as text; a route with no
	 * stored row reads as "0".
	 */
	private String LastDistance(int memberID,int section){
		
		String LastDis;
		
		IrouteDbAdapter mIrouteDbAdapter = new IrouteDbAdapter(this);
		mIrouteDbAdapter.open();
		// Only the first row is read; its column 3 holds the point index reached on that route.
		Cursor cursor = mIrouteDbAdapter.QueryData(memberID, section);
		
		// Both branches close the cursor and the adapter before returning, so each tap opens and
		// releases the database.
		if(cursor.getCount()==0){
			Log.d("cursor.getCount()="  , ""+cursor.getCount());
			LastDis = "0";
			mIrouteDbAdapter.close();
			cursor.close();
		}else {
			Log.d("cursor.getCount()"  , "cursor.getCount()!=0");
			cursor.moveToFirst();
	
			NumberFormat nf = NumberFormat.getInstance(Locale.US);
			nf.setMaximumFractionDigits(2);
			
			int LastPointIndex = cursor.getInt(3);
			float LastDis_f = GetLaseDistance(LastPointIndex, section);
			// Locale.US keeps '.' as the decimal separator, with at most two fraction digits, so
			// that showInfo can parse this string back with Float.valueOf in mile mode.
			LastDis = nf.format(LastDis_f);
			
			cursor.close();
			mIrouteDbAdapter.close();
		}
		return LastDis;
	}

	/**
	 * Converts a point index on route mapnum into a distance: the route length spread evenly over
	 * its points, times the index, rounded to two decimals and, outside km mode, turned into
	 * miles. For example, if a route of 11.76 km had 120 points, index 60 gives 0.098 * 60 = 5.88
	 * km, or about 3.65 miles.
	 */
	private float GetLaseDistance(int potoindex, int mapnum){
		float totaldis;
		
		// Four resource arrays per route, in route-number order: MX, MY, PX, PY. Only the MX array
		// is read below, and only for its length.
		int[] MLine_MPoint={R.array.iroute_germany_1_MX,
				R.array.iroute_germany_1_MY,
				R.array.iroute_germany_1_PX,
				R.array.iroute_germany_1_PY,
				R.array.iroute_germany_2_MX,
				R.array.iroute_germany_2_MY,
				R.array.iroute_germany_2_PX,
				R.array.iroute_germany_2_PY,
				R.array.iroute_france_1_MX,
				R.array.iroute_france_1_MY,
				R.array.iroute_france_1_PX,
				R.array.iroute_france_1_PY,
				R.array.iroute_france_2_MX,
				R.array.iroute_france_2_MY,
				R.array.iroute_france_2_PX,
				R.array.iroute_france_2_PY,
				R.array.iroute_france_3_MX,
				R.array.iroute_france_3_MY,
				R.array.iroute_france_3_PX,
				R.array.iroute_france_3_PY,
				R.array.iroute_usa_1_MX,
				R.array.iroute_usa_1_MY,
				R.array.iroute_usa_1_PX,
				R.array.iroute_usa_1_PY,
				R.array.iroute_usa_2_MX,
				R.array.iroute_usa_2_MY,
				R.array.iroute_usa_2_PX,
				R.array.iroute_usa_2_PY,
				R.array.iroute_italy_1_MX,
				R.array.iroute_italy_1_MY,
				R.array.iroute_italy_1_PX,
				R.array.iroute_italy_1_PY,
				R.array.iroute_italy_2_MX,
				R.array.iroute_italy_2_MY,
				R.array.iroute_italy_2_PX,
				R.array.iroute_italy_2_PY,
				R.array.iroute_italy_3_MX,
				R.array.iroute_italy_3_MY,
				R.array.iroute_italy_3_PX,
				R.array.iroute_italy_3_PY,
				R.array.iroute_australia_1_MX,
				R.array.iroute_australia_1_MY,
				R.array.iroute_australia_1_PX,
				R.array.iroute_australia_1_PY,
				R.array.iroute_australia_2_MX,
				R.array.iroute_australia_2_MY,
				R.array.iroute_australia_2_PX,
				R.array.iroute_australia_2_PY,
				R.array.iroute_belgium_1_MX,
				R.array.iroute_belgium_1_MY,
				R.array.iroute_belgium_1_PX,
				R.array.iroute_belgium_1_PY,
				R.array.iroute_belgium_2_MX,
				R.array.iroute_belgium_2_MY,
				R.array.iroute_belgium_2_PX,
				R.array.iroute_belgium_2_PY,
				R.array.iroute_russia_1_MX,
				R.array.iroute_russia_1_MY,
				R.array.iroute_russia_1_PX,
				R.array.iroute_russia_1_PY,
				R.array.iroute_russia_2_MX,
				R.array.iroute_russia_2_MY,
				R.array.iroute_russia_2_PX,
				R.array.iroute_russia_2_PY,
				R.array.iroute_spain_1_MX,
				R.array.iroute_spain_1_MY,
				R.array.iroute_spain_1_PX,
				R.array.iroute_spain_1_PY,
				R.array.iroute_spain_2_MX,
				R.array.iroute_spain_2_MY,
				R.array.iroute_spain_2_PX,
				R.array.iroute_spain_2_PY,
				R.array.iroute_uk_1_MX,
				R.array.iroute_uk_1_MY,
				R.array.iroute_uk_1_PX,
				R.array.iroute_uk_1_PY,
				R.array.iroute_uk_2_MX,
				R.array.iroute_uk_2_MY,
				R.array.iroute_uk_2_PX,
				R.array.iroute_uk_2_PY};
				
		// mapnum*4 lands on the route's MX array, e.g. route 2 reads entry 8, iroute_france_1_MX;
		// its element count is taken as the number of points along the route.
		int totalpolint = getResources().getIntArray(MLine_MPoint[mapnum*4]).length;
	
		// Float division, so each point index adds the same fractional distance.
		float eachdis = totallength[mapnum] / totalpolint;
		
		
		totaldis = potoindex * eachdis;
		
		Log.d("IrouteABPage totaldis ---", totaldis+"");
				
		// BigDecimal(float) takes the exact binary value of totaldis, so the rounding below works
		// on that value rather than on its printed form.
		BigDecimal bd = new  BigDecimal(totaldis);
		
		int scale = 2;
		// Halves round up, so 5.875 becomes 5.88. Rounding happens before the
		// full-length check below, so that check compares two-decimal values.
		int roundingMode = BigDecimal.ROUND_HALF_UP;
				
		bd=bd.setScale(scale,roundingMode);
		totaldis =bd.floatValue();
		
		Log.d("IrouteABPage totaldis ---", totaldis+"");
		
		// Unit "1" means kilometres and any other integer means miles; the string has to parse as
		// an integer.
		if (Integer.parseInt(ConstantValue.Unit) == 1) {
			// An index at the final point rounds to the full route length, e.g. 120 * 0.098 =
			// 11.76, and is reported as 0.
			if (totaldis == totallength[mapnum]) {
				totaldis = 0;
			}
		} else {
			if (totaldis == totallength[mapnum]) {
				totaldis = 0;
			} else {
				// Kilometres to miles, applied only after the full-length check, so that check
				// always compares kilometre values.
				float rate = 0.6213712f;
				totaldis *= rate;
			}
		}
		return totaldis;
	}
	
	// Listener
		public void showInfo(View view) {
			
			// Names indexed by route number, 0 to 19.
			String[] infoname = { "weiber See", "Schlosspark", "Paris",
					"Col du Grand Colombier", "Cap Ferrat", "Manhattan",
					"Lincoln Memorial"," Parco Forlanini","Val di Fiemme","Tiber loop","Bupa challenge",
					"Adelaide challenge","Sluis","Brussels","2 Bridges","River Run","Madrid 10K","Barca Sweat","City","Hyde Park"};
			String[] infolength = { "Route length 11.76 km", "Route length 10.3 km",
					"Route length 20.71 km", "Route length 40.2 km", "Route length 15.45 km", "Route length 20.91 km", "Route length 10.71 km" ,
					"Route length 9.95 km", "Route length 14.2 km", "Route length 18.46 km",  "Route length 38.5 km",  "Route length 31.7 km",
					"Route length 21.78 km", "Route length 29.98 km",  "Route length 14.06 km",  "Route length 11.36 km",  "Route length 10.05 km",
					"Route length 21.42 km", "Route length 21.35 km",  "Route length 9.88 km"  
					};
			// Mile lengths indexed by route number, picked instead of infolength when Unit is not
			// 1.
			String[] infolength_ml = { "Route length 7.3 ml", "Route length 6.4 ml",
					"Route length 12.87 ml", "Route length 24.98 ml", "Route length 9.6 ml", "Route length 12.99 ml", "Route length 6.65 ml" ,
					"Route length 6.18 ml", "Route length 8.82 ml", "Route length 11.47 ml",  "Route length 23.92 ml",  "Route length 19.7 ml",
					"Route length 13.53 ml", "Route length 18.63 ml",  "Route length 8.73 ml",  "Route length 7.06 ml",  "Route length 6.24 ml",
					"Route length 13.31 ml", "Route length 13.26 ml",  "Route length 6.14 ml"  
					};
			
			// first route number of each country, indexed by map type
			int[] countryIndex = new int[10];
			// GERMANY is never assigned and keeps the default 0, which equals germany_1, so German
			// points still map to routes 0 and 1.
			countryIndex[FRANCE] = france_1; // france
			countryIndex[USA] = usa_1; // usa
			countryIndex[ITALY] = italy_1; // italy
			countryIndex[AUSTRALIA] = australia_1; // autralia
			countryIndex[BELGIUM] = belgium_1; // belgium
			countryIndex[RUSSIA] = russia_1; // russia
			countryIndex[SPAIN] = spain_1; // spain
			countryIndex[UK] = uk_1; //uk
			
			// Offset of the tapped button within the country; a view other than the three points
			// keeps offset 0.
			int index = 0;
			Log.d(TAG, "showInfo");
			switch (view.getId()) {
			case R.id.PointA:
				index = 0;
				break;
			case R.id.PointB:
				index = 1;
				break;
			case R.id.PointC:
				index = 2;
				break;
			}
			
			// For example, PointB on the Italy map gives 1 + italy_1 (7) = route 8.
			routeNum = index + countryIndex[MapType];
			Log.d("routeNum", ""+routeNum);
			
			// The returned string is already in km or miles, depending on Unit, as GetLaseDistance
			// converted it.
			String dis = LastDistance(DeliverData
					.getInt("memberID"), routeNum);
			
			// The red tag goes on the chosen point, scaled the same way as the buttons on the 1920
			// layout.
			if(ConstantValue.screen_width==1920){
				redTag.setX(RedPointXY[routeNum*2]*1.5f);
				redTag.setY(RedPointXY[routeNum*2+1]*1.5f);
			}else{
				redTag.setX(RedPointXY[routeNum*2]);
				redTag.setY(RedPointXY[routeNum*2+1]);			
			}
			
			redTag.setVisibility(View.VISIBLE);
			info.setVisibility(View.VISIBLE);
			info_fromto.setVisibility(View.VISIBLE);
			info_routelenght.setVisibility(View.VISIBLE);
			info_last.setVisibility(View.VISIBLE);
			info_fromto.setText(infoname[routeNum]);
			// In km mode dis is shown as formatted, with up to two decimals.
			if (Integer.parseInt(ConstantValue.Unit) == 1) {
				info_routelenght.setText(infolength[routeNum]);
				info_last.setText("Last distance "+dis+" km");
			} else {
				info_routelenght.setText(infolength_ml[routeNum]);
				// dis is already converted to miles
				float last = Float.valueOf(dis).floatValue();
				// Rounds to one decimal: "3.65" gives 36.5, Math.round gives 37, and dividing by
				// 10 gives 3.7.
				last = (float) (Math.round(last*10))/10;
				info_last.setText("Last distance "+last+" ml");
			}
			
			// Set only here, so next() acts only after at least one point has been tapped.
			sectionMap = routeNum;
		}

		// Listener
		public void back(View view) {
			
			// The B7Reciver built in onCreate is destroyed before switching pages.
			ConstantValue.b7.DestoryB7();
			
			Log.d(TAG, "back");

			Intent intent = new Intent(this, IrouteSettingPage.class);
			// The same extras, including the "map" value, go back to the setting page.
			intent.putExtras(DeliverData);
			startActivity(intent);
			this.finish();
		}

		// Listener
		public void next(View view) {
			
			Log.d(TAG, "next");

			// Without a chosen route, next() stays on this page, keeps b7 and sends no "section"
			// value.
			if(sectionMap!=-1){
				ConstantValue.b7.DestoryB7();
				
				// Written into the shared bundle, so DeliverData carries "section" from here on.
				DeliverData.putInt("section", sectionMap);

				Intent intent = new Intent(this, IrouteDetailPage.class);
				intent.putExtras(DeliverData);
				startActivity(intent);
				this.finish();
			}
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			
			Log.d(TAG, "Destroy");
			
			// Background callbacks are cleared and all children removed before the member fields
			// are nulled.
			unbindDrawables(findViewById(R.id.allview));
			recycleMember();
			
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(lost_receiver);
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			ConstantValue.inAPP = false;
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// A page covered only in part resumes without onStart.
			ConstantValue.inAPP = true;
		}
		
		/**
		 * Drops this activity's references to its views once the page is destroyed.
		 */
		private void recycleMember(){

			point_a = null;
			point_b = null;
			point_c = null;
			redTag = null;
			info = null;
			info_fromto = null;
			info_routelenght = null;
			info_last = null;
			
		}
		
		/**
		 * Walks the view tree depth first: clears each view's background callback, recurses into
		 * every child, then removes all children from the group.
		 */
		private void unbindDrawables(View view)
	    {

	        if (view.getBackground() != null)
	        {
	            view.getBackground().setCallback(null);
	            
	        }

	        if (view instanceof ViewGroup)
	        {
	            // Children are removed only after this loop, so getChildCount stays fixed while
	            // iterating.
	            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
	            {
	                unbindDrawables(((ViewGroup) view).getChildAt(i));
	                
	            }

	            ((ViewGroup) view).removeAllViews();
	        }
	    }
		
		/**
		 * Called from the connection-lost dialog: destroys the B7Reciver, opens Main and stops
		 * ConnectingService; the caller then finishes this page.
		 */
		private void BackPage1(){
			
			ConstantValue.b7.DestoryB7();
			
			Intent intent = new Intent(IrouteAllViewPage.this,Main.class);  
			IrouteAllViewPage.this.startActivity(intent);
			
			Intent i = new Intent();
			i.setClass(IrouteAllViewPage.this,ConnectingService.class);
			IrouteAllViewPage.this.stopService(i);
		}
		
		/* ConnectLostReceiver */
		public class ConnectLostReceiver extends BroadcastReceiver {
			/**
			 * Runs for each "connection_lost" broadcast while registered and shows a dialog that
			 * closes through its single button.
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
				
				Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
				AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(
						IrouteAllViewPage.this);
				// Not cancelable, so Back or a touch outside does not dismiss it.
				connect_lost_builder.setCancelable(false);
				// Returning false leaves each key event unhandled, so keys fall back to the
				// dialog's default handling, which with setCancelable(false) does not close it.
				connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return false;
					}
				});
	
				// Language 1 shows English text; any other value shows the alternative strings,
				// with the same button action.
				if (ConstantValue.langauge == 1) {
					connect_lost_builder.setMessage("Bluetooth connection is lost");
					connect_lost_builder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Goes to Main, then finishes this page, whose onDestroy
									// unregisters this receiver.
									BackPage1();
									IrouteAllViewPage.this.finish();
								}
							});
				} else {
					connect_lost_builder.setMessage("\u85cd\u82bd\u5df2\u65b7\u7dda");
					connect_lost_builder.setPositiveButton("\u78ba\u5b9a",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									BackPage1();
									IrouteAllViewPage.this.finish();
								}
							});
				}
	
				AlertDialog lost_dialog = connect_lost_builder.create();
				lost_dialog.show();
	
			}
	
		}

		}
