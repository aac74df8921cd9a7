/*
 * Holds one boolean compile-time constant, set to true and inlined wherever read.
 */
package com.lorvotor.elementary.media.widget;

public class Pragma
{
	public static final boolean ENABLE_VERBOSE = true;
}
