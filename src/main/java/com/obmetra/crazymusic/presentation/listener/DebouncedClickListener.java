/*
 * A click listener that drops any click arriving within 600 ms of the previous one and passes the
 * rest to onThrottledClick.
 */
package com.obmetra.crazymusic.presentation.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;

    public abstract void onThrottledClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastClickTime;
        // Updated even for dropped clicks, so taps kept under 600 ms apart stay dropped. Example:
        // taps at 1000, 1500 and 2200 ms drop the second (500 ms gap) and pass the third (700 ms
        // gap).
        lastClickTime = now;
        if (elapsed <= 600L) return;
        onThrottledClick(v);
    }
}
