/*
 * The import thread waits on lock after posting this runnable. answer stores the choice in
 * helper.songIndex and only then calls notifyAll, so the thread sees the new value when it wakes.
 * Every path through run ends in answer: when there is no context it answers at once, so the
 * waiting thread is always notified.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

/**
 * Posted to the main thread while a setlist file is imported and a setlist of the same name
 * exists: asks whether to update that setlist (answer 0) or create a new one (answer 1). The answer
 * goes into the helper's songIndex and the waiting import thread is notified; cancelling the
 * question cancels the import.
 */
public final class SetlistNameRunnable implements Runnable {
    public final ImportHelper helper;
    public final String setlistName;
    public final Object lock;
    public final int kind;

    public SetlistNameRunnable(ImportHelper helper, String setlistName, Object lock, int kind) {
        this.helper = helper;
        this.setlistName = setlistName;
        this.lock = lock;
        this.kind = kind;
    }

    @Override
    public void run() {
        // With no context no dialog can be shown, so the import is cancelled with -1 and the
        // waiting thread is released at once.
        Context context = (Context) helper.contextRef.get();
        if (context == null) {
            answer(-1, true);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.setlist_exists_title)
                .setMessage(context.getString(R.string.setlist_exists_msg, setlistName))
                .setPositiveButton(R.string.update_setlist, (d, w) -> answer(0, false))
                .setNegativeButton(R.string.create_new_setlist, (d, w) -> answer(1, false))
                .setOnCancelListener(d -> answer(-1, true))
                .show();
    }

    public final void answer(int choice, boolean cancel) {
        // -1 stands for a cancelled question; 0 and 1 are the two buttons.
        helper.songIndex = choice;
        if (cancel && helper.callback != null) {
            helper.callback.cancel();
        }
        // notifyAll needs lock's monitor and would throw IllegalMonitorStateException outside this
        // block.
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
