/*
 * One listener class serves every clickable view in the layers list, with kind choosing the
 * action. It goes from the clicked view's tag to its holder, takes the holder's current adapter
 * position, and reads the AnnotationRow there. It then calls the model's owning AnnotationEditor,
 * and rows whose look changes are redrawn with notifyItemChanged.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Click handler of the annotation layers list; kind tells which view it serves: 0 a layer's
 * visibility button, 1 its rename button, 2 its delete button, 3 a page's add-layer button, 4 a
 * row itself (a layer row selects the layer, an annotation row adds the annotation to or takes it
 * out of the selection). The clicked view's tag holds a weak reference to its row holder.
 */
public final class ListClickListener implements View.OnClickListener {
    public final GroupAdapterModel adapter;
    public final int kind;

    public ListClickListener(GroupAdapterModel adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views without the expected tag are ignored rather than cast.
        if (!(tag instanceof WeakReference)) {
            return;
        }
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) ((WeakReference) tag).get();
        // A cleared weak reference yields null, and then the click is dropped.
        if (holder == null) {
            return;
        }
        // The position is read at click time, so rows inserted or removed since binding are
        // accounted for; the -1 that RecyclerView returns while a layout is pending is caught by
        // the range check.
        int pos = holder.getAdapterPosition();
        if (pos < 0 || pos >= adapter.items.size()) {
            return;
        }
        AnnotationRow row = adapter.items.get(pos);
        AnnotationEditor editor = adapter.owner;
        switch (kind) {
            case 0: {
                AnnotationGroup group = row.childSection.group;
                // Flips visibility in place, then redraws the page's annotations and this row so
                // its button shows the new state.
                group.visible = !group.visible;
                editor.invalidatePageAnnotations(group.page);
                adapter.notifyItemChanged(pos);
                break;
            }
            case 1:
                editor.showRenameLayerDialog(row.childSection.group, null);
                break;
            case 2:
                editor.showDeleteLayerDialog(row.childSection.group);
                break;
            case 3:
                editor.showCreateLayerDialog(row.section.pageIndex);
                break;
            default:
                // Any other row type does nothing when clicked.
                if (row.type == 3) {
                    editor.selectItem(row.childSection.group);
                } else if (row.type == 4) {
                    AnnotationEntry entry = row.item;
                    // The entry's flag and the editor's selection are changed together so the row
                    // and the editor agree.
                    entry.selected = !entry.selected;
                    if (entry.selected) {
                        editor.addAnnotation(entry.annotation, false);
                    } else {
                        editor.deselectAnnotation(entry.annotation);
                    }
                    adapter.notifyItemChanged(pos);
                }
                break;
        }
    }
}
