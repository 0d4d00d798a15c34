/*
 * A mutable menu entry whose defaults are id -1, empty title and subtitle, no icon, selectable and
 * not selected; each constructor sets only the fields it takes.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One entry of a pop-up action menu: a title with an optional subtitle and icon, and the id the
 * menu reports when it is picked.
 */
public class ListItem {
    /**
     * Entries made through the constructors without an id keep -1.
     */
    public int id = -1;
    public String title = "";
    public String subtitle = "";
    public Drawable icon = null;
    public boolean selectable = true;
    public boolean selected = false;

    public ListItem() {
    }

    public ListItem(String title) {
        this.title = title;
    }

    public ListItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public ListItem(String title, String subtitle, Drawable icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }
}
