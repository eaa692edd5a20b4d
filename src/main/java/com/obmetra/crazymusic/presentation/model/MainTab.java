/*
 * Five main tabs, each with an explicit index from 0 to 4 matching its declaration order.
 */
package com.obmetra.crazymusic.presentation.model;

import java.io.Serializable;

public enum MainTab implements Serializable {
    Ranking(0),
    Category(1),
    Search(2),
    Playlist(3),
    Setting(4);

    public final int index;

    MainTab(int index) {
        this.index = index;
    }
}
