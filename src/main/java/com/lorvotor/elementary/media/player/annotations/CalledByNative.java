/*
 * Declares a method annotation, kept in class files but not at runtime, carrying one optional
 * string element.
 */
package com.lorvotor.elementary.media.player.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface CalledByNative {
    String value() default "";
}
