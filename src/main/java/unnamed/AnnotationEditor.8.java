package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import java.util.ArrayList;
import java.util.HashMap;

public final class AnnotationEditor implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {
    public float startX;
    public float startY;
    public boolean autoScrollEnabled;
    public boolean annotationVisible;
    public boolean annotationMode;
    public boolean actionsChanged;
    public boolean enabled;
    public boolean locked;
    public boolean drawingEnabled;
    public boolean fontChanged;
    public TextView textView;
    public AnnotationHost toolbar;
    public AnnotationCommandBar annotationCommandBar;
    public View anchorView;
    public View overlayView;
    public PageScrollState activeTool;
    public int activeToolIndex;
    public TintableImageButton actionButton;
    public boolean cmdBarShown;
    public boolean isDragging;
    public boolean fingerActive;
    public CommandHistory selectionState = null;
    public boolean fontSizeChanged;
    public boolean animationRunning;
    public boolean awaitingSecondTap;
    public boolean resizing;
    public int currentMode;
    public int beatIndex;
    public int lastSimpleShape;
    public final int fillColorIndex;
    public final PenSettings penTool;
    public final HighlightSettings brushState;
    public final TextSettings textTool;
    public final StampSettings fontStyle;
    public final LineSettings colorSettings;
    public final RectSettings eraseOptions;
    public final LineSettings ellipseTool;
    public final ArrowSettings arrowTool;
    public final CrescendoSettings annotationStore;
    public InkAnnotation selectedShape;
    public int annotationCounter;
    public final SparseArray annotationsById;
    public final ArrayList selectedAnnotations;
    public final HashMap annotationMap;
    public final SparseArray pagesByIndex;
    public final HashMap documentCache;
    public boolean drawingStarted;
    public final DelayedRunnable2 drawLayerView;
    public final DelayedRunnable2 autoHideRunnable;
    public final ClosureTask drawableCache;
    public final DelayedRunnable2 clipboard;
    public final ReaderController readerController;
    public final SheetsApplication activity;
    public final StrokeTouchHandler annotationSource;
    public AnnotationPieMenu toolbarController;
    public final AnnotationToolbarController pageLayout;
    public final PageHandler handler;
    public final EditText editText;
    public final TouchInterceptLayout editBarParent;

    public final void selectItem(AnnotationGroup group) {
        // Choosing a layer that is already selected only re-runs linked syncing and skips the
        // rest.
        if (group.selected) {
            if (Settings2.linkLayers) {
                syncSelectionGroup(group);
            }
            return;
        }
        int pageIndex = group.pageIndex;
        SparseArray pages = this.pagesByIndex;
        PageAnnotations page = (PageAnnotations) pages.get(pageIndex);
        if (page != null) {
            // The previously selected layer on the page is cleared first so only one layer per
            // page is flagged selected.
            AnnotationGroup current = page.layers.getAt(page.selectedLayer);
            if (current != null) {
                current.selected = false;
            }
            page.selectedLayer = ((ArrayList) page.layers.items).indexOf(group);
        }
        group.selected = true;
        // The selected shape is cleared after a layer change.
        this.selectedShape = null;
        // With linked layers the sync call also refreshes the layers list, so the direct refresh
        // below is needed only when linking is off.
        if (Settings2.linkLayers) {
            this.syncSelectionGroup(group);
        } else {
            AnnotationHost toolbar = this.toolbar;
            if (toolbar != null) {
                ((LayersAdapter) toolbar.controller.adapter.listAdapter).notifyDataSetChanged();
            }
        }
    }

    public final void recordDeletion(Annotation2 annotation) {
        if (annotation == null) {
            return;
        }
        AnnotationCommand command = new AnnotationCommand("Delete", "Create", annotation, annotation);
        // Undo reverses a deletion by re-creating the same annotation object, which serves as both
        // the before and after state.
        this.selectionState.push(command);
        updateUndoState();
    }

    public final void hideLabel() {
        if (!this.resizing && this.textView != null && this.textView.getVisibility() == View.VISIBLE) {
            this.textView.setVisibility(View.GONE);
        }
    }

