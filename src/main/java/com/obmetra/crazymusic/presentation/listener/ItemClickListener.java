package com.obmetra.crazymusic.presentation.listener;

import android.view.View;

/**
 * pos is the item position. Click and long click have separate callbacks.
 */
public interface ItemClickListener {
    void onItemClick(View v, int pos);
    void onItemLongClick(View v, int pos);
}
