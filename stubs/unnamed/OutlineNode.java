// Stands in for RadaeePDF's Document.Outline (an entry of a PDF document's outline, not served).
package unnamed;

import com.radaee.pdf.Document;

public final class OutlineNode {
    // The document the entry belongs to, and the entry's handle there.
    public Document document;
    public long handle;

    // The next entry on the same level, or null.
    public OutlineNode getNext() {
        com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem item = document.outlineItem(handle);
        return item == null ? null : document.node(item.getNextSibling());
    }
}
