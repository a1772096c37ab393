/*
 * End card for a video ad. It decodes the ad's cover image and icon from file paths, shows the
 * title, description and call to action, and lays them out in one of two styles chosen by screen
 * orientation. Building it also records the ad's package name through AdShowRecord. A tap on the
 * action button runs the ad's click handling and sends a broadcast; that tap and close taps are
 * then reported to the EndClickListener. A dim loading overlay sits above everything and is hidden
 * by default.
 */
package com.dorlelor.adsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelor.adsdk.innermodel.VideoAd;
import com.dorlelor.adsdk.a.AdShowRecord;
import com.dorlelor.adsdk.util.BitmapUtils;
import com.dorlelor.adsdk.util.ScreenUtils;
import com.dorlelor.adsdk.util.ViewUtils;

/**
 * video结束view
 */
public class VideoEndView extends RelativeLayout implements View.OnClickListener {

    /**
     * The ad that supplies images and text; it must be non-null, because setupViews reads from it
     * without a check.
     */
    private VideoAd ad;
    /**
     * Decoded once in setupViews and held for the life of the view.
     */
    private Bitmap topBitmap;
    private Bitmap iconBitmap;
    /**
     * Full-size dim layer with a centred LoadingIndicator; onButtonClick toggles its visibility.
     */
    private RelativeLayout mLytLoading;
    public EndClickListener mOnClickListener;

    /**
     * Set from ScreenUtils.getOrientation in the constructor; only portrait and landscape get a layout.
     */
    private int mLayoutStyle = 4;
    public TextView mVideoTitleText, mVideoDescriptionText;
    public TextView mVideoFlagText;
    public ImageView mVideoTopBannerImage, mVideoAdIcon;
    public AdViewEvents mVideoActionBtn;
    public CloseButton mVideoClose;
    /**
     * Nine black colours whose alpha steps down from 0x66 to 0 by 0x0D, passed with BOTTOM_TOP
     * orientation to ViewUtils.createGradient for the landscape bottom strip.
     */
    private int[] colors = new int[]{
            0x66000000, 0x59000000, 0x4D000000, 0x40000000, 0x33000000, 0x26000000, 0x1A000000, 0x0D000000, 0x00000000};

    public VideoEndView(Context context, VideoAd ad) {
        this(context, ad, null);
    }

    public VideoEndView(Context context, VideoAd ad,
                        AttributeSet attrs) {
        this(context, ad, attrs, -1);
    }

    public VideoEndView(Context context, VideoAd ad, AttributeSet attrs, int defeatStyle) {
        super(context, attrs, defeatStyle);
        this.ad = ad;
        // Orientation is read once, so the card keeps this layout after a rotation until a new end
        // view is built.
        mLayoutStyle = ScreenUtils.getOrientation(context);
        setupViews(context, mLayoutStyle);
    }

