// Stand-in for SmartRefreshLayout's OnLoadMoreListener (shortened name c.b_2;
// com.scwang.smartrefresh, not served).
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface b_2 {
    /** onLoadMore(refreshLayout) */
    void a(RefreshLayout refreshLayout);
}
