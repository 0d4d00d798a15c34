/*
 * Detaching waits until the fade ends, so the fading view stays visible until then.
 */
package unnamed;

import android.view.ViewGroup;

/**
 * Runs when a tool panel has faded out: the panel leaves the overlay and counts as hidden again.
 */
public final class HideAnimationEnd implements Runnable {
    public final PanelToggleButton button;
    public final int kind;

    public HideAnimationEnd(PanelToggleButton button, int kind) {
        this.button = button;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ViewGroup parent = (ViewGroup) button.view.getParent();
        // A null parent means the view is already detached, so removal is skipped but expanded is
        // still cleared.
        if (parent != null) {
            parent.removeView(button.view);
        }
        button.expanded = false;
    }
}
