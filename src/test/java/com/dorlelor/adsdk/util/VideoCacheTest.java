package com.dorlelor.adsdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * VideoCache: a full cache evicts the least recently used file, and its accounting follows
 * lookups, removals and replacements.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFullCacheEvictsTheLeastRecentlyUsedFile() throws Exception {
        File dir = folder.newFolder();
        VideoCache cache = VideoCache.get(dir, 100, 2);
        assertNull(cache.get("never-stored"));
        Thread.sleep(5);
        cache.put("a", new byte[40]);
        Thread.sleep(5);
        cache.put("b", new byte[40]);
        Thread.sleep(5);
        cache.get("a");
        Thread.sleep(5);
        cache.put("c", new byte[40]);

        assertNull(cache.get("b"));
        assertArrayEquals(new byte[40], cache.get("a"));
        assertArrayEquals(new byte[40], cache.get("c"));
    }

    @Test
    public void lookupsRemovalsAndReplacementsKeepTheLimitsAndAnOversizedValueIsStored() throws Exception {
        final VideoCache cache = VideoCache.get(folder.newFolder(), 100, 2);
        Thread.sleep(50);
        assertNull(cache.get("never-stored"));
        Thread.sleep(5);
        cache.put("a", new byte[60]);
        cache.put("a", new byte[60]);
        assertArrayEquals(new byte[60], cache.get("a"));
        cache.remove("a");
        cache.put("b", new byte[60]);
        cache.put("c", new byte[30]);
        Thread.sleep(5);
        assertArrayEquals(new byte[60], cache.get("b"));
        Thread.sleep(5);
        cache.put("d", new byte[10]);
        assertNull(cache.get("c"));

        // on a daemon thread, so that a put that never ends fails the test and not the build
        Thread put = new Thread(() -> cache.put("e", new byte[150]));
        put.setDaemon(true);
        put.start();
        put.join(5000);
        assertFalse(put.isAlive());
        assertArrayEquals(new byte[150], cache.get("e"));
    }
}
