/*
 * File helpers on external storage: the storage root path, an existence check, directory creation,
 * and extraction of a zip stream into a directory.
 */
package com.melsatec.roadexame.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Computed once, when the class loads.
     */
    public static String SDPATH = getSDPath() + File.separator;

    /** 外部存储根目录，不以/结尾 */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean checkFilePathExists(String path) {
        return new File(path).exists();
    }

    public static void createDirectory(String path) {
        // The boolean result of mkdirs is dropped, so a failure only shows when a later write
        // fails.
        new File(path).mkdirs();
    }

    /** 把zip流解压到目录destDir下 */
    public static void unzip(InputStream is, String destDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(is);
        byte[] buf = new byte[8192];
        ZipEntry entry;
        try {
            // The canonical form resolves ".." and symbolic links, so the containment check
            // compares real paths.
            String destPath = new File(destDir).getCanonicalPath();
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                String filePath = file.getCanonicalPath();
                // An entry that resolves outside destDir, such as "../x", aborts with IOException;
                // files already written stay. Appending the separator stops "/a/dest" from
                // accepting "/a/destOther".
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates the parent directory even when the archive has no directory entry for
                // it, or lists that entry later.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    while ((n = zis.read(buf)) != -1) out.write(buf, 0, n);
                } finally {
                    // zis.read returns -1 at the end of the current entry, not the archive, so
                    // each file is closed before the next entry starts.
                    out.close();
                }
            }
        } finally {
            // Closing the zip stream also closes the caller's stream.
            zis.close();
        }
    }
}
