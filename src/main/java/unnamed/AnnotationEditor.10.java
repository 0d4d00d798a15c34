package unnamed;
import android.content.Context;
import android.graphics.PointF;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragItemAdapter;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import javax.xml.parsers.ParserConfigurationException;

public final class AnnotationEditor implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {
    public boolean dirty;
    public boolean annotationsLoaded;
    public float startX;
    public float startY;
    public TextLabel activeTextLabel;
    public boolean textEditDiscarded;
    public boolean refreshCancelled;
    public boolean enabled;
    public TextLabel pendingAnnotation;
    public boolean awaitingSecondTap;
    public boolean resizing;
    public boolean outlineColorChanged;
    public TextView textView;
    public AnnotationListPanel annotationList;
    public AnnotationCommandBar annotationCommandBar;
    public View anchorView;
    public EditIconToolbar editBar;
    public View overlayView;
    public EditorPopup editorPopup;
    public TintableImageButton undoButton;
    public int columnCount;
    public TintableImageButton redoButton;
    public TintableImageButton eraserButton;
    public TintableImageButton highlightButton;
    public CommandHistory commandHistory = null;
    public int activeLayer;
    public float pageSpacing;
    public boolean fillColorChanged;
    public boolean fontChanged;
    public int currentMode;
    public int currentTool;
    public int lastSimpleShape;
    public int previousMode;
    public int previousTool;
    public final int fillColorIndex;
    public int pageIndex;
    public final PenSettings penTool;
    public final HighlightSettings highlighterTool;
    public final TextSettings textTool;
    public final StampSettings stampSettings;
    public final ShapeSettings rectangleTool;
    public final ShapeSettings ellipseTool;
    public final ArrowSettings arrowTool;
    public final CrescendoSettings crescendoSettings;
    public boolean actionsChanged;
    public InkAnnotation selectedShape;
    public int annotationCounter;
    public final SparseArray annotationsById;
    public final ArrayList selectedAnnotations;
    public final SparseArray annotationsByPage;
    public final HashMap documentCache;
    public final DelayedTask autoHideRunnable;
    public final DelayedTask refreshRunnable;
    public final ReaderController reader;
    public final EditorActivity activity;
    public final ArrayList actions;
    public final StrokeTouchHandler annotationSource;
    public AnnotationPieMenu toolbarController;
    public final AnnotationToolbarController pageLayout;
    public final PageLoader pageLoader;
    public final AnnotationCanvas canvasView;

