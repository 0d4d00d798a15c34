/*
 * Hosts the song editor screen. onCreate reads the editor's saved settings, builds the
 * SongFileImporter that holds the edited song, and sets up the ViewPager2 with its action bar and
 * tabs controller. The action bar's menu lands in onMenuItemClick, which handles save, cancel and
 * settings itself and passes other items to activeFragment. Results from other screens come back
 * through onActivityResult, which either rewrites a file's pages after reordering or starts
 * background imports of picked audio files. copyToStorage, loadFromUri and getRenamedPath are file
 * helpers that decide where song files are placed on storage.
 */
package com.quabevel.mobilesheetspro.ui.editor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ActionBarController;
import unnamed.ActionMenu;
import unnamed.ActionMenuItem;
import unnamed.Anchor;
import unnamed.AppUtils;
import unnamed.BaseFragment;
import unnamed.CloudFile;
import unnamed.FileHelper;
import unnamed.HostActivity;
import unnamed.MenuCallback;
import unnamed.OptionsDialog;
import unnamed.PdfDocumentState;
import unnamed.PopupMenuCallback;
import unnamed.SheetsApplication;
import unnamed.Song;
import unnamed.SongImportTask;
import unnamed.SongEditorTabsController;
import unnamed.SongFileImporter;
import unnamed.StoragePaths;
import unnamed.TaskCallbackAdapter;

/**
 * The song editor: the song's fields, files, audio and MIDI tabs over one edited copy of the song
 * (editorData). Started with SongId to edit a song, CopySongId to start a new song from a copy,
 * InitialUri to start a new song from a file, or nothing for an empty new song; TabIndex picks the
 * tab that opens.
 */
public final class SongEditorActivity extends HostActivity implements MenuCallback {
    // The request code the library starts the editor with for a new song.
    public static final int REQUEST_CODE = 100;

    public SheetsApplication sheetsApp;
    public SongFileImporter editorData;
    public ActionBarController actionBarController;
    public SongEditorTabsController tabAdapter;
    public ViewPager2 pager;
    // The tab fragment now shown; the tabs controller keeps it current.
    public BaseFragment activeFragment;
    // The tab to open once its fragment is attached, or -1.
    public int pendingTabIndex = -1;
    public boolean skipFileOrganizing = false;
    // Which pages an auto crop applies to: 0 the current page, 1 the file, 2 every file.
    public int applyCrop;
    public boolean autoCrop;
    public boolean useNewCameraMode;
    // Durations read on a worker thread, by file path, until the file is added.
    public final HashMap pendingDurations = new HashMap();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sheetsApp = (SheetsApplication) this.getApplication();
        // Mode 0 is Context.MODE_PRIVATE. The defaults are a crop on the current page, auto crop
        // off and the new camera mode on.
        SharedPreferences prefs = this.getSharedPreferences("song_editor_settings", 0);
        this.applyCrop = prefs.getInt("apply_crop", 0);
        this.autoCrop = prefs.getBoolean("auto_crop", false);
        this.useNewCameraMode = prefs.getBoolean("use_new_camera_mode", true);
        this.setContentView(R.layout.song_editor);

        Intent intent = this.getIntent();
        // -1 stands for an absent extra. SongId is checked first, so it wins when both ids are
        // present.
        int songId = intent.getIntExtra("com.quabevel.mobilesheetspro.SongId", -1);
        int copyId = intent.getIntExtra("com.quabevel.mobilesheetspro.CopySongId", -1);
        this.pendingTabIndex = intent.getIntExtra("com.quabevel.mobilesheetspro.TabIndex", -1);
        // The reader's page editor opens the editor on the files tab, where the page order is.
        if (this.pendingTabIndex < 0 && intent.getBooleanExtra("com.quabevel.mobilesheetspro.ForPageOrder", false)) {
            this.pendingTabIndex = 1;
        }
        if (songId >= 0) {
            this.editorData = new SongFileImporter(this, this.sheetsApp.database.getSong(songId), false, null);
        } else if (copyId >= 0) {
            // A copy is edited as a new song: it is saved under a new id.
            this.editorData = new SongFileImporter(this, this.sheetsApp.database.getSong(copyId), true, null);
        } else {
            // With neither id, the importer is built without a song.
            this.editorData = new SongFileImporter(this, null, false, "");
        }

