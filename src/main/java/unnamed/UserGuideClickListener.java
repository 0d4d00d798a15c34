/*
 * A click listener for guide menu entries. Both modes hide the menu, open UserGuideActivity from
 * the host controller's activity when a context holder exists, and then mark the guide as shown.
 * Mode 0 puts false in the "user_guide" extra, and every other mode puts true. The flag is the
 * only difference between the two branches.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quabevel.mobilesheetspro.ui.activities.UserGuideActivity;

public final class UserGuideClickListener implements View.OnClickListener {
    public final int mode;
    public final GuideMenu owner;

    public UserGuideClickListener(GuideMenu owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int currentMode = mode;
        GuideMenu menu = owner;
        switch (currentMode) {
            case 0: {
                menu.hideMenu();
                ContextHolder ctx = menu.contextHolder;
                // With no context holder, nothing is launched, but guideShown is still set to true
                // afterwards.
                if (ctx != null) {
                    // The holder's host must be a SongActivityController. Its activity serves as
                    // both the intent's context and the starter.
                    SongActivityController controller = (SongActivityController) ctx.host;
                    Activity activity = controller.getHostActivity();
                    Intent intent = new Intent(activity, UserGuideActivity.class);
                    intent.putExtra("user_guide", false);
                    activity.startActivity(intent);
                }
                menu.guideShown = true;
                break;
            }
            default: {
                menu.hideMenu();
                ContextHolder ctx = menu.contextHolder;
                // Same path as mode 0, differing only in the true value of the extra.
                if (ctx != null) {
                    SongActivityController controller = (SongActivityController) ctx.host;
                    Activity activity = controller.getHostActivity();
                    Intent intent = new Intent(activity, UserGuideActivity.class);
                    intent.putExtra("user_guide", true);
                    activity.startActivity(intent);
                }
                menu.guideShown = true;
                break;
            }
        }
    }
}
