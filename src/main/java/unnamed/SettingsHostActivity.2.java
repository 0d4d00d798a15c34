package unnamed;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.woxthebox.draglistview.BoardView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import java.util.ArrayList;
import java.util.HashMap;

public final class SettingsHostActivity implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {
    public boolean hasPendingText;
    public boolean editBarVisible;
    public boolean editing;
    public OptionsPopup primaryPopup;
    public boolean isBusy;
    public boolean isClosing;
    public boolean closeRequested;
    public Runnable pendingAction;
    public boolean annotationsLoaded;
    public boolean layoutRecreated;
    public long lastCloseTime;
    public InkAnnotation selectedShape;
    public boolean initialized;
    public PagePicker pagePicker;
    public OptionsPopup secondaryPopup;
    public boolean enabled;
    public boolean zoomSaved;
    public TextView textView;
    public CommandBarImpl toolbar;
    public CommandBarView annotationCommandBar;
    public View anchorView;
    public EditIconToolbar editBar;
    public View overlayView;
    public ToolOptionsPopup activeTool;
    public TintableImageButton undoButton;
    public TintableImageButton redoButton;
    public boolean stampPopupWasOpen;
    public boolean favoritesPopupWasOpen;
    public boolean listPopupWasOpen;
    public SelectionState selectionState = null;
    public int commandBarX = Integer.MIN_VALUE;
    public int commandBarY = Integer.MIN_VALUE;
    public int savedPage;
    public int savedLeft;
    public int savedTop;
    public float savedZoom;
    public boolean penDown;
    public boolean eraserActive;
    public int currentMode;
    public int shapeType;
    public int previousMode;
    public int previousShapeType;
    public final int fillColorIndex;
    public int activeLayer;
    public final PenSettings penSettings;
    public final HighlightSettings highlighterSettings;
    public final TextSettings textSettings;
    public final LineSettings lineSettings;
    public final IntList modifiedPages;
    public boolean isMovingSelection;
    public boolean multiSelect;
    public DrawnAnnotation activePenAnnotation;
    public final SparseArray annotationsById;
    public final ArrayList selectedAnnotations;
    public final HashMap annotationMap;
    public final SparseArray pageAnnotations;
    public final HashMap layerCache;
    public boolean redrawPending;
    public boolean sPenActive;
    public final DelayedRunnable2 autoHideRunnable;
    public final TouchHelper touchHelper;
    public final ReaderController readerController;
    public final SheetsApplication application;
    public final AnnotationEvents events;
    public AnnotationPieMenu toolbarController;
    public final AnnotationToolbarController annotationToolbar;
    public final PageHandler handler;
    public final TouchInterceptLayout editBarParent;
    public SPenRemoteConnector sPenRemote;
    public boolean sPenEnabled;

    /**
     * Returns the factor that converts page coordinates to annotation coordinates. It returns 1
     * when the page has no annotation set.
     */
    public final float getPageScaleFactor(Annotation annotation) {
        PageData pageData = readerController.getPageData(annotation.page);
        PageAnnotations annotations = (PageAnnotations) pageAnnotations.get(annotation.page);
        float factor = 1.0F;
        if (annotations != null) {
            float scale = annotations.scale;
            // A scale of 0 means not yet computed. resetViews sets it to 0 so it is calculated
            // again after a layout change.
            if (scale == 0.0F) {
                scale = calculatePageScale(pageData);
                annotations.scale = scale;
            }
            // Example: a page scale of 2 gives a factor of 0.5.
            factor = 1.0F / scale;
        }
        return factor;
    }

    public final void setPenWidth(int width) {
        commitEdits();
        LineSettings settings = this.lineSettings;
        settings.width = width;
        settings.paint.setStrokeWidth(width);
        if (settings.isDashed()) {
            Paint paint = settings.paint;
            // The dash length follows the stroke width. Example: width 2 gives a dash of 9.4.
            PaintUtils.setDashEffect(paint, paint.getStrokeWidth() * 4.7F);
        }
        AnnotationPieMenu menu = toolbarController;
        menu.lineSizeItem.setLabel(String.valueOf(width));
        if (menu.pieMenu.getCurrentMenu() == menu.lineItem.menu) {
            menu.pieMenu.invalidate();
        }
    }

