// Stands in for RadaeePDF's Document.DocFont (a font loaded into a PDF document, not served): a standard pdfbox font.
package unnamed;

public final class TypefaceEntry {
    // Handle of the font in the document.
    public long fontHandle;
    // The font, through pdfbox-android.
    public com.tom_roush.pdfbox.pdmodel.font.PDFont font;
}
