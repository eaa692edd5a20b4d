/*
 * Draws a horizontal line of one color under RecyclerView children, with the thickness given in dp
 * and converted to pixels once in the constructor. getItemOffsets reserves a gap under each item
 * and onDraw paints the line into that gap. Both use the same adapter-position test, so a gap and
 * its line appear together.
 */
package com.obmetra.crazymusic.presentation.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint dividerPaint;

    public DividerItemDecoration(Context context, int dividerColor, float dividerSize) {
        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
        // Converts dp to pixels with the display density. Example: 1 dp at density 2.0 gives a 2
        // px stroke, and so a 2 px gap below each item.
        dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerSize, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves a bottom gap of the stroke width, truncated to int, only when getViewAdapterPosition()
        // of the layout params is below state.getItemCount(). Otherwise no gap is reserved.
        if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() < state.getItemCount()) {
            outRect.set(0, 0, 0, (int) dividerPaint.getStrokeWidth());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A paint stroke is centred on its path, so moving the line down by half the stroke places
        // it in the reserved gap. Example: stroke 4 gives halfStroke 2, and the line covers bottom
        // to bottom+4. An odd stroke is truncated, so stroke 3 gives 1.
        final int halfStroke = (int) (dividerPaint.getStrokeWidth() / 2);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            // The line spans only the child's own left and right edges, not the parent's width,
            // and onDraw paints beneath the items.
            if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() < state.getItemCount()) {
                c.drawLine(
                        view.getLeft(),
                        view.getBottom() + halfStroke,
                        view.getRight(),
                        view.getBottom() + halfStroke,
                        dividerPaint
                );
            }
        }
    }
}
