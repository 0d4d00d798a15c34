/*
 * Shows a change log dialog that cannot be cancelled. The log is an expandable list filled by
 * ChangeLogAdapter, and its first groups are opened when the view is created.
 */
package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

import com.quabevel.mobilesheetsfree.R;

public final class WhatsNewPage extends BaseDialog {
    public ExpandableListView changeLogList = null;

    public WhatsNewPage(HostActivity host) {
        super(host, R.layout.whats_new_layout);
    }

    @Override
    public final boolean isCancelable() {
        return false;
    }

    @Override
    public final String getTitle() {
        // The title is read from string resources each time it is requested.
        return context.getString(R.string.change_log_title);
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onViewCreated(View rootView, DialogBuilder builder) {
        changeLogList = rootView.findViewById(R.id.newList);
        ChangeLogAdapter adapter = new ChangeLogAdapter(context);
        changeLogList.setAdapter(adapter);
        int count = adapter.groups.size();
        // expand at most the first three groups
        for (int i = 0; i < 3; i++) {
            // With a count of two, groups 0 and 1 are expanded and i = 2 is skipped, so
            // expandGroup is never called past the last group.
            if (count > i) {
                changeLogList.expandGroup(i);
            }
        }
    }
}
