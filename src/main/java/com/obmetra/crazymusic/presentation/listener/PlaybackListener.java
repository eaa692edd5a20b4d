/*
 * Declares two no-argument callbacks, onStart and onEnd.
 */
package com.obmetra.crazymusic.presentation.listener;

public interface PlaybackListener {
    void onStart();
    void onEnd();
}
