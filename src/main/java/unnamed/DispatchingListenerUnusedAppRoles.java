// App roles moved out of DispatchingListener (share export options, MIDI command copy and list add, target picker and sync-to-folder choices, restore source, item list click, signature/source filters, viewer popup dismiss) that no code in the tree creates; they need classes the tree lacks. Out of the build.
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.zalmerex.camera.ScanFragmentX;
import com.zalmerex.camera.realtime.BorderDetector;
import com.zalmerex.core.RotationAngle;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity;
import com.zalmerex.scanflow.ScanActivity;
import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.util.concurrent.ListenableFuture;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.synclibrary.SyncToFolderActivity;
import com.quabevel.mobilesheetspro.ui.activities.RestoreActivity;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.function.ToBooleanBiFunction;

/**
 * One object serves several callback roles: kind picks the branch in methods that have more than
 * one, and target is cast to whatever type that role expects, so a kind paired with the wrong
 * target type throws ClassCastException.
 */
final class DispatchingListenerUnusedAppRoles implements OptionsListener, PieOptionListener {
    public final int kind;
    public final Object target;


    /**
     * Writes the chosen songs, or the songs of the chosen setlists, into one .msf file in the
     * storage directory and starts a background task; the four flags go unchanged to
     * ShareFileWriter. Nothing happens once the activity behind the weak reference is gone.
     */
    @Override
    public void exportFile(String name, boolean z, boolean z2, boolean z3, boolean z4) {
        CrashFileStore listener = (CrashFileStore) this.target;
        SheetsApplication app = (SheetsApplication) listener.application;
        Activity activity = (Activity) ((WeakReference) listener.activityRef).get();
        if (activity == null) {
            return;
        }
        // The extension is added only when missing, so "set" becomes "set.msf" and "set.msf" stays
        // as it is.
        if (!name.endsWith(".msf")) {
            name = name.concat(".msf");
        }
        ShareFileWriter fileWriter = new ShareFileWriter(activity, listener, z, z2, z3, z4, app.database);
        String str = FileHelper.getStorageDir(activity, true) + "/" + name;
        Intent intent = (Intent) listener.shareIntent;
        // When the share intent names a package whose name contains "bluetooth", the path gets a
        // further .txt, so set.msf becomes set.msf.txt.
        if (intent.getComponent() != null && intent.getComponent().getPackageName().contains("bluetooth")) {
            str = str.concat(".txt");
        }
        File file = new File(str);
        // An earlier file at the same path is deleted before the writer opens it.
        if (file.exists()) {
            file.delete();
        }
        // All song loads below run inside one database batch, and endBatch(true) at the end closes
        // it on every path, including when neither list is set.
        app.database.beginBatch();

        ArrayList list = (ArrayList) listener.songs;
        // songs takes precedence, and songLists is read only when songs is null.
        if (list != null) {

            int size = list.size();
            int i = 0;
            while (i < size) {
                Object obj = list.get(i);
                i++;
                Song song = (Song) obj;
                // Each song's data is loaded on this thread before the export task is built.
                app.database.loadSongData(song, true);
            }
            ArrayList list2 = (ArrayList) listener.songs;

            // The task starts only if the writer opens the file; when openFile fails no export
            // runs, but the batch is still ended.
            if (fileWriter.openFile(file)) {
                SongExportTask task = new SongExportTask(fileWriter, list2, file);
                task.execute(new Void[0]);
            }
        } else if ((ArrayList) listener.songLists != null) {
            ArrayList list3 = new ArrayList();
            ArrayList list4 = (ArrayList) listener.songLists;
            int size1 = list4.size();
            int i2 = 0;
            while (i2 < size1) {
                Object obj2 = list4.get(i2);
                i2++;
                SortableSongList sortableList = (SortableSongList) obj2;
                // Every entry is cast to Setlist, so songLists may hold only setlists.
                Setlist setlist = (Setlist) sortableList;
                list3.add(setlist);
                // A song that appears in several setlists is loaded once for each time it appears.
                ArrayList songs = setlist.songs;
                int size2 = songs.size();
                int i3 = 0;
                while (i3 < size2) {
                    Object obj3 = songs.get(i3);
                    i3++;
                    Song song = (Song) obj3;
                    app.database.loadSongData(song, true);
                }
            }
            if (fileWriter.openFile(file)) {
                SetlistExportTask task = new SetlistExportTask(fileWriter, list3, file);
                task.execute(new Void[0]);
            }
        }
        app.database.endBatch(true);
    }

    /**
     * Replaces the contents of the dialog's own command with the source's messages, flags and
     * label, keeping the same command object, and then mirrors the new values on the two switches
     * and the label field.
     */
    public void onCommandChanged(MidiCommand source, MidiCommand target) {
        MidiCommandDialog listener = (MidiCommandDialog) this.target;

        MidiCommand dest = listener.command;
        // Clearing first makes addAll replace the message list instead of appending to it.
        dest.messages.clear();
        dest.messages.addAll(source.messages);

        dest.sendOnLoad = source.sendOnLoad;
        dest.loadOnReceive = source.loadOnReceive;
        listener.sendOnLoadSwitch.setChecked(source.sendOnLoad);
        listener.loadOnRecvSwitch.setChecked(source.loadOnReceive);
        dest.label = source.label;
        listener.labelEdit.setText(dest.label);
    }

