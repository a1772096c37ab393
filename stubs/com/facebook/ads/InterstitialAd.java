// Stand-in for Facebook Audience Network's interstitial: loading reports it loaded; show displays it (a toast
// with the word Ad stands for the full-screen ad) and reports it displayed and dismissed.
package com.facebook.ads;

import android.content.Context;
import android.widget.Toast;

public class InterstitialAd implements Ad {
	private Context context;
	private InterstitialAdListener listener;

	public InterstitialAd(Context context, String placementId) {
		this.context = context;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		listener.onAdLoaded(this);
	}

	public void show() {
		Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
		listener.onInterstitialDisplayed(this);
		listener.onInterstitialDismissed(this);
	}
}
