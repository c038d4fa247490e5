/*
 * Wraps child views so that a listener sees each touch event first and can consume it.
 */
package com.branelor.modules.baidumap.BaiduUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

// Lets a listener handle touch events before they reach the wrapped views
public class BaiduTouchableWrapper extends FrameLayout {
    private TouchListener listener;

    public BaiduTouchableWrapper(Context context) {
        super(context);
    }

    public BaiduTouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduTouchableWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // If the listener returns true, the event stops here and the children never get it. With
        // no listener, or a false return, normal dispatch runs.
        boolean tackled = listener != null ? listener.onTouch(event) : false;
        if (!tackled) {
            tackled = super.dispatchTouchEvent(event);
        }
        return tackled;
    }

    public TouchListener getListener() {
        return listener;
    }

    /**
     * Passing null removes the listener and restores plain FrameLayout dispatch.
     */
    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    public static interface TouchListener {
        public boolean onTouch(MotionEvent event);
    }

}
