/*
 * Groups the enums for repeat mode, item source type and main tab; shuffle counts as one of the
 * repeat modes.
 */
package com.obmetra.crazymusic.settings;

public class AppEnums
{
    public static enum RepeatMode {
        NONE,
        ALL_REPEAT,
        ONE_REPEAT,
        SHUFFLE
    }

    public static enum SourceType {
        NONE,
        RVIEW,
        LVIEW,
        INDEX,
        DATA,
    }

    public static enum MainTab {
        GENERAL,
        DOWNLOAD,
        FAVORITE,
        PLAYLIST
    }
}
