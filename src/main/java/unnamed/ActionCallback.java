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
 * One dismiss listener shared by many dialogs. kind selects how target is cast, so a mismatched
 * pair fails with ClassCastException. Any kind above 28 is treated as a SelectionDialog.
 */
public final class ActionCallback implements DialogInterface.OnDismissListener {

    public final int kind;
    public final Object target;

    public ActionCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                ReaderToolbar.onHostDismissed((HostActivity)target);
                break;

            case 1:
                BatchImportActivity activity = (BatchImportActivity) target;
                Intent result = new Intent();
                result.putExtra("collections_changed", activity.collectionsChanged);
                // -1 is Activity.RESULT_OK. It is set before finish so the caller receives
                // collections_changed.
                activity.setResult(-1, result);
                activity.finish();
                break;

            case 2:
                OnColorSelectedListener listener = ((ColorPickerDialog) target).listener;
                if(listener != null) {
                    listener.onPickerDismissed();
                }
                break;

            case 3:
                ConnectDevicesDialog jr = (ConnectDevicesDialog) target;
                AudioController e = jr.manager;
                // The listener is cleared before any stop, so the manager no longer reports back.
                // stop runs only when running is false.
                e.listener = null;
                if (!e.running) {
                    e.stop();
                }

                if (jr.dismissListener != null) {
                    jr.dismissListener.onDismiss(dialog);
                }
                break;

            case 4:
                ReaderController controller = (ReaderController) target;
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
                activity3.onDialogDismissed();
                break;

            case 12:
                SongImportDialog s = (SongImportDialog) target;
                if(s.callback != null) {
                    s.callback.unregisterDialog(s);
                }

                if(s.dismissListener != null) {
                    s.dismissListener.onDismiss(dialog);
                }
                break;

            case 13:
                NumberInputDialog d = (NumberInputDialog) target;
                if(d.dialogCallback != null) {
                    d.dialogCallback.onDialogDismissed();
                }

                if(d.dismissListener != null) {
                    d.dismissListener.onDismiss(dialog);
                }
                break;

            case 14:
                SyncBase s2 = (SyncBase) target;
                synchronized(s2.lock) {
                    s2.lock.notifyAll();
                }
                break;

            case 15:
                ((SongActivityController)target).showWelcomeOrTerminology();
                break;

            case 16:
                LicenseActivity licenseActivity = (LicenseActivity) target;
                licenseActivity.finish();
                break;

            case 17:
                PageImageDialog d2 = (PageImageDialog) target;
                PageView view = d2.pageView;
                if(view != null && view.getPageData().content != null) {
                    view.invalidate();
                }

                if(d2.dismissListener != null) {
                    d2.dismissListener.onDismiss(dialog);
                }
                break;

            case 18:
                ((PageSaver)target).editor.toolbar.setVisible(false);
                break;

            case 19:
                PlayerPanel pl = (PlayerPanel) target;
                // Stops only in play state 2. Any other state is left alone.
                if(pl.playState == 2){
                    pl.stop();
                }
                break;

            case 20:
                ((TouchDialog)target).view.setOnTouchListener(null);
                break;

            case 21:
                MidiDialog d3 = (MidiDialog) target;
                MidiContext midi = d3.midi;
                if(midi != null) {
                    midi.removeListeners(d3, d3, d3);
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
                d4.rangeView.listener = null;
                if(d4.dismissListener != null) {
                    d4.dismissListener.onDismiss(dialog);
                }
                break;

            case 26:
                ((PedalKeyDialog)target).backWarningShown = false;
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

            case 28:
                QuickFindDialog d6 = (QuickFindDialog) target;
                DialogHost host2 = d6.callback;
                if(host2 != null) {
                    host2.unregisterDialog(d6);
                }

                if(d6.dismissListener != null) {
                    d6.dismissListener.onDismiss(dialog);
                }
                break;

            default:
                SelectionDialog d7 = (SelectionDialog) target;
                DialogHost host3 = d7.host;
                if(host3 != null) {
                    host3.unregisterDialog(d7);
                }

                if(d7.dismissListener != null) {
                    d7.dismissListener.onDismiss(dialog);
                }
                break;
        }
    }

}
