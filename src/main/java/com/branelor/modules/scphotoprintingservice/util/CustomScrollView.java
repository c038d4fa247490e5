/*
 * ScrollView whose touch handling can be switched off at run time with setEnableScrolling; it
 * starts enabled.
 */
package com.branelor.modules.scphotoprintingservice.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view whose scrolling can be turned off.
 */
public class CustomScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScrolling(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, the short-circuit skips the ScrollView entirely and returns false, so it
        // neither steals touches from children nor consumes its own, and the events fall through
        // to other views.
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollingEnabled && super.onTouchEvent(event);
    }
}
