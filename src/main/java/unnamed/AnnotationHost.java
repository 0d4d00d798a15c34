/*
 * Shows the editor's layer list in a floating command bar and lets the editor bring a page's row
 * into view. scrollToPage needs controller to be set and the adapter's items to be AnnotationRow
 * objects in the same order as the RecyclerView's positions.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The floating layers panel of the annotation editor: a command bar whose list of pages, layers
 * and annotations is run by controller.
 */
public final class AnnotationHost extends CommandBar {
    public AnnotationAdapterUpdater controller;

    public AnnotationHost(Activity activity, View contentView, int moveHandleId, PopupAlignment alignment, int backgroundLayout) {
        super(activity, contentView, moveHandleId, alignment, backgroundLayout);
    }

    /** Scrolls the list so the row of the given page comes into view; a page without a row is left alone. */
    public final void scrollToPage(int page) {
        RecyclerAdapterBuilder model = controller.model;
        java.util.ArrayList rows = ((GroupAdapterModel) model.adapter).items;
        for (int i = 0; i < rows.size(); i++) {
            AnnotationRow row = (AnnotationRow) rows.get(i);
            // Only page rows (type 2) match, and the first match wins. Its index in the items list
            // is the adapter position scrolled to.
            if (row.type == 2 && row.section.pageIndex == page) {
                ((androidx.recyclerview.widget.RecyclerView) model.recyclerView).scrollToPosition(i);
                return;
            }
        }
    }
}
