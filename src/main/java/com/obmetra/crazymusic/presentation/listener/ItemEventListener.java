package com.obmetra.crazymusic.presentation.listener;

import android.view.View;

/**
 * A row tap, the more button and the remove button each report the view and its position.
 */
public interface ItemEventListener {
    void onItemSelected(View v, int pos);
    void onMoreClick(View v, int pos);
    void onRemoveClick(View v, int pos);
}
