/*
 * Builds GradientDrawables and flattens a view tree into a list.
 */
package com.dorlelor.adsdk.util;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewUtils {
  public static GradientDrawable createGradient(final GradientDrawable.Orientation orientation, final int[] colors,
      final int gradientType) {
    GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
    // The type is one of GradientDrawable's LINEAR_GRADIENT, RADIAL_GRADIENT or SWEEP_GRADIENT
    // constants.
    gradientDrawable.setGradientType(gradientType);
    Canvas canvas = new Canvas();
    gradientDrawable.draw(canvas);
    canvas.save();
    canvas.restore();
    return gradientDrawable;
  }

  /**
   * Adds the view, then recurses into each child of a ViewGroup, giving depth-first pre-order
   * where a parent precedes its children. A null list returns null and adds nothing; otherwise the
   * given list is filled and returned.
   */
  public static ArrayList<View> collectViews(ArrayList<View> outViews, View view) {
    if (outViews == null) {
      return null;
    }
    outViews.add(view);
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      for (int i = 0, count = viewGroup.getChildCount(); i < count; ++i) {
        collectViews(outViews, viewGroup.getChildAt(i));
      }
    }
    return outViews;
  }
}
