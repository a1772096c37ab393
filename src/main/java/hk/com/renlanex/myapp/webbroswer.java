/*
 * Shows a stock's charts or news in a WebView under a banner ad, with three buttons that switch
 * between the minute, daily and news pages. onCreate builds the ad, wires the buttons, pads the
 * selected stock code and fills it into three URL templates from AppConfig, then opens the default
 * tab. selectTab highlights one button and loads the matching URL, so it relies on the buttons and
 * URL fields being set first. When an ad click leaves the app, the listener records the date,
 * resets AppConfig.serverCounter, posts thank-you toasts and reports the click on a new thread.
 */
package hk.com.renlanex.myapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import hk.com.renlanex.myapp2.R;

public class webbroswer extends Activity {

	private WebView webView;
	private Button minButton, dailyButton, newsButton;
    private String empty = "";
    /**
     * Filled in onCreate from the AppConfig templates and the padded stock code; selectTab reads
     * them.
     */
    private String minUrl, dailyUrl, newsUrl;
    
    /**
     * Created along with the activity, so it posts to the looper of the thread that built it; the
     * ad listener uses it to run toastRunnable there.
     */
    final Handler handler = new Handler();
	final Runnable toastRunnable = new Runnable() {
	    public void run() {
	    	// Queues three long toasts of AppConfig.thanksMessage, one after another.
	    	for(int i=0;i<3;i++){
	    		Toast.makeText(getApplicationContext(), AppConfig.thanksMessage, Toast.LENGTH_LONG).show();
	    	}
	    }
	};
		 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webbroswer);

		// get view
        webView = (WebView) findViewById(R.id.webView1);
        // enable local storage
        webView.getSettings().setDomStorageEnabled(true);
        // enable zooming by default
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true); 
        
        // ADS
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.AdContainer_Broswer);

        AdView adView = new AdView(this);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        
        // Keywords shape the targeting of the request; the emulator and the listed device ID
        // receive test ads.
        AdRequest adRequest = adRequestBuilder
        	.addKeyword("warrent")
        	.addKeyword("stock")
        	.addKeyword("stock quote")
        	.addKeyword("stock market")
        	.addKeyword("Forex")
        	.addKeyword("bullion")
        	.addKeyword("finance")
        	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        	.addTestDevice("8F69EAF1F475A256DC5E98C9F54F9596")
        	.build();
        
        // Listener of Click ADS
        adView.setAdListener(new AdListener() {
        	@Override 
        	public void onAdLeftApplication() { 
        		// record the click date
        		UsageTracker.recordClickDate(getApplicationContext());
        		
        		// update current server configuration
        		AppConfig.serverCounter = "0";
        		
        		// show alert messages
        		handler.post(toastRunnable);
        		
        		// update server
        		new Thread(){
            		// Sends the click log on its own thread so this call does not block the
            		// listener's thread.
            		public void run(){
            			new ServerClient().sendClickAdLog(getApplicationContext());
            		}
        		}.start();
        		
        		super.onAdOpened(); 
        	}
        });
        
        // Unit ID and size are set before loadAd, and the view is then added to the ad container
        // layout.
        adView.setAdUnitId(AppConfig.adMobChartBannerId);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.loadAd(adRequest);
        linearLayout.addView(adView);
		
		
		// initialize of min button
		minButton = (Button) findViewById(R.id.butMin);
        // Each button only calls selectTab with its tab name, which must match one of the three
        // names selectTab checks.
        minButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		selectTab("Min");
            }
         });
		
        // initialize of daily button
        dailyButton = (Button) findViewById(R.id.butDaily);
        dailyButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		selectTab("Daily");
            }
         });
        
        // initialize of news button
        newsButton = (Button) findViewById(R.id.butNews);
        newsButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		selectTab("News");
            }
         });
        
	     
 		// format stock code
 		String stockCode = padStockCode(AppConfig.selectedStockCode);	
 		
 		// replace url
 		minUrl   = AppConfig.chartMinUrl.replace("xxxx", stockCode);
 		// Each template's "xxxx" placeholder gets the padded code; for example code "5" puts
 		// "0005" into all three URLs. These must be set before selectTab below, which loads them.
 		dailyUrl = AppConfig.chartDailyUrl.replace("xxxx", stockCode);
 		newsUrl  = AppConfig.chartNewsUrl.replace("xxxx", stockCode);

 		// select default tab
 		if(AppConfig.intervalUnit=="Daily"){
 			 // Any intervalUnit other than Daily opens the minute tab.
 			 selectTab("Daily");
 		}else{
 			 selectTab("Min");
 		}	
       

	}
	
	/**
	 * Left-pads the code with zeros to four characters: "5" gives "0005" and "123" gives "0123",
	 * while "12345" is returned unchanged. A null code throws inside the try and yields "Error".
	 */
	private String padStockCode(String oldStockCode){
		String stockCode="";
		try{
			int stockCodeLength = oldStockCode.length();
			
			if( stockCodeLength < 4 ){
				// Runs 4 minus length times, once for each missing digit.
				for(int i=1;i<=(4- stockCodeLength);i++){
					oldStockCode = "0" + oldStockCode;
				}
			}
			stockCode = oldStockCode;
		}catch(Exception ex){
			Log.d("Add_0_ToStockCode", ex.toString());
			stockCode = "Error";
		}
		return stockCode;
	}
	
	/**
	 * Highlights the chosen button, resets the other two and loads that tab's URL; any other name
	 * does nothing. Exceptions are logged under ButtonClickAction and otherwise ignored.
	 */
	private void selectTab( String forcusTab ){

		try{
			if( forcusTab == "Min"){
				minButton.setBackgroundResource(R.drawable.ipo_menu_button_selected);
				dailyButton.setBackgroundResource(R.drawable.ipo_menu_button_normal);
				newsButton.setBackgroundResource(R.drawable.ipo_menu_button_normal);
				webView.loadUrl(minUrl);		
			}else if ( forcusTab == "Daily"){
				minButton.setBackgroundResource(R.drawable.ipo_menu_button_normal);
				dailyButton.setBackgroundResource(R.drawable.ipo_menu_button_selected);
				newsButton.setBackgroundResource(R.drawable.ipo_menu_button_normal);
				webView.loadUrl(dailyUrl);	
			}else if ( forcusTab == "News"){
				minButton.setBackgroundResource(R.drawable.ipo_menu_button_normal);
				dailyButton.setBackgroundResource(R.drawable.ipo_menu_button_normal);
				newsButton.setBackgroundResource(R.drawable.ipo_menu_button_selected);
				webView.loadUrl(newsUrl);	
			}	
		}catch(Exception ex){
			Log.d("ButtonClickAction", ex.toString());
		}
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_webbroswer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed with no action; any other item goes to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onBackPressed(){
		// Only delegates, so Back finishes the activity as usual.
		super.onBackPressed(); // call this to finish the current activity
	}

}
