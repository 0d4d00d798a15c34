/*
 * Keeps the clear icon in the end compound-drawable slot and shows or hides it on three events,
 * focus changes, text changes and setClearIsAlwaysVisible, all through updateClearIcon. The view
 * registers itself as its own touch and focus listener in the constructor, and onTouch decides
 * from the touch's x position whether it landed on the icon.
 */
package com.quabevel.mobilesheetspro.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.quabevel.mobilesheetsfree.R;

/**
 * Text box with a clear icon at its end. The icon shows while the box holds text and has focus
 * (or always while it holds text, once setClearIsAlwaysVisible(true)); a tap on it empties the box.
 * Screens that set their own focus listener pass the event on to onFocusChange.
 */
public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener, View.OnFocusChangeListener {
    public final Drawable clearIcon;
    public boolean clearIsAlwaysVisible;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mutate gives this view its own drawable state, so the colour filter set by setDarkTheme
        // does not tint other users of the same drawable.
        this.clearIcon = context.getDrawable(R.drawable.clearable_edit_clear).mutate();
        // Bounds are needed because setCompoundDrawables, unlike its intrinsic-bounds variant,
        // draws with the bounds the drawable already has.
        this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());
        setDarkTheme(false);
        setClearIconVisible(false);
        setOnTouchListener(this);
        setOnFocusChangeListener(this);
    }

    public final void setClearIsAlwaysVisible(boolean alwaysVisible) {
        this.clearIsAlwaysVisible = alwaysVisible;
        updateClearIcon(hasFocus());
    }

    /**
     * A dark background gets a white icon; a light one a dark grey icon.
     */
    public final void setDarkTheme(boolean dark) {
        this.clearIcon.setColorFilter(dark ? Color.WHITE : Color.DKGRAY, PorterDuff.Mode.SRC_IN);
    }

    public final boolean isClearIconVisible() {
        // Slot 2 of the compound drawables is the right one, where the icon goes.
        return getCompoundDrawables()[2] != null;
    }

    public final void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The other three compound drawables are kept as they are.
        setCompoundDrawables(drawables[0], drawables[1], visible ? this.clearIcon : null, drawables[3]);
    }

    public final void updateClearIcon(boolean focused) {
        setClearIconVisible(length() > 0 && (focused || this.clearIsAlwaysVisible));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the icon area (the end padding plus the icon) clear the text on release.
        if (isClearIconVisible() && event.getX() > getWidth() - getPaddingRight() - this.clearIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearIcon(hasFocus);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView calls this while it is being built, before the icon exists.
        if (this.clearIcon != null) {
            updateClearIcon(isFocused());
        }
    }
}
