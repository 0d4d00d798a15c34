/*
 * A plain ArrayAdapter of texts whose item id is the row's position. The ids are reported as
 * stable, so list views can track choices by id.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter for a dialog's plain item list: one row a text, rows identified by position.
 */
public final class ChoiceItemAdapter extends ArrayAdapter<CharSequence> {
    public ChoiceItemAdapter(Context context, int resource, int textViewResourceId, CharSequence[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
