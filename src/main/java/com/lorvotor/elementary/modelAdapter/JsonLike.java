/*
 * Extends the Like model with a message string returned alongside it.
 */
package com.lorvotor.elementary.modelAdapter;

import com.lorvotor.elementary.model.Like;

public class JsonLike extends Like {
    public String message;
}
