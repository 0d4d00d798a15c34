/*
 * A pop-up menu entry that adds nothing to PopupItem; each constructor passes its text, or its id,
 * name and icon, straight to the matching PopupItem constructor.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Pop-up menu entry built from a text, or from an id, a name and an icon.
 */
public class PopupContent extends PopupItem {
    public PopupContent() {
    }

    public PopupContent(String text) {
        super(text);
    }

    public PopupContent(int id, String name, Drawable icon) {
        super(id, name, icon);
    }
}
