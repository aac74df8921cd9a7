/*
 * Static helpers for external storage state, folder creation, existence checks, recursive delete
 * and size, and turning a byte count into display text. deleteFile and getDirSize walk a tree
 * depth first through listFiles. For a plain file listFiles returns null, so the same method
 * covers both files and folders.
 */
package com.lorvotor.elementary.utils.file;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件与存储工具类
 */
public class FileSizeUtils {

    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardWritable() {
        return isSdcardMounted() && Environment.getExternalStorageDirectory().canWrite();
    }

    public static void createDir(String path) throws IOException {
        File dir = new File(path);
        // Succeeds when the folder already exists; mkdirs also creates missing parents.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + path);
        }
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a non-empty folder; their results
                // are ignored, so any failure shows up as the folder's own delete returning false.
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Bytes of a file, or of every file below a folder.
     */
    public static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * 1536 gives "1.5KB", 0 gives "0B".
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the last unit is reached: 5 * 1024^4
        // bytes stop at GB and print as 5120GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#.##").format(value) + units[unit];
    }
}