    public final void showClearDialog() {
        try {
            Context context = getActivityContext();
            DialogBuilder builder = DialogUtils.createBuilder(context);
            DialogParams params = (DialogParams) builder.params;
            params.title = context.getString(R.string.clear_ann_title);
            params.message = context.getString(R.string.clear_ann_msg);
            builder.setPositiveButton(context.getString(R.string.okText), new DialogClickHandler(this, 0));
            builder.setNegativeButton(context.getString(R.string.cancelText), null);
            builder.show();
        } catch (Exception e) {}
    }

    public final float getBaseStrokeWidth() {
        int mode = this.currentMode;
        // Pen mode 2 and highlighter mode 4 with width mode 0 use half the density as the base
        // width.
        if (mode == 2 && penSettings.widthMode == 0 || mode == 4 && highlighterSettings.widthMode == 0) {
            return AppSettings.density * 0.5F;
        }
        return AppSettings.density;
    }

    public final void updateTransform(float dx, float dy, PageView pageView) {
        if (isMovingSelection) {
            int i = 0;
            while (true) {
                ArrayList list = selectedAnnotations;
                if (i >= list.size()) {
                    break;
                }
                Annotation annotation = (Annotation) list.get(i);
                PageData pageData = readerController.getPageData(annotation.page);
                // Fall back to the touched view's page data so that annotations on pages the
                // controller cannot resolve still move.
                if (pageData == null) {
                    pageData = pageView.getPageData();
                }
                float gridX = FeatureFlags.gridSize * AppSettings.density;
                float gridY = FeatureFlags.gridSize * AppSettings.density;
                float offsetX;
                float offsetY;
                float stepX;
                float stepY;
                // Units 0 scale by the page size relative to the annotation's base size. Example:
                // a 1000 px page over a 500 base width gives scale 2, so a 40 px drag becomes an
                // offset of 20. X and y use their own ratios for the offset, but both grid steps
                // use the x ratio.
                if (annotation.getUnits() == 0) {
                    float scale = pageData.width / annotation.baseWidth;
                    offsetX = dx / scale;
                    offsetY = dy / (pageData.height / annotation.baseHeight);
                    stepX = gridX / scale;
                    stepY = gridY / scale;
                } else {
                    DocumentPage page = pageData.document.getPage(pageData.pageIndex);
                    float width = pageData.width;
                    float height = pageData.height;
                    if (page.renderer.isDensityScaled()) {
                        float density = AppSettings.density;
                        width *= density;
                        height *= density;
                    }
                    stepX = gridX / width;
                    stepY = gridY / height;
                    offsetX = dx / width;
                    offsetY = dy / height;
                }
                // The final argument false marks this as a live preview. commitTransforms applies
                // the final offset with true.
                annotation.setOffset(offsetX, offsetY, false);
                if (FeatureFlags.snapToGrid) {
                    int type = annotation.type;
                    // Only annotation types 6, 0, 3, 7 and 8 snap to the grid. Type 2 is never
                    // snapped, and it only triggers a highlight redraw further down.
                    if (type == 6 || type == 0 || type == 3 || type == 7 || type == 8) {
                        // Snap the moved annotation to the nearest grid line
                        float remainderX = annotation.getX() % stepX;
                        float remainderY = annotation.getY() % stepY;
                        // Round to whichever grid line is closer. Example: step 10 with remainder
                        // 3 snaps by -3, and remainder 7 snaps by +3. A remainder of exactly half
                        // the step rounds up.
                        float snapX = remainderX < stepX / 2.0F ? -remainderX : stepX - remainderX;
                        float snapY = remainderY < stepY / 2.0F ? -remainderY : stepY - remainderY;
                        PointF start = annotation.startPosition;
                        // The snapped offset is measured from the position where the move began,
                        // so it replaces the drag offset set above rather than adding to it.
                        annotation.setOffset(snapX + start.x - annotation.startX, snapY + start.y - annotation.startY, false);
                    }
                }
                if (AppSettings.redrawHighlights && annotation.type == 2) {
                    pageView.setRedrawHighlights(true);
                }
                i++;
            }
        }
        if (editing && textSettings.editingAnnotation != null) {
            DelayedRunnable2 task = new DelayedRunnable2(this, 10);
            this.handler.post(task);
        }
    }

