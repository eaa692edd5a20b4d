/*
 * Three constants, the first being YOUTUBE_MEDIA_NONE.
 */
package com.obmetra.crazymusic.presentation.model2;

public enum MediaType {
    YOUTUBE_MEDIA_NONE,
    YOUTUBE_MEDIA_TYPE_VIDEO,
    YOUTUBE_MEDIA_TYPE_PLAYLIST,
}
