// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served): a container around its
// list child. Pulling down past the top of the child runs the refresh listener, pulling up past
// its end runs the load-more listener (autoRefresh/autoLoadMore do the same from code). No header
// or footer is drawn.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private float downY;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endRefresh = () -> refreshing = false;
    private final Runnable endLoadMore = () -> loadingMore = false;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        this.enableRefresh = enabled;
        return this;
    }

    /** This stand-in never loads more without a pull, so it changes nothing. */
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        return this;
    }

    /** While set, load-more is not run. */
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    public SmartRefreshLayout finishRefresh(int delayed) {
        handler.removeCallbacks(endRefresh);
        handler.postDelayed(endRefresh, delayed);
        return this;
    }

    public SmartRefreshLayout finishLoadMore(int delayed) {
        handler.removeCallbacks(endLoadMore);
        handler.postDelayed(endLoadMore, delayed);
        return this;
    }

    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        handler.removeCallbacks(endLoadMore);
        loadingMore = false;
        noMoreData = true;
        return this;
    }

    /** Runs the refresh listener, as a pull-down does; false when refresh is off or running. */
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing || loadingMore || refreshListener == null) {
            return false;
        }
        refreshing = true;
        refreshListener.onRefresh(this);
        return true;
    }

    /** Runs the load-more listener, as a pull-up does; false when load-more is off, running or has no more data. */
    public boolean autoLoadMore() {
        if (!enableLoadMore || noMoreData || loadingMore || refreshing || loadMoreListener == null) {
            return false;
        }
        loadingMore = true;
        loadMoreListener.onLoadMore(this);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            View child = getChildCount() > 0 ? getChildAt(0) : null;
            // Nothing follows the finger here, unlike the library; a pull only counts past a fixed
            // 64 dp, and the listener runs when the finger lifts.
            if (dy > pullDistance() && (child == null || !child.canScrollVertically(-1))) {
                return enableRefresh;
            }
            if (dy < -pullDistance() && (child == null || !child.canScrollVertically(1))) {
                return enableLoadMore && !noMoreData;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > pullDistance()) {
                autoRefresh();
            } else if (dy < -pullDistance()) {
                autoLoadMore();
            }
        }
        return true;
    }

    private float pullDistance() {
        return 64 * getResources().getDisplayMetrics().density;
    }
}
