/*
 * Formats a millisecond duration as clock text, or in a short unit form, keeping a leading minus
 * for negative values.
 */
package com.dorlelor.adsdk.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A helper class for formatting durations.
 */
public class DurationFormatter {
  public static String formatDuration(long durationInMillis) {
    return formatDuration(durationInMillis, false);
  }

  static String formatDuration(long durationInMillis, boolean useShortFormat) {
    boolean isNegative = false;
    if(durationInMillis < 0L){
      isNegative = true;
    }
    durationInMillis = Math.abs(durationInMillis);
    long totalSeconds = durationInMillis / 1000L;
    long second = totalSeconds % 60;
    long totalMinutes = totalSeconds / 60;
    long minute = totalMinutes % 60;
    long hour = totalMinutes / 60;
    // Locale.US keeps ASCII digits, and the "00" pattern pads minutes and seconds to two digits.
    DecimalFormat numberFormat = (DecimalFormat)NumberFormat.getInstance(Locale.US);
    numberFormat.applyPattern("00");
    // Milliseconds are truncated. Long form: 3725000 gives "1:02:05" and -65000 gives "-1:05".
    // Short form: "1h02min", else "1min", else "5s", dropping the smaller units.
    return useShortFormat?(hour > 0L? (isNegative ? "-": "")+hour + "h" + numberFormat.format(minute) + "min":(minute > 0L? (isNegative ? "-": "")+minute + "min":(isNegative ? "-": "")+second + "s")):(hour > 0L? (isNegative ? "-": "")+hour + ":" + numberFormat.format(minute) + ":" + numberFormat.format(second):(isNegative ? "-": "")+minute + ":" + numberFormat.format(second));
  }
}
