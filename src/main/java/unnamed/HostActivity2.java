/*
 * Sets up the library screen. It applies the stored settings, builds the action bar, pager, song
 * controller and tab controller, and links the last two to each other. The application object
 * holds the shared state that the key, menu, result and permission callbacks below reach through:
 * the reader view, MIDI context, audio player and pedal handler. Results from started screens and
 * permission answers are routed by request code, first to that shared state and then to the song
 * controller. isResumed mirrors the resume and pause state, and reloadOnResume holds back a
 * restart until the screen is next in front.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.viewpager2.widget.ViewPager2;

import com.quabevel.mobilesheetsfree.R;

/**
 * The launcher: the app's main screen, on which the library shows. SongActivityController drives
 * it; the library's tabs are paged by TabPagerController under the ActionBarController's bar.
 */
public final class HostActivity2 extends HostActivity implements MenuCallback {
    /**
     * Cast from getApplication in onCreate; the callbacks below dereference it without a null
     * check, so they assume onCreate has run.
     */
    public SheetsApplication application;
    public SongActivityController songController;
    public ActionBarController actionBarController;
    public ActionMenu actionMenu;
    public TabPagerController tabController;
    /**
     * Created in onCreate but not acquired in this class; onDestroy releases it only while held,
     * since releasing an unheld reference-counted lock throws.
     */
    public PowerManager.WakeLock wakeLock;
    public PdfDocumentState fileToReplace;
    public PdfDocumentState selectedFile;
    /**
     * Kept in step with onResume and onPause, so other code can ask whether the screen is in
     * front.
     */
    public boolean isResumed = false;
    /**
     * Read and cleared on the next onResume, which then rebuilds the screen.
     */
    public boolean reloadOnResume = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored settings are read first; then, as on the app's other screens, system bars,
        // screen size class and locale follow them.
        PreferenceLoader.applyPreferences(this, true);
        AppUtils.applyImmersiveMode(this);
        AppSettings.init(this);
        LocaleSettings.refreshLocale(this, false);
        // Set before any controller is built and before any callback can read it.
        this.application = (SheetsApplication) this.getApplication();
        this.setContentView(R.layout.main_activity);
        ViewPager2 pager = (ViewPager2) this.findViewById(R.id.libraryPager);
        // This screen is passed as the bar's menu callback, alongside the pager the bar works
        // with.
        this.actionBarController = new ActionBarController(this, this.findViewById(R.id.appBarContainer), pager, this);
        this.actionMenu = this.actionBarController.primaryMenu;
        PowerManager power = (PowerManager) this.getSystemService(POWER_SERVICE);
        // Created but not acquired here; the tag is the package name plus a fixed suffix.
        this.wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getPackageName() + ":reader");
        this.songController = new SongActivityController(this);
        // Built after the song controller, because the two are linked to each other on the next
        // lines and both must exist.
        this.tabController = new TabPagerController(this, this.actionBarController, this.actionBarController.tabIndicator, pager);
        // The song controller follows the tab shown (its list is the one refreshed, searched and
        // filtered) and reaches the tabs through the pager controller.
        this.tabController.tabCallbacks = this.songController;
        this.songController.pagerAdapter = this.tabController;
        // Back closes the reader when it is up (the library shows again), else goes to the tab shown.
        this.getOnBackPressedDispatcher().addCallback(this, new BackHandler(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.isResumed = true;
        // Set when the PDF library was re-initialised under the running screen: the screen is
        // built anew.
        if (this.reloadOnResume) {
            // Cleared before restartApp, so a further resume before the screen finishes cannot
            // start a second restart.
            this.reloadOnResume = false;
            this.restartApp();
        }
    }

    @Override
    public final void onPause() {
        // Cleared before super.onPause, so code run during the pause already sees the screen as
        // not in front.
        this.isResumed = false;
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        super.onDestroy();
    }

    /**
     * With the reader up, a key bound to a pedal (the pedal settings) runs the pedal's action;
     * other keys go on as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PedalKeyHandler pedals = this.application.sessionState;
        // A pedal key counts only while the handler exists, the reader view exists and its
        // measuring flag is set. Otherwise, or when the handler does not take the key, the event
        // goes to the default key handling.
        if (pedals != null && this.application.sheetView != null && this.application.sheetView.measuring
                && pedals.handlePedalKey(keyCode)) {
            // Returning true consumes the key, so the default handling never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Runs the task once the screen has finished its current pass (keyboard hidden, layout done). */
    public final void runWhenReady(Runnable task) {
        // Posting to the decor view queues the task on the UI thread behind the work already
        // queued there, such as a pending layout pass.
        this.getWindow().getDecorView().post(task);
    }

    /** Another library was opened in place (DialogChoiceListener kind 1): the lists show its songs. */
    public final void onLibrarySwitched() {
        this.songController.markPagesForReload();
    }

    /** Starts the app's launch screen afresh in a new task and closes this one. */
    public final void restartApp() {
        Intent intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        // With no launch intent nothing new starts, but the screen still finishes, so the app
        // simply closes.
        if (intent != null) {
            // NEW_TASK together with CLEAR_TASK drops every screen of the old task, so the launch
            // screen starts alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
        }
        // finish runs in both cases, after the new task has been started.
        this.finish();
    }

    /** Closes the database, reader, audio and MIDI before the screen is rebuilt. */
    public final void prepareShutdown() {
        this.application.releaseResources();
    }

    /** While busy the screen takes no touches. */
    public final void setBusy(boolean busy) {
        if (busy) {
            // FLAG_NOT_TOUCHABLE makes the window pass touches on instead of handling them. Calls
            // are not counted, so a single setBusy(false) undoes any number of earlier
            // setBusy(true) calls.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    // Added for the reader (reader-core2): the background load in progress, if any.
    public BackgroundLoader loader;

    /** The metronome changed a song's tempo: the library's rows, which can show tempos, reload. */
    public final void onTempoChanged(int bpm) {
        this.songController.markPagesForReload();
    }

    /**
     * Plays a smart button's child items: each MIDI command is sent, in order, through the open
     * MIDI devices (to the given target, or each command's own output port when null). The two
     * flags are as the smart button passes them (true, false).
     */
    public final void showChildren(java.util.ArrayList commands, boolean send, boolean repeat, String target) {
        // Nothing is sent when the application or its MIDI context is missing, or when send is
        // false.
        MidiContext midi = this.application != null ? this.application.midiDevice : null;
        if (midi == null || !send) {
            return;
        }
        for (Object command : commands) {
            // Commands go one at a time in list order; each element must be a MidiCommand, or the
            // cast throws.
            midi.sendCommand((MidiCommand) command, target);
        }
    }
    /** Sends the given MIDI commands to the open devices; with onLoad, only those marked to send on load. */
    public final void sendMidi(java.util.ArrayList commands, boolean onLoad, boolean fromSong, String target) {
        // Reads the MIDI context from the static application instance rather than from this
        // screen's application field.
        MidiContext midi = SheetsApplication.instance.midiDevice;
        if (midi == null) return;
        for (Object o : commands) {
            MidiCommand command = (MidiCommand) o;
            // Example: with onLoad true and three commands of which one has sendOnLoad set, only
            // that one is sent; with onLoad false all three are sent.
            if (!onLoad || command.sendOnLoad) midi.sendCommand(command, target);
        }
    }
    /** The main screen's navigation; the song controller listens to it. */
    public final NavigationPanel navigation = new NavigationPanel();
    /**
     * Results of the screens this one starts go to the song controller (cloud sign-ins); back
     * from the settings screen or the library switch (105), the stored settings are read again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105) {
            PreferenceLoader.applyPreferences(this, false);
            // An open reader takes up the changed settings (quick action box location, bars) and
            // loads again the pages it released when the settings opened.
            if (this.application.sheetView != null && this.application.sheetView.overlay != null) {
                // Only an open reader with an overlay is updated; with no reader up, the new
                // settings are simply picked up later.
                this.application.sheetView.overlay.applySettings();
                this.application.sheetView.reloadCurrentSong();
            }
        }
        // Back from the pedal settings (120) or the settings screen (105), whose input page opens
        // them: the pedal handler takes up the stored pedals.
        if ((requestCode == 120 || requestCode == 105) && this.application.sessionState != null) {
            // Both request codes reload the pedals, but only when a pedal handler exists.
            this.application.sessionState.loadPedalSettings();
        }
        // Back from the crop screen with its crops stored: the reader lays the song's pages out again.
        if (requestCode == com.quabevel.mobilesheetspro.ui.activities.CropActivity.REQUEST_CODE && resultCode == RESULT_OK && this.application.sheetView != null) {
            // Runs only on RESULT_OK with a reader open; a cancelled crop changes nothing.
            this.application.sheetView.resetPageAndView(false);
        }
        // The smart button dialog's file from the file chooser (133): the dialog opens again with
        // it (no file chosen keeps the one it had).
        if (requestCode == 133 && this.application.renderTask != null && this.application.sheetView != null) {
            // A result other than OK yields no file list, and null is then passed on. Otherwise
            // only the first chosen file's path is used, and an empty list also passes null.
            java.util.List files = resultCode == RESULT_OK ? com.quabevel.mobilesheetspro.cloud.FileChooserActivity.getSelectedFiles(this, data) : null;
            this.application.sheetView.buttonsPanel.setFilePath(files != null && !files.isEmpty() ? ((CloudFile) files.get(0)).getAbsolutePath() : null);
        }
        // Bluetooth turned on for the device group search (300), or this device made discoverable
        // from the "Search for groups" switch (301, answered with the seconds it stays so) while
        // leading no group: the search for groups starts again.
        AudioController sync = this.application.audioPlayer;
        // Example: request 301 answered with 300 seconds while no group is active restarts
        // discovery. The same answer while a group is active does nothing, and so does
        // RESULT_CANCELED. Request 300 needs RESULT_OK.
        if (sync != null && sync.connection != null && ((requestCode == 300 && resultCode == RESULT_OK) || (requestCode == 301 && resultCode != RESULT_CANCELED && !sync.active))) {
            sync.connection.startDiscovery();
        }
        // The song controller always gets the result last, after the shared-state handling above,
        // whatever the request code.
        this.songController.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permissions asked for by the device connection (147): once granted, what waited for them
     * (hosting, discovery) goes on. BLE MIDI (146) and the camera for face gestures (154321) too.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // granted starts true only when at least one result came back, and stays true only if
        // every result is PERMISSION_GRANTED. For example, [GRANTED, DENIED] gives false, and an
        // empty array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        // Each request code then acts only if its target object exists, so an answer arriving
        // after the audio player, MIDI context or callbacks are gone is dropped.
        if (requestCode == 147 && granted && this.application.audioPlayer != null) {
            this.application.audioPlayer.onPermissionsResult();
        }
        // The Bluetooth permissions for BLE MIDI (146): the search for BLE MIDI devices starts.
        if (requestCode == 146 && granted && this.application.midiDevice != null) {
            this.application.midiDevice.setBluetoothScan(true);
        }
        // The camera for face gestures (154321): detection starts once it is granted.
        if (requestCode == 154321 && granted && this.application.callbacks != null) {
            this.application.callbacks.startFaceDetection();
        }
    }

    /**
     * The screen's own items: New (the tab shown creates its kind of item: a song in the editor,
     * or a group) and Import (files picked on the device, a cloud service or a document provider
     * become songs; a folder, a CSV index). Each tab adds its items when shown.
     */
    @Override
    public final boolean onPrepareMenu(ActionMenu menu) {
        // The screen's own menu is inflated each time the menu is prepared; returning true keeps
        // the menu shown.
        menu.inflate(R.menu.ab_main_menu);
        // The Import menu offers the storages the settings enable.
        CloudFileManager.updateMenuVisibility(menu);
        return true;
    }

    /** An item of the action bar goes to the tab shown, whose menu holds it. */
    @Override
    public final boolean onMenuItemClick(ActionMenuItem item) {
        // New song goes only to the song controller's current fragment; with none shown, the id
        // falls through to the checks below and finally to the tab.
        if (item.id == R.id.ab_new_song && this.songController.currentFragment != null) {
            this.songController.currentFragment.createSong();
            return true;
        }
        // Import from a storage: this device, a cloud service or a document provider (the item
        // ids of CloudFileManager's accounts).
        for (Object account : CloudFileManager.allProviders) {
            // An account matches by its own item id, or, for the document-provider account only,
            // by the shared external-file item. The && binds tighter than ||, so the second test
            // is "the id is ab_external_cloud_file and the account is safProvider". The first
            // match wins.
            if (((CloudAccount) account).abId == item.id || item.id == R.id.ab_external_cloud_file && account == CloudFileManager.safProvider) {
                this.songController.importFromStorage(((CloudAccount) account).type);
                return true;
            }
        }
        // Sync library: the sync menu's list opens the chosen sync screen (SyncMenuItemClickListener).
        if (item.id == R.id.ab_sync_library) {
            DialogBuilder builder = AppUtils.createAlertDialogBuilder(this);
            android.widget.ListView list = new android.widget.ListView(this);
            // The list's rows are the sync entries from resources, one plain text row each.
            list.setAdapter(new android.widget.ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.sync_menu_entries)));
            ((DialogParams) builder.target).title = getString(R.string.ab_sync_library);
            ((DialogParams) builder.target).customView = list;
            // The dialog is created before the listener is set, so the listener can be given the
            // dialog.
            AlertDialogInstance dialog = builder.createDialog();
            list.setOnItemClickListener(new SyncMenuItemClickListener(this, dialog));
            dialog.show();
            return true;
        }
        // A folder's files, or a CSV index and its PDF, become songs.
        if (item.id == R.id.ab_import_folder) {
            // At the song limit nothing opens, but the item still counts as handled.
            if (!this.songController.isSongLimitReached()) {
                this.songController.openBatchImport(false);
            }
            return true;
        }
        if (item.id == R.id.ab_import_csv) {
            if (!this.songController.isSongLimitReached()) {
                // Kind 0 of the choice listener is run directly, with no dialog and position 0.
                new DialogChoiceListener(this.songController, this, 0).onClick(null, 0);
            }
            return true;
        }
        // Any other item goes to the fragment of the tab shown, when that fragment takes menu
        // callbacks; otherwise the click is reported as unhandled.
        androidx.fragment.app.Fragment shown = this.tabController != null ? this.tabController.currentFragment : null;
        return shown instanceof MenuCallback && ((MenuCallback) shown).onMenuItemClick(item);
    }
}
