/*
 * Static helpers for the icon buttons of a TextInputLayout. They tint the icon so its color
 * follows the combined drawable state of the layout and the button. They also map an integer
 * attribute to an ImageView.ScaleType, and set focus, click and accessibility flags from the
 * listeners present.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;

public abstract class TextInputIconHelper {
    public static void applyIconTint(TextInputLayout textInputLayout, CheckableImageButton checkableImageButton, ColorStateList colorStateList, PorterDuff.Mode mode) {
        Drawable drawable = checkableImageButton.getDrawable();
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawable = drawable.mutate();
            if (colorStateList != null && colorStateList.isStateful()) {
                int[] drawableState = textInputLayout.getDrawableState();
                int[] buttonState = checkableImageButton.getDrawableState();
                int length = drawableState.length;
                // Merges the layout's state followed by the button's. For example, layout
                // {focused} and button {checked} give {focused, checked}. The color for that
                // merged set, or the default color, becomes a fixed single-color tint.
                int[] mergedState = Arrays.copyOf(drawableState, drawableState.length + buttonState.length);
                System.arraycopy(buttonState, 0, mergedState, length, buttonState.length);
                drawable.setTintList(ColorStateList.valueOf(colorStateList.getColorForState(mergedState, colorStateList.getDefaultColor())));
            } else {
                // A non-stateful or null list is applied as is, and null clears the tint.
                drawable.setTintList(colorStateList);
            }
            if (mode != null) {
                drawable.setTintMode(mode);
            }
        }
        // Sets the drawable back only when mutate returned a different instance.
        if (checkableImageButton.getDrawable() != drawable) {
            checkableImageButton.setImageDrawable(drawable);
        }
    }

    /**
     * Maps 0 to FIT_XY, 1 to FIT_START, 2 to FIT_CENTER, 3 to FIT_END, 5 to CENTER_CROP and 6 to
     * CENTER_INSIDE. Every other value, including 4, gives CENTER.
     */
    public static ImageView.ScaleType toScaleType(int attrValue) {
        if (attrValue == 0) {
            return ImageView.ScaleType.FIT_XY;
        }
        if (attrValue != 1) {
            if (attrValue == 2) {
                return ImageView.ScaleType.FIT_CENTER;
            }
            if (attrValue != 3) {
                if (attrValue != 5) {
                    if (attrValue != 6) {
                        return ImageView.ScaleType.CENTER;
                    }
                    return ImageView.ScaleType.CENTER_INSIDE;
                }
                return ImageView.ScaleType.CENTER_CROP;
            }
            return ImageView.ScaleType.FIT_END;
        }
        return ImageView.ScaleType.FIT_START;
    }

    public static void applyIconTintIfStateful(TextInputLayout textInputLayout, CheckableImageButton checkableImageButton, ColorStateList colorStateList) {
        Drawable drawable = checkableImageButton.getDrawable();
        // Does nothing unless there is a drawable and a stateful list. In that case it fixes the
        // tint to the color for the merged state, as applyIconTint does, and always sets the
        // mutated drawable back.
        if (checkableImageButton.getDrawable() != null && colorStateList != null && colorStateList.isStateful()) {
            int[] drawableState = textInputLayout.getDrawableState();
            int[] buttonState = checkableImageButton.getDrawableState();
            int length = drawableState.length;
            int[] mergedState = Arrays.copyOf(drawableState, drawableState.length + buttonState.length);
            System.arraycopy(buttonState, 0, mergedState, length, buttonState.length);
            int colorForState = colorStateList.getColorForState(mergedState, colorStateList.getDefaultColor());
            Drawable mutated = drawable.mutate();
            mutated.setTintList(ColorStateList.valueOf(colorForState));
            checkableImageButton.setImageDrawable(mutated);
        }
    }

    public static void setupIconAccessibility(CheckableImageButton checkableImageButton, View.OnLongClickListener onLongClickListener) {
        boolean hasOnClickListeners = checkableImageButton.hasOnClickListeners();
        boolean hasLongClickListener = onLongClickListener != null;
        // Focusable when either listener exists. Clickable and pressable follow only the click
        // listeners, and long-clickable follows only the passed listener.
        boolean focusable = hasOnClickListeners || hasLongClickListener;
        checkableImageButton.setFocusable(focusable);
        checkableImageButton.setClickable(hasOnClickListeners);
        checkableImageButton.setPressable(hasOnClickListeners);
        checkableImageButton.setLongClickable(hasLongClickListener);
        // 1 and 2 are View.IMPORTANT_FOR_ACCESSIBILITY_YES and NO, so an icon with no listeners is
        // hidden from accessibility services.
        checkableImageButton.setImportantForAccessibility(!focusable ? 2 : 1);
    }
}
