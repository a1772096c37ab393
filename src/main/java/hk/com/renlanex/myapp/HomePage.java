/*
 * Runs the app's home screen: onCreate wires the category labels, help icons, settings toggles and
 * store links, then starts a background thread that loads server settings into AppConfig, logs
 * usage, fetches a popup message and, when AppConfig.trialAllowed is false, sets up billing. That
 * thread posts adRunnable to the UI handler, which adds the banner, shows the update and popup
 * dialogs and starts the interstitial and other ad SDKs. serverReachable gates entry into
 * MainActivity and only becomes true once the server version string contains a dot. A back press
 * goes through an optional rating dialog and then an exit dialog that picks an interstitial
 * network from AppConfig.adNetworks before finishing. A screen-dim wake lock is acquired in
 * onCreate and released in onDestroy.
 */
package hk.com.renlanex.myapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import hk.com.renlanex.myapp.error.ApiException;
import hk.com.renlanex.myapp.error.BillingHelper;
import hk.com.renlanex.myapp.error.BillingInventory;
import hk.com.renlanex.myapp.error.BillingResult;
import hk.com.renlanex.myapp2.R;

import java.util.ArrayList;

public class HomePage extends Activity implements InterstitialAdListener {
	private ImageView chatBox, donateButton, aoQuestion, boQuestion, pbQuestion, nhQuestion, pendingQuestion, mcQuestion;
	private TextView aoLabel, boLabel, pbLabel, nhLabel, pendingLabel, mcLabel;
	/**
	 * The version fields are set in onCreate. versionCode is compared with
	 * AppConfig.serverVersionCode to decide whether the update dialog appears.
	 */
	private String appVersionName = "";
	private String packageName = "";
	private int versionCode = 0;
	/**
	 * Written by the server thread in onCreate and read on the UI thread by openMainWithCategory.
	 * It stays false until that thread has checked AppConfig.serverVersion.
	 */
	private boolean serverReachable = false;
	/**
	 * Filled by the server thread before it posts adRunnable, so adRunnable sees the fetched
	 * value. The expected format is "<id>~:~<text>".
	 */
	private String popupMessage = "";
	/**
	 * Created only in setupBilling, and checkPurchaseStatus relies on it having been set up.
	 */
	private BillingHelper mhelper;
	/**
	 * Created while the activity is constructed on the main thread, so every runnable posted to it
	 * runs on the UI thread. Background threads use it to touch views and dialogs.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Created in loadPingStartAd and destroyed and nulled once its ad closes. showExitDialog
	 * checks it for null before showing it.
	 */
	private com.dorlelor.adsdk.mediation.InterstitialLoader mPingStartAd;
	/**
	 * Its listener is this activity, and onAdLoaded shows it as soon as it arrives.
	 */
	private com.facebook.ads.InterstitialAd sampleAd;
	
