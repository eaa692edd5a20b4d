package com.obmetra.crazymusic.presentation.listener;

import android.view.View;

/**
 * Selection, removal and move each report the view and its position.
 */
public interface ItemEventListener {
    void onItemSelected(View v, int pos);
    void onItemRemoved(View v, int pos);
    void onItemMoved(View v, int pos);
}
