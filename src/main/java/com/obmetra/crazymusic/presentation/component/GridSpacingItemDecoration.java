/*
 * Spaces grid items in a RecyclerView with spanCount columns, giving the first headerCount adapter
 * positions no offset. The column comes from the position after the headers, on the assumption
 * that each item takes one column.
 */
package com.obmetra.crazymusic.presentation.component;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private int headerCount;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerCount) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position counted from the first non-header item. Headers, and views whose adapter
        // position is -1, come out negative and get zero offsets.
        int position = parent.getChildAdapterPosition(view) - headerCount;

        if (position < 0) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        } else {
            int column = position % spanCount;

            if (includeEdge) {
                // With edges, the outer sides get the full spacing and each inner gap adds up to
                // spacing. Example: 3 columns and spacing 30 give left/right of 30/10, 20/20 and
                // 10/30. Only the first row gets top spacing, and every row gets bottom spacing.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, the outer sides get nothing. Example: 3 columns and spacing 30
                // give 0/20, 10/10 and 20/0, so each inner gap is still 30. Top spacing goes only
                // to rows after the first.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }

        }
    }
}
