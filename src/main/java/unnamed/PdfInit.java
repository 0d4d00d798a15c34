/*
 * Static parallel lists guarded by the class lock; an index in documents is only meaningful in
 * entries at the same position.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Registry of the open DOCX documents: documents holds each open document and entries, at the
 * same index, its DocumentEntry with the file states that use it.
 */
public final class PdfInit {
    public static final ArrayList documents = new ArrayList();
    public static final ArrayList entries = new ArrayList();

    public static synchronized void removeDocumentUser(PdfDocumentState state) {
        // indexOf matches by equals; a document that is not registered leaves both lists
        // untouched.
        int idx = documents.indexOf(state.docxDocument);
        if (idx >= 0) {
            ((DocumentEntry) entries.get(idx)).users.remove(state);
        }
    }
}
