/*
 * Edits the crop rectangles stored on the pages (anchors) of the song the reader is showing, and
 * saves them. onCreate checks the reader's current song against the song id extra and copies each
 * page's crop so it can be put back. It then wires up the crop view, spinner and buttons.
 * saveCrops writes the songs on a worker thread and clears the copies before finishing. finish
 * restores the copies whenever they are still there, which is what makes leaving without Done undo
 * the edits.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

import unnamed.Anchor;
import unnamed.BaseSongAdapter;
import unnamed.BaseSongListFragment;
import unnamed.CropActivityBinding;
import unnamed.CropClickListener;
import unnamed.CropListener;
import unnamed.CropViewer;
import unnamed.DialogCancelListener;
import unnamed.HostActivity;
import unnamed.HostActivity2;
import unnamed.ReaderController;
import unnamed.SheetsApplication;
import unnamed.Song;
import unnamed.SongListFragment;

/**
 * The crop screen, opened from the reader's more-menu for the song on screen: the page is shown
 * with a crop rectangle whose handles are dragged; the previous and next buttons move through the
 * song's pages, the spinner picks where a finished crop is copied (apply mode 0 this page, 1 the
 * other pages of its file, 2 all pages of the song, 3 every song in the library list). Done stores
 * the crops (a cancelable progress while they are written) and returns RESULT_OK; back leaves the
 * song's crops as they were.
 */
public class CropActivity extends HostActivity implements CropListener {
    public static final int REQUEST_CODE = 103;

    public CropActivityBinding binding;
    public CropViewer viewer;
    public BaseSongAdapter songSource;
    /**
     * The spinner position, 0 to 3, read by saveCrops.
     */
    public int applyMode;
    /**
     * volatile because the worker thread in saveCrops reads it while it is written from outside
     * that thread.
     */
    public volatile boolean cancelled;
    // The song's crops as they were when the screen opened, put back when it is left without Done.
    private final ArrayList<Rect> originalCrops = new ArrayList<>();
    private Song song;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CropActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        ReaderController reader = SheetsApplication.instance != null ? SheetsApplication.instance.sheetView : null;
        song = reader != null ? reader.viewState.currentSong : null;
        // Leaves at once when the reader shows no song, or a different song from the one the
        // intent names (-1 when absent); finish then has nothing to restore.
        if (song == null || song.id != getIntent().getIntExtra("com.quabevel.mobilesheetspro.SongId", -1)) {
            finish();
            return;
        }
        for (Object anchor : song.anchors) {
            Rect bounds = ((Anchor) anchor).bounds;
            // A copy, so later changes to the anchor's Rect do not reach the saved value; a page
            // with no crop keeps null.
            originalCrops.add(bounds != null ? new Rect(bounds) : null);
        }
        // The other songs for apply mode 3 come from the song list shown in the reader's activity;
        // without one, songSource stays null and mode 3 saves this song only.
        if (reader.getActivity() instanceof HostActivity2) {
            BaseSongListFragment shown = ((HostActivity2) reader.getActivity()).songController.currentFragment;
            if (shown instanceof SongListFragment) {
                songSource = ((SongListFragment) shown).songAdapter;
            }
        }
        viewer = new CropViewer();
        viewer.pageLayout = binding.cropView;
        binding.cropView.reader = reader;
        binding.cropView.listener = this;
        binding.cropView.viewer = viewer;
        binding.cropView.song = song;
        // The reader page on which the song starts: reader page 12, showing the song's third page
        // (pageInSong 2), gives 10.
        binding.cropView.firstPage = reader.viewState.currentPage - reader.viewState.pageInSong;

        ArrayAdapter<CharSequence> modes = ArrayAdapter.createFromResource(this, R.array.crop_apply_modes, android.R.layout.simple_spinner_item);
        modes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.applySpinner.setAdapter(modes);
        binding.applySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applyMode = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        binding.previousButton.setOnClickListener(new CropClickListener(this, 0));
        binding.nextButton.setOnClickListener(new CropClickListener(this, 1));
        binding.doneButton.setOnClickListener(view -> saveCrops());
        final int page = getIntent().getIntExtra("com.quabevel.mobilesheetspro.Page", 0);
        // Posted, so the page is shown after onCreate returns; the Page extra defaults to 0, the
        // song's first page.
        binding.cropView.post(() -> {
            binding.cropView.showPage(page);
            refreshViews();
        });
    }

    /** The page buttons follow the page shown; the title names it. */
    public void refreshViews() {
        int page = binding.cropView.page;
        // Pages count from 0: with 5 pages, page 0 disables previous, page 4 disables next, and
        // page 2 is titled 3 / 5.
        binding.previousButton.setEnabled(page > 0);
        binding.nextButton.setEnabled(page < song.anchors.size() - 1);
        setTitle(getString(R.string.crop) + " " + (page + 1) + " / " + song.anchors.size());
    }

    /**
     * Writes the crops of the song (and, in apply mode 3, of every listed song) off the main
     * thread; cancelling the progress stops before the next song.
     */
    public void saveCrops() {
        cancelled = false;
        // The song on screen comes first; in mode 3 the listed songs follow in list order, and the
        // same Song object is never added twice.
        final ArrayList songs = new ArrayList();
        songs.add(song);
        if (applyMode == 3 && songSource != null) {
            for (Object other : songSource.getSongs()) {
                if (other != song) {
                    songs.add(other);
                }
            }
        }
        // Cancelable, and the loop below checks cancelled before each song, so a song that is
        // already being written is finished first.
        final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.saving_crops), true, true, new DialogCancelListener(this, 6));
        new Thread(() -> {
            for (Object each : songs) {
                if (cancelled) {
                    break;
                }
                SheetsApplication.instance.database.saveCrops((Song) each);
            }
            // Runs even after a cancel, so the screen still returns RESULT_OK with the song id.
            runOnUiThread(() -> {
                progress.dismiss();
                Intent result = new Intent();
                result.putExtra("com.quabevel.mobilesheetspro.SongId", song.id);
                setResult(RESULT_OK, result);
                // Clearing the copies before finish stops finish from putting the old crops back
                // over the saved ones.
                originalCrops.clear();
                finish();
            });
        }).start();
    }

    @Override
    public void finish() {
        // Left without Done: the song's pages get back the crops they had.
        if (song != null && originalCrops.size() == song.anchors.size()) {
            for (int i = 0; i < originalCrops.size(); i++) {
                ((Anchor) song.anchors.get(i)).bounds = originalCrops.get(i);
            }
        }
        super.finish();
    }
}
