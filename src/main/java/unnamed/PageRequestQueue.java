/*
 * Holds the PdfDocumentState requests for one NativeDocument, along with slots for pages, a path
 * and a password, and a state that starts at 1.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;

public final class PageRequestQueue {
    public final ArrayList requests = new ArrayList();
    public final NativeDocument document;
    public int state;
    public SparseArray pages;
    public String filePath;
    public String password;

    public PageRequestQueue(NativeDocument document) {
        this.document = document;
        state = 1;
    }

    /**
     * For each request whose renderDocument is this exact instance (compared by reference), clears
     * the link and sets renderState to -3. Other requests are left alone.
     */
    public final void detach(NativeDocument target) {
        ArrayList requests = this.requests;
        int size = requests.size();
        for (int idx = 0; idx < size; idx++) {
            PdfDocumentState state = (PdfDocumentState) requests.get(idx);
            if (state.renderDocument == target) {
                state.renderDocument = null;
                state.renderState = -3;
            }
        }
    }
}
