// Stand-in for GSYVideoPlayer's VideoAllCallBack (com.shuyu.gsyvideoplayer, not served): the
// callbacks the app overrides.
package com.shuyu.gsyvideoplayer.listener;

import android.widget.SeekBar;

public interface VideoAllCallBack {
    /** Preparing has started (state 1). */
    void onStartPrepared(String url, Object... objects);

    /** The source is ready and plays (state 2). */
    void onPrepared(String url, Object... objects);

    /** Start clicked in state 0. */
    void onClickStartIcon(String url, Object... objects);

    /** Start clicked in state 7 or 6. */
    void onClickStartError(String url, Object... objects);

    /** Start clicked while playing (now state 5). */
    void onClickStop(String url, Object... objects);

    /** Start clicked while paused (now state 2). */
    void onClickResume(String url, Object... objects);

    /** The source played to its end (state 6), as onAutoCompletion reports. */
    void onAutoComplete(String url, Object... objects);

    /** Not reported by the stand-in. */
    void onTouchScreenSeekVolume(String url, Object... objects);

    /** State 7: reported when the source is empty. */
    void onPlayError(String url, Object... objects);

    /** Not reported by the stand-in. */
    void a();

    /** The player's seek bar moved by the user. */
    void a(SeekBar seekBar, int progress, boolean fromUser);
}
