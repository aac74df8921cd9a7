// Stand-in for SwitchButton 1.x's Configuration (obfuscated com.kyleduo.switchbutton.b; the
// served 2.1.0 has no such class): made from the screen density; the app does not use the result.
package com.kyleduo.switchbutton;

public class b {

    private final float density;

    private b(float density) {
        this.density = density;
    }

    /** A configuration for the given screen density. */
    public static b a(float density) {
        return new b(density);
    }
}
