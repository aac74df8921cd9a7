/*
 * A generic interface with one method that returns a T, where each implementer chooses T through
 * its type argument.
 */
package com.lorvotor.elementary.model;

public interface BaseDBModel<T> {

    T toJsonModel();

}
