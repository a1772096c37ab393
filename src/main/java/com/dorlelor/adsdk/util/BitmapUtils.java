/*
 * Decodes an image file at a path into a Bitmap, returning null when the file is missing or cannot
 * be decoded, and closes the stream in every case.
 */
package com.dorlelor.adsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BitmapUtils {
    public static Bitmap decodeFile(String fileName) {
        Bitmap b = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            b = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fis);
        }

        return b;
    }
}
