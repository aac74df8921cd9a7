/*
 * Declares one callback that loads a library given its name.
 */
package com.lorvotor.elementary.media.player;

public interface XKLibLoader {
	 void loadLibrary(String libName);
}
