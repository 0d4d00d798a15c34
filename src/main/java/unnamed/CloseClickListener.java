/*
 * Each click calls resetToDefaultMenu on the controller; neither the clicked view nor kind changes
 * what happens.
 */
package unnamed;

import android.view.View;

/**
 * The action bar's close button: ends the action mode and brings back the normal menu.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final ActionBarController controller;
    public final int kind;

    public CloseClickListener(ActionBarController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        controller.resetToDefaultMenu();
    }
}
