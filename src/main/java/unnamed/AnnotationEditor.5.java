package unnamed;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;

public final class AnnotationEditor implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {
    public AnnotationPieMenu toolbarController;
    public boolean editBarVisible;
    public float startX;
    public float startY;
    public int baseScale;
    public boolean resizing;
    public boolean dragging;
    public float lastScaleFactor;
    public boolean drawing;
    public boolean fontChanged;
    public boolean annotationVisible;
    public long lastTouchTime;
    public CurveFitter annotationStyle;
    public TextLabel activeTextAnnotation;
    public boolean awaitingSecondTap;
    public boolean enabled;
    public boolean annotationMode;
    public AnnotationHost toolbar;
    public EraserView cursorView;
    public View anchorView;
    public EditIconToolbar editBar;
    public View overlayView;
    public PageScrollState activeTool;
    public int lastSimpleShape;
    public TintableImageButton undoButton;
    public TintableImageButton redoButton;
    public boolean locked;
    public boolean autoScrollEnabled;
    public boolean fingerActive;
    public boolean isDragging;
    public CommandHistory selectionState = null;
    public final float[] matrixValues = new float[4];
    public int pageCount;
    public boolean dragActive;
    public boolean annotationsLoaded;
    public boolean cmdBarShown;
    public int currentMode;
    public int beatIndex;
    public int frameCounter;
    public int lastToolMode;
    public final int fillColorIndex;
    public final PenSettings penTool;
    public final HighlightSettings brushState;
    public final TextSettings textTool;
    public final StampSettings fontStyle;
    public final ArrowSettings arrowTool;
    public final CrescendoSettings annotationStore;
    public final EraserSettings annotationRenderer;
    public final BeatCounter colorPalette;
    public boolean isMovingPoint;
    public boolean dirtyFlag;
    public Paint currentPaint;
    public InkAnnotation selectedShape;
    public int annotationCounter;
    public final SparseArray annotationsById;
    public final HashMap annotationMap;
    public final SparseArray columnsByKey;
    public final ReaderController documentModel2;
    public final SheetsApplication activity;
    public final ArrayList actions;
    public final StrokeTouchHandler annotationSource;
    public PageHandler handler;
    public final AnnotationToolbarController pageLayout;
    public final CroutonClickListener croutonClickListener;
    public final EditText editText;
    public final TouchInterceptLayout editBarParent;

