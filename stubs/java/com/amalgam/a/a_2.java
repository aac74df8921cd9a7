// Stand-in for an Amalgam file helper (obfuscated com.amalgam.a.a_2, not served): makes sure a
// directory exists, creating it and its parents when missing.
package com.amalgam.a;

import java.io.File;

public class a_2 {

    private a_2() {
    }

    /** True when dir exists as a directory afterwards. */
    public static boolean a(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.isDirectory();
    }
}
