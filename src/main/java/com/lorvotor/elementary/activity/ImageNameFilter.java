package com.lorvotor.elementary.activity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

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
        String lower = filename.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".jpeg");
    }
}
