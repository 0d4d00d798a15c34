/*
 * A plain holder of fields for the session and settings roles, with real behaviour only in the
 * share role. bindShareItems links the menu items back to this object, and share turns the current
 * selection into one of three outputs. These are a text list sent at once, several file streams,
 * or an archive whose export task runs asynchronously and ends in onFileChosen. Every send goes
 * through a chooser, and failures are shown in a message dialog instead of being thrown.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One class serves several roles: the client side of a Bluetooth sync session (the device to
 * connect to, the service UUID, the output that writes to the socket and the thread that
 * connects), the holder of a settings request's state, and the share items of a song or group
 * selection in the library's action menu.
 */
public final class BluetoothSessionController implements ListAdapterView {
    // Bluetooth session role
    public Object discoveryController;
    public Object output;
    public Object adapter;
    public Object uuid;
    public Object device;
    public Object deviceName;
    public Object callback;
    public Object connectThread;

    // settings request role
    public Object context;
    public Object parser;
    public Object cacheStore;
    public Object idProvider;
    public Object currentSettings;
    public Object pendingSettings;

    // share role
    public HostActivity2 activity;
    public SheetsApplication screenState;
    public ArrayList songs;
    public ArrayList groups;
    public SortableSongList group;
    public ActionMenuItem[] shareItems;

    /**
     * Used by the session and settings roles, which fill the fields directly.
     */
    public BluetoothSessionController() {
    }

    public BluetoothSessionController(HostActivity2 activity, SheetsApplication screenState, ArrayList songs, ArrayList groups) {
        this.activity = activity;
        this.screenState = screenState;
        this.songs = songs;
        this.groups = groups;
    }

    /**
     * Keeps the share items of the action menu with the selection they share; an item that the
     * menu lacks is null and is skipped.
     */
    public void bindShareItems(SortableSongList group, ActionMenuItem shareMss, ActionMenuItem share, ActionMenuItem shareFiles, ActionMenuItem songListShare) {
        this.group = group;
        this.shareItems = new ActionMenuItem[] { shareMss, share, shareFiles, songListShare };
        for (ActionMenuItem item : this.shareItems) {
            if (item instanceof ActionHost) {
                ((ActionHost) item).controller = this;
            }
        }
    }

    /**
     * Shares the selection as the picked share item says: the song list as text, the songs' files,
     * or a library archive (songs, or the selected setlists with their songs) written to the cache
     * and sent once written (onFileChosen). The selection is copied first, as the action mode
     * clears it when it ends.
     */
    public void share(int itemId) {
        // Selected groups take precedence over songs. When any group is selected, the songs come
        // from the groups' song lists and this.songs is ignored.
        ArrayList selectedGroups = this.groups != null && !this.groups.isEmpty() ? new ArrayList(this.groups) : null;
        ArrayList selectedSongs = new ArrayList();
        if (selectedGroups != null) {
            for (Object group : selectedGroups) {
                selectedSongs.addAll(((SortableSongList) group).songs);
            }
        } else if (this.songs != null) {
            selectedSongs.addAll(this.songs);
        }
        SongLibrary database = this.screenState.database;
        // Details of songs not yet loaded are fetched in one transaction before any output is
        // built. An id that matches no share item still does this work and then shares nothing.
        database.beginTransaction();
        for (Object song : selectedSongs) {
            if (!((Song) song).detailsLoaded) {
                database.loadSongDetails((Song) song, true);
            }
        }
        database.endTransactionSafely(true);
        if (itemId == R.id.ab_generate_song_list_share) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, selectedGroups != null
                    ? CommandHistory.buildSongListsText(this.activity, selectedGroups)
                    : CommandHistory.buildSongsText(this.activity, selectedSongs));
            startShare(send);
        } else if (itemId == R.id.ab_share_files) {
            ArrayList<Uri> uris = new ArrayList<>();
            // A single file that cannot be turned into a URI aborts the whole share after the
            // error is shown.
            try {
                for (Object song : selectedSongs) {
                    for (Object file : ((Song) song).files) {
                        uris.add(toUri(((PdfDocumentState) file).getFile()));
                    }
                }
            } catch (Exception e) {
                AppUtils.showMessageDialog(this.activity, e.toString(), null);
                return;
            }
            Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
            send.setType("*/*");
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Receivers get read access to the content URIs only through this flag.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startShare(send);
        } else if (itemId == R.id.ab_share_mss) {
            // A single song with no groups names the archive after its sanitized title, and
            // anything else uses ms_files. For example, one song titled Intro gives Intro.msf in
            // the cache directory, while two songs give ms_files.msf.
            String name = selectedGroups == null && selectedSongs.size() == 1
                    ? FileHelper.sanitizeFileName(((Song) selectedSongs.get(0)).title, true, false) : "ms_files";
            File file = new File(FileHelper.getCacheDirectory(this.activity, false), name + ".msf");
            ShareFileWriter writer = new ShareFileWriter(this.activity, this, true, true, true, true, database);
            // A file that cannot be opened ends the share silently.
            if (!writer.openFile(file)) {
                return;
            }
            if (selectedGroups != null) {
                new SetlistExportTask(writer, selectedGroups, file).execute(new Void[0]);
            } else {
                new SongExportTask(writer, selectedSongs, file).execute(new Void[0]);
            }
        }
    }

    /** The library archive is written: it is sent. */
    @Override
    public void onFileChosen(File file) {
        // A null file sends nothing.
        if (file == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/octet-stream");
        try {
            send.putExtra(Intent.EXTRA_STREAM, toUri(file));
        } catch (Exception e) {
            AppUtils.showMessageDialog(this.activity, e.toString(), null);
            return;
        }
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startShare(send);
    }

    /** A file as a content URI of the app's file provider (its authority is the package name plus ".fileprovider"). */
    public Uri toUri(File file) {
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths; the callers catch it and show it.
        return FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".fileprovider", file);
    }

    public void startShare(Intent send) {
        try {
            // Any exception from starting the chooser is shown to the user rather than thrown.
            this.activity.startActivity(Intent.createChooser(send, this.activity.getString(R.string.share)));
        } catch (Exception e) {
            AppUtils.showMessageDialog(this.activity, e.toString(), null);
        }
    }
}
