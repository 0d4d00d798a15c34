/*
 * Replaces the spinner's own popup with an alert dialog list whenever a dialog adapter has been
 * set; without one the normal spinner click applies.
 */
package com.quabevel.mobilesheetspro.ui.annotations;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.Spinner;

/**
 * A spinner that, once given a dialog adapter, opens its choices in a dialog list drawn by that
 * adapter instead of the drop-down.
 */
public class CustomDialogImageSpinner extends Spinner {
    public ListAdapter dialogAdapter;

    public CustomDialogImageSpinner(Context context) {
        super(context);
    }

    public CustomDialogImageSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialogAdapter(ListAdapter adapter) {
        this.dialogAdapter = adapter;
    }

    @Override
    public boolean performClick() {
        if (dialogAdapter == null) {
            return super.performClick();
        }
        new AlertDialog.Builder(getContext())
                .setAdapter(dialogAdapter, (dialog, which) -> {
                    // The chosen row's position is used as the spinner position, so the dialog
                    // adapter's rows must line up with the spinner's own items.
                    setSelection(which);
                    dialog.dismiss();
                })
                .show();
        // The click counts as handled once the dialog is shown.
        return true;
    }
}
