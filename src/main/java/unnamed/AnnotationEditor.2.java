package unnamed;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.radaee.pdf.Page;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Editor for annotations on the pages shown by the reader: holds the current tool settings, the
 * selection, the undo history and the per-page annotation groups, and acts as text watcher and
 * focus listener for the in-place text box.
 */
public final class AnnotationEditor implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {
    public static AnnotationEditor instance;
    public int toolMode;
    public TouchTracker touchTracker;
    public boolean dirty;
    public boolean resizing;
    public boolean eraseMode;
    public float startX;
    public float startY;
    public boolean keepScrollOffset;
    public boolean editing;
    public TextAnnotation originalTextAnnotation;
    public boolean pageTurnPending;
    public boolean isDragging;
    public boolean enabled;
    public TintableImageButton previousPageArrow;
    public TintableImageButton nextPageArrow;
    public long lastTouchTime;
    public boolean resetEditSession;
    public boolean annotationMode;
    public boolean relayoutPending;
    public TextView textView;
    public AnnotationListDialog annotationListDialog;
    public AnnotationRenderer renderer;
    public View anchorView;
    public ToolPopup toolPopup;
    public View overlayView;
    public SelectionOverlay selectionOverlay;
    public TintableImageButton undoButton;
    public int pageIndex;
    public boolean fingerActive;
    public CommandHistory selectionState = null;
    public int activePointerId = Integer.MIN_VALUE;
    public int lastTouchY = Integer.MIN_VALUE;
    public final float[] matrixValues = new float[4];
    public boolean annotationsModified;
    public boolean actionsChanged;
    public boolean outlineColorChanged;
    public int colorIndex;
    public final int touchSlop;
    public final TextSettings textTool;
    public final LineSettings ellipseTool;
    public final PenSettings penSettings;
    public final IntList visiblePages;
    public final ArrayList selectedAnnotations;
    public final HashMap annotationMap;
    public final SparseArray columnsByKey;
    public final HashMap documentCache;
    public final ReaderController documentModel2;
    public final AnnotationStore annotationStore;
    public final ArrayList pendingAnnotations;
    public final PageHandler handler;
    public AnnotationPieMenu toolbarController;
    public final StampSettings stampSettings;
    public final ColorPalette colorPalette;
    public final EditText editText;
    public final InputMethodManager inputMethodManager;

