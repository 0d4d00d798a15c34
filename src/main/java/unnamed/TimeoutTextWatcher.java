/*
 * Reacts to each edit of a settings field by parsing the whole text as seconds and, when valid,
 * storing it both in the Settings static and in persisted preferences. Only afterTextChanged does
 * work; the popup supplies the context and the host.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Commits a number typed into the settings popup: kind 0 the auto-exit timeout, kind 1 the
 * auto-save interval, both in seconds. Text that is not a number above 0 is not stored.
 */
public final class TimeoutTextWatcher implements TextWatcher {
    public final SettingsPopup popup;
    public final int kind;

    public TimeoutTextWatcher(SettingsPopup popup, int kind) {
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Context ctx = popup.contextRef.get();
        int seconds;
        // The whole field is parsed on every keystroke: " 30 " gives 30 after the trim, while ""
        // or "3a" throws and leaves the old setting untouched.
        try {
            seconds = Integer.parseInt(s.toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        // Zero and negatives are dropped, as is a lost context, since persist needs a live one;
        // typing "-5" stores nothing.
        if (ctx == null || seconds <= 0) {
            return;
        }
        if (kind == 0) {
            Settings.autoExitTimeout = seconds;
            Settings.persist(ctx, "auto_exit_timeout", seconds);
        } else {
            Settings.autoSaveInterval = seconds;
            Settings.persist(ctx, "auto_save_interval", seconds);
            // The pending save is scheduled again with the new interval.
            if (Settings.autoSaveChanges) {
                popup.host.scheduleAutoHide();
            }
        }
    }
}
