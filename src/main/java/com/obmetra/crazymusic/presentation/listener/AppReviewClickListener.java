/*
 * Declares one no-argument callback, onAppReviewClick.
 */
package com.obmetra.crazymusic.presentation.listener;

public interface AppReviewClickListener {
    void onAppReviewClick();
}
