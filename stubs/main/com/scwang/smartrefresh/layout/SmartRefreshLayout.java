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
import com.scwang.smartrefresh.layout.c.b_2;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private b_2 loadMoreListener;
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

    /** setOnRefreshListener */
    public SmartRefreshLayout a(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    /** setOnLoadMoreListener */
    public SmartRefreshLayout a(b_2 listener) {
        this.loadMoreListener = listener;
        return this;
    }

    /** setEnableLoadMore */
    public SmartRefreshLayout b(boolean enabled) {
        this.enableLoadMore = enabled;
        return this;
    }

    /** setEnableRefresh */
    public SmartRefreshLayout c(boolean enabled) {
        this.enableRefresh = enabled;
        return this;
    }

    /** setEnableAutoLoadMore: this stand-in never loads more without a pull, so it changes nothing. */
    public SmartRefreshLayout d(boolean enabled) {
        return this;
    }

    /** setNoMoreData: while set, load-more is not run. */
    public SmartRefreshLayout f(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    /** finishRefresh(delayed) */
    public SmartRefreshLayout b(int delayed) {
        handler.removeCallbacks(endRefresh);
        handler.postDelayed(endRefresh, delayed);
        return this;
    }

    /** finishLoadMore(delayed) */
    public SmartRefreshLayout c(int delayed) {
        handler.removeCallbacks(endLoadMore);
        handler.postDelayed(endLoadMore, delayed);
        return this;
    }

    /** finishLoadMoreWithNoMoreData */
    public SmartRefreshLayout g() {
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
        loadMoreListener.a(this);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            View child = getChildCount() > 0 ? getChildAt(0) : null;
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
