package unnamed;

import android.util.SparseArray;

/**
 * Page labels of one document of the native PDF library (PdfLibrary.documentLabels, at the index
 * of the document, or labelsByPath once it is closed): the label of each page index.
 */
public final class PdfLabelCache {
    public final SparseArray pageLabels = new SparseArray();
}
