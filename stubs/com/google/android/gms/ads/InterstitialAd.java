// Stand-in for Google Mobile Ads' interstitial: loaded once loadAd is called; show opens it (a toast with the
// word Ad stands for the full-screen ad) and closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.Toast;

public class InterstitialAd {
	private Context context;
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
			listener.onAdOpened();
			listener.onAdClosed();
		}
	}
}
