package com.quabevel.mobilesheetspro.ui.activities;

import android.os.Bundle;
import android.widget.ExpandableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.HostActivity;
import unnamed.MissingFilesAdapter;
import unnamed.SheetsApplication;
import unnamed.Song;

/**
 * Lists the library's songs whose files are missing, each song a group with its missing file
 * paths as children; a song can be opened in the editor or deleted from here.
 */
public final class FindMissingFilesActivity extends HostActivity {
    public static int stateFlag;

    public SheetsApplication core;
    public ExpandableListView expandableList;
    // The songs shown as groups, in list order.
    public final ArrayList<Song> missingSongs = new ArrayList<>();
    // Each listed song's missing file paths.
    public final HashMap<Song, List<String>> songFilesMap = new HashMap<>();
    // How many listed songs refer to each missing file path.
    public final HashMap<String, Integer> fileRefCounts = new HashMap<>();
    public int missingFileCount;
    // The song a row action (delete, file pick) works on.
    public Song selectedSong;
    public String currentFile;
    public boolean cancelled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.core = (SheetsApplication) this.getApplication();
        this.expandableList = new ExpandableListView(this);
        MissingFilesAdapter adapter = new MissingFilesAdapter();
        adapter.groupNames = this.missingSongs;
        adapter.childrenByGroup = this.songFilesMap;
        adapter.contextRef = new WeakReference<>(this);
        adapter.activity = this;
        this.expandableList.setAdapter(adapter);
        this.setContentView(this.expandableList);
    }
}
