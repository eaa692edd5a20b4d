/*
 * A GSY video player with its own layout that can show progress and time in either its own
 * fullscreen widgets or widgets passed in by the caller. init binds the fullscreen widgets after
 * the base class sets up the layout. setFullscreenWidgets swaps the fields the base class updates
 * and reattaches the seek listener, then restarts the progress timer. A double tap presses the
 * fullscreen button, but not in landscape.
 */
package com.obmetra.crazymusic.presentation.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.obmetra.crazymusic.R;

public class VideoView extends StandardGSYVideoPlayer {
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar progressBar;
    private ImageView fullscreenButton;
    private boolean isLandscape = false;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        // The base class inflates this layout, and it must contain every id that bindViews looks
        // up.
        return R.layout.layout_videoview;
    }

    @Override
    protected void init(Context context) {
        // super.init must run first so findViewById finds the views of the inflated layout.
        super.init(context);
        bindViews();
    }

    private void bindViews() {
        progressBar = (SeekBar) findViewById(R.id.fullscreen_progress);
        currentTimeText = (TextView) findViewById(R.id.fullscreen_currenttime);
        totalTimeText = (TextView) findViewById(R.id.fullscreen_totaltime);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        mStartButton.setSoundEffectsEnabled(false);
    }

    /**
     * Landscape points the base fields at this view's own widgets. Portrait uses the caller's
     * widgets and hides the player's widgets. The caller's bar must be non-null in portrait,
     * because it gets a listener below. isLandscape goes to the base class and is also kept here
     * for touchDoubleUp.
     */
    public void setFullscreenWidgets(boolean isLandscape, SeekBar progressBar, TextView currentTimeTextView, TextView totalTimeTextView) {
        setLandscapeState(isLandscape);
        this.isLandscape = isLandscape;
        if (isLandscape) {
            mProgressBar = this.progressBar;
            mCurrentTimeTextView = this.currentTimeText;
            mTotalTimeTextView = this.totalTimeText;
        } else {
            mProgressBar = progressBar;
            mCurrentTimeTextView = currentTimeTextView;
            mTotalTimeTextView = totalTimeTextView;
            hideAllWidget();
        }
        // The listener goes on whichever bar is now active, so seeking works there. touchSurfaceUp
        // and startProgressTimer of the base class follow.
        mProgressBar.setOnSeekBarChangeListener(this);
        touchSurfaceUp();
        startProgressTimer();
    }

    @Override
    protected void touchDoubleUp() {
        // Does nothing in landscape; otherwise a double tap behaves as a click on the fullscreen
        // button.
        if (isLandscape) return;
        getFullscreenButton().performClick();
    }
}
