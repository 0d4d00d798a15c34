package unnamed;

import java.lang.ref.WeakReference;

/**
 * Applies the steps of the annotation undo history to the editor, which it holds only weakly so
 * the history can outlive an editing session. "Create" puts a copy of the annotation back on its
 * page, "Delete" removes it, "Edit" gives the annotation with the same id the stored state.
 */
public final class HistoryEditor {
    public WeakReference<AnnotationEditor> editorRef;

    public void applyUndo(Object state, String name) {
        apply(state, name);
    }

    public void applyRedo(Object state, String name) {
        apply(state, name);
    }

    public void onUndone() {
        AnnotationEditor editor = editorRef.get();
        if (editor != null) {
            editor.updateMenuState();
        }
    }

    public void onRedone() {
        onUndone();
    }

    private void apply(Object state, String name) {
        AnnotationEditor editor = editorRef.get();
        if (editor == null || !(state instanceof Annotation2)) {
            return;
        }
        Annotation2 annotation = (Annotation2) state;
        if ("Delete".equals(name)) {
            editor.deleteAnnotation(annotation);
            return;
        }
        int page = editor.findNearestPageIndex(annotation);
        PageAnnotations annotations = (PageAnnotations) editor.columnsByKey.get(page);
        if (annotations == null) {
            return;
        }
        if ("Edit".equals(name)) {
            Annotation2 existing = (Annotation2) editor.annotationsById.get(annotation.id);
            if (existing != null) {
                annotation.copy().copyTo(existing);
                editor.updateAnnotation(existing);
                annotations.modified = true;
                return;
            }
        }
        AnnotationGroup group = AnnotationEditor.getOrCreateGroup(annotations, annotation.layer);
        editor.insertAnnotation(annotation.copy(), false, true, -1, group, page);
        annotations.modified = true;
    }
}
