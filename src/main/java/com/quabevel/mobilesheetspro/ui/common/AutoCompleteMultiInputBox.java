/*
 * Lays out chips and a single-line suggestion field in one horizontal row, the field taking the
 * remaining width. The done action passes the trimmed text to addValue, which builds a chip with a
 * label and a cross and inserts it before the field; removeToken takes one out. tokens and values
 * are parallel lists: index i of each belongs to the same chip, and both change together in
 * addValue and removeToken.
 */
package com.quabevel.mobilesheetspro.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.InputKeyListener;
import unnamed.InputToken;

/**
 * Input box holding several values, each shown as a removable chip (InputToken) before a text
 * field with suggestions. Finishing an entry in the field (done key) adds it as a value; values
 * keep their order and appear once.
 */
public class AutoCompleteMultiInputBox extends LinearLayout {
    // Read by the key handling of the box.
    public static int sharedState = 0;

    public final ArrayList<InputToken> tokens = new ArrayList<>();
    public final ArrayList<String> values = new ArrayList<>();
    public final AutoCompleteTextView inputField;
    // Set when delete went down on an empty field; its release then selects the last chip.
    public boolean deleteArmed = false;

    public AutoCompleteMultiInputBox(Context context) {
        this(context, null);
    }

    public AutoCompleteMultiInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Added first; chips are later inserted before it, so it stays the last child.
        inputField = new AutoCompleteTextView(context);
        inputField.setSingleLine(true);
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputField.setOnKeyListener(new InputKeyListener(this, 0));
        // Empty or blank entries add nothing; returning true marks the action handled, so
        // TextView's own done handling is skipped.
        inputField.setOnEditorActionListener((v, actionId, event) -> {
            String text = inputField.getText().toString().trim();
            if (text.length() > 0) {
                addValue(text, true);
            }
            return true;
        });
        addView(inputField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Adds a chip for value unless the box holds it already; clearInput empties the text field.
     */
    public void addValue(String value, boolean clearInput) {
        // The field is cleared even when the value turns out to be a duplicate, so a repeated
        // entry simply vanishes; the check is exact and case-sensitive.
        if (clearInput) {
            inputField.setText("");
        }
        if (values.contains(value)) {
            return;
        }
        Context context = getContext();
        InputToken token = new InputToken(context);
        token.parentBox = this;
        token.setFocusable(true);
        token.setFocusableInTouchMode(true);
        // The chip is its own focus listener and also the touch listener of its cross below.
        token.setOnFocusChangeListener(token);
        token.normalBackground = new ColorDrawable(Color.rgb(220, 230, 240));
        token.focusedBackground = new ColorDrawable(Color.rgb(150, 190, 230));
        token.container = new LinearLayout(context);
        token.container.setBackground(token.normalBackground);
        // Four density-scaled pixels, used for the padding inside the chip and the gap after it.
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        token.container.setPadding(pad, pad, pad, pad);
        token.label = new TextView(context);
        token.label.setText(value);
        token.label.setTextColor(Color.BLACK);
        token.removeButton = new TextView(context);
        token.removeButton.setText(" \u00d7");
        token.removeButton.setTextColor(0xFF3D6788);
        token.removeButton.setOnTouchListener(token);
        // Clickable, so the touch that went down on the cross also reaches it when released.
        token.removeButton.setClickable(true);
        token.container.addView(token.label);
        token.container.addView(token.removeButton);
        token.addView(token.container);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, pad, 0);
        // Inserting at the current chip count puts the new chip just before the field: with 2
        // chips it becomes child 2 and the field moves to 3.
        addView(token, tokens.size(), lp);
        tokens.add(token);
        values.add(value);
    }

    /**
     * Removes a chip and its value. fromKey: removed with a key on the selected chip, so the text
     * field takes the focus back.
     */
    public void removeToken(InputToken token, boolean fromKey) {
        // A chip not in the box is ignored; the value at the same index goes with it, keeping the
        // lists parallel.
        int index = tokens.indexOf(token);
        if (index < 0) {
            return;
        }
        tokens.remove(index);
        values.remove(index);
        removeView(token);
        if (fromKey) {
            inputField.requestFocus();
        }
    }

    /**
     * The list itself is returned, not a copy, in insertion order.
     */
    public ArrayList<String> getValues() {
        return values;
    }
}
