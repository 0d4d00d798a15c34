/*
 * Pushes a colour picked from the item properties popup to every selected annotation through the
 * editor. The popup's swatch shows the colour made opaque, while each item gets the full picked
 * value. Only the first item change opens an undo group. The pages of the touched items are
 * collected, the menu state is refreshed once, and then each page is redrawn once.
 */
package unnamed;

import android.graphics.Color;
import android.util.SparseBooleanArray;

import java.util.ArrayList;

/**
 * Applies a colour picked in the item properties popup to every selected item: kind 0 sets the
 * stroke colour (property 2), kind 1 the fill colour (property 1).
 */
public final class ColorPickListener implements OnColorSelectedListener {
    public final ItemPropertiesPopup popup;
    /** The colour the picker started from: the first item's colour made opaque. */
    public final int startColor;
    /** The first item's colour with its own alpha. */
    public final int originalColor;
    public final int kind;

    public ColorPickListener(ItemPropertiesPopup popup, int startColor, int originalColor, int kind) {
        this.popup = popup;
        this.startColor = startColor;
        this.originalColor = originalColor;
        this.kind = kind;
    }

    @Override
    public void onColorChanged(int newColor) {
        // Confirming the starting colour leaves every item as it was, with its own alpha.
        if (newColor == this.startColor) {
            return;
        }
        AnnotationEditor editor = this.popup.editor;
        (this.kind == 0 ? this.popup.colorView : this.popup.backgroundColorView).setBackgroundColor(Color.argb(255, Color.red(newColor), Color.green(newColor), Color.blue(newColor)));
        // Page numbers are the keys, so several selected items on one page lead to a single
        // invalidation of that page.
        SparseBooleanArray pages = new SparseBooleanArray();
        boolean firstItem = true;
        ArrayList<Annotation2> selected = editor.selectedAnnotations;
        for (int i = 0; i < selected.size(); i++) {
            Annotation2 annotation = selected.get(i);
            // Only the first change opens a new undo group, so one undo reverts the whole selection.
            editor.changeAnnotationProperty(annotation, this.kind == 0 ? 2 : 1, newColor, firstItem, false);
            pages.put(annotation.page, true);
            firstItem = false;
        }
        // Runs once, after every item has changed, so the menu reflects the whole selection before
        // the pages are redrawn.
        editor.updateMenuState();
        for (int i = 0; i < pages.size(); i++) {
            editor.invalidatePageAnnotations(pages.keyAt(i));
        }
    }

    @Override
    public void onPickerDismissed() {
    }

    @Override
    public void onDimensionsChanged(int width, int height) {
    }
}
