package com.dorlelor.adsdk.view;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown while the end card's click is handled.
 */
public class LoadingIndicator extends ProgressBar {

    public LoadingIndicator(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
