/*
 * Handles the dismissal of several dialogs, choosing the follow-up by how the listener was built.
 * The four-argument constructor leaves arg0 null, so onDismiss switches on type. After an import
 * (type 0) it may open the song editor; for any other type it records a checkbox choice, marks the
 * app initialized and shows the backup reminder. A non-null arg0 from the three-argument
 * constructor routes onDismiss to onDismissKind, which for kind 1 saves the terminology choice and
 * may rearrange the tabs.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    /**
     * type, controller, target and activity feed the switch in onDismiss.
     */
    public final int type;
    public final SongActivityController controller;
    public final Object target;
    public final HostActivity activity;
   /**
    * 1 -> terminology prompt (the AirTurn and page order kinds are in
    * DialogDismissListenerUnusedAppRoles)
    */
   public final int kind ;
   /**
    * terminology prompt -> the SongActivityController
    */
   public final Object arg0;
   /**
    * terminology prompt -> the HostActivity2
    */
   public final Object arg1;


   /**
    * controller and activity stay null here. onDismiss reaches the type switch only when arg0 is
    * null.
    */
   public DialogDismissListener(int kind, Object arg0, Object arg1) {
      this.kind = kind;
      this.arg0 = arg0;
      this.arg1 = arg1;
      this.type = kind;
      this.controller = null;
      this.target = arg0;
      this.activity = null;
   }

    /**
     * arg0 is null here, which makes onDismiss use the type switch.
     */
    public DialogDismissListener(SongActivityController songController, Object dismissTarget, HostActivity host, int dismissType) {
        type = dismissType;
        controller = songController;
        target = dismissTarget;
        activity = host;
        this.kind = dismissType;
        this.arg0 = null;
        this.arg1 = null;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The AirTurn, terminology and page order listeners carry arg0 and number their kinds on
        // their own.
        if (this.arg0 != null) {
            onDismissKind(dialogInterface);
            return;
        }
        int type = this.type;
        HostActivity activity = this.activity;
        Object target = this.target;
        SongActivityController controller = this.controller;
        switch (type) {
            case 0: {
                // For type 0, target is an ImportHelper; for any other type it must be a CheckBox.
                ArrayList duplicates = ((ImportHelper) target).duplicates;
                // Pages are marked for reload on every import dismissal, before deciding whether
                // to open the editor.
                controller.markPagesForReload();
                // The editor opens only in batch mode and when one song is known: the pending song
                // if set, otherwise the sole duplicate. For example, two duplicates and no pending
                // song open nothing.
                if (controller.batchFlag && (controller.pendingSong != null || duplicates.size() == 1)) {
                    Song song = controller.pendingSong;
                    if (song == null) {
                        song = (Song) duplicates.get(0);
                    }
                    // Cleared once used, so a later dismissal does not reopen the same song.
                    controller.pendingSong = null;
                    ReaderController sheetView = controller.appState.sheetView;
                    if (sheetView != null) {
                        // The sheet view's resources are released before the editor activity
                        // starts.
                        sheetView.releaseResources2();
                    }
                    Intent intent = new Intent(activity, SongEditorActivity.class);
                    controller.appState.database.loadSongDetails(song, false);
                    intent.putExtra("com.quabevel.mobilesheetspro.SongId", song.id);
                    SheetsApplication appState = controller.appState;
                    BaseSongListFragment fragment = controller.currentFragment;
                    // Stays -1 when there is no current fragment.
                    appState.lastPosition = fragment != null ? fragment.getPositionOf(song) : -1;
                    // The result returns under request code 101.
                    activity.startActivityForResult(intent, 101);
                }
                return;
            }
            default: {
                // A ticked box clears LocaleSettings.enableAudio now and stores the message
                // preference as false for later launches.
                if (((CheckBox) target).isChecked()) {
                    SharedPreferences.Editor editor = PreferencesProvider.getPreferences(activity).edit();
                    LocaleSettings.enableAudio = false;
                    editor.putBoolean("show_boox_message", false);
                    editor.apply();
                }
                // Whether or not the box was ticked, the app is marked initialized and the backup
                // reminder follows.
                controller.appState.initialized = true;
                controller.showBackupReminder();
                return;
            }
        }
    }

   public final void onDismissKind(DialogInterface dialog) {
      // Only kind 1 does anything; other kinds return without effect.
      switch (this.kind) {
         case 1: {
            SongActivityController h = (SongActivityController) arg0;
            HostActivity2 ac = (HostActivity2) arg1;

            // The prompt is turned off both in memory and in preferences, and the
            // classical-terminology choice is saved with it before the tabs are touched.
            SharedPreferences.Editor editor = PreferencesProvider.getPreferences(ac).edit();
            AppFlags.showTerminology = false;
            editor.putBoolean("show_terminology", false);
            editor.putBoolean("prefer_classical_terminology", AppSettings.preferClassicalTerminology);
            Matcher matcher = AppUtils.punctuationMatcher;
            editor.apply();

            // With the classical choice, the default tab layout may be rearranged. Without it, the
            // tabs stay as they are and the controller's next dialog or backup step runs instead.
            if (AppSettings.preferClassicalTerminology) {
               // All 14 tab states are loaded from the stored layout into fresh TitledItem
               // objects.
               TitledItem[] tabs = new TitledItem[14];

               for (int i = 0; i < 14; ++i) {
                  tabs[i] = new TitledItem(ac, TabPagerController.TABS[i]);
               }

               TabPagerController.loadTabStates(ac, tabs);

               // If tabs 0-6 are still shown in their original order and all others are hidden,
               // hide tabs 4-6 and show tabs 7 and 13 at positions 4 and 5 instead.
               if (tabs[0].highlighted && tabs[0].position == 0) {
                  if (tabs[1].highlighted && tabs[1].position == 1) {
                     if (tabs[2].highlighted && tabs[2].position == 2) {
                        if (tabs[3].highlighted && tabs[3].position == 3) {
                           if (tabs[4].highlighted && tabs[4].position == 4) {
                              if (tabs[5].highlighted && tabs[5].position == 5) {
                                 if (tabs[6].highlighted && tabs[6].position == 6) {
                                    if (!tabs[7].highlighted && !tabs[8].highlighted && !tabs[9].highlighted && !tabs[10].highlighted && !tabs[11].highlighted && !tabs[12].highlighted && !tabs[13].highlighted) {
                                       // For example, tabs 0 to 6 shown in order with all others
                                       // hidden become tabs 0, 1, 2, 3, 7 and 13 at positions 0 to
                                       // 5.
                                       TitledItem source = tabs[7];
                                       TitledItem target = tabs[4];
                                       target.highlighted = false;
                                       target.position = -1;
                                       target = tabs[5];
                                       target.highlighted = false;
                                       target.position = -1;
                                       target = tabs[6];
                                       target.highlighted = false;
                                       target.position = -1;
                                       source.highlighted = true;
                                       source.position = 4;
                                       source = tabs[13];
                                       source.highlighted = true;
                                       source.position = 5;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               // Saved even when the layout was left unchanged, then the tab flags are read back
               // into the shown tabs and the visible tabs are refreshed.
               TabPagerController.saveTabStates(ac, tabs);
               TabPagerController.loadTabStates(ac, ac.tabController.tabStates);
               ac.tabController.rebuildVisibleTabs();
            }
            else
               h.showBooxDialogOrBackup();
            break;
         }
      }
   }
}
