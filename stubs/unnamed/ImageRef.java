// Stands in for RadaeePDF's Document.DocImage (an image added to a PDF document, not served): the pdfbox image it was made into.
package unnamed;

public final class ImageRef {
    // Handle of the document the image belongs to.
    public long handle;
    // The image in the document, through pdfbox-android.
    public com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject image;
}
