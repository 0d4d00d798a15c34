/*
 * Dispatches each message by kind, which is fixed at construction, to one of two weakly held
 * owners. The owner reference is a field that is set after construction. While that reference is
 * null, or has been cleared by garbage collection, messages are dropped. Only message 1 for kind 1
 * and message 0 for kind 5 do anything.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quabevel.mobilesheetspro.ui.activities.ExportSettingsActivity;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly. kind 1: the annotation editor (message 1
 * shows the save error); kind 5: the export settings screen (message 0 shows the text under
 * "ErrorMessage").
 */
public final class PageHandler extends Handler {
    public final int kind;
    /**
     * Weak references let a queued message outlive its screen without keeping the screen in
     * memory.
     */
    public WeakReference<AnnotationEditor> editorRef;
    public WeakReference<ExportSettingsActivity> activityRef;

    public PageHandler(int kind) {
        // Bound to the main looper whatever thread builds it, so handleMessage runs on the UI
        // thread, where dialogs can be shown.
        super(Looper.getMainLooper());
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        if (kind == 1) {
            AnnotationEditor editor = editorRef != null ? editorRef.get() : null;
            if (editor != null && msg.what == 1) {
                editor.showSaveError();
            }
        } else if (kind == 5) {
            ExportSettingsActivity activity = activityRef != null ? activityRef.get() : null;
            // isFinishing is checked so no error dialog is opened over a screen that is closing.
            if (activity != null && !activity.isFinishing() && msg.what == 0) {
                // getData makes an empty bundle when none was set, so a message without the key
                // passes null as the text.
                AppUtils.showError(activity, msg.getData().getString("ErrorMessage"), null);
            }
        }
    }
}
