package unnamed;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class AnnotationEditor implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {
    public final SheetsApplication activity;
    public final TouchInterceptLayout editBarParent;
    public final ReaderController documentModel2;
    public final AnnotationToolbarController pageLayout;
    public final DelayedRunnable2 drawLayerView;
    public final ClosureTask drawableCache;
    public final DelayedRunnable2 clipboard;
    public final DelayedRunnable2 autoHideRunnable;
    public final EditText editText;
    public final StrokeTouchHandler annotationSource;
    public final SparseArray annotationsById;
    public final InputMethodManager inputMethodManager;
    public final RectSettings rectangleSettings;
    public final TextSettings textTool;
    public final EraserSettings annotationRenderer;
    public final IntList affectedPageKeys;
    public final HashMap documentCache;
    public final PageHandler handler;
    public final ArrayList selectedAnnotations;
    public final SparseArray columnsByKey;
    public final int fillColorIndex;
    public boolean locked;
    public View overlayView;
    public PageScrollState activeTool;
    public boolean dirty;
    public boolean editing;
    public boolean drawingEnabled;
    public boolean actionsChanged;
    public boolean pendingEdit;
    public TextLabel leftPageRenderer;
    public TextView textView;
    public int frameCounter;
    public EditIconToolbar editBar;
    public int beatIndex;
    public boolean toolbarHidden;
    public int currentMode;
    public View anchorView;
    public float lastScaleFactor;
    public boolean isSelected;
    public long lastTouchTime;
    public AnnotationCommandBar annotationCommandBar;
    public boolean cmdBarShown;
    public boolean resizing;
    public boolean fingerActive;
    public boolean dirtyFlag;
    public int lastSimpleShape;
    public int previousMode;
    public int activeLayer;
    public int dragHandle;
    public TextLabel boldFontStyle;
    public boolean fontSizeChanged;
    public TintableImageButton eraserButton;
    public TintableImageButton redoButton;
    public TintableImageButton undoButton;
    public AnnotationPieMenu toolbarController;
    public DocumentView toolbar;
    public DeferredAction refreshTask;
    public CommandHistory selectionState = null;
    public final ArrayList annotationList = new ArrayList<>();
    public InkAnnotation selectedShape;

    /**
     * Works out how much the text editor must scale a label to match how it is drawn on the page,
     * and stores the smaller axis factor in textTool.scale so the text keeps its aspect ratio.
     */
    public final void computeTextScale(PageData pageData, TextLabel textLabel) {
        int left = 0;
        int top = 0;
        Anchor pageLayout = pageData.song.getPageLayout(pageData.pageIndex);
        try {
            // Layout offsets apply only to an enabled, valid layout; otherwise both offsets stay
            // 0. An exception while reading the layout also leaves them at whatever was set so
            // far.
            if (pageLayout.config.isEnabled() && pageLayout.isValid()) {
                int top2;
                if (pageLayout.bounds != null) {
                    left = (int) ((pageData.offset.x + pageLayout.bounds.left) - pageLayout.bounds.right);
                } else {
                    left = 0;
                }
                if (pageLayout.bounds != null) {
                    top = (int) ((pageData.offset.y + pageLayout.bounds.top) - pageLayout.bounds.bottom);
                }
                // The two offsets are swapped here: from now on top holds the horizontal offset
                // and left the vertical one, which is how the expressions below use them.
                top2 = top;
                top = left;
                left = top2;
            } else {
                top = 0;
            }
        } catch (Exception e) {
        }
        float f = pageData.width * (pageData.offset.x - (float) top);
        float f2 = pageData.height * (pageData.offset.y - (float) left);
        // Scale modes above 1 work in whole pixels, so the fractional part is dropped.
        if (textLabel.getScaleMode() > 1) {
            f = (float) ((int) f);
        }
        if (textLabel.getScaleMode() > 1) {
            f2 = (float) ((int) f2);
        }
        // Scaled layouts ignore the offset-based size and use the label's own reference size times
        // the UI scale instead.
        if (pageLayout.config.isScaled()) {
            f = textLabel.scaleY * AppSettings.uiScale * pageData.width;
            f2 = textLabel.uniformScale * AppSettings.uiScale * pageData.height;
        }
        // Mode 0 with a positive reference size scales by page size over reference size, e.g. a
        // 1200 wide page and 600 reference width gives 2.0; any other case starts at 1.0.
        float f3 = (textLabel.refWidth <= 0.0f || textLabel.getScaleMode() != 0) ? 1.0f : pageData.width / textLabel.refWidth;
        float f4 = (textLabel.refHeight <= 0.0f || textLabel.getScaleMode() != 0) ? 1.0f : pageData.height / textLabel.refHeight;
        if (textLabel.scaleY > 0.0f) {
            f3 = f / (textLabel.scaleY - ((float) top));
        }
        if (textLabel.uniformScale > 0.0f) {
            f4 = f2 / (textLabel.uniformScale - ((float) left));
        }
        // Using the smaller factor keeps text inside both dimensions, e.g. factors 2.0 and 1.5
        // give 1.5.
        float min = Math.min(f3, f4);
        textTool.scale = min;
        textTool.scaleX = f3;
        textTool.scaleY = f4;
    }

    /**
     * True only while a text annotation is being edited; beginTextEdit sets the target.
     */
    public final boolean hasTextTarget() {
        return textTool.target != null;
    }

    /**
     * Any pending recent-item highlight is cleared first so the pie menu shows the new thickness
     * as current.
     */
    public final void setRectStrokeWidth(int i) {
        refreshPendingItem();
        rectangleSettings.width = i;
        rectangleSettings.paint.setStrokeWidth((float) i);
        AnnotationPieMenu annotationPieMenu = toolbarController;
        annotationPieMenu.rectThicknessItem.setText(String.valueOf(i));
        // Only redraw the pie menu when the rectangle submenu is the one on screen.
        if (annotationPieMenu.pieMenu.getCurrentMenu() == annotationPieMenu.rectItem.subMenu) {
            annotationPieMenu.pieMenu.invalidate();
        }
    }

    /**
     * The bar is inflated and positioned only the first time; later calls just refresh its
     * contents and leave its position as it was.
     */
    public final void showCommandBar(int i, int i2) {
        if (annotationCommandBar == null) {
            annotationCommandBar = new AnnotationCommandBar(this,
                    getActivityContext().getLayoutInflater().inflate(R.layout.ann_cmd_bar, editBarParent).findViewById(R.id.cmdBarLayout));
            annotationCommandBar.show(i, i2);
        } else {
            annotationCommandBar.refresh();
        }
        cmdBarShown = true;
        // The overlay would cover the command bar, so it is hidden whenever the bar is shown.
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Places the edit bar centred under the screen bounding box of all selected annotations,
     * clamped inside the visible area; hides it when nothing selected is on screen.
     */
    public final void updateEditBar() {
        // Runs only in mode 0, and when the bar already exists it still runs so an empty selection
        // can hide it.
        if (currentMode == 0 && (selectedAnnotations.size() > 0 || editBar != null)) {
            if (editBar == null) {
                LinearLayout layout = getActivityContext().getLayoutInflater()
                        .inflate(R.layout.annotation_edit_bar, editBarParent)
                        .findViewById(R.id.edit_bar_layout);
                editBar = new EditIconToolbar(this, layout);
            }
            float i;
            editBar.setIconsVisible(true);
            editBar.nudgeIcon.setVisibility(activeTool == null ? View.VISIBLE : View.GONE);
            if (selectedAnnotations.size() > 0) {
                boolean z = false;
                for (Object item : selectedAnnotations) {
                    // A marked annotation anywhere in the selection hides copy and cut for the
                    // whole selection.
                    if (((Annotation2) item).marked) {
                        z = true;
                        break;
                    }
                }
                editBar.copyIcon.setVisibility(z ? View.GONE : View.VISIBLE);
                editBar.cutIcon.setVisibility(z ? View.GONE : View.VISIBLE);
                i = editBar.measureWidth();
                float height = editBar.toolbar.getHeight();
                PageLayoutManager pageLayoutManager = documentModel2;
                float f = pageLayoutManager.screenSize.x;
                float f2 = pageLayoutManager.screenSize.y;
                int i2 = 0;
                // Start the min corner at Float.MAX_VALUE and the max corner at 0 so the first
                // visible annotation sets both.
                float f3 = Float.MAX_VALUE;
                float f4 = Float.MAX_VALUE;
                float f5 = 0.0f;
                float f6 = 0.0f;
                for (Object item : selectedAnnotations) {
                    Annotation2 annotation22 = (Annotation2) item;
                    PageView pageView = pageLayoutManager.getPageView(findNearestPageIndex(annotation22));
                    // Skip annotations whose page view is entirely off screen; they must not
                    // stretch the bounding box.
                    if (pageView != null && (float) pageView.getTop() <= f2 && pageView.getBottom() >= 0 && ((float) pageView.getLeft()) <= f && pageView.getRight() >= 0) {
                        PageData pageData = pageView.getPageData();
                        Song songVar = pageData.song;
                        RectF rectF = pageData.cropBounds;
                        if (songVar != null) {
                            Anchor pageLayout = songVar.getPageLayout(pageData.pageIndex);
                            float f7 = pageData.width;
                            float f8 = pageData.height;
                            if (pageLayout.config.isScaled()) {
                                f7 = pageData.width * AppSettings.uiScale;
                            }
                            if (pageLayout.config.isScaled()) {
                                f8 = pageData.height * AppSettings.uiScale;
                            }
                            // In mode 0 the page-to-annotation factor replaces the page size, as
                            // in computeTextScale.
                            if (annotation22.getScaleMode() == 0) {
                                f7 = (annotation22.refWidth <= 0.0f || annotation22.getScaleMode() != 0) ? 1.0f : pageData.width / annotation22.refWidth;
                            }
                            if (annotation22.getScaleMode() == 0) {
                                f8 = (annotation22.refHeight <= 0.0f || annotation22.getScaleMode() != 0) ? 1.0f : pageData.height / annotation22.refHeight;
                            }
                            float zoom = pageView.getZoom();
                            // Page coordinates become screen coordinates: scale to page size,
                            // subtract the crop origin, apply zoom, then add the page view's
                            // offset.
                            float left = ((((annotation22.getX() * f7) - rectF.left) * zoom) + ((float) pageView.getLeft()));
                            float top = ((((annotation22.getY() * f8) - rectF.top) * zoom) + ((float) pageView.getTop()));
                            // matrix[2] and matrix[5] are used as the far x and y of the
                            // annotation; with no matrix they count as 0.
                            float left2 = ((((annotation22.matrix != null ? annotation22.matrix[2] : 0.0f) * f7) - rectF.left) * zoom) + ((float) pageView.getLeft());
                            float top2 = ((zoom * (((annotation22.matrix != null ? annotation22.matrix[5] : 0.0f) * f8) - rectF.top)) + ((float) pageView.getTop()));
                            if (left < f3) {
                                f3 = left;
                            }
                            if (top < f4) {
                                f4 = top;
                            }
                            if (left2 > f5) {
                                f5 = left2;
                            }
                            if (top2 > f6) {
                                f6 = top2;
                            }
                            i2 = 1;
                        } else {
                            i2 = 1;
                        }
                    }
                }
                // No selected annotation has a page view on screen, so there is nowhere to anchor
                // the bar.
                if (i2 == 0) {
                    editBar.hide();
                    return;
                }
                // The page container's top padding or the alternate toolbar height shifts pages
                // down, so the selection box is moved by the same amount.
                if (AppSettings.largeLayout) {
                    f4 += (float) pageLayoutManager.container.getPaddingTop();
                    f6 += (float) pageLayoutManager.container.getPaddingTop();
                } else if (Settings2.altToolbar) {
                    f4 += (float) this.pageLayout.getIconSize();
                    f6 += (float) this.pageLayout.getIconSize();
                }
                // Centre the bar below the selection, then keep it inside the visible area
                float f10 = (f3 + f5) / 2.0f - (i / 2.0f);
                // The bar sits 20 scaled pixels below the selection bottom, e.g. a bottom at 400
                // with uiScale 2 gives 440.
                float f11 = AppSettings.uiScale * 20.0f + f6;
                float minX = AppSettings.uiScale * 5.0f;
                float f12 = f - i - minX;
                View collapse = this.pageLayout.toolbarViews.collapse;
                // The upper limit leaves room for the collapse view when it exists.
                float f9 = (10.0f * AppSettings.uiScale) + (collapse != null ? (float) collapse.getHeight() : 0.0f);
                float maxY = f2 - height - (5.0f * AppSettings.uiScale);
                if (f10 > f12 || f10 < minX || f11 > maxY || f11 < f9) {
                    if (f10 < minX) {
                        f10 = minX;
                    }
                    if (f10 > f12) {
                        f10 = f12;
                    }
                    // If the bar would fall off the bottom and the selection top is on screen, it
                    // is flipped above the selection instead.
                    if (f11 > maxY && f4 <= f2) {
                        f11 = f4 - height - AppSettings.uiScale * 20.0f;
                    }
                    if (f11 < f9 && f6 >= f9) {
                        f11 = f9;
                    }
                    // Any adjustment means the bar overlaps the preferred spot, so a delayed hide
                    // is scheduled.
                    pageLayoutManager.pagesView.scheduleHide(drawLayerView);
                }
                editBar.toolbar.setTranslationX(f10);
                editBar.toolbar.setTranslationY(f11);
                editBar.updateEditIcon();
                return;
            }
            editBar.hide();
        }
    }

    public final boolean isTextInputMode() {
        return currentMode == 3 && beatIndex == 2;
    }

    /**
     * All deletions go into one undo group: the first command starts it and the rest join it, so
     * one undo restores the whole selection.
     */
    public final void deleteSelectedAnnotations() {
        selectedShape = null;
        for (int i = 0; i < selectedAnnotations.size(); i++) {
            Annotation2 annotation2 = (Annotation2) selectedAnnotations.get(i);
            int findNearestPageIndex = findNearestPageIndex(annotation2);
            PageAnnotations pageAnnotations = (PageAnnotations) columnsByKey.get(findNearestPageIndex);
            if (pageAnnotations != null) {
                AnnotationGroup findGroup = pageAnnotations.annotationStore.findGroup(annotation2.layerId);
                if (findGroup != null) {
                    AnnotationCommand annotationCommand = new AnnotationCommand("Create", "Delete", annotation2, annotation2);
                    if (i == 0) {
                        selectionState.startGroup(annotationCommand);
                    } else {
                        selectionState.addToGroup(annotationCommand);
                    }
                    // The index is read before removal because the layers adapter needs the old
                    // position.
                    int indexOf = findGroup.annotations.indexOf(annotation2);
                    findGroup.removeAt(indexOf);
                    // A deleted file annotation's resolved path is recorded in annotationList.
                    trackMediaFile(annotation2);
                    annotationsById.remove(annotation2.id);
                    if (toolbar != null) {
                        if (indexOf >= 0) {
                            toolbar.layersAdapter.adapterUpdater.onRemoved(findNearestPageIndex, annotation2.layerId, indexOf);
                        }
                    }
                    pageAnnotations.needsRefresh = true;
                }
            }
        }
        // The selection is cleared only after every annotation has been removed from its page.
        selectedAnnotations.clear();
        refreshAll();
        updateMenuState();
    }

    /**
     * Order matters: the editor is styled and sized before it is attached, and listeners are added
     * before focus is requested so onFocusChange sees the new target.
     */
    public final void beginTextEdit(final PageView pageViewBase, Annotation2 annotation2, boolean z) {
        PageData pageData = pageViewBase.getPageData();
        TextLabel textAnnotation = (TextLabel) annotation2;
        if (editText.getVisibility() != View.VISIBLE) {
            editText.setVisibility(View.VISIBLE);
        }
        editText.setTypeface(textAnnotation.typeface);
        if (textAnnotation.alignment == 1) {
            editText.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (textAnnotation.alignment == 2) {
            editText.setGravity(Gravity.RIGHT);
        } else {
            editText.setGravity(Gravity.LEFT);
        }
        computeTextScale(pageData, textAnnotation);
        editText.setTextSize(0, (textAnnotation.textPaint.getTextSize() * textTool.scale) * pageViewBase.getZoom());
        editText.setMinimumHeight((int) (((float) textAnnotation.getScaledTextSize(getPageScaleFactor(textAnnotation))) + 50.0f));
        editText.setMinimumWidth((int) (lastScaleFactor = ((textAnnotation.textPaint.measureText("w") * textTool.scale) * pageViewBase.getZoom())));
        int i = Color.argb(textTool.getAlpha(), Color.red(textTool.color), Color.green(textTool.color), Color.blue(textTool.color));
        // XOR with 0xFFFFFF inverts the red, green and blue bytes and leaves alpha, e.g. opaque
        // black 0xFF000000 becomes opaque white 0xFFFFFFFF.
        editText.setTextColor(AppSettings.invertColors ? i ^ 0xFFFFFF : i);
        // The label's own text is hidden while the EditText shows it, so the text is not drawn
        // twice.
        textAnnotation.textHidden = true;
        editText.setText(textAnnotation.text);
        textTool.target = textAnnotation;
        textTool.isNew = z;
        layoutTextEditor(true);
        // The EditText may still belong to another parent; a view can have only one parent, so it
        // is detached before being added to the container.
        if (!(editText.getParent() == null || editText.getParent() == documentModel2.container)) {
            try {
                ((ViewGroup) editText.getParent()).removeView(editText);
            } catch (Exception e) {

            }
        }
        if (editText.getParent() != documentModel2.container) {
            documentModel2.container.addView(editText);
        }
        editText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        editText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        editText.setSelection(editText.length());
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        editText.requestFocus();
        KeyboardUtils.observeKeyboard(getActivityContext(), this);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        cancelPendingRefresh();
        if (activeTool != null) {
            activeTool.refresh();
        }
    }

    /**
     * Adds every annotation on the page that the point hits to touchedAnnotations and highlights
     * it; each annotation is added at most once.
     */
    public final void markTouchedAnnotations(float f, float f2, PageView pageViewBase) {
        int i2 = pageViewBase.getPageData().key;
        PageAnnotations pageAnnotations = (PageAnnotations) columnsByKey.get(i2);
        if (pageAnnotations != null) {
            PageData pageData = pageViewBase.getPageData();
            Anchor pageLayout = pageData.song.getPageLayout(pageViewBase.getPageData().pageIndex);
            AnnotationIterator it = pageAnnotations.annotationStore.iterateAnnotations();
            while (it.hasNext()) {
                Annotation2 annotation2 = it.next();
                float f5 = pageData.width;
                float f6 = pageData.height;
                if (annotation2.hitCount > 0 && pageLayout.config.isScaled()) {
                    f5 *= AppSettings.uiScale;
                    f6 *= AppSettings.uiScale;
                }
                float f3;
                float f4;
                if (annotation2.getScaleMode() == 0) {
                    f3 = f / (pageData.width / annotation2.refWidth);
                    f4 = f2 / (pageData.height / annotation2.refHeight);
                } else {
                    f3 = f / f5;
                    f4 = f2 / f6;
                }
                if (!annotationSource.touchedAnnotations.contains(annotation2)) {
                    // Tolerance is in screen pixels and is divided by the page size to match the
                    // normalised hit coordinates.
                    float f8 = annotationRenderer.tolerance * AppSettings.uiScale;
                    if (annotation2.hitTest(f3, f4, f8 / f5, f8 / f6)) {
                        annotationSource.touchedAnnotations.add(annotation2);
                        annotation2.highlighted = true;
                    }
                }
            }
        }
    }

    public final boolean isEraserMode() {
        return annotationRenderer.mode == 1;
    }

    /**
     * Moves every selected annotation that is being dragged; z marks the end of the drag, which
     * ends dragging, commits each change and refreshes affected pages.
     */
    public final void moveSelection(float f, float f1, boolean z, PageView pageView) {
        ArrayList list = selectedAnnotations;
        int size = list.size();
        boolean hasRedrawPages = false;
        SparseBooleanArray pages = null;
        for (int i = 0; i < size; i++) {
            Annotation2 annotation = (Annotation2) list.get(i);
            if (!annotation.dragging) {
                continue;
            }
            // Type 6 subtype 6 annotations need their pages redrawn, collected here and done in a
            // delayed task.
            if (annotation.type == 6 && annotation.subtype == 6) {
                if (pages == null) {
                    pages = new SparseBooleanArray();
                }
                pages.put(annotation.pageNum, true);
                hasRedrawPages = true;
            }
            PageData pageData = documentModel2.findPageData(annotation.pageNum);
            if (pageData != null) {
                if (z) {
                    annotation.dragging = false;
                }
                float dx;
                float scaleY;
                if (annotation.getScaleMode() == 0) {
                    dx = f / (pageData.width / annotation.refWidth);
                    scaleY = pageData.height / annotation.refHeight;
                } else {
                    Anchor pageLayout = pageData.song.getPageLayout(pageData.pageIndex);
                    float scaleX = pageData.width;
                    scaleY = pageData.height;
                    if (pageLayout.config.isScaled()) {
                        scaleX *= AppSettings.uiScale;
                        scaleY *= AppSettings.uiScale;
                    }
                    dx = f / scaleX;
                }
                annotation.moveBy(dx, f1 / scaleY, dragHandle, z);
                if (AppSettings.liveHighlights && annotation.type == 2) {
                    pageView.setRedrawHighlights(true);
                }
                if (z) {
                    commitAnnotationChange(annotation);
                    for (int i2 = 0; i2 < affectedPageKeys.size; i2++) {
                        PageAnnotations pageAnnotations = (PageAnnotations) columnsByKey.get(affectedPageKeys.get(i2));
                        if (pageAnnotations != null) {
                            pageAnnotations.needsRefresh = true;
                        }
                    }
                }
            }
        }
        if (hasRedrawPages) {
            // Each move restarts the 850 ms timer, so the redraw runs only after movement pauses.
            if (refreshTask == null) {
                handler.postDelayed(refreshTask = new DeferredAction(6, this, pages), 850L);
            } else {
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 850L);
            }
        }
        if (z) {
            notifyAnnotationsChanged();
            fingerActive = false;
            dragHandle = 0;
            updateEditBar();
            // The task is dropped at the end of a drag so the next drag posts a fresh one.
            refreshTask = null;
        }
    }

    public final void showToolbar(float f, float f1) {
        if (toolbar == null) {
            createToolbar();
            toolbar.show((int) f, (int) f1);
        } else {
            toolbar.refresh();
        }
        PageLayoutManager pageLayoutManager = documentModel2;
        int layoutMode = pageLayoutManager.layoutMode;
        if (layoutMode != 0 && layoutMode != 1) {
            toolbar.scrollToPage(pageLayoutManager.viewState.pageIndex);
        }
    }

    /**
     * Only file annotations whose source kind is not 2 are recorded, and each resolved path only
     * once.
     */
    public final void trackMediaFile(Annotation2 annotation) {
        if (annotation.type == 3) {
            FileReference source = ((FileAnnotation) annotation).source;
            if (source.kind != 2) {
                String path = FileHelper.resolvePath(source.path);
                if (!annotationList.contains(path)) {
                    annotationList.add(path);
                }
            }
        }
    }

    public final boolean isSelectMode() {
        return annotationRenderer.mode == 2;
    }

    /**
     * Releases every page's annotations and, when PDF annotations are on, closes cached PDF pages
     * and documents and deletes cached copies under the cache directory.
     */
    public final void clearAnnotations(SparseArray sparseArray) {
        if (Settings2.pdfAnnotations) {
            for (int i = 0; i < sparseArray.size(); i++) {
                PageAnnotations pageAnnotations = (PageAnnotations) sparseArray.valueAt(i);
                for (int i2 = 0; i2 < ((ArrayList) pageAnnotations.annotationStore.groups).size(); i2++) {
                    AnnotationGroup annotationGroup = (AnnotationGroup) ((ArrayList) pageAnnotations.annotationStore.groups).get(i2);
                    int count = annotationGroup.annotations.size();
                    for (int i3 = 0; i3 < count; i3++) {
                        Annotation2 annotation = annotationGroup.getAnnotation(i3);
                        if (annotation.marked) {
                            if (annotation.renderer != null) {
                                annotation.renderer.setActive(false);
                            }
                            // After removal the next item moves into slot i3, so the index and
                            // count step back to revisit that slot.
                            annotationGroup.removeAt(i3);
                            count--;
                            i3--;
                        }
                        annotation.renderer = null;
                    }
                }
            }
            synchronized (documentCache) {
                BaseActivity activity = getActivityContext();
                for (SparseArray keyAt : (Collection<SparseArray>) documentCache.values()) {
                    int size = keyAt.size();
                    String cacheDirectoryPath = FileHelper.getCacheDirectoryPath(activity, false);
                    for (int i6 = 0; i6 < size; i6++) {
                        PageAnnotationCache pageAnnotationCache = (PageAnnotationCache) keyAt.valueAt(i6);
                        if (pageAnnotationCache.page != null) {
                            pageAnnotationCache.page.M();
                        }
                        if (pageAnnotationCache.document != null) {
                            // Only files inside the app cache directory are deleted; documents
                            // elsewhere are just closed.
                            if (pageAnnotationCache.document.e.startsWith(cacheDirectoryPath)) {
                                new File(pageAnnotationCache.document.e).delete();
                            }
                            PdfLibrary.close(pageAnnotationCache.document);
                        }
                    }
                }
            }
            documentModel2.releaseNativeResources();
        }
        sparseArray.clear();
        // columnsByKey is cleared too when a different array was passed in.
        if (sparseArray != columnsByKey) {
            columnsByKey.clear();
        }
        synchronized (documentCache) {
            documentCache.clear();
        }
    }

    public final void showSaveError() {
        BaseActivity activity = getActivityContext();
        if (activity != null && !activity.isFinishing()) {
            DialogBuilder showOkDialog = AppUtils.showOkDialog(activity, activity.getString(R.string.ann_save_error), null);
            if (showOkDialog != null) {
                ActionCallback callback = new ActionCallback(activity, 0);
                ((DialogParams) showOkDialog.params).dismissListener = callback;
                showOkDialog.show();
            }
        }
    }

    public final void repositionCommandBar() {
        if (!AppSettings.largeLayout) {
            PageLayoutManager pageLayoutManager = documentModel2;
            if (pageLayoutManager.getPageView(pageLayoutManager.viewState.pageIndex) != null) {
                if (Settings2.altToolbar) {
                    if (pageLayoutManager.pagesView.getTranslationY() == 0.0f) {
                        pageLayoutManager.pagesView.setTranslationY((float) this.pageLayout.getIconSize());
                    }
                } else if (pageLayoutManager.pagesView.getTranslationY() > 0.0f) {
                    pageLayoutManager.pagesView.setTranslationY(0.0f);
                }
                updateEditBar();
            }
        }
    }

    public final boolean isFreehandMode() {
        return currentMode == 3 && beatIndex == 0;
    }

    /**
     * Starts the text edit deferred in leftPageRenderer, then clears the pending state even if its
     * page is no longer on screen.
     */
    public final void startPendingEdit() {
        if (pendingEdit) {
            TextLabel textLabel = leftPageRenderer;
            PageView pageView = documentModel2.getPageView(textLabel.pageNum);
            if (pageView != null) {
                beginTextEdit(pageView, textLabel, false);
            }
            leftPageRenderer = null;
            pendingEdit = false;
        }
    }

    public final void showStylusModeLabel() {
        BaseActivity activity = getActivityContext();
        if (textView == null) {
            textView = activity.getLayoutInflater().inflate(R.layout.stylus_mode_layout, editBarParent)
                    .findViewById(R.id.tvStylusMode);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            layoutParams.topMargin = (int) (50.0f * AppSettings.uiScale);
        } else {
            textView.setText(activity.getString(R.string.stylus_mode_active));
        }
        textView.setVisibility(View.VISIBLE);
        resizing = false;
    }

    /**
     * activeLayer is reset to -1 before notifying so the rebound item no longer shows as pending.
     */
    public final void refreshPendingItem() {
        final int i = activeLayer;
        if (i >= 0) {
            activeLayer = -1;
            if (annotationCommandBar != null) {
                CommandBarAdapter adapter = (CommandBarAdapter) annotationCommandBar.recyclerView.getAdapter();
                int positionForItem = adapter.getPositionForItem((long) i);
                if (positionForItem != -1) {
                    adapter.notifyItemChanged(positionForItem);
                }
            }
            toolbarController.updateRecentItem(i);
        }
    }

    public final boolean isSignatureMode() {
        return currentMode == 7;
    }

    public final void refreshAll() {
        updateEditBar();
        invalidateAllChildViews();
    }

    /**
     * In idle mode each call restarts the idle timer, so hiding happens only after idleSeconds
     * without a new call.
     */
    public final void scheduleDelayedHide() {
        isSelected = false;
        if (Settings2.idleMode) {
            editBarParent.removeCallbacks(clipboard);
            editBarParent.postDelayed(clipboard, ((long) Settings2.idleSeconds) * 1000);
        }
    }

    /**
     * On first focus a copy of the target is saved as the pre-edit state; on focus loss the edit
     * is committed unless drawingEnabled was set, and that flag is reset either way.
     */
    @Override
    public final void onFocusChange(View view, boolean z) {
        if (view == editText && textTool.target != null) {
            if (z && !editing) {
                dirty = false;
                editing = true;
                boldFontStyle = (TextLabel) textTool.target.copy();
            } else if (editing && !z) {
                if (!drawingEnabled) {
                    commitTextEdit();
                }
                drawingEnabled = false;
            }
        }
    }

}
