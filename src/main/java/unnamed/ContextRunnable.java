/*
 * run casts messageContext to Activity, so it must be one. Only messageContext and message are
 * read when the task runs.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Posted to a handler from a background thread: shows message as a snackbar on the activity's
 * window.
 */
public final class ContextRunnable implements Runnable {
    public final Context context;
    public final Context messageContext;
    public final String message;
    public final int mode;

    public ContextRunnable(Context context, Context messageContext, String message, int mode) {
        this.context = context;
        this.messageContext = messageContext;
        this.message = message;
        this.mode = mode;
    }

    @Override
    public void run() {
        Activity activity = (Activity) this.messageContext;
        // The window's decor view is its top-level view, so the snackbar is anchored to the whole
        // window rather than to an inner layout.
        AppUtils.showSnackbar(activity, activity.getWindow().getDecorView(), this.message, 1);
    }
}
