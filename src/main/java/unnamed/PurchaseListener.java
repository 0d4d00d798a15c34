/*
 * Starts an activity from the held activity, using the intent that LocaleSettings.getStoreIntent
 * builds for it. The dialog and the which argument are never read, so every button this is
 * attached to acts the same.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/** The Purchase button of the free version's notice (kind 0): opens the full version's store page. */
public final class PurchaseListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public PurchaseListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.startActivity(LocaleSettings.getStoreIntent(this.activity));
    }
}
