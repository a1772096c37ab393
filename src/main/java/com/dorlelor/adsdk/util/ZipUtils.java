/*
 * Extracts a zip archive into a destination directory, optionally keeping only entries whose file
 * name contains a suffix, and returns the created files and directories. An entry whose resolved
 * path falls outside the destination, or a directory or file that cannot be prepared, stops
 * extraction and makes the result null; files already written stay on disk. The boolean form
 * reports whether extraction ran to the end.
 */
package com.dorlelor.adsdk.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 下面封装了解压zip格式文件的方法，会返回具体的解压文件信息
 */
public class ZipUtils {

    public static List<File> unzip(File file, File destination, String suffix)
            throws IOException {
        // A null file or destination returns null without opening the archive.
        List<File> files = null;
        if (file == null || destination == null) {
            return files;
        }

        files = new ArrayList<File>();
        // try-with-resources closes the archive on every exit, including the early null returns.
        try (ZipFile zipFile = new ZipFile(file)) { // jdk自带
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String fileName = entry.getName();
                if (!TextUtils.isEmpty(suffix)) {
                    // The match is case-insensitive containment, not an ending check: suffix "PNG"
                    // also keeps an entry whose FileUtils.getFileName result is "a.png.bak".
                    String entryFileName = FileUtils.getFileName(fileName);
                    if (!entryFileName.toLowerCase().contains(suffix.toLowerCase())) {
                        continue;
                    }
                }

                String filePath = destination + File.separator + fileName;
                File outFile = new File(filePath);
                // 拒绝解压到目标目录之外的条目
                if (!outFile.getCanonicalPath().startsWith(destination.getCanonicalPath() + File.separator)) {
                    return null;
                }

                // 不管是否是文件夹类型，一律都会添加的到即将返回的结果列表中
                files.add(outFile);
                if (entry.isDirectory()) {
                    if (!FileUtils.ensureDir(outFile)) {
                        return null;
                    }
                } else {
                    if (!FileUtils.ensureFile(outFile)) {
                        return null;
                    }
                    // 若是文件，则需要读取输入流，写到指定的结果文件中
                    BufferedInputStream in = null;
                    BufferedOutputStream out = null;
                    try {
                        in = new BufferedInputStream(zipFile.getInputStream(entry));
                        out = new BufferedOutputStream(new FileOutputStream(outFile));
                        // Copies in 1 KB chunks; closeQuietly runs on both streams even when a
                        // read or write throws, and that IOException then leaves the method.
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // 解压写文件操作
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        IoUtils.closeQuietly(in, out);
                    }
                }
            }
        }
        return files;
    }

    public static boolean unzip(File file, File destination) throws IOException {
        // Any early null, including an entry outside the destination, gives false; the list of
        // extracted files is discarded.
        return unzip(file, destination, null) != null;
    }
}
