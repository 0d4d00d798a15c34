/*
 * Builds and edits the flat row list behind an expandable annotation list in a RecyclerView, with
 * rows for songs, pages, annotation groups and single annotations. rebuildAdapter walks the
 * editor's pages, keeps the expanded state of the previous adapter's headers, refills three
 * SparseArray caches and installs a new GroupAdapterModel. removeChildItem later removes one
 * annotation from the same caches and from the live adapter rows. labelFor and iconFor pick each
 * entry's text and Drawable from the label and drawable fields, so those fields, the caches,
 * titleFormat and recyclerView must be assigned before rebuildAdapter runs.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import com.radaee.pdf.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecyclerAdapterBuilder {
    public Object labelType34;
    public Object labelType6Three;
    public Object labelType6Four;
    public Object labelType6Five;
    public Object labelType6Six;
    public Object labelType5Special;
    public Object labelType5;
    public Object labelType7;
    public Object drawableFallback;
    public Object annotationEditor;
    /**
     * SparseArray from page index to the ArrayList of annotation groups shown for that page;
     * removeChildItem finds a group by its index here.
     */
    public Object groupItems;
    /**
     * SparseArray from page index to a Map from each annotation group to its list of
     * AnnotationEntry objects; entries are kept even for collapsed groups.
     */
    public Object childrenByGroup;
    /**
     * SparseArray from a page's fileId to a Map of the groups already listed for that file, so a
     * group shared by several pages of one file is listed once.
     */
    public Object childrenByItem;
    /**
     * Format string with one integer argument, filled with the 1-based page number for page
     * headers.
     */
    public Comparable titleFormat;

    public Object recyclerView;
    /**
     * Current GroupAdapterModel; while it is null, a rebuild carries over no expanded state.
     */
    public Object adapter;
    public Object drawableType6Zero;
    public Object drawableDefault;
    public Object drawableType6Two;
    public Object drawableType1;
    public Object drawableType0;
    public Object drawableType34;
    public Object drawableType2;
    public Object drawableType6Three;
    public Object drawableType6Four;
    public Object drawableType6Five;
    public Object drawableType6Six;
    public Object drawableType5;
    public Object drawableType7;
    public Object labelType2;
    public Object labelType6Zero;
    public Object labelDefault;
    public Object labelType6Two;
    public Object labelType1;
    public Object labelType0;
    /** Row positions collected by one update before the adapter is told of them; reused. */
    public final BeatCounter rowBuffer = new BeatCounter();

    /**
     * Rebuilds everything from scratch: clears the caches, records the expanded state of the old
     * rows, builds a new row list page by page and swaps in a new adapter at the saved scroll
     * offset. With preserveSelection set, each new entry is marked selected when the editor's
     * selectedAnnotations contains its annotation.
     */
    public void rebuildAdapter(boolean preserveSelection) {
        AnnotationEditor annotationEditor = (AnnotationEditor) this.annotationEditor;
        SparseArray entriesByPage = (SparseArray) this.childrenByGroup;
        entriesByPage.clear();
        SparseArray groupsByPage = (SparseArray) this.groupItems;
        groupsByPage.clear();
        SparseArray seenByKey = (SparseArray) this.childrenByItem;
        seenByKey.clear();
        // Saved states are keyed by song id, page index and group object; songs and pages missing
        // from them open by default.
        SparseBooleanArray songExpanded = new SparseBooleanArray();
        SparseBooleanArray pageExpanded = new SparseBooleanArray();
        HashMap groupExpanded = new HashMap();
        RecyclerView recyclerView = (RecyclerView) this.recyclerView;
        // The scroll offset is read before anything changes and is restored after the adapter swap
        // at the end.
        int scrollY = recyclerView.getScrollY();
        GroupAdapterModel groupAdapterModel = (GroupAdapterModel) this.adapter;
        // row types: 1 song header, 2 page header, 3 group header, others entries
        if (groupAdapterModel != null) {
            // Only header rows carry state into the next build; entry rows are ignored.
            ArrayList oldRows = groupAdapterModel.items;
            int oldCount = oldRows.size();
            for (int index = 0; index < oldCount; index++) {
                AnnotationRow row = (AnnotationRow) oldRows.get(index);
                int type = row.type;
                if (type == 1) {
                    songExpanded.put(((Song) row.group.menuItemOrTypefaces).id, row.expanded);
                } else if (type == 2) {
                    pageExpanded.put(row.section.pageIndex, row.expanded);
                } else if (type == 3) {
                    groupExpanded.put(row.childSection.group, row.expanded);
                }
            }
        }
        ArrayList rows = new ArrayList();
        PageLayoutManager pageLayoutManager = annotationEditor.documentModel2;
        PageLayoutManager pageLayoutManager2 = annotationEditor.documentModel2;
        // A non-zero viewMode lists every page; otherwise only the view's current page is used,
        // and the loop stops after it.
        boolean allPages = pageLayoutManager.viewMode != 0;
        int pageCount = pageLayoutManager.viewState.getPageCount();
        Setlist setlist = (Setlist) pageLayoutManager2.viewState.setlist;
        ItemSection pageHeader = null;
        SymbolLibrary songHeader = null;
        int songRowIndex = 0;
        AnnotationRow songRow = null;
        int pageRowIndex = 0;
        AnnotationRow pageRow = null;
        for (int page = 0; page < pageCount; page++) {
            if (allPages || page == pageLayoutManager2.viewState.currentPage) {
                PageAnnotations pageAnnotations = (PageAnnotations) annotationEditor.columnsByKey.get(page);
                if (pageAnnotations != null) {
                    Song song = pageAnnotations.song;
                    // The song's setlist position for this page orders the song headers, so the
                    // same song at two setlist positions gets two headers.
                    int songPosition = setlist.indexAt(page);
                    boolean songOpen = songExpanded.get(song.id, true);
                    // A song header is looked up only when the song differs from the one of the
                    // previous page handled.
                    if (songHeader == null || (Song) songHeader.menuItemOrTypefaces != song) {
                        AnnotationRow candidate = rows.size() > 0 ? (AnnotationRow) rows.get(0) : null;
                        int position = 0;
                        songHeader = null;
                        // look for an existing song header, stopping at the first later song
                        while (candidate != null) {
                            int type = candidate.type;
                            if (type == 1) {
                                SymbolLibrary existing = candidate.group;
                                Song existingSong = (Song) existing.menuItemOrTypefaces;
                                int existingPosition = existing.colorResId;
                                if (existingSong == song && songPosition == existingPosition) {
                                    songHeader = existing;
                                    break;
                                }
                                if (existingPosition > songPosition) {
                                    break;
                                }
                                position++;
                            } else if (type == 2) {
                                // A page row is counted together with one row for each of its
                                // group headers plus all their items, as if every group were
                                // expanded.
                                position++;
                                ArrayList groupHeaders = candidate.section.children;
                                int headerCount = groupHeaders.size();
                                for (int n = 0; n < headerCount; n++) {
                                    position = ((ChildSection) groupHeaders.get(n)).items.size() + 1 + position;
                                }
                            } else {
                                position++;
                            }
                            candidate = position < rows.size() ? (AnnotationRow) rows.get(position) : null;
                        }
                        // With no match, a new header is inserted where the search stopped, before
                        // the first song with a later setlist position, or it is appended.
                        // Example: with headers for slots 1 and 3, a slot-2 song goes just before
                        // the slot-3 header.
                        if (songHeader == null) {
                            songHeader = new SymbolLibrary(song.title, song, new ArrayList(), songPosition);
                            songRow = new AnnotationRow(songHeader, songOpen);
                            if (position >= rows.size()) {
                                rows.add(songRow);
                                songRowIndex = rows.size() - 1;
                            } else {
                                rows.add(position, songRow);
                                songRowIndex = position;
                            }
                        }
                    }
                    // Groups for a page are copied from its layers once per rebuild and cached in
                    // groupItems.
                    ArrayList groups = (ArrayList) groupsByPage.get(page);
                    if (groups == null) {
                        groups = new ArrayList();
                        groupsByPage.put(page, groups);
                        groups.addAll(pageAnnotations.layers.layers);
                    }
                    boolean pageOpen = pageExpanded.get(page, true);
                    if (pageHeader == null || pageHeader.pageIndex != page) {
                        int position = songRowIndex + 1;
                        AnnotationRow candidate = position < rows.size() ? (AnnotationRow) rows.get(position) : null;
                        pageHeader = null;
                        // look for an existing page header within the current song
                        while (candidate != null) {
                            int type = candidate.type;
                            // A song header ends the current song's rows, so the search stops
                            // there.
                            if (type == 1) {
                                break;
                            }
                            // Page headers are ordered by page index, so the search stops at the
                            // first later page and a new header goes before it.
                            if (type == 2) {
                                ItemSection existing = candidate.section;
                                int existingPage = existing.pageIndex;
                                if (existingPage == page) {
                                    pageHeader = existing;
                                    break;
                                }
                                if (existingPage > page) {
                                    break;
                                }
                                position++;
                            } else if (type == 3) {
                                // A collapsed group takes one row; an expanded one also skips its
                                // item rows.
                                position++;
                                if (candidate.expanded) {
                                    position = candidate.childSection.items.size() + 1 + position;
                                }
                            } else {
                                position++;
                            }
                            candidate = position < rows.size() ? (AnnotationRow) rows.get(position) : null;
                        }
                        if (pageHeader == null) {
                            // Page headers are titled with the 1-based page number: page index 0
                            // becomes titleFormat formatted with 1.
                            pageHeader = new ItemSection(String.format((String) this.titleFormat, Integer.valueOf(pageAnnotations.pageIndex + 1)), page, new ArrayList());
                            // When the song is collapsed, the page header still exists and joins
                            // the song's page list, but it gets no row.
                            pageRow = songOpen ? new AnnotationRow(pageHeader, pageOpen) : null;
                            if (position >= rows.size()) {
                                if (songOpen) {
                                    rows.add(pageRow);
                                }
                                position = rows.size() - 1;
                            } else if (songOpen) {
                                rows.add(position, pageRow);
                            }
                            pageRowIndex = position;
                            ArrayList songPages = (ArrayList) songRow.group.groupsOrContext;
                            // The song's page list is indexed by page when it is long enough;
                            // otherwise the header is appended.
                            if (page >= songPages.size()) {
                                songPages.add(pageHeader);
                            } else {
                                songPages.add(page, pageHeader);
                            }
                        }
                    }
                    Map map = (Map) entriesByPage.get(page);
                    if (map == null) {
                        map = new HashMap();
                        entriesByPage.put(page, map);
                    }
                    // Group and entry rows are inserted one after another, directly below the page
                    // header.
                    int insertAt = pageRowIndex + 1;
                    int groupCount = groups.size();
                    for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                        AnnotationGroup annotationGroup = (AnnotationGroup) groups.get(groupIndex);
                        Map seenGroups = (Map) seenByKey.get(pageAnnotations.fileId);
                        if (seenGroups == null) {
                            seenGroups = new HashMap();
                            seenByKey.put(pageAnnotations.fileId, seenGroups);
                        }
                        // A group already listed for this file is skipped entirely, so on this
                        // page it gets no row and no entry list.
                        if (seenGroups.containsKey(annotationGroup)) {
                            continue;
                        }
                        seenGroups.put(annotationGroup, annotationGroup.annotations);
                        ArrayList entries = new ArrayList();
                        ChildSection groupHeader = new ChildSection(annotationGroup.name, entries, annotationGroup);
                        Boolean savedExpanded = (Boolean) groupExpanded.get(annotationGroup);
                        // A group is closed whenever its page is closed. Otherwise it uses its
                        // saved state if there is one, else its visible flag when
                        // Settings.autoExpandLayers is on, else it is closed.
                        boolean groupOpen = pageOpen ? savedExpanded != null ? savedExpanded.booleanValue() : !Settings.autoExpandLayers ? false : annotationGroup.visible : false;
                        AnnotationRow groupRow = pageOpen ? new AnnotationRow(groupHeader, groupOpen) : null;
                        if (pageOpen) {
                            rows.add(insertAt, groupRow);
                            insertAt++;
                        }
                        ArrayList items = annotationGroup.annotations;
                        int itemCount = items.size();
                        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                            Annotation2 item = (Annotation2) items.get(itemIndex);
                            // Every annotation gets an entry in the group's cached list, but it
                            // gets a row only when the group is open.
                            AnnotationEntry entry = new AnnotationEntry(labelFor(item), iconFor(item), item);
                            if (preserveSelection) {
                                entry.selected = annotationEditor.selectedAnnotations.contains(item);
                            }
                            entries.add(entry);
                            if (groupOpen) {
                                rows.add(insertAt, new AnnotationRow(entry));
                                insertAt++;
                            }
                        }
                        map.put(annotationGroup, entries);
                        // Group headers join the page section's children only when the page has a
                        // row, that is, when its song is open.
                        if (pageRow != null) {
                            pageRow.section.children.add(groupHeader);
                        }
                    }
                    // In single-page mode, the first page that has annotations ends the loop.
                    if (!allPages) {
                        break;
                    }
                }
            }
        }
        GroupAdapterModel newAdapter = new GroupAdapterModel(annotationEditor, rows);
        this.adapter = newAdapter;
        recyclerView.setAdapter(newAdapter);
        recyclerView.setScrollY(scrollY);
    }

    /**
     * Maps an annotation type to its Drawable: types 2, 1, 0, 5 and 7 have their own fields, 3 and
     * 4 share one, and 8 uses the default. Type 6 picks by drawMode 0 to 6, where drawMode 1 uses
     * the default; any other type or drawMode gives null.
     */
    public Drawable iconFor(Annotation2 item) {
        Drawable drawable = (Drawable) this.drawableDefault;
        int type = item.type;
        if (type != 2) {
            if (type != 1) {
                if (type != 6) {
                    if (type == 3 || type == 4) {
                        return (Drawable) this.drawableType34;
                    }
                    if (type == 0) {
                        return (Drawable) this.drawableType0;
                    }
                    if (type == 5) {
                        return (Drawable) this.drawableType5;
                    }
                    if (type == 7) {
                        return (Drawable) this.drawableType7;
                    }
                    if (type == 8) {
                        return drawable;
                    }
                    return null;
                }
                int subtype = item.drawMode;
                if (subtype == 0) {
                    return (Drawable) this.drawableType6Zero;
                }
                if (subtype == 1) {
                    return drawable;
                }
                if (subtype == 2) {
                    return (Drawable) this.drawableType6Two;
                }
                if (subtype == 3) {
                    return (Drawable) this.drawableType6Three;
                }
                if (subtype == 4) {
                    return (Drawable) this.drawableType6Four;
                }
                if (subtype == 5) {
                    return (Drawable) this.drawableType6Five;
                }
                if (subtype == 6) {
                    return (Drawable) this.drawableType6Six;
                }
                return null;
            }
            return (Drawable) this.drawableType1;
        }
        return (Drawable) this.drawableType2;
    }

    /**
     * Builds a label from the type's prefix, then typeIndex, then " (PDF)" when existsOnPage is
     * set. Example: type 3 with typeIndex 4 and existsOnPage true gives labelType34 followed by "4
     * (PDF)". Types 4 and 5 always get the suffix, type 7 never does, and unknown types or
     * drawModes give "???".
     */
    public String labelFor(Annotation2 item) {
        String annotationLabel = (String) this.labelType34;
        String defaultLabel = (String) this.labelDefault;
        int type = item.type;
        String pdfSuffix = item.existsOnPage ? " (PDF)" : "";
        if (type != 2) {
            if (type != 1) {
                if (type == 6) {
                    int subtype = item.drawMode;
                    if (subtype != 0) {
                        if (subtype != 1) {
                            if (subtype != 2) {
                                if (subtype != 3) {
                                    if (subtype != 4) {
                                        if (subtype != 5) {
                                            if (subtype != 6) {
                                                return "???";
                                            }
                                            return new StringBuilder().append((String) this.labelType6Six).append(item.typeIndex).append(pdfSuffix).toString();
                                        }
                                        return new StringBuilder().append((String) this.labelType6Five).append(item.typeIndex).append(pdfSuffix).toString();
                                    }
                                    return new StringBuilder().append((String) this.labelType6Four).append(item.typeIndex).append(pdfSuffix).toString();
                                }
                                return new StringBuilder().append((String) this.labelType6Three).append(item.typeIndex).append(pdfSuffix).toString();
                            }
                            return new StringBuilder().append((String) this.labelType6Two).append(item.typeIndex).append(pdfSuffix).toString();
                        }
                        return new StringBuilder().append(defaultLabel).append(item.typeIndex).append(pdfSuffix).toString();
                    }
                    return new StringBuilder().append((String) this.labelType6Zero).append(item.typeIndex).append(pdfSuffix).toString();
                } else if (type == 3) {
                    return new StringBuilder().append(annotationLabel).append(item.typeIndex).append(pdfSuffix).toString();
                } else {
                    if (type == 4) {
                        return new StringBuilder().append(annotationLabel).append(item.typeIndex).append(" (PDF)").toString();
                    } else if (type == 0) {
                        return new StringBuilder().append((String) this.labelType0).append(item.typeIndex).append(pdfSuffix).toString();
                    } else {
                        if (type == 5) {
                            // Type 5 chooses between two prefixes from a Page query on the
                            // renderer's page and handle.
                            AnnotationRenderer pageRef = item.renderer;
                            if (Page.o(((Page) pageRef.page).a, pageRef.handle) == 7) {
                                return new StringBuilder().append((String) this.labelType5Special).append(item.typeIndex).append(" (PDF)").toString();
                            }
                            return new StringBuilder().append((String) this.labelType5).append(item.typeIndex).append(" (PDF)").toString();
                        } else if (type == 7) {
                            return ((String) this.labelType7) + item.typeIndex;
                        } else if (type == 8) {
                            return new StringBuilder().append(defaultLabel).append(item.typeIndex).append(pdfSuffix).toString();
                        }
                    }
                }
                return "???";
            }
            return new StringBuilder().append((String) this.labelType1).append(item.typeIndex).append(pdfSuffix).toString();
        }
        return new StringBuilder().append((String) this.labelType2).append(item.typeIndex).append(pdfSuffix).toString();
    }

    /**
     * Removes one annotation, given by page, group index within that page and item index within
     * the group, from the cached entry lists and from the adapter's rows. An unknown page or an
     * out-of-range group index does nothing.
     */
    public void removeChildItem(int page, int groupIndex, int itemIndex) {
        SparseArray entriesByPage = (SparseArray) this.childrenByGroup;
        ArrayList groups = (ArrayList) ((SparseArray) this.groupItems).get(page);
        if (groups == null || groupIndex >= groups.size()) {
            return;
        }
        AnnotationGroup annotationGroup = (AnnotationGroup) groups.get(groupIndex);
        ArrayList groupPages = new ArrayList();
        // findPositions fills groupPages alongside the returned positions, and the loop below
        // reads the two pairwise by index.
        BeatCounter positions = ((GroupAdapterModel) this.adapter).findPositions(annotationGroup, groupPages);
        // When the group has no row in the adapter, only the cached entry list is shortened and
        // nothing is notified.
        if (positions.size == 0 || groupPages.size() == 0) {
            Map map = (Map) entriesByPage.get(page);
            if (map != null) {
                List list = (List) map.get(annotationGroup);
                if (list == null || itemIndex >= list.size()) {
                    return;
                }
                list.remove(itemIndex);
                return;
            }
            return;
        }
        ArrayList rows = ((GroupAdapterModel) this.adapter).items;
        AnnotationRow groupRow = null;
        if (annotationGroup != null) {
            int position = 0;
            AnnotationRow row = (AnnotationRow) rows.get(0);
            // Scans from the top for this group's header row, stepping over a whole expanded group
            // at once; groupRow stays null when none is found.
            while (true) {
                int type = row.type;
                if (type != 1 && type != 2) {
                    if (type == 3) {
                        ChildSection groupHeader = row.childSection;
                        if (groupHeader.group == annotationGroup) {
                            groupRow = row;
                            break;
                        } else if (row.expanded) {
                            position = groupHeader.items.size() + 1 + position;
                        } else {
                            position++;
                        }
                    } else {
                        position++;
                    }
                } else {
                    position++;
                }
                if (position >= rows.size()) {
                    break;
                }
                row = (AnnotationRow) rows.get(position);
            }
        }
        // Walks the positions from last to first, so removing a row does not shift the positions
        // still to be handled.
        for (int index = positions.size - 1; index >= 0; index--) {
            int groupPosition = positions.get(index);
            // Each position's page comes from groupPages, so the entry list edited is the one for
            // that page.
            Map entriesByGroup = (Map) entriesByPage.get(((GroupIndex) groupPages.get(index)).pageIndex);
            if (entriesByGroup != null) {
                List entries = (List) entriesByGroup.get(annotationGroup);
                if (entries != null) {
                    if (itemIndex < entries.size()) {
                        entries.remove(itemIndex);
                    }
                    // Rows are removed only when the header found above is expanded; otherwise
                    // only the cached list shrinks.
                    if (groupRow != null && groupRow.expanded) {
                        // The item's row sits just below its group header. Example: a header at
                        // row 5 and itemIndex 2 give row 8.
                        int entryPosition = groupPosition + 1 + itemIndex;
                        if (entryPosition < ((GroupAdapterModel) this.adapter).items.size()) {
                            ((GroupAdapterModel) this.adapter).items.remove(entryPosition);
                            // When the group has no annotations left, the header row is also
                            // reported as changed.
                            if (annotationGroup.annotations.size() != 0) {
                                ((GroupAdapterModel) this.adapter).notifyItemRemoved(entryPosition);
                            } else {
                                ((GroupAdapterModel) this.adapter).notifyItemChanged(groupPosition);
                                ((GroupAdapterModel) this.adapter).notifyItemRemoved(entryPosition);
                            }
                        }
                    }
                }
            }
        }
    }

    // Set by the annotation editor when it builds the layers list.
    public BeatCounter beatCounter;
}
