/*
 * A single dialog click listener handles three choices selected by kind. Kind 0 opens a file
 * chooser that allows several files (request code 151), kind 1 switches to the remembered recent
 * library, and any other kind frees the sheet view and opens SwitchLibraryActivity (request code
 * 105). The results return through the host's onActivityResult under those request codes.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.SwitchLibraryActivity;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final SongActivityController songActivity;
    public final HostActivity host;

    public DialogChoiceListener(SongActivityController songActivity, HostActivity host, int kind) {
        this.kind = kind;
        this.songActivity = songActivity;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                final SongActivityController controller = this.songActivity;
                final HostActivity hostActivity = this.host;
                // Resets the pending CSV path to empty before the chooser opens, so it is not left
                // holding an earlier pick.
                controller.pendingCsvPath = "";
                final Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                // Extra chooser settings are applied after the type and multi-select flag, just
                // before the chooser intent is built.
                AppUtils.addFileChooserExtras(intent);
                hostActivity.startActivityForResult(Intent.createChooser(intent, hostActivity.getString(R.string.select_file)), 151);
            }
                break;
            case 1: {
                final SongActivityController controller = this.songActivity;
                final HostActivity hostActivity = this.host;
                final int lastTabIndex = controller.lastTabIndex;
                // A negative index means nothing is remembered, and the click does nothing.
                // Otherwise it must be a valid index into LocaleSettings.recentFiles.
                if (lastTabIndex >= 0) {
                    // Switches libraries on the host with false and the controller's app state,
                    // then marks metadata dirty.
                    SwitchLibraryActivity.switchLibrary(hostActivity, false, (LibraryEntry) LocaleSettings.recentFiles.get(lastTabIndex), controller.appState);
                    LocaleSettings.markMetadataDirty();
                    // If there is no main activity, the switch and the dirty flag still take
                    // effect, but no callback is made.
                    final HostActivity2 mainActivity = controller.getMainActivity();
                    if (mainActivity != null) {
                        mainActivity.onLibrarySwitched();
                    }
                }
            }
                break;
            default: {
                final SongActivityController controller = this.songActivity;
                final HostActivity hostActivity = this.host;
                // If either appState or sheetView is null, the release step is skipped, but the
                // library screen still opens.
                if (controller.appState != null) {
                    final ReaderController sheetView = controller.appState.sheetView;
                    if (sheetView != null) {
                        sheetView.releaseResources2();
                    }
                }
                hostActivity.startActivityForResult(new Intent(hostActivity.getBaseContext(), SwitchLibraryActivity.class), 105);
            }
                break;
        }
    }
}
