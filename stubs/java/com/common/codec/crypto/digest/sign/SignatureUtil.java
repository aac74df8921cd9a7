// Stand-in for an unknown signing library (not served). The real algorithm is unknown: this gives a
// deterministic lower-case hex md5 of the text, and the backend replacement does not check it.
package com.common.codec.crypto.digest.sign;

import org.apache.commons.codec.digest.DigestUtils;

public final class SignatureUtil {

    private SignatureUtil() {
    }

    public static String sign(String text) {
        return DigestUtils.md5Hex(text == null ? "" : text);
    }
}
