/*
 * Runs one of two steps the annotation editor posts. Each constructor fills only the fields its
 * kind needs and leaves the others null.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.quabevel.mobilesheetsfree.R;

/**
 * Steps the annotation editor posts while it loads a page's annotations. Kind 1: the PDF's folder
 * cannot be written, so the user is told its annotations are not imported. Kind 2: after layout,
 * the scroll stored on the pages view is applied.
 */
public final class AnnotationEditorTask implements Runnable {
    public final AnnotationEditor editor;
    public final Context context;
    public final com.radaee.pdf.Document document;
    public final PageData pageData;
    public final PagedSheetView pagesView;
    public final int kind;

    public AnnotationEditorTask(AnnotationEditor editor, Context context, com.radaee.pdf.Document document, int kind) {
        this.editor = editor;
        this.context = context;
        this.document = document;
        this.pageData = null;
        this.pagesView = null;
        this.kind = kind;
    }

    public AnnotationEditorTask(AnnotationEditor editor, PageData pageData, PagedSheetView pagesView, int kind) {
        this.editor = editor;
        this.context = null;
        this.document = null;
        this.pageData = pageData;
        this.pagesView = pagesView;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            // Kind 1 reads context and document, so it must be built with the first constructor.
            // The message is formatted with document.e.
            Toast.makeText(context, context.getString(R.string.annotations_folder_read_only, document.e), Toast.LENGTH_LONG).show();
            return;
        }
        // Every kind other than 1 reads pagesView, so it must be built with the second
        // constructor.
        PagedSheetView view = pagesView;
        if (view.scrollPending) {
            // The flag is cleared before scrolling, so a second post of this task does not scroll
            // again. scrollAnimated picks a 300 ms animation over a jump.
            view.scrollPending = false;
            view.scrollTo(view.scrollTargetY, view.scrollAnimated ? 300 : 0);
        }
    }
}