    public final void showRenameLayerDialog(AnnotationGroup group, String message) {
        int page = group.page;
        PageAnnotations annotations = (PageAnnotations) pageAnnotations.get(page);
        if (annotations == null) {
            return;
        }
        HostActivity activity = getActivityContext();
        ArrayList list = new ArrayList<>();
        list.add(activity.getString(R.string.rename_layer_all_pages));
        TextInputDialog dialog = new TextInputDialog(activity, activity.getString(R.string.enter_layer_name), message, group.name, list, new RenameLayerHandler(this, activity, annotations, page, group));
        if (FeatureFlags.renameAllLayers) {
            dialog.setOptionChecked(0, true);
        }
        dialog.show();
    }

    public final SparseBooleanArray getVisiblePages() {
        SparseBooleanArray array = new SparseBooleanArray();
        BaseReaderController controller = this.readerController;
        SparseArray<PageView> childViews = controller.sheetView.getChildViews();
        int left = controller.sheetView.getLeft();
        int top = controller.sheetView.getTop();
        int right = controller.sheetView.getRight();
        int bottom = controller.sheetView.getBottom();
        for (int i = 0; i < childViews.size(); i++) {
            PageView pageView = childViews.valueAt(i);
            // A page counts as visible when it overlaps the sheet bounds scaled by 10% and 90%.
            // Those factors are applied to the absolute edge coordinates, not to the size.
            if (pageView.getBottom() > top * 0.1F && pageView.getTop() < bottom * 0.9F && pageView.getLeft() < right * 0.9F
                    && pageView.getRight() > left * 0.1F) {
                array.put(pageView.getAbsolutePage(), true);
            }
        }
        return array;
    }

    /**
     * Ends a move that beginTransform started. It applies the last delta, snaps when enabled,
     * flags modified pages, and then commits all changes together.
     */
    public final void commitTransforms(float dx, float dy) {
        boolean moving = isMovingSelection;
        ArrayList list = selectedAnnotations;
        // The flag is cleared before the loop, so a repeated call during the commit cannot apply
        // the offsets twice.
        if (moving) {
            isMovingSelection = false;
            for (int i = 0; i < list.size(); i++) {
                Annotation annotation = (Annotation) list.get(i);
                int page = annotation.page;
                BaseReaderController controller = this.readerController;
                PageView pageView = controller.getPageView(page);
                PageData pageData;
                if (pageView != null) {
                    pageData = pageView.getPageData();
                } else {
                    pageData = controller.getPageData(annotation.page);
                }
                // Annotations whose page data cannot be found keep their preview offset and are
                // not committed.
                if (pageData != null) {
                    float gridX = FeatureFlags.gridSize * AppSettings.density;
                    float gridY = FeatureFlags.gridSize * AppSettings.density;
                    float offsetX;
                    float offsetY;
                    float stepX;
                    float stepY;
                    if (annotation.getUnits() == 0) {
                        float scale = pageData.width / annotation.baseWidth;
                        offsetX = dx / scale;
                        offsetY = dy / (pageData.height / annotation.baseHeight);
                        stepX = gridX / scale;
                        stepY = gridY / scale;
                    } else {
                        DocumentPage documentPage = pageData.document.getPage(pageData.pageIndex);
                        float width = pageData.width;
                        float height = pageData.height;
                        if (documentPage.renderer.isDensityScaled()) {
                            float density = AppSettings.density;
                            width *= density;
                            height *= density;
                        }
                        stepX = gridX / width;
                        stepY = gridY / height;
                        offsetX = dx / width;
                        offsetY = dy / height;
                    }
                    // When snapping is off, this is the final commit. When snapping is on, the
                    // commit is delayed until after the snap below, so only one final offset is
                    // stored.
                    annotation.setOffset(offsetX, offsetY, !FeatureFlags.snapToGrid);
                    if (FeatureFlags.snapToGrid) {
                        int type = annotation.type;
                        if (type == 6 || type == 0 || type == 3 || type == 7 || type == 8) {
                            // Snap the moved annotation to the nearest grid line
                            float remainderX = annotation.getX() % stepX;
                            float remainderY = annotation.getY() % stepY;
                            float snapX = remainderX < stepX / 2.0F ? -remainderX : stepX - remainderX;
                            float snapY = remainderY < stepY / 2.0F ? -remainderY : stepY - remainderY;
                            PointF start = annotation.startPosition;
                            offsetX = snapX + start.x - annotation.startX;
                            offsetY = snapY + start.y - annotation.startY;
                        }
                        // This runs even for types that do not snap, because the earlier setOffset
                        // did not finalise when snapping is on.
                        annotation.setOffset(offsetX, offsetY, true);
                    }
                    annotation.moving = false;
                    selectLayerItems(annotation);
                    // Every page in modifiedPages is marked, not only this annotation's page, so
                    // changes spread by the move are all saved.
                    int index = 0;
                    while (true) {
                        IntList pages = modifiedPages;
                        if (index >= pages.size) {
                            break;
                        }
                        PageAnnotations annotations = (PageAnnotations) pageAnnotations.get(pages.get(index));
                        if (annotations != null) {
                            annotations.modified = true;
                        }
                        index++;
                    }
                    if (pageView != null) {
                        pageView.invalidateAnnotations();
                    }
                }
            }
            commitChanges();
            updateEditBar();
        }
        if (editing) {
            TextSettings settings = this.textSettings;
            if (settings.editingAnnotation != null) {
                layoutTextEditor(false);
                // The annotation being edited is removed from the selection so the edit bar does
                // not treat it as a moved item.
                list.remove(settings.editingAnnotation);
            }
        }
        if (currentMode == 0 && list.size() > 0) {
            EditIconToolbar bar = this.editBar;
            if (bar != null) {
                bar.updatePosition();
            }
        }
    }

