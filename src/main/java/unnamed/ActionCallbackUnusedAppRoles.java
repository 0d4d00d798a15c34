// App roles moved out of ActionCallback (onDismiss kinds 2, 4-11, 14, 17, 18, 20-25, 27) that no code in the tree creates; they need classes the tree lacks (colour picker, hosted/file-name/waitable/Dropbox/page-image/MIDI/timed dialogs, camera fragment, image correction, sync base, track picker). Out of the build.
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import com.quabevel.mobilesheetsfree.LicenseActivity;
import com.quabevel.mobilesheetspro.ui.activities.BatchImportActivity;
import com.quabevel.mobilesheetspro.ui.activities.FaceGestureActivity;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;
import com.quabevel.mobilesheetspro.ui.editor.ImageCorrectionActivity;
import com.quabevel.mobilesheetspro.ui.editor.camera.CameraFragment;

/**
 * kind picks the branch that runs, and target is cast to that branch's own type, so a target of
 * the wrong type fails with ClassCastException.
 */
final class ActionCallbackUnusedAppRoles {
    public final int kind;
    public final Object target;

    // from onDismiss(DialogInterface dialog), switch (kind):
            case 2:
                /**
                 * Kind 2 only notifies the picker's listener, if one is set; nothing else on the
                 * picker changes.
                 */
                OnColorSelectedListener listener = ((ColorPickerDialog) target).listener;
                if(listener != null) {
                    listener.onPickerDismissed();
                }
                break;


            case 4:
                ReaderController controller = (ReaderController) target;
                /**
                 * The pop-up reference is cleared before the toolbar is told, so the controller no
                 * longer points at the closed window.
                 */
                controller.popupWindow = null;
                ReaderToolbar.onHostDismissed(controller.getHost());
                break;


            case 5:
                HostedDialog h = (HostedDialog) target;
                // Most cases below unregister from the host first and only then forward to the
                // dialog's own dismiss listener.
                if(h.context instanceof DialogHost) {
                    ((DialogHost)h.context).unregisterDialog(h);
                }

                if(h.onDismissListener != null) {
                    h.onDismissListener.onDismiss(dialog);
                }
                break;


            case 6:
                FaceGestureActivity activity2 = (FaceGestureActivity) target;
                OptionsDialog dialog1 = activity2.dialog;
                if(dialog1 != null) {
                    // The dialog's first view is cast to OptionsController and closed, so the
                    // dialog must have been built with such a view first.
                    OptionsController controller1 = ((OptionsController)dialog1.firstView);
                    controller1.close();
                }
                // Cleared even when the dialog was already null, so a later show starts fresh.
                activity2.dialog = null;
                break;


            case 7:
                FileNameDialog fileNameDialog = (FileNameDialog) target;
                ((FileNameController)fileNameDialog.controller).close();
                if(fileNameDialog.dismissListener != null) {
                    fileNameDialog.dismissListener.onDismiss(dialog);
                }
                break;


            case 8:
                HostedPicker picker = (HostedPicker) target;
                /**
                 * A picker without a host skips unregistering but still forwards the dismissal.
                 */
                DialogHost host = picker.host;
                if(host != null) {
                    host.unregisterDialog(picker);
                }

                if(picker.dismissListener != null) {
                    picker.dismissListener.onDismiss(dialog);
                }
                break;


            case 9:
                WaitableDialog waitableDialog = (WaitableDialog) target;
                // notifyAll needs the monitor held, otherwise it throws
                // IllegalMonitorStateException. This wakes any thread waiting on the lock for the
                // dismissal.
                synchronized (waitableDialog.lock) {
                    waitableDialog.lock.notifyAll();
                }
                break;


            case 10:
                DropboxDialog dbw = (DropboxDialog) target;
                /**
                 * A dialog that never initialized does so now, before the layout check reads its
                 * holder.
                 */
                if (!dbw.initialized) {
                    dbw.initialize();
                }

