package hk.com.renlanex.myapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import hk.com.renlanex.myapp2.R;

// The app's banner ads: a Google banner and a Facebook banner
public class MyAdsPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ads_page);
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.AdContainer_MyAds);

		AdView adView = new AdView(this);
		adView.setAdUnitId(AppConfig.adMobHomeBannerId);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.loadAd(new AdRequest.Builder().build());
		adContainer.addView(adView);

		com.facebook.ads.AdView fbAdView = new com.facebook.ads.AdView(this, AppConfig.fbPlacementId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
		fbAdView.loadAd();
		adContainer.addView(fbAdView);
	}
}
