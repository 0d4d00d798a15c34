/*
 * Opens one library group for editing. onCreate reads the group id and type from the intent and
 * looks the group up in the library map for that type. It then hands a copy of the group, and
 * every view, to a single GroupEditorListener, which also serves as the click, drag, remove and
 * editor-action listener. The library's songs fill the filterable list with an alphabet index
 * beside it, and the group's songs fill the drag-sort list. Edits stay on the copy and raise the
 * listener's dirty flag, which Back checks before it leaves, saves or asks.
 */
package com.quabevel.mobilesheetspro.ui.group;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import com.quabevel.mobilesheetsfree.R;

import unnamed.ActionBarController;
import unnamed.AlphabetList;
import unnamed.AppFlags;
import unnamed.AppUtils;
import unnamed.ClickListener;
import unnamed.FilterPanel;
import unnamed.GroupEditorListener;
import unnamed.GroupEditorSearchListener;
import unnamed.HostActivity;
import unnamed.ItemLongClickHandler;
import unnamed.ListAdapterHost;
import unnamed.RemovalListener;
import unnamed.SaveGroupTask;
import unnamed.SheetsApplication;
import unnamed.SongLibrary;
import unnamed.SortableSongList;

/**
 * Screen that edits one group (setlist, collection, artist, ...): the group id and type come in the
 * intent extras; the list and its actions are run by a GroupEditorListener.
 */
public class GroupEditorTabActivity extends HostActivity {
    public static final String EXTRA_GROUP_ID = "com.quabevel.mobilesheetspro.ui.group.GroupEditorActivity.GroupId";
    public static final String EXTRA_GROUP_TYPE = "com.quabevel.mobilesheetspro.ui.group.GroupEditorActivity.GroupTypeId";

    /**
     * Page last asked for through showPage. It is written before the list is refreshed, so the
     * refresh sees the new page.
     */
    public int currentPage = 0;
    public int groupId;
    public GroupEditorListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_editor_tab);
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
        // The type extra defaults to 0 and is used below as an index into groupsByType, so it must
        // lie between 0 and 10.
        listener = new GroupEditorListener(this, getIntent().getIntExtra(EXTRA_GROUP_TYPE, 0));
        listener.dragHandler = (SheetsApplication) getApplication();
        listener.listView = (ListView) findViewById(R.id.group_editor_list);
        listener.listView.setOnItemClickListener(listener);
        listener.listView.setOnItemLongClickListener(new ItemLongClickHandler(listener, 0));
        // The group as the library holds it (pendingGroup); the editor works on a copy (group)
        // until Save.
        SongLibrary db = listener.dragHandler.database;
        // Index order follows the type numbers: type 0 picks setlistsById, 2 picks artistsById and
        // 7 picks customGroupsById. Reordering this array changes which map every type reads.
        SparseArray[] groupsByType = {db.setlistsById, db.collectionsById, db.artistsById, db.booksById, db.audioFileCache, db.keysById, db.sourceTypesById, db.customGroupsById, db.composersById, db.audioFilesById, db.diagramTextsById};
        listener.pendingGroup = (SortableSongList) groupsByType[listener.type].get(groupId);
        listener.group = listener.pendingGroup.copy();
        listener.groupName = listener.group.toString();
        listener.subtitleHolder = new ActionBarController(this, findViewById(R.id.appBarContainer), null, listener);
        listener.editorBinding = new FilterPanel(listener.dragHandler, this, listener.dragHandler.titleFormatter, listener.dragHandler.captionFormatter);
        listener.filterPanel = findViewById(R.id.filters_content);
        listener.editorBinding.initialize(this, listener.filterPanel);
        listener.editorBinding.listener = new ListAdapterHost() {
            // The filters refilter the library's songs; the voice button searches them by voice.
            public void notifyChanged() { listener.rebuildList(); }
            // Always true, so the filter panel never refuses to close here.
            public boolean canClose() { return true; }
            public void startVoiceInput() { listener.startVoiceSearch(); }
        };
        listener.editorBinding.searchEditText.setOnEditorActionListener(listener);
        // The filters show as they were last left.
        listener.toggleFiltersItem = listener.actionMode.findItem(R.id.ab_toggle_filters);
        // Starts hidden. toggleFilters(false) is called only when the "show_filters" flag in the
        // "group_editor" preferences is true, which is also the case when it was never stored.
        listener.filterPanel.setVisibility(View.GONE);
        if (getSharedPreferences("group_editor", 0).getBoolean("show_filters", true)) {
            listener.toggleFilters(false);
        }
        listener.summaryView = (TextView) findViewById(R.id.group_editor_summary);
        listener.addAllButton = (ImageButton) findViewById(R.id.group_editor_add_all);
        listener.addAllButton.setOnClickListener(listener);
        // Alphabet index beside the library list; its searches go through a
        // GroupEditorSearchListener on the same listener.
        listener.listController = new AlphabetList((ListView) findViewById(R.id.group_editor_alphabet), null, new GroupEditorSearchListener(listener), true);
        listener.dragListView = (DragSortListView) findViewById(R.id.group_editor_songs);
        listener.dragListView.setOnItemClickListener(listener);
        // Dropping a dragged row hands its source and target positions to listener.onItemMove.
        listener.dragListView.setDropListener(listener::onItemMove);
        listener.dragListView.setRemoveListener(new RemovalListener(listener, 1));
        // Save and sort act on the loaded group.
        listener.saveItem.show();
        listener.sortItem.show();
        // Runs only after the group, views and panels are all assigned, since these calls read
        // them through the listener.
        listener.updateSortLabels(listener.group);
        listener.refreshList(false);
        listener.rebuildList();
        listener.updateSummary();
    }

    // Back with unsaved edits: with "save on back" on they are saved as the editor closes;
    // otherwise the user is asked, and No drops them (ClickListener kind 8).
    @Override
    public void onBackPressed() {
        // Nothing changed: plain Back, with no save and no dialog.
        if (!listener.dirty) {
            super.onBackPressed();
        } else if (AppFlags.autoSaveOnBack) {
            // The save task is started and the screen finished in the same step, without waiting
            // for the task.
            new SaveGroupTask(listener).execute();
            finish();
        } else {
            // The question names the group; Yes saves and finishes, just as the auto-save branch
            // does.
            AppUtils.showConfirmDialog(this, getString(R.string.group_save_changes, listener.group.toString()), (dialog, which) -> {
                new SaveGroupTask(listener).execute();
                finish();
            }, new ClickListener(8, listener, this));
        }
    }

    // The phrases the recognizer activity heard for the voice search (106): the library rows they
    // match are offered, and the one picked is toggled in the group as a tap on it would.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled recognizer or a missing intent are ignored. The matches
        // are drawn from the items of the library list's adapter.
        if (requestCode == 106 && resultCode == RESULT_OK && data != null) {
            unnamed.SongActivityController.showSearchMatches(this, data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS),
                    ((unnamed.BaseSongAdapter) listener.listView.getAdapter()).items, new unnamed.ButtonClickListener2(listener, 5));
        }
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
