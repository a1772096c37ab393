package com.dorlelor.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlelor.adsdk.a.AdShowRecord;
import com.dorlelor.adsdk.innermodel.Ad;
import com.dorlelor.adsdk.util.ScreenUtils;
import com.dorlelor.adsdk.view.AdViewEvents;

/**
 * Shows an interstitial ad full screen and tells InterstitialAd of its click and close.
 */
public class InterstitialAdActivity extends Activity {
    private Ad ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = getIntent().getParcelableExtra("ad");
        if (getIntent().getIntExtra("predefinedOrientationKey", Configuration.ORIENTATION_PORTRAIT)
                == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);

        TextView closeView = new TextView(this);
        closeView.setText("X");
        closeView.setTextSize(24);
        closeView.setTextColor(Color.DKGRAY);
        closeView.setPadding(30, 10, 30, 10);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        layout.addView(closeView, closeParams);

        ImageView iconView = new ImageView(this);
        int iconSize = ScreenUtils.dpToPx(this, 96);
        layout.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        ad.loadIcon(this, iconView);

        TextView titleView = new TextView(this);
        titleView.setText(ad.getTitle());
        titleView.setTextSize(22);
        titleView.setTextColor(Color.BLACK);
        layout.addView(titleView);

        TextView descriptionView = new TextView(this);
        descriptionView.setText(ad.getDescription());
        descriptionView.setTextSize(15);
        descriptionView.setTextColor(Color.DKGRAY);
        descriptionView.setPadding(30, 20, 30, 40);
        layout.addView(descriptionView);

        AdViewEvents actionView = new AdViewEvents(this);
        actionView.setText(ad.getCallToAction());
        actionView.setTextColor(Color.WHITE);
        actionView.setOnClickListener(new AdViewEvents.ViewClickListener() {
            @Override
            public void onButtonClick() {
                ad.performAction(InterstitialAdActivity.this, null);
                sendCallback("interstitial_callback_click");
            }
        });
        layout.addView(actionView);

        setContentView(layout);
        AdShowRecord.recordLastShowAd(this, ad.getPackageName());
        ad.reportImpression(this);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        sendCallback("interstitial_callback_close");
        finish();
    }

    private void sendCallback(String type) {
        Intent intent = new Intent("com.dorlelor.interstitial_callback");
        intent.setPackage(getPackageName());
        intent.putExtra("action_interstitial_callback_type", type);
        sendBroadcast(intent);
    }
}
