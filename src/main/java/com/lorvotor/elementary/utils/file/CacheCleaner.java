package com.lorvotor.elementary.utils.file;

import java.io.File;

/**
 * 清理缓存目录：删除目录下的所有文件和子目录，目录本身保留（图片缓存和目录监听还在用它）
 */
public class CacheCleaner {

    /**
     * Deletes everything below dirPath, keeping the folder itself. Returns false when something
     * could not be deleted; a folder that is missing or already empty counts as cleaned.
     */
    public static boolean clean(String dirPath) {
        boolean cleaned = true;
        File[] children = new File(dirPath).listFiles();
        if (children != null) {
            for (File child : children) {
                if (!FileSizeUtils.deleteFile(child)) {
                    cleaned = false;
                }
            }
        }
        return cleaned;
    }
}
