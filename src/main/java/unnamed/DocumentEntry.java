/*
 * Holds only a mutable list of users; the code that keeps the entry adds and removes them.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Entry of one open DOCX document in PdfInit: the file states that use it.
 */
public final class DocumentEntry {
    public final ArrayList users = new ArrayList();
}
