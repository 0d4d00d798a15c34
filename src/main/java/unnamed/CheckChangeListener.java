/*
 * Passes a bookmark-panel check box change to the panel. Kind 1 reapplies the filter, and every
 * other kind stores the PDF choice in the shared preferences. Both then show the expandable list
 * only when PDF bookmarks are on and display all is off, and the plain list otherwise.
 */
package unnamed;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * Check boxes of the bookmark panel. Kind 0 switches between the song's bookmark list and the PDF
 * bookmark tree (saved as "display_pdf_bookmarks"); kind 1 is "display all" (saved as
 * "display_all").
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final BookmarksPanel panel;
    public final int kind;

    public CheckChangeListener(BookmarksPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        BookmarksPanel p = panel;
        if (kind == 1) {
            // The filter is applied before the list is chosen; the new checked value is used
            // directly as the display-all state.
            p.applyFilter(checked, true, true);
            p.showList(p.pdfBookmarks && !checked ? p.expandableList : p.listView);
            return;
        }
        p.pdfBookmarks = checked;
        // apply() writes asynchronously, so the stored value can lag the in-memory flag for a
        // short time.
        p.reader.getActivity().getSharedPreferences("ms_bookmarks", Context.MODE_PRIVATE).edit()
                .putBoolean("display_pdf_bookmarks", checked).apply();
        p.showList(checked && !p.displayAll ? p.expandableList : p.listView);
    }
}
