package com.lorvotor.elementary.activity;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the image files of a folder of SelectMainActivity: names ending in .jpg, .png or .jpeg.
 */
final class ImageNameFilter implements FilenameFilter {

    private final SelectMainActivity activity;

    ImageNameFilter(SelectMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg");
    }
}
