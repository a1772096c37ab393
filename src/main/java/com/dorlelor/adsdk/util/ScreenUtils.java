/*
 * Reads the screen's pixel width, density and orientation, and converts dp to pixels.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
  public static float getScreenWidth(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    // Width in pixels of the default display in its current rotation, returned as a float.
    return metrics.widthPixels;
  }

  public static int dpToPx(Context context, float dp) {
    // Adding 0.5 before the int cast rounds to nearest for positive values: density 1.5 and 11 dp
    // give 16.5 + 0.5, so 17.
    return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
  }

  public static float getScreenDensity(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    return metrics.density;
  }

  public static int getOrientation(Context context) {
    return context.getResources().getConfiguration().orientation;
  }
}