    public final void setPressureSensitivity(boolean enabled) {
        HostActivity activity = this.getActivityContext();
        Settings2.pressureSensitivity = enabled;
        Settings2.saveBoolean(activity, "enable_pressure_sensitivity", enabled);
        AnnotationPieMenu pieMenu = this.toolbarController;
        pieMenu.penPreview.pressureEnabled = enabled;
        pieMenu.strokePreview.fixedWidth = !enabled;
        if (pieMenu.pieView.getCurrentMenu() == pieMenu.penItem.subMenu) {
            pieMenu.pieView.invalidate();
        }
        this.selectedShape = null;
    }

    public final void syncSelectionGroup(AnnotationGroup group) {
        if (!Settings2.linkLayers) {
            // link layers not enabled
            return;
        }
        int pageIndex = group.pageIndex;
        SparseArray pages = this.pagesByIndex;
        PageAnnotations page = (PageAnnotations) pages.get(pageIndex);
        if (page == null || page.song == null) {
            return;
        }
        // Records the file ids whose pages were updated in the loop below, so the anchor pass
        // further down does not touch them again.
        SparseBooleanArray updatedPageIds = new SparseBooleanArray();
        updatedPageIds.put(page.fileId, true);
        for (int i = 0; i < pages.size(); i++) {
            PageAnnotations other = (PageAnnotations) pages.valueAt(i);
            if (other != null && other != page) {
                // A page that already holds this exact group object shares its layer list with the
                // source page and needs no separate selection.
                if (((ArrayList) other.layers.items).contains(group)) continue;
                // Only pages of the same song take part in layer linking.
                if (other.song != page.song) continue;
                updatedPageIds.put(other.fileId, true);
                // find the layer with the same name on the other page
                ArrayList groups = (ArrayList) other.layers.items;
                int j = 0;
                int size = groups.size();
                Object found;
                while (true) {
                    if (j >= size) {
                        found = null;
                        break;
                    }
                    found = groups.get(j);
                    j++;
                    // Layers on different pages are matched by name alone, ignoring case, so a
                    // layer called "Notes" on one page links to "notes" on another.
                    if (group.name.equalsIgnoreCase(((AnnotationGroup) found).name)) {
                        break;
                    }
                }
                AnnotationGroup match = (AnnotationGroup) found;
                if (match == null) continue;
                AnnotationGroup currentlySelected = other.layers.getAt(other.selectedLayer);
                // Nothing changes when the matching layer is already the selected one, which
                // leaves that page's state and flags untouched.
                if (currentlySelected == match) continue;
                if (currentlySelected != null) {
                    currentlySelected.selected = false;
                }
                int idx = ((ArrayList) other.layers.items).indexOf(match);
                other.selectedLayer = idx;
                match.selected = true;
            }
        }
        AnnotationHost tb = this.toolbar;
        if (tb != null) {
            ((LayersAdapter) tb.controller.adapter.listAdapter).notifyDataSetChanged();
        }
        // Anchors cover every file of the song, including pages that are not loaded into the page
        // list yet.
        ArrayList anchors = page.song.anchors;
        int size = anchors.size();
        for (int i = 0; i < size; i++) {
            Anchor a = (Anchor) anchors.get(i);
            // Any failure while walking an anchor's layers is swallowed so that one bad anchor
            // does not stop the others from being synced.
            try {
                // Pages already updated through the open page list are skipped, and so are anchors
                // that hold this very group, so only anchors of the same song not yet loaded get
                // their matching layer selected here.
                if (!updatedPageIds.get(a.fileId) && !((ArrayList) a.layers.items).contains(group)) {
                    ArrayList layers = (ArrayList) a.layers.items;
                    int j = 0;
                    int count = layers.size();
                    while (j < count) {
                        AnnotationGroup layerInAnchor = (AnnotationGroup) layers.get(j);
                        j++;
                        if (group.name.equalsIgnoreCase(layerInAnchor.name)) {
                            layerInAnchor.selected = true;
                        } else if (layerInAnchor.selected) {
                            layerInAnchor.selected = false;
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public final void commitEdits() {
        ArrayList list = this.selectedAnnotations;
        int size = list.size();
        HashMap originals = this.annotationMap;
        for (int i = 0; i < size; i++) {
            Annotation2 current = (Annotation2) list.get(i);
            Annotation2 original = (Annotation2) originals.get(current);
            if (original != null) {
                // The current state is copied so later changes to the live annotation do not alter
                // the recorded command.
                AnnotationCommand command = new AnnotationCommand("Edit", "Edit", original, current.copy());
                CommandHistory history = this.selectionState;
                // The first edit opens a new undo entry and every later one is added through
                // pushReplacing, so a multi-selection edit is built from one push followed by
                // replacing pushes.
                if (i == 0) {
                    history.push(command);
                } else {
                    history.pushReplacing(command);
                }
            }
        }
        // Originals are cleared after recording so the next edit session captures fresh snapshots.
        originals.clear();
        updateUndoState();
    }

    public final boolean isDrawingMode() {
        // Mode 2 is always drawing; mode 4 counts as drawing only when the highlighter is in its
        // mode 2.
        return this.currentMode == 2 || (this.currentMode == 4 && this.brushState.mode == 2);
    }

    public final void setStrokeColor3(int color) {
        refreshPendingItem();
        RectSettings settings = this.eraseOptions;
        settings.color = color;
        Paint paint = settings.strokePaint;
        // XOR flips the RGB channels while inverted colours are enabled
        int finalColor = AppSettings.invertColors ? color ^ 16777215 : color;
        paint.setColor(finalColor);
        // Alpha is reapplied after setColor because setColor replaces the alpha with the one in
        // the colour value.
        settings.strokePaint.setAlpha(settings.getAlpha());
        AnnotationPieMenu pie = this.toolbarController;
        pie.rectItem.setColor(color);
        pie.rectStrokeSwatch.setColor(color);
        // The shapes menu shows the rectangle only when the last simple shape chosen was 1.
        boolean shapesRectShown = (pie.pieView.getCurrentMenu() == pie.shapesItem.subMenu &&
                pie.editor.lastSimpleShape == 1);
        if (shapesRectShown) {
            pie.shapesRectItem.setColor(color);
        }
        boolean colorVisible = (pie.pieView.getCurrentMenu() == pie.rectItem.subMenu) ||
                (pie.pieView.getCurrentMenu() == pie.shapesRectItem.subMenu) ||
                shapesRectShown;
        if (colorVisible) {
            pie.pieView.invalidate();
        }
    }

    public final boolean addAnnotation(Annotation2 annotation, boolean skipRefresh) {
        // Selection is only allowed in mode 0, and an annotation already selected is never added
        // twice to the list.
        if (annotation.selected || this.currentMode != 0) {
            // already selected, or another mode is active
            return false;
        }
        annotation.selected = true;
        this.selectedAnnotations.add(annotation);
        // Callers adding many annotations in a row can pass skipRefresh and refresh once at the
        // end.
        if (!skipRefresh) {
            this.refreshAll();
        }
        AnnotationHost toolbar = this.toolbar;
        if (toolbar != null) {
            toolbar.controller.onAnnotationAdded(annotation);
        }
        return true;
    }

    public final void recordEdit(Annotation2 oldAnnotation, Annotation2 newAnnotation, boolean newEntry) {
        AnnotationCommand command = new AnnotationCommand("Edit", "Edit", oldAnnotation, newAnnotation);
        CommandHistory history2 = this.selectionState;
        // newEntry starts a separate undo step; false uses pushReplacing.
        if (newEntry) {
            history2.push(command);
        } else {
            history2.pushReplacing(command);
        }
    }

    public final void showLayersPopup() {
        // The layers popup is built only once; while toolbar is set, later calls do nothing.
        if (this.toolbar != null) {
            return;
        }
        SheetsApplication app = this.activity;
        Activity host = app.activity;
        // Inflate R.layout.popup_layers with parent = editBarParent
        View inflated = host.getLayoutInflater().inflate(R.layout.popup_layers, this.editBarParent);
        View layersLayout = inflated.findViewById(R.id.layers_popup_layout);
        // Build AnnotationHost wrapping the layers layout
        AnnotationHost popup = new AnnotationHost(host, layersLayout, R.id.title,
                PopupAlignment.LEFT, 0);
        View container = popup.contentView;
        AnnotationAdapterUpdater updater = new AnnotationAdapterUpdater();
        updater.editor = this;
        // Find RecyclerView inside container
        RecyclerView recyclerView = (RecyclerView) container.findViewById(R.id.lvLayers);
        // Build per-popup RecyclerAdapterBuilder from the current app + context
        RecyclerAdapterBuilder builder = new RecyclerAdapterBuilder();
        builder.pageItems = new SparseArray();
        builder.layerItems = new SparseArray();
        builder.annotationItems = new SparseArray();
        builder.beatCounter = new BeatCounter();
        Context context = app.activity;
        builder.host = this;
        // The page label has its colon removed, with or without a leading space, for example "Page
        // :" becomes "Page".
        String stripped = context.getString(R.string.page_num_label)
                .replace(" :", "").replace(":", "");
        builder.pageLabel = stripped;
        builder.recyclerView = recyclerView;
        builder.lineIcon = context.getDrawable(R.drawable.pie_line);
        builder.rectangleIcon = context.getDrawable(R.drawable.pie_rectangle);
        builder.ellipseIcon = context.getDrawable(R.drawable.pie_ellipse);
        builder.penIcon = context.getDrawable(R.drawable.pie_pen);
        builder.textIcon = context.getDrawable(R.drawable.pie_text);
        builder.stampIcon = context.getDrawable(R.drawable.pie_stamp);
        builder.highlightIcon = context.getDrawable(R.drawable.pie_highlight);
        builder.arrowIcon = context.getDrawable(R.drawable.pie_arrow);
        builder.crescendoIcon = context.getDrawable(R.drawable.pie_crescendo);
        builder.decrescendoIcon = context.getDrawable(R.drawable.pie_decrescendo);
        builder.pianoStaffIcon = context.getDrawable(R.drawable.pie_piano_staff);
        builder.shapesIcon = context.getDrawable(R.drawable.pie_shapes);
        builder.snippingIcon = context.getDrawable(R.drawable.snipping_tool);
        // Each prefix ends with a space so an item number can be appended directly, as in "Line
        // 3".
        builder.highlightPrefix = context.getString(R.string.highlight) + " ";
        builder.linePrefix = context.getString(R.string.line) + " ";
        builder.rectPrefix = context.getString(R.string.rect) + " ";
        builder.ellipsePrefix = context.getString(R.string.ellipse) + " ";
        builder.freeformPrefix = context.getString(R.string.freeform) + " ";
        builder.textPrefix = context.getString(R.string.text) + " ";
        builder.stampPrefix = context.getString(R.string.stamp) + " ";
        builder.arrowPrefix = context.getString(R.string.arrow) + " ";
        builder.crescendoPrefix = context.getString(R.string.crescendo) + " ";
        builder.decrescendoPrefix = context.getString(R.string.decrescendo) + " ";
        builder.pianoStaffPrefix = context.getString(R.string.piano_staff) + " ";
        builder.polygonPrefix = context.getString(R.string.polygon) + " ";
        builder.polylinePrefix = context.getString(R.string.polyline) + " ";
        builder.imagePrefix = context.getString(R.string.image) + " ";
        HostActivity hostView = app.activity;
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostView, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Initial build
        builder.rebuildAdapter(true);
        // A second step is posted to the recycler view so it runs after the view has been laid
        // out.
        recyclerView.post(new DelayedRunnable(builder, 7));
        updater.adapter = builder;
        // Discover child views inside the container
        updater.selectNoneButton = (TintableImageButton) container.findViewById(R.id.btnSelectNone);
        updater.selectAllButton = (TintableImageButton) container.findViewById(R.id.btnSelectAll);
        updater.moveUpButton = (TintableImageButton) container.findViewById(R.id.btnMoveAnnUp);
        updater.moveDownButton = (TintableImageButton) container.findViewById(R.id.btnMoveAnnDown);
        updater.removeButton = (TintableImageButton) container.findViewById(R.id.btnRemoveAnnotation);
        updater.linkLayersButton = (TintableImageButton) container.findViewById(R.id.btnLinkLayers);
        updater.autoExpandButton = (TintableImageButton) container.findViewById(R.id.btnAutoExpand);
        if (Settings2.linkLayers) {
            int resId = R.drawable.link_layers_enabled;
            Context ctx2 = app.activity;
            updater.linkLayersButton.setImageDrawable(ctx2.getDrawable(resId));
            updater.linkLayersButton.setActive();
        }
        if (Settings2.autoExpandLayers) {
            updater.autoExpandButton.setActive();
        }
        updater.selectNoneButton.setOnClickListener(updater);
        updater.selectAllButton.setOnClickListener(updater);
        updater.moveUpButton.setOnClickListener(updater);
        updater.moveDownButton.setOnClickListener(updater);
        updater.removeButton.setOnClickListener(updater);
        updater.selectAllButton.setOnLongClickListener(updater);
        updater.linkLayersButton.setOnClickListener(updater);
        updater.autoExpandButton.setOnClickListener(updater);
        updater.linkLayersButton.setOnLongClickListener(updater);
        updater.autoExpandButton.setOnLongClickListener(updater);
        popup.controller = updater;
        // Close button listener
        View closeButton = popup.contentView.findViewById(R.id.closeLayersButton);
        ViewClickDispatcher clickListener = new ViewClickDispatcher(popup, 15);
        TintableImageButton closeBtn = (TintableImageButton) closeButton;
        closeBtn.setOnClickListener(clickListener);
        this.toolbar = popup;
        AnnotationToolbarController pageLayout = this.pageLayout;
        // When the page toolbar is visible the popup is pushed down by its icon size so it does
        // not cover it.
        if (pageLayout.visible) {
            popup.topOffset = pageLayout.getIconSize();
        }
    }

    public final void setStrokeDashed(boolean dashed) {
        refreshPendingItem();
        // Style 3 is the dashed style, 0 is solid; the dash length scales with stroke width, for
        // example a width of 2 gives 9.4.
        int newStroke = dashed ? 3 : 0;
        RectSettings settings = this.eraseOptions;
        settings.style = newStroke;
        Paint paint = settings.strokePaint;
        float scaleFactor = paint.getStrokeWidth() * 4.7f;
        StrokeStyles.applyDashStyle(newStroke, paint, scaleFactor);
        AnnotationPieMenu pie = this.toolbarController;
        pie.rectDashedToggle.checked = dashed;
        if (pie.pieView.getCurrentMenu() == pie.rectItem.subMenu) {
            pie.pieView.invalidate();
        }
    }

    public final void populateToolSettings(ToolItem toolItem) {
        // Tool types 100 and above carry no settings here and are left unchanged.
        if (toolItem.toolType < 100) {
            if (toolItem.toolType == 0) {
                TextSettings t = this.textTool;
                toolItem.size = t.size;
                toolItem.color = t.color;
                toolItem.opacity = t.opacity;
                toolItem.fillColor = t.fillColor;
                toolItem.bold = t.bold;
                toolItem.italic = t.italic;
                toolItem.underline = t.underline;
                toolItem.fontIndex = t.fontIndex;
                toolItem.alignment = t.alignment;
                toolItem.border = t.border;
                toolItem.borderColor = t.borderColor;
                toolItem.backgroundColor = t.backgroundColor;
            } else if (toolItem.toolType == 1) {
                PenSettings pen = this.penTool;
                toolItem.size = pen.size;
                toolItem.color = pen.color;
                toolItem.opacity = pen.opacity;
                toolItem.dashed = pen.dashed;
                toolItem.smooth = pen.smooth;
            } else if (toolItem.toolType == 2) {
                HighlightSettings highlight = this.brushState;
                toolItem.subType = highlight.mode;
                toolItem.size = highlight.size;
                toolItem.color = highlight.color;
                toolItem.opacity = highlight.opacity;
                toolItem.dashed = highlight.dashed;
                toolItem.smooth = highlight.smooth;
            } else if (toolItem.toolType == 3) {
                StampSettings stamp = this.fontStyle;
                toolItem.size = stamp.size;
                toolItem.color = stamp.getColor();
                toolItem.opacity = stamp.opacity;
                toolItem.stampScale = (int) stamp.scale;
            } else if (toolItem.toolType == 6) {
                if (toolItem.subType == 0) {
                    LineSettings ls = this.colorSettings;
                    toolItem.size = ls.size;
                    toolItem.color = ls.color;
                    toolItem.opacity = ls.opacity;
                    int lsStyle = ls.style;
                    // Line styles 3 and 4 are dashed, styles 1 and 4 have arrow ends, so style 4
                    // is both.
                    toolItem.dashed = lsStyle == 3 || lsStyle == 4;
                    toolItem.arrowEnds = (lsStyle == 1 || lsStyle == 4);
                } else if (toolItem.subType == 1) {
                    RectSettings rs = this.eraseOptions;
                    toolItem.size = rs.size;
                    toolItem.color = rs.color;
                    toolItem.fillColor = rs.fillColor;
                    toolItem.opacity = rs.opacity;
                    int rsStyle = rs.style;
                    toolItem.dashed = rsStyle == 3 || rsStyle == 4;
                } else if (toolItem.subType == 2) {
                    LineSettings el = this.ellipseTool;
                    toolItem.size = el.size;
                    toolItem.color = el.color;
                    toolItem.fillColor = el.style;
                    toolItem.opacity = el.opacity;
                } else if (toolItem.subType == 3) {
                    ArrowSettings ar = this.arrowTool;
                    toolItem.size = ar.size;
                    toolItem.color = ar.color;
                    toolItem.opacity = ar.opacity;
                } else if (toolItem.subType == 4 || toolItem.subType == 5) {
                    CrescendoSettings cr = this.annotationStore;
                    toolItem.size = cr.size;
                    toolItem.color = (toolItem.subType == 4) ? cr.crescendoColor : cr.decrescendoColor;
                    toolItem.opening = cr.opening;
                }
            }
        }
    }

    // Fills rect with the touch-start point and (x2, y2), scaled by the page size
    public final void computeRect(float[] rect, float x2, float y2, boolean normalize, float pageViewWidth, float pageViewHeight) {
        StrokeTouchHandler ann = this.annotationSource;
        // With normalize the corners are ordered so rect[0..1] is the top-left and rect[2..3] the
        // bottom-right; output is a fraction of the page view, e.g. x 300 on a 600-wide view gives
        // 0.5.
        if (normalize) {
            float x1 = ann.downX;
            float y1 = ann.downY;
            float nx1 = Math.min(x2, x1);
            float ny1 = Math.min(y2, y1);
            float nx2 = Math.max(x2, x1);
            float ny2 = Math.max(y2, y1);
            rect[0] = nx1 / pageViewWidth;
            rect[1] = ny1 / pageViewHeight;
            rect[2] = nx2 / pageViewWidth;
            rect[3] = ny2 / pageViewHeight;
        } else {
            rect[0] = ann.downX / pageViewWidth;
            rect[1] = ann.downY / pageViewHeight;
            rect[2] = x2 / pageViewWidth;
            rect[3] = y2 / pageViewHeight;
        }
    }

    public final void loadPageAnnotations(Song selection, Anchor anchor, int pageIndex, boolean refreshAdapter) {
        PageAnnotations page;
        if (anchor == null) {
            return;
        }
        SparseArray pages = this.pagesByIndex;
        // The page list is locked because loading may run off the main thread, while other code
        // reads the same list.
        synchronized (pages) {
            if (pages.get(pageIndex) != null) {
                PdfDocumentState docState = anchor.document;
                if (docState != null) {
                    int docPageIndex = docState.pageMapping.resolve(anchor.pageNumber);
                    SparseArray docAnnotations;
                    // The document cache has its own lock; the per-document page map is created on
                    // first use and then shared by every anchor of that document.
                    synchronized (this.documentCache) {
                        docAnnotations = (SparseArray) this.documentCache.get(anchor.document);
                        if (docAnnotations == null) {
                            docAnnotations = new SparseArray();
                            this.documentCache.put(anchor.document, docAnnotations);
                        }
                    }
                    PageAnnotationCache cached = (PageAnnotationCache) docAnnotations.get(docPageIndex);
                    boolean syncPdf = Settings2.syncPdfAnnotations;
                    // PDF annotations are imported once, only when syncing is on and the cached
                    // page has not been loaded; an already loaded page with annotations just gets
                    // its overlay redrawn.
                    if (syncPdf && cached != null && !cached.loaded) {
                        com.radaee.pdf.Document doc = anchor.document.pdf;
                        PageView pv = this.readerController.getPageView(pageIndex);
                        if (doc != null && pv != null) {
                            this.importPdfAnnotations(doc, pv.getPageData());
                        }
                    } else if (syncPdf && cached != null && cached.annotations.size() > 0) {
                        PageView pv = this.readerController.getPageView(pageIndex);
                        if (pv != null) {
                            pv.invalidateOverlay();
                        }
                    }
                    if (refreshAdapter && this.toolbar != null) {
                        // Adapter refreshes must happen on the main thread, so calls from other
                        // threads are posted through the handler.
                        if (this.handler.getLooper() == Looper.getMainLooper()) {
                            this.toolbar.controller.refreshPage(pageIndex);
                        } else {
                            this.handler.post(new PageRunnable(this, pageIndex, 0));
                        }
                    }
                    // A page that is already registered and backed by a PDF document is not
                    // rebuilt; only sync and refresh happen.
                    return;
                }
            }
            page = new PageAnnotations();
            page.song = selection;
            page.pageIndex = pageIndex;
            page.fileId = anchor.fileId;
            pages.append(pageIndex, page);
        }
        // Reached only for a page that is newly registered in the list.
        this.annotationMode = true;
        if (anchor.layers != null) {
            page.layers = anchor.layers;
            // First pass: find the selected layer, number the annotations and index them by id
            ArrayList groups = (ArrayList) anchor.layers.items;
            boolean selectionPresent = false;
            int unselected = 0;
            int groupCount = groups.size();
            for (int i = 0; i < groupCount; i++) {
                AnnotationGroup grp = (AnnotationGroup) groups.get(i);
                grp.initialize();
                if (grp.selected) {
                    page.selectedLayer = unselected;
                    selectionPresent = true;
                } else {
                    unselected++;
                }
                ArrayList groupAnnotations = grp.annotations;
                int annotationCount = groupAnnotations.size();
                for (int j = 0; j < annotationCount; j++) {
                    Annotation2 annotation = (Annotation2) groupAnnotations.get(j);
                    // Ids come from an editor-wide counter, so they stay unique across every page
                    // loaded into this editor.
                    annotation.id = this.annotationCounter++;
                    page.annotationKeys.add(annotation.key);
                    // Shapes (type 6) are counted per sub-type by adding the sub-type to the type,
                    // so lines, rectangles and ellipses get their own numbering.
                    int typeCode = annotation.type != 6 ? annotation.type : annotation.type + annotation.subType;
                    // Numbering is one-based per type within a layer: the third pen stroke in a
                    // layer gets typeIndex 3.
                    annotation.typeIndex = grp.typeCounts.getCount(typeCode) + 1;
                    grp.typeCounts.setCount(typeCode, annotation.typeIndex);
                    annotation.update();
                    this.annotationsById.put(annotation.id, annotation);
                }
            }
            // Second pass: with no layer selected, select the default layer, else the first one
            if (!selectionPresent && ((ArrayList) anchor.layers.items).size() > 0) {
                ArrayList candidateGroups = (ArrayList) anchor.layers.items;
                boolean foundInCandidates = false;
                int candidateIndex = 0;
                int candidateCount = candidateGroups.size();
                for (int i = 0; i < candidateCount; i++) {
                    AnnotationGroup grp = (AnnotationGroup) candidateGroups.get(i);
                    if (grp.isDefault) {
                        grp.selected = true;
                        page.selectedLayer = candidateIndex;
                        foundInCandidates = true;
                        break;
                    }
                    candidateIndex++;
                }
                if (!foundInCandidates) {
                    ((AnnotationGroup) ((ArrayList) anchor.layers.items).get(0)).selected = true;
                }
            }
            if (refreshAdapter && this.toolbar != null) {
                if (this.handler.getLooper() == Looper.getMainLooper()) {
                    this.toolbar.controller.refreshPage(pageIndex);
                } else {
                    this.handler.post(new PageRunnable(this, pageIndex, 1));
                }
            }
        }
    }

    public final void setFillColor(int color) {
        refreshPendingItem();
        RectSettings settings = this.eraseOptions;
        settings.fillColor = color;
        // The swatch shows the colour as chosen, while the paint gets the inverted value when
        // inversion is on.
        int computed = color;
        Paint paint = settings.fillPaint;
        if (AppSettings.invertColors) {
            int i = color ^ 16777215;
            color = i;
            paint.setColor(color);
        } else {
            paint.setColor(color);
        }
        // Alpha is set after the colour because setColor overwrites it.
        paint.setAlpha(settings.getAlpha());
        AnnotationPieMenu pie = this.toolbarController;
        pie.rectFillSwatch.setColor(computed);
        if (pie.pieView.getCurrentMenu() == pie.rectItem.subMenu) {
            pie.pieView.invalidate();
        }
    }

    @Override // AnnotationListener
    public final void updateOverlayOffset(float offset, boolean shown) {
        View editTextView = this.editText;
        if (this.textTool.selected != null) {
            // Raises the editor only once when the keyboard appears, and restores offsets only if
            // it was raised.
            if (shown && !autoScrollEnabled) {
                raiseForKeyboard();
            } else if (!shown && autoScrollEnabled) {
                startY = 0f;
                editTextView.setTranslationY(startX);
                // Restoring puts the content back under the toolbar offset when the toolbar shift
                // is on outside full screen, else at zero.
                this.readerController.contentView.setTranslationY(Settings2.shiftForToolbar && !AppSettings.fullScreen ? this.pageLayout.getIconSize() : 0f);
                autoScrollEnabled = false;
            }
            if (!shown) {
                annotationVisible = false;
            }
        } else {
            // With no text being edited the keyboard listener is no longer needed and is removed.
            KeyboardUtils.removeListener(this);
            if (autoScrollEnabled) {
                startY = 0f;
                editTextView.setTranslationY(startX);
                this.readerController.contentView.setTranslationY(Settings2.shiftForToolbar && !AppSettings.fullScreen ? this.pageLayout.getIconSize() : 0f);
                autoScrollEnabled = false;
            }
        }
    }

    public final boolean isSelectModeActive() {
        return this.currentMode == 3 && this.beatIndex == 3;
    }

    public final void setStrokeWidth3(int width) {
        refreshPendingItem();
        RectSettings settings = this.eraseOptions;
        settings.opacity = width;
        // Both paints share the same alpha so stroke and fill fade together.
        settings.strokePaint.setAlpha(settings.getAlpha());
        settings.fillPaint.setAlpha(settings.getAlpha());
        AnnotationPieMenu pie = this.toolbarController;
        String widthStr = String.valueOf(width);
        pie.rectOpacityLabel.setText(widthStr);
        if (pie.pieView.getCurrentMenu() == pie.rectItem.subMenu) {
            pie.pieView.invalidate();
        }
    }

    public final void showCommandBar() {
        PopupPanel annCommandBar = this.annotationCommandBar;
        if (annCommandBar == null) {
            HostActivity managed = getActivityContext();
            View v = managed.getLayoutInflater().inflate(R.layout.ann_cmd_bar, this.editBarParent);
            View cmdBarView = v.findViewById(R.id.cmdBarLayout);
            AnnotationCommandBar wrapped = new AnnotationCommandBar(this, cmdBarView);
            this.annotationCommandBar = wrapped;
            Point pagePos = this.readerController.displaySize;
            int width = wrapped.contentView.getWidth();
            PopupPanel annotationCommandBar = this.annotationCommandBar;
            // A freshly inflated bar reports width 0, so it is measured first to centre it
            // horizontally.
            if (width == 0) {
                // not measured yet
                annotationCommandBar.contentView.measure(0, 0);
                PopupPanel annotationCommandBar2 = this.annotationCommandBar;
                View barView = annotationCommandBar2.contentView;
                // center horizontally
                float freeWidth = pagePos.x - barView.getMeasuredWidth();
                // The bar sits 300 density-scaled pixels plus its own height above the bottom of
                // the display.
                annotationCommandBar2.showAt((int) (freeWidth / 2.0f), (int) (pagePos.y - AppSettings.density * 300.0f - this.annotationCommandBar.contentView.getMeasuredHeight()));
            } else {
                annotationCommandBar.showAt((int) ((pagePos.x - width) / 2.0f), (int) (pagePos.y - AppSettings.density * 300.0f - annotationCommandBar.contentView.getHeight()));
            }
        } else {
            // An existing bar is reshown instead of being inflated again.
            annCommandBar.show();
        }
        this.cmdBarShown = true;
        View ov = this.overlayView;
        if (ov != null) {
            // The overlay view is hidden while the command bar is shown.
            ov.setVisibility(View.GONE);
        }
    }
}
