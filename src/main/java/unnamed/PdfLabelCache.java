/*
 * Plain holder for one native PDF document: a page-index-to-label map and the file states using
 * it, both created empty.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Page labels of one document of the native PDF library (PdfLibrary.documentLabels, at the index
 * of the document, or labelsByPath once it is closed): the label of each page index, and the
 * file states that use the document.
 */
public final class PdfLabelCache {
    public final SparseArray pageLabels = new SparseArray();
    public final ArrayList users = new ArrayList();
}