    public final void updateToolState() {
        if (selectionState.hasSelection()) {
            refreshPendingItem();
            if (selectionState.isModified()) {
                AnnotationToolbarController toolbarPanel = this.annotationToolbar;
                if (toolbarPanel != null) {
                    ToolbarButton button = toolbarPanel.activeButton;
                    if (button != null) {
                        button.setActive(selectionState.hasSelection());
                    }
                }
            }
        }
    }

    /**
     * Does nothing while busy or already closing. A second call made during the exit animation
     * therefore has no effect.
     */
    public final void dismissWithCallback(boolean flag) {
        if (!isBusy && !isClosing) {
            commitTextEdit();
            isClosing = true;
            int mode = readerController.displayMode;
            if (mode == 0 || mode == 2) {
                refreshPendingItem();
            }
            animateToolbars(false, new ExitModeTask(this, flag, 3), false);
        }
    }

    /**
     * Records the start point of each selected annotation in that annotation's own units. It also
     * saves the bounds before the move in annotationMap, which is cleared first so earlier moves
     * leave no stale entries.
     */
    public final void beginTransform(float x, float y, PageView pageView) {
        isMovingSelection = true;
        HashMap map = annotationMap;
        map.clear();
        int i = 0;
        while (true) {
            ArrayList list = selectedAnnotations;
            if (i >= list.size()) {
                break;
            }
            Annotation annotation = (Annotation) list.get(i);
            PageData pageData = readerController.getPageData(annotation.page);
            if (pageData == null) {
                pageData = pageView.getPageData();
            }
            // Leaving this block skips the annotation, so it is not marked as moving and has no
            // stored bounds. That only happens for non-zero units without page data or without a
            // document.
            update: {
                float startX;
                float scaleY;
                // With units 0 the page data is used without a null check, so it must be present
                // for these annotations.
                if (annotation.getUnits() == 0) {
                    startX = x / (pageData.width / annotation.baseWidth);
                    scaleY = pageData.height / annotation.baseHeight;
                } else {
                    if (pageData == null) {
                        break update;
                    }
                    Document document = pageData.document;
                    if (document == null) {
                        break update;
                    }
                    DocumentPage page = document.getPage(pageData.pageIndex);
                    float width = pageData.width;
                    scaleY = pageData.height;
                    if (page.renderer.isDensityScaled()) {
                        float density = AppSettings.density;
                        width *= density;
                        scaleY *= density;
                    }
                    startX = x / width;
                }
                float startY = y / scaleY;
                annotation.moving = true;
                annotation.startMove(startX, startY);
                map.put(annotation, annotation.getBounds());
            }
            i++;
        }
        EditIconToolbar bar = this.editBar;
        if (bar != null && bar.isShowing()) {
            DelayedRunnable2 task = new DelayedRunnable2(this, 9);
            handler.post(task);
        }
    }

