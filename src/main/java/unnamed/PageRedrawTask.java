/*
 * Redraws the annotations of each page flagged true in pages, clearing the editor's refreshTask
 * first so the editor no longer holds this task while it runs.
 */
package unnamed;

import android.util.SparseBooleanArray;

/**
 * Posted by the annotation editor while annotations are moved: once the movement pauses, the
 * pages listed in pages (by page index) have their annotations redrawn.
 */
public final class PageRedrawTask implements Runnable {
    public final AnnotationEditor editor;
    public final SparseBooleanArray pages;

    public PageRedrawTask(AnnotationEditor editor, SparseBooleanArray pages) {
        this.editor = editor;
        this.pages = pages;
    }

    @Override
    public void run() {
        editor.refreshTask = null;
        for (int i = 0; i < pages.size(); i++) {
            // Entries set to false are skipped, so a page can be unmarked without removing its
            // key.
            if (pages.valueAt(i)) {
                editor.invalidatePageAnnotations(pages.keyAt(i));
            }
        }
    }
}
