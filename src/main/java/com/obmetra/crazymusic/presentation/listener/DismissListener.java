/*
 * Declares one no-argument callback, onConfirm.
 */
package com.obmetra.crazymusic.presentation.listener;

public interface DismissListener {
    void onConfirm();
}
