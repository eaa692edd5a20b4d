/*
 * Chart regions, each pairing a fixed index with its label's string resource; JAPAN, WESTERN and
 * KOREA take 0 to 2.
 */
package com.obmetra.crazymusic.presentation.model;

import com.obmetra.crazymusic.R;

import java.io.Serializable;

public enum ChartRegion implements Serializable {
    JAPAN(0, R.string.japan100),
    WESTERN(1, R.string.western100),
    KOREA(2, R.string.korea100);

    public final int index;
    public final int labelRes;

    ChartRegion(int index, int labelRes) {
        this.index = index;
        this.labelRes = labelRes;
    }
}