	/**
	 * Created only inside adRunnable when AppConfig.intAdsShowPage contains "2".
	 * requestNewInterstitial and showInterstitialIfReady both use it.
	 */
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	
	/**
	 * Posted to the handler after a banner click so the toasts are made on the UI thread.
	 */
	final Runnable repeatToastRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The three long toasts are queued, so the thanks message stays on screen for three
			// toast durations in a row.
			for(int i=0;i<3;i++) 
			{
				Toast.makeText(getApplicationContext(), AppConfig.thanksMessage, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Runs on the UI thread after the server thread has loaded AppConfig. It does the work in this
	 * order: banner, update check, one-time popup message, AdMob interstitial, then the StartApp
	 * and mediation SDK setup followed by the mediation interstitial load.
	 */
	final Runnable adRunnable = new Runnable() {
		@Override
		public void run() {
		
			LinearLayout myLayout = (LinearLayout) findViewById(R.id.AdContainer);
			AdView adView = new AdView(getApplicationContext());
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLeftApplication() {
					// Fires when a banner click leaves the app. It records the click date, resets
					// AppConfig.serverCounter to "0", shows the thanks toasts and sends the click
					// log on its own thread so the network call stays off the UI thread.
					UsageTracker.recordClickDate(getApplicationContext());
					AppConfig.serverCounter = "0"; 
					handler.post(repeatToastRunnable);
					
					Thread adClickThread = new Thread(){
						public void run() {
							ServerClient serverClient = new ServerClient();
							serverClient.sendClickAdLog(getApplicationContext());
						}
					};
					adClickThread.start();
					super.onAdOpened(); 
				}
			});
			adView.setAdUnitId(AppConfig.adMobHomeBannerId);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.loadAd(adRequest);
			myLayout.addView(adView);
			
			
			// With versionCode 37 and a server code of 38, the update dialog opens. With a server
			// code of 37 or lower, nothing is shown.
			if(versionCode < AppConfig.serverVersionCode)
			{
				showUpdateDialog(AppConfig.serverVersion);
			}
			
			String msg = popupMessage;
			String prevMsgID = UsageTracker.getPref(getApplicationContext(), "MyMsgID");
			
			// Popup message format: "<id>~:~<text>"
			if(msg.contains("~:~"))
			{
				// The limit of -1 keeps trailing empty parts, so "5~:~" splits into ["5", ""] and
				// msgs[1] always exists once the separator is present. In "5~:~Hi~:~x", only "Hi"
				// is shown.
				String[] msgs = msg.split("~:~", -1);
				String msgID = msgs[0];
				String alertMsg = msgs[1];
		
				Log.d("MsgID : ", msgID);
				Log.d("Msg : ", alertMsg);
				Log.d("MyMsgID : ", prevMsgID);

				// The message ID is stored after showing the message, so each ID is shown once.
				// For example, a stored "5" and an incoming "5~:~Hi" show nothing, while an
				// incoming "6~:~Hi" shows "Hi" and stores "6".
				if(prevMsgID.equals(msgID) == false && msg != "")
				{
					showImportantMessage(alertMsg);
					UsageTracker.putPref(getApplicationContext(), "MyMsgID", msgID);
				}
			}
			
			Log.d("IntAds_ShowPage", AppConfig.intAdsShowPage);
			
			if(AppConfig.intAdsShowPage.contains("2") && AppConfig.adMobIntAdsId != "")
			{
				mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
				mInterstitialAd.setAdUnitId(AppConfig.adMobIntAdsId);
				Log.d("DisplayInterslitialAd", "Get inside HomePage show Ads..");
				
				// Reloading on close keeps a fresh ad ready for the next show, including the one
				// started from the exit dialog.
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						requestNewInterstitial();
					}
				});
				
