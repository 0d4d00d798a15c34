/*
 * Subclasses give a layout and implement onColorPicked. pickColor remembers which swatch started
 * the picker, the picker calls onColorChanged on this popup, and that tints the swatch and passes
 * the colour on. Only one pick can be in flight, since a second pickColor replaces pickTarget.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.quabevel.mobilesheetsfree.R;

/**
 * Base of the toolbar's tool settings popups (pen, highlighter, text, shapes): opens the colour
 * picker for one of the popup's colour swatches and hands the picked colour to onColorPicked.
 */
public abstract class ToolSettingsPopup extends PopupBase implements OnColorSelectedListener {
    public AnnotationEditor host;
    // The swatch the open colour picker was started from.
    public View pickTarget;

    public ToolSettingsPopup(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    /** Opens the colour picker (without alpha) on color for the swatch target. */
    public final void pickColor(int color, View target) {
        pickTarget = target;
        ColorPickerBuilder builder = ColorPickerFactory.create();
        // Alpha is forced to full because the picker hides its alpha control, so the colour is
        // offered as opaque.
        builder.initialColor = AppUtils.setColorAlpha(color, 255);
        builder.showAlpha = false;
        builder.listener = this;
        // The preset rows are the fixed palette followed by the user's custom colours.
        builder.setPresets(ColorAttrs.colorPalette, Settings.customColors.toArray());
        builder.cancelText = host.activity.activity.getString(R.string.cancelText);
        builder.show(host.activity.activity);
    }

    public abstract void onColorPicked(View target, int color);

    @Override
    public final void onColorChanged(int color) {
        Settings2.addRecentColor(color);
        // The swatch is tinted before the subclass runs, so onColorPicked sees it already showing
        // the new colour; pickTarget must have been set by pickColor first.
        pickTarget.setBackgroundColor(color);
        onColorPicked(pickTarget, color);
    }

    @Override
    public void onPickerDismissed() {
    }

    @Override
    public void onDimensionsChanged(int width, int height) {
        Settings2.setSize(width, height);
    }
}
