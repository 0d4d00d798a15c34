package com.quabevel.mobilesheetspro.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import unnamed.AppUtils;
import unnamed.ExportTarget;
import unnamed.HostActivity;
import unnamed.PreferencesProvider;
import unnamed.ProgressDialogView;

/**
 * Restores the library from a backup file (.msb). The backup is chosen from a source (local
 * storage or a cloud account); the last backup's folder is where choosing starts.
 */
public class RestoreActivity extends HostActivity {
    public static final int REQUEST_CODE = 117;

    // Path and source of the backup last made or chosen; empty when there is none.
    public String backupPath = "";
    public ExportTarget backupSource = ExportTarget.Local;
    public boolean delegateReady = false;
    public boolean stateChanged = false;
    // Shows how far the restore has come; its maximum is the backup's song count.
    public ProgressDialogView progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_activity);
        this.backupPath = AppUtils.getPreferenceString(PreferencesProvider.getPreferences(this), "lastBackupPath", "");
        ((TextView) findViewById(R.id.restoreBackupPath)).setText(this.backupPath);
    }
}
