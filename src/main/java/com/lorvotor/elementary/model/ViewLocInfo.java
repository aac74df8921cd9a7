/*
 * Holds a view's rectangle, its position and a coordinate array; the Rect and the array are kept
 * by reference, so later changes by the caller show through.
 */
package com.lorvotor.elementary.model;

import android.graphics.Rect;

public class ViewLocInfo {
	public Rect rect;
	public int position;
	public int[] left_top_cordinates;
		
	public ViewLocInfo(Rect rect, int position, int[] left_top_cordinates) {
		super();
		this.rect = rect;
		this.position = position;
		this.left_top_cordinates = left_top_cordinates;
	}
}
