package com.lorvotor.elementary.listener;

import com.lorvotor.elementary.entity.Inference;

/**
 * Told by the player panels about clues: one was picked for preview, the preview ended (the
 * title goes back to the video's), and a panel opened or closed over the player (the fullscreen
 * button is hidden while one is open).
 */
public interface InferenceListener {
    void onInference(Inference inference);

    void onUpdateTitle();

    void onHideFullscreen();

    void onShowFullscreen();
}
