/*
 * parseMenu walks menu XML and turns each item tag into a ToolbarButton. A pinned, visible button
 * also has its view added straight to the always-shown icon layout. The context is held weakly, so
 * parsing needs the context to still be alive. findButton searches only items, so a button is
 * found by id only if it was parsed into that list.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The buttons of the annotation editor's icon bar, read from the toolbar menu, and the overflow
 * button that holds the ones that don't fit (set while the bar is laid out).
 */
public final class ButtonGroup {
    public final ToolbarViews views;
    public final WeakReference<Context> contextRef;
    public final ArrayList<ToolbarButton> items = new ArrayList<>();
    public ToolbarButton overflowButton;

    public ButtonGroup(ToolbarViews views, Context context) {
        this.views = views;
        this.contextRef = new WeakReference<>(context);
    }

    // obtainStyledAttributes wants the attributes in ascending id order.
    public static final int[] ITEM_ATTRS = sortedAttrs();

    public static int[] sortedAttrs() {
        int[] attrs = {android.R.attr.id, android.R.attr.title, android.R.attr.icon, android.R.attr.showAsAction,
                android.R.attr.visible, android.R.attr.checkable};
        java.util.Arrays.sort(attrs);
        return attrs;
    }

    /**
     * Maps an attribute to its position in the sorted ITEM_ATTRS array, which is the index the
     * TypedArray uses for that attribute.
     */
    public static int at(int attr) {
        return java.util.Arrays.binarySearch(ITEM_ATTRS, attr);
    }

    /**
     * Adds a button to into for each item of the menu: its id, title, icon, visible, checkable, and
     * showAsAction "always" (2) for a button pinned to the always-shown icons.
     */
    public void parseMenu(XmlPullParser parser, AttributeSet attrs, ArrayList<ToolbarButton> into) throws XmlPullParserException, IOException {
        Context context = contextRef.get();
        // Only item start tags create buttons; every other tag and every end tag is passed over
        // until the end of the document.
        for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
                continue;
            }
            // The same AttributeSet is read at each item tag. This works only if attrs follows the
            // parser's current position, as an AttributeSet from Xml.asAttributeSet(parser) does.
            TypedArray a = context.obtainStyledAttributes(attrs, ITEM_ATTRS);
            try {
                CharSequence title = a.getText(at(android.R.attr.title));
                // showAsAction is a set of flags and bit 2 is tested on its own, so a value of 6
                // still has bit 2 and counts as pinned.
                boolean pinned = (a.getInt(at(android.R.attr.showAsAction), 0) & 2) != 0;
                ToolbarButton button = new ToolbarButton(views, a.getResourceId(at(android.R.attr.id), 0),
                        title != null ? title.toString() : "", a.getResourceId(at(android.R.attr.icon), 0),
                        a.getBoolean(at(android.R.attr.visible), true), pinned,
                        a.getBoolean(at(android.R.attr.checkable), false));
                into.add(button);
                // If requiredIconsLayout is null, pinned buttons are still added to the list but
                // not placed in the layout.
                if (pinned && button.visible && views.requiredIconsLayout != null) {
                    button.prepare();
                    views.requiredIconsLayout.addView(button.view);
                }
            } finally {
                // Recycling in finally returns the TypedArray even when a read throws.
                a.recycle();
            }
        }
    }

    /** The button with this id; null if the menu has none. */
    public ToolbarButton findButton(int id) {
        for (ToolbarButton button : items) {
            if (button.id == id) {
                return button;
            }
        }
        return null;
    }
}
