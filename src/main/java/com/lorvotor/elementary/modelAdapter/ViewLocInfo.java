/*
 * Bundles a Rect, an int position and an int array of left-top coordinates; the constructor stores
 * the references exactly as given.
 */
package com.lorvotor.elementary.modelAdapter;

import android.graphics.Rect;

public class ViewLocInfo {
    public Rect rect;

    public int position;

    public int[] left_top_cordinates;

    public ViewLocInfo(Rect rect, int position, int[] left_top_cordinates){
        this.rect = rect;
        this.position = position;
        this.left_top_cordinates = left_top_cordinates;
    }
}
