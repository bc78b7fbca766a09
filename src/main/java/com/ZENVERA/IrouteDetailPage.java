/*
 * Detail page for one saved route, picked by the integer "section" extra, which indexes 20-entry
 * parallel tables of names, lengths, images and resource arrays. onCreate picks a layout and
 * background, then initIrouteDetailPage calls ShowInfo. ShowInfo gets the stored progress from
 * LastDistance, which reads a photo index from the database and has GetLaseDistance turn it into
 * kilometres or miles. The back, newstart and continueStart buttons destroy the shared B7Reciver
 * before leaving with the same extras bundle. A "connection_lost" broadcast opens a dialog that
 * returns to Main.
 */
package com.ZENVERA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZENVERA.sqlite.IrouteDbAdapter;
import com.ZENVERA.turn.B7Reciver;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class IrouteDetailPage extends ImageActivity {
	private ImageView iroute_title;
	private ImageView iroute_continue;
	private TextView info_fromto;
	private TextView info_routelenght;
	private TextView info_last;
	private AbsoluteLayout al;
	ImageView logo;
	public Bundle DeliverData;

	MyApp app; 
	
	public static final int PARIS = 1;
	public static final int NEWYORK = 2;
	public static final int ITALY = 3;
	public static final int FRANCE = 4;
	
	public static final String SECTION = "section";
	public static final String Map = "map";
	
	public static final int franceCC = 1;
	public static final int franceIS = 2;
	public static final int franceSP = 3;
	public static final int italyFT = 4;
	public static final int italyRR = 5;
	public static final int italyTC = 6;
	
	private ConnectLostReceiver lost_receiver;
	
	
	/**
	 * The layout must be set before any findViewById. The receiver registered here is the one
	 * onDestroy unregisters, so the two calls must stay paired.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screen exactly 1920 pixels wide gets its own layout; every other width uses the
		// default one.
		if(ConstantValue.screen_width == 1920) {
			setContentView(R.layout.iroutedetailpage_1920);
		}else{
			setContentView(R.layout.iroutedetailpage);
		}
		
		app = (MyApp)getApplication();
		
		al = (AbsoluteLayout) this.findViewById(R.id.iroutedetailroot);
		// background_change flips between 0 and 1 each time a page is created, so consecutive
		// pages alternate between setBackground and setBackground_b for the same drawable. A style
		// other than 1, 2 or 3 sets no background.
		ConstantValue.background_change = 1-ConstantValue.background_change;
		switch(ConstantValue.style) {
			case 1:
				if(ConstantValue.background_change == 0) {
					app.setBackground(al, R.drawable.bg);
				} else {
					app.setBackground_b(al, R.drawable.bg);
				}
				break;
			case 2:
				if(ConstantValue.background_change == 0) {
					app.setBackground(al, R.drawable.bg_green);
				} else {
					app.setBackground_b(al, R.drawable.bg_green);
				}
				break;
			case 3:
				if(ConstantValue.background_change == 0) {
					app.setBackground(al, R.drawable.bg_red);
				} else {
					app.setBackground_b(al, R.drawable.bg_red);
				}
				break;
			default:
				break;
		}
		logo = (ImageView) findViewById(R.id.iroutedetaillogo);
		app.setImage(logo, R.drawable.logo_iroute);
		
		Intent intent = getIntent();
		DeliverData = intent.getExtras();
		initIrouteDetailPage();
		
		Log.d("memory", "========useMemory: " + Debug.getNativeHeapAllocatedSize());
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();                         
		lost_filter.addAction("connection_lost");
		// While the page exists, each "connection_lost" broadcast opens the dialog built in
		// ConnectLostReceiver.
		registerReceiver(lost_receiver, lost_filter);
		
		//b7 real time 資料處理
		ConstantValue.b7 = new B7Reciver(this, al, DeliverData);
		// The reader is kept in a static field so back, newstart, continueStart and BackPage1 can
		// call DestoryB7 on it before leaving. It is built with this page's root layout and the
		// extras bundle.
		ConstantValue.b7.initialB7();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// inAPP is set true in onStart and onResume and false in onPause.
		ConstantValue.inAPP = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing drawable callbacks and removing child views before dropping references lets the
		// views and their images be released along with the activity.
		unbindDrawables(findViewById(R.id.iroutedetailroot));
		recycleMember();
		unregisterReceiver(lost_receiver);
		System.gc();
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
	 * Called only from the connection-lost dialog: it stops B7 reading, opens Main and stops
	 * ConnectingService, and the caller then finishes this page.
	 */
	private void BackPage1() {
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		/*stop ConnectingService*/
		Intent i = new Intent();
        i.setClass(this, ConnectingService.class);
        stopService(i);
	}
	
	private void recycleMember() {
		info_fromto = null;
		info_routelenght = null;
		info_last = null;
	}
	
	/**
	 * Walks the view tree depth first. Each view's background callback is cleared, and each
	 * group's children are visited before removeAllViews detaches them.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	      view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	    	for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
	    		unbindDrawables(((ViewGroup)view).getChildAt(i));
	    	}
	    	((ViewGroup) view).removeAllViews();
	    }
	}
	
	/**
	 * Returns a member's saved progress on a route as text. It is "0" when the query finds no
	 * rows; otherwise it is the distance for the photo index in column 3 of the first row, with at
	 * most two decimals. Both branches close the cursor and the adapter.
	 */
	private String LastDistance(int id,int mapnum) {
		String Distance ;
		
		IrouteDbAdapter mIrouteDbAdapter = new IrouteDbAdapter(this);
		mIrouteDbAdapter.open();
		Cursor cursor = mIrouteDbAdapter.QueryData(id, mapnum);
		if(cursor.getCount() == 0) {//沒有資料 距離為0
			Log.d("cursor.getCount()=","" + cursor.getCount());
			Distance = "0" ;
			mIrouteDbAdapter.close();
			cursor.close();
		} else {//有資料抓最後一筆對應的數值丟入func 運算距離
			Log.d("cursor.getCount()","cursor.getCount()!=0");
			cursor.moveToFirst();
			// Locale.US keeps the decimal separator a period, so Float.valueOf in SetInfo and
			// ShowInfo can parse the result.
			NumberFormat nf = NumberFormat.getInstance(Locale.US);      
		    nf.setMaximumFractionDigits(2) ;  
			int lastPhoto = cursor.getInt(3);
			Distance = nf.format(GetLaseDistance(lastPhoto));
			cursor.close();
			mIrouteDbAdapter.close();
		} 
		return Distance;
	}
	
	/**
	 * Full route length in kilometres for route indexes 0 to 19, matching the lengths SetInfo
	 * displays; GetLaseDistance divides it by the route's photo count.
	 */
	private float totallength[] = {
			
			11.76f ,
			10.3f ,
			20.71f ,
			40.2f ,
			15.45f ,
			20.91f ,
			10.71f ,
			9.95f ,
			14.2f ,
			18.46f ,
			38.5f ,	
			31.7f,
			21.78f,
			29.98f,
			14.06f,
			11.36f,
			10.05f,
			21.42f,
			21.35f, 
			9.88f
			};
/**
 * Turns a photo index into distance along the route, treating photos as evenly spaced. Example:
 * route 0 is 11.76 km; if its first array has 100 entries, index 25 gives 25 × 0.1176 = 2.94 km,
 * or about 1.83 in miles.
 */
private float GetLaseDistance(int potoindex) {
		int mapnum = DeliverData.getInt(SECTION);
		// Holds four resource arrays per route in route order, so route n starts at n*4. Only that
		// first (MX) array is read, and only for its length.
		final int irouteData[] = {	
				R.array.iroute_germany_1_MX,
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
				R.array.iroute_uk_2_PY,
				
				}; 
		
		Resources r = this.getResources();
		int potosize = r.getIntArray(irouteData[mapnum*4]).length;
		// interval is the distance between two consecutive photos; an empty array would make it
		// infinite.
		float interval = totallength[mapnum]/potosize;
		float totaldis = potoindex*interval;
        Log.d("IrouteABPage totaldis ---",""+totaldis);
		int scale =2;
		// The distance is rounded to two decimals with halves going up.
		int roundingMode = BigDecimal.ROUND_HALF_UP;
        BigDecimal bd = new BigDecimal(totaldis);
        // Rounding to two decimals first means an index equal to the photo count yields the same
        // float as totallength[mapnum], even if the division left a tiny error.
        bd = bd.setScale(scale,roundingMode);
        totaldis = bd.floatValue();
        Log.d("IrouteABPage totaldis ---",""+totaldis);
	        // ConstantValue.Unit must hold an integer string or parseInt throws; 1 keeps
	        // kilometres. In both units a distance equal to the full length counts as a finished
	        // route and becomes 0, which makes ShowInfo hide the continue button. Otherwise the
	        // mile branch applies the kilometre-to-mile factor.
	        if(Integer.parseInt(ConstantValue.Unit) == 1) {
	        	if(totaldis == totallength[mapnum]  ) totaldis = 0 ;
	        }else {
	        	if(totaldis == totallength[mapnum]) {
	        		totaldis = 0 ;
	        	} else {
	        		totaldis = totaldis*0.6213712F;
	        	}
	        }
			return totaldis;
	}
	
	/**
	 * iroute_title, iroute_continue and the three text fields are found here because ShowInfo uses
	 * them. Languages 1 and 2 load matching logo, button and info-background images; any other
	 * value keeps the layout's own images.
	 */
	private void initIrouteDetailPage() {
		iroute_title = (ImageView) findViewById(R.id.iroute_detail_title);
		iroute_continue = (ImageView) findViewById(R.id.iroutedetail_continue);
		info_fromto = (TextView) findViewById(R.id.infofromto);
		info_routelenght = (TextView) findViewById(R.id.inforoutelenght);
		info_last = (TextView) findViewById(R.id.infolast); 
		info_fromto.setTextColor(Color.BLACK);
		info_routelenght.setTextColor(Color.BLACK);
		info_last.setTextColor(Color.BLACK);
		
		Intent intent = getIntent();
		DeliverData = intent.getExtras();
		
		ShowInfo(DeliverData.getInt("section"));
		switch(ConstantValue.langauge) {
			case 1 : {
				ImageView iv = (ImageView) findViewById(R.id.iroutedetaillogo);
				app.setImage(iv, R.drawable.logo_iroute);
				iv = (ImageView) findViewById(R.id.iroutedetail_back);
				iv.setImageResource(R.drawable.button_back);
				iv = (ImageView) findViewById(R.id.iroutedetail_continue);
				iv.setImageResource(R.drawable.button_continue);
				iv = (ImageView) findViewById(R.id.iroutedetail_newstart);
				iv.setImageResource(R.drawable.button_newstart);
				iv = (ImageView) findViewById(R.id.infobg);
				iv.setImageResource(R.drawable.info_bg);
			
			}
			break;
			case 2 : {
				
				ImageView iv = (ImageView) findViewById(R.id.iroutedetaillogo);
				app.setImage(iv, R.drawable.logo_iroute_ch);
				iv = (ImageView) findViewById(R.id.iroutedetail_back);
				iv.setImageResource(R.drawable.button_back_ch);
				iv = (ImageView) findViewById(R.id.iroutedetail_continue);
				iv.setImageResource(R.drawable.button_continue_ch);
				iv = (ImageView) findViewById(R.id.iroutedetail_newstart);
				iv.setImageResource(R.drawable.button_newstart_ch);
				iv = (ImageView) findViewById(R.id.infobg);
				iv.setImageResource(R.drawable.info_bg_ch);
			
			}
			break;
		}
	}
	
	/**
	 * These three tables use the same route index as totallength and ShowInfo's image tables, so
	 * all must keep 20 entries in the same order.
	 */
	private void SetInfo(int mapnum,String dis) {
	
		String infoname[] = {
				"weiber See","Schlosspark","Paris","Col du Grand Colombier","Cap Ferrat",
				"Manhattan","Lincoln Memorial"," Parco Forlanini","Val di Fiemme","Tiber loop",
				"Bupa challenge","Adelaide challenge","Sluis","Brussels","2 Bridges",
				"River Run","Madrid 10K","Barca Sweat","City","Hyde Park"
				};
		String infolength[] = {
				"Route length 11.76 km",
				"Route length 10.3 km",
				"Route length 20.71 km",
				"Route length 40.2 km",
				"Route length 15.45 km",
				"Route length 20.91 km",
				"Route length 10.71 km",
				"Route length 9.95 km",
				"Route length 14.2 km",
				"Route length 18.46 km",
				"Route length 38.5 km",
				"Route length 31.7 km",
				"Route length 21.78 km",
				"Route length 29.98 km",
				"Route length 14.06 km",
				"Route length 11.36 km",
				"Route length 10.05 km",
				"Route length 21.42 km",
				"Route length 21.35 km",
				"Route length 9.88 km"
		};
		String infolength_ml[] = {
				"Route length 7.3 ml",
				"Route length 6.4 ml",
				"Route length 12.87 ml",
				"Route length 24.98 ml",
				"Route length 9.6 ml",
				"Route length 12.99 ml",
				"Route length 6.65 ml",
				"Route length 6.18 ml",
				"Route length 8.82 ml",
				"Route length 11.47 ml",
				"Route length 23.92 ml",
				"Route length 19.7 ml",
				"Route length 13.53 ml",
				"Route length 18.63 ml",
				"Route length 8.73 ml",
				"Route length 7.06 ml",
				"Route length 6.24 ml",
				"Route length 13.31 ml",
				"Route length 13.26 ml",
				"Route length 6.14 ml"
		};
		
		info_fromto.setText(infoname[mapnum]);
		// With unit 1, dis is printed exactly as LastDistance formatted it.
		if(Integer.parseInt(ConstantValue.Unit) == 1) {//公尺
			info_routelenght.setText(infolength[mapnum]);
			info_last.setText("Last distance "+dis+" km");
		} else {//哩
			// Example: "1.83" parses to 1.83, times 10 is 18.3, Math.round gives 18, and the text
			// reads "1.8 ml".
			info_routelenght.setText(infolength_ml[mapnum]);
			// dis is already in miles (converted in GetLaseDistance)
			float last = Float.valueOf(dis);
			last = Math.round(10.0F*last)/10.0F;
			info_last.setText("Last distance "+last+" ml");
		}
	}

	/**
	 * Computes the saved distance first, then sets the route image, the country title and the text
	 * fields, all from tables indexed by mapnum.
	 */
	private void ShowInfo(int mapnum) {
		String dis = LastDistance(DeliverData.getInt("memberID"),mapnum);
		final int bitmapIds[] = {
				R.drawable.iroute_germany_1,
				R.drawable.iroute_germany_2,
				R.drawable.iroute_france_1,
				R.drawable.iroute_france_2,
				R.drawable.iroute_france_3,
				R.drawable.iroute_usa_1,
				R.drawable.iroute_usa_2,
				R.drawable.iroute_italy_1,
				R.drawable.iroute_italy_2,
				R.drawable.iroute_italy_3,
				R.drawable.iroute_australia_1,
				R.drawable.iroute_australia_2,
				R.drawable.iroute_belgium_1,
				R.drawable.iroute_belgium_2,
				R.drawable.iroute_russia_1,
				R.drawable.iroute_russia_2,
				R.drawable.iroute_spain_1,
				R.drawable.iroute_spain_2,
				R.drawable.iroute_uk_1,
				R.drawable.iroute_uk_2,				
		};
		// Titles are per country, so routes from the same country share one title image.
		final int bitmapTitle[] = {
				R.drawable.title_germany,
				R.drawable.title_germany,
				R.drawable.title_france,
				R.drawable.title_france,
				R.drawable.title_france,
				R.drawable.title_usa,
				R.drawable.title_usa,
				R.drawable.title_italy,
				R.drawable.title_italy,
				R.drawable.title_italy,
				R.drawable.title_australia,
				R.drawable.title_australia,
				R.drawable.title_belgium,
				R.drawable.title_belgium,
				R.drawable.title_russia,
				R.drawable.title_russia,
				R.drawable.title_spain,
				R.drawable.title_spain,
				R.drawable.title_uk,
				R.drawable.title_uk,
		};
		ImageView iv = (ImageView) findViewById(R.id.iroutedetail);
	
		app.setTextImage(iv, bitmapIds[mapnum]);
		
		iroute_title.setImageResource(bitmapTitle[mapnum]);
		SetInfo(mapnum,dis);
		// A dis of "0" means either no row was found or the route was finished, so there is
		// nothing to continue and the button is removed from the layout.
		if(Float.valueOf(dis) == 0) iroute_continue.setVisibility(View.GONE);	
	}
	
	/**
	 * Returns to IrouteAllViewPage with the same extras and ends this page.
	 */
	public void back(View view) {
		//停止b7讀取並釋放資源
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(this, IrouteAllViewPage.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}
	
	public void newstart(View view) { 
		//停止b7讀取並釋放資源
		ConstantValue.b7.DestoryB7();
		// newstart and continueStart differ only in this flag, which IrouteABPage receives in the
		// extras bundle.
		DeliverData.putBoolean("isNewStart", true);
		Intent intent = new Intent(this, IrouteABPage.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}
	
	public void continueStart(View view) {
		//停止b7讀取並釋放資源
		ConstantValue.b7.DestoryB7();
		DeliverData.putBoolean("isNewStart", false);
		Intent intent = new Intent(this, IrouteABPage.class);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
	}
	
	/* Connection Lost Dialog */
	
	public class ConnectLostReceiver extends BroadcastReceiver {
		
		/**
		 * Each time a "connection_lost" broadcast arrives, builds and shows a non-cancelable
		 * dialog whose only button runs BackPage1 and finishes the page.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
			
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(IrouteDetailPage.this);
			
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {  
		        @Override  
		        public boolean onKey(DialogInterface dialog, int keyCode,  
		                KeyEvent event) { 
		            // Returning false leaves key events to default handling; because the dialog is
		            // not cancelable, back does not close it.
		            return false;  
		        }  
		    });
			
			// Language 1 gets the English message and button; any other language value gets the
			// Chinese text.
			if(ConstantValue.langauge == 1) {
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/*stop ConnectingService*/
						BackPage1();
						finish();
					}
				});
			} else {
				connect_lost_builder.setMessage("藍芽已斷線");
				connect_lost_builder.setPositiveButton( "確定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/*stop ConnectingService*/
						BackPage1();
						finish();
					}
				});
			}
		
			AlertDialog lost_dialog = connect_lost_builder.create();
			lost_dialog.show();
	
			
		}
	}
}
