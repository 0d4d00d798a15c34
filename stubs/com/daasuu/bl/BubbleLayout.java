// Stands in for com.daasuu:BubbleLayout (not served): a plain frame that holds the popup's content, without the drawn speech-bubble outline.
package com.daasuu.bl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    public BubbleLayout(Context context) {
        super(context);
    }

    /**
     * Ignores the attributes, which the library reads for arrow and colour.
     */
    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
