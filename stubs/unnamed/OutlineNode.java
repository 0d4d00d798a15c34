// Stands in for RadaeePDF's Document.Outline (an entry of a PDF document's outline, not served).
package unnamed;

import com.radaee.pdf.Document;

public final class OutlineNode {
    // The document the entry belongs to, and the entry's native handle.
    public Document document;
    public long handle;

    // The next entry on the same level: without the engine there is none.
    public OutlineNode getNext() {
        return null;
    }
}
