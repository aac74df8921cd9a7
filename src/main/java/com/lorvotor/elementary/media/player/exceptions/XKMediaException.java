/*
 * A checked exception with no members beyond its fixed serialization id.
 */
package com.lorvotor.elementary.media.player.exceptions;

public class XKMediaException extends Exception {

    private static final long serialVersionUID = 7234796519009099506L;
}
