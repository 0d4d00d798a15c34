/*
 * Links the page order screen to two results. A typed page order goes to applyPageOrder through
 * deliver. A finished result goes back to the caller with RESULT_OK before the screen closes. kind
 * is recorded but neither method reads it, so every kind behaves the same.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

/**
 * Told when the page order screen has put its page order into a result (savePageOrder): the
 * screen hands the result back to the song editor (RESULT_OK) and closes. Kind 3 is the answer
 * "save" to the question asked when the screen is left with changes. Made with the screen alone
 * (kind 0), it takes the order typed in the page range dialog and shows the pages in it.
 */
public final class PageOrderCallback implements StringCallback {
    public final PageOrderActivity activity;
    public final int kind;

    public PageOrderCallback(PageOrderActivity activity) {
        this(activity, 0);
    }

    public PageOrderCallback(PageOrderActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void deliver(String order) {
        this.activity.applyPageOrder(order);
    }

    public final void onPageOrderSaved(Intent result) {
        // setResult has to come before finish for the result to reach the caller.
        this.activity.setResult(Activity.RESULT_OK, result);
        this.activity.finish();
    }
}
