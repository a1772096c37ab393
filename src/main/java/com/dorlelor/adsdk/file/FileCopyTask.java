package com.dorlelor.adsdk.file;

import android.os.AsyncTask;

import com.dorlelor.adsdk.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream into a file off the main thread and tells the callback how it went.
 */
public class FileCopyTask extends AsyncTask<Void, Void, Boolean> {
    private final InputStream input;
    private final File dest;
    private final CopyCallback callback;

    public interface CopyCallback {
        void onCopySuccess();

        void onCopyFailure();
    }

    public FileCopyTask(InputStream input, File dest, CopyCallback callback) {
        this.input = input;
        this.dest = dest;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(input, out);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            callback.onCopySuccess();
        } else {
            callback.onCopyFailure();
        }
    }
}
