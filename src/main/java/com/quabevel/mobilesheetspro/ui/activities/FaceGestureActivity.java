package com.quabevel.mobilesheetspro.ui.activities;

import unnamed.HostActivity;
import unnamed.OptionsDialog;

/**
 * Face gesture settings screen. Its spinners store the chosen scroll amount and gesture index
 * (FaceGestureListener), and dialog is the options dialog on show, cleared when it closes.
 */
public class FaceGestureActivity extends HostActivity {
    public int scrollBy;
    public int gestureIndex;
    public OptionsDialog dialog;
}
