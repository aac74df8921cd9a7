// Stands in for the video decoder's player factory (the native player is a device and is not
// rebuilt here): it hands out the stand-in player view media.video.TextureVideoView.
package com.lorvotor.elementary.media;

import android.content.Context;

import com.lorvotor.elementary.media.video.TextureVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the players of the list screens. init must run first (the Application does it at start);
 * stop stops every player it made that is still alive.
 */
public class PlayerFactory {

    private static Context appContext;

    private static final List<WeakReference<TextureVideoView>> players = new ArrayList<>();

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static TextureVideoView newInstance() {
        TextureVideoView player = new TextureVideoView(appContext);
        players.add(new WeakReference<>(player));
        return player;
    }

    public static void stop() {
        for (WeakReference<TextureVideoView> ref : players) {
            TextureVideoView player = ref.get();
            if (player != null) {
                player.stopPlayback();
            }
        }
        players.clear();
    }
}