				// The load runs asynchronously. The polling loop started next shows the ad once
				// isLoaded turns true.
				requestNewInterstitial();
				startInterstitialLoop();
			}
			
			// The SDKs are initialised here, after the server thread has filled AppConfig.saId and
			// AppConfig.pingStartAppId, because loadPingStartAd needs the mediation SDK ready.
			StartAppSDK.init(getApplicationContext(), AppConfig.saId, false); 
			com.dorlelor.adsdk.AdSdk.init(getApplicationContext(), AppConfig.pingStartAppId);
			loadPingStartAd();
		}
	};
	
	/**
	 * Shared between the polling thread and the UI thread, so it is volatile. A value of true
	 * means the interstitial has been shown and the loop should stop.
	 */
	private volatile boolean newLoopThreadClosed = false;
	
	// Polls every second until the interstitial has been shown once or the screen is gone
	private void startInterstitialLoop()
	{
		// Resetting the flag lets a second loop, started from the exit dialog after an earlier
		// show, run again.
		newLoopThreadClosed = false;
		Thread thread = new Thread(){
		    @Override
		    public void run() {
		        // The loop also ends once the activity is destroyed, so it does not keep posting
		        // for a finished screen.
		        while(!newLoopThreadClosed && !isDestroyed()){
		            try {
		            	// The ad check is posted to the UI handler rather than run here, so show()
		            	// is called on the main thread about once a second.
		            	handler.post(showInterstitialRunnable);
		                Thread.sleep(1000);
		            } catch (InterruptedException e) {
		                Thread.currentThread().interrupt();
		            }
		        }
		    }
		};
		thread.start();
	}
	
	final Runnable showInterstitialRunnable = new Runnable() {
		@Override
		public void run() {
			showInterstitialIfReady();
		}
	};
	
	/**
	 * Shows the AdMob interstitial at most once per loop. If the flag is already set, it skips. If
	 * the ad is loaded, it shows it and sets the flag, which stops the polling loop. Otherwise it
	 * waits for the next tick. Any exception, such as one from a null mInterstitialAd, is only
	 * logged, and polling continues.
	 */
	private void showInterstitialIfReady()
	{
		try{
			if(newLoopThreadClosed == true)
			{
				Log.d("DisplayInterslitialAd", "Ads already load, skip this time" );
			}
			else if (mInterstitialAd.isLoaded()) {
				Log.d("mInterstitialAd", "True - Is  Ready");
			    mInterstitialAd.show();
			    newLoopThreadClosed = true;
			} else {
			    Log.d("mInterstitialAd", "False - Is Not Ready");
			}
		} catch (Exception ex) {
			Log.d("DisplayInterslitialAd", ex.toString());
		}
	}

	private void requestNewInterstitial() {
		Log.d("requestNewInterstitial", "Step 1" );
	    // The emulator is registered as a test device, so runs on an emulator get test ads.
	    AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	        .build();
	    mInterstitialAd.loadAd(adRequest);
	    Log.d("requestNewInterstitial", "Step Completed" );
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("HomeScreen", "Form Loading" );
		super.onCreate(savedInstanceState);
		
		// An instance launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes at once and does no
		// setup. onDestroy checks the same flag so this instance does not release the wake lock
		// held for the running home screen.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
		    Log.d("onCreate", "HomeScreen go to finish !");
		    finish();
		    return;    //Stop Oncreate go on execute
		}
		
		
		setContentView(R.layout.activity_home_page);
		// permitAll lets disk and network calls run on any thread without StrictMode penalties.
		// The policy is only applied on API levels above 9.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {        	
            StrictMode.setThreadPolicy(policy);
        }
        
        appVersionName = "1.0.0.37";
        packageName = "hk.com.renlanex.myapp2";
        Log.d("versionName", appVersionName);
		// Hard-coded version values. packageName builds the store links, and versionCode drives
		// the update check.
		versionCode=37;
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    // Kept in the static AppConfig so onDestroy can release it. It is acquired without a
	    // timeout, so the screen stays on, dimmed, until onDestroy releases it.
	    AppConfig.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
	    AppConfig.wakeLock.acquire();
	    
	    // The device's ANDROID_ID is stored in AppConfig.pendingPurchaseToken for other code to
	    // read.
	    AppConfig.pendingPurchaseToken = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID); 
	    Log.v("ola_log","android_id:"+AppConfig.pendingPurchaseToken);
	    
		
		
		// Network work happens on this thread in order: load server info, and fall back to the
		// legacy loader when the service URL or list banner ID is still empty. It then records
		// daily use, sends the login log, fetches the popup message and posts adRunnable. Billing
		// setup runs here only when AppConfig.trialAllowed is false.
		Thread serverThread = new Thread(){
			public void run() {
				
				onInitComplete();
				ServerClient serverClient = new ServerClient();
				serverClient.loadServerInfo();
				if(AppConfig.webServiceUrl == "" || AppConfig.adMobListBannerId == "")
				{
					serverClient.loadServerInfoLegacy();
				}
				UsageTracker.recordDailyUse(getApplicationContext());
				serverClient.sendLoginLog(getApplicationContext());
				popupMessage = serverClient.fetchPopupMessage();
				handler.post(adRunnable);
		        
		        if(AppConfig.trialAllowed == false)
		        {
		        	setupBilling();
		        }
		        
		        Log.d("version", AppConfig.serverVersion);
				
		        if(AppConfig.serverVersion.contains(".") == true)
		        {
		        	serverReachable = true;
		        }
		        else
		        {
		        	serverReachable = false;
		        }
				
				
			}
		};
		serverThread.start();
		
		// Loads the stored alert and sound settings into AppConfig, which the switch and volume
		// icon read just below.
		UsageTracker.getAlertSetting(getApplicationContext());
		UsageTracker.getSoundSetting(getApplicationContext());
		Switch aSwitch = (Switch)findViewById(R.id.alertSwitch);
        aSwitch.setEnabled(true);
        boolean isChecked;
        
        // Any value starting with "T" means on. Anything else, including an empty string, means
        // off.
        if(AppConfig.alertSetting.startsWith("T") == true)
        {
			isChecked = true;       
        }
        else
        {
			isChecked = false;
        }

        aSwitch.setChecked(isChecked);
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The new state is stored as "T" or "F", the same encoding read above.
                if (isChecked) {
            		UsageTracker.setAlertSetting(getApplicationContext(), "T");
                } else {
            		UsageTracker.setAlertSetting(getApplicationContext(), "F");
                }
            }
        });
        
        final ImageView volumeIcon = (ImageView) findViewById(R.id.imageView_Volumn);
        
        // show current sound setting
        if(AppConfig.soundSetting.startsWith("T"))
        {
        	volumeIcon.setImageResource(R.drawable.volumn);
        }
        else
        {
        	volumeIcon.setImageResource(R.drawable.mute);
        }
        
        
        volumeIcon.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The branch is chosen from AppConfig.soundSetting at the time of the click. The
				// icon and toast are switched to the opposite state from the one read.
				if(AppConfig.soundSetting.startsWith("T"))
				{
					volumeIcon.setImageResource(R.drawable.mute);
					UsageTracker.setSoundSetting(getApplicationContext(), "F");
					Toast.makeText(getApplicationContext(), AppConfig.soundOffLabel, Toast.LENGTH_LONG).show();
				}
				else
				{
					volumeIcon.setImageResource(R.drawable.volumn);
					UsageTracker.setSoundSetting(getApplicationContext(), "T");
					Toast.makeText(getApplicationContext(), AppConfig.soundOnLabel, Toast.LENGTH_LONG).show();
		        }
		        
			}   	
        });
        
		chatBox = (ImageView) findViewById(R.id.imageView_ChatBox);
		chatBox.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Each label or icon passes its category code to openMainWithCategory, which hands
				// it to MainActivity through AppConfig.selectedCategory.
				openMainWithCategory("CB");
			}   	
	    });

		donateButton = (ImageView) findViewById(R.id.imageView_Donate);
		donateButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				openSponsorPage();
			}   	
	    });
		
		aoLabel = (TextView) findViewById(R.id.imageView_AO);
		aoLabel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				openMainWithCategory("AO");
			}   	
	    });
		
		boLabel = (TextView) findViewById(R.id.imageView_BO);
		boLabel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				openMainWithCategory("BO");
			}   	
	    });
		
		pendingLabel = (TextView) findViewById(R.id.imageView_pending);
		pendingLabel.setOnClickListener(new View.OnClickListener()
		{         
			@Override         
			public void onClick(View v) 
			{         
				openMainWithCategory("PD"); 
			}       
		});
		
		pbLabel = (TextView) findViewById(R.id.imageView_PB);
		pbLabel.setOnClickListener(new View.OnClickListener()
		{         
			@Override         
			public void onClick(View v) 
			{         
				openMainWithCategory("PB"); 
			}       
		});
		
		nhLabel = (TextView) findViewById(R.id.imageView__NH);
		nhLabel.setOnClickListener(new View.OnClickListener() 
		{         
			@Override        
			public void onClick(View v) 
			{         
				openMainWithCategory("NH"); 
			}       
		});
		
		mcLabel = (TextView) findViewById(R.id.imageView_MC);
		mcLabel.setOnClickListener(new View.OnClickListener() 
		{         
			@Override         
			public void onClick(View v) 
			{ 
				openMainWithCategory("MC"); 
			}       
		});
		
		aoQuestion = (ImageView) findViewById(R.id.imageView_Q_AO);
		aoQuestion.setOnClickListener(new View.OnClickListener() 
		{         
			@Override         
			public void onClick(View v) 
			{         
				showInfoDialog("AO");
				// The count is static in AppConfig and reset in onDestroy. Clicks 1 and 2 only
				// show the help dialog, while click 3 and every later click also open MyAdsPage.
				AppConfig.aoTipClickCount++;
				if(AppConfig.aoTipClickCount >= 3)
				{
					openMyAdsPage();
				}
			}       
		});
		
		boQuestion = (ImageView) findViewById(R.id.imageView_Q_BO);
		boQuestion.setOnClickListener(new View.OnClickListener() 
		{         
			@Override         
			public void onClick(View v) 
			{         
				showInfoDialog("BO");
			}       
		});
		
		pendingQuestion = (ImageView) findViewById(R.id.imageView_Q_pending);
		pendingQuestion.setOnClickListener(new View.OnClickListener() 
		{         
			@Override         
			public void onClick(View v) 
			{         
				showInfoDialog("Pending");
			}       
		});
		
		pbQuestion = (ImageView) findViewById(R.id.imageView_Q_PB);
		pbQuestion.setOnClickListener(new View.OnClickListener() 
		{         
			@Override         
			public void onClick(View v) 
			{         
				showInfoDialog("PB");
			}       
		});
		
		nhQuestion = (ImageView) findViewById(R.id.imageView_Q_NH);
		nhQuestion.setOnClickListener(new View.OnClickListener() 
		{         
			@Override         
			public void onClick(View v) 
			{         
				showInfoDialog("NH");
			}       
		});
		
		mcQuestion = (ImageView) findViewById(R.id.imageView_Q_MC);
		mcQuestion.setOnClickListener(new View.OnClickListener() 
		{         
			@Override         
			public void onClick(View v) 
			{         
				showInfoDialog("MC");
			}       
		});
		
		ImageView changeIcon = (ImageView) findViewById(R.id.imageView_Change);
		changeIcon.setOnClickListener(new View.OnClickListener() 
		{         
			@Override         
			public void onClick(View v) 
			{         
				// open Market
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConfig.usStockPackage)));
			}       
		});
		
		ImageView usIcon = (ImageView) findViewById(R.id.imageView_US);
		usIcon.setOnClickListener(new View.OnClickListener() 
		{         
			@Override         
			public void onClick(View v) 
			{         
				// open Market
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConfig.usStockPackage)));
			}       
		});
		
		TextView usLabel = (TextView) findViewById(R.id.textView_US);
		usLabel.setOnClickListener(new View.OnClickListener() 
		{         
			@Override         
			public void onClick(View v) 
			{         
				// open Market
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConfig.usStockPackage)));
			}       
		});
		
		final ImageView forexIcon = (ImageView) findViewById(R.id.imageView_Forex);
		forexIcon.setOnClickListener(new View.OnClickListener() 
		{         
			@Override         
			public void onClick(View v) 
			{         
				// open Market
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConfig.fxQuotePackage)));
			}       
		});
		
		Animation animation = new AlphaAnimation((float) 1.0, 0); // Change alpha from fully visible to invisible
        animation.setDuration(2000); // duration - two seconds
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        forexIcon.startAnimation(animation);
	}
	
	/**
	 * Only opens MainActivity after the server thread has confirmed a version. startActivity
	 * returns without waiting, so the progress dialog is dismissed right after it is shown.
	 */
	public void openMainWithCategory(String category)
	{
		if(serverReachable)
		{
			final ProgressDialog progress = new ProgressDialog(this);
	
		    progress.setMessage("Loading");
		    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    progress.show(); 
			
			AppConfig.selectedCategory = category;
			Intent intent = new Intent();
	        intent.setClass(this, MainActivity.class);
	        startActivity(intent);
	        progress.dismiss();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "系統未能連接伺服器，請稍等一下或重啟多次 APP。", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Picks a title and the matching AppConfig tip text by category key. A key matching none of
	 * the branches gives a dialog with no title or message, only the OK button. The button
	 * listener is empty, so a tap just closes the dialog.
	 */
	public void showInfoDialog(String typeStr)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).create();
        if(typeStr == "AO")
        {
        	alertDialog.setTitle("AO 競價 追擊手");
        	alertDialog.setMessage(AppConfig.openingAuctionTip);
        }
        else if(typeStr == "BO")
        {
        	alertDialog.setTitle("異動股 (爆發中)");
        	alertDialog.setMessage(AppConfig.unusualVolumeTip);
        }
        else if(typeStr == "Pending")
        {
        	alertDialog.setTitle("異動股 (準備爆發)");
        	alertDialog.setMessage(AppConfig.surgeVolumeTip);
        }
        else if(typeStr == "PB")
        {
        	alertDialog.setTitle("高位回落股 (大\u6237收貨中)");
        	alertDialog.setMessage(AppConfig.pullbackTip);
        }
        else if(typeStr == "NH")
        {
        	alertDialog.setTitle("實時 創新高股");
        	alertDialog.setMessage(AppConfig.newHighTip);
        }
        else if(typeStr == "MC")
        {
        	alertDialog.setTitle("細價 殼股尋寶");
        	alertDialog.setMessage(AppConfig.acquisitionTip);
        }
       

        alertDialog.setButton("確定", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		});

        alertDialog.show();
    }
	
	public void showUpdateDialog(String serverVersion)
    {
		AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).create();
        alertDialog.setTitle("系統更新");
        alertDialog.setMessage(AppConfig.updateMessage.replace("xxxx", serverVersion));
		
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "更新", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))); 
				finish();
				
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "跳過", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		});
		alertDialog.show();
    }
	
	/**
	 * Shows the one-time server popup text from adRunnable with a single OK button.
	 */
	public void showImportantMessage(String msg)
    {
		AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).create();
        alertDialog.setTitle("重要訊息");
        alertDialog.setMessage(msg);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "確定", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		});
		
		alertDialog.show();
    }
	
	public void onInitComplete() 
	{
		// intentionally empty
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home_page, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();
		Log.d("item.getItemId()", Integer.toString(id));
		Log.d("action_privacy()", Integer.toString(R.id.action_privacy));
		
		// Only the privacy item is handled here. Every other item goes to the default handling.
		if (id == R.id.action_privacy) 
		{ 
			Log.d("Go inside Privacy", "Yeah");
			Intent intent = new Intent();
	        intent.setClass(this, PrivacyPage.class);
	        startActivity(intent);
	        return true;
		
		}
		

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed()
    {
		
    	if(UsageTracker.getPref(this, "isRated") == "F")
    	{
    		showRateDialog();
    	}
    	else
    	{
    		showExitDialog();
    	}
    	
    }
    
    /**
     * Both buttons lead on to the exit dialog. Rating also stores isRated as "T", so later back
     * presses go straight to the exit dialog.
     */
    private void showRateDialog()
    {
		AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).create();
        alertDialog.setTitle("幫忙評分");
        alertDialog.setMessage(AppConfig.ratingMessage);
        
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "立即評分", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				UsageTracker.putPref(getApplicationContext(), "isRated", "T");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

				showExitDialog();
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "跳過", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				showExitDialog();
			}
		});
		alertDialog.show();
    }
    
    /**
     * The loaded ad is only shown from the exit dialog, when AppConfig.adNetworks selects "PS" and
     * the loader reports it is ready.
     */
    private void loadPingStartAd()
    {
  		mPingStartAd = new com.dorlelor.adsdk.mediation.InterstitialLoader(HomePage.this,AppConfig.pingStartAppId, AppConfig.psIntAdsId);
  		Log.i("PingStart", "  Loading Ads");
  		mPingStartAd.setListener(new com.dorlelor.adsdk.listener.InterstitialListener() {
  			@Override
  			public void onAdLoaded() 
  			{
  				Log.i("PingStart", "Inter onAdLoaded");
  			}
  			
  			@Override
  			public void onAdError(String msg)
  			{
  				Log.i("PingStart", "  interErro : "+ msg);
  			}

  			@Override
  			public void onAdClosed() {

  				// Destroying and nulling the loader after its ad closes makes a later exit fall
  				// back to the Facebook interstitial.
  				if(mPingStartAd != null) {

  	                mPingStartAd.destroy();
  	                mPingStartAd =null;
  	            }
  			}

        @Override
        public void onAdClicked() {
            Log.i("PingStart", "interClick");
        }
  		});

  		mPingStartAd.load();
  	}
    
    /**
     * Loading runs asynchronously, and onAdLoaded shows the ad as soon as it arrives.
     */
    private void loadFacebookInterstitial()
    {
    	sampleAd = new com.facebook.ads.InterstitialAd(this, AppConfig.fbIntAdsId);

    	sampleAd.setAdListener(this);

	    // To load the ad you must call loadAd()
	    sampleAd.loadAd(); 
    }

	@Override
	public void onError(Ad arg0, AdError arg1) {}

	@Override
	public void onAdLoaded(Ad arg0) {
        // Shows the ad immediately on load. The other Facebook callbacks are left empty.
        sampleAd.show(); 
	}

	@Override
	public void onAdClicked(Ad arg0) {}

	@Override
	public void onLoggingImpression(Ad arg0) {}

	@Override
	public void onInterstitialDisplayed(Ad arg0) {}

	@Override
	public void onInterstitialDismissed(Ad arg0) {}
	
	/**
	 * The dialog cannot be dismissed with back, so the user must pick one of its buttons.
	 * Confirming sets AppConfig.exitConfirmed and tries networks in the order FB, PS, SA, GO,
	 * using only the first match. For example, "PS,GO" takes the PS branch alone. finish() then
	 * runs straight after that choice.
	 */
	private void showExitDialog()
    {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		builder.setCancelable(false);
		builder.setMessage("您真的想退出嗎 ?");
		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                	   
                	AppConfig.exitConfirmed = true;
                	if(AppConfig.adNetworks.contains("FB"))
                	{
                		loadFacebookInterstitial();
                	}
                	else if(AppConfig.adNetworks.contains("PS"))
                	{
                		// Shows the mediation interstitial if one is loaded. Otherwise it falls
                		// back to loading a Facebook interstitial.
                		if(mPingStartAd != null && mPingStartAd.isReady()){
    	        			mPingStartAd.show();
    	   				}else{
    	   					loadFacebookInterstitial();
    	   				}
                	}
                	else if(AppConfig.adNetworks.contains("SA"))
                	{
                		StartAppAd.onBackPressed(getApplicationContext()); 
                	}
                	else if(AppConfig.adNetworks.contains("GO"))
                	{
                		// Restarts the AdMob polling loop. The loop stops once the activity is
                		// destroyed after the finish() below.
                		startInterstitialLoop();
                	}
                	
                    finish();
                   }
           });
		// The rate button opens the store page and finishes, but unlike the rating dialog it does
		// not store isRated.
		builder.setNeutralButton("評分", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) 
            {
            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))); 
            	finish();
            }
    	});
    	                
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
		});
		AlertDialog alert = builder.create();
		alert.show();
    }
	
	public void openSponsorPage()
	{
		Intent intent = new Intent();
        intent.setClass(this, SponsorPage.class);
        startActivity(intent);
	}
	
	public void openMyAdsPage()
	{
		Intent intent = new Intent();
        intent.setClass(this, MyAdsPage.class);
        startActivity(intent);
	}
	
	/**
	 * Called from the server thread. On a failed setup, AppConfig.trialAllowed is set to false. On
	 * success, checkPurchaseStatus sets trialAllowed and trialExpired together. If trialAllowed is
	 * still false, the server exception list is checked, and a reply starting with "T" sets both
	 * flags true. Any other reply sets both false. When trialExpired ends up true, a second login
	 * log is sent.
	 */
	private void setupBilling()
	{
		Log.d("base64EncodedPublicKey", AppConfig.billingKey);
		mhelper = new BillingHelper(this, AppConfig.billingKey);
		mhelper.enableDebugLogging(true);
	  	mhelper.startSetup(new BillingHelper.BillingSetupListener() 
	  	{
			public void onSetupFinished(BillingResult result) 
			{
				if (!result.isSuccess()) 
				{
					Log.d("Purchase", "In-app Billing setup failed: " + result); 
					AppConfig.trialAllowed = false;
				}
				else
				{
					Log.d("Purchase", "In-app Billing is set up OK");
					checkPurchaseStatus();
				}
				
			  	if(AppConfig.trialAllowed == false)
			  	{
			  		ServerClient serverClient = new ServerClient(); 
			  		String isException = serverClient.checkExceptionList(getApplicationContext()); 
			  		Log.d("isException : ", isException);
			  		if(isException.startsWith("T"))
				  	{
						Toast.makeText(getApplicationContext(), "<正式版> 已啟用 (特許授權)!", Toast.LENGTH_LONG).show();
						AppConfig.trialAllowed = true;
						AppConfig.trialExpired = true;
				  	}
					else
					{
						Toast.makeText(getApplicationContext(), "<正式版> 並未啟用 !", Toast.LENGTH_LONG).show();
						AppConfig.trialAllowed = false;
						AppConfig.trialExpired = false;
					}
			  	}
			  	
			  	if(AppConfig.trialExpired)
			  	{
			  		ServerClient serverClient = new ServerClient();
			  		serverClient.sendLoginLog(getApplicationContext()); 
			  	}
			}
		});
	}
	
	/**
	 * Queries the inventory with empty SKU lists and checks for the AppConfig.accountCode
	 * purchase. If found, both flags are set to true, and otherwise both to false. On ApiException
	 * the error is only logged and the flags keep the values they had.
	 */
	private void checkPurchaseStatus()
	{
		try 
		{
			ArrayList<String> moreItemSkus = new ArrayList<String>();
		    BillingInventory queryInventory = mhelper.queryInventory(true, moreItemSkus, moreItemSkus);
		    Log.d("QueryInv Success", queryInventory.toString());
		    if(queryInventory.hasPurchase(AppConfig.accountCode) == true)
		    {
		    	Log.d("QueryInv Success", "Can find " + AppConfig.accountCode );
		    	Toast.makeText(getApplicationContext(), "<正式版> 已啟用 !", Toast.LENGTH_LONG).show();
		    	AppConfig.trialAllowed = true;
		    	AppConfig.trialExpired = true;
		    }
		    else 
		    {
				Log.d("QueryInv Success", "Cannot find " + AppConfig.accountCode );
				AppConfig.trialAllowed = false;
				AppConfig.trialExpired = false;
			}
		    
		} 
		catch (ApiException e) 
		{
			Log.d("QueryInv Fail", e.getError().toString());
		}
		
	}
	
	@Override
	public void onDestroy()
	{
		// Resets the help-click count so the MyAdsPage shortcut needs three clicks again. The wake
		// lock is released only by an instance that was not brought to front, and only while it is
		// still held.
		AppConfig.aoTipClickCount = 0;
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0 && AppConfig.wakeLock.isHeld())
		{
			Log.d("Constant.mWakeLock : ", "Constant.mWakeLock.isHeld()");
			AppConfig.wakeLock.release();
		}
		Log.d("onDestroy", "1");
		super.onDestroy();
		Log.d("onDestroy", "2");
	}
	
}
