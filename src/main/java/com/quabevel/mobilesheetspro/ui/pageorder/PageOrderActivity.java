package com.quabevel.mobilesheetspro.ui.pageorder;

import unnamed.HostActivity;

public class PageOrderActivity extends HostActivity {
}
