/*
 * Patches an annotation layer list in place as annotations and layers are added, renamed, removed
 * or selected, and handles its toolbar buttons. The adapter's rows form a flattened tree: type 1
 * song headers, type 2 page sections, type 3 layer rows and type 4 annotation entries. A row's
 * children follow it only while it is expanded. Each change updates the model's per-page caches
 * (groupItems, childrenByGroup, childrenByItem) as well as the rows, then notifies just the
 * affected rows where it can. When one layer has several rows, insertions run from the last
 * position back so earlier positions stay valid.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AnnotationAdapterUpdater implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Editor that owns the selection, page lookup, settings activity and popup anchor; toolbar
     * actions are forwarded to it.
     */
    public AnnotationEditor host;
    /**
     * Holds the adapter and the per-page caches that every method here keeps in step with the
     * adapter rows.
     */
    public RecyclerAdapterBuilder model;
    /**
     * Toolbar buttons, matched by identity in onClick and onLongClick; a click on any other view
     * does nothing.
     */
    public TintableImageButton cancelButton;
    public TintableImageButton selectAllButton;
    public TintableImageButton moveUpButton;
    public TintableImageButton moveDownButton;
    public TintableImageButton addLayerButton;
    public TintableImageButton linkLayersButton;
    public TintableImageButton autoExpandButton;

    /**
     * Adds an entry for annotation at child position index within the layer at groupPosition on
     * the annotation's nearest page, first to the cached entry list and then, for each expanded
     * row of that layer, as a new row. An annotation already in a list is skipped, so repeated
     * calls add no duplicates, and an index past the end appends. When the layer has no rows, only
     * the nearest page's cache list changes and nothing is notified.
     */
    public final void insertEntry(int groupPosition, Annotation2 annotation, int index) {
        RecyclerAdapterBuilder model = this.model;
        int itemPageIndex = this.host.findNearestPageIndex(annotation);
        SparseArray childrenByGroup = (SparseArray) model.childrenByGroup;
        ArrayList groups = (ArrayList) ((SparseArray) model.groupItems).get(itemPageIndex);
        // A page with no cached groups, or a groupPosition past their count, makes the call a
        // no-op.
        if (groups != null && groupPosition < groups.size()) {
            AnnotationGroup annotationGroup = (AnnotationGroup) groups.get(groupPosition);
            ArrayList groupIndices = new ArrayList<>();
            // findPositions gives the adapter row of every place the layer is shown, and
            // groupIndices is read in step with it, entry i naming the page that owns row i.
            BeatCounter rowPositions = ((GroupAdapterModel) model.adapter).findPositions(annotationGroup, groupIndices);
            if (groupIndices.size() == 0) {
                Map itemsByGroup = (Map) childrenByGroup.get(itemPageIndex);
                // Without a cached map and entry list for the layer there is nothing to keep in
                // step, so the call ends.
                if (itemsByGroup != null) {
                    List items = (List) itemsByGroup.get(annotationGroup);
                    if (items != null) {
                        Iterator it = items.iterator();
                        while (it.hasNext()) {
                            AnnotationEntry existingItem = (AnnotationEntry) it.next();
                            if (existingItem.annotation == annotation) {
                                return;
                            }
                        }
                        AnnotationEntry annotationItem = new AnnotationEntry(model.labelFor(annotation), model.iconFor(annotation), annotation);
                        if (index < items.size()) {
                            items.add(index, annotationItem);
                        } else {
                            items.add(annotationItem);
                        }
                    }
                }
            } else {
                // Runs from the last position down, so rows inserted after a later occurrence
                // leave the positions of earlier occurrences unchanged.
                nextPosition:
                for (int i = rowPositions.size - 1; i >= 0; i--) {
                    int rowPosition = rowPositions.get(i);
                    GroupIndex groupIndex = (GroupIndex) groupIndices.get(i);
                    int pageIndex = groupIndex.pageIndex;
                    Map itemsByGroup = (Map) childrenByGroup.get(pageIndex);
                    if (itemsByGroup != null) {
                        List items = (List) itemsByGroup.get(annotationGroup);
                        if (items != null) {
                            Iterator it = items.iterator();
                            while (it.hasNext()) {
                                AnnotationEntry existingItem = (AnnotationEntry) it.next();
                                if (existingItem.annotation == annotation) {
                                    // Already listed on this page: go on to the next occurrence
                                    // without inserting anything.
                                    continue nextPosition;
                                }
                            }
                            AnnotationEntry annotationItem = new AnnotationEntry(model.labelFor(annotation), model.iconFor(annotation), annotation);
                            if (index < items.size()) {
                                items.add(index, annotationItem);
                            } else {
                                items.add(annotationItem);
                            }
                            GroupAdapterModel adapter = (GroupAdapterModel) model.adapter;
                            // A collapsed layer, or a negative row position, gets only the cache
                            // update and no new row.
                            if (adapter.isExpanded(pageIndex, annotationGroup) && rowPosition >= 0) {
                                // Entries sit directly after the layer row, so child index maps to
                                // rowPosition + index + 1; a layer row at 10 and index 2 give row
                                // 13.
                                int insertAt = rowPosition + index + 1;
                                // Past the end of the rows, the row is appended and insertAt is
                                // corrected to its real position so the notification matches.
                                if (insertAt > adapter.items.size()) {
                                    adapter.items.add(new AnnotationRow(annotationItem));
                                    insertAt = adapter.items.size() - 1;
                                } else {
                                    adapter.items.add(insertAt, new AnnotationRow(annotationItem));
                                }
                                // the group row changes once it gets its first child
                                if (annotationGroup.annotations.size() == 1) {
                                    adapter.notifyItemChanged(rowPosition);
                                }
                                adapter.notifyItemInserted(insertAt);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the whole adapter from the model; preserveSelection is passed straight through.
     */
    public final void setLoading(boolean preserveSelection) {
        model.rebuildAdapter(preserveSelection);
    }

    /**
     * Adds whatever is missing of the song header, page section, layer rows and entry rows for
     * pageIndex, built from the editor's PageAnnotations and recorded in the model caches. With no
     * adapter yet, a full rebuild is done instead.
     */
    public final void insertGroup(int pageIndex) {
        RecyclerAdapterBuilder model = this.model;
        SparseArray childrenByItem = (SparseArray) model.childrenByItem;
        SparseArray childrenByGroup = (SparseArray) model.childrenByGroup;
        SparseArray groupItems = (SparseArray) model.groupItems;
        AnnotationEditor layerEditor = (AnnotationEditor) model.annotationEditor;
        GroupAdapterModel groupAdapterModel = (GroupAdapterModel) model.adapter;
        if (groupAdapterModel == null) {
            model.rebuildAdapter(true);
        } else {
            ArrayList rows = groupAdapterModel.items;
            PageLayoutManager pageLayoutManager = layerEditor.documentModel2;
            // Rows are only added when viewMode is non-zero or pageIndex is the current page;
            // otherwise the list is left alone.
            boolean viewModeSet = pageLayoutManager.viewMode != 0;
            PlaybackState playbackState = pageLayoutManager.viewState;
            Setlist setlist = (Setlist) playbackState.setlist;
            if (viewModeSet || pageIndex == playbackState.currentPage) {
                PageAnnotations pageAnnotations = (PageAnnotations) layerEditor.columnsByKey.get(pageIndex);
                // A page with no annotation data adds nothing.
                if (pageAnnotations != null) {
                    Song song = pageAnnotations.song;
                    int songIndex = setlist.indexAt(pageIndex);
                    AnnotationRow songRow = rows.size() > 0 ? (AnnotationRow) rows.get(0) : null;
                    int row = 0;
                    SymbolLibrary songGroup = null;
                    int songRowIndex = 0;
                    // find the header row of the song, or the position where it belongs
                    while (songRow != null) {
                        int type = songRow.type;
                        if (type == 1) {
                            SymbolLibrary candidate = songRow.group;
                            Song candidateSong = (Song) candidate.menuItemOrTypefaces;
                            // A header matches only when both its song and its index, taken from
                            // setlist.indexAt, agree with the page's.
                            int candidateIndex = candidate.colorResId;
                            if (candidateSong == song && songIndex == candidateIndex) {
                                songGroup = candidate;
                                songRowIndex = row;
                                break;
                            }
                            // Headers are kept in ascending index, so the first larger index marks
                            // where the missing header belongs, and row is left pointing at it.
                            if (candidateIndex > songIndex) {
                                break;
                            }
                            row++;
                        } else if (type == 3) {
                            row++;
                            // A layer row is skipped together with its entries, which sit right
                            // after it only while it is expanded.
                            if (songRow.expanded) {
                                row += songRow.childSection.items.size();
                            }
                        } else {
                            row++;
                        }
                        if (row >= rows.size()) {
                            break;
                        }
                        songRow = (AnnotationRow) rows.get(row);
                    }
                    if (songGroup == null) {
                        songRow = new AnnotationRow(new SymbolLibrary(song.title, song, new ArrayList(), songIndex), true);
                        // The new header is appended when the scan ran off the end, otherwise
                        // inserted before the larger-indexed header it stopped at.
                        if (row >= rows.size()) {
                            rows.add(songRow);
                            row = rows.size() - 1;
                        } else {
                            rows.add(row, songRow);
                        }
                        ((GroupAdapterModel) model.adapter).notifyItemInserted(row);
                        songRowIndex = row;
                    }
                    ArrayList groups = (ArrayList) groupItems.get(pageIndex);
                    // First use of the page fills its group cache with all of the page's layers.
                    if (groups == null) {
                        groups = new ArrayList<>();
                        groupItems.put(pageIndex, groups);
                        groups.addAll(pageAnnotations.layers.layers);
                    }
                    // This song's sections follow its header up to the next type 1 row and are
                    // ordered by page index, so the scan stops at the next header or at a larger
                    // page index.
                    int sectionRowIndex = songRowIndex + 1;
                    AnnotationRow sectionRow = sectionRowIndex < rows.size() ? (AnnotationRow) rows.get(sectionRowIndex) : null;
                    ItemSection section = null;
                    // find the section row of the page below the song header
                    while (sectionRow != null) {
                        int type = sectionRow.type;
                        if (type != 1) {
                            if (type == 2) {
                                ItemSection candidate = sectionRow.section;
                                int candidateIndex = candidate.pageIndex;
                                if (candidateIndex == pageIndex) {
                                    section = candidate;
                                    break;
                                }
                                if (candidateIndex > pageIndex) {
                                    break;
                                }
                                sectionRowIndex++;
                            } else if (type == 3 && sectionRow.expanded) {
                                // An expanded layer row is skipped with all its entries: one row
                                // plus its child count.
                                sectionRowIndex += sectionRow.childSection.items.size() + 1;
                            } else {
                                sectionRowIndex++;
                            }
                            if (sectionRowIndex >= rows.size()) {
                                break;
                            }
                            sectionRow = (AnnotationRow) rows.get(sectionRowIndex);
                        } else {
                            break;
                        }
                    }
                    if (section == null) {
                        // Section titles number pages from 1, so page index 0 is formatted as 1
                        // through model.titleFormat.
                        section = new ItemSection(String.format((String) model.titleFormat, Integer.valueOf(pageAnnotations.pageIndex + 1)), pageIndex, new ArrayList<>());
                        boolean songExpanded = songRow.expanded;
                        SymbolLibrary ownerGroup = songRow.group;
                        // Under a collapsed song the section joins only the model; sectionRow
                        // stays null, so no layer or entry rows are inserted below.
                        sectionRow = songExpanded ? new AnnotationRow(section, true) : null;
                        if (sectionRowIndex >= rows.size()) {
                            if (songRow.expanded) {
                                rows.add(sectionRow);
                            }
                            // When appending, sectionRowIndex becomes the last row, which is the
                            // new section row if one was added.
                            sectionRowIndex = rows.size() - 1;
                        } else if (songRow.expanded) {
                            rows.add(sectionRowIndex, sectionRow);
                        }
                        ArrayList sections = (ArrayList) ownerGroup.groupsOrContext;
                        // The section joins the song's section list at pageIndex, or at the end
                        // when that list is shorter.
                        if (pageIndex >= sections.size()) {
                            sections.add(section);
                        } else {
                            sections.add(pageIndex, section);
                        }
                        if (sectionRow != null) {
                            ((GroupAdapterModel) model.adapter).notifyItemInserted(sectionRowIndex);
                        }
                    }
                    // Layer rows start right after the section row, and insertAt advances past
                    // every row added.
                    int insertAt = sectionRowIndex + 1;
                    Map itemsByGroup = (Map) childrenByGroup.get(pageIndex);
                    if (itemsByGroup == null) {
                        itemsByGroup = new HashMap<>();
                        childrenByGroup.put(pageIndex, itemsByGroup);
                    }
                    Iterator groupIterator = groups.iterator();
                    while (groupIterator.hasNext()) {
                        AnnotationGroup annotationGroup = (AnnotationGroup) groupIterator.next();
                        // A layer already recorded for this page in childrenByItem is skipped, so
                        // the method can run again for a page without adding it twice.
                        Map annotationsByGroup = (Map) childrenByItem.get(pageAnnotations.pageIndex);
                        if (annotationsByGroup == null) {
                            annotationsByGroup = new HashMap<>();
                            childrenByItem.put(pageAnnotations.pageIndex, annotationsByGroup);
                        } else if (annotationsByGroup.containsKey(annotationGroup)) {
                            continue;
                        }
                        annotationsByGroup.put(annotationGroup, annotationGroup.annotations);
                        ArrayList items = new ArrayList<>();
                        ChildSection childSection = new ChildSection(annotationGroup.name, items, annotationGroup);
                        boolean expandGroup;
                        int end;
                        if (sectionRow != null && sectionRow.expanded) {
                            // A new layer row starts expanded only when autoExpandLayers is on and
                            // the layer is visible, and only then are its entries inserted as
                            // rows.
                            expandGroup = Settings.autoExpandLayers && annotationGroup.visible;
                            end = insertAt + 1;
                            rows.add(insertAt, new AnnotationRow(childSection, expandGroup));
                        } else {
                            end = insertAt;
                            expandGroup = false;
                        }
                        Iterator annotationIterator = annotationGroup.annotations.iterator();
                        while (annotationIterator.hasNext()) {
                            Annotation2 annotation = (Annotation2) annotationIterator.next();
                            AnnotationEntry annotationItem = new AnnotationEntry(model.labelFor(annotation), model.iconFor(annotation), annotation);
                            // Each entry starts with the selection state the editor already holds
                            // for its annotation.
                            annotationItem.selected = layerEditor.selectedAnnotations.contains(annotation);
                            items.add(annotationItem);
                            if (expandGroup) {
                                rows.add(end, new AnnotationRow(annotationItem));
                                end++;
                            }
                        }
                        itemsByGroup.put(annotationGroup, items);
                        section.children.add(childSection);
                        ((GroupAdapterModel) model.adapter).notifyItemRangeInserted(insertAt, end - insertAt);
                        // One range notification per layer covers its layer row and entries:
                        // insertAt 5 with three expanded entries gives rows 5 to 8 and a count of
                        // 4, a collapsed layer gives a count of 1, and with no section row the
                        // count is 0.
                        insertAt = end;
                    }
                }
            }
        }
    }

    /**
     * Marks annotation as checked in the adapter and sets the selected flag on its entry row under
     * each expanded occurrence of its layer, notifying each changed row. Nothing happens unless
     * the nearest page has data, its layers contain annotation.layer, and that layer holds the
     * annotation.
     */
    public final void highlightItem(Annotation2 annotation) {
        AnnotationEditor layerEditor = host;
        int itemPageIndex = layerEditor.findNearestPageIndex(annotation);
        PageAnnotations pageAnnotations = (PageAnnotations) layerEditor.columnsByKey.get(itemPageIndex);
        AnnotationGroup group;
        int annotationIndex;
        if (pageAnnotations != null && (group = pageAnnotations.layers.findGroup(annotation.layer)) != null && (annotationIndex = group.annotations.indexOf(annotation)) != -1) {
            ((GroupAdapterModel) model.adapter).setItemChecked(pageAnnotations.song, itemPageIndex, group, annotation, true);
            BeatCounter rowPositions = ((GroupAdapterModel) model.adapter).findPositions(group, null);
            for (int i = 0; i < rowPositions.size; i++) {
                int rowPosition = rowPositions.get(i);
                if (rowPosition >= 0 && ((GroupAdapterModel) model.adapter).isExpanded(itemPageIndex, group)) {
                    // Entry rows follow the layer row in annotation order, so a layer row at 4 and
                    // annotation index 2 give row 7.
                    int row = rowPosition + annotationIndex + 1;
                    // A computed row past the end of the list is skipped.
                    if (row < ((GroupAdapterModel) model.adapter).items.size()) {
                        AnnotationRow element = (AnnotationRow) ((GroupAdapterModel) model.adapter).items.get(row);
                        AnnotationEntry item = element != null ? element.item : null;
                        if (item != null) {
                            item.selected = true;
                        }
                        ((GroupAdapterModel) model.adapter).notifyItemChanged(row);
                    }
                }
            }
        }
    }

    /**
     * Registers a new layer on pageIndex. Where the layer before it (groupPosition - 1) has rows,
     * it also inserts an expanded, empty layer row after each of them and then redraws the whole
     * list. Does nothing when the page has no data or the layer is already cached for it.
     */
    public final void addItemToGroup(int pageIndex, AnnotationGroup annotationGroup, int groupPosition) {
        ArrayList annotations = annotationGroup.annotations;
        RecyclerAdapterBuilder model = this.model;
        SparseArray groupItems = (SparseArray) model.groupItems;
        SparseArray childrenByItem = (SparseArray) model.childrenByItem;
        SparseArray childrenByGroup = (SparseArray) model.childrenByGroup;
        AnnotationEditor layerEditor = (AnnotationEditor) model.annotationEditor;
        PageLayoutManager pageLayoutManager = layerEditor.documentModel2;
        PageAnnotations pageAnnotations = (PageAnnotations) layerEditor.columnsByKey.get(pageIndex);
        if (pageAnnotations != null) {
            Map itemsByGroup = (Map) childrenByGroup.get(pageIndex);
            if (itemsByGroup == null || !itemsByGroup.containsKey(annotationGroup)) {
                if (itemsByGroup == null) {
                    childrenByGroup.put(pageIndex, new HashMap<>());
                }
                AnnotationGroup previousGroup = pageAnnotations.layers.findGroup(groupPosition - 1);
                ArrayList groupIndices = new ArrayList<>();
                BeatCounter rowPositions = ((GroupAdapterModel) model.adapter).findPositions(previousGroup, groupIndices);
                int positionCount = rowPositions.size;
                ArrayList rows = ((GroupAdapterModel) model.adapter).items;
                // With no anchor row, the layer is added only to the model, under the section of
                // its page inside its song's header; no row is inserted and nothing is notified.
                if (positionCount == 0) {
                    // no row of the previous group: find the page section under the song of the group
                    AnnotationRow row = (AnnotationRow) rows.get(0);
                    Song song = pageLayoutManager.getPageGroupSong(pageLayoutManager.viewState.getSongIndex(annotationGroup.page));
                    int rowIndex = 0;
                    boolean songMatches = false;
                    while (true) {
                        int type = row.type;
                        ItemSection section = row.section;
                        if (type == 1) {
                            rowIndex++;
                            // songMatches tracks whether the latest header belongs to the layer's
                            // song, so a section matches only under that song.
                            songMatches = (Song) row.group.menuItemOrTypefaces == song;
                        } else if (type == 2) {
                            rowIndex++;
                            // rowIndex has already moved past this section row, so a miss simply
                            // carries on with the next row.
                            if (section.pageIndex == annotationGroup.page && songMatches) {
                                ArrayList items = new ArrayList<>();
                                ChildSection childSection = new ChildSection(annotationGroup.name, items, annotationGroup);
                                section.children.add(childSection);
                                ((Map) childrenByGroup.get(annotationGroup.page)).put(annotationGroup, items);
                                ArrayList groups = (ArrayList) groupItems.get(pageIndex);
                                if (groups == null) {
                                    groups = new ArrayList<>();
                                    groupItems.put(pageIndex, groups);
                                    groups.addAll(pageAnnotations.layers.layers);
                                }
                                groups.add(annotationGroup);
                                Map annotationsByGroup = (Map) childrenByItem.get(pageAnnotations.pageIndex);
                                if (annotationsByGroup == null) {
                                    childrenByItem.put(pageAnnotations.pageIndex, new HashMap<>());
                                } else if (!annotationsByGroup.containsKey(annotationGroup)) {
                                    annotationsByGroup.put(annotationGroup, annotations);
                                }
                                return;
                            }
                        } else if (type == 3 && row.expanded) {
                            rowIndex += row.childSection.items.size() + 1;
                        } else {
                            rowIndex++;
                        }
                        // Reaching the end without a matching section leaves the model as it was,
                        // apart from any empty page map created above.
                        if (rowIndex >= rows.size()) {
                            return;
                        }
                        row = (AnnotationRow) rows.get(rowIndex);
                    }
                }
                // Backward order keeps lower positions valid while rows are added after higher
                // ones.
                for (int i = positionCount - 1; i >= 0; i--) {
                    int rowPosition = rowPositions.get(i);
                    GroupIndex groupIndex = (GroupIndex) groupIndices.get(i);
                    int groupPageIndex = groupIndex.pageIndex;
                    // groupIndex.rowIndex is the page section row that owns this occurrence; the
                    // new ChildSection joins that section's children.
                    AnnotationRow sectionRow = (AnnotationRow) rows.get(groupIndex.rowIndex);
                    // insert after the previous group and its expanded children
                    int insertAt = ((AnnotationRow) rows.get(rowPosition)).expanded ? previousGroup.annotations.size() + 1 + rowPosition : rowPosition + 1;
                    // With the previous layer row at 6 and expanded over 3 annotations, insertAt
                    // is 10; collapsed, it is 7. The expanded count comes from the layer's
                    // annotations, not from counting rows.
                    ArrayList items = new ArrayList<>();
                    ChildSection childSection = new ChildSection(annotationGroup.name, items, annotationGroup);
                    sectionRow.section.children.add(childSection);
                    ((Map) childrenByGroup.get(groupPageIndex)).put(annotationGroup, items);
                    ((ArrayList) groupItems.get(pageIndex)).add(annotationGroup);
                    rows.add(insertAt, new AnnotationRow(childSection, true));
                    Map annotationsByGroup = (Map) childrenByItem.get(pageAnnotations.pageIndex);
                    if (annotationsByGroup == null) {
                        childrenByItem.put(pageAnnotations.pageIndex, new HashMap<>());
                    } else if (!annotationsByGroup.containsKey(annotationGroup)) {
                        annotationsByGroup.put(annotationGroup, annotations);
                    }
                }
                ((GroupAdapterModel) model.adapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies the layer's current name into the title of every row that shows it and notifies each;
     * there may be several such rows, and all are updated.
     */
    public final void refreshGroupTitle(AnnotationGroup annotationGroup) {
        RecyclerAdapterBuilder model = this.model;
        ArrayList rows = ((GroupAdapterModel) model.adapter).items;
        Iterator it = rows.iterator();
        int i = 0;
        while (it.hasNext()) {
            AnnotationRow next = (AnnotationRow) it.next();
            if (next.type == 3 && next.childSection.group == annotationGroup) {
                next.childSection.title = annotationGroup.name;
                ((GroupAdapterModel) model.adapter).notifyItemChanged(i);
            }
            i++;
        }
    }

    /**
     * A negative child index is ignored; otherwise the index, the annotation's nearest page and
     * its layer go to model.removeChildItem.
     */
    public final void moveItem(int childIndex, Annotation2 annotation) {
        if (childIndex < 0) {
            return;
        }
        model.removeChildItem(host.findNearestPageIndex(annotation), annotation.layer, childIndex);
    }

    /**
     * Shows the string as a single non-selectable line in a popup anchored at view inside the
     * editor's edit bar parent; a null context shows nothing.
     */
    public final void showHelpTooltip(Context context, View view, int stringResId) {
        if (context != null) {
            String string = context.getString(stringResId);
            PopupListMenu menuPopup = new PopupListMenu(context, true);
            ListItem listItem = new ListItem(string);
            listItem.selectable = false;
            menuPopup.addItem(listItem);
            // Width is capped at three quarters of the display width, so a 1080 px wide display
            // gives 810.
            menuPopup.maxWidth = (int) (DisplayUtils.getDisplaySize(context, false).x * 0.75f);
            menuPopup.show(view, host.editBarParent);
        }
    }

    /**
     * Dispatches by comparing view with each toolbar button in turn.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AnnotationEditor layerEditor = host;
        SheetsApplication sheetsApplication = layerEditor.activity;
        if (view == cancelButton) {
            layerEditor.clearSelection();
        } else if (view == selectAllButton) {
            // Select-all rebuilds the selection list from scratch with every annotation of a
            // visible layer on a visible page, flagging each annotation as selected.
            layerEditor.setMode(0);
            ArrayList<Annotation2> selectedAnnotations = layerEditor.selectedAnnotations;
            selectedAnnotations.clear();
            SparseBooleanArray visiblePages = layerEditor.getVisiblePages();
            for (int i = 0; i < ((SparseArray) this.model.groupItems).size(); i++) {
                ArrayList groups = (ArrayList) ((SparseArray) this.model.groupItems).valueAt(i);
                Iterator it = groups.iterator();
                while (it.hasNext()) {
                    AnnotationGroup annotationGroup = (AnnotationGroup) it.next();
                    if (annotationGroup.visible && visiblePages.get(annotationGroup.page)) {
                        Iterator annotationIt = annotationGroup.annotations.iterator();
                        while (annotationIt.hasNext()) {
                            Annotation2 annotation = (Annotation2) annotationIt.next();
                            annotation.selected = true;
                            selectedAnnotations.add(annotation);
                        }
                    }
                }
            }
            // The entry rows are then marked to match. A row walk takes the page's visibility from
            // each section row and the layer's visibility from each layer row, and marks an entry
            // only when both hold. Header and section rows reset the layer flag.
            layerEditor.refreshAll();
            RecyclerAdapterBuilder model = this.model;
            boolean groupExpandable = false;
            boolean pageVisible = false;
            Iterator rowIt = ((GroupAdapterModel) model.adapter).items.iterator();
            while (true) {
                if (!rowIt.hasNext()) {
                    break;
                }
                AnnotationRow element = (AnnotationRow) rowIt.next();
                int type = element.type;
                if (type != 1) {
                    if (type == 2) {
                        pageVisible = visiblePages.get(element.section.pageIndex);
                        groupExpandable = false;
                    } else if (type == 3) {
                        groupExpandable = element.childSection.group.visible;
                    } else if (type == 4 && groupExpandable && pageVisible) {
                        element.item.selected = true;
                    }
                } else {
                    groupExpandable = false;
                }
            }
            ((GroupAdapterModel) model.adapter).notifyDataSetChanged();
        } else if (view == moveUpButton) {
            layerEditor.reorderItems(-1);
        } else if (view == moveDownButton) {
            layerEditor.reorderItems(1);
        } else if (view == addLayerButton) {
            // This button deletes the selected annotations through the editor.
            layerEditor.deleteSelectedAnnotations();
        } else if (view == linkLayersButton) {
            // Flips the static setting and persists the new value under link_layers; the icon and
            // tint then follow the new value.
            Settings.persist(sheetsApplication.activity, "link_layers", Settings.linkLayers ^= true);
            if (Settings.linkLayers) {
                linkLayersButton.setImageDrawable(sheetsApplication.activity.getDrawable(R.drawable.link_layers_enabled));
                linkLayersButton.enableTint();
            } else {
                linkLayersButton.setImageDrawable(sheetsApplication.activity.getDrawable(R.drawable.link_layers_disabled));
                linkLayersButton.disableTint();
            }
        } else if (view == autoExpandButton) {
            // insertGroup reads this setting to decide whether newly built layer rows start
            // expanded.
            Settings.persist(sheetsApplication.activity, "auto_expand_layers", Settings.autoExpandLayers ^= true);
            if (Settings.autoExpandLayers) {
                autoExpandButton.enableTint();
            } else {
                autoExpandButton.disableTint();
            }
        }
    }

    /**
     * A long press on select-all selects every annotation on a visible page, hidden layers
     * included, and the two setting buttons show their help text. Returning true consumes the
     * press; false leaves any other view to default handling.
     */
    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        AnnotationEditor layerEditor = host;
        SheetsApplication sheetsApplication = layerEditor.activity;
        ArrayList<Annotation2> selectedAnnotations = layerEditor.selectedAnnotations;
        if (view == selectAllButton) {
            layerEditor.setMode(0);
            selectedAnnotations.clear();
            SparseBooleanArray visiblePages = layerEditor.getVisiblePages();
            for (int i = 0; i < ((SparseArray) this.model.groupItems).size(); i++) {
                ArrayList groups = (ArrayList) ((SparseArray) this.model.groupItems).valueAt(i);
                Iterator it = groups.iterator();
                while (it.hasNext()) {
                    AnnotationGroup annotationGroup = (AnnotationGroup) it.next();
                    if (visiblePages.get(annotationGroup.page)) {
                        Iterator annotationIt = annotationGroup.annotations.iterator();
                        while (annotationIt.hasNext()) {
                            Annotation2 annotation = (Annotation2) annotationIt.next();
                            annotation.selected = true;
                            selectedAnnotations.add(annotation);
                        }
                    }
                }
            }
            layerEditor.refreshAll();
            RecyclerAdapterBuilder model = this.model;
            boolean pageVisible = false;
            // Changed rows are gathered in the model's reusable rowBuffer, reset to empty first,
            // so only entries whose flag actually flips are notified one by one instead of
            // redrawing the whole list.
            BeatCounter changedRows = model.rowBuffer;
            changedRows.size = 0;
            Iterator rowIt = ((GroupAdapterModel) model.adapter).items.iterator();
            int row = 0;
            while (rowIt.hasNext()) {
                AnnotationRow element = (AnnotationRow) rowIt.next();
                int type = element.type;
                if (type == 2) {
                    pageVisible = visiblePages.get(element.section.pageIndex);
                } else if (type == 4) {
                    AnnotationEntry item = element.item;
                    if (!item.selected && pageVisible) {
                        item.selected = true;
                        changedRows.add(row);
                    }
                }
                row++;
            }
            for (int i = 0; i < changedRows.size; i++) {
                ((GroupAdapterModel) model.adapter).notifyItemChanged(changedRows.get(i));
            }
            return true;
        } else if (view == linkLayersButton) {
            showHelpTooltip(sheetsApplication.activity, linkLayersButton, R.string.link_layers_help);
            return true;
        } else if (view != autoExpandButton) {
            return false;
        } else {
            showHelpTooltip(sheetsApplication.activity, autoExpandButton, R.string.auto_expand_help);
            return true;
        }
    }
}
