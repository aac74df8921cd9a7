/*
 * Extends XKLike with one extra field, a message string.
 */
package com.lorvotor.elementary.dataAdapter;

import com.lorvotor.elementary.model.XKLike;

public class JsonLike extends XKLike {
    public String message;
}
