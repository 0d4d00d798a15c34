/*
 * Builds an expandable list of bookmarks grouped by song. The constructor walks each song's
 * anchors and keeps only songs that have at least one bookmark. It stores the formatted labels and
 * the Bookmark objects in the same group order. Group positions below childLists.size() refer to
 * those songs. Higher positions map into the optional extraGroups and extraChildMap, whose rows
 * are shown without a remove button. Views are inflated from the weakly held HostActivity, and
 * every view method returns null once that activity has been collected.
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class BookmarkExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Format string from resources, filled with the bookmark name and its 1-based page number.
     */
    public final String bookmarkFormat;
    /**
     * Parallel to childLists: the entry at index i is the song for group i, and it is also the key
     * of that group's labels in childrenByGroup.
     */
    public final ArrayList<Song> groupsWithChildren;
    public final HashMap<Song, List<String>> childrenByGroup;
    public final ArrayList<List<Bookmark>> childLists = new ArrayList();
    public final WeakReference<HostActivity> contextRef;
    public final BookmarkClickListener listener;
    /**
     * Groups appended after the song groups. While this is null, getGroupCount counts none of
     * them.
     */
    public ArrayList<String> extraGroups;
    public HashMap<String, List<String>> extraChildMap;
    public ArrayList<List<Bookmark>> extraChildren;

    public BookmarkExpandableAdapter(HostActivity act, List<Song> songs, BookmarkClickListener listener) {
        this.contextRef = new WeakReference(act);
        this.childrenByGroup = new HashMap();
        this.groupsWithChildren = new ArrayList();
        this.listener = listener;
        this.bookmarkFormat = act.getString(R.string.bookmark_entry);
        Iterator songIterator = songs.iterator();

        while(songIterator.hasNext()) {
            Song s = (Song)songIterator.next();
            List<String> children = new ArrayList();
            List<Bookmark> childObjects = new ArrayList();
            // Null songs are skipped and produce no group.
            if (s != null) {
                Iterator anchorIterator = s.anchors.iterator();

                while(anchorIterator.hasNext()) {
                    Anchor anchor = (Anchor)anchorIterator.next();
                    if (anchor.bookmark != null) {
                        Bookmark bookmark = anchor.bookmark;
                        // Example: a bookmark on pageNum 0 is labelled as page 1.
                        children.add(String.format(this.bookmarkFormat, bookmark.name, bookmark.pageNum + 1));
                        childObjects.add(anchor.bookmark);
                    }
                }

                // Songs without bookmarks get no group, so the group positions of the kept songs
                // stay contiguous.
                if (children.size() > 0) {
                    this.childLists.add(childObjects);
                    this.groupsWithChildren.add(s);
                    this.childrenByGroup.put(s, children);
                }
            }
        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Example: with 2 song groups, group position 3 reads from extraGroups index 1.
        return groupPosition < this.childLists.size() ? ((List)this.childrenByGroup.get(this.groupsWithChildren.get(groupPosition))).get(childPosition) : ((List)this.extraChildMap.get(this.extraGroups.get(groupPosition - this.childLists.size()))).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (long)childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Context cxt = (Context)this.contextRef.get();
        if (cxt == null) {
            return null;
        } else {
            String childText = (String)this.getChild(groupPosition, childPosition);
            LayoutInflater inf = LayoutInflater.from(cxt);
            if (convertView == null) {
                convertView = inf.inflate(R.layout.list_item_click_remove_no_handle, parent, false);
            }

            TextView lbl = (TextView)convertView.findViewById(R.id.text);
            ImageView removeBtn = (ImageView)convertView.findViewById(R.id.click_remove);
            // The button carries the label text as its tag.
            removeBtn.setTag(childText);
            if (groupPosition < this.childLists.size()) {
                if (removeBtn.getVisibility() != View.VISIBLE) {
                    removeBtn.setVisibility(View.VISIBLE);
                }

                // A new listener is created on every bind, so a recycled view gets the current
                // group and child positions.
                removeBtn.setOnClickListener(new BookmarkRemoveListener(this, removeBtn, groupPosition, childPosition, 0));
            } else if (removeBtn.getVisibility() != View.GONE) {
                removeBtn.setVisibility(View.GONE);
            }

            lbl.setText(childText);
            return convertView;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupPosition < this.childLists.size() ? ((List)this.childrenByGroup.get(this.groupsWithChildren.get(groupPosition))).size() : ((List)this.extraChildMap.get(this.extraGroups.get(groupPosition - this.childLists.size()))).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Song groups show the song title. Extra groups subtract childLists.size(), which always
        // equals groupsWithChildren.size() because the constructor grows both together.
        return groupPosition < this.groupsWithChildren.size() ? this.groupsWithChildren.get(groupPosition).title : this.extraGroups.get(groupPosition - this.childLists.size());
    }

    @Override
    public int getGroupCount() {
        return this.groupsWithChildren.size() + (this.extraGroups == null ? 0 : this.extraGroups.size());
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long)groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Context cxt = (Context)this.contextRef.get();
        if (cxt == null) {
            return null;
        } else {
            String headerTitle = this.getGroup(groupPosition).toString();
            // The group layout is inflated only when there is no view to reuse.
            if (convertView == null) {
                LayoutInflater inf = LayoutInflater.from(cxt);
                convertView = inf.inflate(R.layout.group_item, parent, false);
            }

            TextView lbl = (TextView)convertView.findViewById(R.id.text);
            lbl.setText(headerTitle);
            return convertView;
        }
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
