package unnamed;

import android.bluetooth.le.ScanSettings;

/**
 * Deferred work on an owner, chosen by kind.
 * 29: a Bluetooth MIDI scan that ran 30 s at full power goes on at low power.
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
                manager.stopScan();
                manager.startScan(ScanSettings.SCAN_MODE_LOW_POWER);
                return;
            }
            default:
                throw new IllegalStateException("ScanTimeoutTask kind " + kind);
        }
    }
}
