/*
 * Names the app's working folders under a mediaapp folder on external storage, keyed by fixed
 * strings. The storage path is read once when the class loads, and the map cannot change
 * afterwards; a key not in it gives null.
 */
package com.lorvotor.elementary.api;

import android.os.Environment;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class AppConfig {
    private static final String externalDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    public static final Map<String, String> workDirs = ImmutableMap.of("WORK_DIR_DOWNLOAD",
            externalDir + "/mediaapp/downloads",
            "WORK_DIR_IMG_CACHE",
            externalDir + "/mediaapp/img_cache",
            "WORK_DIR_OTHER_CACHE",
            externalDir + "/mediaapp/other_cache",
            "WORK_DIR_TMP",
            externalDir + "/mediaapp/tmp",
            "WORK_DIR_CRASH_REPORT",
            externalDir + "/mediaapp/crash_report");
}
