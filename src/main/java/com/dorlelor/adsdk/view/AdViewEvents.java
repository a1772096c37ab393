/*
 * A FrameLayout that wraps one full-size green Button and gives it a pressed look by swapping its
 * background drawable from this class's own touch handler. The touch handler only repaints and
 * returns false, so the Button still runs its normal click handling. That click lands in onClick
 * and is forwarded to the ViewClickListener. The text setters pass straight through to the inner
 * Button.
 */
package com.dorlelor.adsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorlelor.adsdk.exception.ErrorReporter;
import com.dorlelor.adsdk.util.ScreenUtils;

/**
 * 按钮view
 */
@SuppressLint("ClickableViewAccessibility")
public class AdViewEvents extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    private Button button;
    private ViewClickListener clickListener;
    /**
     * Corner radius in pixels for backgrounds built in onTouch and setRoundRadius; it starts at 0
     * until setRoundRadius is called.
     */
    private int roundRadius = 0;

    public AdViewEvents(Context context) {
        this(context, null);
    }

    public AdViewEvents(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The two shorter constructors both end here with a default style of -1; the button is
     * created, wired to this view's touch and click handlers, and added as the only child.
     */
    public AdViewEvents(Context context, AttributeSet attrs, int defeatStyle) {
        super(context, attrs, defeatStyle);
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        button = createButton(context);
        button.setGravity(Gravity.CENTER);
        if (button != null) {
            button.setOnTouchListener(this);
            button.setOnClickListener(this);
            addView(button);
        }
    }

    /**
     * Builds a new GradientDrawable on each call with a solid fill, rounded corners of the given
     * pixel radius and a stroke strockWidth pixels wide; every caller passes the same colour for
     * fill and stroke.
     */
    private GradientDrawable createBackground(int round, int fillColor, int strockColor, int strockWidth) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setCornerRadius(round);
        gradientDrawable.setStroke(strockWidth, strockColor);
        return gradientDrawable;
    }

    private Button createButton(Context context) {
        Button button = new Button(context);
        button.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        button.setTextSize(25);
        button.setGravity(Gravity.CENTER);
        // The first background uses 5dp converted to pixels for its corners, in the same resting
        // colour 0xff30c166 that onTouch restores on release.
        button.setBackgroundDrawable(createBackground(ScreenUtils.dpToPx(context, 5),
                0xff30c166, 0xff30c166, 1));
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v == button) {
            if (clickListener != null) {
                clickListener.onButtonClick();
            }
        }
    }

    /**
     * Returning false leaves the event unconsumed, so the Button's own press handling, and through
     * it onClick, still runs after the background swap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == button) {
            switch (event.getAction()) {
                // A press shows the darker 0xff28a456 fill; any exception from building or setting
                // the drawable is reported, not thrown out of touch dispatch.
                case MotionEvent.ACTION_DOWN:
                    try {
                        button.setBackgroundDrawable(createBackground(roundRadius, 0xff28a456, 0xff28a456, 1));
                    } catch (Exception e) {
                        ErrorReporter.getExceptionHandler().handleException(e);
                    }
                    break;
                // Release and cancel both restore the resting colour, so a press dragged off the
                // button does not stay dark.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    try {
                        button.setBackgroundDrawable(createBackground(roundRadius, 0xff30c166, 0xff30c166, 1));
                    } catch (Exception e) {
                        ErrorReporter.getExceptionHandler().handleException(e);
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * This overloads View.setOnClickListener with another parameter type rather than overriding
     * it, so a View.OnClickListener set on this layout is separate and is not called from onClick
     * here.
     */
    public void setOnClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Stores the radius for later touch redraws and repaints the resting background at once, so
     * the new corners show without waiting for a touch.
     */
    public void setRoundRadius(int roundRadius) {
        if (button != null) {
            this.roundRadius = roundRadius;
            button.setBackgroundDrawable(createBackground(roundRadius, 0xff30c166, 0xff30c166, 1));
        }
    }

    public void setText(String text) {
        if (button != null) {
            button.setText(text);
        }
    }

    public void setTextColor(int color) {
        if (button != null) {
            button.setTextColor(color);
        }
    }

    public void setTextSize(float size) {
        if (button != null) {
            button.setTextSize(size);
        }
    }

    /**
     * Receives one call per click on the inner button.
     */
    public interface ViewClickListener {
        void onButtonClick();
    }
}
