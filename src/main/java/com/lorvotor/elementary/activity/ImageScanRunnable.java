/*
 * Runs on a worker thread and fills SelectMainActivity's shared fields: dirs, imageCount,
 * selectedCount and imageDir. selectedPaths serves as the set of folder paths already seen. The
 * activity may read those fields only after the 0x110 message reaches callbackHolder, whose
 * callback shows the grid and the popup. selectedPaths is set to null at the end, so it has to be
 * a fresh set before another run.
 */
package com.lorvotor.elementary.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zhy.bean.ImageFolder;

import java.io.File;

/**
 * Scans MediaStore for jpeg and png images off the main thread, one ImageFolder per folder, the folder with most images first shown; then tells callbackHolder.
 */
final class ImageScanRunnable implements Runnable {

    private final SelectMainActivity activity;

    ImageScanRunnable(SelectMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = activity.getContentResolver();
        // Only jpeg and png rows are requested; the two placeholders are filled in order from the
        // array, and rows come ordered by DATE_MODIFIED.
        Cursor cursor = resolver.query(imageUri, null,
                MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[] { "image/jpeg", "image/png" },
                MediaStore.Images.Media.DATE_MODIFIED);
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
            File parentFile = new File(path).getParentFile();
            // A path with no parent folder is skipped.
            if (parentFile == null)
                continue;
            String dirPath = parentFile.getAbsolutePath();
            // One row per image: each folder counts once.
            if (activity.selectedPaths.contains(dirPath))
                continue;
            activity.selectedPaths.add(dirPath);

            ImageFolder folder = new ImageFolder();
            folder.a(dirPath);
            folder.b(path);
            // The count comes from listing the folder on disk with ImageNameFilter, so it counts
            // every matching file there, whether or not MediaStore has a row for it.
            String[] names = parentFile.list(new ImageNameFilter(activity));
            // list returns null for a folder that can't be read; such a folder stays marked as
            // seen but is never added to dirs.
            if (names == null)
                continue;
            int picSize = names.length;
            activity.imageCount += picSize;
            folder.a(picSize);
            activity.dirs.add(folder);

            // The comparison is strict, so on a tie the folder reached first keeps imageDir;
            // counts 5, 8, 8 leave the first 8-image folder.
            if (picSize > activity.selectedCount) {
                activity.selectedCount = picSize;
                activity.imageDir = parentFile;
            }
        }
        cursor.close();
        activity.selectedPaths = null;

        // 通知Handler扫描图片完成
        activity.callbackHolder.sendEmptyMessage(0x110);
    }
}
