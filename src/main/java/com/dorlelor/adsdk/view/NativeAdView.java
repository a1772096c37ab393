/*
 * Builds a fixed native-ad row in code. An icon sits on the left, a bold one-line title with a
 * two-line description beside it, an AdViewEvents call-to-action button on the right and a small
 * "AD" label in the bottom-left corner. Children are created first, then positioned by
 * RelativeLayout rules that refer to the numeric ids 1 (icon), 2 (title) and 5 (button). Callers
 * fill in text through the setters and use the two getters to load the icon image or attach click
 * handling to the button.
 */
package com.dorlelor.adsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelor.adsdk.util.ScreenUtils;

/**
 * 原生广告view
 */
public class NativeAdView extends RelativeLayout {

    private TextView titleView;
    private TextView descriptionView;
    private TextView adLabel;
    private ImageView iconView;
    private AdViewEvents actionView;

    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Every child must exist before layoutViews runs, because the layout rules point at their ids.
     */
    public NativeAdView(Context context, AttributeSet attrs, int defeatStyle) {
        super(context, attrs, defeatStyle);
        titleView = createTitleView(context);
        descriptionView = createDescriptionView(context);
        adLabel = createAdLabel(context);
        iconView = createIconView(context);
        actionView = createActionView(context);

        layoutViews(context);
    }

    private TextView createTitleView(Context context) {
        TextView textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setTextSize(18);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Id 2 is the anchor for the description's BELOW rule.
        textView.setId(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        return textView;
    }

    private TextView createDescriptionView(Context context) {
        TextView textView = new TextView(context);
        textView.setLines(2);
        textView.setTextSize(11);
        textView.setTextColor(Color.DKGRAY);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        return textView;
    }

    private TextView createAdLabel(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(10);
        textView.setText("AD");
        textView.setPadding(10, 0, 10, 0);
        textView.setBackgroundColor(Color.parseColor("#73000000"));
        textView.setTextColor(Color.parseColor("#ff0099cc"));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        return textView;
    }

    private ImageView createIconView(Context context) {
        ImageView imageView = new ImageView(context);
        // Id 1 anchors the RIGHT_OF rules of the title and the description.
        imageView.setId(1);

        return imageView;
    }

    private AdViewEvents createActionView(Context context) {
        AdViewEvents button = new AdViewEvents(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(18);
        // A radius of 0 gives square corners in place of the 5dp corners the button is built with.
        button.setRoundRadius(0);
        // Id 5 anchors the LEFT_OF rules, so the text column ends before the button.
        button.setId(5);

        return button;
    }

    private void layoutViews(Context context) {

        // Sizes are written for a density of 2 and scaled by density/2. At density 3.0 the title
        // width is 400 * 1.5 = 600 px and the row height 110 * 1.5 = 165 px.
        int titleWidth = (int) (400 * (ScreenUtils.getScreenDensity(context) / 2f));
        int rowHeight = (int) (110 * (ScreenUtils.getScreenDensity(context) / 2f));

        RelativeLayout.LayoutParams params = null;
        // The title is added before the icon and button its rules name; RelativeLayout resolves id
        // rules across all children when measuring, so this order works.
        if (titleView != null) {
            params = new RelativeLayout.LayoutParams(titleWidth, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, 1);
            params.addRule(RelativeLayout.LEFT_OF, 5);
            params.leftMargin = (int) (30 * (ScreenUtils.getScreenDensity(context) / 2f));
            params.rightMargin = (int) (10 * (ScreenUtils.getScreenDensity(context) / 2f));
            addView(titleView, params);
        }
        if (descriptionView != null) {
            params = new RelativeLayout.LayoutParams(titleWidth, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, 1);
            params.addRule(RelativeLayout.BELOW, 2);
            params.addRule(RelativeLayout.LEFT_OF, 5);
            params.leftMargin = (int) (30 * (ScreenUtils.getScreenDensity(context) / 2f));
            params.topMargin = (int) (3 * (ScreenUtils.getScreenDensity(context) / 2f));
            params.rightMargin = (int) (10 * (ScreenUtils.getScreenDensity(context) / 2f));

            addView(descriptionView, params);
        }

        if (iconView != null) {
            // The icon is a square whose side equals the row height.
            params = new RelativeLayout.LayoutParams(rowHeight, rowHeight);
            params.leftMargin = (int) (3 * (ScreenUtils.getScreenDensity(context) / 2f));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(iconView, params);
        }

        if (actionView != null) {
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(actionView, params);
        }

        // Added last, so it is drawn above any child it overlaps in the bottom-left corner.
        if (adLabel != null) {
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(adLabel, params);
        }
        this.setBackgroundColor(Color.WHITE);
        // These params fix the height to rowHeight. A parent that adds this view with other params
        // replaces them.
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
    }

    public AdViewEvents getActionView() {
        return this.actionView;
    }

    public ImageView getIconView() {
        return this.iconView;
    }

    public void setCallToAction(String callToAction) {
        if (actionView != null) {
            actionView.setText(callToAction);
        }
    }

    public void setDescription(String description) {
        if (descriptionView != null) {
            descriptionView.setText(description);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
