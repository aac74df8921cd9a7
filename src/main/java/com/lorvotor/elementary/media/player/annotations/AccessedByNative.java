/*
 * Declares a field annotation with no members, kept in class files but not visible through
 * reflection at runtime.
 */
package com.lorvotor.elementary.media.player.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface AccessedByNative {
}
