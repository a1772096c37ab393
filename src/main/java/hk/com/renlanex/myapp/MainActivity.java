/*
 * Shows stock screening lists in a set of tabs, kept current by a background thread that polls a
 * server through ServerClient. The worker thread parses each response into per-category row lists
 * and posts refreshUi to the UI thread through uiHandler, which binds those lists to adapters. New
 * codes in the "Up" list trigger a notification or toast through notifyRunnable. A loop counter,
 * tap handlers and banner callbacks drive the ads. onCreate must run first: it builds the tabs,
 * starts the thread and holds a wake lock. onBackPressed and onDestroy interrupt the thread, and
 * onDestroy releases the lock and destroys the tracked banners.
 */
package hk.com.renlanex.myapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

import hk.com.renlanex.myapp2.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity {

	private TabHost tabHost;
	private ListView listViewAO;
	private ListView listViewUp;
	private ListView listViewPending;
	private ListView listViewPB;
	private ListView listViewNewHigh;
	private ListView listViewMktCap;

	private TextView donateView;

	private ArrayList<HashMap> stockRows;
	/**
	 * Each row list is replaced wholesale by parseStocks on the worker thread. Each map holds the
	 * keys First to Sixth, StockCode and LastPrice. refreshUi later hands the current list
	 * reference to its adapter on the UI thread.
	 */
	private ArrayList<HashMap> aoRows;
	private ArrayList<HashMap> upRows;
	private ArrayList<HashMap> pendingRows;
	private ArrayList<HashMap> pbRows;
	private ArrayList<HashMap> newHighRows;
	private ArrayList<HashMap> mktCapRows;

	private Thread updateThread;
	/**
	 * Set once the global layout listener has pushed the tab host above the banner, so later
	 * layout passes leave the margin alone.
	 */
	public boolean layoutAdjusted = false;

	/**
	 * Codes already seen in the "Up" list. While it is empty, parseStocks treats the pass as the
	 * first load and records codes without alerting.
	 */
	public List<String> notifiedCodes = new ArrayList();
	/**
	 * Milliseconds of polling time added up per loop. It is compared with adLoopMinutes*60*1000 to
	 * decide when to start an interstitial.
	 */
	private int loopCounter = 0;
	private StartAppAd startAppAd = new StartAppAd(this);
	private InterstitialAd interstitialAd;
	/**
	 * Volatile because showInterstitial sets it on the UI thread while timer threads read it to
	 * decide when to stop.
	 */
	private volatile boolean interstitialShown = false;
	final Runnable showInterstitialRunnable = new Runnable() {
		public void run() {
			showInterstitial();
		}
	};
	/**
	 * The counter that was sent with the most recent request. If the response returns a different
	 * counter, the data changed and the UI is refreshed.
	 */
	private String lastServerCounter = "";
	private String lastUpdateTime = "";
	private TextView lastUpdateTimeView;
	/**
	 * Created during field initialisation, which happens on the thread that builds the activity,
	 * so posted runnables run on the UI thread.
	 */
	final Handler uiHandler = new Handler();
	final Runnable refreshUiRunnable = new Runnable() {
		public void run() {

			refreshUi();

		}
	};
	AoListAdapter aoAdapter;
	StockListAdapter upAdapter;
	StockListAdapter pendingAdapter;
	StockListAdapter pbAdapter;
	NewHighListAdapter newHighAdapter;
	MarketCapListAdapter mktCapAdapter;

	/**
	 * The most recent new stock, written by notifyNewStock on the worker thread and read later by
	 * notifyRunnable. A second call made before the runnable runs overwrites both values.
	 */
	String stockCode;
	String stockName;
	/**
	 * Reset to true at the start of every parseStocks call and cleared by the first notifyRunnable
	 * run. Between resets, at most one alert is shown and any further posted alerts do nothing.
	 */
	private boolean canNotify = true;
	
	 final Runnable noOpRunnable = new Runnable(){
		   public void run(){
		      
		   }
		};
		
	 /**
	  * Posts two long toasts with the same text, which queue one after the other and keep the
	  * message on screen about twice as long.
	  */
	 final Runnable toastRunnable = new Runnable()
	 {
		public void run()
		{
			for( int i=0; i< 2; i++)
			{
				Toast.makeText(getApplicationContext(), AppConfig.thanksMessage,Toast.LENGTH_LONG).show();
			}
		}
	 };
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		
		// A counter of "0" marks a first or forced fetch: the polling loop skips its sleep and
		// fetches regardless of market hours.
		AppConfig.serverCounter="0";
		
		if(AppConfig.webServiceUrl=="")
		{
			// onBackPressed opens HomePage and finishes the activity, but onCreate carries on with
			// the rest of its setup afterwards. updateThread is still null here, so nothing is
			// interrupted.
			onBackPressed();
		}
		
		// Reset per activity so that onDestroy destroys only the banners this instance added.
		AppConfig.adViews = new ArrayList();
		
		final PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// A dim-screen wake lock is held for the whole life of the activity and released in
		// onDestroy.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wakeLock.acquire();
		
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			   // Relaxes the thread policy so that disk or network access on the calling thread is
			   // not flagged.
			   StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			       StrictMode.setThreadPolicy(policy);
		}
		
		tabHost = (TabHost) findViewById(R.id.tabHost);

		tabHost.setup();
        
        	// Must follow setContentView, because it looks up the header views of the inflated
        	// layout.
        	setTabLabels();
    
		// Tabs are added in the order chat, new high, market cap, up, pending, PB, AO. That order
		// gives the indices 0 to 6 used by setCurrentTab below.
		TabHost.TabSpec spec4 = tabHost.newTabSpec("\u804a\u5929\u5ba4");
        spec4.setContent(R.id.tabChatBox);
        spec4.setIndicator("\u804a\u5929\u5ba4");
        tabHost.addTab(spec4);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("\u5be6\u6642\n\u5275\u65b0\u9ad8\u80a1");
        spec3.setContent(R.id.tabNewHigh);
        spec3.setIndicator("\u5be6\u6642\n\u5275\u65b0\u9ad8\u80a1");
        tabHost.addTab(spec3);

        TabHost.TabSpec spec6 = tabHost.newTabSpec("\u7d30\u50f9\n\u6bbc\u80a1 \u5c0b\u5bf6");
        spec6.setContent(R.id.tabMktCap);
        spec6.setIndicator("\u7d30\u50f9\n\u6bbc\u80a1 \u5c0b\u5bf6");
        tabHost.addTab(spec6);
        
        TabHost.TabSpec spec = tabHost.newTabSpec("\u7570\u52d5\u80a1\n(\u7206\u767c\u4e2d)");
        spec.setContent(R.id.tabUp);
        spec.setIndicator("\u7570\u52d5\u80a1\n(\u7206\u767c\u4e2d)");
        tabHost.addTab(spec);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("\u7570\u52d5\u80a1\n(\u6e96\u5099\u7206\u767c)");
        spec2.setContent(R.id.tabPending);
        spec2.setIndicator("\u7570\u52d5\u80a1\n(\u6e96\u5099\u7206\u767c)");
        tabHost.addTab(spec2);

        TabHost.TabSpec spec5 = tabHost.newTabSpec("\u9ad8\u4f4d\u56de\u843d\u80a1\n(\u5927\u6237\u6536\u8ca8\u4e2d)");
        spec5.setContent(R.id.tabPB);
        spec5.setIndicator("\u9ad8\u4f4d\u56de\u843d\u80a1\n(\u5927\u6237\u6536\u8ca8\u4e2d)");
        tabHost.addTab(spec5);

        TabHost.TabSpec spec7 = tabHost.newTabSpec("AO \u7af6\u50f9\n\u8ffd\u64ca\u624b");
        spec7.setContent(R.id.tabAO);
        spec7.setIndicator("AO \u7af6\u50f9\n\u8ffd\u64ca\u624b");
        tabHost.addTab(spec7);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener () {

			@Override
			public void onTabChanged(String tabId ) {
				Log.d("Tab ID : ", tabId);
				
				// Tab ids containing any of the three listed substrings switch the interval to
				// Daily. Every other tab, including chat, switches to Min.
				if(tabId.contains("高位回落股") || tabId.contains("創新高股") || tabId.contains("細價"))
				{
					AppConfig.intervalUnit = "Daily";
				} else // Intraday
				{
					AppConfig.intervalUnit = "Min";
				}
				
			}
        	          
         });
        
        // Opens the tab matching the category chosen before this screen. The three daily
        // categories also set intervalUnit directly. An unknown category leaves tab 0 showing.
        if(AppConfig.selectedCategory=="AO")
        	tabHost.setCurrentTab(6);
        else if(AppConfig.selectedCategory=="CB")
        	tabHost.setCurrentTab(0);
        else if(AppConfig.selectedCategory=="BO")
        	tabHost.setCurrentTab(3);
        else if(AppConfig.selectedCategory=="PD")
        	tabHost.setCurrentTab(4);
        else if(AppConfig.selectedCategory=="PB")
        {
        	tabHost.setCurrentTab(5);
        	AppConfig.intervalUnit = "Daily";
        }
        else if(AppConfig.selectedCategory=="NH")
        {
        	tabHost.setCurrentTab(1);
        	AppConfig.intervalUnit = "Daily";
        }
        else if(AppConfig.selectedCategory=="MC")
        {
        	tabHost.setCurrentTab(2);
        	AppConfig.intervalUnit = "Daily";
        }
        listViewNewHigh = (ListView) findViewById(R.id.listView_NewHigh);
        listViewMktCap = (ListView) findViewById(R.id.listView_MktCap);
        listViewAO = (ListView) findViewById(R.id.listView_AO);
        listViewUp = (ListView) findViewById(R.id.listView_Up);
        listViewPending = (ListView) findViewById(R.id.listView_Pending);
        listViewPB  = (ListView) findViewById(R.id.listView_PB);
        lastUpdateTimeView = (TextView)findViewById(R.id.TextView_LastUpdateTime);
        
        lastUpdateTimeView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	
                    	// Tapping the update time starts the interstitial retry loop, but only
                    	// once aoTipClickCount has reached 5.
                    	if(AppConfig.aoTipClickCount>=5)
                    		startInterstitialTimer();                     	
                    	
                    }
                }
            );
     	

     	stockRows = new ArrayList<HashMap>();

        
        Button buyApp = (Button)findViewById(R.id.but_BuyFullVersion); 
        buyApp.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	openInAppPurchase();
                	
                }
            }
        );
        
        TextView expiredTextBox = (TextView)findViewById(R.id.textView_ExpiredMessage);
        // The template's "xxxx" is replaced by the free item limit; for example, a limit of 10
        // puts "10" in the message.
        expiredTextBox.setText(AppConfig.trialExpiredMessage.replace("xxxx", String.valueOf(AppConfig.maxFreeWatchItems)));
        buyApp.setText(AppConfig.upgradeButtonText);
        
        donateView = (TextView)findViewById(R.id.TextView_Donate);
        donateView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	openSponsorPage();
                	
                }
            }
        );
        
        if(AppConfig.trialAllowed)
        {
	        expiredTextBox.setVisibility(View.GONE);
	        buyApp.setVisibility(View.GONE);
        }
        //////////////////////////////////////////////////////////////////////
        // Forcefully Disable
        expiredTextBox.setVisibility(View.GONE);
        buyApp.setVisibility(View.GONE);
        //////////////////////////////////////////////////////////////////

        WebView chatBox;
        chatBox = (WebView) findViewById(R.id.webView_ChatBox);
        // The chat page needs JavaScript and DOM storage. The plain WebViewClient keeps link
        // navigation inside the view.
        chatBox.getSettings().setDomStorageEnabled(true);
        chatBox.getSettings().setJavaScriptEnabled(true);
        chatBox.getSettings().setBuiltInZoomControls(true);
        chatBox.getSettings().setDisplayZoomControls(true);
        chatBox.getSettings().setJavaScriptCanOpenWindowsAutomatically( false);
        chatBox.setWebViewClient(new WebViewClient());
        chatBox.loadUrl( AppConfig.chatBoxLink );
     
		// Polling loop. With counter "0" it fetches at once without sleeping; otherwise it sleeps
		// refreshIntervalMs first. After each fetch it refreshes the UI only if the counter
		// changed. It ends when interrupted.
		updateThread = new Thread()
		{
			@Override
			public void run() 
			{
				try 
				{
					while (!Thread.currentThread().isInterrupted()) 
				 	{
						if(AppConfig.serverCounter !="0")
					 	{
					 		Thread.sleep(AppConfig.refreshIntervalMs);
					 	}
						// Fetches during market hours, after a pass that changed the counter, or
						// on a forced "0" counter. Outside hours, a pass that returned the same
						// counter stops further fetches until something resets the counter.
						if(isMarketOpen() || !lastServerCounter.equals(AppConfig.serverCounter) || AppConfig.serverCounter == "0")
						{
					 		fetchData();
					 		
					 		// fetchData stores the counter it sent in lastServerCounter and the
					 		// returned one in AppConfig.serverCounter. For example, sending 41 and
					 		// getting 42 back posts a refresh; getting 41 back does not.
					 		if(!lastServerCounter.equals(AppConfig.serverCounter))
					 			uiHandler.post(refreshUiRunnable);

						}	
						
						// The interval is added even on passes that skip the fetch. For example,
						// with 30000 ms and adLoopMinutes 5, the threshold of 300000 is passed on
						// the 11th pass (330000).
						loopCounter = loopCounter + AppConfig.refreshIntervalMs;
						// When ads are not eligible, the counter is zeroed, so timing starts over
						// once they become eligible.
						if(AppConfig.adLoopMinutes >0 && AppConfig.adMobIntAdsId != "" && !AppConfig.trialExpired && AppConfig.aoTipClickCount<5)
					 	{
							Log.d("AdLoop_Counter:","LoopingCounter : " + Integer.toString(loopCounter) + " | AdLoop_Min : " + Integer.toString( AppConfig.adLoopMinutes *60*1000));
							if( loopCounter > AppConfig.adLoopMinutes*60*1000)
					 		{
					 			startInterstitialTimer();
					 			loopCounter = 0;
					 		}
					 	} 
						else
							loopCounter = 0;
					 	
					 }	
					
				 } 
				 catch (InterruptedException e) 
				 {
					 // Restores the interrupt flag; the loop condition then sees it and the thread
					 // ends.
					 Thread.currentThread().interrupt();
				 }
			 }
		 };
		
			 updateThread.start();
			 
			String str = "YOUR_ENCRYPTION_KEY";	 
			String encrypt = AesCrypto.encrypt("",str);
			Log.d("RenlaNex >> ", encrypt);
			str = AesCrypto.decrypt("",encrypt);
			Log.d(" RenlaNex >> ", str);
			
			str = "http://www.app-data.example/testing/link_new.txt";
			encrypt = AesCrypto.encrypt("YOUR_ENCRYPTION_KEY", str);
			Log.d("AllInfoLink >> ", encrypt);
		    str = AesCrypto.decrypt("YOUR_ENCRYPTION_KEY", encrypt);
			Log.d("AllInfoLink >> ", str);
			
			str = "http://web-service.example/testing/service1.asmx";
			encrypt = AesCrypto.encrypt("YOUR_ENCRYPTION_KEY", str);
		    Log.d("WebService >> ", encrypt);
			str = AesCrypto.decrypt("YOUR_ENCRYPTION_KEY", encrypt);
			Log.d("WebService >> ", str);
			
			LinearLayout ll = (LinearLayout)findViewById(R.id.Container_LastUpdateTime);
			
			// Adaptive-size AdMob banner placed in the update-time container.
			com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
			
			//根據 Test Ads 產生 AdRequest 的方法
		    AdRequest adRequest = new AdRequest.Builder()
		    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    .build();
		    
		    adView.setAdListener(new com.google.android.gms.ads.AdListener(){
				@Override
				public void onAdLeftApplication() {
					// When a banner click leaves the app, the click date is recorded and the
					// counter is forced to "0", so the next loop pass fetches without sleeping.
					// Thanks toasts are shown, and the click log is sent on its own thread so the
					// network call stays off the UI thread.
					UsageTracker.recordClickDate( getApplicationContext());
					AppConfig.serverCounter ="0";
					uiHandler.post(toastRunnable);
					new Thread(){
						@Override
						public void run(){
							new ServerClient().sendClickAdLog(getApplicationContext());		
						}
					    
					}.start();
					super.onAdOpened();
					
				}
		    }
		    );
		    
		    adView.setAdUnitId(AppConfig.adMobListBannerId);
		    adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
		    
		    adView.loadAd(adRequest); 
		    ll.addView(adView);
		    
		    
		    ViewTreeObserver vto = adView.getViewTreeObserver();
		    // On the first layout pass, gives the tab host a bottom margin of the banner's height
		    // plus 12 px. For example, a 50 px banner gives a 62 px margin, so the lists end above
		    // the ad.
		    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		        @Override 
		        public void onGlobalLayout() 
		        {
		        	if(!layoutAdjusted)
		        	{
			            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
						int pixel = adView.getHeight()+12;

			            params.setMargins(0, 0, 0, pixel);   
			            tabHost.setLayoutParams(params);
			            layoutAdjusted = true;
		        	}
		        } 
		    });
		    
		    // The interstitial exists only when an id is configured. After each close, a fresh ad
		    // is loaded so the next show has one ready.
		    if(AppConfig.adMobIntAdsId != "")
		    {
		        interstitialAd = new InterstitialAd(getApplicationContext());
		        interstitialAd.setAdUnitId(AppConfig.adMobIntAdsId);
		        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener(){
					@Override
					public void onAdClosed() {
						requestNewInterstitial();
					}
					}
							
					);
							    
		    requestNewInterstitial();
		    }
		    
		    
		    // After five or more tips, a second banner is added. It is kept in AppConfig.adViews
		    // so that onDestroy can destroy it.
		    if( AppConfig.aoTipClickCount >= 5)
		    {
				LinearLayout ll2 = (LinearLayout)findViewById(R.id.AdContainer_Main);
				AdView adView2 = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
			    adView2.setAdListener(new AdListener() {

			        @Override
			        public void onError(Ad ad, AdError adError) {
			            // Ad error callback
			        	Log.d("FB Ads Error : ", adError.toString());

			        }

			        @Override
			        public void onAdLoaded(Ad ad) {
			            // Ad loaded callback
			        	Log.d("FB Ads Loaded : ", ad.toString());
			        }

			        @Override
			        public void onAdClicked(Ad ad) {
			            // Ad clicked callback
			        	Log.d("FB Ads Clicked : ", ad.toString());
			        }

			        @Override
			        public void onLoggingImpression(Ad ad) {
			            // Ad impression logged callback
			        }
			    });

			    // Request an ad
			    adView2.loadAd();
			    
			    ll2.addView(adView2);    
			    AppConfig.adViews.add(adView2);
		    }
	}
	
	

	/**
	 * Ad loading is asynchronous, so the thread posts a show attempt every second until one
	 * succeeds or the activity is destroyed. Each call starts a new thread, and all such threads
	 * stop once interstitialShown is set.
	 */
	private void startInterstitialTimer()
	{
		interstitialShown = false;
		 new Thread() 
	    	{
			    @Override
	    	    public void run() 
			    {
			    	 try 
					 {
			    		 while (!interstitialShown && !isDestroyed()) 
					 	{
				    			uiHandler.post(showInterstitialRunnable);
				    			Thread.sleep(1000);
					 	}
					 } 
					 catch (InterruptedException e) 
					 {
						 Thread.currentThread().interrupt();
					 }
				 }
	    	 }.start();
	    	
	}
	/**
	 * Runs on the UI thread. If the ad is not loaded yet, it logs and lets the next timer tick
	 * retry. Any exception, including when no interstitial was created, is only logged.
	 */
	private void showInterstitial()
    {
    	try
    	{
			if (interstitialShown)
				Log.d("DisplayInterslitialAd", "Ads already load, skip this time");
			else
			{
		    	if(interstitialAd.isLoaded())
		    	{
		    		Log.d("mInterstitialAd", "True" + " - Is  Ready");
		    		interstitialAd.show();
		    		interstitialShown = true;
		    	}
				else
		    	{
		    		Log.d("mInterstitialAd", "False" + " - Is Not Ready");
		    	}
			}
	    	
    	}
    	catch(Exception ex)
    	{
    		Log.d("DisplayInterslitialAd", ex.toString());
    	}
    }
	
	/**
	 * Builds a request that marks the emulator as a test device. It must only run after
	 * interstitialAd has been created.
	 */
	private void requestNewInterstitial()
	{
		Log.d("requestNewInterstitial", "Step 1");
		AdRequest adRequest = new AdRequest.Builder()
		    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    .build();
		        
		interstitialAd.loadAd(adRequest);
		Log.d("requestNewInterstitial", "Step Completed");
	}
	
	/**
	 * Opens the sponsor screen on top of this activity without finishing it.
	 */
	private void openSponsorPage()
	{
		Intent newIntent = new Intent();
        newIntent.setClass(this, SponsorPage.class);
        this.startActivity(newIntent);
	}
	
	/**
	 * Opens the purchase screen on top of this activity without finishing it.
	 */
	private void openInAppPurchase()
	{
		Intent newIntent = new Intent();
        newIntent.setClass(this, InAppPurchase.class);
        this.startActivity(newIntent);
	}
	
	/**
	 * Fills header cells 2 to 6 of each list tab with fixed column titles. The ids must exist in
	 * the main layout, or the cast call fails.
	 */
	private void setTabLabels()
	{
	
		((TextView)MainActivity.this.findViewById(R.id.TabAO_2)).setText("\u80a1\u7968");
	    ((TextView)MainActivity.this.findViewById(R.id.TabAO_3)).setText("\u53c3\u8003\u50f9\n(\u5347\u8dcc\u5e45)");
        ((TextView)MainActivity.this.findViewById(R.id.TabAO_4)).setText("\u8cb71\u91cf");
        ((TextView)MainActivity.this.findViewById(R.id.TabAO_5)).setText("\u6cbd1\u91cf");
        ((TextView)MainActivity.this.findViewById(R.id.TabAO_6)).setText("\u904e\u5f80\u6bcf\u65e5\n\u6210\u4ea4\u91cf");        
         
                
        ((TextView)MainActivity.this.findViewById(R.id.TabNewHigh_2)).setText("\u80a1\u7968");
        ((TextView)MainActivity.this.findViewById(R.id.TabNewHigh_3)).setText("\u53c3\u8003\u50f9\n(\u5347\u8dcc\u5e45)");
        ((TextView)MainActivity.this.findViewById(R.id.TabNewHigh_4)).setText("52\u9031\u9ad8");
        ((TextView)MainActivity.this.findViewById(R.id.TabNewHigh_5)).setText("\u4eca\u65e5\n\u6210\u4ea4\u91cf");
        ((TextView)MainActivity.this.findViewById(R.id.TabNewHigh_6)).setText("\u65b0\u805e\n\u5716\u8868");    

        ((TextView)MainActivity.this.findViewById(R.id.TabMktCap_2)).setText("\u80a1\u7968");
        ((TextView)MainActivity.this.findViewById(R.id.TabMktCap_3)).setText("\u53c3\u8003\u50f9\n(\u5347\u8dcc\u5e45)");
        ((TextView)MainActivity.this.findViewById(R.id.TabMktCap_4)).setText("\u5e02\u503c");
        ((TextView)MainActivity.this.findViewById(R.id.TabMktCap_5)).setText("\u4eca\u65e5\n\u6210\u4ea4\u91cf");
        ((TextView)MainActivity.this.findViewById(R.id.TabMktCap_6)).setText("\u65b0\u805e\n\u5716\u8868");     
        
        ((TextView)MainActivity.this.findViewById(R.id.TabUp_2)).setText("\u80a1\u7968");
        ((TextView)MainActivity.this.findViewById(R.id.TabUp_3)).setText("\u53c3\u8003\u50f9\n(\u5347\u8dcc\u5e45)");
        ((TextView)MainActivity.this.findViewById(R.id.TabUp_4)).setText("\u4eca\u65e5\n\u6210\u4ea4\u91cf");
        ((TextView)MainActivity.this.findViewById(R.id.TabUp_5)).setText("\u904e\u5f80\u6bcf\u65e5\n\u6210\u4ea4\u91cf");
        ((TextView)MainActivity.this.findViewById(R.id.TabUp_6)).setText("\u65b0\u805e\n\u5716\u8868");    
     
        ((TextView)MainActivity.this.findViewById(R.id.TabPending_2)).setText("\u80a1\u7968");
        ((TextView)MainActivity.this.findViewById(R.id.TabPending_3)).setText("\u53c3\u8003\u50f9\n(\u5347\u8dcc\u5e45)");
        ((TextView)MainActivity.this.findViewById(R.id.TabPending_4)).setText("\u4eca\u65e5\n\u6210\u4ea4\u91cf");
        ((TextView)MainActivity.this.findViewById(R.id.TabPending_5)).setText("\u904e\u5f80\u6bcf\u65e5\n\u6210\u4ea4\u91cf");
        ((TextView)MainActivity.this.findViewById(R.id.TabPending_6)).setText("\u65b0\u805e\n\u5716\u8868");  
     
        ((TextView)MainActivity.this.findViewById(R.id.TabPB_2)).setText("\u80a1\u7968");
        ((TextView)MainActivity.this.findViewById(R.id.TabPB_3)).setText("\u53c3\u8003\u50f9\n(\u5347\u8dcc\u5e45)");
        ((TextView)MainActivity.this.findViewById(R.id.TabPB_4)).setText("\u4eca\u65e5\n\u6210\u4ea4\u91cf");
        ((TextView)MainActivity.this.findViewById(R.id.TabPB_5)).setText("\u904e\u5f80\u6bcf\u65e5\n\u6210\u4ea4\u91cf");
        ((TextView)MainActivity.this.findViewById(R.id.TabPB_6)).setText("\u65b0\u805e\n\u5716\u8868");
	}
	
	/**
	 * Log entries are limited in length, so the message is split into 3000-character chunks by
	 * recursion. For example, 7000 characters produce chunks of 3000, 3000 and 1000.
	 */
	public void logLongMessage(String str) {
	    if (str.length() > 3000) {
	        Log.i("GetData_ST", str.substring(0, 3000));
	        logLongMessage(str.substring(3000));
	    } else {
	        Log.i("GetData_ST", str);    //just log the remaining part
	    }
	}
	
	/**
	 * Runs on the UI thread via refreshUiRunnable. The first call creates one adapter per list.
	 * Later calls swap each adapter's items for the newest lists and notify it, so scroll position
	 * is kept.
	 */
	private void refreshUi()
     {
 		if(firstUiLoad)
		{
 			aoAdapter = new AoListAdapter( this, aoRows);
 			listViewAO.setAdapter(aoAdapter);

 			upAdapter = new StockListAdapter( this, upRows);
			listViewUp.setAdapter(upAdapter);
 	
			pendingAdapter = new StockListAdapter( this, pendingRows);
			listViewPending.setAdapter(pendingAdapter);
 		
			pbAdapter = new StockListAdapter( this, pbRows);
			listViewPB.setAdapter(pbAdapter);
 		
			newHighAdapter = new NewHighListAdapter( this, newHighRows);
			listViewNewHigh.setAdapter(newHighAdapter);
 		
			mktCapAdapter = new MarketCapListAdapter( this, mktCapRows);
			listViewMktCap.setAdapter(mktCapAdapter);
			
			firstUiLoad  = false;
			
			lastUpdateTimeView.setText("\u6700\u5f8c\u66f4\u65b0\u6642\u9593" +" : " + lastUpdateTime );
			Log.d("updateResultsInUi:", "First Time ");
 	
		}
		else 
		{
		
	      aoAdapter.items = aoRows;
	      upAdapter.items = upRows;
	      pendingAdapter.items = pendingRows;
	      pbAdapter.items = pbRows;
	      newHighAdapter.items = newHighRows;
	      mktCapAdapter.items = mktCapRows;
	          
	      aoAdapter.notifyDataSetChanged();
	      upAdapter.notifyDataSetChanged();
	      pendingAdapter.notifyDataSetChanged();
	      pbAdapter.notifyDataSetChanged();
	      newHighAdapter.notifyDataSetChanged();
	      mktCapAdapter.notifyDataSetChanged();
			
	      lastUpdateTimeView.setText("\u6700\u5f8c\u66f4\u65b0\u6642\u9593" +" : " + lastUpdateTime );
	      Log.d("updateResultsInUi:", "not First Time ");

 	
		}
     }
	
     /**
      * Cleared by the first refreshUi, after which adapters are reused instead of recreated.
      */
     Boolean firstUiLoad = true;
 
     
     /**
      * Runs on the worker thread. It asks the full-data endpoint when trialExpired is set, and the
      * trial endpoint otherwise, passing the current counter. The response is then split into
      * counter, update time and payload.
      */
     private void fetchData()
     {
    	 String sResult="";

		 ServerClient  sClient =new ServerClient();
		 logLongMessage(AppConfig.serverCounter);
		 Log.d("isBuyVersion:", Boolean.toString(AppConfig.trialExpired));
		 if( AppConfig.trialExpired )
		 {
		 	sResult = sClient.fetchFullData(AppConfig.serverCounter);
		 }
		 else
		 	sResult = sClient.fetchData(AppConfig.serverCounter);
		 		
		 		
		 // Data format
		 //<Webcounter ><Last updatetime ><Data>
		 		
		 logLongMessage(sResult);
		 String[] alRow = sResult.split("~#~");
			 	
		 lastServerCounter = AppConfig.serverCounter;
		 // With fewer than three parts, the counter stays the same and the payload is emptied.
		 // lastServerCounter then equals the counter, so no refresh is posted.
		 if(alRow.length >=3 )
		 {
		 	AppConfig.serverCounter=alRow[0];
		 	lastUpdateTime = alRow[1];
		 	sResult = alRow[2];
		 }
		 else
		 {
		 	sResult = "";
		 }
			 	
		 Log.d("GetDataFromServer:" , "Server Counter : " +  lastServerCounter + " ~ " + AppConfig.serverCounter);
		 // A payload is parsed only when it starts with "Up:". Its sections are split on "~@~",
		 // and each section's tag selects its list. Lists whose tag is absent keep their previous
		 // rows.
		 if(sResult.startsWith("Up:") )
		 {
		 	alRow = sResult.split("~@~");
			 		
		 	for( String sTxt : alRow )
		 	{
			 			
		 		if(sTxt.startsWith("Up:") )
		 		{
		 			sTxt = sTxt.replace("Up:" , "");
		 			parseStocks( "Up", sTxt);
		 		}
		 		if(sTxt.startsWith("Pending:") )
		 		{
		 			sTxt = sTxt.replace("Pending:" , "");
		 			parseStocks( "Pending", sTxt);
		 		}
			 			
		 		if(sTxt.startsWith("PB:") )
		 		{
		 			sTxt = sTxt.replace("PB:" , "");
		 			parseStocks( "PB", sTxt);
		 		}
			 			
		 		if(sTxt.startsWith("AO:") )
		 		{
		 			sTxt = sTxt.replace("AO:" , "");
		 			parseStocks( "AO", sTxt);
		 		}
			 			
		 		if(sTxt.startsWith("NH:") )
		 		{
		 			sTxt = sTxt.replace("NH:" , "");
		 			parseStocks( "NH", sTxt);
		 		}
			 			
		 		if(sTxt.startsWith("MC:") )
		 		{
		 			sTxt = sTxt.replace("MC:" , "");
		 			parseStocks( "MC", sTxt);
		 		}
			 			
		 	}
			 		
		 }
     }
     

     
     /**
      * Rebuilds the named category's list from rows split on "~!~" and columns split on "~:~". A
      * row needs at least 6 columns. Unless trialAllowed, only rows up to maxFreeWatchItems are
      * kept; for example, a limit of 3 keeps rows 1 to 3. itemCount also counts rows that were
      * skipped as too short.
      */
     private void parseStocks( String sStockMarket, String sResult)
     {
    	 try
    	 {
    		 int itemCount  = 0;
    		 Boolean firstLoad = false;
    		 canNotify = true;
    		 
    		 if(sStockMarket=="AO")
    		 {
    			 aoRows = new ArrayList<HashMap>();
    		 }
    		 else if ( sStockMarket == "Up" )
    		 {
    			 upRows = new ArrayList<HashMap>();
    			 // For an empty notifiedCodes list, this pass is the first load: codes are
    			 // recorded silently so that movers already listed at startup raise no alert.
    			 if( notifiedCodes.size()==0)
    				 firstLoad  = true;
    		 }
    		 else if ( sStockMarket=="Pending" )
    		 {
    			 pendingRows= new ArrayList<HashMap>();
    		 }
    		 else if (  sStockMarket=="PB" )
    		 {
    			 pbRows = new ArrayList<HashMap>();
    		 }
    		 else if(  sStockMarket=="NH" )
    		 {
    			 newHighRows = new ArrayList<HashMap>();
    		 }
    		 else if ( sStockMarket=="MC" )
    		 {
    			 mktCapRows = new ArrayList<HashMap>();
    		 }
    		 
    		  		 
             String[] alRow = sResult.split("~!~");
             
             if(alRow.length>0)
             {
	             for (String RowData : alRow )
	             {
	            	 itemCount += 1;
	          		 HashMap<String,String> datumMap = new HashMap<String,String>();
	          		 
	                 String[] ColumnData = RowData.split("~:~");
	              

	                 if (ColumnData.length >=6 && (AppConfig.trialAllowed || AppConfig.maxFreeWatchItems >= itemCount ))
	                 {
        

						 datumMap.put("First", 	ColumnData[0] + ")"						);
						 datumMap.put("Second", 	ColumnData[1] + "\n" + ColumnData[2]	);
						 // The change column gets a "+" unless it is already negative. For
						 // example, price "1.23" with change "5.2%" gives "1.23\n(+5.2%)", and
						 // "-3%" gives "1.23\n(-3%)".
						 if(ColumnData[4].startsWith("-"))
						 {
							 datumMap.put("Third",  	ColumnData[3] + "\n(" + ColumnData[4] + ")"	);
							 datumMap.put("UpDown",  	"\n(" + ColumnData[4] + ")"	);
						 }
						 else
						 {
							 datumMap.put("Third",  	ColumnData[3] + "\n(+" + ColumnData[4] + ")"	);
							 datumMap.put("UpDown",  	"\n(+" + ColumnData[4] + ")"	);
						 }
						 
						 datumMap.put("Fourth", 	(ColumnData[5] )		);
						 datumMap.put("Fifth", ColumnData.length > 6 ? ColumnData[6] : ""	);
						
						 // A sixth field is taken from column 7 only for categories other than NH
						 // and MC, and only when that column exists.
						 if (sStockMarket != "NH" && sStockMarket != "MC" && ColumnData.length > 7)
							 datumMap.put("Sixth", ColumnData[7]	);
						 
						 datumMap.put("StockCode", ColumnData[1]	);
						 datumMap.put("LastPrice", ColumnData[3]	);
						 
						 if(sStockMarket =="AO")
						 {		
							 aoRows .add(datumMap);
							
						 }
						 else if(sStockMarket =="Up")
					     {
							upRows .add(datumMap);
							if( firstLoad)
								notifiedCodes.add(ColumnData[1]);
							else
								notifyNewStock(ColumnData[1], ColumnData[2]);
					     }
		 				 else if (sStockMarket=="Pending" )
							 pendingRows .add(datumMap);
		 				 else if(sStockMarket=="PB")
							 pbRows .add(datumMap);
		 			     else if (sStockMarket=="NH" )
		 			    	 newHighRows .add(datumMap);
		 			     else if (sStockMarket=="MC" )
		 			    	 mktCapRows .add(datumMap);
		 				 
	                }

	             }
             }
             
                 
         } 
         catch (Exception e) 
         {
        	 // A parse error is only logged. The list keeps any rows added before the failure.
        	 Log.d("SplitMainData", e.toString());
         }
         return ;
     }
     

     
     /**
      * Open on weekdays from hour 9 through hour 16 of device local time, so 16:45 counts as open
      * and 17:00 as closed. Any failure returns false.
      */
     private Boolean isMarketOpen()
     {
    	 
    	 Boolean allowed = false;
    	 try
    	 {
			Calendar cal = Calendar.getInstance();

			int intHour = cal.get(Calendar.HOUR_OF_DAY);
			int intDay = cal.get(Calendar.DAY_OF_WEEK);
			if(intDay == Calendar.SUNDAY || intDay == Calendar.SATURDAY)
			{
				allowed = false;
			}
			else
			{
				if((intHour >= 9 && intHour <=16)) 
					allowed =true;
			}
    	 }
        catch (Exception e) {
       	 allowed = false;
        }
         return allowed;
     }
     
     /**
      * Formats the current time as h:mm:ss AM/PM with zero-padded minutes and seconds.
      * Calendar.HOUR 0 shows as 12, so 00:05:07 becomes "12:05:07 AM" and 12:05:07 becomes
      * "12:05:07 PM".
      */
     private String currentTimeString()
     {
		 Calendar cal = Calendar.getInstance();
		 String separator=":";
		 String intMin = cal.get(Calendar.MINUTE)+"";
		 String intSec = cal.get(Calendar.SECOND)+"";
		 String ampm = "";
		 int timeOfDay = cal.get(Calendar.AM_PM);
        if(timeOfDay == Calendar.AM){
           ampm = "AM";
        } 
        else if(timeOfDay == Calendar.PM){
           ampm = "PM";
        }
		 return  Integer.toString(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR))+separator
				 +(Integer.parseInt(intMin)<10?"0"+Integer.toString(cal.get(Calendar.MINUTE)):Integer.toString(cal.get(Calendar.MINUTE)))+separator
				 +(Integer.parseInt(intSec)<10?"0"+Integer.toString(cal.get(Calendar.SECOND)):Integer.toString(cal.get(Calendar.SECOND)))
				 +" " + ampm;
     }
     
     /**
      * Runs on the UI thread and reads stockCode and stockName at run time. Every notification
      * uses id 0, so each one replaces the previous. The sound plays only when soundSetting starts
      * with "T", and the device vibrates for 200 ms.
      */
     final Runnable notifyRunnable = new Runnable(){
		   public void run(){
			   try
			   {
				   if(canNotify)
				   {
					   canNotify=false;
					   if( AppConfig.alertSetting.startsWith("T") )
					   {
						   //Creating new intent  
						   Intent notificationIntent = getIntent();  
			   
						   PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),  
								   0, notificationIntent,  
								   PendingIntent.FLAG_UPDATE_CURRENT);  
			      
						   //Creating Notification  
						   Notification notif2 = new Notification.Builder(getApplicationContext())
								   .setContentTitle(("異動股 追擊手")+" - 即時提示")  
								   .setContentText(currentTimeString() + " : "+"股票 "+stockCode+" ( "+ stockName+" )")  
								   .setSmallIcon(R.drawable.notification)  
								   .setContentIntent(contentIntent)  
								   .setAutoCancel(true)  
								   .build();      
						   //This is used for showing Notification  
						   NotificationManager  notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
						   notificationManager.notify(0, notif2);  
			      
						   Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
						   Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);  

						   if( AppConfig.soundSetting.startsWith("T") )
						   {
							   r.play();
						   }
			      
						   Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
						   // Vibrate for 200 milliseconds
						   v.vibrate(200);

					   }
			    
					   // Enlarges the toast text by casting the toast's view to a RelativeLayout.
					   // If the cast fails, a plain toast with the same text is shown instead.
					   try
					   {
						   Toast toast=Toast.makeText(getApplicationContext(), "<< 新 異動股 注意 >> \n"+stockCode+" - "+ stockName,Toast.LENGTH_LONG);
						   RelativeLayout toastLayout = (RelativeLayout) toast.getView();
						   TextView toastTV = (TextView) toastLayout.getChildAt(0);
						   toastTV.setTextSize(25);
						   toastTV.setGravity(Gravity.CENTER_HORIZONTAL);
						   toast.show();
			        
					   }
					   catch(Exception ex2)
					   {
						   Toast.makeText(getApplicationContext(), "<< 新 異動股 注意 >> \n"+stockCode+" - "+ stockName,Toast.LENGTH_LONG).show();
					   }
				   }
			   }
			    
			   catch(Exception ex)
			   {
				   ex.printStackTrace();
			   }
		   }
		};
     
     
     /**
      * Called on the worker thread for each row of a non-first "Up" pass. Each code alerts at most
      * once while the activity lives, because notifiedCodes only grows. An alert is posted only
      * when alertSetting starts with "T".
      */
     private void notifyNewStock( String stockCode, String stockName)
     {
    	 
    	 try
     	 {
    		 
	        	if( !notifiedCodes.contains(stockCode))
	        	{
	        		notifiedCodes.add(stockCode);
	        		this.stockCode = stockCode;
	        		this.stockName = stockName;
	        		
		    		if( AppConfig.alertSetting.startsWith("T") )
		            {
		    			uiHandler.post(notifyRunnable);    	
		            }
		    	}
	        	
     	 }
    	 catch(Exception ex)
    	 {}
    		 
     }
     


     @Override
     protected void onSaveInstanceState(Bundle outState) {
         super.onSaveInstanceState(outState);
         // Lets the StartApp ad keep its state across activity recreation.
         startAppAd.onSaveInstanceState(outState);
     }

     @Override
     protected void onRestoreInstanceState(Bundle savedInstanceState) {     
         startAppAd.onRestoreInstanceState(savedInstanceState);
         super.onRestoreInstanceState(savedInstanceState);
     }

     @Override
     public void onBackPressed() {
    	   // Stops the polling thread before leaving for HomePage. This also runs from onCreate,
    	   // when updateThread is still null.
    	   if (updateThread != null)
    	   {
    		   Log.d("BackPressed","1");
    	        updateThread.interrupt();
    	   }
    	   
    	   Log.d("BackPressed","2");
    	   startActivity(new Intent(this, HomePage.class));
    
    	   finish();
     }
     
     /**
      * Acquired in onCreate and released in onDestroy.
      */
     protected PowerManager.WakeLock wakeLock;

     
     @Override
     public void onDestroy() {

          // Interrupting wakes the polling thread from its sleep, and the InterruptedException
          // ends the loop. The interstitial timer threads stop through isDestroyed.
          if (updateThread != null)
        	  updateThread.interrupt();
          
          wakeLock.release();
          // AppConfig.wakeLock is shared static state, so it is released only if it is currently
          // held.
          if(AppConfig.wakeLock.isHeld())
          {
        	  Log.d("Constant.mWakeLock : ", "Constant.mWakeLock.isHeld()");
        	  AppConfig.wakeLock.release();
          }
          Log.d("onDestroy","1");
          
          // Resets the tip count so the next screen starts without the extra banner. It also
          // destroys the banners this instance tracked.
          AppConfig.aoTipClickCount =0;
          for(AdView adView : AppConfig.adViews)
        	{
        	  Log.d("Destory FB Ads : ", adView.toString());
        	  adView.destroy();
        	  
        	}

          super.onDestroy();

          Log.d("onDestroy","2");

      }
     
}
