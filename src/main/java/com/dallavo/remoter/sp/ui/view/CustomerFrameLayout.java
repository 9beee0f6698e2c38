/*
 * A FrameLayout that hands back key events to one listener. When a listener is set, every back key
 * event, down and up, goes to it and its return value becomes the dispatch result. Other keys, and
 * all keys when no listener is set, follow normal dispatch.
 */
package com.dallavo.remoter.sp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class CustomerFrameLayout extends FrameLayout {
    private DispatchKeyEventListener mDispatchKeyEventListener;

    public CustomerFrameLayout(Context context) {
        super(context);
    }

    public CustomerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key goes to the listener when one is set
        if (mDispatchKeyEventListener != null && KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            // Children never receive the back key on this path, and a false return does not fall
            // back to super.
            return mDispatchKeyEventListener.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public DispatchKeyEventListener getDispatchKeyEventListener() {
        return mDispatchKeyEventListener;
    }

    public void setDispatchKeyEventListener(DispatchKeyEventListener dispatchKeyEventListener) {
        this.mDispatchKeyEventListener = dispatchKeyEventListener;
    }

    public interface DispatchKeyEventListener {
        boolean dispatchKeyEvent(KeyEvent event);
    }
}
