package com.quabevel.mobilesheetspro.ui.activities;

import java.util.ArrayList;

import unnamed.HostActivity;

/**
 * Batch import screen, opened from the library for result under REQUEST_CODE. It reports through
 * its result whether collections changed, and a cancel sets cancelled.
 */
public class BatchImportActivity extends HostActivity {
    public static final int REQUEST_CODE = 116;
    // State of the import the screen shows; read by the format button's touch handler.
    public static int sState;
    public ArrayList subDirectories = new ArrayList();
    public boolean isSubDir;
    public boolean cancelled;
    public boolean collectionsChanged;
}
