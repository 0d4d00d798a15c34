/*
 * Feeds an expandable list in which each group is a Song shown by its title and each child is a
 * file name string shown with a checkbox. Group order comes from groups, and children come from
 * childrenByGroup keyed by the group object. The checked state comes from checkedStates, keyed by
 * the song's PdfDocumentState at the same child position. Rows are built only while the context in
 * the weak reference is still alive. Group and child rows inflate the same item layout, and group
 * rows hide the checkbox. Ids are the positions themselves.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.quabevel.mobilesheetsfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final public class FileSelectionAdapter extends BaseExpandableListAdapter {
    /**
     * When the referenced context has been collected, both view methods return null instead of
     * building a row.
     */
    public WeakReference contextRef;
    public HashMap checkedStates;
    public HashMap childrenByGroup;
    public ArrayList groups;

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object group = groups.get(groupPosition);
        // A group with no list in childrenByGroup has no children, and getChildrenCount reports 0
        // for it too.
        List children = (List) childrenByGroup.get(group);
        if (children != null)
            return children.get(childPosition);

        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        Context context = (Context) contextRef.get();
        if (context == null)
            return null;

        View view = null;
        String file = (String) getChild(groupPosition, childPosition);
        FileItemHolder item = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.file_selection_item, parent, false);

            item = new FileItemHolder();
            item.checkBox = null;
            item.text = null;
            item.text = view.findViewById(R.id.text);
            item.checkBox = view.findViewById(R.id.checkbox);
            // Child text is indented 15 dp, and the existing top, right and bottom padding are
            // kept.
            item.text.setPadding((int) (15 * AppSettings.density), item.text.getPaddingTop(), item.text.getPaddingRight(), item.text.getPaddingBottom());

            view.setTag(item);
        } else {
            view = convertView;
            item = (FileItemHolder) view.getTag();
        }

        Song song = (Song) groups.get(groupPosition);
        // The checked state is keyed by the song's file at the same position, so song.files must
        // be in the same order as the group's child list.
        PdfDocumentState docState = (PdfDocumentState) song.files.get(childPosition);

        item.text.setText(file);

        Boolean isChecked = (Boolean) checkedStates.get(docState);
        // A file missing from checkedStates shows as unchecked, which also clears the old state of
        // a recycled row.
        if (isChecked != null)
            item.checkBox.setChecked(isChecked);
        else
            item.checkBox.setChecked(false);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Object group = groups.get(groupPosition);
        List children = (List) childrenByGroup.get(group);
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // A position past the end yields null instead of an index exception.
        if (groupPosition < groups.size()) {
            return groups.get(groupPosition);
        }

        return null;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Context context = (Context) contextRef.get();
        if (context == null)
            return null;

        View view = null;
        String group = ((Song) getGroup(groupPosition)).title;
        GroupItemHolder item = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.file_selection_item, parent, false);

            item = new GroupItemHolder();
            item.text = null;
            item.text = view.findViewById(R.id.text);
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            // Group rows reuse the child layout with the checkbox hidden and its left margin set
            // to zero.
            checkBox.setVisibility(View.GONE);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
            params2.leftMargin = 0;

            view.setTag(item);
        } else {
            view = convertView;
            item = (GroupItemHolder) view.getTag();
        }

        item.text.setText(group);
        // Group titles use 18 sp text, set again on every bind.
        item.text.setTextSize(18);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