    public final void invalidatePageAnnotations(int page) {
        if (annotationsLoaded) {
            BaseReaderController controller = this.readerController;
            if (controller != null) {
                PageView pageView = controller.getPageView(page);
                if (pageView != null) {
                    pageView.invalidateAnnotations();
                }
            }
        }
    }

    /**
     * This does the same as dismissWithCallback, but passes exit code 5 instead of 3.
     */
    public final void dismissDrawing(boolean flag) {
        if (!isBusy && !isClosing) {
            commitTextEdit();
            isClosing = true;
            int mode = readerController.displayMode;
            if (mode == 0 || mode == 2) {
                refreshPendingItem();
            }
            animateToolbars(false, new ExitModeTask(this, flag, 5), false);
        }
    }

    public final void resetViews() {
        FloatingPopup listPopup = this.toolbar;
        if (listPopup != null) {
            listPopup.updateLayout();
        }
        CommandBarView commandBar = this.annotationCommandBar;
        if (commandBar != null) {
            commandBar.updateLayout();
        }
        FloatingPopup toolPopup = this.activeTool;
        if (toolPopup != null) {
            toolPopup.updateLayout();
        }
        AnnotationPieMenu menu = toolbarController;
        FloatingPopup stampPopup = menu.stampPopup;
        if (stampPopup != null) {
            stampPopup.updateLayout();
        }
        FloatingPopup favoritesPopup = menu.favoritesPopup;
        if (favoritesPopup != null) {
            favoritesPopup.updateLayout();
        }
        int dismissedOverflow = 0;
        int i = 0;
        while (true) {
            SparseArray array = pageAnnotations;
            if (i >= array.size()) {
                break;
            }
            ((PageAnnotations) array.valueAt(i)).scale = 0.0F;
            i++;
        }
        PieMenuView pieMenu = menu.pieMenu;
        pieMenu.windowManager.getDefaultDisplay().getSize(pieMenu.displaySize);
        pieMenu.recalculateLayout();
        boolean active = this.enabled;
        ReaderController controller = this.readerController;
        if (active && FeatureFlags.separateLayout && controller.displayMode != 0) {
            layoutRecreated = true;
            controller.setPageLayout(new SheetLayout(getActivityContext()), FeatureFlags.layoutMode);
            PageView pageView = controller.getPageView(controller.scrollState.page);
            if (pageView != null) {
                controller.scrollToPage(pageView.getAbsolutePage(), false);
            }
        }
        CommandBarImpl annotationList = this.toolbar;
        if (annotationList != null && this.enabled) {
            annotationList.adapter.refresh(true);
        }
        if (textSettings.editingAnnotation != null && this.enabled && controller != null) {
            controller.sheetView.postDelayed(new DelayedRunnable2(this, 7), 250L);
        }
        if (controller != null && FeatureFlags.shiftForToolbar && !AppSettings.fullscreen && this.enabled) {
            controller.sheetView.runAfterLayout(new DelayedRunnable2(this, 8));
        }
        ToolbarViews views = this.annotationToolbar.views;
        ButtonGroup buttons = views.buttons;
        ArrayList items = (ArrayList) buttons.items;
        int size = items.size();
        int index = 0;
        ToolbarButton button;
        // Finds the first visible button with an open menu and closes that menu, so the button can
        // reopen it after the relayout.
        while (true) {
            if (index >= size) {
                button = null;
                break;
            }
            Object item = items.get(index);
            index++;
            button = (ToolbarButton) item;
            if (!button.visible || button.menuRef.get() == null) {
                continue;
            }
            ActionMenu actionMenu = (ToolbarMenu) button.menuRef.get();
            if (actionMenu != null) {
                actionMenu.dismiss();
            }
            break;
        }
        // If no regular button had an open menu, the overflow menu is checked. When it was open,
        // it is refreshed instead.
        if (button == null) {
            ToolbarButton overflow = (ToolbarButton) buttons.overflowButton;
            if (overflow != null && overflow.visible && overflow.menuRef.get() != null) {
                ActionMenu actionMenu = (ToolbarMenu) ((ToolbarButton) buttons.overflowButton).menuRef.get();
                if (actionMenu != null) {
                    actionMenu.dismiss();
                }
                dismissedOverflow = 1;
            }
        }
        views.relayout();
        // Reopening waits 250 ms so the relayout is finished first.
        if (dismissedOverflow != 0) {
            views.container.postDelayed(new ToolbarRefreshTask(views, 1), 250L);
            return;
        }
        if (button != null) {
            views.container.postDelayed(new DelayedRunnable(button, 2), 250L);
        }
    }

