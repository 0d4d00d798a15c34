/*
 * Keeps an image button's icon filtered to a single colour, chosen by the toggled flag:
 * activeColor while toggled, tintColor otherwise. Every colour change goes through applyColor,
 * which records the colour in lastColor for getLastColor and applies it with SRC_IN. SRC_IN keeps
 * the icon's shape and transparency and replaces its colours. setTintColor changes the plain tint
 * without disturbing a toggled state, while setToggled switches between the two colours.
 */
package com.quabevel.mobilesheetspro.ui.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.quabevel.mobilesheetsfree.R;

/**
 * Image button whose icon is drawn in one colour: the plain tint, or the active colour while the
 * button is toggled (highlighted). Callers name the toggle in several ways; they all set the same
 * state.
 */
public class TintableImageButton extends AppCompatImageButton {
    public int tintColor;
    public int activeColor;
    public boolean toggled;
    public int lastColor;

    public TintableImageButton(Context context) {
        this(context, null);
    }

    public TintableImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.imageButtonStyle);
    }

    public TintableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getDefaultTintId is called from the constructor, so a subclass override runs before the
        // subclass's own fields are set and must not depend on them.
        this.tintColor = context.getColor(getDefaultTintId());
        this.activeColor = context.getColor(R.color.button_color_active);
        // The icon is tinted from the start, before any toggle.
        applyColor(this.tintColor);
    }

    public int getDefaultTintId() {
        return R.color.button_color;
    }

    public final void applyColor(int color) {
        this.lastColor = color;
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public final int getLastColor() {
        return this.lastColor;
    }

    /**
     * The plain tint; a toggled button keeps its active colour until it is untoggled.
     */
    public final void setTintColor(int color) {
        this.tintColor = color;
        if (!this.toggled) {
            // For example, a toggled button given a new tint keeps activeColor, and the new tint
            // shows only after setToggled(false).
            applyColor(color);
        }
    }

    public final void setColorFilterById(int colorResId) {
        setTintColor(getContext().getColor(colorResId));
    }

    public final void setToggled(boolean toggled) {
        this.toggled = toggled;
        // Setting the same state again still reapplies its colour and overwrites lastColor.
        applyColor(toggled ? this.activeColor : this.tintColor);
    }

    /**
     * setTintEnabled(false), like disableTint and the other methods below that pass false, removes
     * only the active colour. The icon keeps the plain tint rather than losing its colour filter.
     */
    public final void setTintEnabled(boolean enabled) {
        setToggled(enabled);
    }

    public final void enableTint() {
        setToggled(true);
    }

    public final void disableTint() {
        setToggled(false);
    }

    public final void highlight() {
        setToggled(true);
    }

    public final void unhighlight() {
        setToggled(false);
    }

    public final void clearHighlight() {
        setToggled(false);
    }

    public final void applyTint() {
        setToggled(true);
    }

    public final void applyActiveTint() {
        setToggled(true);
    }

    public final void clearActiveTint() {
        setToggled(false);
    }

    public final void select() {
        setToggled(true);
    }

    public final void setToggledOn() {
        setToggled(true);
    }

    public final void setToggledOff() {
        setToggled(false);
    }

    public final void clearToggle() {
        setToggled(false);
    }

    /**
     * A disabled button is dimmed, as the app's screens dim their other disabled buttons.
     */
    public final void setEnabledState(boolean enabled) {
        setEnabled(enabled);
        // Alpha 0.3 dims the whole view, background included, not just the icon.
        setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * The icon resource shows the state (e.g. a greyed icon for disabled), so no dimming here.
     */
    public final void setIconState(int drawableResId, boolean enabled) {
        setImageResource(drawableResId);
        // No alpha is set here, so dimming left by an earlier setEnabledState(false) stays until
        // setEnabledState(true) is called.
        setEnabled(enabled);
    }
}
