/*
 * Plain data holder with no logic; every field is set and read by the code that uses it.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The annotations imported from one page of a PDF, kept per document so they are read only once.
 * isTempCopy marks a document opened from a temporary copy that is deleted when the cache is
 * cleared.
 */
public final class PageAnnotationCache {
    /**
     * Raw list, so whoever reads an element must cast it.
     */
    public ArrayList annotations = new ArrayList<>();
    public com.radaee.pdf.Document document;
    public com.radaee.pdf.Page page;
    public boolean loaded;
    public boolean isTempCopy;
}
