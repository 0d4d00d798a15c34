/*
 * Closing hook for a popup opened from the edit toolbar. A kind-1 listener first clears the
 * toolbar's nudging flag, and then every kind refreshes the toolbar's edit icon.
 */
package unnamed;

import android.widget.PopupWindow;

/**
 * Runs when a popup opened from the selection's edit toolbar closes. Kind 1 is the nudge popup,
 * which hid the toolbar while open; either way the toolbar is then brought up to date with the
 * selection.
 */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final EditIconToolbar toolbar;
    public final int kind;

    public PopupDismissListener(EditIconToolbar toolbar, int kind) {
        this.toolbar = toolbar;
        this.kind = kind;
    }

    @Override
    public void onDismiss() {
        if (kind == 1) {
            toolbar.nudging = false;
        }
        toolbar.updateEditIcon();
    }
}
