// Stand-in for Google Mobile Ads' banner view (an ad SDK is not rebuilt): a loaded banner is a plain placeholder
// with the word Ad, and a click on it opens the ad and leaves the app, as a real ad click does.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 224, 130));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdOpened();
					listener.onAdLeftApplication();
				}
			}
		});
	}
}
