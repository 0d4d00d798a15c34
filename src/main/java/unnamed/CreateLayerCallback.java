/*
 * Handles the OK of a name-and-checkbox dialog for one page of an annotation editor. onConfirmed
 * saves checkbox 0 to Settings and to storage, then calls addLayer for this page or for every page
 * in editor.pageAnnotations. Last, it asks the toolbar's controller model to rebuild its adapter
 * so the list shows the new layer. addLayer is static and needs only a page and a name.
 */
package unnamed;

import android.util.SparseBooleanArray;

import java.util.ArrayList;

/**
 * OK of the "new layer" dialog: adds a layer with the name entered to the page (or, with the
 * all-pages option checked, to every loaded page) and makes it the page's selected layer. The
 * option's state is kept for the next time.
 */
public final class CreateLayerCallback implements CheckListDialog.Listener {
    public final int pageIndex;
    public final HostActivity activity;
    public final AnnotationEditor editor;
    public final PageAnnotations page;

    public CreateLayerCallback(int pageIndex, HostActivity activity, AnnotationEditor editor, PageAnnotations page) {
        this.pageIndex = pageIndex;
        this.activity = activity;
        this.editor = editor;
        this.page = page;
    }

    @Override
    public void onConfirmed(String name, SparseBooleanArray checked) {
        // An empty or missing name returns before the option is saved, so the stored all-pages
        // choice stays as it was.
        if (name == null || name.length() == 0) {
            return;
        }
        // Item 0 of the check list is the all-pages option; SparseBooleanArray.get gives false for
        // an index that was never set.
        boolean allPages = checked.get(0);
        Settings.createLayerAll = allPages;
        Settings.persist(activity, "create_layer_all", allPages);
        if (allPages) {
            // Pages are walked by position with valueAt, so every page the editor holds gets its
            // own group whatever key it is stored under.
            for (int i = 0; i < editor.pageAnnotations.size(); i++) {
                addLayer((PageAnnotations) editor.pageAnnotations.valueAt(i), name);
            }
        } else {
            addLayer(page, name);
        }
        // With no toolbar, or a toolbar without a controller, the layers are still added but no
        // list is rebuilt.
        AnnotationHost host = editor.toolbar;
        if (host != null && host.controller != null) {
            host.controller.model.rebuildAdapter(true);
        }
    }

    public static void addLayer(PageAnnotations page, String name) {
        ArrayList layers = (ArrayList) page.layers.layers;
        // The group is built with the current layer count as its last argument; on a page with 2
        // layers it gets 2.
        AnnotationGroup group = new AnnotationGroup(true, -1, page.pageIndex, name, layers.size());
        // A new layer is saved even while it is still empty.
        group.modified = true;
        page.layers.add(group);
        // layers.size() is read again after page.layers.add, so the selection is the list's last
        // index as it stands then; with 2 layers before, that is 2.
        page.selectedLayer = layers.size() - 1;
        page.modified = true;
    }
}
