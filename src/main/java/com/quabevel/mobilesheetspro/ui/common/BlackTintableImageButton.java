/*
 * Changes only the default tint resource of TintableImageButton; all three constructors pass
 * straight through.
 */
package com.quabevel.mobilesheetspro.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import com.quabevel.mobilesheetsfree.R;

/**
 * A TintableImageButton whose plain tint is black, for light panels.
 */
public class BlackTintableImageButton extends TintableImageButton {
    public BlackTintableImageButton(Context context) {
        super(context);
    }

    public BlackTintableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlackTintableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returned in place of the base class's default tint colour resource.
     */
    @Override
    public int getDefaultTintId() {
        return R.color.button_color_black;
    }
}
