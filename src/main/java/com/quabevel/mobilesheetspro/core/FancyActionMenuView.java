/*
 * A LinearLayout that only keeps the ActionMenu passed to setMenu and builds no views from it. The
 * two constructors let it be made in code or inflated from layout XML.
 */
package com.quabevel.mobilesheetspro.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.ActionMenu;

/**
 * The row of action bar buttons for one menu.
 */
public class FancyActionMenuView extends LinearLayout {
    public ActionMenu menu;

    public FancyActionMenuView(Context context) {
        super(context);
    }

    public FancyActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenu(ActionMenu menu) {
        this.menu = menu;
    }
}
