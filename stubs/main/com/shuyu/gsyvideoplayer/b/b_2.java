// Stand-in for GSYVideoPlayer's GSYSampleCallBack (shortened name b.b_2;
// com.shuyu.gsyvideoplayer, not served): every callback of g, doing nothing.
package com.shuyu.gsyvideoplayer.b;

import android.widget.SeekBar;

public class b_2 implements g {
    @Override
    public void a(String url, Object... objects) {
    }

    @Override
    public void b(String url, Object... objects) {
    }

    @Override
    public void c(String url, Object... objects) {
    }

    @Override
    public void d(String url, Object... objects) {
    }

    @Override
    public void e(String url, Object... objects) {
    }

    @Override
    public void g(String url, Object... objects) {
    }

    @Override
    public void k(String url, Object... objects) {
    }

    @Override
    public void p(String url, Object... objects) {
    }

    @Override
    public void s(String url, Object... objects) {
    }

    @Override
    public void a() {
    }

    @Override
    public void a(SeekBar seekBar, int progress, boolean fromUser) {
    }
}