    private ImageView createCoverImage(Context context) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return image;
    }

    /**
     * Every child is created first and then placed by the style for this orientation. For any
     * value other than portrait or landscape none of them is added, yet their text and images are still set
     * below.
     */
    private void setupViews(Context context, int orientation) {
        mVideoTitleText = createTitleText(context, orientation);
        mVideoDescriptionText = createDescriptionText(context, orientation);
        mVideoFlagText = createFlagText(context);
        mVideoTopBannerImage = createCoverImage(context);
        mVideoAdIcon = createImage(context);
        mVideoActionBtn = createActionButton(context);
        mVideoClose = createCloseView(context);
        // The overlay is added after the style's children, so it is drawn over all of them.
        mLytLoading = (RelativeLayout) createLoadingOverlay(context);
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                layoutStyleOne(context, mVideoTitleText, mVideoTopBannerImage, mVideoDescriptionText, mVideoAdIcon,
                        mVideoActionBtn, mVideoFlagText, mVideoClose);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                layoutStyleTwo(context, mVideoTitleText, mVideoTopBannerImage, mVideoDescriptionText, mVideoAdIcon,
                        mVideoActionBtn, mVideoFlagText, mVideoClose);
                break;
            default:
                break;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mLytLoading, params);
        mLytLoading.setVisibility(GONE);
        // Both paths come from the ad for this context, and whatever BitmapUtils returns is set on
        // the views as it is.
        topBitmap = BitmapUtils.decodeFile(ad.findCoverImagePath(context));
        iconBitmap = BitmapUtils.decodeFile(ad.findIconPath(context));
        mVideoTopBannerImage.setImageBitmap(topBitmap);
        mVideoAdIcon.setImageBitmap(iconBitmap);
        mVideoTitleText.setText(ad.getTitle());
        mVideoDescriptionText.setText(ad.getDescription());
        mVideoActionBtn.setText(ad.getCallToAction());
        // Each end view built records the ad's package name as the last shown ad, even when no
        // layout style applied.
        AdShowRecord.recordLastShowAd(context, ad.getPackageName());
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Portrait style: every child sits directly in this RelativeLayout and gets ids 1 to 7, so
     * each can hang below the one above it.
     */
    private void layoutStyleOne(Context context, View titleText, View mVideoTopBannerImage,
                                View mVideoDescriptionText, View mVideoAdIcon, View mVideoActionBtn,
                                View mVideoFlagText, View mVideoClose) {
        // The banner spans the screen width at a 2:1 ratio; a 1080 px wide screen gives a 1080 by
        // 540 px banner.
        float screenWidth = ScreenUtils.getScreenWidth(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) screenWidth,
                (int) (screenWidth / 2f));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mVideoTopBannerImage.setId(1);
        addView(mVideoTopBannerImage, params);

        int iconSize = ScreenUtils.dpToPx(context, 64f);
        params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        params.topMargin = ScreenUtils.dpToPx(context, 40f);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Icon, title and description each sit below the previous id, so a taller banner pushes
        // the whole column down.
        params.addRule(RelativeLayout.BELOW, 1);
        mVideoAdIcon.setId(2);
        addView(mVideoAdIcon, params);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, 2);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = ScreenUtils.dpToPx(context, 24f);
        titleText.setId(3);
        addView(titleText, params);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(ScreenUtils.dpToPx(context, 24f),
                ScreenUtils.dpToPx(context, 20f), ScreenUtils.dpToPx(context, 24f), 0);
        params.addRule(RelativeLayout.BELOW, 3);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mVideoDescriptionText.setId(4);
        addView(mVideoDescriptionText, params);

        // The button is pinned 48dp above the bottom edge, apart from the column above it.
        int btnWidth = ScreenUtils.dpToPx(context, 320f);
        int btnHeight = ScreenUtils.dpToPx(context, 50f);
        params = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = ScreenUtils.dpToPx(context, 48f);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mVideoActionBtn.setId(5);
        addView(mVideoActionBtn, params);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mVideoFlagText.setId(6);
        addView(mVideoFlagText, params);

        // The close button's side is an eighth of the screen width; a 1080 px screen gives a 135
        // px square.
        int close_size = (int) (ScreenUtils.getScreenWidth(context) / 8f);
        params = new RelativeLayout.LayoutParams(close_size, close_size);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mVideoClose.setId(7);
        addView(mVideoClose, params);
    }

    private ImageView createImage(Context context) {
        return new ImageView(context);
    }

    /**
     * Size and colour follow orientation: black 18sp in portrait on the white card, white 20sp in
     * landscape over the banner; any other value keeps TextView defaults.
     */
    private TextView createTitleText(Context context, int orientation) {
        TextView newText = new TextView(context);
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                newText.setTextSize(18);
                newText.setTextColor(Color.BLACK);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                newText.setTextSize(20);
                newText.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }
        newText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        newText.setLines(1);
        newText.setEllipsize(TextUtils.TruncateAt.END);
        newText.setGravity(Gravity.CENTER);

        return newText;
    }

    /**
     * Landscape style: the banner fills the card, and a 120dp strip along the bottom holds a row
     * of icon, text column and button over a dark gradient. Only the banner gets an id, since the
     * rest sit inside LinearLayouts.
     */
    private void layoutStyleTwo(Context context, View titleText, View mVideoTopBannerImage, View mVideoDescriptionText,
                                View mVideoAdIcon, View mVideoActionBtn, View mVideoFlagText, View mVideoClose) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mVideoTopBannerImage.setId(1);
        addView(mVideoTopBannerImage, params);

        LinearLayout bottomContainer = (LinearLayout) createLinearLayout(context);
        bottomContainer.setOrientation(LinearLayout.HORIZONTAL);
        bottomContainer.setGravity(Gravity.CENTER_VERTICAL);

        int iconSize = ScreenUtils.dpToPx(context, 64f);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        contentParams.leftMargin = ScreenUtils.dpToPx(context, 24f);
        bottomContainer.addView(mVideoAdIcon, contentParams);

        // Title and description stack in a column fixed at 330dp wide, with 16dp on each side.
        LinearLayout textVerticalView = (LinearLayout) createLinearLayout(context);
        textVerticalView.setOrientation(LinearLayout.VERTICAL);
        textVerticalView.addView(titleText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = ScreenUtils.dpToPx(context, 6f);
        textVerticalView.addView(mVideoDescriptionText, param);

        int textVerticalViewWidth = ScreenUtils.dpToPx(context, 330f);
        LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(
                textVerticalViewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout_param.setMargins(ScreenUtils.dpToPx(context, 16f), 0, ScreenUtils.dpToPx(context, 16f), 0);
        bottomContainer.addView(textVerticalView, layout_param);

        int btnWidth = ScreenUtils.dpToPx(context, 128f);
        int btnHeight = ScreenUtils.dpToPx(context, 48f);
        LinearLayout.LayoutParams b_params = new LinearLayout.LayoutParams(btnWidth, btnHeight);
        b_params.rightMargin = ScreenUtils.dpToPx(context, 20f);
        bottomContainer.addView(mVideoActionBtn, b_params);

        // This holds the 120dp strip. The row is pinned to its bottom with a 16dp margin, so spare
        // height stays above the row under the gradient.
        RelativeLayout bottomOutContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.bottomMargin = ScreenUtils.dpToPx(context, 16f);
        bottomOutContainer.addView(bottomContainer, bottomParams);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 120f));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottomOutContainer, params);

        bottomOutContainer.setBackgroundDrawable(ViewUtils.createGradient(
                GradientDrawable.Orientation.BOTTOM_TOP, colors, GradientDrawable.LINEAR_GRADIENT));

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The flag goes to the top left here instead of the portrait style's bottom left.
        addView(mVideoFlagText, params);

        // A sixteenth of the screen width; a 1920 px wide screen gives a 120 px square.
        int close_size = (int) (ScreenUtils.getScreenWidth(context) / 16f);
        params = new RelativeLayout.LayoutParams(close_size, close_size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(mVideoClose, params);
    }

    /**
     * Portrait shows up to four centred grey lines, landscape one white line, and both end with an
     * ellipsis when cut.
     */
    private TextView createDescriptionText(Context context, int orientation) {
        TextView newText = new TextView(context);
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                newText.setTextSize(14);
                newText.setGravity(Gravity.CENTER);
                newText.setTextColor(Color.parseColor("#737373"));
                newText.setMaxLines(4);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                newText.setTextSize(16);
                newText.setLines(1);
                newText.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }
        newText.setEllipsize(TextUtils.TruncateAt.END);

        return newText;
    }

    /**
     * context is final so the anonymous listener can use it when the button is tapped.
     */
    private AdViewEvents createActionButton(final Context context) {
        AdViewEvents actionBtn = new AdViewEvents(context);
        actionBtn.setTextColor(Color.WHITE);
        actionBtn.setTextSize(20);
        actionBtn.setRoundRadius(ScreenUtils.dpToPx(context, 5f));
        actionBtn.setOnClickListener(new AdViewEvents.ViewClickListener() {

            @Override
            public void onButtonClick() {
                // The overlay is shown and hidden around handleClick within the same call. The
                // com.dorlelor.video.clicked broadcast then goes out on every click.
                if (mLytLoading != null) {
                    mLytLoading.setVisibility(VISIBLE);
                }
                ad.handleClick(context);
                if (mLytLoading != null) {
                    mLytLoading.setVisibility(GONE);
                }
                Intent intent = new Intent();
                intent.setAction("com.dorlelor.video.clicked");
                context.sendBroadcast(intent);
                // Passing the button lets the EndClickListener see the action button as the
                // clicked view, after handleClick and the broadcast have run.
                onClick(mVideoActionBtn);
            }
        });

        return actionBtn;
    }

    private CloseButton createCloseView(Context context) {
        CloseButton closeView = new CloseButton(context);
        // Close taps go through this view's onClick to the EndClickListener.
        closeView.setOnClickListener(this);

        return closeView;
    }

    private TextView createFlagText(Context context) {
        TextView newText = new TextView(context);
        newText.setBackgroundColor(Color.parseColor("#73000000"));
        newText.setTextSize(10);
        newText.setTextColor(Color.WHITE);
        newText.setGravity(Gravity.CENTER);
        // The "AD" text sits in a fixed 24 by 14 dp box.
        newText.setWidth(ScreenUtils.dpToPx(context, 24f));
        newText.setHeight(ScreenUtils.dpToPx(context, 14f));
        newText.setText("AD");

        return newText;
    }

    private ViewGroup createLoadingOverlay(Context context) {
        RelativeLayout view = new RelativeLayout(context);
        // Black at alpha 0x66 dims the card under the indicator.
        view.setBackgroundColor(0x66000000);
        LoadingIndicator progressBar = new LoadingIndicator(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.addView(progressBar, params);

        return view;
    }

    private ViewGroup createLinearLayout(Context context) {

        return new LinearLayout(context);
    }

    public AdViewEvents getActionBtn() {
        return mVideoActionBtn;
    }

    public ImageView getAdIcon() {
        return mVideoAdIcon;
    }

    public CloseButton getCloseView() {
        return mVideoClose;
    }

    public TextView getDescription() {
        return mVideoDescriptionText;
    }

    public TextView getFlag() {
        return mVideoFlagText;
    }

    public TextView getTitle() {
        return mVideoTitleText;
    }

    public ImageView getTopBanner() {
        return mVideoTopBannerImage;
    }

    public RelativeLayout getmLytLoading() {
        return mLytLoading;
    }

    public EndClickListener getmOnClickListener() {
        return mOnClickListener;
    }

    /**
     * The close view and, once its click is handled, the action button send clicks here.
     */
    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            mOnClickListener.onEndViewClick(v);
        }
    }

    /**
     * Sets the same public field, mOnClickListener, that callers can also assign directly.
     */
    public void setOnEndClickListener(EndClickListener listener) {
        this.mOnClickListener = listener;
    }

    public interface EndClickListener {
        void onEndViewClick(View v);
    }
}
