// Stands in for RadaeePDF's Page.ResFont (a document font added as a resource of a page, not served).
package unnamed;

public final class EmbeddedFont {
    // The document font the page resource is of.
    public TypefaceEntry font;

    /** Resource name of a document font handle on a page. */
    public static String resourceName(long fontHandle) {
        return "F" + fontHandle;
    }
}
