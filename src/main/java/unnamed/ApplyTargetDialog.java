/*
 * Builds a yes/no alert on the shared dialog builder and, when Yes is pressed, reads the reader's
 * current content size and queues a PointTask with the fragment's page width and height. The
 * dialog object is itself the Yes button's listener; No has no listener, so it only closes the
 * alert.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;

import com.quabevel.mobilesheetsfree.R;

/**
 * The page-size dialog's "Apply to…": asks whether the songs of the library take the width and
 * height set in the dialog. Yes hands them to PointTask off the main thread, which stores them on
 * every ABC file (the files it resizes), lays the reader out again and moves the annotations; text
 * pages without a size of their own keep the reader's content area.
 */
public final class ApplyTargetDialog implements DialogInterface.OnClickListener {
    public final PageSizeFragment fragment;
    public final Context context;

    public ApplyTargetDialog(PageSizeFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    public final void show() {
        DialogBuilder builder = AppUtils.createAlertDialogBuilder(context);
        // The builder's target holds the parameters the alert is built from, so title and message
        // are set on it directly.
        DialogParams params = (DialogParams) builder.target;
        params.title = context.getString(R.string.scroll_apply_to);
        params.message = context.getString(R.string.page_size_apply_all);
        builder.setPositiveButtonText(context.getString(R.string.yesText), this);
        builder.setNegativeButtonText(context.getString(R.string.noText), null);
        builder.show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogResultCallback session = fragment.session;
        ReaderController controller = session.toolbar.controller;
        // Read when Yes is pressed, so the task gets the content area as it is laid out at that
        // moment.
        PointF contentSize = new PointF(controller.getContentWidth(), controller.getContentHeight());
        controller.postTask(true, new PointTask(session, fragment.pageWidth, fragment.pageHeight, contentSize, 0));
    }
}
