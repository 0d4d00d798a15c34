/*
 * Shows a four-level tree as a flat RecyclerView list. Type 1 rows hold a group whose
 * groupsOrContext lists ItemSections, type 2 rows hold one such section, type 3 rows hold a
 * ChildSection, and type 4 rows hold one AnnotationEntry. Expanding a row inserts its direct
 * children right after it and collapsing removes its descendants; both edit the shared items list
 * in place and send matching range notifications. onBindViewHolder tags views with a WeakReference
 * to their holder, which onClick reads back to find the row. findPositions and isExpanded scan the
 * flat list, while setItemChecked walks the model behind it.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class GroupAdapterModel extends RecyclerView.Adapter implements View.OnClickListener {

    public final AnnotationEditor owner;

    /**
     * Set by onClick just before it expands or collapses a row, and cleared at the end of
     * expandItem and collapseItem. While it is true, further toggle clicks are dropped.
     */
    public boolean pendingChange = false;
    /**
     * Each ListClickListener gets this adapter and an int code. onCreateViewHolder wires 0 to the
     * visibility button, 1 to the edit button, 2 to the remove button, 3 to the page add button
     * and 4 to whole-row clicks.
     */
    public final ListClickListener visibleClickListener = new ListClickListener(this, 0);
    public final ListClickListener editClickListener = new ListClickListener(this, 1);
    public final ListClickListener removeClickListener = new ListClickListener(this, 2);
    public final ListClickListener addClickListener = new ListClickListener(this, 3);
    public final ListClickListener itemClickListener = new ListClickListener(this, 4);
    /**
     * Long clicks are attached only to type 1 and type 2 rows and to their toggle buttons.
     */
    public final LongClickHandler longClickListener = new LongClickHandler(this, 4);

    /**
     * Both drawables are loaded once in the constructor and shared by every toggle button; a
     * button shows the expanded one when its row's expanded flag is set.
     */
    public final Drawable expandedIcon;
    public final Drawable collapsedIcon;

    /**
     * The caller's own list, edited in place by expandItem and collapseItem. Indexes into it are
     * the adapter positions.
     */
    public final ArrayList<AnnotationRow> items;

    public GroupAdapterModel(AnnotationEditor owner, ArrayList<AnnotationRow> items) {
        this.owner = owner;
        expandedIcon = owner.activity.activity.getDrawable(R.drawable.tree_expanded);
        collapsedIcon = owner.activity.activity.getDrawable(R.drawable.tree_collapsed);
        this.items = items;
    }

    /**
     * Expects the row's expanded flag to be cleared already, as onClick does, so that the
     * notifyItemChanged at the end rebinds the collapsed icon.
     */
    public final void collapseItem(int pos) {
        ArrayList<AnnotationRow> items = this.items;
        AnnotationRow item = items.get(pos);
        int type = item.type;
        int count = 0;
        int firstChildPos = pos + 1;
        // Type 1 and 2 rows drop every following row until the next row of the same or a lower
        // type or the end of the list. This also takes any deeper rows that were expanded under them.
        if (type == 1 || type == 2) {
            while (firstChildPos != items.size()) {
                AnnotationRow childRow = items.get(firstChildPos);
                if (childRow.type <= type) {
                    break;
                }
                count++;
                // Removing at firstChildPos shifts the next row into it, so firstChildPos never
                // moves and the removed range is reported from there.
                items.remove(firstChildPos);
            }
            // Example: for types [1,2,3,4,4,2], collapsing position 1 removes the 3 and both 4s,
            // stops at the next 2, and reports range (2, 3). A row with no children reports a
            // count of 0.
            this.notifyItemRangeRemoved(firstChildPos, count);
        } else if (type == 3) {
            // Type 3 rows drop only the run of type 4 rows directly after them. For types
            // [1,2,3,4,4,2], collapsing position 2 removes positions 3 and 4 and reports range (3,
            // 2).
            while (firstChildPos != items.size()) {
                AnnotationRow childRow = items.get(firstChildPos);
                if (childRow.type != 4) {
                    break;
                }
                count++;
                items.remove(firstChildPos);
            }
            this.notifyItemRangeRemoved(firstChildPos, count);
        }

        // Type 4 rows match neither branch, so for them this rebind is the only effect.
        this.notifyItemChanged(pos);

        pendingChange = false;
    }

    /**
     * Inserts only direct children, each as a collapsed row, so after a collapse and re-expand the
     * deeper levels start closed again. Example: a type 1 row at position 0 whose group has three
     * sections gets them at positions 1 to 3 and reports range (1, 3).
     */
    public final void expandItem(int pos) {
        ArrayList<AnnotationRow> items = this.items;
        AnnotationRow row = items.get(pos);
        int type = row.type;
        int count = 0;
        int firstChildPos = pos + 1;
        if (type == 1) {
            int i = pos;
            // groupsOrContext is cast to a list of ItemSection, so a type 1 row's group must hold
            // sections there.
            for (ItemSection section : (ArrayList<ItemSection>) row.group.groupsOrContext) {
                i += 1;
                items.add(i, new AnnotationRow(section, false));
                count++;
            }
            this.notifyItemRangeInserted(firstChildPos, count);
        } else if (type == 2) {
            int i = pos;
            // A type 2 row expands into its section's ChildSections, which become type 3 rows.
            for (ChildSection child : row.section.children) {
                i += 1;
                items.add(i, new AnnotationRow(child, false));
                count++;
            }
            this.notifyItemRangeInserted(firstChildPos, count);
        } else if (type == 3) {
            int i = pos;
            // A type 3 row expands into its entries, built with the one-argument constructor that
            // makes type 4 rows.
            for (AnnotationEntry item : row.childSection.items) {
                i += 1;
                items.add(i, new AnnotationRow(item));
                count++;
            }
            this.notifyItemRangeInserted(firstChildPos, count);
        }

        this.notifyItemChanged(pos);

        pendingChange = false;
    }

    /**
     * Collects, in list order, the positions of every type 3 row whose ChildSection belongs to
     * group. When outGroupIndices is given, each match that sits under a type 2 row also adds that
     * section's pageIndex and the section row's own position. A null group or an empty list
     * returns an empty BeatCounter.
     */
    public final BeatCounter findPositions(AnnotationGroup group, ArrayList<GroupIndex> outGroupIndices) {
        BeatCounter result = new BeatCounter();
        if (group == null) {
            return result;
        }

        ArrayList<AnnotationRow> annotationRows = items;
        int count = annotationRows.size();
        if (count == 0) {
            return result;
        }
        AnnotationRow row = annotationRows.get(0);
        int currentSectionId = -1;
        int sectionPos = -1;
        int pos = 0;

        while (pos < annotationRows.size()) {
            int type = row.type;
            // A type 1 row starts a new top-level block, so matches before its first section row
            // get no GroupIndex.
            if (type == 1) {
                currentSectionId = -1;
                pos++;
            } else {
                if (type == 2) {
                    currentSectionId = row.section.pageIndex;
                    sectionPos = pos;
                    pos++;
                } else {
                    ChildSection child = row.childSection;
                    if (type != 3) {
                        pos++;
                    } else {
                        if (child.group == group) {
                            result.add(pos);
                            if (outGroupIndices != null && currentSectionId >= 0) {
                                GroupIndex idx = new GroupIndex();
                                idx.pageIndex = currentSectionId;
                                idx.rowIndex = sectionPos;
                                outGroupIndices.add(idx);
                            }
                        }

                        // Skip any child items
                        if (row.expanded)
                            pos += child.items.size() + 1;
                        else
                            pos++;
                    }
                }
            }

            // Skipping past an expanded type 3 row assumes it is followed by exactly its
            // child.items rows, as expandItem lays them out. Example: a row at 5 with 2 items
            // moves pos to 8. Because pos can jump past the end, it is checked before the next
            // get.
            if (pos >= annotationRows.size())
                break;

            row = annotationRows.get(pos);
        }

        return result;
    }

    /**
     * Returns the expanded flag of the first type 3 row for group found after a type 2 row whose
     * pageIndex equals groupId. It skips the children of expanded rows the same way findPositions
     * does, and returns false when no such row is in the list.
     */
    public final boolean isExpanded(int groupId, AnnotationGroup group) {
        ArrayList<AnnotationRow> annotationRows = items;
        if (annotationRows.size() == 0) {
            return false;
        }
        AnnotationRow row = annotationRows.get(0);

        int pos = 0;
        int currentSectionId = -1;
        while (pos < annotationRows.size()) {
            int type = row.type;
            if (type == 1) {
                pos++;
            } else {
                if (type == 2) {
                    currentSectionId = row.section.pageIndex;
                    pos++;
                } else {
                    ChildSection child = row.childSection;
                    if (type != 3) {
                        pos++;
                    } else {
                        if (child.group == group && currentSectionId == groupId) {
                            return row.expanded;
                        }
                        // Skip any child items
                        if (row.expanded)
                            pos += child.items.size() + 1;
                        else
                            pos++;
                    }
                }
            }

            if (pos >= annotationRows.size())
                break;

            row = annotationRows.get(pos);
        }

        return false;
    }

    /**
     * Works on the model, not the rows. Among rows with a non-null group it takes the one whose
     * group holds song by reference, then the section with pageIndex groupID, the ChildSection for
     * group and the entry for annotation. It sets that entry's selected flag and stops at the
     * first match. No notify call is made, so a bound checkbox shows the new state only when its
     * row is rebound.
     */
    public final void setItemChecked(Song song, int groupID, AnnotationGroup group, Annotation2 annotation, boolean checked) {
        for (AnnotationRow row : items) {
            SymbolLibrary category = row.group;
            if (category != null && (Song) category.menuItemOrTypefaces == song) {
                for (ItemSection section : (ArrayList<ItemSection>) category.groupsOrContext) {
                    if (section.pageIndex == groupID) {
                        for (ChildSection child : section.children) {
                            if (child.group == group) {
                                for (AnnotationEntry item : child.items) {
                                    if (item.annotation == annotation) {
                                        item.selected = checked;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * The row type (1 to 4) is the view type, so onCreateViewHolder builds one holder class per
     * tree level.
     */
    @Override
    public final int getItemViewType(int position) {
        return this.items.get(position).type;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        AnnotationRow item = items.get(pos);
        // A weak reference lets the tagged views point back at their holder without the tag alone
        // keeping it reachable; onClick reads it back.
        WeakReference holderRef = new WeakReference(holder);
        int type = item.type;
        ItemSection section = item.section;
        AnnotationEntry annotationItem = item.item;
        ChildSection annotation = item.childSection;
        Drawable collapsed = collapsedIcon;
        Drawable expanded = expandedIcon;
        if (type == 1) {
            LayersSongRowHolder iholder = (LayersSongRowHolder) holder;
            TextView textView = iholder.titleText;
            ImageButton imageButton = iholder.actionButton;
            textView.setText((String) item.group.mainData);
            if (item.expanded) {
                imageButton.setImageDrawable(expanded);
            } else {
                imageButton.setImageDrawable(collapsed);
            }
            iholder.itemView.setTag(holderRef);
            imageButton.setTag(holderRef);

        } else if (type == 2) {
            LayersPageRowHolder pHolder = (LayersPageRowHolder) holder;
            TextView textView = pHolder.titleText;
            ImageButton imageButton = pHolder.actionButton;
            textView.setText(section.title);
            // Setting 4 (View.INVISIBLE) keeps the button's space when a section has no children.
            // Holders are recycled, so the else branch restores visibility that an earlier bind
            // may have hidden.
            if (section.children.size() == 0) {
                imageButton.setVisibility(4);
            } else {
                if (imageButton.getVisibility() == 4) {
                    imageButton.setVisibility(0);
                }
                if (item.expanded) {
                    imageButton.setImageDrawable(expanded);
                } else {
                    imageButton.setImageDrawable(collapsed);
                }
            }
            pHolder.itemView.setTag(holderRef);
            imageButton.setTag(holderRef);
            pHolder.addButton.setTag(holderRef);

        } else if (type == 3) {
            GroupViewHolder aHolder = (GroupViewHolder) holder;
            TextView text = aHolder.titleText;
            TintableImageButton clickVisible = aHolder.visibleButton;
            View clickRemove = aHolder.removeButton;
            ImageButton clickEdit = aHolder.actionButton;
            String title = annotation.title;
            AnnotationGroup group = annotation.group;
            text.setText(title);
            // The page's current layer (the one new annotations go to) is shown highlighted.
            PageAnnotations groupPage = (PageAnnotations) owner.columnsByKey.get(group.page);
            text.setTextColor(groupPage != null && groupPage.selectedLayer == group.layerIndex ? -13201627 : -16777216);
            // Hidden groups are struck through. Only the strike-through bit is toggled, so other
            // paint flags stay as they are.
            if (group.visible) {
                text.setPaintFlags(text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                text.setPaintFlags(text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            PageAnnotations annotations = (PageAnnotations) owner.columnsByKey.get(group.page);
            // The remove button shows only when the page has more than one layer. If the page
            // isn't in columnsByKey, the button keeps whatever visibility it had from an earlier
            // bind.
            if (annotations != null) {
                clickRemove.setVisibility(annotations.layers.layers.size() > 1 ? View.VISIBLE : View.GONE);
            }
            // The toggle is hidden when the ChildSection has no entries, just as for empty
            // sections above.
            if (annotation.items.size() == 0) {
                clickEdit.setVisibility(4);
            } else {
                if (clickEdit.getVisibility() == 4) {
                    clickEdit.setVisibility(0);
                }
                if (item.expanded) {
                    clickEdit.setImageDrawable(expanded);
                } else {
                    clickEdit.setImageDrawable(collapsed);
                }
            }
            aHolder.itemView.setTag(holderRef);
            // The visibility toggle is reset from group.visible on every bind.
            clickVisible.setToggled(group.visible);
            clickEdit.setTag(holderRef);
            clickVisible.setTag(holderRef);
            aHolder.editButton.setTag(holderRef);
            clickRemove.setTag(holderRef);

        } else if (type == 4) {
            LayersAnnotationRowHolder iHolder = (LayersAnnotationRowHolder) holder;
            View view = iHolder.itemView;
            CheckBox checkBox = iHolder.checkBox;
            view.setTag(holderRef);
            iHolder.titleText.setText(annotationItem.title);
            iHolder.icon.setImageDrawable(annotationItem.icon);
            checkBox.setTag(holderRef);
            // The checkbox has no listener of its own; its state follows annotationItem.selected,
            // which setItemChecked changes.
            checkBox.setChecked(annotationItem.selected);
        }
    }

    /**
     * Attached only to the toggle buttons of type 1, 2 and 3 rows. The expanded flag is flipped
     * before expandItem or collapseItem runs, so their final notifyItemChanged rebinds the new
     * icon.
     */
    @Override
    public final void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null) {
            // A tag that isn't a WeakReference to a ViewHolder throws ClassCastException, which is
            // caught so that the click is ignored.
            try {
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) ((WeakReference) tag).get();
                if (holder != null) {
                    // A collected holder gives null and a detached or not yet laid out holder
                    // gives NO_POSITION; either way the click does nothing.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    AnnotationRow item = this.items.get(pos);
                    if (!pendingChange) {
                        pendingChange = true;
                        if (item.expanded){
                            item.expanded = false;
                            collapseItem(pos);
                        } else {
                            item.expanded = true;
                            expandItem(pos);
                        }
                    }
                }
            } catch (ClassCastException e) {
            }
        }
    }

    /**
     * Type 2 and type 3 rows get expand toggles wired to this adapter, while type 4 rows get only
     * a row click. Any view type other than 2, 3 or 4 gets the type 1 layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater li = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder returnHolder;
        ListClickListener clickToShowListener = itemClickListener;
        if (viewType == 3) {
            View itemView = null;
            GroupViewHolder holder = new GroupViewHolder(itemView = li.inflate(R.layout.layers_item, parent, false));
            holder.itemView = itemView;
            ImageButton clickGroup = (ImageButton) itemView.findViewById(R.id.toggle);
            holder.actionButton = clickGroup;
            holder.titleText = (TextView) itemView.findViewById(R.id.text);
            TintableImageButton clickVisible = (TintableImageButton) itemView.findViewById(R.id.click_visible);
            holder.visibleButton = clickVisible;
            ImageButton clickEdit = (ImageButton) itemView.findViewById(R.id.click_edit);
            holder.editButton = clickEdit;
            ImageButton clickRemove = (ImageButton) itemView.findViewById(R.id.click_remove);
            holder.removeButton = clickRemove;
            itemView.setOnClickListener(clickToShowListener);
            // Only the toggle routes to onClick; a click on the row itself goes to
            // itemClickListener.
            clickGroup.setOnClickListener(this);
            clickVisible.setOnClickListener(visibleClickListener);
            clickEdit.setOnClickListener(editClickListener);
            clickRemove.setOnClickListener(removeClickListener);
            returnHolder = holder;
        } else if (viewType == 4) {
            View itemView = null;
            LayersAnnotationRowHolder holder = new LayersAnnotationRowHolder(itemView = li.inflate(R.layout.checked_image_item, parent, false));
            holder.itemView = itemView;
            holder.checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            holder.icon = (ImageView) itemView.findViewById(R.id.icon);
            holder.titleText = (TextView) itemView.findViewById(R.id.text);
            itemView.setOnClickListener(clickToShowListener);
            returnHolder = holder;
        } else {
            LongClickHandler longClickListener = this.longClickListener;
            if (viewType == 2) {
                View itemView = null;
                LayersPageRowHolder holder = new LayersPageRowHolder(itemView = li.inflate(R.layout.layers_page_item, parent, false));
                holder.itemView = itemView;
                ImageButton clickGroup = (ImageButton) itemView.findViewById(R.id.toggle);
                holder.actionButton = clickGroup;
                holder.titleText = (TextView) itemView.findViewById(R.id.text);
                ImageButton clickAdd = (ImageButton) itemView.findViewById(R.id.click_add);
                holder.addButton = clickAdd;
                itemView.setOnClickListener(clickToShowListener);
                itemView.setOnLongClickListener(longClickListener);
                clickGroup.setOnClickListener(this);
                clickGroup.setOnLongClickListener(longClickListener);
                clickAdd.setOnClickListener(addClickListener);
                returnHolder = holder;
            } else {
                View itemView = null;
                LayersSongRowHolder holder = new LayersSongRowHolder(itemView = li.inflate(R.layout.layers_song_item, parent, false));
                holder.itemView = itemView;
                ImageButton clickGroup = (ImageButton) itemView.findViewById(R.id.toggle);
                holder.actionButton = clickGroup;
                holder.titleText = (TextView) itemView.findViewById(R.id.text);
                ListClickListener clickShow = itemClickListener;
                // Only type 1 titles get a HoverListener.
                holder.titleText.setOnHoverListener(new HoverListener());
                itemView.setOnClickListener(clickShow);
                itemView.setOnLongClickListener(longClickListener);
                clickGroup.setOnClickListener(this);
                clickGroup.setOnLongClickListener(longClickListener);
                returnHolder = holder;
            }
        }

        return returnHolder;
    }
}
