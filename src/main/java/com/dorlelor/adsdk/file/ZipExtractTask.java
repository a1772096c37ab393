package com.dorlelor.adsdk.file;

import android.os.AsyncTask;

import com.dorlelor.adsdk.util.ZipUtils;

import java.io.File;
import java.io.IOException;

/**
 * Unpacks a zip file into a directory off the main thread and tells the callback how it went.
 */
public class ZipExtractTask extends AsyncTask<Void, Void, Boolean> {
    private final String zipPath;
    private final String outDirPath;
    private final ExtractCallback callback;

    public interface ExtractCallback {
        void onExtractSuccess();

        void onExtractFailure();
    }

    public ZipExtractTask(String zipPath, String outDirPath, ExtractCallback callback) {
        this.zipPath = zipPath;
        this.outDirPath = outDirPath;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            return ZipUtils.unzip(new File(zipPath), new File(outDirPath));
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            callback.onExtractSuccess();
        } else {
            callback.onExtractFailure();
        }
    }
}
