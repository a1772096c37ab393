package com.dorlelor.adsdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * DurationFormatter's long form (h:mm:ss, m:ss) and short form (1h02min, 1min, 5s), with the
 * sign before the leading unit.
 */
public class DurationFormatterTest {

    @Test
    public void longAndShortForms() {
        assertEquals("1:02:03", DurationFormatter.formatDuration(3723000L));
        assertEquals("1:05", DurationFormatter.formatDuration(65000L));
        assertEquals("-0:05", DurationFormatter.formatDuration(-5000L));
        assertEquals("1h02min", DurationFormatter.formatDuration(3723000L, true));
        assertEquals("1min", DurationFormatter.formatDuration(65000L, true));
        assertEquals("-5s", DurationFormatter.formatDuration(-5000L, true));
    }
}
