/*
 * Configured through its public fields and then shown. Whichever way the page closes, the dismiss
 * listener records that it has been seen, in both the flag and the preferences, and then starts
 * the next prompt.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quabevel.mobilesheetsfree.R;

/**
 * The library's getting-started page, shown once before the other start-up prompts. When it is
 * closed the prompt chain goes on through dismissCallback (its value is the library controller).
 */
public final class GettingStartedDialog {
    public final Context context;
    public final int layoutId;
    /**
     * Set before show when a next prompt should follow. Left null, closing the page only records
     * that it was seen.
     */
    public ContextHolder dismissCallback;
    public boolean cancelable = true;
    /** On newer systems the page fits its content instead of filling the screen. */
    public boolean compactLayout;
    public boolean showCloseButton;

    public GettingStartedDialog(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public final void show() {
        Dialog dialog = new Dialog(this.context);
        dialog.setContentView(this.layoutId);
        dialog.setCancelable(this.cancelable);
        // Without compactLayout the window is stretched to fill the screen.
        if (!this.compactLayout) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The layout must contain closeButton. When hidden, it is gone but still has its click
        // handler.
        View closeButton = dialog.findViewById(R.id.closeButton);
        closeButton.setVisibility(this.showCloseButton ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(v -> dialog.dismiss());
        // Runs for the close button and, when cancelable, for back or outside taps too.
        dialog.setOnDismissListener(d -> {
            // Shown once: the chain then goes on to the next prompt.
            AppFlags.showGettingStarted = false;
            // Stored with apply, so it is written in the background.
            PreferencesProvider.getPreferences(this.context).edit().putBoolean("first_time_viewing_library", false).apply();
            if (this.dismissCallback != null) {
                ((SongActivityController) this.dismissCallback.value).showWelcomeOrTerminology();
            }
        });
        dialog.show();
    }
}
