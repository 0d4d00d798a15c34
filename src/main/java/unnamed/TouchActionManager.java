/*
 * Reads the tap-zone and gesture settings once, at construction, and sends a chosen action number
 * to a PedalKeyHandler built on the same controller. Callers look up an action in zoneActions or
 * actionMap and pass it to performAction or dispatch.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;

/**
 * The page view's tap and gesture actions, read from the "tap_actions" preferences. zoneActions
 * holds the action of each tap zone (0 top left, 1 top centre, 2 top right, 3 bottom right,
 * 4 bottom centre, 5 bottom left); actionMap the actions of the previous (6) and next (7)
 * gestures. Action 0 is none; the others run as the reader's key actions.
 */
public final class TouchActionManager {
    public final PageLayoutManager controller;
    public final PedalKeyHandler keys;
    public boolean swipeEnabled;
    public boolean edgeTapsEnabled;
    /** Width in pixels of the left and right strips where a tap turns the page. */
    public float edgeWidth;
    /** Display density (horizontal dpi / 160) that touch distances are scaled by. */
    public float scale;
    public final SparseIntArray zoneActions = new SparseIntArray();
    public final SparseIntArray actionMap = new SparseIntArray();

    public TouchActionManager(PageLayoutManager controller) {
        this.controller = controller;
        this.keys = new PedalKeyHandler(controller);
        Context context = controller.getActivity();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: an xdpi of 320 gives a scale of 2, so a distance set for a 160 dpi screen is
        // doubled.
        scale = metrics.xdpi / 160;
        SharedPreferences prefs = context.getSharedPreferences("tap_actions", Context.MODE_PRIVATE);
        swipeEnabled = prefs.getBoolean("swipe_enabled", true);
        edgeTapsEnabled = prefs.getBoolean("edge_taps_enabled", true);
        // Uses the shorter screen side, so the strip is the same in either orientation. For 1080
        // by 1920 with the default 15 percent, this gives 1080 * 15 / 100f = 162 px. The int
        // product is divided by 100f, so the fraction is kept.
        edgeWidth = Math.min(metrics.widthPixels, metrics.heightPixels) * prefs.getInt("edge_width_percent", 15) / 100f;
        // Zones with no stored entry default to 0, which is no action.
        for (int zone = 0; zone < 6; zone++) {
            zoneActions.put(zone, prefs.getInt("zone_" + zone, 0));
        }
        actionMap.put(6, prefs.getInt("gesture_previous", 0));
        actionMap.put(7, prefs.getInt("gesture_next", 0));
    }

    /** Runs the action; false when there is none or it was not handled. */
    public boolean performAction(int action) {
        // The check short-circuits, so action 0 never reaches the key handler.
        return action != 0 && keys.onKeyAction(action);
    }

    public void dispatch(int action) {
        // Does the same as performAction but drops whether the action was handled.
        performAction(action);
    }
}
