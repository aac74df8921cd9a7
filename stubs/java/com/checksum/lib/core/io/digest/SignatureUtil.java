// Stand-in for an unknown checksum library (not served): md5 of a stream through commons-codec.
package com.checksum.lib.core.io.digest;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

public final class SignatureUtil {

    private SignatureUtil() {
    }

    /** Lower-case hex md5 of everything the stream holds; the stream is closed afterwards. */
    public static String md5(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return DigestUtils.md5Hex(stream);
        }
    }
}
