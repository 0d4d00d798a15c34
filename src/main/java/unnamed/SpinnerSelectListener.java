/*
 * Writes one settings-popup spinner's position into a static Settings field and persists it under
 * a fixed key, with kind choosing the field. Nothing happens once the popup's context is gone, and
 * kinds other than 0 to 3 are ignored.
 */
package unnamed;

import android.content.Context;

/**
 * Stores the choice of one of the settings popup's spinners: kind 0 the single page scale mode
 * (position 0 is "use display settings", stored as -1), 1 the stylus primary button tool, 2 the
 * two-finger tap tool, 3 the three-finger tap tool.
 */
public final class SpinnerSelectListener implements ItemEventListener {
    public final SettingsPopup popup;
    public final int kind;

    public SpinnerSelectListener(SettingsPopup popup, int kind) {
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public void onItemEvent(SpinnerHelper helper, int position) {
        // When contextRef no longer yields a context, the choice is neither applied nor saved.
        Context ctx = popup.contextRef.get();
        if (ctx == null) {
            return;
        }
        switch (kind) {
            case 0:
                // Shifted down by one, so position 0 stores -1 and position 3 stores 2.
                Settings.singlePageScaleMode = position - 1;
                Settings.persist(ctx, "single_page_scale_mode", Settings.singlePageScaleMode);
                break;
            case 1:
                // The tool kinds store the raw position, so each spinner's entries must stay in
                // the order of the tool numbers.
                Settings.primaryButtonTool = position;
                Settings.persist(ctx, "primary_button_tool", position);
                break;
            case 2:
                Settings.twoFingerTapTool = position;
                Settings.persist(ctx, "two_finger_tap_tool", position);
                break;
            case 3:
                Settings.threeFingerTapTool = position;
                Settings.persist(ctx, "three_finger_tap_tool", position);
                break;
        }
    }
}
