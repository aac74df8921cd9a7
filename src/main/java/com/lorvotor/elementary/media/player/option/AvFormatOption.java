/*
 * An interface for objects that report a name and a value, both as strings.
 */
package com.lorvotor.elementary.media.player.option;

public interface AvFormatOption {
    public String getName();
    public String getValue();
}
