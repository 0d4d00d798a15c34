/*
 * Forces the spinner's dialog mode in both constructors; the attribute constructor keeps the
 * platform spinner style as its default.
 */
package com.quabevel.mobilesheetspro.ui.annotations;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A spinner that opens its choices in a dialog rather than a drop-down.
 */
public class CustomDialogSpinner extends Spinner {
    public CustomDialogSpinner(Context context) {
        super(context, MODE_DIALOG);
    }

    public CustomDialogSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
    }
}
