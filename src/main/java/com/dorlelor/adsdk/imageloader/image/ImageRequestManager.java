package com.dorlelor.adsdk.imageloader.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorlelor.adsdk.network.core.Request;
import com.dorlelor.adsdk.network.core.RequestError;
import com.dorlelor.adsdk.network.core.RequestListeners;
import com.dorlelor.adsdk.util.NetworkManager;

/**
 * Loads a url's bitmap through the SDK's queue, keeping it in the given cache.
 */
public class ImageRequestManager {
    private final NetworkManager queue;
    private final BitmapCacheAdapter cache;

    public interface BitmapCacheAdapter {
        Bitmap get(String url);

        void put(String url, Bitmap bitmap);
    }

    public interface ImageLoadListener {
        void onError(RequestError error);

        void onImageLoaded(ImageResult response, boolean isImmediate);
    }

    public static class ImageResult {
        private final Bitmap bitmap;

        ImageResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public ImageRequestManager(NetworkManager queue, BitmapCacheAdapter cache) {
        this.queue = queue;
        this.cache = cache;
    }

    /**
     * A cached bitmap is handed on at once (isImmediate true); otherwise it is fetched, cached
     * and handed on from the main thread.
     */
    public void load(final String url, final ImageLoadListener listener) {
        Bitmap cached = cache.get(url);
        if (cached != null) {
            listener.onImageLoaded(new ImageResult(cached), true);
            return;
        }
        queue.add(new Request<Bitmap>(0, url, new RequestListeners.ResponseListener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                cache.put(url, bitmap);
                listener.onImageLoaded(new ImageResult(bitmap), false);
            }
        }, new RequestListeners.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                listener.onError(error);
            }
        }) {
            @Override
            public Bitmap parseResponse(byte[] data) throws RequestError {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    throw new RequestError("not an image: " + url);
                }
                return bitmap;
            }
        });
    }
}
