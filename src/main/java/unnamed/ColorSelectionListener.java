/*
 * For each picked colour, stores it in the window's collapseColor and saves it under
 * collapse_color in the library_window preferences. It then tints the settings icon and finally
 * asks the window to refresh its expand button tint.
 */
package unnamed;

import android.app.Activity;

/**
 * Takes the colour picked for the library window's collapse button (kind 0, from its settings
 * dialog): the window keeps and stores it, and the settings icon and the button show it.
 */
public final class ColorSelectionListener implements OnColorSelectedListener {
    public final int kind;
    public final LibraryWindowSettingsFragment settings;
    public final LibraryWindowView window;

    public ColorSelectionListener(int kind, LibraryWindowSettingsFragment settings, LibraryWindowView window) {
        this.kind = kind;
        this.settings = settings;
        this.window = window;
    }

    @Override
    public void onColorChanged(int color) {
        this.window.collapseColor = color;
        // activityRef is weak. If the activity is gone, the colour is still kept in memory and
        // shown, but it is not saved.
        Activity activity = (Activity) this.window.activityRef.get();
        if (activity != null) {
            activity.getSharedPreferences("library_window", 0).edit().putInt("collapse_color", color).apply();
        }
        // colorIcon may be null, and then only the window side is updated.
        if (this.settings.colorIcon != null) {
            this.settings.colorIcon.setBackgroundColor(color);
        }
        this.window.updateExpandTint();
    }

    @Override
    public void onPickerDismissed() {
    }

    @Override
    public void onDimensionsChanged(int width, int height) {
    }
}
