/*
 * Declares one callback that is handed an int index.
 */
package com.obmetra.crazymusic.presentation.listener;

public interface OnIndexSelectedListener {
    void onSongItemClick(int idx);
}
