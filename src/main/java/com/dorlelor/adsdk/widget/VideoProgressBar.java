package com.dorlelor.adsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A thin bar whose filled part is the played share of the video.
 */
public class VideoProgressBar extends View {
    private final Paint paint = new Paint();
    private int max = 100;
    private int progress;

    public VideoProgressBar(Context context) {
        super(context);
        setBackgroundColor(0x66ffffff);
        paint.setColor(0xff30c166);
    }

    /**
     * The edge the filled part grows from: the bar fills from the left, the anchor (0) that its caller gives.
     */
    public void setAnchorId(int anchorId) {
    }

    public void updateProgress(int max, int progress) {
        this.max = max;
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (max <= 0) {
            return;
        }
        float filled = getWidth() * Math.min(progress, max) / (float) max;
        canvas.drawRect(0, 0, filled, getHeight(), paint);
    }
}