        this.pager = (ViewPager2) this.findViewById(R.id.editorPager);
        this.actionBarController = new ActionBarController(this, this.findViewById(R.id.appBarContainer), this.pager, this);
        // The tabs controller is built after the action bar controller because it takes that
        // controller and its tabIndicator.
        this.tabAdapter = new SongEditorTabsController(this, this.actionBarController, this.actionBarController.tabIndicator, this.pager);
        this.tabAdapter.listener = new TaskCallbackAdapter(this, 0);
        if (this.pendingTabIndex >= 0) {
            this.selectTab(this.pendingTabIndex);
        }

        String initialPath = intent.getStringExtra("com.quabevel.mobilesheetspro.InitialUri");
        // A starting file is imported only once the pager and tabs exist, and the same path is
        // given as both arguments.
        if (initialPath != null) {
            this.editorData.importPath(initialPath, initialPath);
        }
    }

    // The editor's own actions: Save writes the song to the library and closes the editor, Cancel
    // closes it without saving.
    @Override
    public final boolean onPrepareMenu(ActionMenu menu) {
        menu.inflate(R.menu.ab_song_editor_menu);
        return true;
    }

    @Override
    public final boolean onMenuItemClick(ActionMenuItem item) {
        if (item.id == R.id.ab_save) {
            this.editorData.saveSong(true);
            return true;
        }
        if (item.id == R.id.ab_cancel) {
            this.finish();
            return true;
        }
        // The editor's settings: which pages a crop or turn applies to, auto crop, camera mode,
        // fields from audio tags, capitals (OptionsDialog mode 4).
        if (item.id == R.id.ab_editor_settings) {
            new OptionsDialog(this).showDialog();
            return true;
        }
        // The other items are those of the tab shown.
        return this.activeFragment instanceof MenuCallback && ((MenuCallback) this.activeFragment).onMenuItemClick(item);
    }

    // The audio tab's Add (PopupMenuCallback's chooser, request 141) hands back the picked files:
    // each one's tags are read off the UI thread, then it is added to the song (SongImportTask).
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page order screen (request 118) hands back the file's new page order; its pages
        // keep their settings (page_positions: each one's place before, -1 for a new one), take
        // their new turn and are numbered in the new order.
        if (requestCode == PageOrderActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            int index = data.getIntExtra("file_index", -1);
            int[] positions = data.getIntArrayExtra("page_positions");
            int[] rotations = data.getIntArrayExtra("rotations");
            // Nothing changes unless the file index is inside the song's files and both arrays are
            // present. rotations is read at the same indexes as page_positions.
            if (index >= 0 && index < this.editorData.song.files.size() && positions != null && rotations != null) {
                Song song = this.editorData.song;
                PdfDocumentState document = (PdfDocumentState) song.files.get(index);
                int first = song.getFirstPageIndex(document);
                // A negative first page leaves the page list untouched, but the file's content is
                // still updated below.
                if (first >= 0) {
                    // The file's pages are the getTextLength() anchors starting at first, cut
                    // short at the end of the list. They are copied out and then cleared so the
                    // new order can be inserted at the same place.
                    ArrayList pages = new ArrayList(song.anchors.subList(first, Math.min(first + document.getTextLength(), song.anchors.size())));
                    song.anchors.subList(first, first + pages.size()).clear();
                    boolean[] used = new boolean[pages.size()];
                    // Example: old pages A, B, C with positions 2, 0, -1, 0 give C, A, a new
                    // anchor and another new anchor (A is already used). filePage becomes 0 to 3
                    // in that order.
                    for (int i = 0; i < positions.length; i++) {
                        // A page new to the order (or shown again) gets settings of its own.
                        boolean kept = positions[i] >= 0 && positions[i] < used.length && !used[positions[i]];
                        Anchor page = kept ? (Anchor) pages.get(positions[i]) : new Anchor(song, document, first + i, i);
                        if (kept) {
                            used[positions[i]] = true;
                        }
                        page.filePage = i;
                        page.rotation = rotations[i];
                        song.anchors.add(first + i, page);
                    }
                    // The new order can hold more or fewer pages than the old one, shifting every
                    // later page. Renumbering the whole song keeps page equal to each anchor's
                    // list index.
                    for (int i = 0; i < song.anchors.size(); i++) {
                        ((Anchor) song.anchors.get(i)).page = i;
                    }
                    song.pageCount = song.anchors.size();
                }
                this.editorData.dirty = true;
                if (this.editorData.filesFragment != null) {
                    // When the files tab exists, it applies the new page order itself; otherwise
                    // the document takes the page order string directly.
                    this.editorData.filesFragment.replacePage(index, positions.length, document, data.getStringExtra("page_order"));
                } else {
                    document.setContent(data.getStringExtra("page_order"));
                }
            }
        }
        if (requestCode == PopupMenuCallback.REQUEST_AUDIO_FILES && resultCode == RESULT_OK) {
            List files = FileChooserActivity.getSelectedFiles(this, data);
            if (files != null) {
                for (Object file : files) {
                    // Each picked file gets its own thread, so several files are read at once and
                    // may be added in any order.
                    new Thread(new SongImportTask(this, new File(((CloudFile) file).getAbsolutePath()), 1)).start();
                }
            }
        }
    }

    public final void selectTab(int index) {
        this.pager.setCurrentItem(index, false);
    }

    public final void updateAudioFiles(boolean keepSelection) {
        if (this.editorData.audioFragment != null) {
            // Does nothing until the audio tab's fragment exists.
            this.editorData.audioFragment.refreshList(keepSelection);
        }
    }

    /**
     * Copies a picked file into the library's storage folder and returns the copy's path. Files
     * already there, and all files while the app doesn't manage them (audio only when audio is
     * copied), stay where they are. An empty path means the copy failed.
     */
    public final String copyToStorage(String path, boolean replaceExisting, boolean isAudio, String title, String artist) {
        // The storage-folder test is a plain prefix match on the path string.
        if (!StoragePaths.manageFiles || (isAudio && !StoragePaths.copyAudioFiles) || path.startsWith(StoragePaths.storageDir)) {
            return path;
        }
        // The copy keeps only the source's file name, so two sources with the same name in
        // different folders map to the same target.
        File target = new File(StoragePaths.storageDir, new File(path).getName());
        if (target.exists() && !replaceExisting) {
            // An existing target is reused without copying unless replaceExisting is set.
            return target.getAbsolutePath();
        }
        if (!FileHelper.copyFile(path, target.getAbsolutePath())) {
            AppUtils.showMessageDialog(this, this.getString(R.string.unable_to_fhand, path), null);
            return "";
        }
        if (StoragePaths.deleteAfterCopy) {
            // The source is deleted only after the copy has succeeded.
            new File(path).delete();
        }
        return target.getAbsolutePath();
    }

    /**
     * Writes the content behind a picked document to a file of the given name in the storage
     * folder and adds it to the song.
     */
    public final void loadFromUri(Uri uri, String name) {
        // FileOutputStream overwrites any file of that name already in the storage folder.
        File target = new File(StoragePaths.storageDir, name);
        // Try-with-resources closes both streams, on failure as well as on success.
        try (InputStream in = this.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(target)) {
            FileHelper.copyStream(in, out);
        } catch (Exception e) {
            AppUtils.showMessageDialog(this, this.getString(R.string.unable_to_fhand, name), null);
            // A failed copy shows the dialog and adds nothing to the song.
            return;
        }
        this.editorData.importPath(target.getAbsolutePath(), target.getAbsolutePath());
    }

    // The path a song file gets in the song's own folder once the song is titled title.
    public static String getRenamedPath(Context context, String path, String title) {
        // Only the file name of the old path is kept: a path ending in "a.pdf" becomes rootPath +
        // "/" + the sanitized title + "/a.pdf".
        return StoragePaths.rootPath + "/" + FileHelper.sanitizeFileName(title, true, true) + "/" + FileHelper.getFileNameFromPath(path);
    }
}
