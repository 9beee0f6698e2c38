/*
 * A RecyclerView that draws its focused child last, so a focused item that overlaps its neighbours
 * is drawn above them. onDraw records the focused child's index before children are drawn.
 * getChildDrawingOrder then swaps that child with the last drawing slot.
 */
package com.dallavo.remoter.sp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustomerRecyclerView extends RecyclerView {
    private int mFocusedChildIndex = 0;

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
        // Without this the framework never calls getChildDrawingOrder and draws children in index
        // order.
        setChildrenDrawingOrderEnabled(true);
    }

    // Swaps the focused child with the last one so it is drawn on top
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        int childIndex = drawingPosition;
        // indexOfChild gives -1 when no child has focus, which leaves every slot drawing its own
        // child.
        if(mFocusedChildIndex >= 0){
            if(drawingPosition == childCount -1){
                // Example with 5 children and focus on child 1: slot 4 draws child 1, slot 1 draws
                // child 4, and every other slot keeps its own child. If the stored index is past
                // the last child, the last slot keeps its own child.
                if(mFocusedChildIndex <= drawingPosition){
                    childIndex = mFocusedChildIndex;
                }else{
                    childIndex = drawingPosition;
                }
            }
            else if(drawingPosition == mFocusedChildIndex){
                childIndex = childCount -1;
            }
        }
        return childIndex;
    }

    @Override
    public void onDraw(Canvas c) {
        // Refreshed on every draw, before dispatch draws the children, so the order follows focus
        // changes.
        mFocusedChildIndex = indexOfChild(getFocusedChild());
        super.onDraw(c);
    }
}
