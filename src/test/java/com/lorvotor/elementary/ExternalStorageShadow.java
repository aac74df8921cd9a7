package com.lorvotor.elementary;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part: the device's external storage is mounted, as on a phone with its shared
 * storage, from the moment the app's process starts.
 */
@Implements(Environment.class)
public class ExternalStorageShadow extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
