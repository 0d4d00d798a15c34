/*
 * Handles toolbar clicks by switching on an action code fixed at construction. Code 0 toggles
 * performance mode, 1 stops or resumes audio, 2 starts, stops or skips the player panel's
 * count-in, and 3 toggles auto-scroll. Any other code runs the overlay manager's currently
 * configured user action. Every branch closes the overlay menu afterwards, and only the
 * auto-scroll branch passes true to closeMenu.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.PedalActionActivity;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

public final class ToolbarClickListener implements View.OnClickListener {
    /**
     * Values 0 to 3 select a fixed behaviour. Any other value defers to owner.userAction, which is
     * read at click time.
     */
    public final int action;
    public final OverlayManager owner;

    public ToolbarClickListener(OverlayManager overlayManager, int i) {
        action = i;
        owner = overlayManager;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        OverlayManager overlayManager = this.owner;
        final ReaderController app;
        final HostActivity hostActivity;
        switch (action) {
            case 0:
                HostActivity2 mainActivity = (HostActivity2) overlayManager.controller.getActivity();
                mainActivity.songController.togglePerfMode();
                overlayManager.closeMenu(false);
                return;
            case 1:
                app = overlayManager.controller;
                // When audio is actively playing, stopPlayers receives an OverlayTask built with
                // this overlay manager and code 1. Otherwise playback resumes.
                if (app.audioManager.isActivelyPlaying()) {
                    app.audioManager.stopPlayers(false, new OverlayTask(overlayManager, 1));
                } else {
                    app.audioManager.resumePlayback();
                }
                overlayManager.closeMenu(false);
                return;
            case 2:
                // While _anim1Running is set, a first press during an active count-in only clears
                // the count-in flag and shows the skip toast; a later press stops playback. When
                // it is not running, the press starts or resumes playback.
                if (overlayManager.controller.playerPanel._anim1Running) {
                    if (overlayManager.controller.playerPanel._countInActive) {
                        overlayManager.controller.playerPanel._countInActive = false;
                        AppUtils.showToastRes(overlayManager.controller.getActivity(), overlayManager.controller.container.getRootView(),
                                R.string.skip_count_in, 0);
                    } else {
                        overlayManager.controller.playerPanel.stopPlayback();
                    }
                } else {
                    overlayManager.controller.playerPanel.startOrResume();
                }
                overlayManager.closeMenu(false);
                return;
            case 3:
                app = overlayManager.controller;
                final AudioController audioController;
                // The new auto-scroll state is mirrored to the activity host's audio controller
                // through sendStateFlag, but only when both the host and the controller exist. The
                // button is marked toggled only when scrolling starts.
                if (app.autoScroll.running) {
                    app.autoScroll.stop();

                    if (app.activityHost != null) {
                        audioController = app.activityHost.audioPlayer;
                        if (audioController != null) {
                            audioController.sendStateFlag(false);
                        }
                    }
                } else {
                    app.autoScroll.start(false);

                    if (app.activityHost != null) {
                        audioController = app.activityHost.audioPlayer;
                        if (audioController != null) {
                            audioController.sendStateFlag(true);
                        }
                    }
                    ((TintableImageButton) overlayManager.autoScrollButton).setToggled(true);
                }
                overlayManager.closeMenu(true);
                return;
            default:
                app = overlayManager.controller;
                hostActivity = app.getActivity();
                // Because userAction is read here on each click, changing it on the overlay
                // manager changes what existing listeners do. For example, userAction 3 advances
                // the setlist to the next song.
                switch (overlayManager.userAction) {
                    case 0:
                        // Any active tool is cleared before the requested tool and its button are
                        // activated.
                        app.overlay.clearActiveTool();
                        app.overlay.activateTool(app.overlay.pageTool, app.overlay.pageToolButton);
                        break;
                    case 1:
                        app.overlay.clearActiveTool();
                        app.overlay.activateTool(app.overlay.textTool, app.overlay.textToolButton);
                        break;
                    case 2:
                        app.setlistPanel.previousSong();
                        break;
                    case 3:
                        app.setlistPanel.nextSong();
                        break;
                    case 4:
                        // The quick find dialog gets a DispatchingListener with code 14. It is
                        // registered with the activity, which must be a DialogHost or the cast
                        // throws, and it receives its dismiss listener before it is shown.
                        QuickFindDialog dlg = new QuickFindDialog(hostActivity, app.activityHost, hostActivity.getString(R.string.find_song_title),
                                new DispatchingListener(overlayManager, 14)
                        );
                        DialogHost dia = (DialogHost) app.getActivity();
                        dia.registerDialog(dlg);
                        dlg.dismissListener = new OverlayDialogListener(overlayManager, 0);
                        dlg.showDialog();
                        break;
                    case 5:
                        app.overlay.openSongEditor(false);
                        break;
                    case 6:
                        app.overlay.openSettings();
                        break;
                    case 7:
                        final Intent intent = new Intent(hostActivity, PedalActionActivity.class);
                        // Resources are released before PedalActionActivity opens. The result
                        // returns to the host activity with request code 120.
                        app.releaseResources2();
                        hostActivity.startActivityForResult(intent, 120);
                        break;
                    case 8:
                        app.overlay.toggleNightMode();
                        break;
                    case 9:
                        // When the quick controller is enabled, pending changes are confirmed with
                        // no follow-up action. Otherwise onPageViewCreated is called with null.
                        if (app.quickController.enabled) {
                            app.quickController.confirmChangesThen(null);
                        } else {
                            app.onPageViewCreated(null);
                        }
                        break;
                    case 10:
                        app.overlay.showSongMenu();
                        break;
                    case 11:
                        app.overlay.showLibraryWindow();
                        break;
                    case 12:
                        // XOR with true flips the static flag. The new value is persisted under
                        // face_gestures_enabled with apply, which writes asynchronously, and a
                        // snackbar then reports the new state.
                        LocaleSettings.faceGesturesEnabled ^= true;
                        PreferencesProvider.getPreferences(app.getActivity()).edit().putBoolean("face_gestures_enabled",
                                LocaleSettings.faceGesturesEnabled).apply();
                        AppUtils.showSnackbarMessage(app.getActivity(), app.container.getRootView(),
                                app.getActivity().getString(
                                        LocaleSettings.faceGesturesEnabled ? R.string.face_gestures_enabled :
                                                R.string.face_gestures_disabled), 1);

                        // With no callbacks object, only the flag, the preference and the snackbar
                        // change, and the button tint stays as it was.
                        final FaceGestureController handler = SheetsApplication.instance.callbacks;
                        if (handler != null) {
                            if (LocaleSettings.faceGesturesEnabled) {
                                ((TintableImageButton) overlayManager.faceGestureButton).applyActiveTint();
                                handler.startFaceDetection();
                            } else {
                                ((TintableImageButton) overlayManager.faceGestureButton).clearActiveTint();
                                // Tracking is stopped only when a pending tracker exists, and that
                                // tracker is treated as a FaceTracker.
                                if (handler.pending != null) ((FaceTracker) handler.pending).stopTracking();
                            }
                        }
                        break;
                    // An unknown user action does nothing, although the menu below still closes.
                    default:
                        break;
                }
                overlayManager.closeMenu(false);
                return;
        }
    }
}
