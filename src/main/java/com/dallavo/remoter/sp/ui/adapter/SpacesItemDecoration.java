/*
 * Gives every item the same margin on the left, right and bottom, and twice that on top. For space
 * 8 an item gets 8, 8, 8 and 16, so two stacked items end up 24 apart.
 */
package com.dallavo.remoter.sp.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemDecoration(int space) {
        this.space=space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        outRect.top = space * 2;
    }
}
