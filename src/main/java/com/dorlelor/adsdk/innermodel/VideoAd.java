/*
 * A video ad whose assets arrive as a zip at sourceUrl. The zip is kept in a VideoCache byte cache
 * and unpacked under files/video/<cacheName>. load fetches the bytes from the cache or the
 * network, then processVideoStream copies the zip to disk with FileCopyTask and unpacks it with
 * ZipExtractTask. The stored listener then gets onLoaded if video_guide.mp4 exists, or onFailed
 * with a code. On a click, handleClick marks the ad pending and starts the redirect, so the target
 * is stored rather than opened, and completePlayback opens it after the video. Parcels carry Ad's
 * fields first, then this class's.
 */
package com.dorlelor.adsdk.innermodel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorlelor.adsdk.a.AdPreferences;
import com.dorlelor.adsdk.file.FileCopyTask;
import com.dorlelor.adsdk.file.ZipExtractTask;
import com.dorlelor.adsdk.fullscreen.VideoAdManager;
import com.dorlelor.adsdk.exception.ErrorReporter;
import com.dorlelor.adsdk.network.core.RequestError;
import com.dorlelor.adsdk.network.core.RequestListeners;
import com.dorlelor.adsdk.network.request.ByteArrayRequest;
import com.dorlelor.adsdk.track.ImpressionTracker;
import com.dorlelor.adsdk.util.FileUtils;
import com.dorlelor.adsdk.util.IntentLauncher;
import com.dorlelor.adsdk.util.LogUtils;
import com.dorlelor.adsdk.util.NetworkManager;
import com.dorlelor.adsdk.util.UrlChecker;
import com.dorlelor.adsdk.util.VideoCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class VideoAd extends Ad {
    /**
     * A separate CREATOR makes unparcelling produce a VideoAd through the VideoAd Parcel
     * constructor.
     */
    public static final Parcelable.Creator<VideoAd> CREATOR = new Creator<VideoAd>() {
        public VideoAd createFromParcel(Parcel source) {
            return new VideoAd(source);
        }

        public VideoAd[] newArray(int size) {
            return new VideoAd[size];
        }
    };
    private static final String TAG = VideoAd.class.getName();
    private String sourceUrl;
    private String lastUpdateTime;
    /**
     * Distinct from Ad's private createTime: getCreateTime() and the click tracking use Ad's
     * value, not this one.
     */
    private long createTime;
    private boolean completed;
    /**
     * Derived from sourceUrl by parseCacheName; it names the directory that holds the unpacked
     * files.
     */
    private String cacheName;

    private long loadTime;
    private long downloadTime;
    private long playTime;
    private long endTime;
    private long fileSize;

    /**
     * Set when load starts, so that the response handler can measure how long the download took.
     */
    private long loadStartTime;
    private long downloadEndTime;
    private VideoAdManager.VideoLoadListener videoListener;

    /**
     * Reads this class's fields after Ad's, in the order writeToParcel writes them.
     */
    public VideoAd(Parcel in) {
        super(in);
        sourceUrl = in.readString();
        lastUpdateTime = in.readString();
        createTime = in.readLong();
        completed = in.readByte() != 0;
        cacheName = in.readString();
        loadTime = in.readLong();
        downloadTime = in.readLong();
        playTime = in.readLong();
        endTime = in.readLong();
    }

    /**
     * cacheName is computed only after sourceUrl has been read, because parseCacheName depends on
     * it.
     */
    public VideoAd(JSONObject jsonObject) {
        super(jsonObject);
        sourceUrl = jsonObject.optString("source_url");
        lastUpdateTime = jsonObject.optString("last_update_time");
        createTime = System.currentTimeMillis();
        cacheName = parseCacheName();
    }

    /**
     * Reports through ImpressionTracker.trackVideoAd with true, where completePlayback uses false,
     * instead of the plain impression URL list.
     */
    @Override
    public void reportImpression(Context context) {
        ImpressionTracker.trackVideoAd(context, this, true);
        LogUtils.debug(TAG, "postVideoImpression");
    }

    /**
     * The listener is stored on the ad so the later asynchronous steps can reach it; an empty
     * sourceUrl fails at once with code 200.
     */
    public void load(final Context context, final VideoAdManager.VideoLoadListener listener) {
        loadStartTime = System.currentTimeMillis();
        final VideoCache videoCache = VideoCache.get(context);
        videoListener = listener;
        if (!TextUtils.isEmpty(sourceUrl)) {
            // A cache hit skips the network request entirely.
            byte[] cachedData = videoCache.get(sourceUrl);
            if (cachedData == null) {
                ByteArrayRequest request = new ByteArrayRequest(sourceUrl, new RequestListeners.ResponseListener<byte[]>() {

                    @Override
                    public void onResponse(byte[] response) {
                        downloadEndTime = System.currentTimeMillis();
                        // Example: load starts at 1000 ms and the response arrives at 3500 ms, so
                        // downloadTime is 2500.
                        setDownloadTime(downloadEndTime - loadStartTime);

                        // The bytes are cached before processing, and every later failure removes
                        // them again so a retry downloads afresh.
                        videoCache.put(sourceUrl, response);
                        InputStream input = new ByteArrayInputStream(response);
                        processVideoStream(context, videoCache, input);
                    }
                }, new RequestListeners.ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        LogUtils.error(TAG, "Video download fail :" + error.getMessage());
                        videoCache.remove(sourceUrl);
                        notifyLoadFailed(100);
                    }
                });
                request.setTag(sourceUrl);
                NetworkManager.getInstance(context).add(request);
            } else {
                InputStream input = new ByteArrayInputStream(videoCache.get(sourceUrl));
                processVideoStream(context, videoCache, input);
            }
        } else {
            LogUtils.error(TAG, "URL is Invalid");
            notifyLoadFailed(200);
        }
    }


    /**
     * The zip is saved in the video directory under the last segment of the URL's path. If the
     * video is already on disk, the ad is reported loaded without copying. An IOException, such as
     * a malformed sourceUrl, reports code 300.
     */
    private void processVideoStream(final Context context, final VideoCache videoCache,
                                    InputStream inputStream) {
        try {
            final String outDirPath = getVideoDir(context);
            final URL url = new URL(sourceUrl);

            String name = url.getFile();
            name = new File(name).getName();
            final File destZipFile = new File(outDirPath, name);
            // The result of mkdirs is not checked here; a directory that cannot be made shows up
            // later as a copy failure.
            if (!destZipFile.getParentFile().exists()) {
                LogUtils.log(TAG, "make = " + destZipFile.getParentFile().getAbsolutePath());
                destZipFile.getParentFile().mkdirs();
            }

            LogUtils.debug(TAG, "out = " + outDirPath
                    + ", name = " + name
                    + ", mUrl.getFile() = " + url.getFile()
                    + ", file.getAbsolutePath() = " + destZipFile.getAbsolutePath());

            // A video that has already been unpacked makes the copy and extraction unnecessary,
            // and the input stream is then left unread.
            if (isVideoCached(context)) {
                notifyLoaded();
            } else {
                startSaveTask(inputStream, destZipFile, new FileCopyTask.CopyCallback() {
                    @Override
                    public void onCopySuccess() {
                        // Extraction only starts after the copy has succeeded, and it runs on the
                        // thread pool.
                        final ZipExtractTask zipExtractTask = new ZipExtractTask(
                                destZipFile.getAbsolutePath(),
                                outDirPath,
                                new ZipExtractTask.ExtractCallback() {
                                    @Override
                                    public void onExtractSuccess() {
                                        // Successful extraction is not enough: video_guide.mp4
                                        // must exist in the directory, otherwise the load fails
                                        // with code 400.
                                        if (isVideoCached(context)) {
                                            notifyLoaded();
                                        } else {
                                            LogUtils.error(TAG, "Video Source fail");
                                            notifyLoadFailed(400);
                                            videoCache.remove(sourceUrl);
                                        }
                                    }

                                    @Override
                                    public void onExtractFailure() {
                                        LogUtils.error(TAG, "Zip Extractor fail");
                                        notifyLoadFailed(300);
                                        videoCache.remove(sourceUrl);
                                    }
                                });
                        zipExtractTask.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onCopyFailure() {
                        videoCache.remove(sourceUrl);
                        notifyLoadFailed(100);
                    }
                });
            }
        } catch (IOException e) {
            ErrorReporter.getExceptionHandler().handleException(e);
            notifyLoadFailed(300);
        }
    }

    /**
     * Copies the stream to the destination file off the main thread and reports the result to the
     * given callback.
     */
    private void startSaveTask(InputStream inputStream, File dest,
                               FileCopyTask.CopyCallback callback) {
        final FileCopyTask task = new FileCopyTask(inputStream, dest, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void notifyLoaded() {
        if (videoListener != null) {
            videoListener.onLoaded();
        }
    }

    // codes: 100 download or save failed, 200 invalid URL, 300 extraction failed, 400 no video after extraction
    private void notifyLoadFailed(int code) {
        if (videoListener != null) {
            videoListener.onFailed(code);
        }
    }

    /**
     * Checks only the disk, not the byte cache.
     */
    private boolean isVideoCached(Context context) {
        return !TextUtils.isEmpty(findVideoPath(context));
    }

    /**
     * True when either image exists; the video file is not checked.
     */
    public boolean hasCachedAssets(Context context) {
        return !TextUtils.isEmpty(findCoverImagePath(context))
                || !TextUtils.isEmpty(findIconPath(context));
    }

    /**
     * Like the other find methods, returns "" rather than null when the file is missing.
     */
    public String findVideoPath(Context context) {
        final String videoPath = getVideoPath(context);
        if (new File(videoPath).exists()) {
            return videoPath;
        } else {
            return "";
        }
    }

    public String findCoverImagePath(Context context) {
        final String imagePath = getCoverImagePath(context);
        if (new File(imagePath).exists()) {
            return imagePath;
        } else {
            return "";
        }
    }

    public String findIconPath(Context context) {
        final String iconPath = getIconPath(context);
        if (new File(iconPath).exists()) {
            return iconPath;
        } else {
            return "";
        }
    }

    /**
     * The zip must unpack these fixed file names at the top of the ad's directory.
     */
    private String getVideoPath(Context context) {
        return getVideoDir(context) + File.separator + "video_guide.mp4";
    }

    private String getCoverImagePath(Context context) {
        return getVideoDir(context) + File.separator + "cover_image_url.png";
    }

    private String getIconPath(Context context) {
        return getVideoDir(context) + File.separator + "icon_url.png";
    }

    /**
     * Example: cacheName "pack" gives <filesDir>/video/pack; an empty cacheName gives the shared
     * video directory itself.
     */
    private String getVideoDir(Context context) {
        return context.getFilesDir().getAbsolutePath()
                + File.separator
                + "video"
                + File.separator
                + cacheName;
    }

    /**
     * Takes the part of the URL after the last "/", cut at a later ".zip" if there is one.
     * Example: ".../x/pack.zip" gives "pack", ".../x/pack" gives "pack", and ".../x.zip/y" gives
     * "y".
     */
    private String parseCacheName() {
        String name = "";
        if (!TextUtils.isEmpty(sourceUrl)) {
            int startIndex = sourceUrl.lastIndexOf("/");
            int endIndex = sourceUrl.lastIndexOf(".zip");
            name = sourceUrl.substring(startIndex + 1, endIndex > startIndex ? endIndex : sourceUrl.length());
        }
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    /**
     * Removes the whole asset directory for this ad, including the downloaded zip.
     */
    public void deleteCache(Context context) {
        FileUtils.deleteFile(getVideoDir(context));
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getTrackUrl() {
        return clickUrl;
    }

    /**
     * Only jump=1 with redirect=1 sets pending and starts resolving clickUrl now, so
     * RedirectCallback stores the result for completePlayback instead of opening it; click
     * tracking is sent in every case.
     */
    public void handleClick(Context context) {
        if (jump == 1 && redirect == 1) {
            pending = true;
            handleRedirect(context);
        }
        ImpressionTracker.trackEvents(context, getCreateTime(), clickTrackUrls);
    }

    /**
     * A pending ad opens the URL saved under its package name in AdPreferences, or falls back to
     * the package URL; any other ad opens clickUrl in a browser. pending is then cleared, so the
     * next click starts fresh.
     */
    public void completePlayback(Context context) {
        if (pending) {
            String finalUrl = AdPreferences.getString(context, packageName);
            if (!TextUtils.isEmpty(finalUrl)) {
                IntentLauncher.openUri(context, finalUrl);
            } else {
                IntentLauncher.openUri(context, UrlChecker.getPackageUrl(packageName));
            }
        } else {
            IntentLauncher.openBrowser(context, clickUrl);
        }
        pending = false;
        ImpressionTracker.trackVideoAd(context, this, false);
    }

    /**
     * Appends after Ad's fields; the order must match VideoAd(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(sourceUrl);
        dest.writeString(lastUpdateTime);
        dest.writeLong(createTime);
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeString(cacheName);
        dest.writeLong(loadTime);
        dest.writeLong(downloadTime);
        dest.writeLong(playTime);
        dest.writeLong(endTime);
    }


}
