// Stands in for RadaeePDF's Document.DocImage (an image added to a PDF document, not served).
package unnamed;

public final class ImageRef {
    // Native handle of the image in the document.
    public long handle;
}
