/*
 * Loads images from URLs into ImageViews through one lazily built ImageRequestManager that shares
 * the SDK's NetworkManager and keeps decoded bitmaps in an in-memory LRU cache sized at one eighth
 * of the heap. The manager and cache are created on the first load call and reused for the rest of
 * the process.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.dorlelor.adsdk.exception.ErrorReporter;
import com.dorlelor.adsdk.imageloader.image.ImageRequestManager;
import com.dorlelor.adsdk.network.core.RequestError;

/**
 * CacheManager 是 ImageRequestManager 的辅助类，使用内置的 BitmapLruCache 来管理缓存
 */
public class CacheManager {

    private static ImageRequestManager imageRequestManager;

    private static NetworkManager defaultLoader;

    private static NetworkManager loader;

    /**
     * The SDK's one request queue, which load() uses too.
     */
    public static NetworkManager getLoader(Context context) {
        // getLoader and load each fill their own field, but both take it from
        // NetworkManager.getInstance.
        if (defaultLoader == null) {
            defaultLoader = NetworkManager.getInstance(context);
        }
        return defaultLoader;
    }

    public static void load(Context context, final ImageView imageView, String url) {
        try {
            // Created only on the first call; later calls reuse it and do not use their context
            // for it.
            if (loader == null) {
                loader = NetworkManager.getInstance(context);
            }
            if (imageRequestManager == null) {
                imageRequestManager = new ImageRequestManager(loader, new BitmapLruCache());
            }
            if (!TextUtils.isEmpty(url)) {
                // Nothing is requested for a null or empty URL, and onError ignores failures, so
                // the view keeps whatever image it had.
                imageRequestManager.load(url, new ImageRequestManager.ImageLoadListener() {

                    @Override
                    public void onError(RequestError error) {

                    }

                    @Override
                    public void onImageLoaded(ImageRequestManager.ImageResult response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            imageView.setImageBitmap(response.getBitmap());
                        }
                    }
                });
            }
        } catch (Exception e) {
            ErrorReporter.getExceptionHandler().handleException(e);
        }
    }

    /**
     * Sizes are counted in kilobytes, so the capacity passed to LruCache is a kilobyte budget, not
     * an entry count.
     */
    public static class BitmapLruCache extends LruCache<Object, Object> implements ImageRequestManager.BitmapCacheAdapter {

        public BitmapLruCache() {
            this(defaultCacheSize());
        }

        public BitmapLruCache(int sizeInKiloBytes) {
            super(sizeInKiloBytes);
        }

        public static int defaultCacheSize() {
            // With a 256 MB heap, maxMemory is 262144 KB and the cache gets 32768 KB.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            return cacheSize;
        }

        @Override
        protected int sizeOf(Object key, Object value) {
            return sizeOf((String) key, (Bitmap) value);
        }

        protected int sizeOf(String key, Bitmap value) {
            // Row bytes times height, in KB, rounded down: a 100x100 ARGB_8888 bitmap is 400 * 100
            // / 1024 = 39.
            return value.getRowBytes() * value.getHeight() / 1024;
        }

        @Override
        public Bitmap get(String url) {
            return (Bitmap) get((Object) url);
        }

        @Override
        public void put(String url, Bitmap bitmap) {
            put((Object) url, (Object) bitmap);
        }
    }
}
