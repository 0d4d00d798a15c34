package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.util.ArrayList;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int type;
    public final SongActivityController controller;
    public final Object target;
    public final HostActivity activity;

    public DialogDismissListener(SongActivityController m, Object object, HostActivity rf1, int n2) {
        type = n2;
        controller = m;
        target = object;
        activity = rf1;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int type = this.type;
        HostActivity activity = this.activity;
        Object target = this.target;
        SongActivityController controller = this.controller;
        // Type 0 runs after an import dialog. Any other type runs after the startup notice dialog,
        // whose target is a CheckBox.
        switch (type) {
            case 0: {
                ArrayList duplicates = ((ImportHelper) target).duplicates;
                controller.refreshList();
                // The editor opens only in batch mode, and only for a pending song or for exactly
                // one duplicate.
                if (controller.batchFlag && (controller.pendingSong != null || duplicates.size() == 1)) {
                    Song song = controller.pendingSong;
                    if (song == null) {
                        song = (Song) duplicates.get(0);
                    }
                    controller.pendingSong = null;
                    ReaderController sheetView = controller.appState.sheetView;
                    if (sheetView != null) {
                        sheetView.releaseResources2();
                    }
                    Intent intent = new Intent(activity, SongEditorActivity.class);
                    controller.appState.database.loadSongDetails(song, false);
                    intent.putExtra("com.quabevel.mobilesheetspro.SongId", song.songId);
                    SheetsApplication appState = controller.appState;
                    SongListFragment fragment = controller.currentFragment;
                    // The value is -1 when no list fragment is shown.
                    appState.lastPosition = fragment != null ? fragment.getPositionOf(song) : -1;
                    activity.startActivityForResult(intent, 101);
                }
                return;
            }
            default: {
                if (((CheckBox) target).isChecked()) {
                    SharedPreferences.Editor editor = PreferencesProvider.getPreferences(activity).edit();
                    GlobalConstants.enableAudio = false;
                    editor.putBoolean("show_boox_message", false);
                    editor.apply();
                }
                controller.appState.initialized = true;
                controller.continueStartup();
                return;
            }
        }
    }
}
