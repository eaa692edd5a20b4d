/*
 * Declares two no-argument callbacks, onShow and onHide.
 */
package com.obmetra.crazymusic.presentation.listener;

public interface ShowHideListener {
    void onShow();
    void onHide();
}
