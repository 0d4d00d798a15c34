package unnamed;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public final class SettingsHostActivity implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {
    public final ReaderController documentModel2;
    public final ClosureTask drawableCache;
    public boolean toolbarVisible;
    public final EditText editText;
    public final SheetsApplication activity;
    public final TouchInterceptLayout editBarParent;
    public final DelayedRunnable2 autoHideRunnable;
    public final HighlightSettings brushState;
    public final PenSettings penTool;
    public final TextSettings textTool;
    public final StampSettings fontStyle;
    public final LineSettings ellipseTool;
    public final LineSettings colorSettings;
    public final RectSettings eraseOptions;
    public final CrescendoSettings annotationStore;
    public final EraserSettings annotationRenderer;
    public final ArrowSettings arrowTool;
    public AnnotationHost toolbar;
    public AnnotationPieMenu toolbarController;
    public int currentMode;
    public int pageIndex;
    public final SparseArray annotationsById;
    public EditIconToolbar editBar;
    public CommandHistory selectionState = null;
    public ProgressDialog loadingDialog;
    public View overlayView;
    public TextView textView;
    public final AnnotationToolbarController pageLayout;
    public final StrokeTouchHandler annotationSource;
    public TintableImageButton eraserButton;
    public PageScrollState activeTool;
    public TintableImageButton undoButton;
    public TintableImageButton redoButton;
    public TintableImageButton highlightButton;
    public float startX;
    public float startY;
    public boolean dirty;
    public boolean enabled;
    public boolean autoScrollEnabled;
    public boolean actionsChanged;
    public int beatIndex;
    public boolean isDragging;
    public boolean awaitingSecondTap;
    public InkAnnotation selectedShape;
    public boolean dirty3;
    public boolean marqueeMode;
    public int lastSimpleShape;
    public boolean fingerActive;
    public boolean eraserMode;
    public final SparseArray columnsByKey;
    public final HashMap annotationMap;
    public final HashMap documentCache;
    public final ArrayList selectedAnnotations;
    public final int fillColorIndex;
    public int previousMode;
    public boolean drawingEnabled;
    public boolean isMovingPoint;
    public boolean dirtyFlag;
    public boolean drawing2;
    public boolean annotationVisible;
    public boolean marqueeMode2;
    public boolean eraserMode2;
    public TextLabel activeTextAnnotation;
    public TextLabel boldFontStyle;
    public boolean resizing;
    public boolean animationRunning;

    public final void setPenDashed(boolean dashed) {
        refreshPendingItem();
        penTool.dashed = dashed;

        // The dash length is 4.7 times the stroke width. For example, width 3 gives 14.1.
        AppUtils.setDashStyle((this.penTool.dashed) ? 3 : 1, penTool.paint, penTool.paint.getStrokeWidth() * 4.7f);
        toolbarController.dashedItem.checked = dashed;

        if (toolbarController.menuView.getCurrentMenu() == toolbarController.penWidthItem.menu) {
            toolbarController.menuView.invalidate();
        }

        // Clearing selectedShape makes the next stroke use the new pen settings.
        selectedShape = null;
    }

    /**
     * Draws every visible annotation of one page onto the canvas. The canvas scale is switched
     * only when an annotation's relative scale differs from the previous one, so a run of
     * annotations with the same scale shares one save/scale pair. Any exception ends drawing for
     * the page without reaching the caller.
     */
    public final void drawAnnotations(Canvas canvas, PageView pv, PageAnnotations cache, PageData pageData, boolean applyColorFilter, int viewOffsetX, int viewOffsetY, boolean excludeFlagged, boolean onlyFlagged)
    {
        // Zero means no extra scale is applied. The first annotation that needs scaling therefore
        // always differs from this value and triggers a save.
        float scaleX = 0.0f;
        float scaleY = 0.0f;
        // Tracks whether a canvas.save() is open. Every save must be matched by exactly one
        // restore, here or after the loops.
        boolean scaled = false;
        try {
            int count = ((ArrayList) cache.annotations.groups).size();
            float songScaleX = pageData.scaleX;
            float songScaleY = pageData.scaleY;
            PointF offset = pageData.offset;
            float offsetX = offset.x - viewOffsetX;
            float offsetY = offset.y - viewOffsetY;
            Anchor anchor = pageData.song.getAnchor(pageData.anchorIndex);

            for (int i = 0; i < count; ++i) {
                AnnotationGroup column = cache.annotations.getGroup(i);
                if (!column.visible) continue;

                int rowCount = column.annotations.size();
                for (int j = 0; j < rowCount; ++j) {
                    Annotation2 anno = column.getAnnotation(j);
                    // With excludeFlagged set, only flagged annotations are drawn. With
                    // onlyFlagged set, only unflagged ones are drawn. If both are false,
                    // everything is drawn.
                    if ((excludeFlagged && !anno.flagged) || (onlyFlagged && anno.flagged))
                        continue;

                    // Sizing modes above 1 snap the offset to whole pixels. Lower modes keep the
                    // fractional offset.
                    float adjustedX = anno.getSizingMode() > 1 ? (int) (offsetX * pageData.scaleX) : offsetX * pageData.scaleX;
                    float adjustedY = anno.getSizingMode() > 1 ? (int) (offsetY * pageData.scaleY) : offsetY * pageData.scaleY;

                    // Anchored annotations are placed by their own coordinates
                    if (anno.anchorMode > 0 && anchor.source.isDensityScaled()) {
                        adjustedX = pageData.scaleX * (anno.anchorX * AppSettings.density);
                        adjustedY = anno.anchorY * AppSettings.density * pageData.scaleY;
                    }

                    EraserSettings eraserSettings = annotationRenderer;
                    // With the colour filter on, type 2 annotations whose opaque colour is not -1
                    // fall through to the ink-only branch. Everything else takes the full draw
                    // path.
                    if (!applyColorFilter || anno.type != 2 || ColorUtils.setColorAlpha(anno.getColor(), 255) == -1) {
                        // The scale is relative to the page scale the annotation was created at.
                        // For example, song scale 1.5 over base 0.75 gives 2.0. Zero means no
                        // rescale, used for sizing modes other than 0 or an unset base.
                        float currentScaleX = anno.baseScaleX > 0.0f && anno.getSizingMode() == 0 ? songScaleX / anno.baseScaleX : 0.0f;
                        float currentScaleY = anno.baseScaleY > 0.0f && anno.getSizingMode() == 0 ? songScaleY / anno.baseScaleY : 0.0f;

                        if (currentScaleX != scaleX || currentScaleY != scaleY) {
                            // Closes the previous scale before a different one is applied, so
                            // scales never stack.
                            if (scaled) {
                                canvas.restore();
                                scaled = false;
                            }

                            // Both factors must be non-zero, because a zero factor would collapse
                            // the drawing.
                            if (currentScaleX != 0 && currentScaleY != 0) {
                                canvas.save();
                                canvas.scale(currentScaleX, currentScaleY);
                                scaled = true;
                            }

                            scaleX = currentScaleX;
                            scaleY = currentScaleY;
                        }

                        anno.draw(canvas, annotationSource.paintFill, annotationSource.paintHighlight, currentMode == 0, false, pv, adjustedX, adjustedY, viewOffsetX, viewOffsetY, (Paint) eraserSettings.paint);
                    } else if (anno.isInk) {
                        ((InkAnnotation) anno).drawInk(canvas, adjustedX, adjustedY, viewOffsetX, viewOffsetY, (Paint) eraserSettings.paint);
                    }
                }
            }

            // Closes the last open scale so the caller gets the canvas back in its original state.
            if (scaled)
                canvas.restore();
        } catch (Exception ignored) {

        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        TextSettings textTool = this.textTool;
        TextLabel label = textTool.editingAnnotation;
        if (label != null) {
            dirty = true;
            String text = label.text = s.toString();
            // The -1 limit keeps trailing empty strings, so text ending in a line break produces
            // an empty last line.
            label.lines = label.lineBreakPattern.split(text, -1);
            label.needsLayout = true;
            textTool.editingAnnotation.updateLayout(true, false);
            layoutTextEditor(false);
            invalidatePageAnnotations(textTool.editingAnnotation.pageIndex);
            cancelPendingRefresh();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public final void addAnnotationToPage(int pageIndex, Annotation2 annotation) {
        int columnKey = findNearestPageIndex(annotation);
        PageAnnotations cache = (PageAnnotations) columnsByKey.get(columnKey);
        if (cache == null || cache.annotations == null) {
            Log.d("mbs_pro", "addAnnotation called but PageViewData for page " + columnKey + " has no annotations");
        } else {
            insertAnnotation(annotation, true, true, -1, getOrCreateSection(cache, pageIndex), pageIndex);
        }
    }

    public final void positionTextEditor() {
        TextLabel anno = textTool.editingAnnotation;
        if (anno == null) return;

        int pageIndex = anno.pageIndex;
        ReaderController model = documentModel2;
        PageView pageView = model.getPageView(pageIndex);
        if (pageView == null) return;

        PageData pageData = pageView.getPageData();
        if (pageData == null || pageData.song == null) return;

        Anchor anchor = pageData.song.getAnchor(pageData.anchorIndex);
        if (anchor == null || anchor.bounds == null) return;

        // Calculate the y position of where the anno is in the page
        float y = anno.bounds.bottom - anchor.bounds.top;
        if (anchor.source.isDensityScaled())
            y *= pageData.scaleY * AppSettings.density;
        else
            y *= pageData.scaleY;
        y *= pageView.getZoom();
        y += pageView.getTop();

        // Whether the annotation is currently in 1st or 2nd pane
        boolean isSecondPane = model.isSecondPane;

        // Figure out threshold for forcing a scroll based on y position
        // depends on the screen size and on the pane
        boolean isSmallScreen = (model.getActivity().getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE;

        // The annotation is treated as hidden by the keyboard once it passes this fraction of the
        // screen height. The limit is lower for small screens and for the second pane.
        float threshold;
        if (isSmallScreen) {
            threshold = (isSecondPane) ? 0.45f : 0.55f;
        } else {
            threshold = (isSecondPane) ? 0.52f : 0.65f;
        }

        // Get the size of the action toolbar
        float toolbarHeight;
        if (!Settings2.toolbarEnabled || AppSettings.toolbarHidden) {
            toolbarHeight = 0.0f;
        } else {
            if (pageLayout != null) {
                toolbarHeight = pageLayout.getIconSize();
            } else {
                toolbarHeight = (int) (36f * AppSettings.density);
            }
        }

        float screenHeight = model.screenSize.y;
        if (y >= screenHeight * threshold) {
            // Shift the EditText and the toolbar up so the edited text stays visible
            startY = (0.95f - threshold) * screenHeight;
            editText.setTranslationY(editText.getTranslationY() - startY - toolbarHeight);
            model.toolbarView.setTranslationY(-startY);
            autoScrollEnabled = true;
        } else {
            startY = 0.0f;
            // Restores the editor to startX and moves the toolbar back down by its height.
            editText.setTranslationY(startX);
            model.toolbarView.setTranslationY(toolbarHeight);
            autoScrollEnabled = false;
        }

        annotationVisible = true;
    }

    public final void setPenOpacity(final int opacity) {
        refreshPendingItem();

        penTool.opacity = opacity;
        penTool.paint.setAlpha(penTool.getAlpha());

        toolbarController.opacityItem.setValue(String.valueOf(opacity));

        if (toolbarController.menuView.getCurrentMenu() == toolbarController.penWidthItem.menu) {
            toolbarController.menuView.invalidate();
        }

        selectedShape = null;
    }

    /**
     * Saves tool settings and page annotations, then runs closingCallback once nothing remains to
     * be saved. The toolbarVisible flag doubles as a re-entry guard while a save is running. It is
     * reset on the synchronous path here; the background tasks take over in the other paths.
     */
    public final void saveAndClose(final boolean deleteAllUnflagged, final Runnable closingCallback, final boolean isAutoClosing) {
        if (toolbarVisible) {
            return;
        }

        final ReaderController model = this.documentModel2;
        if (model == null) {
            showSaveError();
            return;
        }

        // Retry later while an interaction is still in progress
        if (isAutoClosing) {
            if (this.annotationSource.strokeActive || this.resizing || this.animationRunning || (this.editBar != null && this.editBar.busy)) {
                this.editBarParent.postDelayed(this.autoHideRunnable, 500L);
                return;
            }
        }

        // Scrolling, flinging, zooming, snapping or page turns also postpone the close by 500 ms.
        // This applies whether or not it is an auto-close.
        if (this.activeTool != null && (this.activeTool.scrollInProgress || this.activeTool.flingInProgress || this.activeTool.zoomInProgress || this.activeTool.snapInProgress || this.activeTool.turnInProgress)) {
            this.editBarParent.postDelayed(this.autoHideRunnable, 500L);
            return;
        }

        // Set before any work starts, so a second call returns immediately at the top.
        toolbarVisible = true;

        // Save settings
        if (deleteAllUnflagged || isAutoClosing) {
            Context context = getActivityContext();
            if (context != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences("annotation_settings", Context.MODE_PRIVATE).edit();
                penTool.save(editor, "pen");
                editor.putBoolean("pen_dashed", this.penTool.dashed);
                editor.putInt("pen_smoothing", this.penTool.smoothing);

                brushState.save(editor, "highlight");
                editor.putBoolean("highlight_dashed", this.brushState.dashed);
                editor.putInt("highlight_draw_mode", this.brushState.drawMode);
                editor.putInt("highlight_smoothing", this.brushState.smoothing);

                textTool.save(editor, "text");
                editor.putInt("text_fill", this.textTool.fill);
                editor.putInt("text_font_family", this.textTool.fontFamily);
                editor.putInt("text_alignment", this.textTool.alignment);
                editor.putInt("text_border_width", this.textTool.borderWidth);
                editor.putInt("text_border_color", this.textTool.borderColor);
                editor.putBoolean("text_has_border", this.textTool.hasBorder);
                editor.putBoolean("text_auto_size", this.textTool.autoSize);
                editor.putBoolean("text_is_bold", this.textTool.bold);
                editor.putBoolean("text_is_italic", this.textTool.italic);
                editor.putFloat("line_spacing", this.textTool.lineSpacing);

                fontStyle.save(editor, "stamp");
                editor.putInt("stamp_type", this.fontStyle.stampType);
                editor.putInt("stamp_font_index", this.fontStyle.fontIndex);
                editor.putString("stamp_symbol", this.fontStyle.symbol);
                editor.putString("stamp_file_path", FileHelper.toStoredPath(this.fontStyle.filePath));
                editor.putInt("stamp_user_color", this.fontStyle.userColor);

                colorSettings.save(editor, "line");
                editor.putInt("line_pen_mode", this.colorSettings.mode);

                eraseOptions.save(editor, "rectangle");
                editor.putInt("rectangle_fill", this.eraseOptions.fill);
                editor.putInt("rectangle_pen_mode", this.eraseOptions.penMode);

                ellipseTool.save(editor, "ellipse");
                editor.putInt("ellipse_fill", this.ellipseTool.mode);

                arrowTool.save(editor, "arrow");
                editor.putInt("crescendo_color", this.annotationStore.crescendoColor);
                editor.putInt("decrescendo_color", this.annotationStore.decrescendoColor);
                editor.putInt("crescendo_size", this.annotationStore.size);
                editor.putInt("crescendo_height", this.annotationStore.height);

                editor.putInt("eraser_mode", this.annotationRenderer.mode);
                editor.putInt("eraser_size", this.annotationRenderer.size);
                editor.putInt("last_tool", this.currentMode);
                editor.putInt("last_shape", this.beatIndex);
                editor.putInt("last_simple_shape", this.lastSimpleShape);
                Matcher matcher = ColorUtils.sharedMatcher;
                // apply() writes asynchronously, so closing does not wait on disk.
                editor.apply();
            }
        }

        if (!isAutoClosing) {
            // A manual close cancels any pending retry, so it cannot fire after this close.
            this.editBarParent.removeCallbacks(this.autoHideRunnable);
        }

        final boolean showProgress = deleteAllUnflagged && hasPendingSave(-1);
        boolean hasChanges = false;
        for (int i = 0, count = model.session.getPageCount(); i < count; ++i) {
            PageAnnotations pavData = (PageAnnotations) this.columnsByKey.get(i);
            if (pavData != null && pavData.modified) {
                hasChanges = true;
                break;
            }
        }

        // With no modified page and no pending export, the setlist may still hold unflagged
        // annotations that need saving.
        if (!hasChanges && (!Settings2.autoExportAnnotations || !hasPendingExport(-1, false))) {
            // Check the full setlist for annotations that still need saving
            if (Settings2.syncSetlistAnnotations) {
                Setlist setlist = (Setlist) model.session.currentSetlist;
                if (setlist != null) {
                    ArrayList songs = setlist.getSongs();
                    // The label lets the first unflagged annotation found end all four loops at
                    // once.
                    outer:
                    for (int i = 0, count = songs.size(); i < count; ++i) {
                        ArrayList anchors = ((Song) songs.get(i)).anchors;
                        for (int j = 0, count2 = anchors.size(); j < count2; j++) {
                            final Anchor anchor = (Anchor) anchors.get(j);
                            if (anchor.source.isActive()) {
                                ArrayList columns = (ArrayList) anchor.annotations.groups;
                                for (int k = 0, count3 = columns.size(); k < count3; ++k) {
                                    final ArrayList column = ((AnnotationGroup) columns.get(k)).annotations;
                                    for (int l = 0, count4 = column.size(); l < count4; ++l) {
                                        if (!((Annotation2) column.get(l)).flagged) {
                                            hasChanges = true;
                                            break outer;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Nothing needs saving, so the caches are released and closingCallback runs on this
            // thread.
            if (!hasChanges && !showProgress) {
                // Nothing to save
                if (deleteAllUnflagged)
                    clearAnnotations(this.columnsByKey);
                else
                    clearPageCaches();
                this.toolbarVisible = false;
                closingCallback.run();
                // dirty3 is consumed once here. When it is set, the auto-hide scheduling below is
                // skipped.
                if (this.dirty3) {
                    this.dirty3 = false;
                    confirmChangesThen(null);
                    return;
                }
                if (!deleteAllUnflagged && !isAutoClosing)
                    scheduleAutoHide();
                return;
            }
        }

        // Setlist sync (on a manual close), a pending export or a progress request needs the
        // whole-setlist task behind a blocking, non-cancelable dialog.
        if (Settings2.syncSetlistAnnotations && !isAutoClosing || Settings2.autoExportAnnotations && hasPendingExport(-1, false) || showProgress) {
            final Context context = getActivityContext();
            this.loadingDialog = ProgressDialog.show(context, context.getString(R.string.saving_annotations_title),
                    context.getString(R.string.saving_annotations_msg), true, false);
            this.documentModel2.executor.execute(new SaveAllAnnotationsTask(this, deleteAllUnflagged, isAutoClosing, showProgress, closingCallback));
            return;
        }

        // The background task gets its own copy of the page map. Pages added or removed afterwards
        // do not change what it iterates.
        final SparseArray clone = this.columnsByKey.clone();
        this.documentModel2.executor.execute(new SavePagesTask(this, clone, deleteAllUnflagged, closingCallback, isAutoClosing));
    }

    public final void addAnnotationToGroup(Annotation2 annotation, AnnotationGroup column, int pageIndex) {
        insertAnnotation(annotation, true, true, -1, column, pageIndex);
    }

    public final void setPenSmoothing(final int smoothing) {
        refreshPendingItem();

        penTool.smoothing = smoothing;
        toolbarController.smoothingItem.setValue(String.valueOf(smoothing));
        if (toolbarController.menuView.getCurrentMenu() == toolbarController.penWidthItem.menu) {
            toolbarController.menuView.invalidate();
        }

        selectedShape = null;
    }

    public final void setPenWidth(final int size) {
        refreshPendingItem();

        PenSettings penTool = this.penTool;
        penTool.width = size;
        penTool.paint.setStrokeWidth(size);
        if (penTool.dashed) {
            // The dash length follows the new width, keeping the 4.7 ratio used when dashes are
            // enabled.
            AppUtils.updateDashLength(penTool.paint, penTool.paint.getStrokeWidth() * 4.7f);
        }
        toolbarController.penWidthItem.setValue(String.valueOf(size));
        toolbarController.lineWidthItem.setValue(String.valueOf(size));

        // A closed menu also invalidates, so the width preview updates either way.
        if (toolbarController.menuView.getCurrentMenu() == null || toolbarController.menuView.getCurrentMenu() == toolbarController.penWidthItem.menu) {
            toolbarController.menuView.invalidate();
        }

        selectedShape = null;
    }

    /**
     * Selects every annotation on the currently visible pages of the current song, replacing the
     * previous selection.
     */
    public final void collectSelection() {
        final Song sheet = (Song) this.documentModel2.session.currentSong;
        final ArrayList annos = this.selectedAnnotations;
        annos.clear();

        final SparseBooleanArray visiblePages = getVisiblePages();
        for (int h = 0, hsz = sheet.anchors.size(); h < hsz; ++h) {
            final ArrayList columns = (ArrayList) ((Anchor) sheet.anchors.get(h)).annotations.groups;
            for (int k = 0, ksz = columns.size(); k < ksz; ++k) {
                final AnnotationGroup column = (AnnotationGroup) columns.get(k);
                if (!visiblePages.get(column.pageIndex)) {
                    continue;
                }
                final ArrayList column2 = column.annotations;
                for (int i = 0, isz = column2.size(); i < isz; ++i) {
                    final Annotation2 annotation = (Annotation2) column2.get(i);
                    annotation.selected = true;
                    annos.add(annotation);
                    if (this.toolbar != null) {
                        this.toolbar.listController.onAnnotationSelected(annotation);
                    }
                }
            }
        }

        this.refreshAll();
    }

    /**
     * Adds an annotation to a group and mirrors it into the id index and the annotation list. A
     * causeId of 0 or more is used as the insertion index; a negative value appends. The
     * annotation is not inserted when its page has no annotation data.
     */
    public final void insertAnnotation(Annotation2 annotation, final boolean undoable, final boolean updateToolbar, final int causeId, final AnnotationGroup column, final int pageIndex) {
        int effectivePageIndex = this.findNearestPageIndex(annotation);

        PageAnnotations cache = (PageAnnotations) this.columnsByKey.get(effectivePageIndex);
        if (cache == null || cache.annotations == null) {
            Log.d("mbs_pro", "addAnnotation called but PageViewData for page " + effectivePageIndex + " has no annotations");
            return;
        }

        // Add annotation to the group
        synchronized (this.columnsByKey) {
            if (causeId >= 0) {
                column.annotations.add(causeId, annotation);
            } else {
                column.annotations.add(annotation);
            }
        }

        // Assign a beat index if none has been assigned yet; the beat slot is capped at 12
        if (annotation.beatIndex == 0) {
            int a = annotation.type;
            if (a == 6)
                a += annotation.subtype;
            if (a > 12)
                a = 12;

            if (a < column.beatCounter.size) {
                // Beat numbers within a slot start at 1 and increase with each annotation added to
                // that group.
                int i = annotation.beatIndex = column.beatCounter.get(a) + 1;
                column.beatCounter.set(a, i);
            }
        }

        this.annotationsById.append(annotation.id, annotation);

        // Updates the annotations menu
        if (updateToolbar && this.toolbar != null) {
            AnnotationListController controller = this.toolbar.listController;
            if (causeId >= 0) {
                controller.insert(pageIndex, annotation, causeId);
            } else {
                AnnotationListModel listModel = controller.model;
                int page = controller.host.findNearestPageIndex(annotation);
                SparseArray itemsByPage = (SparseArray) listModel.itemsByPage;
                ArrayList groups = (ArrayList) ((SparseArray) listModel.groupsByPage).get(page);
                if (groups != null && pageIndex < groups.size()) {
                    AnnotationGroup group = (AnnotationGroup) groups.get(pageIndex);
                    ArrayList positions = new ArrayList<>();
                    AnnotationListAdapter adapter = (AnnotationListAdapter) listModel.adapter;
                    IntList indexes = adapter.findGroupPositions(group, positions);
                    // When no list row shows the group, only the backing item list is updated and
                    // no row is inserted.
                    if (positions.size() == 0) {
                        Map map = (Map) itemsByPage.get(page);
                        if (map != null) {
                            List items = (List) map.get(group);
                            if (items != null) {
                                AnnotationItem item = new AnnotationItem(listModel.titleFor(annotation), listModel.detailFor(annotation), annotation);
                                item.selected = annotation.selected;
                                items.add(item);
                            }
                        }
                    } else {
                        // Add the item to every list position showing this group
                        for (int k = indexes.size - 1; k >= 0; k--) {
                            int position = indexes.get(k);
                            int groupPage = ((GroupPosition) positions.get(k)).page;
                            Map map = (Map) itemsByPage.get(groupPage);
                            if (map != null) {
                                List items = (List) map.get(group);
                                if (items != null) {
                                    AnnotationItem item = new AnnotationItem(listModel.titleFor(annotation), listModel.detailFor(annotation), annotation);
                                    items.add(item);
                                    if (adapter.isGroupExpanded(groupPage, group)) {
                                        if (position >= 0) {
                                            // The new row goes after the group's existing child
                                            // rows. The group already contains the new annotation
                                            // at this point.
                                            int insertAt = group.annotations.size() + position;
                                            if (insertAt <= adapter.items.size()) {
                                                adapter.items.add(insertAt, new AnnotationRow(item));
                                                // The first annotation in a group also changes the
                                                // group's own header row.
                                                if (group.annotations.size() == 1) {
                                                    adapter.notifyItemChanged(position);
                                                }
                                                adapter.notifyItemInserted(insertAt);
                                            }
                                        }
                                    } else if (group.annotations.size() == 1) {
                                        adapter.notifyItemChanged(position);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only undoable additions are recorded and mark the page as needing a save.
        if (undoable) {
            // Register the change and mark the page as modified
            this.addAnnotation(annotation, false);
            cache.modified = true;
        }
    }

    /**
     * Releases cached renderers for every document. Lock documentCache so the map is not changed
     * while it is walked.
     */
    public final void clearPageCaches() {
        synchronized (this.documentCache) {
            for (SparseArray pageCaches : (Collection<SparseArray>) documentCache.values()) {
                for (int cacheIndex = 0, cacheCount = pageCaches.size(); cacheIndex < cacheCount; ++cacheIndex) {
                    final ArrayList annotations = ((PageAnnotationCache) pageCaches.valueAt(cacheIndex)).annotations;
                    for (int i = 0, count = annotations.size(); i < count; ++i) {
                        AnnotationRenderer renderer = ((Annotation2) annotations.get(i)).renderer;
                        if (renderer != null) {
                            renderer.recycle(true);
                        }
                    }
                }
            }
        }
    }
}
