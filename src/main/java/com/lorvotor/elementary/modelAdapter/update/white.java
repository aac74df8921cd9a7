/*
 * Holds per-platform lists: plain strings for ios, string arrays for android.
 */
package com.lorvotor.elementary.modelAdapter.update;

import java.util.List;

public class white {
    public List<String> ios;
    public List<String[]> android;
}
