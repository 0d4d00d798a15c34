/*
 * onConfirmed stores the option, finds the layer's position, removes it through remove() on this
 * page and, if asked, on the others, and then refreshes the editor. remove() applies the one-layer
 * minimum to each page separately, so some pages may keep their layer.
 */
package unnamed;

import android.content.Context;
import android.util.SparseBooleanArray;

import java.util.ArrayList;

/**
 * OK of the "delete layer" dialog: removes the layer and its annotations from the page; with the
 * all-pages option checked, the layer at the same position on every other loaded page too. A page
 * always keeps at least one layer. The option's state is kept for the next time.
 */
public final class DeleteLayerCallback implements CheckListDialog.Listener {
    public final AnnotationEditor editor;
    public final Context context;
    public final AnnotationGroup layer;
    public final PageAnnotations page;

    public DeleteLayerCallback(AnnotationEditor editor, Context context, AnnotationGroup layer, PageAnnotations page) {
        this.editor = editor;
        this.context = context;
        this.layer = layer;
        this.page = page;
    }

    @Override
    public void onConfirmed(String text, SparseBooleanArray checked) {
        boolean allPages = checked.get(0);
        Settings.deleteLayerAll = allPages;
        Settings.persist(context, "delete_layer_all", allPages);
        // The position is taken before removal, because afterwards indexOf would return -1.
        int position = ((ArrayList) page.layers.layers).indexOf(layer);
        remove(page, layer);
        // A layer missing from this page gives -1, and no other page is touched; at position 2,
        // every other page loses the layer that groupAt(2) returns.
        if (allPages && position >= 0) {
            for (int i = 0; i < editor.pageAnnotations.size(); i++) {
                PageAnnotations other = (PageAnnotations) editor.pageAnnotations.valueAt(i);
                if (other != page) {
                    AnnotationGroup linked = other.layers.groupAt(position);
                    if (linked != null) {
                        remove(other, linked);
                    }
                }
            }
        }
        // Selection, the toolbar's layer list and the views are refreshed once, after every page
        // has been handled.
        editor.clearSelection();
        AnnotationHost host = editor.toolbar;
        if (host != null && host.controller != null) {
            host.controller.model.rebuildAdapter(true);
        }
        editor.invalidateAllChildViews();
    }

    public final void remove(PageAnnotations pageAnnotations, AnnotationGroup group) {
        ArrayList layers = (ArrayList) pageAnnotations.layers.layers;
        // A page with one layer keeps it, together with its annotations.
        if (layers.size() <= 1) {
            return;
        }
        // Each annotation's media is tracked and its id dropped from the map before the group
        // itself goes.
        for (Annotation2 annotation : group.annotations) {
            editor.trackMediaFile(annotation);
            editor.annotationsById.remove(annotation.id);
        }
        layers.remove(group);
        // Example: with 3 layers and the third selected, removing one leaves size 2, so
        // selectedLayer is clamped from 2 to 1.
        if (pageAnnotations.selectedLayer >= layers.size()) {
            pageAnnotations.selectedLayer = layers.size() - 1;
        }
        pageAnnotations.modified = true;
    }
}
