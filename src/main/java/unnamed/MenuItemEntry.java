/*
 * Adds a resource-id constructor to PopupItem.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A pop-up menu entry with an id, a title and an icon, given directly or as resource ids.
 */
public class MenuItemEntry extends PopupItem {
    public MenuItemEntry(int id, String title, Drawable icon) {
        super(id, title, icon);
    }

    public MenuItemEntry(Context context, int id, int titleResId, int iconResId) {
        // Resolves both ids right away, so the entry keeps only the resulting string and drawable,
        // not the ids.
        this(id, context.getString(titleResId), context.getDrawable(iconResId));
    }
}
