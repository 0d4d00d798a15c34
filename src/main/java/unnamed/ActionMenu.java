/*
 * Builds and searches the item tree of one action bar menu. inflate walks a menu XML resource with
 * a pull parser and creates each item through readItem. Each new item goes into the list on top of
 * a stack of levels, so a nested menu tag becomes the sub-item list of the item read just before
 * it. readItem reads a fixed set of framework attributes, whose positions in the sorted attribute
 * array are found with at. findItem searches the finished tree depth-first.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * The items of one action bar menu, filled from a menu resource. The controller lays them out.
 */
public class ActionMenu {
    public final ActionBarController controller;
    public final Context context;
    /**
     * Top-level items in the order the resource lists them; sub-items hang off their parent item.
     */
    public final ArrayList<ActionMenuItem> items = new ArrayList<>();
    // The button that holds the items that don't fit; set by the controller while laid out.
    public ActionMenuItem overflowItem;

    public ActionMenu(ActionBarController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    /**
     * Adds the items of a menu resource: each item's id, title, icon, showAsAction, orderInCategory,
     * enabled, visible, checked and action provider; a nested menu becomes the item's sub-items.
     */
    public void inflate(int menuResId) {
        // try-with-resources closes the parser even when parsing fails. Any failure, including a
        // resource id that doesn't exist, comes out as an IllegalArgumentException carrying the
        // id.
        try (XmlResourceParser parser = context.getResources().getXml(menuResId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            // levels is a stack of target lists, and new items go into the list on top. Its bottom
            // is items itself, so top-level items land there directly.
            ArrayList<ArrayList<ActionMenuItem>> levels = new ArrayList<>();
            levels.add(items);
            ActionMenuItem last = null;
            int depth = 0;
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    if ("menu".equals(parser.getName())) {
                        depth++;
                        // Depth 1 is the root menu tag; any deeper menu tag opens a sub-list on
                        // the item just read. Example: menu > item A > menu > item B puts B into
                        // A.subItems, and the closing tag then pops the level so the next item
                        // lands beside A.
                        if (depth > 1 && last != null) {
                            last.subItems = new ArrayList<>();
                            last.attach();
                            levels.add(last.subItems);
                        }
                    } else if ("item".equals(parser.getName())) {
                        last = readItem(attrs);
                        levels.get(levels.size() - 1).add(last);
                    }
                } else if (type == XmlPullParser.END_TAG && "menu".equals(parser.getName())) {
                    // Only nested menus pushed a level, so only they pop one; the root list stays
                    // at the bottom.
                    if (depth > 1) {
                        levels.remove(levels.size() - 1);
                    }
                    depth--;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad menu resource " + menuResId, e);
        }
    }

    // obtainStyledAttributes wants the attributes in ascending id order.
    public static final int[] ITEM_ATTRS = sortedAttrs();

    /**
     * The sort runs once, when the class loads. at relies on the array being sorted, because it
     * finds positions by binary search.
     */
    public static int[] sortedAttrs() {
        int[] attrs = {android.R.attr.id, android.R.attr.title, android.R.attr.icon, android.R.attr.showAsAction,
                android.R.attr.orderInCategory, android.R.attr.enabled, android.R.attr.visible, android.R.attr.checked,
                android.R.attr.actionProviderClass};
        java.util.Arrays.sort(attrs);
        return attrs;
    }

    /**
     * Returns a negative number for an attribute missing from ITEM_ATTRS, so only the nine listed
     * attributes can be looked up.
     */
    public static int at(int attr) {
        return java.util.Arrays.binarySearch(ITEM_ATTRS, attr);
    }

    public ActionMenuItem readItem(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ITEM_ATTRS);
        try {
            // A missing title becomes an empty string. Missing id, icon, showAsAction and order
            // default to 0, enabled and visible default to true, and checked defaults to false.
            CharSequence title = a.getText(at(android.R.attr.title));
            // An item with an action provider (export, share) is an ActionHost: its list or share
            // controller acts on it when it is picked.
            boolean host = a.getString(at(android.R.attr.actionProviderClass)) != null;
            ActionMenuItem item = host ? new ActionHost(controller, a.getResourceId(at(android.R.attr.id), 0),
                    title != null ? title.toString() : "", a.getResourceId(at(android.R.attr.icon), 0),
                    a.getInt(at(android.R.attr.showAsAction), 0), a.getInt(at(android.R.attr.orderInCategory), 0),
                    a.getBoolean(at(android.R.attr.enabled), true))
                    : new ActionMenuItem(controller, a.getResourceId(at(android.R.attr.id), 0),
                    title != null ? title.toString() : "", a.getResourceId(at(android.R.attr.icon), 0),
                    a.getInt(at(android.R.attr.showAsAction), 0), a.getInt(at(android.R.attr.orderInCategory), 0),
                    a.getBoolean(at(android.R.attr.enabled), true));
            // visible and checked are set after construction, so prepare runs again to show the
            // checked state on an icon button.
            item.visible = a.getBoolean(at(android.R.attr.visible), true);
            item.checked = a.getBoolean(at(android.R.attr.checked), false);
            item.prepare();
            return item;
        } finally {
            // recycle sits in finally, so the TypedArray is returned even when reading an
            // attribute throws.
            a.recycle();
        }
    }

    /**
     * The item with this id, among the items and their sub-items; null if there is none.
     */
    public ActionMenuItem findItem(int id) {
        return findIn(items, id);
    }

    /**
     * Depth-first: an item is checked before its own sub-items, and an earlier branch wins over a
     * later one with the same id.
     */
    public static ActionMenuItem findIn(ArrayList<ActionMenuItem> list, int id) {
        for (ActionMenuItem item : list) {
            if (item.id == id) {
                return item;
            }
            if (item.subItems != null) {
                ActionMenuItem found = findIn(item.subItems, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
