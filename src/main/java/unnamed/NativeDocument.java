/*
 * Plain mutable record that starts out not open: handle and id are -1, status is -3, and no labels
 * are loaded.
 */
package unnamed;

import android.util.SparseArray;

/**
 * Java-side handle of a document opened by PdfRenderLibrary. handle and id are the library's
 * number for the document (negative while it is not open), status is negative once the document
 * is closed or failed, and pageLabels holds the labels read for it, if any.
 */
public final class NativeDocument {
    public int handle = -1;
    public int id = -1;
    public int status = -3;
    public SparseArray pageLabels;
}
