package com.dorlelor.adsdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * VideoCache: a full cache evicts the least recently used file.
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
}