    public final void invalidateAllChildViews() {
        if (annotationsLoaded) {
            BaseReaderController controller = this.readerController;
            if (controller != null) {
                PagedSheetView sheetView = controller.sheetView;
                if (sheetView != null) {
                    SparseArray<PageView> childViews = sheetView.getChildViews();
                    for (int i = 0; i < childViews.size(); i++) {
                        childViews.valueAt(i).invalidateAnnotations();
                    }
                }
            }
        }
    }

    /**
     * Leaves annotation mode. While busy, the close is recorded and deferred. If the mode is not
     * enabled, the callback runs at once.
     */
    public final void teardown(Runnable callback) {
        boolean fullscreen = AppSettings.fullscreen;
        BaseReaderController controller = this.readerController;
        // The toolbar shift of the sheet is undone on every call, even when the mode is not
        // enabled.
        if (!fullscreen && FeatureFlags.shiftForToolbar) {
            controller.sheetView.setTranslationY(0.0F);
        }
        if (!enabled) {
            if (callback != null) {
                callback.run();
                return;
            }
        } else {
            if (!isBusy) {
                refreshPendingItem();
                lastCloseTime = Clock.now();
                commitTextEdit();
                cancelPendingInput();
                DelayedRunnable2 hideTask = this.autoHideRunnable;
                TouchInterceptLayout parent = editBarParent;
                parent.removeCallbacks(hideTask);
                controller.sheetView.setIsPanning(false);
                selectedShape = null;
                editBarVisible = false;
                boolean wasRecreated = layoutRecreated;
                layoutRecreated = false;
                AnnotationPieMenu menu = toolbarController;
                parent.removeView(menu.pieMenu);
                AnnotationToolbarController toolbarPanel = this.annotationToolbar;
                if (toolbarPanel.attached) {
                    toolbarPanel.attached = false;
                    toolbarPanel.host.editBarParent.removeView(toolbarPanel.views.rootView);
                }
                ((ViewGroup) controller.contentView.getParent()).removeView(parent);
                parent.touchHandler = null;
                parent.keyHandler = null;
                stampPopupWasOpen = false;
                favoritesPopupWasOpen = false;
                this.listPopupWasOpen = false;
                if (sPenEnabled) {
                    SPenRemoteConnector connector = sPenRemote;
                    if (connector != null && connector.connected) {
                        try {
                            connector.disconnect(getActivityContext());
                        } catch (Exception e) {}
                        sPenActive = false;
                    }
                }
                // A popup that is open is only dismissed, and it is remembered as open so it can
                // be shown again. A popup that is closed is taken apart and released.
                AnnotationPopup stampPopup = menu.stampPopup;
                if (stampPopup != null) {
                    if (stampPopup.showing) {
                        stampPopupWasOpen = true;
                        stampPopup.dismiss();
                    } else {
                        StampBoardController boardController = stampPopup.boardController;
                        BoardView boardView = boardController.boardView;
                        if (boardView != null) {
                            boardView.setBoardListener(null);
                            boardController.boardView.clearBoard();
                            boardController.boardView = null;
                        }
                        View addButton = boardController.addButton;
                        if (addButton != null) {
                            addButton.setOnClickListener(null);
                        }
                        View editButton = boardController.editButton;
                        if (editButton != null) {
                            editButton.setOnClickListener(null);
                        }
                        boardController.owner.listeners.remove(boardController);
                        boardController.context = null;
                        boardController.adapter = null;
                        stampPopup.boardController = null;
                        stampPopup.closeButton.setOnClickListener(null);
                        stampPopup.listener = null;
                        menu.stampPopup = null;
                    }
                }
                ReorderPopup favoritesPopup = menu.favoritesPopup;
                if (favoritesPopup != null) {
                    if (favoritesPopup.showing) {
                        favoritesPopupWasOpen = true;
                        favoritesPopup.dismiss();
                    } else {
                        ReorderHelper helper = favoritesPopup.reorderHelper;
                        BoardView boardView = helper.boardView;
                        if (boardView != null) {
                            boardView.setBoardListener(null);
                            helper.boardView.clearBoard();
                            helper.boardView = null;
                        }
                        helper.doneButton.setOnClickListener(null);
                        helper.context = null;
                        favoritesPopup.reorderHelper = null;
                        favoritesPopup.closeButton.setOnClickListener(null);
                        favoritesPopup.listener = null;
                        parent.removeView(menu.favoritesPopup.contentView);
                        menu.favoritesPopup = null;
                    }
                }
                FloatingPopup listPopup = this.toolbar;
                if (listPopup != null && listPopup.showing) {
                    this.listPopupWasOpen = true;
                    listPopup.dismiss();
                }
                FloatingPopup commandBar = this.annotationCommandBar;
                if (commandBar != null) {
                    // The command bar position is saved so it can be placed in the same spot when
                    // the mode is entered again.
                    commandBarX = (int) commandBar.contentView.getTranslationX();
                    commandBarY = (int) this.annotationCommandBar.contentView.getTranslationY();
                    parent.removeView(this.annotationCommandBar.contentView);
                    this.annotationCommandBar = null;
                }
                View anchor = this.anchorView;
                if (anchor != null) {
                    parent.removeView(anchor);
                }
                this.selectionState.clear();
                updateMenuState();
                parent.removeView(this.overlayView);
                SparseArray<PageView> childViews = controller.sheetView.getChildViews();
                Object restoreTask = null;
                for (int i = 0; i < childViews.size(); i++) {
                    PageView pageView = childViews.valueAt(i);
                    if (AppSettings.redrawHighlights) {
                        pageView.setRedrawHighlights(true);
                    }
                    // The view is restored only if the zoom or position changed while on the saved
                    // page. This is skipped when a separate layout was recreated, or when zoom is
                    // locked without the always-restore flag.
                    if ((!FeatureFlags.separateLayout || !wasRecreated) && (FeatureFlags.alwaysRestoreView || !AppSettings.lockZoom) && (Float.compare(pageView.getZoom(), savedZoom) != 0
                            || Float.compare(pageView.getLeft(), savedLeft) != 0 || Float.compare(pageView.getTop(), savedTop) != 0)
                            && pageView.getPageData().pageNumber == savedPage) {
                        int deltaX = savedLeft - pageView.getLeft();
                        int deltaY = savedTop - pageView.getTop();
                        if (deltaX != 0 || deltaY != 0) {
                            PagedSheetView sheetView = controller.sheetView;
                            int mode = controller.displayMode;
                            // Modes 1 and 2 scroll, so any scrolling in progress is stopped and
                            // the scroll is reset. Other modes restore the view position.
                            if (mode != 1 && mode != 2) {
                                restoreTask = new ViewRestoreTask(5, this, sheetView);
                            } else {
                                sheetView.stopScrolling();
                                restoreTask = new ScrollResetTask(sheetView, 0);
                            }
                        }
                    }
                    pageView.restoreAfterEdit();
                }
                // These flags are cleared before the animation so that its callback sees the mode
                // as already closed.
                enabled = false;
                isClosing = false;
                isBusy = false;
                animateToolbars(true, new TeardownTask(0, this, callback, restoreTask, wasRecreated), false);
                return;
            }
            // A close requested while busy runs once the current operation ends
            closeRequested = true;
            // Only the first callback is kept. Later close requests made while busy do not replace
            // it.
            if (pendingAction == null) {
                pendingAction = callback;
            }
        }
    }

