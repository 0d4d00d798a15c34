/*
 * Runs the audio tab of the song editor. It lists the song's audio files and lets the user add
 * files through a menu of enabled cloud accounts, reorder or remove them by drag, and load one
 * into a media-player panel. The loaded file's start and end points are shown on a range seek bar
 * in whole seconds. setupViews wires the views and listeners, builds the list through refreshList
 * and selects the first file. The shared editor data holds the song's file list plus two
 * collections kept in step with it by position.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;
import com.quabevel.mobilesheetspro.ui.common.RangeSeekBar;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.util.ArrayList;

public class AudioTabFragment extends BaseFragment implements View.OnClickListener, DragSortListView.RemoveListener, DragSortListView.DropListener {
    public ImageButton addButton = null;
    public DragSortListView filesList = null;
    public TextView startValueView = null;
    public RangeSeekBar seekBar = null;
    public TextView endValueView = null;
    public AudioFileAdapter adapter = null;
    public MediaPlayerPanel player = null;
    public CheckBox autoStartCheck = null;
    /**
     * Cleared the first time the tab becomes active, so the auto-start checkbox is set from the
     * song only once and later tab switches do not overwrite the user's choice.
     */
    public boolean autoStartPending = true;
    /**
     * Read in setupViews from the "show_artist" preference, staying false when unset; when true,
     * refreshList labels each file with artist and title instead of the title alone.
     */
    public boolean showArtist = false;

    @Override // unnamed.BaseFragment
    public final int getLayoutId() {
        return R.layout.song_editor_audio_fragment;
    }

    @Override // unnamed.BaseFragment
    public final void setupViews() {
        SongFileImporter songFileImporter = this.editorData;
        songFileImporter.audioFragment = this;
        this.player = new MediaPlayerPanel(songFileImporter);
        this.addButton = (ImageButton) this.rootView.findViewById(R.id.btnAddAudio);
        this.filesList = (DragSortListView) this.rootView.findViewById(R.id.audioFilesList);
        this.startValueView = (TextView) this.rootView.findViewById(R.id.startValue);
        this.seekBar = (RangeSeekBar) this.rootView.findViewById(R.id.seekbarStartEnd);
        this.endValueView = (TextView) this.rootView.findViewById(R.id.endValue);
        this.autoStartCheck = (CheckBox) this.rootView.findViewById(R.id.autoStartCheck);
        this.showArtist = ((SongEditorActivity) this.editorData.activityRef.get()).getSharedPreferences("media_player_settings", 0).getBoolean("show_artist", this.showArtist);
        this.addButton.setOnClickListener(this);
        this.filesList.setDropListener(this);
        this.filesList.setRemoveListener(this);
        this.filesList.setOnItemClickListener(new ItemClickListener(this, 1));
        this.seekBar.setOnRangeSeekBarChangeListener(new DeleteSongListener(this, 4));
        this.filesList.setOnItemLongClickListener(new ItemLongClickListener(this, 0));
        // Built without keeping a selection, and the bar is then reset to a disabled full range so
        // nothing stale shows before a file is chosen.
        refreshList(false);
        this.seekBar.setEnabled(false);
        this.seekBar.setStartValue(0);
        RangeSeekBar rangeSeekBar = this.seekBar;
        rangeSeekBar.setEndValue(rangeSeekBar.getMax());
        if (this.player != null) {
            this.player.resetDisplay();
        }
        if (this.editorData.song.audioFiles.size() > 0) {
            selectFile(0);
        }
        this.autoStartCheck.setOnCheckedChangeListener(new AutoStartCheckedListener(this, 0));
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        SongEditorActivity activity = (SongEditorActivity) this.editorData.activityRef.get();
        if (activity != null && v == this.addButton) {
            PopupListMenu cloudMenu = new PopupListMenu(activity, false);
            // Only enabled accounts get a menu entry, each carrying the account's type value,
            // title and icon; the chosen entry is handled by PopupMenuCallback.
            ArrayList providers = CloudFileManager.allProviders;
            int size = providers.size();
            for (int i = 0; i < size; i++) {
                CloudAccount account = (CloudAccount) providers.get(i);
                if (account.enabled) {
                    cloudMenu.addItem(new ListItem(account.typeValue, account.title, activity.getDrawable(account.iconId)));
                }
            }
            cloudMenu.listener = new PopupMenuCallback(activity, 0);
            cloudMenu.show(this.addButton, this.addButton);
        }
    }

    @Override // unnamed.PageValueClickListener
    public final void remove(int which) {
        this.editorData.addedPathsByDb.remove(which);
        this.editorData.addedDbPaths.remove(which);
        this.editorData.song.audioFiles.remove(which);
        // Read before refreshList, which replaces the adapter with one whose selection is -1.
        int selectedIdx = this.adapter.selected;
        refreshList(false);
        if (which == selectedIdx) {
            if (which >= this.adapter.items.size()) {
                selectedIdx--;
            }
            if (selectedIdx >= 0) {
                selectFile(selectedIdx);
            } else {
                this.player.resetDisplay();
            }
        }
        this.editorData.dirty = true;
    }

    @Override // unnamed.DropListener
    public final void drop(int from, int to) {
        // The reorder is handed to stopPlayers as the action to run after playback stops, with the
        // target position, this fragment and the source position.
        if (this.player == null) {
            return;
        }
        TrackUpdate actionAfterStop = new TrackUpdate(to, this, from, 0);
        this.player.stopPlayers(false, actionAfterStop);
    }

    public final void selectFile(int idx) {
        // Indices below zero or past either the song's files or the list's rows are ignored, so a
        // list that lags behind the song cannot select a missing file.
        if (idx >= this.editorData.song.audioFiles.size() || idx >= this.filesList.getCount() || idx < 0) {
            return;
        }
        this.adapter.selected = idx;
        this.adapter.notifyDataSetChanged();
        AudioFile aob = (AudioFile) this.editorData.song.audioFiles.get(idx);
        if (this.player != null) {
            this.player.pendingSeek = -1;
            BleWriteTask newAction = new BleWriteTask(11, this.player, aob);
            PlayerWrapper wrapper = this.player.activePlayer;
            // The load runs at once when nothing is playing; otherwise it is passed to stopPlayers
            // to run after playback stops.
            if (wrapper == null || !wrapper.isPlaying()) {
                newAction.run();
            } else {
                this.player.stopPlayers(true, newAction);
            }
        }
        this.adapter.notifyDataSetChanged();
        int theDuration = aob.fullDuration;
        // Positions are in milliseconds and the bar works in whole seconds. Example: fullDuration
        // 185400, startPos 12500 and endPos 180000 give max 185, start 12 and end 180. The max is
        // kept at least 1, so a 600 ms file still gets a usable bar.
        if (theDuration > 0) {
            this.seekBar.setMax(Math.max(theDuration / 1000, 1));
            this.seekBar.setStartValue(aob.startPos / 1000);
            this.seekBar.setEndValue(aob.endPos / 1000);
            this.seekBar.setEnabled(true);
            return;
        }
        this.seekBar.setStartValue(aob.startPos / 1000);
        // A file without a known duration leaves the range bar disabled.
        this.seekBar.setEnabled(false);
    }

    /**
     * Rebuilds the adapter from the song's files on every call, one row per file keyed by its id.
     * With showArtist on and a non-empty artist, a label is artist, " -  " and title. With
     * keepSelection, the old selected index is restored if still in range; otherwise the bar and
     * player display are reset. Nothing happens if the activity is gone.
     */
    public final void refreshList(boolean keepSelection) {
        int firstVisible;
        SongEditorActivity act = (SongEditorActivity) this.editorData.activityRef.get();
        if (act != null) {
            int selectedIdx = -1;
            if (this.adapter != null && keepSelection) {
                selectedIdx = this.adapter.selected;
            }
            ArrayList items = new ArrayList<>();
            ArrayList audioFiles = this.editorData.song.audioFiles;
            int size = audioFiles.size();
            for (int i = 0; i < size; i++) {
                AudioFile aob = (AudioFile) audioFiles.get(i);
                if (this.showArtist) {
                    items.add(new LibraryListItem(aob.artist.length() > 0 ? aob.artist + " -  " + aob.title : aob.title, String.valueOf(aob.id), null, false, false));
                } else {
                    items.add(new LibraryListItem(aob.title, String.valueOf(aob.id), null, false, false));
                }
            }
            this.adapter = new AudioFileAdapter();
            this.adapter.ready = false;
            this.adapter.selected = -1;
            AudioFileAdapter audioFileAdapter = this.adapter;
            audioFileAdapter.selectedColor = -13201627;
            audioFileAdapter.textColor = -16777216;
            this.adapter.items = items;
            this.adapter.inflater = LayoutInflater.from(act);
            this.adapter.ready = true;
            if (keepSelection) {
                if (selectedIdx >= 0 && selectedIdx < items.size()) {
                    this.adapter.selected = selectedIdx;
                    this.adapter.notifyDataSetChanged();
                } else {
                    this.seekBar.setEnabled(false);
                    this.seekBar.setStartValue(0);
                    RangeSeekBar rangeSeekBar = this.seekBar;
                    rangeSeekBar.setEndValue(rangeSeekBar.getMax());
                    if (this.player != null) {
                        this.player.resetDisplay();
                    }
                }
            }
            // Taken before setAdapter, which resets the list's scroll, and restored only while
            // that row still exists.
            firstVisible = this.filesList.getFirstVisiblePosition();
            this.filesList.setAdapter(this.adapter);
            if (firstVisible >= 0 && firstVisible < this.filesList.getCount()) {
                this.filesList.setSelectionFromTop(firstVisible, 0);
            }
        }
    }

    @Override // unnamed.BaseFragment
    public final void setActive(boolean active) {
        // The player under the tabs belongs to this tab: it shows while the tab does.
        if (this.player != null && this.player.contentView != null) {
            if (active) {
                this.player.showPanel();
            } else {
                this.player.hidePanel();
            }
        }
        // The song's auto-start flag is copied to the checkbox only on the first activation, and
        // only once the checkbox exists.
        if (active && this.autoStartPending && this.autoStartCheck != null) {
            this.autoStartCheck.setChecked(this.editorData.song.autoStartAudio);
            this.autoStartPending = false;
        }
    }

    @Override
    public final void onPause() {
        // With audio disabled the player is left alone. Players are paused only once prepared, but
        // onPause is still passed to any active player.
        if (this.player != null && !AudioPlaybackSettings.audioDisabled) {
            if (this.player.activePlayer != null && this.player.activePlayer.isPrepared()) {
                this.player.pausePlayers();
            }
            if (this.player.activePlayer != null) {
                this.player.activePlayer.onPause();
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        // super.onResume runs before the player resumes, the reverse of onPause, which handles the
        // player before calling super.
        super.onResume();
        if (this.player != null && !AudioPlaybackSettings.audioDisabled) {
            this.player.resumePlayback();
        }
    }
}
