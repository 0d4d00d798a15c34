/*
 * Lays out a one-line auto-scaling title and an arrow button in a horizontal row, and routes
 * clicks on either to this view. onClick forwards to the listener set with setListener. It passes
 * the whole dropdown rather than the child that was tapped, so the listener sees one view
 * whichever part was hit.
 */
package com.quabevel.mobilesheetspro.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.ui.AutoScaleTextView;

/**
 * A title that shrinks its text to fit, with a drop-down arrow beside it. A tap on the title or
 * the arrow goes to the listener. darkTheme records that it sits on a dark background.
 */
public class ScaledTextDropdown extends LinearLayout implements View.OnClickListener {
    public final AutoScaleTextView textView;
    public final TintableImageButton arrowButton;
    public boolean darkTheme = false;
    public View.OnClickListener listener;

    public ScaledTextDropdown(Context context) {
        this(context, null);
    }

    public ScaledTextDropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new AutoScaleTextView(context);
        textView.setMaxLines(1);
        // Zero width with weight 1 gives the title all the room the arrow leaves, so a long title
        // can't push the arrow out of the row.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        arrowButton = new TintableImageButton(context);
        arrowButton.setImageResource(R.drawable.dropdown_arrow);
        // Removing the background leaves only the arrow image, with no button frame around it.
        arrowButton.setBackground(null);
        addView(arrowButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setOnClickListener(this);
        arrowButton.setOnClickListener(this);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (listener != null) {
            listener.onClick(this);
        }
    }
}
