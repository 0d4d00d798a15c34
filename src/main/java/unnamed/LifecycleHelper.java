/*
 * Keeps the activity's locale matched to the app's. The check itself is handleConfigurationChange,
 * which compares the activity's configuration locale with LocaleSettings.appLocale. register posts
 * that check to a Handler and skips it for activities that are finishing or changing
 * configuration.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

/**
 * Keeps an activity's locale in step with the app's locale: set up when the activity is created,
 * checked again after each configuration change and, while enabled, after each resume.
 */
public final class LifecycleHelper {
    public boolean enabled;
    /** Lets one resume pass without a new check. */
    public boolean skipResume;

    public void attach(Activity activity) {
        // Only sets enabled; the activity is not stored.
        enabled = true;
    }

    /** Reloads the locale when the activity's configuration no longer has the app's locale. */
    public void handleConfigurationChange(Activity activity) {
        // Uses equals, so refreshLocale runs only when the locales differ, not on every call.
        if (!activity.getResources().getConfiguration().locale.equals(LocaleSettings.appLocale)) {
            LocaleSettings.refreshLocale(activity, false);
        }
    }

    public void reset(Activity activity) {
        // Clears skipResume so the next resume is checked again.
        skipResume = false;
    }

    /** The check runs through the activity's handler, after the resume has finished. */
    public void register(Activity activity, Handler handler) {
        handler.post(() -> {
            // The activity's state is read when the posted task runs, not when it was posted, so
            // an activity that starts finishing in between is still skipped.
            if (!isSuppressed(activity)) {
                handleConfigurationChange(activity);
            }
        });
    }

    /** No check for an activity that is closing or being recreated. */
    public static boolean isSuppressed(Activity activity) {
        return activity.isFinishing() || activity.isChangingConfigurations();
    }
}
