/*
 * A long-click listener for the link panel list that passes the pressed HighlightBox and its row
 * position to the link overlay.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

/** A long press on a link in the link panel shows where the link points. */
public final class LinkLongClickListener implements AdapterView.OnItemLongClickListener {
    public final LinkController links;
    public final ReaderController reader;

    public LinkLongClickListener(LinkController links, ReaderController reader) {
        this.links = links;
        this.reader = reader;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows that are not links return false, so the press is not consumed and normal handling
        // continues.
        if (!(item instanceof HighlightBox)) {
            return false;
        }
        // Returning true consumes the long press, so no ordinary click follows.
        reader.overlay.linkOverlay.showLinkTarget(position, (HighlightBox) item, true);
        return true;
    }
}
