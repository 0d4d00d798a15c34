/*
 * LinearLayout that passes setEnabled down through all nested children, and can take every tap for
 * itself while interceptClicks is set.
 */
package com.quabevel.mobilesheetspro.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * LinearLayout whose enabled state reaches every view inside it.
 */
public class LinearLayoutWithEnable extends LinearLayout {
    public LinearLayoutWithEnable(Context context) {
        super(context);
    }

    public LinearLayoutWithEnable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setChildrenEnabled(this, enabled);
    }

    /**
     * Recurses depth-first into nested ViewGroups. The group itself is not changed here, which is
     * why setEnabled calls super first for the layout.
     */
    public static void setChildrenEnabled(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
            }
        }
    }

    // While set, a tap anywhere on the layout runs clickAction instead of reaching the views
    // inside it.
    public boolean interceptClicks;
    public Runnable clickAction;

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent event) {
        // Returning true takes the gesture for the layout before any child sees it.
        return interceptClicks || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (interceptClicks) {
            if (event.getActionMasked() == android.view.MotionEvent.ACTION_UP && clickAction != null) {
                clickAction.run();
            }
            // True for every event, ACTION_DOWN included, so the layout keeps receiving the
            // gesture until the up that runs clickAction.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
