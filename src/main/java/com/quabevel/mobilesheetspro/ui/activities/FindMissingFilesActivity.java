/*
 * Shows and repairs the missing files of library songs. onCreate builds an expandable list whose
 * adapter reads missingSongs and songFilesMap directly, then starts MissingFilesScanner.
 * showMissingFiles fills the lists and counts from the scan and refreshes the list and title.
 * Tapping a missing path stores the song and path and offers the enabled storages; the file chosen
 * comes back through onActivityResult. applyFilePath then rewrites every song that used the old
 * path and drops whatever is no longer missing.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppUtils;
import unnamed.AudioFile;
import unnamed.FilePickerListener;
import unnamed.HostActivity;
import unnamed.MissingFilesAdapter;
import unnamed.MissingFilesScanner;
import unnamed.PdfDocumentState;
import unnamed.SheetsApplication;
import unnamed.Song;
import unnamed.SongLibrary;

/**
 * Lists the library's songs whose files are missing, each song a group with its missing file
 * paths as children; a song can be opened in the editor or deleted from here, and a missing file
 * replaced by one picked on the device (FilePickerListener).
 */
public final class FindMissingFilesActivity extends HostActivity {
    public static int stateFlag;

    public SheetsApplication core;
    /**
     * Built in code rather than from a layout; it is the whole content view.
     */
    public ExpandableListView expandableList;
    // The songs shown as groups, in list order.
    public final ArrayList<Song> missingSongs = new ArrayList<>();
    // Each listed song's missing file paths.
    public final HashMap<Song, List<String>> songFilesMap = new HashMap<>();
    // How many listed songs refer to each missing file path.
    public final HashMap<String, Integer> fileRefCounts = new HashMap<>();
    /**
     * The number of distinct missing paths, not the number of song references to them.
     */
    public int missingFileCount;
    // The song a row action (delete, file pick) works on.
    public Song selectedSong;
    /**
     * The missing path that was tapped.
     */
    public String currentFile;
    public boolean cancelled;
    public MissingFilesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The app's theme has no action bar; this screen's title (the missing count) needs one.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        this.core = (SheetsApplication) this.getApplication();
        this.expandableList = new ExpandableListView(this);
        MissingFilesAdapter adapter = new MissingFilesAdapter();
        // The adapter holds these same list and map objects, so it sees every change made to them;
        // notifyDataSetChanged is still needed to redraw.
        adapter.groupNames = this.missingSongs;
        adapter.childrenByGroup = this.songFilesMap;
        adapter.contextRef = new WeakReference<>(this);
        adapter.activity = this;
        this.adapter = adapter;
        this.expandableList.setAdapter(adapter);
        // A missing file's row: the storages the settings enable are offered, and the file to use
        // in its place is picked on the one chosen (FilePickerListener).
        this.expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Kept on the activity because the picked file comes back later, in
                // onActivityResult, after this method has returned.
                selectedSong = missingSongs.get(groupPosition);
                currentFile = (String) FindMissingFilesActivity.this.adapter.getChild(groupPosition, childPosition);
                unnamed.PopupListMenu storages = new unnamed.PopupListMenu(FindMissingFilesActivity.this, false);
                for (Object item : unnamed.CloudFileManager.allProviders) {
                    unnamed.CloudAccount account = (unnamed.CloudAccount) item;
                    // Only storages that are switched on are listed; with none enabled, the menu
                    // opens empty.
                    if (account.enabled) {
                        storages.addItem(new unnamed.ListItem(account.typeValue, account.title, getDrawable(account.iconId)));
                    }
                }
                storages.listener = new FilePickerListener(FindMissingFilesActivity.this);
                storages.show(v, parent);
                // true marks the click as handled.
                return true;
            }
        });
        this.setContentView(this.expandableList);
        this.setTitle(R.string.find_missing_files_title);
        // Started last, once the adapter and content view exist.
        new MissingFilesScanner(this).start();
    }

    /**
     * The file picked for the missing one, through the system picker (139) or the app's chooser
     * on a storage (117), as FilePickerListener asked: its path takes the missing one's place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 139 || requestCode == 117) && resultCode == RESULT_OK && data != null) {
            unnamed.IntentFileImporter importer = new unnamed.IntentFileImporter(this, files -> {
                // Only the first file returned is used; an empty result changes nothing.
                if (!files.isEmpty()) {
                    new FilePickerListener(this).deliver((String) files.get(0));
                }
            });
            // Code 139 passes the whole intent to handleIntent; code 117 passes the chooser's
            // result to handleFileChooserResult.
            if (requestCode == 139) {
                importer.handleIntent(data);
            } else {
                importer.handleFileChooserResult(data);
            }
        }
    }

    /** The scan's result: the songs with missing files and, for each, the paths missing. */
    public final void showMissingFiles(ArrayList<Song> songs, ArrayList<List<String>> paths) {
        this.missingSongs.clear();
        this.songFilesMap.clear();
        this.fileRefCounts.clear();
        this.missingFileCount = 0;
        // songs and paths are parallel lists matched by index. For example, song A missing x and y
        // plus song B missing y give fileRefCounts x=1, y=2 and missingFileCount 2.
        for (int i = 0; i < songs.size(); i++) {
            this.missingSongs.add(songs.get(i));
            this.songFilesMap.put(songs.get(i), paths.get(i));
            for (String path : paths.get(i)) {
                Integer count = this.fileRefCounts.get(path);
                if (count == null) {
                    this.missingFileCount++;
                }
                // count is null only on the first reference to a path, which is when the distinct
                // count grows.
                this.fileRefCounts.put(path, count == null ? 1 : count + 1);
            }
        }
        this.adapter.notifyDataSetChanged();
        updateTitle();
        // An empty scan still updates the title, then tells the user so in a dialog.
        if (this.missingSongs.isEmpty()) {
            AppUtils.showMessageDialog(this, getString(R.string.no_missing_files), null);
        }
    }

    private void updateTitle() {
        // The plural form follows the song count; the song count and the file count fill the
        // string's two arguments.
        setTitle(getResources().getQuantityString(R.plurals.find_missing_files_title_plural, this.missingSongs.size(),
                this.missingSongs.size(), this.missingFileCount));
    }

    /**
     * Points every listed song's file at oldPath to newPath and saves the songs; songs with no
     * missing file left leave the list.
     */
    public final void applyFilePath(String oldPath, String newPath) {
        // A null oldPath changes nothing, not even the title.
        if (oldPath == null) {
            return;
        }
        // The new file's size and date are read for each match; for a path that does not exist,
        // File gives 0 for both.
        File file = new File(newPath);
        SongLibrary database = this.core.database;
        // Walks from the end so that removing group g does not shift the groups still to be
        // visited.
        for (int g = this.missingSongs.size() - 1; g >= 0; g--) {
            Song song = this.missingSongs.get(g);
            List<String> files = this.songFilesMap.get(song);
            if (files == null || !files.contains(oldPath)) {
                continue;
            }
            boolean filesChanged = false;
            boolean audioChanged = false;
            // Both the song's document files and its audio files are checked by exact path, and
            // every match is updated.
            for (Object item : song.files) {
                PdfDocumentState songFile = (PdfDocumentState) item;
                if (oldPath.equals(songFile.path)) {
                    songFile.update(1, songFile.type, newPath);
                    songFile.fileSize = file.length();
                    songFile.lastModified = file.lastModified();
                    filesChanged = true;
                }
            }
            for (Object item : song.audioFiles) {
                AudioFile audioFile = (AudioFile) item;
                if (oldPath.equals(audioFile.path)) {
                    audioFile.update(1, audioFile.type, newPath);
                    audioFile.fileSize = file.length();
                    audioFile.lastModified = file.lastModified();
                    audioChanged = true;
                }
            }
            // Each kind is saved only if one of its entries changed.
            if (filesChanged) {
                database.saveSongFiles(song, false);
            }
            if (audioChanged) {
                database.saveAudioFiles(song, false, false);
            }
            // List.remove takes out one occurrence of the path; when the list becomes empty, the
            // song is fixed and leaves both the list and the map.
            files.remove(oldPath);
            if (files.isEmpty()) {
                this.songFilesMap.remove(song);
                this.missingSongs.remove(g);
            }
        }
        // The path is no longer missing for any listed song, so it leaves the counts as a whole.
        // Continuing the example, replacing y fixes it in A and B: B leaves the list, A keeps x,
        // and missingFileCount goes from 2 to 1.
        if (this.fileRefCounts.remove(oldPath) != null) {
            this.missingFileCount--;
        }
        this.adapter.notifyDataSetChanged();
        updateTitle();
    }
}
