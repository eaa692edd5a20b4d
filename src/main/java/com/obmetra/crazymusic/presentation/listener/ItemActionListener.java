package com.obmetra.crazymusic.presentation.listener;

import android.view.View;

/**
 * Item-level callbacks. The action string is free-form and chosen by the caller.
 */
public interface ItemActionListener {
    void onViewAction(View view, String action);
    void onViewClick(View view);
    void onRetry();
}
