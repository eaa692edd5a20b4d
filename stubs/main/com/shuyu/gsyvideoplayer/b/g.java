// Stand-in for GSYVideoPlayer's VideoAllCallBack (shortened name b.g; com.shuyu.gsyvideoplayer,
// not served): the callbacks the app overrides. The real names are noted where the stand-in
// player reports them.
package com.shuyu.gsyvideoplayer.b;

import android.widget.SeekBar;

public interface g {
    /** onStartPrepared: preparing has started (state 1). */
    void a(String url, Object... objects);

    /** onPrepared: the source is ready and plays (state 2). */
    void b(String url, Object... objects);

    /** onClickStartIcon: start clicked in state 0. */
    void c(String url, Object... objects);

    /** onClickStartError: start clicked in state 7 or 6. */
    void d(String url, Object... objects);

    /** onClickStop: start clicked while playing (now state 5). */
    void e(String url, Object... objects);

    /** onClickResume: start clicked while paused (now state 2). */
    void g(String url, Object... objects);

    /** onAutoComplete: the source played to its end (state 6), as onAutoCompletion reports. */
    void k(String url, Object... objects);

    /** onTouchScreenSeekVolume; not reported by the stand-in. */
    void p(String url, Object... objects);

    /** onPlayError (state 7): reported when the source is empty. */
    void s(String url, Object... objects);

    /** Not reported by the stand-in. */
    void a();

    /** The player's seek bar moved by the user. */
    void a(SeekBar seekBar, int progress, boolean fromUser);
}
