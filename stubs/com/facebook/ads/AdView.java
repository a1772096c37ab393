// Stand-in for Facebook Audience Network's banner (an ad SDK is not rebuilt): loading shows a plain placeholder
// with the word Ad and reports it loaded; a click on it reports the click.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener listener;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		setText("Ad");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 224, 130));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClicked(AdView.this);
				}
			}
		});
		if (listener != null) {
			listener.onAdLoaded(this);
		}
	}

	public void destroy() {
		setOnClickListener(null);
	}
}
