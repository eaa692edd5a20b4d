// Stand-in for GSYVideoPlayer's GSYVideoManager (shortened name b_2; com.shuyu.gsyvideoplayer,
// not served). The stand-in players share no media player, so there is nothing to release.
package com.shuyu.gsyvideoplayer;

public class b_2 {
    /** releaseAllVideos() */
    public static void g() {
    }
}
