/*
 * Collects picker settings in fields and setters; show then turns them into a ColorPickerDialog
 * and bridges the library's ColorPickerDialogListener to the app's OnColorSelectedListener. show
 * reads setOpacity and setPresets only at the moment it is called, so both must be set before it.
 * After each selection the listener also gets the dialog view's current width and height, when
 * that view exists.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.LinkedHashSet;

/**
 * The settings of one colour picker, shown through the colorpicker library's dialog. The user's
 * own colours come first in the presets, then the standard palette.
 */
public final class ColorPickerBuilder {
    public int initialColor;
    public boolean showAlpha = true;
    /** A fill colour keeps only its RGB parts, so no alpha slider is shown for it. */
    public boolean fillMode;
    /** The library's dialog always shows its old/new colour panels; this is not passed on. */
    public boolean showPreview = true;
    public OnColorSelectedListener listener;
    /** The library's dialog labels its own buttons; this is not passed on. */
    public String cancelText;
    /**
     * Used as the library dialog id and in the fragment tag, for example color-picker-2 for id 2.
     */
    public int pickerId;
    private int[] presets;
    /**
     * -1 means unset, in which case show keeps the initial colour's own alpha and follows
     * showAlpha and fillMode.
     */
    private int opacity = -1;

    /** Opacity 0 to 100 becomes the alpha of the starting colour, and the alpha slider is shown. */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /** The user's colours go first, then the palette's; a colour in both is listed once. */
    public void setPresets(int[] palette, int[] userColors) {
        // A LinkedHashSet keeps the first insertion order and drops repeats. For example, user
        // colours [red, blue] and palette [blue, green] give [red, blue, green]. userColors may be
        // null, but the for-each over palette throws on a null palette.
        LinkedHashSet<Integer> colors = new LinkedHashSet<>();
        if (userColors != null) {
            for (int color : userColors) {
                colors.add(color);
            }
        }
        for (int color : palette) {
            colors.add(color);
        }
        this.presets = new int[colors.size()];
        int i = 0;
        for (int color : colors) {
            this.presets[i++] = color;
        }
    }

    public void show(Activity activity) {
        int color = this.initialColor;
        // The alpha slider is shown only when asked for and not in fill mode. A set opacity
        // overrides both of these below.
        boolean alpha = this.showAlpha && !this.fillMode;
        if (this.opacity >= 0) {
            // Opacity maps linearly onto alpha. For example, 50 gives round(127.5) = 128 and 100
            // gives 255. The RGB of initialColor is kept, and only its alpha is replaced.
            color = Color.argb(Math.round(this.opacity * 2.55f), Color.red(color), Color.green(color), Color.blue(color));
            alpha = true;
        }
        ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder().setColor(color).setShowAlphaSlider(alpha).setDialogId(this.pickerId);
        if (this.presets != null) {
            builder.setPresets(this.presets);
        }
        ColorPickerDialog dialog = builder.create();
        // The field is copied into a local, so the dialog's callbacks use the listener present at
        // show time; reassigning the field later does not affect this dialog.
        OnColorSelectedListener listener = this.listener;
        dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                if (listener != null) {
                    listener.onColorChanged(color);
                    // When the dialog fragment has no view, only the colour is reported and no
                    // size is sent.
                    View view = dialog.getView();
                    if (view != null) {
                        listener.onDimensionsChanged(view.getWidth(), view.getHeight());
                    }
                }
            }

            @Override
            public void onDialogDismissed(int dialogId) {
                if (listener != null) {
                    listener.onPickerDismissed();
                }
            }
        });
        // The activity must be a FragmentActivity; any other Activity makes this cast throw
        // ClassCastException.
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "color-picker-" + this.pickerId);
    }

    /** The library's dialog always offers its custom-colour page; this is not passed on. */
    public boolean allowCustomColor = true;
}
