/*
 * Converts the dp gap to whole pixels once. For each cell it then splits the gap between
 * horizontal neighbours and adds it above every row except the first. The parent must use a
 * GridLayoutManager.
 */
package com.mivorio.dev438479.app410123;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Puts the same gap, given in dp, between the cells of a grid, and none at its outer edges. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(Context context, float dp) {
        spacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int columns = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int column = position % columns;
        // Each cell of a row gives up the same share of the row's gaps.
        outRect.left = column * spacing / columns;
        // With a spacing of 12 and 3 columns, the (left, right) pairs are (0, 8), (4, 4) and (8,
        // 0): each adjacent pair sums to 12, and each cell gives up 8.
        outRect.right = spacing - (column + 1) * spacing / columns;
        outRect.top = position >= columns ? spacing : 0;
    }
}
