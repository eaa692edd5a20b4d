// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): it
// inflates the control layout from getLayoutId(), keeps the source set by setUp and runs the
// player states (0 normal, 1 preparing, 2 playing, 5 paused, 6 completed, 7 error) with their callbacks, but
// decodes and draws no video; the thumb view stays on show.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    protected View mStartButton;
    protected RelativeLayout mThumbImageViewLayout;
    protected SeekBar mProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable prepared = this::onPrepared;
    private VideoAllCallBack mVideoAllCallBack;
    private String mUrl;
    private String mTitle;
    private int mCurrentState = 0;
    private boolean mPauseBeforePrepared;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 0 here, so a subclass that does not override it gets no controls; the library returns its
     * standard control layout.
     */
    public int getLayoutId() {
        return 0;
    }

    protected void init(Context context) {
        if (getLayoutId() != 0) {
            View.inflate(context, getLayoutId(), this);
        }
        mStartButton = findById("start");
        mThumbImageViewLayout = findById("thumb");
        if (mStartButton != null) {
            mStartButton.setOnClickListener(v -> clickStartIcon());
        }
    }

    // The control layout is the app's, so the library's view ids are looked up by name.
    @SuppressWarnings("unchecked")
    private <T extends View> T findById(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : (T) findViewById(id);
    }

    /**
     * cacheWithPlay is ignored here, where the library caches the source while it plays; nothing
     * is loaded until startPlayLogic.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        handler.removeCallbacks(prepared);
        mUrl = url;
        mTitle = title;
        mPauseBeforePrepared = false;
        mCurrentState = 0;
        return true;
    }

    public void startPlayLogic() {
        prepareVideo();
    }

    protected void prepareVideo() {
        handler.removeCallbacks(prepared);
        mPauseBeforePrepared = false;
        if (TextUtils.isEmpty(mUrl)) {
            mCurrentState = 7;
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
            }
            return;
        }
        mCurrentState = 1;
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        }
        // onPrepared follows on the next main-loop turn, where the library waits for its media
        // player to finish preparing the source.
        handler.post(prepared);
    }

    private void onPrepared() {
        if (mCurrentState != 1) {
            return;
        }
        mCurrentState = 2;
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
        if (mPauseBeforePrepared) {
            mPauseBeforePrepared = false;
            onVideoPause();
        }
    }

    protected void clickStartIcon() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        if (mCurrentState == 0 || mCurrentState == 7 || mCurrentState == 6) {
            if (mVideoAllCallBack != null) {
                if (mCurrentState == 0) {
                    mVideoAllCallBack.onClickStartIcon(mUrl, mTitle, this);
                } else {
                    mVideoAllCallBack.onClickStartError(mUrl, mTitle, this);
                }
            }
            prepareVideo();
        } else if (mCurrentState == 2) {
            mCurrentState = 5;
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
            }
        } else if (mCurrentState == 5) {
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
            }
            mCurrentState = 2;
        }
    }

    /** The source has played to its end (state 6); the host reports this, nothing is decoded. */
    public void onAutoCompletion() {
        if (mCurrentState != 2) {
            return;
        }
        mCurrentState = 6;
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    public void onVideoPause() {
        if (mCurrentState == 1) {
            mPauseBeforePrepared = true;
        } else if (mCurrentState == 2) {
            mCurrentState = 5;
        }
    }

    public void onVideoReset() {
        handler.removeCallbacks(prepared);
        mPauseBeforePrepared = false;
        mCurrentState = 0;
    }

    public void release() {
        handler.removeCallbacks(prepared);
        mPauseBeforePrepared = false;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Always this view here; the library returns its full-screen player while one is shown.
     */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public View getStartButton() {
        return mStartButton;
    }

    public ImageView getBackButton() {
        return findById("back");
    }

    public ImageView getFullscreenButton() {
        return findById("fullscreen");
    }

    public void setThumbImageView(View view) {
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.removeAllViews();
            mThumbImageViewLayout.addView(view, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public View getThumbImageView() {
        return mThumbImageViewLayout == null ? null : mThumbImageViewLayout.getChildAt(0);
    }

    public RelativeLayout getThumbImageViewLayout() {
        return mThumbImageViewLayout;
    }

    /**
     * Ignored here; the library uses it to turn touch gestures on the video area on or off.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    /** Landscape changes nothing in the stand-in; the caller moves the progress widgets itself. */
    protected void setLandscapeState(boolean isLandscape) {
    }

    protected void hideAllWidget() {
        // Only the top and bottom bars are hidden here; the library hides more of its controls
        // too.
        for (String name : new String[] {"layout_top", "layout_bottom"}) {
            View container = findById(name);
            if (container != null) {
                container.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** No surface gestures in the stand-in. */
    protected void touchSurfaceUp() {
    }

    protected void touchDoubleUp() {
    }

    /** Nothing is decoded, so there is no position to show; the widgets keep their values. */
    protected void startProgressTimer() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mVideoAllCallBack != null) {
            mVideoAllCallBack.a(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * No seek happens here; the library seeks to the bar's position when the drag ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