                ContextHolder holder = dbw.holder;
                // A layout refresh happens only when bit 8 of refreshFlags is set and a holder
                // exists.
                if (holder != null && (LocaleSettings.refreshFlags & 8) == 8) {
                    ((SongActivityController)holder.host).getMainActivity().refreshLayout();
                }

                if (dbw.dismissListener != null){
                    dbw.dismissListener.onDismiss(dialog);
                }
                break;


            case 11:
                ImageCorrectionActivity activity3 = (ImageCorrectionActivity) target;
                /**
                 * Kind 11 hands the dismissal straight to the activity and forwards to no
                 * listener.
                 */
                activity3.onDialogDismissed();
                break;


            case 14:
                SyncBase s2 = (SyncBase) target;
                /**
                 * The same wake-up as kind 9, on the sync object's lock.
                 */
                synchronized(s2.lock) {
                    s2.lock.notifyAll();
                }
                break;


            case 17:
                PageImageDialog d2 = (PageImageDialog) target;
                PageView view = d2.pageView;
                /**
                 * The page view is redrawn only when it exists and its page data has content; the
                 * dismissal is forwarded either way.
                 */
                if(view != null && view.getPageData().content != null) {
                    view.invalidate();
                }

                if(d2.dismissListener != null) {
                    d2.dismissListener.onDismiss(dialog);
                }
                break;


            /**
             * Kind 18 hides the editor's toolbar and forwards nothing.
             */
            case 18:
                ((PageSaver)target).editor.toolbar.setVisible(false);
                break;


            /**
             * Removing the touch listener stops the view from reporting touches to the closed
             * dialog.
             */
            case 20:
                ((TouchDialog)target).view.setOnTouchListener(null);
                break;


            case 21:
                MidiDialog d3 = (MidiDialog) target;
                MidiContext midi = d3.midi;
                if(midi != null) {
                    // The same dialog is passed for all three listener arguments.
                    midi.removeListeners(d3, d3, d3);
                    // The stop task runs only when a MIDI context exists and the dialog hasn't
                    // stopped yet.
                    if (!d3.stopped) {
                        midi.stopRunnable.run();
                    }
                }

                if(d3.dismissListener != null){
                    d3.dismissListener.onDismiss(dialog);
                }
                break;


            case 22:
                CancelableDialog c = (CancelableDialog) target;
                if(c.host != null) {
                    c.host.unregisterDialog(c);
                }

                if(c.cancelListener != null) {
                    // The cancel listener gets a null dialog, and afterwards the dismiss listener
                    // gets the real one.
                    c.cancelListener.onCancel(null);
                }

                if(c.dismissListener != null) {
                    c.dismissListener.onDismiss(dialog);
                }
                break;


            /**
             * For this cast to succeed, the fragment must be attached to an activity that
             * implements CameraHost.
             */
            case 23:
                ((CameraHost)((CameraFragment)target).getActivity()).onDialogDismissed();
                break;


            case 24:
                TimedDialog dialogZ = (TimedDialog) target;
                // Any exception from removing the pending task is swallowed, so the dismiss
                // listener still runs.
                try {
                    dialogZ.handler.removeCallbacks(dialogZ.pendingTask);
                }
                catch(Exception ignored) {
                }

                if(dialogZ.dismissListener != null) {
                    dialogZ.dismissListener.onDismiss(dialog);
                }
                break;


            case 25:
                PageRangeHost d4 = (PageRangeHost) target;
                /**
                 * The range view's listener is detached first, so the range view no longer reports
                 * to the dismissed dialog.
                 */
                d4.rangeView.listener = null;
                if(d4.dismissListener != null) {
                    d4.dismissListener.onDismiss(dialog);
                }
                break;


            case 27:
                TrackPickerDialog d5 = (TrackPickerDialog) target;
                PlayerPanel pl2 = d5.panel;
                // The checkbox state is stored before applySettings so the applied settings
                // include it.
                pl2.autoStart = d5.checkBox.isChecked();
                pl2.applySettings();

                if(d5.dismissListener != null) {
                    d5.dismissListener.onDismiss(dialog);
                }
                break;

}
