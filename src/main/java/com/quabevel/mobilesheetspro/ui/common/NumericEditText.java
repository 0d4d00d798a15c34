/*
 * Wraps one centred, single-line text box in a frame and holds an int value with its bounds. The
 * bounds come from layout attributes at construction, and setMaximum can change maxValue later.
 * value starts at minValue, but the box stays empty until initialize, prepare or setValue writes
 * text into it. Typed text reaches the InputSyncWatcher attached in the constructor; it is given
 * this view, so it can reach value, the bounds, listener and notifyEnabled through their public
 * fields.
 */
package com.quabevel.mobilesheetspro.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.quabevel.mobilesheetsfree.R;

import unnamed.InputSyncWatcher;
import unnamed.ValueChangeListener;

/**
 * Box for a whole number between minValue and maxValue (layout attributes, or setMaximum).
 * Typed text is taken once typing pauses: text that does not parse keeps the old value, the value
 * is clamped into the bounds and written back, and the listener hears of each real change while
 * notifyEnabled is set.
 */
public class NumericEditText extends FrameLayout {
    public final EditText editText;
    public int value;
    public int minValue;
    public int maxValue;
    public ValueChangeListener listener;
    public boolean notifyEnabled = true;

    public NumericEditText(Context context) {
        this(context, null);
    }

    public NumericEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumericEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumericEditText, defStyleAttr, 0);
        // The defaults of 0 and Integer.MAX_VALUE mean a box with no attributes takes any
        // non-negative int.
        this.minValue = a.getInt(R.styleable.NumericEditText_minValue, 0);
        this.maxValue = a.getInt(R.styleable.NumericEditText_maxValue, Integer.MAX_VALUE);
        a.recycle();
        this.value = this.minValue;
        this.editText = new AppCompatEditText(context);
        // TYPE_CLASS_NUMBER without the signed flag offers a keyboard with no minus sign. The flag
        // is added only when minValue is negative.
        this.editText.setInputType(InputType.TYPE_CLASS_NUMBER | (this.minValue < 0 ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
        this.editText.setSingleLine(true);
        this.editText.setGravity(Gravity.CENTER);
        addView(this.editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.editText.addTextChangedListener(new InputSyncWatcher(this, 11));
    }

    /**
     * Shows the current value in the box.
     */
    public final void initialize() {
        // String.valueOf gives plain digits such as "42" or "-3". setText passes through the
        // attached text watcher just as typed text does.
        this.editText.setText(String.valueOf(this.value));
    }

    public final void prepare() {
        // Does exactly what initialize does.
        initialize();
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        // setValue itself does not clamp to the bounds. The text is set afterwards, so the watcher
        // sees the new text.
        this.value = value;
        this.editText.setText(String.valueOf(value));
    }

    public final void setMaximum(int maxValue) {
        // Only the bound changes. The current value and its text stay as they are, even when they
        // are above the new maximum.
        this.maxValue = maxValue;
    }

    public final EditText getEditText() {
        return this.editText;
    }

    public final void applyDarkTheme() {
        this.editText.setTextColor(Color.WHITE);
    }

    public final void setEnableCallback(boolean enabled) {
        // notifyEnabled is the flag the class comment ties listener calls to. Clearing it around a
        // programmatic setValue keeps that change from being reported.
        this.notifyEnabled = enabled;
    }

    public final void setOnValueChangedListener(ValueChangeListener listener) {
        this.listener = listener;
    }
}
