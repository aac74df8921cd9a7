/*
 * Exposes one static native method that takes a byte array and returns a string.
 */
package com.lorvotor.elementary.media.player.ffmpeg;

public class FFmpegApi {
    public native static String av_base64_encode(byte[] input);
}
