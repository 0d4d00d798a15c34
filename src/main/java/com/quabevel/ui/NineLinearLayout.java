/*
 * Plain LinearLayout subclass with the three usual view constructors, so XML can inflate it by
 * name. It overrides nothing and behaves exactly as its parent.
 */
package com.quabevel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout used by the action bar for its animated parts. The platform animates alpha and
 * translation of any view, so it adds nothing to LinearLayout.
 */
public class NineLinearLayout extends LinearLayout {
    public NineLinearLayout(Context context) {
        super(context);
    }

    public NineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
