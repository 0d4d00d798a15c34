/*
 * Stores the chosen index as host.userAction and in the private "tap_actions" preferences under
 * "user_action", then closes the chooser.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.quabevel.mobilesheetsfree.R;

/**
 * The chooser of the quick action bar's user button: the picked action is stored in the
 * "tap_actions" preferences, the button takes the custom icon when an action is set, and the
 * chooser closes.
 */
public final class ChoiceListener implements DialogInterface.OnClickListener {
    public final OverlayManager host;
    public final int kind;

    public ChoiceListener(OverlayManager host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        host.userAction = which;
        HostActivity activity = host.controller.getActivity();
        // Mode 0 is Context.MODE_PRIVATE; apply writes to disk in the background.
        activity.getSharedPreferences("tap_actions", 0).edit().putInt("user_action", which).apply();
        // Index 0 leaves the button's icon as it is. A null userButton is skipped, and the choice
        // is still saved.
        if (host.userButton != null && which != 0) {
            Drawable icon = activity.getDrawable(R.drawable.qab_user_button);
            host.userButton.setImageDrawable(icon);
        }
        dialog.dismiss();
    }
}
