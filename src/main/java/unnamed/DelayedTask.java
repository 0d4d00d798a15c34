/*
 * Runnable that performs one of three deferred actions on a GroupEditorTabActivity, chosen by
 * mode: 0 re-applies the app locale, 1 refreshes the layout, and any other value redisplays the
 * current page.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.group.GroupEditorTabActivity;

public final class DelayedTask implements Runnable {
    public final int mode;
    public final GroupEditorTabActivity activity;

    public DelayedTask(GroupEditorTabActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        GroupEditorTabActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // The locale is refreshed only when the activity's configuration differs from
                // LocaleSettings.appLocale, so nothing happens when they already match.
                if (!activity.getResources().getConfiguration().locale.equals(LocaleSettings.appLocale)) {
                    LocaleSettings.refreshLocale(activity, false);
                }
                return;
            case 1:
                activity.updateLayout();
                break;
            default:
                activity.showPage(activity.currentPage, true);
                return;
        }
    }
}
