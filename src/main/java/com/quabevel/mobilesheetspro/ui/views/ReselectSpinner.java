/*
 * Spinner subclass that notes whether a setSelection call targets the position already selected.
 * After the superclass has applied it, the spinner calls the item-selected listener itself in that
 * case.
 */
package com.quabevel.mobilesheetspro.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that, while trackReselect is on, tells its item-selected listener also when the item
 * already shown is picked again (a plain Spinner stays silent then).
 */
public class ReselectSpinner extends AppCompatSpinner {
    public boolean trackReselect = true;
    // Set while a selection call runs, so a call that passes through the other form reports once.
    public boolean selecting = false;

    public ReselectSpinner(Context context) {
        super(context);
    }

    public ReselectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTrackReselect(boolean track) {
        trackReselect = track;
    }

    @Override
    public void setSelection(int position) {
        if (selecting) {
            // Nested call from the other overload: it passes straight through and leaves the
            // report to the outer call.
            super.setSelection(position);
            return;
        }
        // Read before the super call, which may already change the selected position.
        boolean same = position == getSelectedItemPosition();
        selecting = true;
        try {
            super.setSelection(position);
        } finally {
            // Cleared in finally so an exception from the superclass cannot leave later calls
            // stuck in the pass-through branch.
            selecting = false;
        }
        reportReselect(same, position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        if (selecting) {
            super.setSelection(position, animate);
            return;
        }
        boolean same = position == getSelectedItemPosition();
        selecting = true;
        try {
            super.setSelection(position, animate);
        } finally {
            selecting = false;
        }
        reportReselect(same, position);
    }

    public void reportReselect(boolean same, int position) {
        // Only reselections are reported here; a change of item reaches the listener the usual
        // way.
        if (same && trackReselect && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
