package com.dorlelor.adsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A round dark button with a white cross, readable on the video and on the white end card.
 */
public class CloseButton extends TextView {

    public CloseButton(Context context) {
        super(context);
        setText("\u00d7");
        setTextSize(22);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0x99000000);
        setBackgroundDrawable(background);
    }
}
