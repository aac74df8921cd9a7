/*
 * Plain holder for one cover image's original link and its 1080, 720 and 640 variants.
 */
package com.lorvotor.elementary.modelAdapter;

/**
 *  封面
 */
public class Cover {
    public String origin;
    public String x1080;
    public String x720;
    public String x640;
}
