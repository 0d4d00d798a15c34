/*
 * A Runnable that shows a snackbar when a USB device is attached or detached, then shows or hides
 * the owning SmartButtonDialog's link button to match.
 */
package unnamed;

import android.view.View;

import com.quabevel.mobilesheetsfree.R;

public final class UsbAttachRunnable implements Runnable {
    public final int eventType;
    public final SmartButtonDialog owner;
    public final String deviceName;

    public UsbAttachRunnable(SmartButtonDialog dialog, String name, int event) {
        eventType = event;
        owner = dialog;
        deviceName = name;
    }

    @Override
    public final void run() {
        // An eventType of 0 is a detach, and every other value is treated as an attach. The
        // owner's context must be an Activity, because both branches cast it to reach the decor
        // view for the snackbar.
        switch (eventType) {
            case 0:
                SnackbarFactory.makeSnackbar(owner.context, ((android.app.Activity) owner.context).getWindow().getDecorView(), owner.context.getString(R.string.usb_device_detached, deviceName), 1).show(0, 0);
                // A detach hides the button only when the MIDI device no longer reports a connected
                // device. Another device may still be connected.
                if (!owner.dialogHost.midiDevice.hasOpenDevices()) {
                    owner.genosLinkButton.setVisibility(View.GONE);
                    return;
                }
                return;
            default:
                SnackbarFactory.makeSnackbar(owner.context, ((android.app.Activity) owner.context).getWindow().getDecorView(), owner.context.getString(R.string.usb_device_attached, deviceName), 1).show(0, 0);
                owner.genosLinkButton.setVisibility(View.VISIBLE);
        }
    }
}
