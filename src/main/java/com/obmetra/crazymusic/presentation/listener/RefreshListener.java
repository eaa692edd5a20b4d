/*
 * Declares one no-argument callback, onRefresh.
 */
package com.obmetra.crazymusic.presentation.listener;

public interface RefreshListener {
    void onRefresh();
}
