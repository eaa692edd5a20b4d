package com.obmetra.crazymusic.presentation.listener;

import android.view.View;

/**
 * Callbacks of a text input dialog: shown, closed, and the text entered on confirm.
 */
public interface ItemActionListener {
    void onTextEntered(View view, String text);
    void onClose(View view);
    void onShown();
}
