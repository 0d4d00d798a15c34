package com.quabevel.mobilesheetspro.ui.activities;

import unnamed.HostActivity;

public class RestoreActivity extends HostActivity {
}