    /**
     * Appends the commands to the dialog's list and refreshes it, then shows a snackbar on the
     * dialog window: the singular text for exactly one command, otherwise the counted form, so 3
     * commands give added_commands with 3, and 0 also takes this branch.
     */
    public void onCommandsAdded(ArrayList commands) {
        MidiCommandListDialog listDialog = (MidiCommandListDialog) this.target;
        listDialog.commandList.items.addAll(commands);
        listDialog.updateList(true);
        int size = commands.size();
        Context context = listDialog.context;
        Dialog dialog = listDialog.dialog;
        if (size == 1) {
            AppUtils.showSnackbarMessage(context, dialog.getWindow().getDecorView(),
                    context.getString(R.string.added_command), 0);
        } else {
            AppUtils.showSnackbarMessage(context, dialog.getWindow().getDecorView(),
                    context.getString(R.string.added_commands, Integer.valueOf(commands.size())), 0);
        }
    }

    /**
     * Kind 25 hands the value, not the position, to the picker's callback together with its
     * ExportTarget; every other kind sets that target on the sync activity.
     */
    @Override
    public void onOptionSelected(PopupListMenu menu, int position, int value) {
        switch (this.kind) {
            case 25: {
                TargetPickerMenu picker = (TargetPickerMenu) this.target;
                picker.callback.onTargetSelected(picker, value, ExportTarget.fromInt(value));
                return;
            }
            default: {
                SyncToFolderActivity activity = (SyncToFolderActivity) this.target;
                activity.selectTarget(ExportTarget.fromInt(value));
                return;
            }
        }
    }

    /**
     * Chooses where the backup chooser opens based on the account's target type, then shows an
     * in-app chooser that lists only .msb files.
     */
    public void onRestoreSourceSelected(CloudAccount account) {
        RestoreActivity activity = (RestoreActivity) this.target;
        ExportTarget source = account.type;
        ExportTarget local = ExportTarget.Local;
        String parent = null;
        String path = "";
        // For Local with the file browser, the chooser opens in the folder of the current backup
        // path when one is set; otherwise it uses the saved lastBackupPath preference, resolved to
        // a directory.
        if (source == local && StoragePaths.useFileBrowser) {
            if (activity.backupPath.length() > 0) {
                parent = new File(activity.backupPath).getParent();
            }
            if (parent == null) {
                path = FileHelper.resolveDirectory(activity,
                        AppUtils.getPreferenceString(PreferencesProvider.getPreferences(activity), "lastBackupPath", ""));
            } else {
                path = parent;
            }
        } else if (CloudFileManager.isDeviceStorage(source)) {
            // SAF or Local here opens the system GET_CONTENT picker for any type and returns, with
            // request code 800 marking its result; other device storage keeps path empty and falls
            // through to the in-app chooser.
            if (source == ExportTarget.SAF || source == local) {
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                AppUtils.addFileChooserExtras(intent);
                activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.select_file)), 800);
                return;
            }
        } else {
            // A cloud source reuses the folder of the last backup only when that backup came from
            // the same source; otherwise it starts at the source's default path.
            if (activity.backupSource == source && activity.backupPath.length() > 0) {
                parent = new File(activity.backupPath).getParent();
            }
            if (parent == null) {
                path = CloudFileManager.getDefaultPath(activity, source);
            } else {
                path = parent;
            }
        }
        // Request code 777 marks the result; the pattern is case-insensitive, so both a.msb and
        // A.MSB match.
        FileHelper.showFileChooser(activity, 777, path, activity.getString(R.string.select_backup),
                FileChooserMode.FilesOnly, false, "(?si).*\\.(msb)$", true, source, false, true, 0);
    }

    /**
     * Kind 20 checks the group against the signature filter's data source, and any other kind
     * checks it against the source filter's; sortableList must be a SignatureGroup or a
     * SourceGroup to match.
     */
    public boolean matches(SongLibrary library, SortableSongList sortableList) {
        switch (this.kind) {
            case 20:
                SignatureFilter signatureFilter = (SignatureFilter) this.target;
                return signatureFilter.owner.dataSource.hasSignature((SignatureGroup) sortableList);
            default:
                SourceFilter sourceFilter = (SourceFilter) this.target;
                return sourceFilter.host.dataSource.hasSource((SourceGroup) sortableList);
        }
    }

    /**
     * The flag is cleared before onPopupClosed runs, so that code already sees the popup as
     * closed.
     */
    public void onDismiss() {
        SongViewer viewer = ((PageScrollState) this.target).viewer;
        viewer.popupVisible = false;
        viewer.onPopupClosed();
    }

    // from onItemClick (nothing in the tree calls DispatchingListener.onItemClick, MultiSelectionDialog only stores its extraListener):
    public void onItemClick(ListItem item, int index) {
        // Kind 6 forwards the click to the adapter's click listener and any other kind to the
        // spinner's selection listener, each receiving its sender as the first argument.
        switch (this.kind) {
            case 6:
                ItemListAdapter adapter = (ItemListAdapter) this.target;
                adapter.clickListener.onItemClicked(adapter, item, index);
                break;
            default:
                MultiSpinner filter = (MultiSpinner) this.target;
                filter.selectionListener.onItemSelected(filter, item, index);
                break;
        }
    }
}
