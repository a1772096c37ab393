package com.dorlelor.adsdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * VideoCache: a header of save time and lifetime makes an entry expire; a full cache evicts the
 * least recently used file.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void anEntryWithAHeaderExpiresAfterItsLifetime() throws Exception {
        VideoCache cache = VideoCache.get(folder.newFolder(), 1000, 10);
        long now = System.currentTimeMillis();
        cache.put("fresh", bytes(now + "-60 fresh payload"));
        cache.put("old", bytes((now - 61000) + "-60 old payload"));
        cache.put("plain", bytes("no header here"));

        assertArrayEquals(bytes("fresh payload"), cache.get("fresh"));
        assertNull(cache.get("old"));
        assertNull("an expired entry is removed", cache.get("old"));
        assertArrayEquals(bytes("no header here"), cache.get("plain"));
    }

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