    public final void placePendingItem() {
        // The item is placed on the page nearest to it. Without a page view nothing happens and
        // the item stays pending.
        int nearestIndex = findNearestPageIndex(pendingAnnotation);
        PageView pageView = reader.getPageView(nearestIndex);
        if (pageView != null) {
            awaitingSecondTap = true;
            annotationSource.selectionMade = true;
            setMode(0);
            selectedAnnotations.add(pendingAnnotation);
            pendingAnnotation.selected = true;
            // Starting the transform at the down point and rescaling to the last point sizes the
            // new item from the user's drag.
            beginTransform(annotationSource.downPageX, annotationSource.downPageY, pageView);
            rescaleAnnotations(annotationSource.lastPageX, annotationSource.lastPageY, pageView);
            pendingAnnotation = null;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void clearSelection() {
        // Any open text edit is committed before its label loses selection.
        commitTextEdit();

        for (int i = 0; i < selectedAnnotations.size(); i++) {
            ((Annotation) selectedAnnotations.get(i)).selected = false;
        }

        selectedAnnotations.clear();
        if (annotationList != null) {
            SelectionHelper selectionHelper = annotationList.controller.selectionHelper;
            if (selectionHelper != null) {
                // Deselect the annotation rows of the list and refresh the rows that changed
                IntList changed = (IntList) selectionHelper.changedPositions;
                // The changed list is reset first, so only rows deselected now are redrawn.
                changed.size = 0;
                ArrayList items = ((AnnotationListAdapter) selectionHelper.adapter).items;
                for (int pos = 0; pos < items.size(); pos++) {
                    AnnotationListItem item = (AnnotationListItem) items.get(pos);
                    // Only rows of type 4 carry a selectable entry.
                    if (item.type == 4) {
                        AnnotationListEntry entry = item.entry;
                        if (entry.selected) {
                            entry.selected = false;
                            changed.add(pos);
                        }
                    }
                }
                for (int i = 0; i < changed.size; i++) {
                    ((AnnotationListAdapter) selectionHelper.adapter).notifyItemChanged(changed.get(i));
                }
            }
        }
        refreshAll();
    }

    public final boolean isPanMode() {
        return currentMode == 3 && currentTool == 1;
    }

    public final void setCurrentMode(int i) {
        // Entering mode 3 from another mode drops pending items and the selection first.
        if (currentMode != 3) {
            refreshPendingItem();
            boolean z = selectedShape != null || selectedAnnotations.size() > 0;
            selectedShape = null;
            clearSelection();

            // Mode 7 is never stored as the previous mode, so returning goes to the mode before
            // it.
            if (currentMode != 7) {
                previousMode = currentMode;
            }
            currentMode = 3;
            reader.pager.setIsPanning(false);

            // Views are redrawn only if something had been selected.
            if (z) invalidateAllChildViews();

            if (currentTool == i) {
                toolbarController.selectTool(i);
                pageLayout.updateModeIcon(i);
            }
        }

        // Picking the tool already active changes nothing further.
        if (currentTool == i) {
            return;
        }

        refreshPendingItem();
        previousTool = currentTool;
        currentTool = i;

        // Tools 0 to 3 are recorded as the last simple shape.
        if (i <= 3) {
            lastSimpleShape = i;
        }

        toolbarController.selectTool(i);
        pageLayout.updateModeIcon(i);
    }

    public final void scheduleAutoHide() {
        if (EditorPreferences.autoHideEnabled) {
            // Any pending hide is removed first, so only one is ever queued. The delay setting is
            // in seconds; 3 becomes 3000 ms.
            canvasView.removeCallbacks(autoHideRunnable);
            canvasView.postDelayed(autoHideRunnable, ((long) EditorPreferences.autoHideDelay) * 1000);
        }
    }

    public final boolean hasPendingAnnotations(int i, boolean z) {
        // A negative page checks every page, and z limits the reload check to visible annotations.
        synchronized (documentCache) {
            for (SparseArray sparseArray : (Collection<SparseArray>) documentCache.values()) {
                int size = sparseArray.size();
                for (int idx = 0; idx < size; idx++) {
                    PageAnnotationCache cache = (PageAnnotationCache) sparseArray.valueAt(idx);
                    for (int ni = 0; ni < cache.annotations.size(); ni++) {
                        Annotation annotation = (Annotation) cache.annotations.get(ni);
                        if (i < 0 || annotation.page == i) {
                            // An annotation counts if it needs a reload that is still pending, or
                            // if it has a link target but no entry under its id.
                            if (annotation.needsReload && annotation.reloadPending && (!z || annotation.visible)) {
                                return true;
                            }
                            if (annotation.linkTarget != null && annotationsById.get(annotation.id) == null) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    public final void markLayerDirty(int i) {
        PageAnnotations annotations = (PageAnnotations) annotationsByPage.get(i);
        if (annotations != null) {
            annotations.dirty = true;
        }
    }

    public final void setStampColor(int i) {
        refreshPendingItem();
        // The colour goes to the slot in use, alternate or main, but the preview and menu show it
        // either way.
        if (stampSettings.useAlternateColor) {
            stampSettings.alternateColor = i;
        } else {
            stampSettings.color = i;
        }
        stampSettings.preview.setColor(i);
        toolbarController.updateStampColor(i);
        pageLayout.getClass();
    }

    public final boolean hasShapeInLayer(int i) {
        // A negative layer index scans every page for annotations of type 7 or 8; otherwise only
        // page i is checked.
        if (i < 0) {
            int pageCount = reader.pageAdapter.getPageCount();
            for (int pi = 0; pi < pageCount; pi++) {
                PageAnnotations annotations = (PageAnnotations) annotationsByPage.get(pi);
                if (annotations != null) {
                    ArrayList groups = (ArrayList) annotations.layers.items;
                    for (int gi = 0; gi < groups.size(); gi++) {
                        ArrayList items = ((AnnotationGroup) groups.get(gi)).annotations;
                        for (int ai = 0; ai < items.size(); ai++) {
                            int type = ((Annotation) items.get(ai)).type;
                            if (type == 7 || type == 8) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        PageAnnotations annotations = (PageAnnotations) annotationsByPage.get(i);
        if (annotations != null) {
            ArrayList groups = (ArrayList) annotations.layers.items;
            for (int gi = 0; gi < groups.size(); gi++) {
                ArrayList items = ((AnnotationGroup) groups.get(gi)).annotations;
                for (int ai = 0; ai < items.size(); ai++) {
                    int type = ((Annotation) items.get(ai)).type;
                    if (type == 7 || type == 8) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final void moveItem(ReorderHelper source, int i, int i2) {
        if (i == i2) return;

        ArrayList presets = actions;
        AppUtils.moveListItem(presets, i, i2);

        if (annotationCommandBar != null) {
            ((CommandBarAdapter) annotationCommandBar.presetList.getAdapter()).changeItemPosition(i, i2);
        }

        AnnotationPieMenu menu = toolbarController;
        AnnotationEditor editor = menu.editor;
        PieItem[] pieItems = menu.presetItems;

        ReorderPopup popup = menu.presetPopup;
        if (popup != null) {
            ReorderHelper helper = popup.reorderView;
            // The view that started the drag already shows the new order, so only the other views
            // are updated.
            if (source == helper) {
                helper.getClass();
            } else if (helper.layoutMode != 0) {
                ((ReorderAdapter) helper.listView.getAdapter()).swapItems(i, i2);
            } else {
                // Grid layout with 12 items per column: columns between the two are refilled
                int fromColumn = i / 12;
                int toColumn = i2 / 12;
                int fromPos = i % 12;
                int toPos = i2 % 12;
                BoardView boardView = helper.board;

                if (fromColumn == toColumn) {
                    boardView.getAdapter(toColumn).changeItemPosition(fromPos, toPos);
                } else {
                    Long removed = (Long) boardView.getAdapter(fromColumn).removeItem(fromPos);
                    ((ReorderAdapter) helper.board.getAdapter(toColumn)).addItem(toPos, removed);

                    int min = Math.min(fromColumn, toColumn);
                    int max = Math.max(fromColumn, toColumn);
                    int columnCount = helper.board.getColumnCount();

                    // Each column from the lower to the higher one is refilled to 12 from the
                    // front of the next column. The last column cannot be refilled, and a column
                    // that ends up empty is removed with its header, except the first.
                    for (int col = min; col <= max; col++) {
                        DragItemAdapter adapter = (ReorderAdapter) helper.board.getAdapter(col);
                        if (adapter.getItemCount() >= 12 || col + 1 >= columnCount) {
                            if (adapter.getItemCount() == 0 && col > 0) {
                                helper.board.removeColumn(col);
                                helper.columnHeaders.removeViewAt(col);
                            }
                        } else {
                            Long next = (Long) ((ReorderAdapter) helper.board.getAdapter(col + 1)).removeItem(0);
                            next.getClass();
                            adapter.addItem(11, next);
                        }
                    }
                }
            }
        }

        int minIndex = Math.min(i, i2);
        // The pie menu shows only indexes 0 to 7, so the refresh stops at 7 even when the move
        // reaches further.
        int maxIndex = Math.min(7, Math.max(i, i2));
        // Only the first 8 presets are shown in the pie menu
        if (minIndex < 8 && minIndex >= 0) {
            int idx = minIndex;
            // This also stops at the preset count, so a list shorter than eight leaves the
            // remaining slots untouched.
            while (idx <= maxIndex && idx < editor.actions.size()) {
                ToolPreset preset = (ToolPreset) editor.actions.get(idx);
                pieItems[idx].setIcon(menu.getPresetIcon(preset));
                pieItems[idx].setColor(preset.color);
                pieItems[idx].setLabel(String.valueOf(preset.size));
                pieItems[idx].description = menu.getPresetName(preset);
                // Dark text is used on colours with a luminance of 0.65 or more, and light text
                // below that.
                pieItems[idx].setUseDarkText(ColorHelper.luminance(preset.color) >= 0.65f);
                idx++;
            }

            if (menu.menuView.getCurrentMenu() == menu.presetsItem.menuId) {
                menu.menuView.invalidate();
            }
        }

        try {
            // The new order is saved at once; a parser setup failure is only logged, and the order
            // stays in memory.
            ToolPreset.saveAll(getActivityContext(), presets);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    public final void onStampItemMoved(StampBoardController stampBoard, int tabIndex, int fromPos, int toPos) {
        if (fromPos == toPos) return;

        StampPopup popup = toolbarController.stampPopup;
        if (popup != null) {
            StampBoardController currentController = popup.controller;
            int itemsPerColumn = currentController.itemsPerColumn;

            // The board that reported the move already shows it. Others are updated only when they
            // show the same tab.
            if (stampBoard != currentController) {
                if (tabIndex == currentController.tabLayout.getSelectedTabPosition()) {
                    if (currentController.layoutMode != 0) {
                        currentController.listView.getAdapter().changeItemPosition(fromPos, toPos);
                    } else {
                        // The same column refill as for presets, but with the board's own number
                        // of items per column instead of 12.
                        int fromColumn = fromPos / itemsPerColumn;
                        int toColumn = toPos / itemsPerColumn;
                        int fromIndex = fromPos % itemsPerColumn;
                        int toIndex = toPos % itemsPerColumn;
                        BoardView boardView = currentController.board;

                        if (fromColumn == toColumn) {
                            boardView.getAdapter(toColumn).changeItemPosition(fromIndex, toIndex);
                        } else {
                            Long removed = (Long) boardView.getAdapter(fromColumn).removeItem(fromIndex);
                            ((StampAdapter) currentController.board.getAdapter(toColumn)).addItem(toIndex, removed);

                            int min = Math.min(fromColumn, toColumn);
                            int max = Math.max(fromColumn, toColumn);
                            int columnCount = currentController.board.getColumnCount();

                            for (int col = min; col <= max; col++) {
                                DragItemAdapter adapter = (StampAdapter) currentController.board.getAdapter(col);
                                if (adapter.getItemCount() >= itemsPerColumn || col + 1 >= columnCount) {
                                    if (adapter.getItemCount() == 0 && col > 0) {
                                        currentController.board.removeColumn(col);
                                        currentController.numbersLayout.removeViewAt(col);
                                    }
                                } else {
                                    Long next = (Long) ((StampAdapter) currentController.board.getAdapter(col + 1)).removeItem(0);
                                    next.getClass();
                                    adapter.addItem(itemsPerColumn - 1, next);
                                }
                            }
                        }
                    }
                }
            }
        }
        pageLayout.getClass();
    }

    public final void cancelPendingRefresh() {
        // The flag makes repeat calls do nothing until it is reset.
        if (!refreshCancelled) {
            refreshCancelled = true;
            canvasView.removeCallbacks(refreshRunnable);
        }
    }

    public final LineShape createLineAnnotation(float pageWidth, float pageHeight, PageData pageData, boolean reversedDrag) {
        float startX;
        float endX;
        boolean isReversed = reversedDrag;
        // Coordinates are divided by the page size, so 0 to 1 covers the page. A reversed drag
        // swaps the down and last points.
        if (isReversed) {
            startX = annotationSource.lastPageX / pageWidth;
            endX = annotationSource.downPageX / pageWidth;
        } else {
            startX = annotationSource.downPageX / pageWidth;
            endX = annotationSource.lastPageX / pageWidth;
        }

        float y = annotationSource.downPageY / pageHeight;
        // Minimum length of 11 density-independent pixels
        float minLength = (11.0f * AppSettings.density) / pageWidth;
        float absDelta = Math.abs(endX - startX);
        if (isReversed) {
            // A line too short is stretched away from the fixed end, so a tap still gives a
            // visible line.
            if (absDelta <= minLength) {
                startX = endX + minLength;
            }
        } else if (absDelta <= minLength) {
            endX = startX + minLength;
        }

        // Direction is recomputed from the final ends, and it picks the reverse colour.
        isReversed = endX < startX;
        PageAnnotations annotations = (PageAnnotations) annotationsByPage.get(pageData.pageNumber);
        // A scale of 0 means not computed yet; it is computed once and kept on the page.
        if (annotations.scale == 0.0f) {
            annotations.scale = computeScale(pageData);
        }

        PointF size = pageData.size;
        float maxX = size.x;
        float maxY = size.y;
        DocumentPage page = pageData.document.getPage(pageData.documentPage);
        // For density-scaled sources the bounds are given in density-independent units.
        if (page.source.isDensityScaled()) {
            maxX = pageData.size.x / AppSettings.density;
            maxY = pageData.size.y / AppSettings.density;
        }

        LineShape line = new LineShape(-1, -1, annotations.activeLayer, startX, y, endX, y, crescendoSettings.height / pageHeight, isReversed ? crescendoSettings.reverseColor : crescendoSettings.color, crescendoSettings.lineWidth / pageWidth * annotations.scale, pageWidth, pageHeight, page, maxX, maxY, 3, isReversed);
        // Ids come from a counter that only ever increases, so each new annotation gets a fresh id
        // within this editor.
        int counter = annotationCounter;
        annotationCounter = counter + 1;
        line.id = counter;
        line.page = pageData.pageNumber;
        line.updateBounds();
        addToSection(line, getOrCreateSection(annotations, annotations.activeLayer), annotations.activeLayer);
        return line;
    }

    public final void reorderItems(int delta) {
        // With nothing selected there is nothing to reorder.
        if (selectedAnnotations.size() == 0) {
            return;
        }

        // Positions of the selected annotations, grouped by page and by layer
        SparseArray map = new SparseArray();
        Iterator sel = selectedAnnotations.iterator();

        while (sel.hasNext()) {
            Annotation selected = (Annotation) sel.next();
            ArrayList indexLists = (ArrayList) map.get(selected.page);
            if (indexLists == null) {
                indexLists = new ArrayList();
                map.put(selected.page, indexLists);
            }

            // Empty lists are added for lower layers so the list index always equals the layer
            // number.
            while (selected.layer >= indexLists.size()) {
                indexLists.add(new IntList());
            }

            IntList intList = (IntList) indexLists.get(selected.layer);
            PageAnnotations annotations = (PageAnnotations) annotationsByPage.get(selected.page);
            if (annotations != null) {
                AnnotationGroup group = annotations.layers.getGroup(selected.layer);
                if (group != null) {
                    int pos = group.annotations.indexOf(selected);
                    if (pos >= 0) {
                        intList.add(pos);
                        // The page is marked dirty as soon as one of its selected items is found
                        // in its group.
                        annotations.dirty = true;
                    }
                }
            }
        }

        for (int pi = 0; pi < map.size(); pi++) {
            ArrayList lists = (ArrayList) map.valueAt(pi);
            Iterator listIt = lists.iterator();
            while (listIt.hasNext()) {
                IntList intList = (IntList) listIt.next();
                // Positions are sorted because the walks below depend on ascending order within
                // each layer.
                Arrays.sort(intList.values, 0, intList.size);
            }
        }

        synchronized (annotationsByPage) {
            for (int pi = 0; pi < map.size(); pi++) {
                int pageIndex = map.keyAt(pi);
                ArrayList lists = (ArrayList) map.valueAt(pi);
                Iterator listIt = lists.iterator();
                int groupIndex = 0;

                while (listIt.hasNext()) {
                    IntList intList = (IntList) listIt.next();
                    // Moved items must not pass an item already moved in the same group
                    int limit = -1;
                    if (delta > 0) {
                        limit = Integer.MAX_VALUE;
                    }
                    if (delta > 0) {
                        // A positive delta walks from the highest position down, so moving one
                        // item never shifts the index of a selected item still to be handled,
                        // since all of those sit lower in the group.
                        for (int ii = intList.size - 1; ii >= 0; ii--) {
                            int origin = intList.get(ii);
                            int target = origin + delta;
                            // The limit stops an item from passing one that was handled before it.
                            // If an item cannot move, its own origin becomes the new limit, so the
                            // items below it stay behind it.
                            if (target < limit) {
                                PageAnnotations annotations = (PageAnnotations) annotationsByPage.get(pageIndex);
                                if (annotations != null) {
                                    AnnotationGroup group = annotations.layers.getGroup(groupIndex);
                                    // A target at or beyond the end of the group leaves the item
                                    // where it is. With delta 1 and a group of 5, the item at 4
                                    // would target 5 and does not move.
                                    if (group != null && target < group.annotations.size()) {
                                        Annotation moved = group.removeAt(origin);
                                        group.annotations.add(target, moved);
                                    }
                                }
                                limit = target;
                            } else {
                                limit = origin;
                            }
                        }
                    } else {
                        // A negative delta walks from the lowest position up, for the same reason
                        // as the positive case, mirrored.
                        for (int ii = 0; ii < intList.size; ii++) {
                            int origin = intList.get(ii);
                            int target = origin + delta;
                            if (target > limit) {
                                PageAnnotations annotations = (PageAnnotations) annotationsByPage.get(pageIndex);
                                if (annotations != null) {
                                    AnnotationGroup group = annotations.layers.getGroup(groupIndex);
                                    // A negative target leaves the item in place; moving the item
                                    // at 0 by -1 does nothing.
                                    if (group != null && target >= 0) {
                                        Annotation moved = group.removeAt(origin);
                                        group.annotations.add(target, moved);
                                    }
                                }
                                limit = target;
                            } else {
                                limit = origin;
                            }
                        }
                    }
                    groupIndex++;
                }
            }
        }

        if (annotationList != null) {
            annotationList.controller.refresh(true);
        }
        invalidateAllChildViews();
    }

    public final void setStampOpacity(int i) {
        refreshPendingItem();
        stampSettings.opacity = i;
        stampSettings.preview.setOpacity(i);
        AnnotationPieMenu menu = toolbarController;
        menu.stampOpacityItem.setLabel(String.valueOf(i));
        StampPopup popup = menu.stampPopup;
        if (popup != null) {
            StampBoardController stampBoardController = popup.controller;
            stampBoardController.preview.setOpacity(i);
            // The seek bar starts at 0 while opacity starts at 1, so progress is opacity minus 1.
            stampBoardController.opacitySeekBar.setProgress(i - 1);
            stampBoardController.opacityInput.setValue(i);
        }
        menu.menuView.invalidate();
        pageLayout.getClass();
    }

    public final void revertAllChanges() {
        if (commandHistory.hasChanges()) {
            // A text edit open in mode 1 is marked discarded, so the revert does not commit it.
            if (currentMode == 1 && textTool.activeEdit != null) {
                textEditDiscarded = true;
            }
            clearSelection();
            if (commandHistory.revertAll()) {
                AnnotationToolbarController customToolbar = pageLayout;
                if (customToolbar != null) {
                    ToolbarButton button = customToolbar.undoButton;
                    if (button != null) {
                        // The undo button follows whether any changes remain after the revert.
                        button.setButtonEnabled(commandHistory.hasChanges());
                    }
                }
            }
        }
    }

    public final EllipseAnnotation createEllipseAnnotation(float currentX, float currentY, float pageWidth, float pageHeight, float minRadius, PageData pageData) {
        float[] points = new float[4];
        points[0] = annotationSource.downPageX / pageWidth;
        points[1] = annotationSource.downPageY / pageHeight;

        float scaledX = currentX / pageWidth;
        float scaledY = currentY / pageHeight;
        // The radius is the larger of the horizontal and vertical distances from the down point. A
        // drag of 0.1 across and 0.3 down gives 0.3.
        float deltaX = Math.max(scaledX - points[0], points[0] - scaledX);
        float deltaY = Math.max(scaledY - points[1], points[1] - scaledY);
        float rangeX = Math.max(deltaX, deltaY);

        points[2] = points[0] + rangeX;
        points[3] = points[1];
        // A zero radius, from a tap with no drag, is replaced by minRadius in page units, so the
        // ellipse never collapses.
        if (points[2] == points[0]) {
            points[2] = (minRadius / pageWidth) + points[2];
        }

        PageAnnotations annotations = (PageAnnotations) annotationsByPage.get(pageData.pageNumber);
        if (annotations.scale == 0.0f) {
            annotations.scale = computeScale(pageData);
        }

        PointF size = pageData.size;
        float maxX = size.x;
        float maxY = size.y;
        DocumentPage page = pageData.document.getPage(pageData.documentPage);
        if (page.source.isDensityScaled()) {
            maxX = pageData.size.x / AppSettings.density;
            maxY = pageData.size.y / AppSettings.density;
        }

        EllipseAnnotation ellipse = new EllipseAnnotation(-1, -1, annotations.activeLayer, points, ellipseTool.color, ellipseTool.fillColor, (ellipseTool.lineWidth / pageWidth) * annotations.scale, ellipseTool.opacity, pageWidth, pageHeight, page, maxX, maxY, 3);
        int counter = annotationCounter;
        annotationCounter = counter + 1;
        ellipse.id = counter;
        ellipse.page = pageData.pageNumber;
        ellipse.updateBounds();
        addToSection(ellipse, getOrCreateSection(annotations, annotations.activeLayer), annotations.activeLayer);
        return ellipse;
    }

    public final void importStamps(List paths) {
        Context context = getActivityContext();
        String stampDir = StringUtils.concat(new StringBuilder(), StoragePaths.dataDir, "/stamps");
        new File(stampDir).mkdirs();

        SymbolLibrary library = SymbolLibrary.getInstance();
        boolean selectFirst = true;

        nextPath:
        for (String path : (List<String>) paths) {
            String fileName;
            // Files of type 8 are first resolved to a local path; if that fails, the given path is
            // used as it is.
            if (FileEntry.getFileType(path) != 8 || (fileName = FileHelper.resolveLocalPath(context, new File(path))) == null) {
                fileName = path;
            }

            String savedName = FileHelper.getFileNameFromPath(fileName);
            // Files already inside the stamps folder are used in place, without copying.
            if (!fileName.startsWith(stampDir)) {
                File source = new File(fileName);
                String destination = PathUtils.join(stampDir, "/", savedName);
                int counter = 1;
                // Copy into the stamps folder; a different file with the same name gets a numbered name
                while (true) {
                    File resolved = new File(destination);
                    if (!resolved.exists()) {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            if (StoragePaths.useStorageAccess && StoragePaths.storageUri != null) {
                                FileOpener.copy(context, new File(fileName), StoragePaths.storageUri, StoragePaths.storagePath, new File(destination), StoragePaths.storageUri, StoragePaths.storagePath);
                                // The storage access copy ends the search here; the plain copy
                                // below is used only without storage access.
                                break;
                            }
                            FileHelper.copyFile(fileName, destination, true, false);
                        } catch (IOException e) {
                            e.printStackTrace();
                            String message = context.getString(R.string.unable_to_copy, fileName, destination, e.toString());
                            AppUtils.showMessage(context, message, null);
                            // A failed copy shows a message and skips this path; the other paths
                            // are still imported.
                            continue nextPath;
                        }
                        break;
                    }
                    if (FileHelper.sameContent(source, resolved)) {
                        break;
                    }
                    counter++;
                    destination = FileHelper.insertSuffix(PathUtils.join(stampDir, "/", savedName), " (" + counter + ")");
                }
                fileName = destination;
            }

            String newName = FileHelper.getFileNameFromPath(fileName);
            // Only an svg extension gives type 4; every other file is type 3.
            int type = FileHelper.getExtension(newName).equalsIgnoreCase("svg") ? 4 : 3;
            StampInfo stampInfo = new StampInfo(library.nextId++, 1, type, newName);
            ((ArrayList) ((ArrayList) library.categories).get(4)).add(stampInfo);
            ((SparseArray) library.stampsById).put(stampInfo.id, stampInfo);
            StampPopup popup = toolbarController.stampPopup;
            if (popup != null) {
                popup.controller.addStamp(stampInfo);
            }
            pageLayout.getClass();

            // Only the first imported stamp becomes the selected one.
            if (selectFirst) {
                selectStamp(stampInfo.id);
            }
            selectFirst = false;
        }
        // The library config is saved once, after all paths.
        library.saveConfig(context);
    }

    public final void setStampSize(final int newSize) {
        refreshPendingItem();
        stampSettings.size = newSize;
        StampPreview preview = stampSettings.preview;
        if (preview.type == 2) {
            // Type 2 previews get 16 extra units and density scaling; size 32 at density 2 gives
            // 96.
            preview.setSize((newSize + 16) * AppSettings.density);
        } else {
            preview.setSize(newSize);
        }
        AnnotationPieMenu menu = toolbarController;
        menu.stampSizeItem.setLabel(String.valueOf(newSize));
        if (menu.stampPopup != null) {
            menu.stampPopup.controller.setStampSize(newSize);
        }

        menu.menuView.invalidate();
        pageLayout.getClass();
    }

    public final boolean confirmRevertAll() {
        // Returns false without a prompt when there is nothing to revert; true means the prompt
        // was shown.
        if (!commandHistory.hasChanges()) {
            return false;
        }

        AppUtils.showConfirmation(getActivityContext(), getActivityContext().getString(R.string.revert_all_changes_prompt), new EditorCallback(this, 1), new DismissCallback(0));
        return true;
    }

}
