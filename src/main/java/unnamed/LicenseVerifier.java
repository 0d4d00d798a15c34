/*
 * One class serves as several Runnables, chosen by action. The worker-thread action reads the
 * dialog's inputs, tries activation, and posts its outcome through statusText, whose post runs it
 * on the UI thread. There, the matching action updates the dialog's text and buttons.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;

/**
 * Action 0 checks the entered key with the licence server on a worker thread and posts action 1
 * (refused) or 2 (accepted) to the dialog. Action 3 is the dialog's network listener: it posts
 * action 4, which clears the status once a network is back.
 */
public final class LicenseVerifier implements Runnable {
    public final LicenseDialog dialog;
    public final int action;

    public LicenseVerifier(LicenseDialog dialog, int action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final void run() {
        LicenseDialog dialog = this.dialog;
        Context context = dialog.context;
        switch (this.action) {
            case 0: {
                // Trims both inputs so stray spaces do not change the key or the name that is
                // sent.
                String key = dialog.keyInput.getText().toString().trim();
                String name = dialog.nameInput.getText().toString().trim();
                // The device's ANDROID_ID is the device id sent with the key.
                String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                boolean accepted = false;
                try {
                    LicenseManager license = LicenseManager.create(context, dialog.preferences, key, androidId);
                    // A server that throws or is not given counts as a refusal.
                    accepted = license != null && license.activate(PdfLibrary.getQlSerUl(), name);
                } catch (Exception e) {
                    // Exceptions are only logged; accepted stays false, so the dialog shows a
                    // refusal.
                    e.printStackTrace();
                }
                // View.post queues the follow-up on the UI thread, where the dialog's views may be
                // changed.
                dialog.statusText.post(new LicenseVerifier(dialog, accepted ? 2 : 1));
                return;
            }
            case 1:
                // Re-enables the verify button and both inputs so the user can correct the key and
                // try again.
                dialog.statusText.setText(context.getString(R.string.license_key_refused));
                dialog.verifyButton.setEnabled(true);
                dialog.keyInput.setEnabled(true);
                dialog.nameInput.setEnabled(true);
                return;
            case 2:
                dialog.statusText.setText(context.getString(R.string.license_key_accepted));
                // Only acceptance enables the positive button; the callback then checks the
                // licence again.
                dialog.positiveButton.setEnabled(true);
                dialog.callback.checkLicense();
                return;
            case 3:
                // Moves to the UI thread before action 4 clears the status text.
                dialog.statusText.post(new LicenseVerifier(dialog, 4));
                return;
            default:
                // Action 4, and any other action not listed, clears the status text.
                dialog.statusText.setText("");
        }
    }
}
