// Stands in for RadaeePDF's Document.DocFont (a font loaded into a PDF document, not served).
package unnamed;

public final class TypefaceEntry {
    // Native handle of the font in the document.
    public long fontHandle;
}
