// Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh, not served):
// the type the refresh and load-more callbacks receive.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
