/*
 * One runnable class serves three unrelated owners. The kind given at construction decides how
 * owner is cast, so a kind paired with the wrong owner fails with a ClassCastException.
 */
package unnamed;

import android.bluetooth.le.ScanSettings;

/**
 * Deferred work on an owner, chosen by kind.
 * 29: a Bluetooth MIDI scan that ran 30 s at full power goes on at low power. 17: an action bar
 * item's popup opens again after a turn. 5: the connect dialog resets on the main thread.
 */
public final class ScanTimeoutTask implements Runnable {
    public final Object owner;
    public final int kind;

    public ScanTimeoutTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 29: {
                MidiPortManager manager = (MidiPortManager) owner;
                // The scan is stopped before it starts again, because a scan's mode is set only
                // when the scan starts.
                manager.stopScan();
                manager.startScan(ScanSettings.SCAN_MODE_LOW_POWER);
                return;
            }
            case 17:
                // The action bar was laid out again after a turn: the item's popup, closed for
                // it, opens again.
                ((ActionMenuItem) owner).showPopup();
                return;
            case 5:
                // A declined connection reported off the main thread: the connect dialog's views
                // are reset on it.
                ((ConnectDevicesDialog) owner).resetUi();
                return;
            default:
                // Any other kind is a programming error and fails at once.
                throw new IllegalStateException("ScanTimeoutTask kind " + kind);
        }
    }
}
