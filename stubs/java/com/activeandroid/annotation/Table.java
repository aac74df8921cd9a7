// Stand-in for ActiveAndroid's @Table (library not served): names the SQLite table of a Model class.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The table that holds a Model class. A Model subclass without its own @Table uses the nearest
 * annotated superclass's table (so e.g. a JSON subclass of a stored model is stored with it).
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