    // True if the PDF annotation behind the handle is already referenced by one of the given annotations
    // or by an imported annotation of one of the groups.
    public static boolean containsPdfAnnotation(RenderHandle handle, AnnotationGroupList groupList, ArrayList list) {
        Page page = (Page) handle.page;
        int size = list.size();
        int i = 0;
        while (i < size) {
            Object item = list.get(i);
            i++;
            Annotation2 annotation = (Annotation2) item;
            if (annotation.renderHandle == null) {
                continue;
            }
            // Two handles refer to the same PDF annotation when Page.j gives the same value for
            // each; the value is compared rather than the handle objects, since two wrappers can
            // point at one annotation.
            long ref = Page.j(page.a, handle.annotHandle);
            RenderHandle other = annotation.renderHandle;
            if (ref == Page.j(((Page) other.page).a, other.annotHandle)) {
                return true;
            }
        }
        // Only annotations flagged fromPdf are matched in the groups, so a user annotation never
        // counts as a match even if it carries a render handle.
        ArrayList groups = (ArrayList) groupList.groups;
        int groupCount = groups.size();
        int groupIndex = 0;
        while (groupIndex < groupCount) {
            Object item = groups.get(groupIndex);
            groupIndex++;
            ArrayList annotations = ((AnnotationGroup) item).annotations;
            int annotationCount = annotations.size();
            int annotationIndex = 0;
            while (annotationIndex < annotationCount) {
                Object entry = annotations.get(annotationIndex);
                annotationIndex++;
                Annotation2 annotation = (Annotation2) entry;
                if (annotation.fromPdf) {
                    RenderHandle other = annotation.renderHandle;
                    if (other != null && Page.j(((Page) other.page).a, other.annotHandle) == Page.j(page.a, handle.annotHandle)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Falls back to the first group when the index is out of range, and only creates a new active
     * default group when the page has no groups at all, so the result is never null.
     */
    public static AnnotationGroup getOrCreateGroup(PageAnnotations pageAnnotations, int index) {
        AnnotationGroup group = pageAnnotations.groups.groupAt(index);
        if (group == null) {
            if (((ArrayList) pageAnnotations.groups.groups).size() > 0) {
                return pageAnnotations.groups.groupAt(0);
            }
            String name = LocalizedStrings.defaultGroupName;
            int page = pageAnnotations.pageIndex;
            AnnotationGroup created = new AnnotationGroup(true, -1, page, name, 0);
            pageAnnotations.groups.add(created);
            // The new group is marked modified so that it is saved even while it is still empty.
            created.markModified();
            return created;
        }
        return group;
    }

    // True if the page belongs to a PDF and holds at least one annotation that was not imported from it.
    public static boolean hasUserAnnotations(int page, PageSource source) {
        PageInfo info = source.getPage(page);
        if (info != null && info.file.isPdf()) {
            ArrayList groups = (ArrayList) info.groups.groups;
            int groupCount = groups.size();
            int groupIndex = 0;
            while (groupIndex < groupCount) {
                Object item = groups.get(groupIndex);
                groupIndex++;
                ArrayList annotations = ((AnnotationGroup) item).annotations;
                int annotationCount = annotations.size();
                int annotationIndex = 0;
                while (annotationIndex < annotationCount) {
                    Object entry = annotations.get(annotationIndex);
                    annotationIndex++;
                    if (!((Annotation2) entry).fromPdf) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Applies the property with the given index to the annotation.
    public static void applyProperty(Annotation2 annotation, int property, float value) {
        // Style 3 is the default mode used by property 14 when the value is positive; properties
        // 11 and 14 overwrite or read it.
        int style = 3;
        boolean on = true;
        boolean off = false;
        // Properties 4 to 10 and 13 cast to TextAnnotation, 11 to LineAnnotation, 12 to
        // StampAnnotation and 14 to HighlightAnnotation; passing one of these indices with another
        // annotation type throws ClassCastException.
        switch (property) {
            case 0:
                annotation.setOpacity(value);
                annotation.update();
                return;
            case 1:
                annotation.setFillColor((int) value);
                return;
            case 2:
                annotation.setColor((int) value);
                return;
            case 3:
                annotation.setLineWidth((int) value);
                return;
            case 4:
                ((TextAnnotation) annotation).setTextSize(value);
                return;
            case 5:
                {
                    TextAnnotation text = (TextAnnotation) annotation;
                    boolean flag;
                    if (value > 0.0F) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    // Only a real change of border visibility sets modified, and an earlier
                    // modified flag is never cleared here.
                    text.modified |= flag == text.borderVisible ? false : on;
                    text.borderVisible = flag;
                    return;
                }
            case 6:
                ((TextAnnotation) annotation).setBorderColor((int) value);
                return;
            case 7:
                ((TextAnnotation) annotation).setBorderWidth((int) value);
                annotation.update();
                return;
            case 8:
                {
                    TextAnnotation text = (TextAnnotation) annotation;
                    text.setAlignment((int) value);
                    text.layoutText(true, false);
                    return;
                }
            case 9:
                {
                    TextAnnotation text = (TextAnnotation) annotation;
                    boolean flag;
                    if (value > 0.0F) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    if (flag != text.wrapText) {
                        text.wrapText = flag;
                        text.modified = true;
                    }
                    // Text is laid out again on each call, even when wrapping did not change.
                    text.layoutText(true, value > 0.0F ? true : off);
                    return;
                }
            case 10:
                ((TextAnnotation) annotation).setFont((int) value);
                annotation.update();
                return;
            case 11:
                {
                    ShapeAnnotation shape = (LineAnnotation) annotation;
                    // A positive value moves styles 1 and 4 to 4 and every other style to 3; zero
                    // or less moves styles 1 and 4 to 1 and every other style to 0.
                    if (value > 0.0F) {
                        int current = shape.style;
                        if (current == 4 || current == 1) {
                            style = 4;
                        }
                    } else {
                        int current = shape.style;
                        if (current != 4 && current != 1) {
                            style = 0;
                        } else {
                            style = 1;
                        }
                    }
                    shape.setStyle(style);
                    return;
                }
            case 12:
                {
                    StampAnnotation stamp = (StampAnnotation) annotation;
                    int size = (int) value;
                    float scale = stamp.scale;
                    // The stored size is kept in unscaled units: with a scale of 2 a requested
                    // size of 40 is stored as 20. A zero scale stores the size as given so as not
                    // to divide by zero.
                    if (scale != 0.0F) {
                        stamp.size = size / scale;
                    } else {
                        stamp.size = size;
                    }
                    annotation.update();
                    return;
                }
            case 13:
                {
                    TextAnnotation text = (TextAnnotation) annotation;
                    // Line spacing is clamped to 0.5..5.0; for example 8 becomes 5.0 and 0.2
                    // becomes 0.5.
                    text.lineSpacing = Math.max(0.5F, Math.min(value, 5.0F));
                    text.layoutText(true, false);
                    return;
                }
            case 14:
                ((HighlightAnnotation) annotation).setMode(!(value > 0.0F) ? 0 : style);
                return;
            default:
                return;
        }
    }

    /**
     * Removes a group with all its annotations from its page, keeps the page's current group index
     * pointing at a group that still exists, and takes the group's rows out of the open annotation
     * list.
     */
    public final void removeGroup(AnnotationGroup group) {
        PageAnnotations pageAnnotations = (PageAnnotations) columnsByKey.get(group.pageIndex);
        if (pageAnnotations != null) {
            boolean active = group.active;
            int current = pageAnnotations.currentGroup;
            // Removing the active group makes the one before it active, or the first group when
            // the removed group was first. Removing a group in front of the current one shifts the
            // current index down by one so it still names the same group.
            if (active) {
                if ((pageAnnotations.currentGroup = current - 1) < 0) {
                    pageAnnotations.currentGroup = 0;
                }
                group.active = false;
            } else if (current > ((ArrayList) pageAnnotations.groups.groups).indexOf(group) && --pageAnnotations.currentGroup < 0) {
                pageAnnotations.currentGroup = 0;
            }
            // The new active group is set before the removal, so the index is computed against the
            // list as it will be once the group is gone.
            pageAnnotations.groups.groupAt(pageAnnotations.currentGroup).active = true;
            synchronized (columnsByKey) {
                int indexOf = ((ArrayList) pageAnnotations.groups.groups).indexOf(group);
                if (indexOf >= 0) {
                    ArrayList annotations = group.annotations;
                    int size = annotations.size();
                    int annotationIndex = 0;
                    while (annotationIndex < size) {
                        Object item = annotations.get(annotationIndex);
                        annotationIndex++;
                        releaseAnnotation((Annotation2) item);
                    }
                    ((ArrayList) pageAnnotations.groups.groups).remove(indexOf);
                    int groupCount = ((ArrayList) pageAnnotations.groups.groups).size();
                    // The groups after the removed one move up by one index.
                    for (; indexOf < groupCount; indexOf++) {
                        AnnotationGroup next = pageAnnotations.groups.groupAt(indexOf);
                        int count = next.annotations.size();
                        for (int k = 0; k < count; k++) {
                            // layerIndex must equal the position of the annotation's group,
                            // because lookups such as the one in deselectAnnotation use it as the
                            // group index.
                            next.get(k).layerIndex = indexOf;
                        }
                    }
                }
            }
            AnnotationListDialog dialog = this.annotationListDialog;
            if (dialog != null) {
                AnnotationListModel model = dialog.controller.model;
                ArrayList list = new ArrayList<>();
                IntList rowIndices = ((AnnotationListAdapter) model.adapter).findGroupRows(group, list);
                // Rows are visited from last to first so that removing a row does not shift the
                // positions of rows still to be handled.
                for (int r = rowIndices.size - 1; r >= 0; r--) {
                    if (r < list.size()) {
                        int row = rowIndices.get(r);
                        GroupRowInfo info = (GroupRowInfo) list.get(r);
                        int page = info.pageIndex;
                        ListRow listRow = (ListRow) ((AnnotationListAdapter) model.adapter).rows.get(row);
                        ((ListRow) ((AnnotationListAdapter) model.adapter).rows.get(info.parentRow)).groupNode.children.remove(listRow.itemNode);
                        listRow.itemNode.children.clear();
                        ((AnnotationListAdapter) model.adapter).rows.remove(row);
                        ((ArrayList) ((SparseArray) model.groupsByPage).get(page)).remove(group);
                        Map map = (Map) ((SparseArray) model.annotationsByPage).get(page);
                        if (map != null) {
                            map.remove(group);
                        }
                        // Drop the annotation rows (type 4) that followed the group's row.
                        if (row < ((AnnotationListAdapter) model.adapter).rows.size()) {
                            // Every annotation row directly after the group row belongs to the
                            // removed group and is removed from the same position until a row of
                            // another type or the end of the list is reached.
                            for (ListRow next = (ListRow) ((AnnotationListAdapter) model.adapter).rows.get(row); next.type == 4; next = (ListRow) ((AnnotationListAdapter) model.adapter).rows.get(row)) {
                                ((AnnotationListAdapter) model.adapter).rows.remove(row);
                                if (row >= ((AnnotationListAdapter) model.adapter).rows.size()) {
                                    break;
                                }
                            }
                        }
                    }
                }
                ((AnnotationListAdapter) model.adapter).notifyDataSetChanged();
            }
            pageAnnotations.modified = true;
            invalidatePage(group.pageIndex);
            return;
        }
    }

    /**
     * Ends any action in progress before changing the width, so a stroke already being drawn keeps
     * the width it started with.
     */
    public final void setPenWidth(int width) {
        endCurrentAction();
        PenSettings settings = this.penSettings;
        settings.strokeWidth = width;
        ((Paint) settings.linePaint).setStrokeWidth(width);
        ((Paint) settings.previewPaint).setStrokeWidth(settings.strokeWidth);
        AnnotationPieMenu menu = toolbarController;
        menu.penWidthItem.setValue(String.valueOf(width));
        menu.highlighterWidthItem.setValue(String.valueOf(width));
        // The menu is only redrawn when the pen or highlighter menu is the one on screen.
        if (menu.menuView.getCurrentMenu() != menu.penButton.menu && menu.menuView.getCurrentMenu() != menu.highlighterButton.menu) {
            return;
        }
        menu.menuView.invalidate();
    }

    public final void setTextBorderColor(int color) {
        endCurrentAction();
        TextSettings settings = this.textTool;
        settings.borderColor = color;
        Paint borderPaint = settings.borderPaint;
        // When colors are inverted for display the paint gets the RGB bits flipped while alpha is
        // left alone; the stored color stays unchanged.
        borderPaint.setColor(DisplayOptions.invertColors ? 0xffffff ^ color : color);
        // Opacity is a percentage: 100 gives alpha 255 and 50 gives 127.
        borderPaint.setAlpha((int) (settings.opacity * 2.55F));
        AnnotationPieMenu menu = toolbarController;
        menu.textBorderColorItem.setColor(color);
        if (menu.menuView.getCurrentMenu() == menu.textBorderButton.menu) {
            menu.menuView.invalidate();
        }
        TextAnnotation annotation = settings.activeAnnotation;
        if (annotation != null && annotation.borderColor != color) {
            dirty = true;
            annotation.setBorderColor(color);
            invalidatePage(settings.activeAnnotation.pageIndex);
        }
    }

    /**
     * Does nothing when the annotation is not selected. Otherwise it also clears the annotation's
     * checkbox in every list row shown for its group.
     */
    public final void deselectAnnotation(Annotation2 annotation) {
        if (annotation.selected) {
            annotation.selected = false;
            selectedAnnotations.remove(annotation);
            onSelectionChanged();
            AnnotationListDialog dialog = this.annotationListDialog;
            if (dialog != null) {
                AnnotationListController controller = dialog.controller;
                AnnotationEditor editor = controller.editor;
                int page = editor.getPageIndex(annotation);
                PageAnnotations pageAnnotations = (PageAnnotations) editor.columnsByKey.get(page);
                if (pageAnnotations != null) {
                    AnnotationGroup group = pageAnnotations.groups.groupAt(annotation.layerIndex);
                    if (group != null) {
                        int indexOf = group.annotations.indexOf(annotation);
                        if (indexOf != -1) {
                            ((AnnotationListAdapter) controller.model.adapter).updateRow(pageAnnotations.owner, page, group, annotation, false);
                            IntList rowIndices = ((AnnotationListAdapter) controller.model.adapter).findGroupRows(group, null);
                            for (int r = 0; r < rowIndices.size; r++) {
                                int row = rowIndices.get(r);
                                if (row >= 0) {
                                    // Annotation rows follow right after their group's row, so the
                                    // annotation at position i in the group sits at row + i + 1.
                                    int position = row + indexOf + 1;
                                    if (position < ((AnnotationListAdapter) controller.model.adapter).rows.size()) {
                                        ListRow listRow = (ListRow) ((AnnotationListAdapter) controller.model.adapter).rows.get(position);
                                        if (listRow != null) {
                                            RowState state = listRow.state;
                                            if (state != null) {
                                                state.checked = false;
                                            }
                                        }
                                        ((AnnotationListAdapter) controller.model.adapter).notifyItemChanged(position);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only applies to annotations of type 1 or 2. The change is stored in the undo history as a
     * before and after copy, and every visible page is redrawn.
     */
    public final void setShapeStyle(Annotation2 annotation, boolean alternateStyle, int style, boolean refreshList) {
        if (enabled) {
            int type = annotation.type;
            if (type == 1 || type == 2) {
                ShapeAnnotation shape = (ShapeAnnotation) annotation;
                Annotation2 previous = annotation.copy();
                shape.setStyle(alternateStyle ? 3 : style);
                annotation.update();
                recordChange(previous, annotation.copy(), refreshList);
                updateAnnotation(annotation);
                int pageIndex = 0;
                while (true) {
                    IntList pages = visiblePages;
                    if (pageIndex >= pages.size) {
                        return;
                    }
                    redrawPage(pages.get(pageIndex));
                    pageIndex++;
                }
            }
        }
    }

    public final void setTextBorderWidth(int width) {
        endCurrentAction();
        TextSettings settings = this.textTool;
        settings.borderWidth = width;
        Paint borderPaint = settings.borderPaint;
        float strokeWidth = width;
        borderPaint.setStrokeWidth(strokeWidth);
        AnnotationPieMenu menu = toolbarController;
        menu.textBorderWidthItem.setValue(String.valueOf(width));
        if (menu.menuView.getCurrentMenu() == menu.textBorderButton.menu) {
            menu.menuView.invalidate();
        }
        TextAnnotation annotation = settings.activeAnnotation;
        if (annotation != null && annotation.borderWidth != strokeWidth) {
            dirty = true;
            annotation.setBorderWidth(width);
            invalidatePage(settings.activeAnnotation.pageIndex);
        }
    }

    /**
     * Leaves annotation mode. When there are unsaved changes and a prompt is asked for, it only
     * shows the save or discard dialog and returns, and the dialog's listeners go on from there.
     * Otherwise it clears the undo history, drops the annotations imported from the PDF, closes
     * the cached PDF documents and then runs runnable.
     */
    public final void close(boolean closeSong, boolean promptToSave, boolean force, Runnable runnable) {
        Context context = getActivity();
        // With annotations turned off, or no annotations on the pages, nothing has to be torn down
        // unless force is set.
        if (!force && (!AppSettings.annotationsEnabled || !this.documentModel2.pageState.hasAnnotations())) {
            runnable.run();
            return;
        }
        if (promptToSave && hasUnsavedChanges(-1, false)) {
            DialogBuilder builder = Dialogs.createBuilder(context);
            try {
                String message = context.getString(R.string.accept_discard_changes);
                ((DialogParams) builder.params).message = message;
                String title = context.getString(R.string.accept_discard_title);
                ((DialogParams) builder.params).title = title;
                builder.setPositiveButton(context.getString(R.string.save_changes), new SaveChangesListener(this, closeSong, runnable, 0));
                builder.setNegativeButton(context.getString(R.string.discard_changes), new SaveChangesListener(this, closeSong, runnable, 1));
                builder.show();
            } catch (Exception e) {}
            return;
        }
        this.selectionState.clear();
        updateUndoRedoButtons();
        resetTool();
        if (resetEditSession) {
            EditSession.editCount = 0;
        }
        // Annotations imported from the PDF are released and dropped from their groups.
        synchronized (columnsByKey) {
            for (int i = 0; i < columnsByKey.size(); i++) {
                ArrayList groups = (ArrayList) ((PageAnnotations) columnsByKey.valueAt(i)).groups.groups;
                int size = groups.size();
                int groupIndex = 0;
                while (groupIndex < size) {
                    Object item = groups.get(groupIndex);
                    groupIndex++;
                    AnnotationGroup group = (AnnotationGroup) item;
                    int annotationCount = group.annotations.size();
                    for (int k = 0; k < annotationCount; k++) {
                        Annotation2 annotation = group.getAnnotation(k);
                        if (annotation != null && annotation.fromPdf) {
                            RenderHandle handle = annotation.renderHandle;
                            if (handle != null) {
                                handle.release(false);
                                group.removeAt(k);
                                // The count and index step back after each removal so the next
                                // annotation, which moves into slot k, is not skipped.
                                annotationCount--;
                                k--;
                            }
                        }
                    }
                }
            }
        }
        synchronized (documentCache) {
            for (SparseArray array : (Collection<SparseArray>) documentCache.values()) {
                int size = array.size();
                for (int i = 0; i < size; i++) {
                    Page page = ((OpenPdfPage) array.valueAt(i)).page;
                    if (page != null) {
                        // Every page of a document is handled before any document is closed, since
                        // a page may still refer to its document.
                        page.M();
                    }
                }
                for (int i = 0; i < size; i++) {
                    com.radaee.pdf.Document document = ((OpenPdfPage) array.valueAt(i)).document;
                    if (document != null) {
                        PdfLibrary.closeDocument(document);
                    }
                }
            }
            // The cache is cleared inside the lock so that no other thread can pick up a document
            // that has just been closed.
            documentCache.clear();
        }
        AnnotationListDialog dialog = this.annotationListDialog;
        if (dialog != null) {
            dialog.controller.refresh(true);
        }
        this.documentModel2.refreshPages(true);
        BaseReaderController controller = this.documentModel2;
        RenderState renderState = controller.renderState;
        HighlightState highlight = (HighlightState) renderState.highlight;
        if (highlight == null) {
            highlight = new HighlightState();
            renderState.highlight = highlight;
        }
        highlight.target = null;
        if (controller.mode == 2) {
            controller.pageView.refresh();
        }
        if (closeSong) {
            this.documentModel2.onAnnotationsClosed();
        }
        runnable.run();
    }

    public final void setShapeStrokeColor(int color) {
        endCurrentAction();
        ShapeSettings settings = this.ellipseTool;
        settings.strokeColor = color;
        settings.strokePaint.setColor(DisplayOptions.invertColors ? 0xffffff ^ color : color);
        settings.strokePaint.setAlpha(settings.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.shapeButton.setIndicatorColor(color);
        menu.shapeStrokeColorItem.setColor(color);
        int showsPreview;
        if (menu.menuView.getCurrentMenu() == menu.shapeToolButton.menu && menu.owner.shapeMode == 2) {
            showsPreview = 1;
        } else {
            showsPreview = 0;
        }
        if (showsPreview != 0) {
            menu.shapePreviewButton.setIndicatorColor(color);
        }
        if (menu.menuView.getCurrentMenu() != menu.shapeButton.menu && menu.menuView.getCurrentMenu() != menu.shapePreviewButton.menu && showsPreview == 0) {
            return;
        }
        menu.menuView.invalidate();
    }

    public final void setTextColor(int color) {
        endCurrentAction();
        TextSettings settings = this.textTool;
        settings.textColor = color;
        settings.textPaint.setColor(DisplayOptions.invertColors ? 0xffffff ^ color : color);
        settings.textPaint.setAlpha(settings.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.textButton.setIndicatorColor(color);
        menu.textColorItem.setColor(color);
        if (menu.menuView.getCurrentMenu() == menu.textButton.menu || menu.menuView.getCurrentMenu() == null) {
            menu.menuView.invalidate();
        }
        TextAnnotation annotation = settings.activeAnnotation;
        if (annotation != null && annotation.textColor != color) {
            dirty = true;
            annotation.setTextColor(color);
            editText.setTextColor(color);
            invalidatePage(settings.activeAnnotation.pageIndex);
        }
    }

    // Ends editing of the active text annotation; returns whether it was a newly created one that was kept.
    public final boolean commitTextEdit() {
        TextSettings settings = this.textTool;
        boolean creating = settings.creating;
        if (editing) {
            editing = false;
            // keepScrollOffset keeps the editor registered and keeps the scroll offset when the
            // box is being closed only for a moment.
            if (!keepScrollOffset) {
                EditorTracker.unregister(this);
                startY = 0.0F;
            }
            InputMethodManager manager = inputMethodManager;
            EditText text = editText;
            manager.hideSoftInputFromWindow(text.getWindowToken(), 0);
            String content = settings.activeAnnotation.text;
            if (content != null && content.length() != 0) {
                if (dirty) {
                    dirty = false;
                    // An edit of an existing annotation is stored as a change from the copy taken
                    // before editing; a new annotation is stored as a create step whose undo
                    // deletes it.
                    if (!settings.creating) {
                        recordChange(originalTextAnnotation, settings.activeAnnotation.copy(), true);
                    } else {
                        Annotation2 copy = settings.activeAnnotation.copy();
                        AnnotationCommand command = new AnnotationCommand("Delete", "Create", copy, copy);
                        selectionState.add(command);
                    }
                    updateUndoRedoButtons();
                    invalidatePage(settings.activeAnnotation.pageIndex);
                    redrawPage(settings.activeAnnotation.pageIndex);
                }
            } else {
                deleteAnnotation(settings.activeAnnotation);
                if (!settings.creating) {
                    TextAnnotation original;
                    AnnotationCommand command = new AnnotationCommand("Create", "Delete", original = originalTextAnnotation, original);
                    selectionState.add(command);
                    updateUndoRedoButtons();
                }
                creating = false;
            }
            // Listeners are taken off before the view is removed so that removing it cannot call
            // back into this editor with no active annotation.
            text.setOnFocusChangeListener(null);
            text.removeTextChangedListener(this);
            settings.activeAnnotation.editing = false;
            settings.activeAnnotation = null;
            originalTextAnnotation = null;
            documentModel2.container.removeView(text);
            restoreToolbar();
            UiUtils.updateImmersiveMode(getActivity());
        }
        return creating;
    }

    public final void setShapeFillColor(int color) {
        endCurrentAction();
        LineSettings settings = this.ellipseTool;
        settings.fillColor = color;
        settings.fillPaint.setColor(DisplayOptions.invertColors ? 0xffffff ^ color : color);
        settings.fillPaint.setAlpha(settings.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.shapeFillColorItem.setColor(color);
        if (menu.menuView.getCurrentMenu() == menu.shapeButton.menu) {
            menu.menuView.invalidate();
        }
    }

    public final void setTextBackgroundColor(int color) {
        endCurrentAction();
        TextSettings settings = this.textTool;
        settings.backgroundColor = color;
        settings.backgroundPaint.setColor(DisplayOptions.invertColors ? 0xffffff ^ color : color);
        settings.backgroundPaint.setAlpha(settings.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.textBackgroundColorItem.setColor(color);
        if (menu.menuView.getCurrentMenu() == menu.textButton.menu) {
            menu.menuView.invalidate();
        }
        TextAnnotation annotation = settings.activeAnnotation;
        if (annotation != null && annotation.backgroundColor != color) {
            dirty = true;
            annotation.setColor(color);
            invalidatePage(settings.activeAnnotation.pageIndex);
        }
    }

    public final void nextPage(boolean animate) {
        ReaderController controller = this.documentModel2;
        int mode = controller.mode;
        // In modes 2 and 9 the page index is stepped directly; in the other modes the controller
        // turns the page itself.
        if (mode != 2 && mode != 9 ? controller.nextPage(animate) : controller.showPage(controller.pageState.currentPage + 1, false)) {
            int currentMode = controller.mode;
            ToolPopup popup = this.toolPopup;
            // In mode 0 the tool popup is closed and the list reloaded after a page turn; in the
            // other modes an open popup is only refreshed.
            if (currentMode == 0) {
                if (popup != null && popup.isShowing()) {
                    this.toolPopup.dismiss();
                }
                AnnotationListDialog dialog = this.annotationListDialog;
                if (dialog != null) {
                    dialog.controller.refresh(true);
                }
            } else if (popup != null && popup.isShowing()) {
                updateToolPopup();
            }
        }
        pageTurnPending = false;
        if (AppSettings.showPageButtons) {
            // Visibility 0 is VISIBLE and 8 is GONE; each arrow shows only while a page remains in
            // its direction.
            nextPageArrow.setVisibility(controller.pageView.hasNextPage(animate) ? 0 : 8);
            previousPageArrow.setVisibility(controller.pageView.hasPreviousPage(animate) ? 0 : 8);
        }
        // A relayout requested while the page was turning is run once, after the next layout pass,
        // and the flag is then cleared.
        if (relayoutPending) {
            controller.pageView.runAfterLayout(new EditorTask(this, 13));
            controller.pageView.requestLayout();
            relayoutPending = false;
        }
    }

    public final void setShapeOpacity(int opacity) {
        endCurrentAction();
        ShapeSettings settings = this.ellipseTool;
        settings.opacity = opacity;
        settings.strokePaint.setAlpha(settings.getAlpha());
        settings.fillPaint.setAlpha(settings.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.shapeOpacityItem.setValue(String.valueOf(opacity));
        if (menu.menuView.getCurrentMenu() == menu.shapeButton.menu) {
            menu.menuView.invalidate();
        }
    }

    public final void setTextFont(int font) {
        endCurrentAction();
        TextSettings settings = this.textTool;
        settings.fontIndex = font;
        // The font keeps the style (bold or italic) of the paint's current typeface.
        settings.typeface = Fonts.getTypeface(getActivity(), settings.fontIndex, settings.textPaint.getTypeface().getStyle());
        settings.textPaint.setTypeface(settings.typeface);
        TextAnnotation annotation = settings.activeAnnotation;
        if (annotation != null && font != annotation.fontIndex) {
            dirty = true;
            annotation.setFont(font);
            Typeface typeface = settings.activeAnnotation.typeface;
            editText.setTypeface(typeface);
            invalidatePage(settings.activeAnnotation.pageIndex);
        }
    }

    public final void previousPage(boolean animate) {
        ReaderController controller = this.documentModel2;
        int mode = controller.mode;
        // Same as nextPage, only toward the previous page.
        if (mode != 2 && mode != 9 ? controller.previousPage(animate) : controller.showPage(controller.pageState.currentPage - 1, false)) {
            int currentMode = controller.mode;
            ToolPopup popup = this.toolPopup;
            if (currentMode == 0) {
                if (popup != null && popup.isShowing()) {
                    this.toolPopup.dismiss();
                }
                AnnotationListDialog dialog = this.annotationListDialog;
                if (dialog != null) {
                    dialog.controller.refresh(true);
                }
            } else if (popup != null && popup.isShowing()) {
                updateToolPopup();
            }
        }
        pageTurnPending = false;
        if (AppSettings.showPageButtons) {
            nextPageArrow.setVisibility(controller.pageView.hasNextPage(animate) ? 0 : 8);
            previousPageArrow.setVisibility(controller.pageView.hasPreviousPage(animate) ? 0 : 8);
        }
        if (relayoutPending) {
            controller.pageView.runAfterLayout(new EditorTask(this, 14));
            controller.pageView.requestLayout();
            relayoutPending = false;
        }
    }

    public final void setShapeStrokeWidth(int width) {
        endCurrentAction();
        ShapeSettings settings = this.ellipseTool;
        settings.strokeWidth = width;
        settings.strokePaint.setStrokeWidth(width);
        AnnotationPieMenu menu = toolbarController;
        menu.shapeStrokeWidthItem.setValue(String.valueOf(width));
        if (menu.menuView.getCurrentMenu() == menu.shapeButton.menu) {
            menu.menuView.invalidate();
        }
    }
}
