/*
 * Renames by position, not by name: the layer's index in this page's layer list picks the layer at
 * that same index on each other loaded page. The layer list shown in the toolbar is rebuilt
 * afterwards.
 */
package unnamed;

import android.util.SparseBooleanArray;

import java.util.ArrayList;

/**
 * OK of the "rename layer" dialog: gives the layer the name entered; with the all-pages option
 * checked, the layer at the same position on every other loaded page is renamed too.
 */
public final class RenameLayerHandler implements CheckListDialog.Listener {
    public final AnnotationEditor editor;
    public final HostActivity activity;
    public final PageAnnotations annotations;
    public final int page;
    public final AnnotationGroup group;

    public RenameLayerHandler(AnnotationEditor editor, HostActivity activity, PageAnnotations annotations, int page, AnnotationGroup group) {
        this.editor = editor;
        this.activity = activity;
        this.annotations = annotations;
        this.page = page;
        this.group = group;
    }

    @Override
    public void onConfirmed(String name, SparseBooleanArray checked) {
        // An empty or unchanged name returns before anything is marked modified.
        if (name == null || name.length() == 0 || name.equals(group.name)) {
            return;
        }
        // Looked up before renaming. It is -1 when the group is not in the list, and then the
        // other pages are skipped.
        int position = ((ArrayList) annotations.layers.layers).indexOf(group);
        rename(annotations, group, name);
        // Index 0 of the checked items is the all-pages option.
        if (checked.get(0) && position >= 0) {
            for (int i = 0; i < editor.pageAnnotations.size(); i++) {
                PageAnnotations other = (PageAnnotations) editor.pageAnnotations.valueAt(i);
                if (other != annotations) {
                    // Pages with fewer layers return null here and are passed over.
                    AnnotationGroup linked = other.layers.groupAt(position);
                    if (linked != null) {
                        rename(other, linked, name);
                    }
                }
            }
        }
        // The layer list is rebuilt only when the toolbar and its controller exist.
        AnnotationHost host = editor.toolbar;
        if (host != null && host.controller != null) {
            host.controller.model.rebuildAdapter(true);
        }
    }

    /**
     * Marks both the group and its page modified, so both show as changed.
     */
    public static void rename(PageAnnotations page, AnnotationGroup group, String name) {
        group.name = name;
        group.modified = true;
        page.modified = true;
    }
}
