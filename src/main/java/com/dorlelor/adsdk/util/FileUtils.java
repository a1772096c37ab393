package com.dorlelor.adsdk.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static long getFileSize(String path) {
        File file = new File(path);
        return file.isFile() ? file.length() : 0L;
    }

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static boolean deleteFile(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean ensureDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean ensureFile(File file) {
        if (file.isFile()) {
            return true;
        }
        try {
            return ensureDir(file.getParentFile()) && file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
