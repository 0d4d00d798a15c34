/*
 * Reads the stored key from the licence preferences and hands both to LicenseDialog, with this
 * activity as its listener. The dialog's buttons and cancel decide the activity result.
 * ActionCallback handles the dismissal.
 */
package com.quabevel.mobilesheetsfree;

import android.content.SharedPreferences;
import android.os.Bundle;

import android.app.Activity;

import com.quabevel.mobilesheetspro.common.PdfLibrary;

import unnamed.ActionCallback;
import unnamed.LicenseDialog;
import unnamed.LicenseDialogListener;
import unnamed.ObjectHolder;

/**
 * Shows the licence dialog over the stored licence preferences; the screen closes with the dialog.
 */
public class LicenseActivity extends Activity implements LicenseDialogListener {
    public LicenseDialog licenseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(PdfLibrary.getQlil(), 0);
        // With no stored key the dialog gets an empty string.
        String key = prefs.getString(PdfLibrary.getQlm(), "");
        this.licenseDialog = new LicenseDialog(this, new ObjectHolder(this), this, prefs, key);
        this.licenseDialog.showDialog();
        // The dismiss listener is attached only after showDialog has run.
        this.licenseDialog.dialog.setOnDismissListener(new ActionCallback(this, 16));
    }

    @Override
    public void onPositive() {
        // The result is recorded now but reaches the caller only when the activity finishes.
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void onNegative() {
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onCancelled() {
        setResult(Activity.RESULT_CANCELED);
    }
}
