package com.dallavo.remoter.sp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Draws the focused item last so that anything it draws outside its bounds is not covered by its
 * neighbors.
 */
public class CustomerRecyclerView extends RecyclerView {
    private int mSelectedPosition = 0;

    public CustomerRecyclerView(Context context) {
        super(context);
        init();
    }

    public CustomerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Without this, getChildDrawingOrder is never called.
        setChildrenDrawingOrderEnabled(true);
    }

    // Swaps the focused child with the last one so it is drawn on top
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int i1 = i;
        // A negative value, such as when nothing has a position, keeps the normal order.
        if(mSelectedPosition >= 0){
            if(i == childCount -1){
                // For example, with 5 children and the selection at 1, step 1 draws child 4 and
                // step 4 draws child 1.
                if(mSelectedPosition <= i){
                    i1 = mSelectedPosition;
                }else{
                    i1 = i;
                }
            }
            else if(i == mSelectedPosition){
                i1 = childCount -1;
            }
        }
        return i1;
    }

    @Override
    public void onDraw(Canvas c) {
        // Updated here, before the children are drawn, so the order follows the latest focus.
        mSelectedPosition = indexOfChild(getFocusedChild());
        super.onDraw(c);
    }
}
