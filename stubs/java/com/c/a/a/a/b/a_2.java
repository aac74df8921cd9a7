// Stand-in for an obfuscated file/checksum utility (com.c.a.a.a.b.a_2; not served).
// As called: b(InputStream) gives the md5 compared with a stored md5 (SecondSplashActivity);
// c(String) gives the part of a file name that an upload name is built from (AccountEditAvatarActivity).
package com.c.a.a.a.b;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.prefs.BackingStoreException;

import org.apache.commons.codec.digest.DigestUtils;

public final class a_2 {

    private a_2() {
    }

    /**
     * Lower-case hex md5 of everything the stream holds; the stream is closed afterwards.
     * BackingStoreException is declared because the caller catches it (SecondSplashActivity); it is
     * never thrown here.
     */
    public static String b(InputStream in) throws IOException, BackingStoreException {
        try (InputStream stream = in) {
            return DigestUtils.md5Hex(stream);
        }
    }

    /** The file name without folders and without its last extension ("a/avatar.jpg" gives "avatar"). */
    public static String c(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
