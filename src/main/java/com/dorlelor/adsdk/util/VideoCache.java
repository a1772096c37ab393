/*
 * Keeps byte arrays as files in a disk cache keyed by string, evicting least-recently-used files
 * when a byte or file-count limit is passed. put writes the bytes and hands the file to
 * FileLruCache, which evicts the oldest-used files until it fits. get reads a file back, marks it
 * used, and drops it when its optional text header says it has expired. Instances are shared per
 * directory and process, and a background scan sets the starting totals and use times.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class VideoCache {

    /**
     * Keyed by the absolute cache path plus "_" and the process id, so each process gets its own
     * instance per directory.
     */
    private static Map<String, VideoCache> instances = new HashMap<>();

    private FileLruCache fileCache;

    private VideoCache(File cacheDir, long max_size, int max_count) {
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
            }
        }
        fileCache = new FileLruCache(cacheDir, max_size, max_count);
    }

    public static VideoCache get(Context ctx) {
        return get(ctx, "ACache");
    }

    public static VideoCache get(Context ctx, String cacheName) {
        File f = new File(ctx.getCacheDir(), cacheName);
        // Default limits: 50,000,000 bytes and no practical cap on the number of files.
        return get(f, 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    public static VideoCache get(File cacheDir, long max_zise, int max_count) {
        // Concatenating getAbsoluteFile() gives the same string as getAbsolutePath() below, so
        // lookup and insert use one key.
        VideoCache manager = instances.get(cacheDir.getAbsoluteFile() + processSuffix());
        if (manager == null) {
            manager = new VideoCache(cacheDir, max_zise, max_count);
            instances.put(cacheDir.getAbsolutePath() + processSuffix(), manager);
        }
        return manager;
    }

    private static String processSuffix() {
        return "_" + android.os.Process.myPid();
    }

    /**
     * Replaces the key's earlier file. Write errors are only logged; the partial file is deleted
     * and not registered.
     */
    public void put(String key, byte[] value) {
        // Removing first takes the old file out of the totals before the same file name is
        // rewritten. The bytes are stored as given, with no expiry header added.
        remove(key);
        File file = fileCache.newFile(key);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A file deleted after a write error is skipped; any other file is counted by addFile,
            // which may evict older ones.
            if (file.exists()) {
                fileCache.addFile(file);
            }
        }
    }

    /**
     * Reading also marks the file as used now. Data with a header is checked for expiry and, if
     * still valid, returned without the header; data without a header is returned whole. Any
     * exception, such as a non-numeric header field, yields null.
     */
    public byte[] get(String key) {
        RandomAccessFile accessFile = null;
        byte[] buff = null;
        try {
            File file = fileCache.get(key);
            if (!file.exists()) {
                return null;
            }
            boolean removeFile = false;
            accessFile = new RandomAccessFile(file, "r");
            byte[] buffer = new byte[(int) accessFile.length()];
            accessFile.read(buffer);
            if (CacheDataParser.isExpired(buffer)) {
                removeFile = true;
            } else {
                buff = CacheDataParser.stripHeader(buffer);
            }
            if (removeFile) {
                // Closed before remove(key) deletes the file; the finally block closes it again,
                // which has no effect on a closed RandomAccessFile.
                if (accessFile != null) {
                    try {
                        accessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                remove(key);
                return null;
            }
            return buff;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 移除缓存
     *
     * @param key 缓存的键
     * @return 是否删除成功
     */
    public boolean remove(String key) {
        return fileCache.remove(key);
    }

    /**
     * Tracks each file's last-use time plus the running byte and file totals that addFile checks
     * against maxSize and maxCount.
     */
    public class FileLruCache {
        private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());
        protected File directory;
        private final long maxSize;
        private final int maxCount;
        private final AtomicLong currentSize;
        private final AtomicInteger currentCount;

        private FileLruCache(File directory, long maxSize, int maxCount) {
            this.directory = directory;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            this.currentSize = new AtomicLong();
            this.currentCount = new AtomicInteger();
            // The totals start at zero and are set only when the background scan finishes, so
            // limits checked before then see an empty cache.
            calculateCacheSize();
        }

        /**
         * Marks the key's file as used now. A key without a file is not tracked.
         */
        private File get(String key) {
            File file = newFile(key);
            Long currentTTime = System.currentTimeMillis();
            file.setLastModified(currentTTime);
            if (file.exists()) {
                fileTimes.put(file, currentTTime);
            }
            return file;
        }

        private void calculateCacheSize() {
            // 计算当前的缓存大小
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int size = 0;
                    int count = 0;
                    File[] cachedFiles = directory.listFiles();
                    if (cachedFiles != null) {
                        for (File cachedFile : cachedFiles) {
                            size += fileSize(cachedFile);
                            count += 1;
                            // Seeding use times from lastModified, which get and addFile also set,
                            // keeps the eviction order across restarts.
                            fileTimes.put(cachedFile, cachedFile.lastModified());
                        }
                        currentSize.set(size);
                        currentCount.set(count);
                    }
                }
            }).start();
        }

        /**
         * Count is enforced first: room is made for one more file. Then files are evicted until
         * this file's bytes fit, or none is left.
         */
        private void addFile(File file) {
            int currentCount = this.currentCount.get();
            // Each pass evicts one file and lowers the count by one, until one more file fits
            // under maxCount.
            while (currentCount + 1 > maxCount) {
                long freedSize = evictOldest();
                this.currentSize.addAndGet(-freedSize);
                currentCount = this.currentCount.addAndGet(-1);
            }
            this.currentCount.addAndGet(1);
            long size = fileSize(file);
            long currentSize = this.currentSize.get();
            // With maxSize 50,000,000, a total of 49,900,000 and a 300,000-byte file, the oldest
            // files go until the total is at most 49,700,000. The loop stops when nothing is
            // tracked, so a file larger than maxSize is still kept and the total goes above it.
            while (currentSize + size > maxSize && !fileTimes.isEmpty()) {
                long freedSize = evictOldest();
                currentSize = this.currentSize.addAndGet(-freedSize);
            }
            this.currentSize.addAndGet(size);
            Long currentTTime = System.currentTimeMillis();
            file.setLastModified(currentTTime);
            fileTimes.put(file, currentTTime);
        }

        /**
         * Finds the smallest last-use time by a full scan of the map. Iterating a synchronized map
         * needs a lock on the map itself, hence the synchronized block. Returns the size read
         * before deleting, or 0 when nothing is tracked.
         */
        private long evictOldest() {
            File k = null;
            Long v = null;
            long size;
            if (fileTimes.isEmpty())
                return 0;
            synchronized (fileTimes) {
                Set<Map.Entry<File, Long>> entries = fileTimes.entrySet();
                for (Map.Entry<File, Long> entry : entries) {
                    if (k == null) {
                        k = entry.getKey();
                        v = entry.getValue();
                    } else {
                        Long lastValueOfUsage = entry.getValue();
                        if (lastValueOfUsage < v) {
                            k = entry.getKey();
                            v = lastValueOfUsage;
                        }
                    }
                }
            }
            size = fileSize(k);
            // A file that is gone (deleted outside the cache) is dropped too, or it would be picked
            // again and again. A file that cannot be deleted stays tracked.
            if (k.delete() || !k.exists()) {
                fileTimes.remove(k);
            }
            return size;
        }

        private long fileSize(File file) {
            return file.length();
        }

        private File newFile(String key) {
            // The file name is the key's decimal hashCode, possibly negative like "-42", so keys
            // with equal hash codes share one file.
            return new File(directory, key.hashCode() + "");
        }

        private boolean remove(String key) {
            File file = newFile(key);
            long size = fileSize(file);
            boolean deleted = file.delete();
            // Totals drop only for a file that was both deleted and tracked.
            if (deleted && fileTimes.remove(file) != null) {
                currentSize.addAndGet(-size);
                currentCount.addAndGet(-1);
            }
            return deleted;
        }
    }

    /**
     * 缓存数据头部解析工具
     */
    private static class CacheDataParser {
        private static int indexOf(byte[] data, char split) {
            for (int i = 0; i < data.length; ++i) {
                if (data[i] == split) {
                    return i;
                }
            }
            return -1;
        }

        // start <= x < end
        private static byte[] copyRange(byte[] original, int start, int end) {
            int originalLength = original.length;

            if (start > end) {
                throw new IllegalArgumentException(start + " > " + end);
            }

            // An end beyond the array leaves the tail of the result zero-filled.
            byte[] result = new byte[end - start];
            int copyLength = Math.min(originalLength - start, end - start);
            System.arraycopy(original, start, result, 0, copyLength);
            return result;
        }

        /**
         * 判断缓存的String数据是否到期
         *
         * @param data 缓存的String数据
         * @return true：到期了 false：还没有到期
         */
        private static boolean isExpired(byte[] data) {
            // Without a valid header the data never expires.
            String[] times = parseHeader(data);
            if (times == null || times.length != 2) {
                return false;
            }
            String saveTimeString = times[0];
            String deleteAfterString = times[1];
            // Leading zeros are dropped before parsing: "0000000001000" becomes "1000", and with 5
            // seconds to live the entry expires once the clock passes 6000 ms.
            while (saveTimeString.startsWith("0")) {
                saveTimeString = saveTimeString.substring(1, saveTimeString.length());
            }
            long saveTime = Long.valueOf(saveTimeString);
            long deleteAfter = Long.valueOf(deleteAfterString);
            return System.currentTimeMillis() > (saveTime + deleteAfter * 1000);
        }

        /**
         * @param data 读取到的数据
         * @return 格式化后的数据，去掉头部信息
         */
        private static byte[] stripHeader(byte[] data) {
            if (!hasHeader(data)) {
                return data;
            }
            // Skips past the first space: for "0000000001000-5 abc" the index is 16 and "abc" is
            // returned.
            int index = indexOf(data, ' ') + 1;
            return copyRange(data, index, data.length);
        }

        /**
         * A header is a 13-byte save time in ms, '-' at index 13, the seconds to live and a space:
         * "0000000001000-5 abc" has its first space at 15 and 19 bytes, so it qualifies.
         */
        private static boolean hasHeader(byte[] data) {
            if (data == null || data.length <= 15)
                return false;
            if (data[13] != '-')
                return false;
            return indexOf(data, ' ') > 14;
        }

        /**
         * 第一步，先判断是否有头部信息 第二步，将头部信息的时间内容解析出来
         */
        private static String[] parseHeader(byte[] data) {
            if (!hasHeader(data)) {
                return null;
            }
            byte[] timeInfo = copyRange(data, 0, 13);
            String time = new String(timeInfo);
            // The seconds to live run from index 14 up to the first space, "5" in that example.
            byte[] deleteAfterInfo = copyRange(data, 14, indexOf(data, ' '));
            String deleteAfterString = new String(deleteAfterInfo);
            return new String[]{time, deleteAfterString};
        }
    }
}
