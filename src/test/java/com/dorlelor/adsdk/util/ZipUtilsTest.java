package com.dorlelor.adsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * ZipUtils extracts a video zip under its destination and refuses an entry that would land
 * outside it; neither it nor BitmapUtils, which decodes the unpacked images, leaves a file open.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File zip(String... names) throws Exception {
        File file = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void extractsUnderTheDestinationAndRefusesAnEntryOutsideIt() throws Exception {
        File dest = folder.newFolder("dest");
        assertEquals(2, ZipUtils.unzip(zip("video/", "video/ad.mp4"), dest, null).size());
        assertEquals(12, new File(dest, "video/ad.mp4").length());

        assertNull(ZipUtils.unzip(zip("../dest2/evil.txt"), dest, null));
        assertFalse(new File(folder.getRoot(), "dest2/evil.txt").exists());
    }

    @Test
    public void unzippingAndDecodingTheCoverLeaveNoFileOpen() throws Exception {
        File zip = zip("cover_image_url.png");
        File dest = folder.newFolder("video");
        ZipUtils.unzip(zip, dest, null);
        File cover = new File(dest, "cover_image_url.png");
        BitmapUtils.decodeFile(cover.getPath());
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(zip.getCanonicalPath(), fd.getCanonicalPath());
            assertNotEquals(cover.getCanonicalPath(), fd.getCanonicalPath());
        }
    }
}
