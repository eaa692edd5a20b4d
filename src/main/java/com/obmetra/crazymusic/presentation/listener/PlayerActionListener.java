/*
 * Declares three no-argument callbacks: play, pause and stop.
 */
package com.obmetra.crazymusic.presentation.listener;

public interface PlayerActionListener {
    void onPlay();
    void onPause();
    void onStop();
}