    public final void setPenColor(int color) {
        commitEdits();
        StrokeSettings settings = this.penSettings;
        settings.color = color;
        // When colours are inverted, the RGB bits are flipped while the stored colour stays
        // unchanged. Example: 0xFF000000 becomes 0xFFFFFFFF. Alpha is then set separately.
        settings.paint.setColor(AppSettings.invertColors ? 0xffffff ^ color : color);
        settings.paint.setAlpha(settings.getAlphaValue());
        AnnotationPieMenu menu = toolbarController;
        menu.colorItem.setColor(color);
        menu.colorSwatch.setColor(color);
        if (menu.pieMenu.getCurrentMenu() == null || menu.pieMenu.getCurrentMenu() == menu.colorItem.menu) {
            menu.pieMenu.invalidate();
        }
        // The next stroke then starts a new annotation with the new colour instead of extending
        // the current one.
        activePenAnnotation = null;
    }

    public final void deleteAnnotation(Annotation annotation) {
        // Prefer the instance registered under the same id, so removal from lists that compare by
        // identity succeeds.
        Annotation existing = (Annotation) annotationsById.get(annotation.id);
        if (existing != null) {
            annotation = existing;
        }
        int page = findNearestPageIndex(annotation);
        PageAnnotations annotations = (PageAnnotations) pageAnnotations.get(page);
        if (annotations != null && annotations.layers != null) {
            AnnotationGroup group = getOrCreateSection(annotations, annotation.layer);
            int indexOf = group.annotations.indexOf(annotation);
            if (indexOf >= 0) {
                // The group is changed while holding the page annotation lock so that other users
                // of the lock see a consistent list.
                synchronized (pageAnnotations) {
                    group.remove(indexOf);
                }
                removeAnnotation(annotation);
                annotationsById.remove(annotation.id);
                selectedAnnotations.remove(annotation);
                annotation.selected = false;
                CommandBarImpl annotationList = this.toolbar;
                if (annotationList != null) {
                    annotationList.adapter.notifyRemoved(indexOf, annotation);
                }
                annotations.modified = true;
                refreshAll();
                if (annotation == activePenAnnotation) {
                    activePenAnnotation = null;
                    return;
                }
            }
            return;
        }
        Log.d("mbs_pro", "removeAnnotation called but PageViewData for page " + page + " has no annotations");
    }

