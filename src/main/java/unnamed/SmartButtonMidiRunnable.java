/*
 * Runs one step of the dialog's sysex wait on the UI thread. dialogTask, posted on commandList,
 * acts as the timeout, and every step either restarts it or cancels it through endWait.
 */
package unnamed;

/**
 * Posted by SmartButtonDialog.onSysex to the UI thread while the dialog waits for a keyboard's
 * registration. Step 0: the first reply came, so the wait for the status reply starts again.
 * Step 1: the status says there is no registration. Step 2: the registration's commands were
 * added, so the list is redrawn. Steps 1 and 2 end the wait.
 */
public final class SmartButtonMidiRunnable implements Runnable {
    public final SmartButtonDialog dialog;
    public final int step;

    public SmartButtonMidiRunnable(SmartButtonDialog dialog, int step) {
        this.dialog = dialog;
        this.step = step;
    }

    @Override
    public void run() {
        if (step == 0) {
            dialog.commandList.removeCallbacks(dialog.dialogTask);
            // The status reply gets a fresh 2000 ms. Removing the old post first keeps only one
            // timeout queued.
            dialog.commandList.postDelayed(dialog.dialogTask, 2000L);
            return;
        }
        if (step == 2) {
            dialog.refreshCommandList(true);
        }
        endWait(dialog);
    }

    /** Ends a registration wait: no more replies are taken, the progress dialog closes and the link button works again. */
    public static void endWait(SmartButtonDialog dialog) {
        dialog.commandList.removeCallbacks(dialog.dialogTask);
        dialog.awaitingSysex = false;
        dialog.awaitingSysexTail = false;
        dialog.pendingCommand = null;
        // progressDialog is null once a wait has already ended, and then only the flags are reset.
        if (dialog.progressDialog != null) {
            AppUtils.dismissDialogSafely(dialog.progressDialog);
            dialog.progressDialog = null;
        }
        dialog.dialogHost.registrationStarted = false;
    }
}
