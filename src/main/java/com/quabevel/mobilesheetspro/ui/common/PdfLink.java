/*
 * Holds one tappable rectangle of a PDF page together with its target, and passes itself to a
 * LinkTapAction when it is tapped.
 */
package com.quabevel.mobilesheetspro.ui.common;

import android.graphics.RectF;

import unnamed.LinkTapAction;

/**
 * A link area of a PDF page (mRect, as fractions of the page's width and height from its top
 * left) and where it leads: an address (web or file) or a page of the same song.
 */
public class PdfLink {
    public RectF mRect;
    public String uri;
    public int page = -1;

    /** A tap on the link hands it to the action, which opens its target. */
    public void onLinkTapped(LinkTapAction action) {
        action.open(this);
    }
}