    /**
     * Tries several sources in order for the current activity, and returns null when none of them
     * is a HostActivity.
     */
    public final HostActivity getActivityContext() {
        View view = this.redoButton;
        SheetsApplication app = this.application;
        if (app != null) {
            HostActivity current = app.currentActivity;
            if (current != null) {
                return current;
            }
            if (app.activityRef.get() != null) {
                return (HostActivity) app.activityRef.get();
            }
            if (view != null && view.getContext() instanceof HostActivity) {
                return (HostActivity) view.getContext();
            }
            if (app.getApplicationContext() instanceof HostActivity) {
                return (HostActivity) app.getApplicationContext();
            }
            if (app.getBaseContext() instanceof HostActivity) {
                return (HostActivity) app.getBaseContext();
            }
            return null;
        }
        if (view != null && view.getContext() instanceof HostActivity) {
            return (HostActivity) this.redoButton.getContext();
        }
        return null;
    }

    public final void handleToolSelection(int tool) {
        // Tool 15 reports unsaved changes, tool 16 asks to close, and tool 0 is ignored.
        if (tool == 15) {
            notifyIfDirty();
            return;
        }
        if (tool == 16) {
            requestClose(null);
            return;
        }
        if (tool == 0) {
            return;
        }
        // Ids 1 to 3 map to modes 0 to 2; ids above 7 select a shape type
        int shifted = tool - 1;
        if (shifted < 3) {
            tool = shifted;
        }
        int mode = this.currentMode;
        if (tool > 7) {
            tool -= 8;
            // Choosing the active shape again returns to the previous mode. If the previous mode
            // was also shapes, it returns to the previous shape type.
            if (mode == 3 && shapeType == tool) {
                int previous = this.previousMode;
                if (previous != 3) {
                    setMode(previous);
                    return;
                }
                setShapeType(previousShapeType);
                return;
            }
            setShapeType(tool);
            return;
        }
        // Choosing the active mode again switches back in the same way.
        if (tool == mode) {
            int previous = this.previousMode;
            if (previous != 3) {
                setMode(previous);
                return;
            }
            setShapeType(previousShapeType);
            return;
        }
        setMode(tool);
    }
}
