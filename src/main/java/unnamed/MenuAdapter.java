/*
 * Lists a menu's items while leaving out the expanded item, by shifting positions around its
 * index. syncHiddenIndex finds that item in mNonActionItems; getCount then drops one from the size
 * and getItem skips over it. notifyDataSetChanged resyncs before notifying, so both agree with the
 * current menu.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

import java.util.ArrayList;

/**
 * List adapter over a menu's items that leaves out the expanded item.
 */
public final class MenuAdapter extends BaseAdapter {
    /**
     * The hidden index is synced here so that the first getCount already excludes the expanded
     * item.
     */
    public MenuAdapter(MenuBuilder menuBuilder, LayoutInflater inflater,
                boolean overflowOnly, int itemLayoutRes) {
        this.showHidden = overflowOnly;
        this.inflater = inflater;
        this.menu = menuBuilder;
        this.itemLayout = itemLayoutRes;
        syncHiddenIndex();
    }

    /**
     * True makes the adapter read mNonActionItems after flagActionItems; false makes it read
     * getVisibleItems.
     */
    public final boolean showHidden;
    public final LayoutInflater inflater;
    public final MenuBuilder menu;
    /**
     * -1 means nothing is hidden; otherwise this is the position of the expanded item within
     * mNonActionItems.
     */
    public int hiddenIndex = -1;
    public final int itemLayout;
    /** Forces the item views to show their icons. */
    public boolean forceShowIcon;

    public final void syncHiddenIndex() {
        MenuItemImpl item = this.menu.mExpandedItem;
        if (item != null) {
            this.menu.flagActionItems();
            ArrayList visibleItems = this.menu.mNonActionItems;
            int count = visibleItems.size();

            for (int i = 0; i < count; ++i) {
                MenuItemImpl overflow = (MenuItemImpl) visibleItems.get(i);

                if (overflow == item) {
                    this.hiddenIndex = i;
                    return;
                }
            }
        }

        // Reached when there is no expanded item or it is not in the list, so nothing is hidden.
        this.hiddenIndex = -1;
    }

    @Override
    public MenuItemImpl getItem(int position) {
        ArrayList items;
        if (MenuAdapter.this.showHidden) {
            MenuAdapter.this.menu.flagActionItems();
            items = MenuAdapter.this.menu.mNonActionItems;
        } else {
            items = MenuAdapter.this.menu.getVisibleItems();
        }

        int index = MenuAdapter.this.hiddenIndex;
        // Positions at or after the hidden index move up by one: with hiddenIndex 2, position 2
        // returns item 3.
        if ((MenuAdapter.this.hiddenIndex >= 0) && (position >= index)) {
            ++position;
        }

        return (MenuItemImpl) items.get(position);
    }

    @Override
    public int getCount() {
        ArrayList items;
        if (showHidden) {
            menu.flagActionItems();
            items = menu.mNonActionItems;
        } else {
            items = menu.getVisibleItems();
        }

        if (hiddenIndex < 0) {
            return items.size();
        }

        // Subtract one for the hidden item.
        return items.size() - 1;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item ID
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, parent, false);
        }
        int groupIndex = getItem(position).mGroup;
        int groupIndexPrev = position - 1;
        // The first row compares against its own group, so it never gets a divider; later rows get
        // one when the group changes and the menu enables dividers.
        int groupIndexPrevVal = groupIndexPrev >= 0 ? getItem(groupIndexPrev).mGroup : groupIndex;

        ListMenuItemView itemView = (ListMenuItemView)convertView;
        itemView.setGroupDividerEnabled(this.menu.isGroupDividerEnabled() && (groupIndex != groupIndexPrevVal));

        ItemView itemView2 = (ItemView)convertView;
        if (forceShowIcon) {
            itemView.setForceShowIcon(true);
        }
        itemView2.c(getItem(position));

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The index is resynced first so that the counts and positions read on refresh skip the
        // right item.
        syncHiddenIndex();
        super.notifyDataSetChanged();
    }
}
