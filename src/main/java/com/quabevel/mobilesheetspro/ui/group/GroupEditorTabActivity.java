package com.quabevel.mobilesheetspro.ui.group;

import android.os.Bundle;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;

import unnamed.GroupEditorListener;
import unnamed.HostActivity;
import unnamed.SheetsApplication;

/**
 * Screen that edits one group (setlist, collection, artist, ...): the group id and type come in the
 * intent extras; the list and its actions are run by a GroupEditorListener.
 */
public class GroupEditorTabActivity extends HostActivity {
    public static final String EXTRA_GROUP_ID = "com.quabevel.mobilesheetspro.ui.group.GroupEditorActivity.GroupId";
    public static final String EXTRA_GROUP_TYPE = "com.quabevel.mobilesheetspro.ui.group.GroupEditorActivity.GroupTypeId";

    public int currentPage = 0;
    public int groupId;
    public GroupEditorListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_editor_tab);
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
        listener = new GroupEditorListener(this, getIntent().getIntExtra(EXTRA_GROUP_TYPE, 0));
        listener.dragHandler = (SheetsApplication) getApplication();
        listener.listView = (ListView) findViewById(R.id.group_editor_list);
        listener.listView.setOnItemClickListener(listener);
    }

    // Builds the list again for the current layout.
    public void updateLayout() {
        listener.rebuildList();
    }

    // Shows the given page; the flag keeps the list position when it is refreshed.
    public void showPage(int page, boolean preservePosition) {
        currentPage = page;
        listener.refreshList(preservePosition);
    }
}
