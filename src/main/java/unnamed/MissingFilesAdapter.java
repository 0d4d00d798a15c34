/*
 * Backs an expandable list where each group is a Song from groupNames, shown by its title, and its
 * children are the strings that childrenByGroup maps that Song to. The Context is held through a
 * WeakReference, and both view methods return null once it has been cleared. Group rows reuse a
 * holder kept as the row's tag and also as the remove button's tag, with its position refreshed on
 * each bind. Ids are the raw positions.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MissingFilesAdapter extends BaseExpandableListAdapter {
    /**
     * Weak so the adapter does not keep the Context alive; each view call rechecks it.
     */
    public WeakReference<Context> contextRef;
    public ArrayList<Song> groupNames;
    /**
     * Looked up with the Song objects from groupNames; a group with no entry has no children.
     */
    public HashMap<Song, List<String>> childrenByGroup;
    public FindMissingFilesActivity activity;



    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child;
        Song group = groupNames.get(groupPosition);
        // A group with no list yields null rather than throwing.
        List<String> temp = childrenByGroup.get(group);
        if (temp != null)
            child = temp.get(childPosition);
        else
            child = null;
        return child;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Context context = contextRef.get();
        if(context==null) {
            return null;
        }
        String child = (String) getChild(groupPosition, childPosition);
        View child_view = convertView;
        LayoutInflater child_inf = LayoutInflater.from(context);

        // Inflates only when there is no recycled view; a recycled one just gets its text
        // replaced.
        if(child_view==null)
        {
            child_view = child_inf.inflate(R.layout.missing_files_list_item_simple, parent, false);
        }

        TextView child_tv = (TextView) child_view.findViewById(R.id.text);
        child_tv.setText(child);

        return child_view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Song group = groupNames.get(groupPosition);
        int result;
        List<String> children = childrenByGroup.get(group);
        int j = 0;
        // Groups missing from the map report 0 children.
        if(children==null) {
            result = j;
        } else {
            result = children.size();
        }
        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition<groupNames.size()) {
            return groupNames.get(groupPosition);
        }

        return null;
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Context context = contextRef.get();
        if (context==null) {
            return null;
        }

        String cu_smallrt_name = ((Song) getGroup(groupPosition)).title;
        View cu_smallrt_view = convertView;
        MissingFileHolder cu_smallrt_view_obj = null;
        // First bind of a new row: builds the holder, gives the remove button the holder as its
        // tag and the click listener, and stores the holder on the row for reuse.
        if(cu_smallrt_view==null) {
            cu_smallrt_view = LayoutInflater.from(context).inflate(R.layout.missing_files_group_item, parent, false);
            cu_smallrt_view_obj = new MissingFileHolder();
            cu_smallrt_view_obj.textView = null;
            cu_smallrt_view_obj.removeButton = null;
            cu_smallrt_view_obj.position = 0;
            cu_smallrt_view_obj.textView = (TextView) cu_smallrt_view.findViewById(R.id.text);
            cu_smallrt_view_obj.removeButton = (ImageView) cu_smallrt_view.findViewById(R.id.click_remove);
            cu_smallrt_view_obj.removeButton.setTag(cu_smallrt_view_obj);
            cu_smallrt_view_obj.removeButton.setOnClickListener(new ViewClickDispatcher(MissingFilesAdapter.this, 18));
            cu_smallrt_view.setTag(cu_smallrt_view_obj);
        } else {
            // A recycled row's tag is the holder made when it was inflated.
            cu_smallrt_view_obj = (MissingFileHolder) cu_smallrt_view.getTag();
        }

        TextView cu_smallrt_view_text_view = cu_smallrt_view_obj.textView;
        cu_smallrt_view_text_view.setText(cu_smallrt_name);
        cu_smallrt_view_text_view = cu_smallrt_view_obj.textView;
        cu_smallrt_view_text_view.setTextSize(18.0f);
        // Refreshed on every bind because a recycled row can show a different group; the remove
        // button's tag is this same holder.
        cu_smallrt_view_obj.position = groupPosition;
        return cu_smallrt_view;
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
