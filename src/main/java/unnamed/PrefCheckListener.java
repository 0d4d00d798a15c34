/*
 * Writes each check-box change straight to the snippet_settings preferences file under key, so the
 * dialog needs no separate save step when it closes.
 */
package unnamed;

import android.widget.CompoundButton;

/**
 * Saves a snippet dialog check box under its key in the snippet settings as soon as it changes.
 */
public final class PrefCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SnippetDialog dialog;
    public final String key;
    public final int kind;

    public PrefCheckListener(SnippetDialog dialog, String key, int kind) {
        this.dialog = dialog;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Mode 0 is Context.MODE_PRIVATE. apply writes to disk in the background, but the new
        // value can be read at once.
        dialog.context.getSharedPreferences("snippet_settings", 0).edit().putBoolean(key, checked).apply();
    }
}
