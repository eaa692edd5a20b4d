/*
 * Two category regions, JAPAN and WESTERN, each with a fixed index and the string resource that
 * labels it.
 */
package com.obmetra.crazymusic.presentation.model;

import com.obmetra.crazymusic.R;

import java.io.Serializable;

public enum Region implements Serializable {
    JAPAN(0, R.string.category_japan),
    WESTERN(1, R.string.category_western);

    public final int index;
    public final int labelRes;

    Region(int index, int labelRes) {
        this.index = index;
        this.labelRes = labelRes;
    }
}
