/*
 * Binds each map in items to a row of five text views, a last-found time, an image button that
 * opens a quote page for the row's StockCode, and an ad container. getView fills the views, wires
 * the button to openQuote and clears any old ad from a recycled row. It then calls showAdAt, which
 * parses the row number from First and adds a banner from the FB, SA or PS network to rows that
 * are multiples of eight. openQuote stores the quote address and stock code in AppConfig and
 * starts the webbroswer activity.
 */
package hk.com.renlanex.myapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;

import hk.com.renlanex.myapp2.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StockListAdapter extends BaseAdapter {
    /**
     * Held by reference and read directly by getCount, getItem and getView.
     */
    public ArrayList<HashMap> items;
    Activity activity;

    public StockListAdapter(Activity act, ArrayList<HashMap> items) {
        activity = act;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder;
        // Marks a row inflated in this call; only reused rows can hold an earlier banner, so only
        // they are cleared below.
        Boolean isNewView = false;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_row, null);


            holder = new ViewHolder();
            holder.firstText = (TextView) convertView.findViewById(R.id.FirstText);
            holder.secondText = (TextView) convertView.findViewById(R.id.SecondText);
            holder.thirdText = (TextView) convertView.findViewById(R.id.ThirdText);
            holder.fourthText = (TextView) convertView.findViewById(R.id.FourthText);
            holder.fifthText = (TextView) convertView.findViewById(R.id.FifthText);
            // The sixth view is filled from the Sixth key, not from a key named after it.
            holder.lastFoundTime = (TextView) convertView.findViewById(R.id.TB_LastFoundTime);
            convertView.setTag(holder);

            isNewView = true;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each value is cast to CharSequence or String, so the keys must hold text or null;
        // another type throws ClassCastException.
        HashMap stock = items.get(position);
        holder.firstText.setText((CharSequence) stock.get("First"));
        holder.secondText.setText((CharSequence) stock.get("Second"));
        holder.thirdText.setText((CharSequence) stock.get("Third"));
        // A minus sign anywhere in Third, as in "-0.8", picks the first color, and "0.8" picks the
        // second; a null Third leaves whatever color the recycled view had.
        if (stock.get("Third") != null) {
            if (((String) stock.get("Third")).contains("-")){
                holder.thirdText.setTextColor(Color.parseColor("#ffff9398"));
            }else{
                holder.thirdText.setTextColor(Color.parseColor("#ff13f915"));
            }
        }
        holder.fourthText.setText((CharSequence) stock.get("Fourth"));
        holder.fifthText.setText((CharSequence) stock.get("Fifth"));
        holder.lastFoundTime.setText((CharSequence)stock.get("Sixth"));

        // Looked up on every bind because the holder does not keep it.
        final ImageButton button = (ImageButton) convertView.findViewById(R.id.imageButton);

        // A focusable child in a list row takes clicks away from the row, so focus is turned off
        // to keep row clicks working.
        button.setFocusableInTouchMode(false);
        button.setFocusable(false);

        // openQuote takes the stock code from the button's tag set at the end of getView, not from
        // position, so a reused button opens the code it was last bound to.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuote(v);
            }
        });

        // Runs before showAdAt, so a recycled row neither keeps its old banner nor ends up with
        // two.
        if (!isNewView) {
            ((LinearLayout) convertView.findViewById(R.id.Container_Ads)).removeAllViews();
        }
        // First must be a row number such as "32)"; showAdAt decides from it whether this row gets
        // a banner.
        showAdAt((String) stock.get("First"),convertView);

        button.setTag(stock.get("StockCode"));


        return convertView;
    }

    private class ViewHolder {
        TextView firstText;
        TextView secondText;
        TextView thirdText;
        TextView fourthText;
        TextView fifthText;
        TextView lastFoundTime;
    }

    public void showAdAt(String position, View convertView){
        // Removes every ")" before parsing, so "32)" gives 32; non-numeric text throws
        // NumberFormatException and a null First throws NullPointerException.
        Integer pos = Integer.parseInt(position.replace(")",""));
        Log.d("Show Ads - Position : ",Integer.toString(pos) +" | " + AppConfig.adNetworks);
        // An ad banner goes into every eighth row
        if ((pos%8)==0) {
            // The checks run in the order FB, SA, PS, and only the first that matches adds a
            // banner.
            if (AppConfig.adNetworks.contains("FB")) {
                Log.d("FB Ads is show : ",Integer.toString(pos));
                LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.Container_Ads);

                AdView adView;

                // With pos a multiple of 8, only 0 and 8 fall below 10 and use fbPlacementIdFirst;
                // 16 and later use fbPlacementId.
                if (pos<10){
                    adView = new AdView(convertView.getContext(),AppConfig.fbPlacementIdFirst, AdSize.BANNER_HEIGHT_50);
                } else {
                    adView = new AdView(convertView.getContext(),AppConfig.fbPlacementId, AdSize.BANNER_HEIGHT_50);
                }

                // Every callback only logs or reports, and an AdView that fails to load stays in
                // the container.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if (adError.getErrorCode() == AdError.NO_FILL.getErrorCode())
                            Log.d("FB Ads Error : ", "NO_FILL");
                        else if (adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY.getErrorCode())
                            Log.d("FB Ads Error : ", "LOAD_TOO_FREQUENTLY");
                        else if (adError.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode())
                            Log.d("FB Ads Error : ", "INTERNAL_ERROR");
                        else if (adError.getErrorCode() == AdError.MISSING_PROPERTIES.getErrorCode())
                            Log.d("FB Ads Error : ", "MISSING_PROPERTIES");
                        else
                            Log.d("FB Ads Error : ", "INTERNAL_ERROR");
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.d("FB Ads Loaded : ", ad.toString());
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Each click is sent through ServerClient with the captured row view's
                        // context.
                        new ServerClient().sendClickAdFbLog(convertView.getContext());
                        Log.d("FB Ads Clicked : ", ad.toString());
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                });
                // The view is attached right after the load call, whether or not the load later
                // succeeds.
                adView.loadAd();
                layout.addView(adView);

                // Each FB banner made here is also appended to the shared AppConfig.adViews list.
                AppConfig.adViews.add(adView);

            } else if (AppConfig.adNetworks.contains("SA")) {
                Log.d("StartApp Ads is show : ", Integer.toString(pos));
                LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.Container_Ads);
                // The banner is added at once with wrap-content width and height; the centering
                // and bottom rules are written as RelativeLayout params.
                Banner adView = new Banner(convertView.getContext());
                RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layout.addView(adView, relLayoutParams);
            } else if (AppConfig.adNetworks.contains("PS")) {
                Log.d("PingStart is show : ", Integer.toString(pos));
                // Nothing is attached now; the loaded view is added in onAdLoaded to the container
                // of the convertView captured here.
                com.dorlelor.adsdk.mediation.BannerLoader adLoader = new com.dorlelor.adsdk.mediation.BannerLoader(convertView.getContext(), AppConfig.pingStartAppId, AppConfig.pingStartSlotId);

                adLoader.setListener(new com.dorlelor.adsdk.listener.NativeAdListener() {

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdError(String errorMessage) {

                        Log.i("PingStart", "  bannerErro");
                    }

                    @Override
                    public void onAdLoaded(View view) {

                        Log.i("PingStart", "Banner onAdLoaded");
                        // The container is found again at callback time on the captured row view.
                        LinearLayout adContainer = (LinearLayout) convertView.findViewById(R.id.Container_Ads);
                        adContainer.addView(view);

                    }
                });
                adLoader.load();
            }
        }

    }

    public void openQuote(View view){
        // The tag is the StockCode string set in getView; a null tag makes the address end in
        // "null".
        String tag = (String) view.getTag();
        String url = "http://www.aastocks.com/tc/mobile/Quote.aspx?symbol=";
        url+=tag;
        // The intent below has no extras; the address and code are passed on only through these
        // shared AppConfig fields.
        AppConfig.quoteUrl = url;
        AppConfig.selectedStockCode = tag;

        Intent intent = new Intent();
        intent.setClass(activity, webbroswer.class);
        activity.startActivity(intent);
        // Causes the list to rebind its visible rows, which runs getView and showAdAt again for
        // them.
        this.notifyDataSetChanged();
    }
}
