/*
 * Contract for JSON-side models that can convert themselves into their database model type T.
 */
package com.lorvotor.elementary.modelAdapter;

public interface BaseJsonModel<T> {
    T toDBModel();
}