    /**
     * Finishes a touch gesture on a page; the action depends on erase mode, point moving and
     * currentMode. x/y are the release point, downX/downY the press point, in view coordinates.
     * Nothing happens if the page has no entry in columnsByKey.
     */
    public final void handlePageTouch(float x, float y, float downX, float downY, PageView page) {
        PageAnnotations pageAnnotations = (PageAnnotations) columnsByKey.get(page.getPageData().absolutePage);
        if (pageAnnotations != null) {
            hideLabel();
            // dirtyFlag takes priority over every mode: while it is set, a release always erases
            // at the point and does nothing else.
            boolean erasing = dirtyFlag;
            // Only the first command of a gesture is recorded as a new history entry; the rest are
            // merged into it, so one undo reverses the whole gesture.
            boolean firstCommand = true;
            if (erasing) {
                eraseAt(x, y, true, page);
                return;
            }
            if (isMovingPoint) {
                commitTransforms(x, y);
                // A point move that was waiting for a second tap ends by returning to mode 1
                // (text).
                if (this.awaitingSecondTap) {
                    this.awaitingSecondTap = false;
                    setMode(1);
                    return;
                }
            } else {
                int mode = this.currentMode;
                if (mode == 8) {
                    // The rectangle is stored page-relative, as left, top, right, bottom in
                    // matrixValues, and sorted below so that left <= right and top <= bottom
                    // whatever the drag direction.
                    float[] selection = matrixValues;
                    // Only a drag of at least 5px in both directions makes a selection
                    if (!(Math.abs(x - downX) < 5.0F) && !(Math.abs(y - downY) < 5.0F)) {
                        RectF bounds = page.getPageData().bounds;
                        float left = bounds.left;
                        float startLeft = downX - left;
                        selection[0] = startLeft;
                        float top = bounds.top;
                        float startTop = downY - top;
                        selection[1] = startTop;
                        float endLeft = x - left;
                        selection[2] = endLeft;
                        float endTop = y - top;
                        selection[3] = endTop;
                        if (startLeft > endLeft) {
                            selection[0] = endLeft;
                            selection[2] = startLeft;
                        }
                        if (startTop > endTop) {
                            selection[1] = endTop;
                            selection[3] = startTop;
                        }
                        // baseScale holds the absolute page of the selection, so the edit bar can
                        // be placed against that page's view.
                        baseScale = page.getAbsolutePage();
                        editBarVisible = true;
                        ReaderController reader = this.documentModel2;
                        EditIconToolbar bar = this.editBar;
                        // The edit bar is inflated lazily on first use and reused afterwards.
                        if (bar == null) {
                            LinearLayout editBarLayout = (LinearLayout) getActivityContext().getLayoutInflater()
                                    .inflate(R.layout.annotation_edit_bar, editBarParent).findViewById(R.id.edit_bar_layout);
                            bar = this.editBar = new EditIconToolbar(this, editBarLayout);
                        }
                        bar.setIconsVisible(false);
                        EditIconToolbar shownBar = this.editBar;
                        shownBar.copyIcon.setVisibility(View.VISIBLE);
                        shownBar.cutIcon.setVisibility(View.VISIBLE);
                        this.editBar.nudgeIcon.setVisibility(View.GONE);
                        float editBarW = this.editBar.toolbar.getWidth();
                        float editBarH = this.editBar.toolbar.getHeight();
                        // Before the first layout the toolbar width is 0, so it is measured
                        // instead. Without this the bar would not be centred.
                        float barWidth = editBarW == 0.0F ? this.editBar.measureWidth() : editBarW;
                        PageView tapPage = reader.getPageView(baseScale);
                        float right = selection[2];
                        float selectionLeft = selection[0];
                        // Centres the bar on the selection's horizontal midpoint in view pixels.
                        // Example: left 100, right 300, zoom 2, page left 50, bar width 80 gives
                        // 2*200+50-40 = 410.
                        float editBarX = tapPage.getZoom() * ((right - selectionLeft) / 2.0F + selectionLeft) + tapPage.getLeft() - barWidth / 2.0F;
                        float bottom = selection[3];
                        float belowSelection = tapPage.getZoom() * bottom + tapPage.getTop();
                        // Unlike the width, the bar height is multiplied by density before it is
                        // compared with the viewport.
                        float scaledHeight = editBarH * AppSettings.density;
                        float viewportHeight = reader.viewport.y;
                        // Keep the edit bar inside the viewport
                        float editBarY = scaledHeight + belowSelection > viewportHeight ? viewportHeight - scaledHeight : belowSelection;
                        this.editBar.toolbar.setTranslationX(editBarX);
                        this.editBar.toolbar.setTranslationY(editBarY);
                        this.editBar.updateEditIcon();
                        return;
                    }
                    // A short drag clears the selection and hides an edit bar that is showing.
                    editBarVisible = false;
                    EditIconToolbar bar = this.editBar;
                    if (bar != null && bar.isVisible()) {
                        this.editBar.hide();
                        return;
                    }
                } else if (mode == 6) {
                    // In eraser mode 0 the objects already chosen during the gesture are deleted
                    // in one pass; the other eraser modes hit-test the drag rectangle and touch
                    // points below.
                    if (this.annotationRenderer.mode == 0) {
                        if (this.annotationSource.selectedObjects.size() != 0) {
                            for (Annotation2 deleted : (HashSet<Annotation2>) this.annotationSource.selectedObjects) {
                                // The command keeps the same object as its before and after state,
                                // so undo can put the deleted annotation back.
                                AnnotationCommand cmd = new AnnotationCommand("Create", "Delete", deleted, deleted);
                                CommandHistory history = this.selectionState;
                                if (firstCommand) {
                                    history.record(cmd);
                                    firstCommand = false;
                                } else {
                                    history.recordMerged(cmd);
                                }
                                int pageKey = findNearestPageIndex(deleted);
                                PageAnnotations owner = (PageAnnotations) columnsByKey.get(pageKey);
                                // Annotations whose page has no entry in columnsByKey are recorded
                                // but not removed from any group.
                                if (owner == null) {
                                    continue;
                                }
                                AnnotationGroup group = getOrCreateSection(owner, deleted.layerIndex);
                                // The index is read before removal because notifyRemoved needs the
                                // old position.
                                int index = group.annotations.indexOf(deleted);
                                // Removal is done under the columnsByKey lock, which is the lock
                                // the group lists are changed under.
                                synchronized (columnsByKey) {
                                    group.removeAt(index);
                                }
                                unregisterAnnotation(deleted);
                                annotationsById.remove(deleted.id);
                                AnnotationHost host = this.toolbar;
                                if (host != null) {
                                    host.annotationList.notifyRemoved(index, deleted);
                                }
                                deleted.inDocument = false;
                                selectLayerItems(deleted);
                                // Every page listed in colorPalette is redrawn for every deleted
                                // object, since a selection can cover several pages.
                                for (int i = 0; i < colorPalette.count; i++) {
                                    redrawPage(colorPalette.valueAt(i));
                                }
                            }
                            updateMenuState();
                            // The selection is cleared only after the loop, because the loop
                            // iterates over this set.
                            this.annotationSource.selectedObjects.clear();
                            return;
                        }
                    } else {
                        float left = Math.min(downX, x);
                        float top = Math.min(downY, y);
                        float right = Math.max(downX, x);
                        float bottom = Math.max(downY, y);
                        ArrayList items = new ArrayList<>();
                        PageAnnotations annotationsForPage = (PageAnnotations) columnsByKey.get(page.getPageData().absolutePage);
                        if (annotationsForPage != null) {
                            // Only the active layer on this page is erased, and only while that
                            // layer is visible.
                            AnnotationGroup visibleSection = getOrCreateSection(annotationsForPage, annotationsForPage.layerId);
                            if (visibleSection != null && visibleSection.visible) {
                                int count = visibleSection.annotations.size();
                                HitTestResult htr = new HitTestResult();
                                htr.changed = false;
                                ArrayList oldValues = new ArrayList<>();
                                boolean first = true;
                                annotations:
                                for (int index = 0; index < count; index++) {
                                    Annotation2 annot = visibleSection.getAnnotation(index);
                                    PageData pgData = this.documentModel2.getPageDataAt(annot.page);
                                    if (pgData == null) {
                                        pgData = page.getPageData();
                                    }
                                    float ptScaleX;
                                    float ptScaleY;
                                    // Kind 0 annotations are stored in their own unit size, so the
                                    // scale is page size over unit size. Other kinds are stored as
                                    // fractions of the page, scaled by density when the page
                                    // source is scaled.
                                    if (annot.getKind() == 0) {
                                        ptScaleX = pgData.width / annot.unitWidth;
                                        ptScaleY = pgData.height / annot.unitHeight;
                                    } else {
                                        boolean scaled = pgData.document.getAnchor(pgData.pageIndex).source.isScaled();
                                        ptScaleX = pgData.width;
                                        if (scaled) {
                                            float density = AppSettings.density;
                                            ptScaleX *= density;
                                            ptScaleY = density * pgData.height;
                                        } else {
                                            ptScaleY = pgData.height;
                                        }
                                    }
                                    // In these eraser modes the touch-point buffer is replaced by
                                    // the drag rectangle's two corners, so the point test and
                                    // hitTest below work on the rectangle.
                                    if (isEraserMode()) {
                                        StrokeTouchHandler source = this.annotationSource;
                                        float[] points = source.pointBuffer;
                                        points[0] = left;
                                        points[1] = top;
                                        points[2] = right;
                                        points[3] = bottom;
                                        source.pointCount = 4;
                                    }
                                    htr.changed = false;
                                    // Skip annotations that neither the rectangle nor any eraser point touches
                                    if (!isEraserMode() || !annot.intersectsRect(left / ptScaleX, top / ptScaleY, right / ptScaleX, bottom / ptScaleY)) {
                                        int point = 0;
                                        while (true) {
                                            StrokeTouchHandler source = this.annotationSource;
                                            // Points are x,y pairs, so the loop stops at
                                            // pointCount - 1 and steps by 2.
                                            if (point >= source.pointCount - 1) {
                                                continue annotations;
                                            }
                                            float[] points = source.pointBuffer;
                                            float targetX = points[point] / ptScaleX;
                                            float targetY = points[point + 1] / ptScaleY;
                                            float radius = this.annotationRenderer.radius * AppSettings.density;
                                            if (annot.intersectsArea(targetX, targetY, radius / ptScaleX, radius / ptScaleY)) {
                                                break;
                                            }
                                            point += 2;
                                        }
                                    }
                                    // The copy is taken before hitTest, which can change the
                                    // annotation in place (a partial erase), so the old state is
                                    // still available for undo.
                                    Annotation2 annot2 = annot.copy();
                                    EraserSettings eraser = this.annotationRenderer;
                                    int eraserType = eraser.mode;
                                    float eraserRadius = eraser.radius * AppSettings.density;
                                    StrokeTouchHandler source = this.annotationSource;
                                    // True means the whole annotation is to be deleted. False with
                                    // htr.changed set means it was partly erased and is recorded
                                    // as an Edit.
                                    if (annot.hitTest(eraserType, eraserRadius, source.pointBuffer, source.pointCount, annotationStyle.output, ptScaleX, ptScaleY, htr)) {
                                        oldValues.add(annot2);
                                        items.add(annot);
                                    } else if (htr.changed) {
                                        AnnotationCommand cmd = new AnnotationCommand("Edit", "Edit", annot2, annot.copy());
                                        CommandHistory history = this.selectionState;
                                        if (first) {
                                            history.record(cmd);
                                            first = false;
                                        } else {
                                            history.recordMerged(cmd);
                                        }
                                        redrawPage(annotationsForPage.pageNumber);
                                    }
                                }
                                // Deletions are done after the scan, so removing items does not
                                // shift the indexes of the loop that was iterating the section.
                                // items and oldValues stay paired by index.
                                int erasedCount = items.size();
                                for (int index = 0; index < erasedCount; index++) {
                                    Annotation2 annot = (Annotation2) items.get(index);
                                    Annotation2 oldAnnot = (Annotation2) oldValues.get(index);
                                    AnnotationCommand cmd = new AnnotationCommand("Create", "Delete", oldAnnot, oldAnnot);
                                    CommandHistory history = this.selectionState;
                                    if (first) {
                                        history.record(cmd);
                                        first = false;
                                    } else {
                                        history.recordMerged(cmd);
                                    }
                                    int position = visibleSection.annotations.indexOf(annot);
                                    synchronized (columnsByKey) {
                                        visibleSection.removeAt(position);
                                    }
                                    unregisterAnnotation(annot);
                                    annotationsById.remove(annot.id);
                                    AnnotationHost host = this.toolbar;
                                    if (host != null) {
                                        host.annotationList.notifyRemoved(position, annot);
                                    }
                                    redrawPage(annotationsForPage.pageNumber);
                                }
                                updateMenuState();
                                // In select mode the smoothed selection path is cleared for the
                                // next gesture.
                                if (isSelectMode()) {
                                    this.annotationSource.pathSmooth.rewind();
                                }
                                invalidatePageAnnotations(annotationsForPage.pageNumber);
                                return;
                            }
                        }
                    }
                } else if (mode == 0) {
                    float absDx = Math.abs(x - downX);
                    float absDy = Math.abs(y - downY);
                    // A drag of at least 10px on either axis is a rubber-band selection. Shorter
                    // drags fall through to the tap handling later in this method.
                    if (absDx >= 10.0F || absDy >= 10.0F) {
                        float x1 = Math.min(downX, x);
                        float y1 = Math.min(downY, y);
                        float x2 = Math.max(downX, x);
                        float y2 = Math.max(downY, y);
                        ArrayList sections = (ArrayList) pageAnnotations.groups.items;
                        int sectionCount = sections.size();
                        boolean selected = false;
                        // Every visible layer on the page is searched, not only the active one.
                        for (int s = 0; s < sectionCount; s++) {
                            AnnotationGroup rd = (AnnotationGroup) sections.get(s);
                            if (!rd.visible) {
                                continue;
                            }
                            ArrayList annots = rd.annotations;
                            int annotCount = annots.size();
                            for (int index = 0; index < annotCount; index++) {
                                Annotation2 annot = (Annotation2) annots.get(index);
                                PageData pgData = this.documentModel2.getPageDataAt(annot.page);
                                if (pgData == null) {
                                    pgData = page.getPageData();
                                }
                                float ptScaleX;
                                float ptScaleY;
                                if (annot.getKind() == 0) {
                                    ptScaleX = pgData.width / annot.unitWidth;
                                    ptScaleY = pgData.height / annot.unitHeight;
                                } else {
                                    Anchor anchor = pgData.document.getAnchor(pgData.pageIndex);
                                    ptScaleX = pgData.width;
                                    ptScaleY = pgData.height;
                                    if (anchor.source.isScaled()) {
                                        float density = AppSettings.density;
                                        ptScaleX *= density;
                                        ptScaleY = density * ptScaleY;
                                    }
                                }
                                // selected becomes true only when selectAnnotation accepts an
                                // annotation inside the rectangle; then the selection callback
                                // runs once.
                                if (annot.intersectsRect(x1 / ptScaleX, y1 / ptScaleY, x2 / ptScaleX, y2 / ptScaleY) && selectAnnotation(annot, true)) {
                                    selected = true;
                                }
                            }
                        }
                        if (selected) {
                            onAnnotationsSelected();
                            return;
                        }
                    }
                } else {
                    InkAnnotation ink = null;
                    Annotation2 annot = null;
                    if (mode == 1) {
                        // Releasing while a text label is active copies each of its styles into
                        // the text tool, if different, and places the label, so the next label
                        // starts with the same look.
                        TextLabel label = this.activeTextAnnotation;
                        if (label != null) {
                            // The text size is halved to match the tool's unit; new labels below
                            // double it again.
                            int size = Math.round(label.getScaledTextSize(getPageScaleFactor(label)) / 2.0F);
                            TextSettings text = this.textTool;
                            if (text.textSize != size) {
                                setTextSize2(size);
                            }
                            if (text.strokeColor != label.strokeColor) {
                                setStrokeColor(label.strokeColor);
                            }
                            if (text.opacity != label.opacity) {
                                setTextOpacity(label.opacity);
                            }
                            if (text.outlined != label.outlined) {
                                setOutlined(label.outlined);
                            }
                            if (text.italic != label.typeface.isItalic()) {
                                setItalic(label.typeface.isItalic());
                            }
                            if (text.bold != label.typeface.isBold()) {
                                setBold(label.typeface.isBold());
                            }
                            if (text.fontFamily != label.fontFamily) {
                                setFontFamily(label.fontFamily);
                            }
                            if (text.textColor != label.textColor) {
                                setTextColor(label.textColor);
                            }
                            if (text.alignment != label.alignment) {
                                setTextAlignment(label.alignment);
                            }
                            if (text.underline != label.underline) {
                                setUnderline(label.underline);
                            }
                            if (text.lineWidth != label.getLineWidth()) {
                                setLineWidth(label.getLineWidth());
                            }
                            if (text.highlightColor != label.highlightColor) {
                                setHighlightColor(label.highlightColor);
                            }
                            if (Float.compare(text.lineSpacing, label.lineSpacing) != 0) {
                                setLineSpacing(label.lineSpacing);
                            }
                            int labelPage = findNearestPageIndex(this.activeTextAnnotation);
                            PageView pw = this.documentModel2.getPageView(labelPage);
                            if (pw != null) {
                                placeTextOnPage(pw, this.activeTextAnnotation, false);
                                // The active label is cleared only when its page view exists. If
                                // the page is not shown, the label stays active.
                                this.activeTextAnnotation = null;
                                return;
                            }
                            return;
                        }
                    }
                    boolean penMode = mode == 2;
                    boolean highlighterMode = mode == 4;
                    // Freehand pen, and highlighter in mode 2, collect strokes and are handled in
                    // the else branch. Every other tool builds a single annotation from the
                    // release point.
                    if (!penMode && (!highlighterMode || this.brushState.mode != 2)) {
                        PageData pd = page.getPageData();
                        if (pd != null) {
                            float pageWidth = pd.width;
                            float pageHeight = pd.height;
                            // The page size is in scaled pixels when the source is scaled,
                            // matching the touch coordinates.
                            if (pd.document.getAnchor(pd.pageIndex).source.isScaled()) {
                                float density = AppSettings.density;
                                pageWidth *= density;
                                pageHeight *= density;
                            }
                            if (highlighterMode) {
                                int brushMode = this.brushState.mode;
                                if (brushMode == 0) {
                                    annot = createAnnotation(x, y, true, pageWidth, pageHeight, pd);
                                } else if (brushMode == 1) {
                                    annot = createAnnotationAt(x, y, true, pageWidth, pageHeight, pd);
                                } else if (brushMode == 2) {
                                    annot = createEllipseAnnotation(x, y, pageWidth, pageHeight, this.fillColorIndex, pd);
                                }
                            } else {
                                int tool = this.currentMode;
                                if (tool == 5) {
                                    StampSettings stamp = this.fontStyle;
                                    AnnotationData stampData = stamp.data;
                                    // The stamp is centred on the touch point. Its top-left is
                                    // stored as a fraction of the page size.
                                    float[] rect = {(x - stampData.width / 2.0F) / pageWidth, (y - stampData.height / 2.0F) / pageHeight};
                                    PageAnnotations ue3 = (PageAnnotations) columnsByKey.get(pd.absolutePage);
                                    AnnotationData annotData = stamp.data.clone();
                                    annotData.pageWidth = pageWidth;
                                    annotData.pageHeight = pageHeight;
                                    // The stamp's scale is its base size over the shorter page
                                    // side, so it keeps its size in relation to the page.
                                    annotData.setScale(annotData.baseSize / Math.min(pageWidth, pageHeight));
                                    PointF origin = pd.origin;
                                    float ptX = origin.x;
                                    float ptY = origin.y;
                                    Anchor anchor = pd.document.getAnchor(pd.pageIndex);
                                    if (anchor.source.isScaled()) {
                                        PointF scaledOrigin = pd.origin;
                                        float density = AppSettings.density;
                                        // For scaled sources the origin is divided back by
                                        // density, so annotations store unscaled origin
                                        // coordinates.
                                        ptX = scaledOrigin.x / density;
                                        ptY = scaledOrigin.y / density;
                                    }
                                    FreeTextAnnotation stampAnnot = new FreeTextAnnotation(-1, -1, ue3.layerId, rect, annotData, stamp.color, stamp.getOpacity(), pageWidth, pageHeight, anchor, ptX, ptY, 3);
                                    annot = stampAnnot;
                                    annot.id = annotationCounter++;
                                    annot.page = pd.absolutePage;
                                    stampAnnot.updateBounds();
                                    addToGroup(annot, getOrCreateSection(ue3, ue3.layerId), ue3.layerId);
                                    if (Settings2.selectAfterStamp) {
                                        setMode(0);
                                        selectAnnotation(annot, false);
                                    }
                                } else if (tool == 1) {
                                    // A second tap while a text edit is open, or while drawing is
                                    // set, only clears drawing and does not make a new label.
                                    if (this.textTool.activeEdit != null || drawing) {
                                        drawing = false;
                                        return;
                                    }
                                    float[] rect = new float[6];
                                    computeRect(rect, x, y, true, pageWidth, pageHeight);
                                    TextSettings text = this.textTool;
                                    Paint paint = text.paint;
                                    Matcher punctuationMatcher = AppUtils.punctuationMatcher;
                                    Rect rect1 = new Rect();
                                    paint.getTextBounds("j", 0, 1, rect1);
                                    // The height of "j" (ascender plus descender) in page
                                    // fractions, used as the minimum line height.
                                    float minHeight = rect1.height() / pageHeight;
                                    boolean tooShort;
                                    // A tap gives a box at least one line high and one character wide
                                    if (Math.abs(rect[3] - rect[1]) < minHeight) {
                                        // A tap box is moved up by a quarter of a line and made
                                        // exactly one line tall.
                                        rect[3] = (rect[1] -= minHeight / 4.0F) + minHeight;
                                        tooShort = true;
                                    } else {
                                        tooShort = false;
                                    }
                                    float minWidth = text.paint.measureText("w") / pageWidth;
                                    boolean centered;
                                    if (Math.abs(rect[2] - rect[0]) < minWidth) {
                                        rect[2] = (rect[0] -= minWidth / 2.0F) + minWidth;
                                        // centered is true only when both the height and the width
                                        // were expanded, which means a plain tap rather than a
                                        // dragged box.
                                        centered = tooShort;
                                    } else {
                                        centered = false;
                                    }
                                    // A tapped box is moved left by the alignment: 5px for left
                                    // alignment (0), half its width when centred (1), and its
                                    // whole width plus 5px for right alignment, so the text grows
                                    // away from the tap the right way.
                                    if (centered) {
                                        int alignment = text.alignment;
                                        float shift;
                                        if (alignment == 0) {
                                            shift = 5.0F / pageWidth;
                                        } else if (alignment == 1) {
                                            shift = (rect[2] - rect[0]) / 2.0F;
                                        } else {
                                            shift = 5.0F / pageWidth + (rect[2] - rect[0]);
                                        }
                                        rect[0] -= shift;
                                        rect[2] -= shift;
                                    }
                                    rect[4] = 0.0F;
                                    rect[5] = 0.0F;
                                    PageAnnotations ue2 = (PageAnnotations) columnsByKey.get(pd.absolutePage);
                                    // baseWidth 0 means not yet computed; it is computed once per
                                    // page and cached.
                                    if (ue2.baseWidth == 0.0F) {
                                        ue2.baseWidth = computeBaseWidth(pd);
                                    }
                                    PointF origin = pd.origin;
                                    float ptX = origin.x;
                                    float ptY = origin.y;
                                    Anchor anchor = pd.document.getAnchor(pd.pageIndex);
                                    if (anchor.source.isScaled()) {
                                        PointF scaledOrigin = pd.origin;
                                        float density = AppSettings.density;
                                        ptX = scaledOrigin.x / density;
                                        ptY = scaledOrigin.y / density;
                                    }
                                    float baseWidth = ue2.baseWidth;
                                    // Widths and sizes are stored relative to baseWidth over page
                                    // width, so they keep their size at any render scale. The text
                                    // size is doubled here, undoing the halving used when reading
                                    // it back.
                                    TextLabel key = new TextLabel(-1, -1, ue2.layerId, rect, text.textColor, text.strokeColor, text.highlightColor, text.lineWidth / pageWidth * baseWidth, text.fontFamily,
                                            text.textSize / pageWidth * 2.0F * baseWidth, text.paint.getTypeface().getStyle(), "", text.alignment, text.underline, text.opacity,
                                            !Settings2.noOutlines && text.outlined, pageWidth, pageHeight, text.lineSpacing, anchor, ptX, ptY, 3);
                                    key.id = annotationCounter++;
                                    if (centered) {
                                        // For a tap the label is moved up half a line so the touch
                                        // falls on the middle of the line.
                                        key.textRect.offset(0.0F, -key.lineHeight / 2.0F);
                                        key.borderRect.offset(0.0F, -key.lineHeight / 2.0F);
                                        key.hitRect.offset(0.0F, -key.lineHeight / 2.0F);
                                    }
                                    key.page = pd.absolutePage;
                                    key.updateLayout(false, false);
                                    addToGroup(key, getOrCreateSection(ue2, ue2.layerId), ue2.layerId);
                                    PageView pw = this.documentModel2.getPageView(pd.absolutePage);
                                    if (pw != null) {
                                        placeTextOnPage(pw, key, true);
                                    }
                                    annot = key;
                                } else if (tool == 3) {
                                    // beatIndex picks the shape: 0 and 1 are built from the
                                    // release point, 2 is an ellipse, 3 an arrow, 4 and 5 a line
                                    // without and with the flag, 6 a piano staff. Any other value
                                    // does nothing.
                                    switch (beatIndex) {
                                        case 0:
                                            annot = createAnnotation(x, y, false, pageWidth, pageHeight, pd);
                                            break;
                                        case 1:
                                            annot = createAnnotationAt(x, y, false, pageWidth, pageHeight, pd);
                                            break;
                                        case 2:
                                            annot = createEllipseAnnotation(x, y, pageWidth, pageHeight, this.fillColorIndex, pd);
                                            break;
                                        case 3:
                                            {
                                                StrokeTouchHandler source = this.annotationSource;
                                                float startPointX = source.touchDownX / pageWidth;
                                                float startPointY = source.touchDownY / pageHeight;
                                                float[] endPoint = source.tempPoints;
                                                // The arrow starts at the touch-down point, as a
                                                // page fraction; the end point is taken as already
                                                // normalised in tempPoints.
                                                float[] pts = {startPointX, startPointY, endPoint[0], endPoint[1]};
                                                PageAnnotations ue3 = (PageAnnotations) columnsByKey.get(pd.absolutePage);
                                                if (ue3.baseWidth == 0.0F) {
                                                    ue3.baseWidth = computeBaseWidth(pd);
                                                }
                                                PointF origin = pd.origin;
                                                float ptX = origin.x;
                                                float ptY = origin.y;
                                                Anchor anchor = pd.document.getAnchor(pd.pageIndex);
                                                if (anchor.source.isScaled()) {
                                                    PointF scaledOrigin = pd.origin;
                                                    float density = AppSettings.density;
                                                    ptX = scaledOrigin.x / density;
                                                    ptY = scaledOrigin.y / density;
                                                }
                                                ArrowShape arrow = new ArrowShape(-1, -1, ue3.layerId, pts, this.arrowTool.color, this.arrowTool.width / pageWidth * ue3.baseWidth,
                                                        this.arrowTool.opacity, pageWidth, pageHeight, anchor, ptX, ptY, 3);
                                                annot = arrow;
                                                annot.id = annotationCounter++;
                                                annot.page = pd.absolutePage;
                                                arrow.updateBounds();
                                                addToGroup(annot, getOrCreateSection(ue3, ue3.layerId), ue3.layerId);
                                                break;
                                            }
                                        case 4:
                                            annot = createLineAnnotation(pageWidth, pageHeight, pd, false);
                                            break;
                                        case 5:
                                            annot = createLineAnnotation(pageWidth, pageHeight, pd, true);
                                            break;
                                        case 6:
                                            {
                                                StrokeTouchHandler source = this.annotationSource;
                                                // The staff's x is taken from lastScrollY.
                                                float staffX = source.lastScrollY / pageWidth;
                                                float staffY = source.touchDownY / pageHeight;
                                                float w = source.scaleFactor * AppSettings.density / pageWidth;
                                                PageAnnotations ue3 = (PageAnnotations) columnsByKey.get(pd.absolutePage);
                                                PointF origin = pd.origin;
                                                float ptX = origin.x;
                                                float ptY = origin.y;
                                                Anchor anchor = pd.document.getAnchor(pd.pageIndex);
                                                if (anchor.source.isScaled()) {
                                                    PointF scaledOrigin = pd.origin;
                                                    float density = AppSettings.density;
                                                    ptX = scaledOrigin.x / density;
                                                    ptY = scaledOrigin.y / density;
                                                }
                                                PianoStaff staff = new PianoStaff(-1, -1, ue3.layerId, staffX, staffY, w, source.beatCounter.getCount(), pageWidth, pageHeight, anchor, ptX, ptY,
                                                        3);
                                                annot = staff;
                                                annot.id = annotationCounter++;
                                                annot.page = pd.absolutePage;
                                                staff.updateBounds();
                                                addToGroup(annot, getOrCreateSection(ue3, ue3.layerId), ue3.layerId);
                                                break;
                                            }
                                        default:
                                            return;
                                    }
                                }
                            }
                            // Text labels with deferCreation set are not recorded here. All other
                            // new annotations are recorded for undo.
                            if (this.currentMode != 1 || !this.textTool.deferCreation) {
                                recordCreation(annot);
                                return;
                            }
                        }
                    } else {
                        // The freehand branch: the stroke is closed at the release point before it
                        // is used.
                        this.annotationSource.finishStroke(x, y);
                        Annotation2 lastShape = selectedShape;
                        // New strokes are added to the last shape only when it lies on this page.
                        // Otherwise a new ink annotation is made.
                        if (lastShape != null && lastShape.page == page.getAbsolutePage()) {
                            StrokeTouchHandler source = this.annotationSource;
                            if (selectedShape != null) {
                                PageData pd = page.getPageData();
                                Anchor anchor = pd.document.getAnchor(pd.pageIndex);
                                float pageWidth = pd.width;
                                float pageHeight = pd.height;
                                if (anchor.source.isScaled()) {
                                    float density = AppSettings.density;
                                    pageWidth *= density;
                                    pageHeight *= density;
                                }
                                prepareStrokeBounds(pageWidth, pageHeight, pd);
                                // When nothing remains after preparing the bounds, the point
                                // buffer is reset and the page is only invalidated.
                                if (source.activeStrokes.size() == 0) {
                                    source.pointCount = 0;
                                    invalidatePageAnnotations(pd.absolutePage);
                                } else {
                                    // Append the new strokes to the last shape drawn on this page
                                    Annotation2 oldItem = selectedShape.copy();
                                    InkAnnotation line = selectedShape;
                                    ArrayList trimmed = source.activeStrokes;
                                    ArrayList lineStrokes = line.strokes;
                                    int strokeCount = trimmed.size();
                                    for (int index = 0; index < strokeCount; index++) {
                                        InkStroke s = (InkStroke) trimmed.get(index);
                                        // Appends to the last stroke of the shape. This needs the
                                        // shape to have at least one stroke.
                                        InkStroke last = (InkStroke) ListUtils.getFromEnd(lineStrokes, 1);
                                        float width = s.width;
                                        int start;
                                        // A stroke of the same width is joined onto the last
                                        // stroke's point array. Any other width starts a new
                                        // stroke.
                                        if (width == last.width) {
                                            start = last.count;
                                            int newSize = s.count + start;
                                            float[] newPts = new float[newSize];
                                            System.arraycopy(last.points, 0, newPts, 0, start);
                                            System.arraycopy(s.points, 0, newPts, start, s.count);
                                            last.points = newPts;
                                            last.count = newSize;
                                        } else {
                                            last = new InkStroke(width, s.count);
                                            System.arraycopy(s.points, 0, last.points, 0, s.count);
                                            lineStrokes.add(last);
                                            start = 0;
                                        }
                                        Path p1 = last.path;
                                        boolean closed = line.closed;
                                        boolean newFigure = true;
                                        // Only the newly added points, from start, are added to
                                        // the existing Path. The points before them are already in
                                        // it.
                                        while (true) {
                                            int count = last.count;
                                            if (start >= count - 1) {
                                                break;
                                            }
                                            float[] pts = last.points;
                                            float px = pts[start];
                                            // Float.MAX_VALUE marks a break between figures
                                            if (px == Float.MAX_VALUE) {
                                                // For closed shapes each figure is closed back to
                                                // its previous point before the break.
                                                if (closed && start >= 2) {
                                                    p1.lineTo(pts[start - 2], pts[start - 1]);
                                                }
                                                newFigure = true;
                                            } else {
                                                float py = pts[start + 1];
                                                if (newFigure) {
                                                    p1.moveTo(px, py);
                                                    newFigure = false;
                                                } else {
                                                    int endYIndex;
                                                    // Open shapes take three points at a time for a
                                                    // cubic; the last two pairs are skipped when fewer
                                                    // than three remain. Closed shapes use a quad to the
                                                    // midpoint.
                                                    if (!closed && (endYIndex = start + 5) < count) {
                                                        float ppx = pts[start + 2];
                                                        float ppy = pts[start + 3];
                                                        start += 4;
                                                        p1.cubicTo(px, py, ppx, ppy, pts[start], pts[endYIndex]);
                                                    } else if (closed) {
                                                        float ppx = pts[start - 2];
                                                        float ppy = pts[start - 1];
                                                        p1.quadTo(ppx, ppy, (px + ppx) / 2.0F, (py + ppy) / 2.0F);
                                                    }
                                                }
                                            }
                                            start += 2;
                                        }
                                    }
                                    line.dirty = true;
                                    line.updateBounds();
                                    // The whole extension is recorded as one edit between the
                                    // state before and after.
                                    recordEdit(oldItem, selectedShape.copy(), true);
                                    source.pointCount = 0;
                                    // Finished strokes are rewound and given back to the pool, so
                                    // the pool can reuse their Paths.
                                    while (source.activeStrokes.size() > 0) {
                                        InkStroke s = (InkStroke) source.activeStrokes.remove(0);
                                        s.path.rewind();
                                        source.strokePool.release(s);
                                    }
                                    invalidatePageAnnotations(pd.absolutePage);
                                    redrawPage(pd.absolutePage);
                                }
                            }
                        } else {
                            HighlightSettings ws = this.brushState;
                            StrokeTouchHandler as = this.annotationSource;
                            int tool = this.currentMode;
                            if (tool == 2 || tool == 4 && ws.mode == 2) {
                                ArrayList strokes = as.activeStrokes;
                                if (!strokes.isEmpty()) {
                                    PageData pd = page.getPageData();
                                    Anchor anchor = pd.document.getAnchor(pd.pageIndex);
                                    float pageWidth = pd.width;
                                    float pageHeight = pd.height;
                                    if (anchor.source.isScaled()) {
                                        float density = AppSettings.density;
                                        pageWidth *= density;
                                        pageHeight *= density;
                                    }
                                    boolean highlight = this.currentMode == 4;
                                    PenSettings bs = this.penTool;
                                    prepareStrokeBounds(pageWidth, pageHeight, pd);
                                    if (strokes.size() != 0) {
                                        PointF origin = pd.origin;
                                        float ptX = origin.x;
                                        float ptY = origin.y;
                                        Anchor anchor1 = pd.document.getAnchor(pd.pageIndex);
                                        if (anchor1.source.isScaled()) {
                                            PointF scaledOrigin = pd.origin;
                                            float density = AppSettings.density;
                                            ptX = scaledOrigin.x / density;
                                            ptY = scaledOrigin.y / density;
                                        }
                                        PageAnnotations ue4 = (PageAnnotations) columnsByKey.get(pd.absolutePage);
                                        float baseWidth = ue4.baseWidth;
                                        if (baseWidth == 0.0F) {
                                            baseWidth = computeBaseWidth(pd);
                                            ue4.baseWidth = baseWidth;
                                        }
                                        // Smoothing of 1 or less, or pen with simplifyPen, turns
                                        // on the last flag of the constructor.
                                        int smoothing = highlight ? ws.smoothing : bs.smoothing;
                                        ink = new InkAnnotation(-1, -1, ue4.layerId, strokes, highlight ? ws.color : bs.color, (highlight ? ws.width : bs.width) / pageWidth * baseWidth,
                                                highlight, highlight ? ws.lineStyle : bs.lineStyle, highlight ? ws.opacity : bs.opacity, pageWidth, pageHeight, anchor1, ptX, ptY, 3, false,
                                                Settings2.simplifyPen && this.currentMode == 2 || smoothing <= 1);
                                        ink.id = annotationCounter++;
                                        ink.page = pd.absolutePage;
                                        ink.updateBounds();
                                        addToGroup(ink, getOrCreateSection(ue4, ue4.layerId), ue4.layerId);
                                        annot = ink;
                                    }
                                    if (annot != null) {
                                        recordCreation(annot);
                                    }
                                    as.pointCount = 0;
                                    while (strokes.size() > 0) {
                                        InkStroke inkStroke = (InkStroke) strokes.remove(0);
                                        inkStroke.path.rewind();
                                        as.strokePool.release(inkStroke);
                                    }
                                    invalidatePageAnnotations(page.getAbsolutePage());
                                    // With continueLastStroke, the next stroke on this page adds
                                    // to this ink instead of making a new one.
                                    if (Settings2.continueLastStroke) {
                                        selectedShape = ink;
                                    }
                                }
                            }
                        }
                        // The last shape, new or extended, is selected after the stroke.
                        InkAnnotation shape = selectedShape;
                        if (shape != null) {
                            selectAnnotation(shape, false);
                        }
                    }
                }
            }
        }
    }
}
