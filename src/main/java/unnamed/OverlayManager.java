/*
 * Holds the quick action box's views and positions, shows or hides the box. Each method returns
 * early when the box is missing. setMode, also reached through update, records the location and
 * rewrites the box's RelativeLayout rules. setVisible toggles the box, and closeMenu hides it and
 * can also lower the reader toolbar through controller.overlay.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

/**
 * The reader's quick action box: a small floating row of buttons (performance mode, audio
 * player, metronome, auto-scroll and one user-chosen action). mode is the box's location:
 * 0 top left, 1 top right, 2 bottom left, 3 bottom right, 4 bottom centre.
 */
public final class OverlayManager {
    public int mode;
    /** The action of the user button (the "user_action" preference); 0 is none. */
    public int userAction;
    public ReaderController controller;
    public Handler handler;
    public View box;
    public TintableImageButton perfButton;
    public View playerButton;
    public View metronomeButton;
    public View autoScrollButton;
    public TintableImageButton userButton;
    public View faceGestureButton;
    public OverlayCallback pressListener;
    public OverlayCallback releaseListener;

    public void setMode(int location) {
        // The location is stored before the checks, so mode holds the chosen value even when the
        // box is missing or has no RelativeLayout params.
        mode = location;
        if (box == null || !(box.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
        // All five placement rules are cleared first; an old top rule left beside a new bottom
        // rule would stretch the box across the parent.
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        // Locations 0 and 1 go to the top; every other location goes to the bottom.
        params.addRule(location <= 1 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (location == 4) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            // Even locations go left and odd ones right, so 3 gives bottom right and 2 bottom
            // left. Location 4 never reaches this line and is centred instead.
            params.addRule(location % 2 == 0 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // Setting the params again makes the view apply the changed rules on its next layout.
        box.setLayoutParams(params);
    }

    /** Applies the box location setting (qab_location) again after the settings changed. */
    public void update(int location) {
        setMode(location);
    }

    public void setVisible(boolean visible) {
        if (box != null) {
            box.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Hides the box after a choice; hideToolbar also lowers the reader's toolbar. */
    public void closeMenu(boolean hideToolbar) {
        setVisible(false);
        // The toolbar is lowered only when both the controller and its overlay exist; otherwise
        // only the box is hidden.
        if (hideToolbar && controller != null && controller.overlay != null) {
            controller.overlay.hideToolbar(false);
        }
    }
}
