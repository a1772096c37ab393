// Stand-in for StartApp's interstitial (an ad SDK is not rebuilt): on the back key it shows its exit ad, a toast
// with the word Ad standing for it.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public static void onBackPressed(Context context) {
		Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
	}
}
