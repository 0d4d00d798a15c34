/*
 * Wraps one centred, single-line text box in a frame and keeps a float value and its bounds beside
 * it. The constructor reads minValue and maxValue from layout attributes, starts value at
 * minValue, and attaches an InputSyncWatcher to the box, which is what hears typed text. setValue
 * writes a value back as text with two decimals. The watcher is handed this view, so it can read
 * listener and notifyEnabled through their public fields.
 */
package com.quabevel.mobilesheetspro.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.quabevel.mobilesheetsfree.R;

import java.util.Locale;

import unnamed.FloatValueListener;
import unnamed.InputSyncWatcher;

/**
 * Box for a decimal number between minValue and maxValue, shown with two decimals. Typed text is
 * taken as in NumericEditText.
 */
public class FloatEditText extends FrameLayout {
    public final EditText editText;
    public float value;
    public float minValue;
    public float maxValue;
    public FloatValueListener listener;
    public boolean notifyEnabled = true;

    public FloatEditText(Context context) {
        this(context, null);
    }

    public FloatEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing defStyleAttr lets a theme style supply the bounds. A missing attribute falls
        // back to 0 and Float.MAX_VALUE, so a plain box takes any non-negative number.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatEditText, defStyleAttr, 0);
        this.minValue = a.getFloat(R.styleable.FloatEditText_minValue, 0.0f);
        this.maxValue = a.getFloat(R.styleable.FloatEditText_maxValue, Float.MAX_VALUE);
        // The TypedArray can't be used after recycle, so both bounds must be read before this
        // call.
        a.recycle();
        this.value = this.minValue;
        this.editText = new AppCompatEditText(context);
        // The signed flag is added only when minValue is below zero, so a range that can't go
        // negative gets a keyboard without a minus key.
        this.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | (this.minValue < 0 ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
        this.editText.setSingleLine(true);
        this.editText.setGravity(Gravity.CENTER);
        addView(this.editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.editText.addTextChangedListener(new InputSyncWatcher(this, 6));
    }

    public final void setValue(float value) {
        this.value = value;
        // The value is stored as given, with no clamping here. Locale.US keeps '.' as the decimal
        // mark on every device, so 1.5 shows as "1.50". setText also fires the attached text
        // watcher.
        this.editText.setText(String.format(Locale.US, "%.2f", value));
    }

    public final void setEnableCallback(boolean enabled) {
        this.notifyEnabled = enabled;
    }

    public final void setOnValueChangedListener(FloatValueListener listener) {
        this.listener = listener;
    }
}
