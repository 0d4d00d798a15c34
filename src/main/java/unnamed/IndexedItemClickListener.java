/*
 * Routes list item clicks by kind and casts target to the type that kind expects. For kind 18 the
 * clicked position becomes the command adapter's selected index; every other kind ignores the
 * click.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item clicks of a list, by kind: 18 selects the clicked command of a smart button dialog, which
 * the edit button then opens.
 */
public final class IndexedItemClickListener implements AdapterView.OnItemClickListener {
    public final Object target;
    public final int kind;

    public IndexedItemClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 18) {
            ((SmartButtonDialog) target).commandListAdapter.setSelectedIndex(position);
        }
    }
}
