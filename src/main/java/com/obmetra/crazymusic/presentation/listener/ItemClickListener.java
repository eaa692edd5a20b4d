package com.obmetra.crazymusic.presentation.listener;

import android.view.View;

/**
 * pos is the item position. A row click and its delete button have separate callbacks.
 */
public interface ItemClickListener {
    void onItemClick(View v, int pos);
    void onItemDelete(View v, int pos);
}
