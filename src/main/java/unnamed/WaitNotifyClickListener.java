/*
 * Dialog click listener that wakes every thread waiting on host.lock. Action 0 first sets
 * host.finished to true, and other actions only notify. notifyAll runs inside synchronized on the
 * same lock, as Object.notifyAll requires, and the clicked button index is ignored.
 */
package unnamed;

import android.content.DialogInterface;

public final class WaitNotifyClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final BackupRestorer host;

    public WaitNotifyClickListener(BackupRestorer backupRestorerForeground, int action) {
        this.action = action;
        this.host = backupRestorerForeground;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                this.host.finished = true;
                synchronized (this.host.lock) {
                    this.host.lock.notifyAll();
                }

                return;
            }
            default: {
                synchronized (this.host.lock) {
                    this.host.lock.notifyAll();
                    return;
                }
            }
        }
    }
}
