/*
 * Runs an annotation editing session on top of a document reader. It holds the tool settings for
 * pen, text, shapes and brush, mirrors them on a pie-menu toolbar and applies changes to the
 * selected text label. The text setters (underline, italic, line spacing) and the shape setters
 * (draw mode, stroke width) follow one pattern: update the tool default, update the matching menu
 * item, and redraw the menu only if that item's submenu is showing. For text, the change then goes
 * to the selected label only if it differs, which marks the label changed and redraws its page.
 * startEditing enters edit mode: it refreshes colours, resets caches, numbers setlist pages, hides
 * reader chrome, builds the edit container and undo/redo bar, loads annotations for pages already
 * created, and then applies zoom.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Objects built here, such as EditorAction, EditorClickAction, EditorRunnable, ZoomTask and
 * SpenSession, receive this instance, so many public fields act as state shared with those
 * callbacks.
 */
public final class SettingsHostActivity implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {
    /**
     * Assigned only near the end of a startEditing call that fully entered edit mode.
     */
    public static SettingsHostActivity instance;
    /**
     * Set to true by the text setters only when the selected label's value actually changes.
     */
    public boolean textToolStateChanged;
    public float pageSpacing;
    public int columnCount;
    public boolean locked;
    public Bitmap pageBitmap;
    public boolean dragging;
    public boolean fingerActive;
    public boolean animationRunning;
    public boolean dirty;
    public Runnable pendingAction;
    public boolean switchedToScrollView;
    /**
     * startEditing refuses to start until at least 500 ms have passed since this time, measured
     * with Clock.now().
     */
    public long lastTouchTime;
    public boolean booxWasEnabled;
    public AnnotationStyle annotationStyle;
    public boolean toolbarVisible;
    public boolean editing;
    public boolean annotationsLoaded;
    public boolean resizing;
    public TextView textView;
    public PageNavigator pageNavigator;
    public View anchorView;
    public View overlayView;
    public ZoomController activeTool;
    public TintableImageButton undoButton;
    public int pageCount;
    public TintableImageButton highlightButton;
    public TintableImageButton eraserButton;
    public TintableImageButton redoButton;
    public boolean cmdBarShown;
    /**
     * Each reopen flag asks startEditing to show the matching popup again. A flag is cleared only
     * once that popup exists, so the request stays pending until then.
     */
    public boolean reopenPrimaryPopup;
    public boolean reopenSecondaryPopup;
    public boolean reopenNavigator;
    /**
     * Built on the first edit session with a weakly held listener. Later sessions only reset it.
     */
    public UndoStack selectionState = null;
    /**
     * Integer.MIN_VALUE marks that no position is stored. If one is set, startEditing passes it
     * with lastTouchY to showCommandBar.
     */
    public int activePointerId = Integer.MIN_VALUE;
    public int lastTouchY = Integer.MIN_VALUE;
    public final ArrayList annotationList = new ArrayList<>();
    public boolean nightModeApplied;
    public int activePage;
    /**
     * startLeft, startTop and startZoom record the current page view's geometry when editing
     * starts. They fall back to 0, 0 and 1.0 when no view exists for the page.
     */
    public int startLeft;
    public int startTop;
    public float startZoom;
    /**
     * Forces a colour refresh at the next startEditing even if night mode has not changed.
     */
    public boolean colorsDirty;
    public boolean awaitingSecondTap;
    public boolean autoScrollEnabled;
    /**
     * Value 7 turns panning on in the pages view, and value 0 shows the nudge window.
     */
    public int currentMode;
    public final int handleSize;
    public final PenTool penTool;
    public final HighlightTool highlightTool;
    public final TextTool textTool;
    public final ShapeToolState fontStyle;
    public final ShapeTool colorSettings;
    public final RectangleTool eraseOptions;
    public final ShapeTool ellipseTool;
    public final ArrowTool arrowTool;
    public final CrescendoTool annotationStore;
    public final BrushSettings annotationRenderer;
    public int pageIndex;
    public final ArrayList pendingCallback;
    public Selection currentSelection;
    public int baseScale;
    public final SparseArray pageSelections;
    public final HashMap annotationMap;
    public final SparseArray annotationsById;
    public final HashMap documentCache;
    public boolean clearCacheOnClose;
    public final ReaderController documentModel2;
    public final SheetsApplication activity;
    public final RenderCache handler;
    public AnnotationSelector toolbarController;
    public final AnnotationToolbar pageLayout;
    public final EditorBinding editorBinding;
    public final EditText editText;
    public final EditBarContainer lowerContainer;
    public SpenRemoteManager spenManager;
    public boolean spenEnabled;

    /**
     * Runs beginTextChange first, as the other text setters do, before any state changes.
     */
    public final void setUnderline(boolean underline) {
        beginTextChange();
        TextTool tool = this.textTool;
        tool.underline = underline;
        AnnotationSelector toolbar = toolbarController;
        toolbar.underlineItem.checked = underline;
        // Only the text-format submenu shows the underline item, so the menu is redrawn only while
        // that submenu is open.
        if (toolbar.menuView.getCurrentMenu() == toolbar.textFormatItem.subMenu) {
            toolbar.menuView.invalidate();
        }
        TextLabel label = tool.selectedLabel;
        if (label != null) {
            boolean current = label.underline;
            // If the label already has this value, nothing is marked changed and the page is not
            // redrawn.
            if (current != underline) {
                textToolStateChanged = true;
                label.modified |= underline != current;
                label.underline = underline;
                // Redraws only the page that holds the label, not the whole document.
                refreshPage(label.pageIndex);
            }
        }
    }

    /**
     * Exports annotations for the current song page only, so the all-songs, all-pages and merge
     * options are turned off. If there is no song, or the song has no page at the current
     * songPage, an export error is shown instead.
     */
    public final void showWriteAnnotationsDialog() {
        Context context = getActivityContext();
        ReaderViewBase reader = this.documentModel2;
        SongPosition songPosition = reader.position;
        Song song = (Song) songPosition.song;
        int page = songPosition.currentPage;
        if (song != null && song.findPage(songPosition.songPage) != null) {
            int songPage = reader.position.songPage;
            // The callback keeps the reader's current page together with this editor.
            EditorAction callback = new EditorAction(page, 0, this);
            WriteAnnotationsDialog dialog = new WriteAnnotationsDialog(context, R.layout.write_annotations_dialog);
            dialog.showAllSongsOption = false;
            dialog.showAllPagesOption = false;
            dialog.showMergeOption = false;
            dialog.listener = callback;
            dialog.songPage = songPage;
            dialog.song = song;
            dialog.show();
            // Returns early so the error below is shown only when the checks fail.
            return;
        }
        AppUtils.showError(context, context.getString(R.string.errorExportingAnnotations), null);
    }

    /**
     * Modes 0, 1 and 2 select the fill, filled-outline and outline menu items. Any other value is
     * still stored, paints as FILL and checks no item.
     */
    public final void setDrawMode(int mode) {
        BrushSettings brush = this.annotationRenderer;
        brush.drawMode = mode;
        ((Paint) brush.paint).setStyle(mode == 2 ? Paint.Style.STROKE : Paint.Style.FILL);
        brush.update();
        AnnotationSelector toolbar = toolbarController;
        if (mode == 0) {
            PieItem item = toolbar.fillModeItem;
            item.checked = true;
            toolbar.menuView.selectItem(item);
        } else if (mode == 1) {
            PieItem item = toolbar.filledOutlineModeItem;
            item.checked = true;
            toolbar.menuView.selectItem(item);
        } else if (mode == 2) {
            PieItem item = toolbar.outlineModeItem;
            item.checked = true;
            toolbar.menuView.selectItem(item);
        }
        // The stroke-width item is disabled only for mode 1. For example, mode 1 sets enabled to
        // false, while modes 0 and 2 set it to true.
        toolbar.strokeWidthItem.enabled = mode != 1;
        if (toolbar.menuView.getCurrentMenu() == toolbar.shapeItem.subMenu) {
            toolbar.menuView.invalidate();
        }
    }

    /**
     * The typeface is rebuilt from the tool's bold flag combined with the new italic flag, then
     * used for the tool's preview text.
     */
    public final void setItalic(boolean italic) {
        beginTextChange();
        TextTool tool = this.textTool;
        tool.italic = italic;
        int style = TextLabel.getTypefaceStyle(tool.bold, italic);
        tool.typeface = DirectiveParser.loadTypeface(getActivityContext(), tool.fontFamily, style);
        tool.previewText.setTypeface(tool.typeface);
        AnnotationSelector toolbar = toolbarController;
        toolbar.italicItem.checked = italic;
        if (toolbar.menuView.getCurrentMenu() == toolbar.fontItem.subMenu) {
            toolbar.menuView.invalidate();
        }
        TextLabel label = tool.selectedLabel;
        // The check uses the label's real typeface, not a stored flag, and the label keeps its own
        // bold state from typeface.isBold().
        if (label != null && label.typeface.isItalic() != italic) {
            textToolStateChanged = true;
            TextLabel selected = tool.selectedLabel;
            int labelStyle = selected.typefaceStyle = TextLabel.getTypefaceStyle(selected.typeface.isBold(), italic);
            Typeface labelTypeface = selected.typeface = DirectiveParser.loadTypeface(SheetsApplication.instance.activity, selected.fontFamily, labelStyle);
            selected.paint.setTypeface(labelTypeface);
            // When sizeMode is 0, the label's size is recalculated from its text. Otherwise only
            // the line height is refreshed and the size stays fixed.
            if (selected.sizeMode == 0) {
                selected.recalculateSize();
            } else {
                selected.lineHeight = selected.paint.getFontMetrics(null);
            }
            selected.updateLayout(true, false);
            selected.modified = true;
            Typeface editTypeface = tool.selectedLabel.typeface;
            // The in-place EditText gets the same typeface and is repositioned, because the font
            // metrics have changed.
            editText.setTypeface(editTypeface);
            positionEditText(false);
            refreshPage(tool.selectedLabel.pageIndex);
        }
    }

    /**
     * Does anything only when FeatureFlags.preserveZoom is set and the reader's position is
     * loaded. The reader's zoom is read only in viewMode 2, otherwise 1.0 is used. Every path that
     * gets past the guards ends with refreshLayout.
     */
    public final void applyZoomToAnnotations() {
        if (FeatureFlags.preserveZoom) {
            ReaderViewBase reader = this.documentModel2;
            if (reader.position.isLoaded()) {
                // The previous Boox state is saved before the mode is forced to 1.
                booxWasEnabled = BooxFlags.isEnabled();
                BooxFlags.mode = 1;
                int page = reader.position.currentPage;
                PageView displayedView;
                float zoom;
                if (reader.viewMode == 2 && (displayedView = reader.pagesView.getDisplayedView()) != null) {
                    zoom = displayedView.getZoom();
                } else {
                    zoom = 1.0F;
                }
                reader.prepareForEditing(true);
                CallbackRegistry registry = reader.callbackRegistry;
                TaskHolder holder = (TaskHolder) registry.taskHolder;
                // The TaskHolder is created on first use and then reused. Its listener is always
                // pointed at this editor.
                if (holder == null) {
                    holder = new TaskHolder();
                    registry.taskHolder = holder;
                }
                holder.listener = this;
                // An exact 1.0 means there is no zoom to restore, so no task is queued.
                if (zoom != 1.0F) {
                    DocumentPager pager = reader.pagesView;
                    ZoomTask task = new ZoomTask(this, page, zoom);
                    SparseArray tasks = pager.zoomTasks;
                    ArrayList list = (ArrayList) tasks.get(page);
                    // contains uses equals, so a task equal to one already queued for the page is
                    // not added a second time. The per-page list is created on first use.
                    if (list == null || !list.contains(task)) {
                        if (list == null) {
                            list = new ArrayList<>();
                            tasks.put(page, list);
                        }
                        list.add(task);
                    }
                    reader.pagesView.applyPendingZoom();
                }
                reader.refreshLayout();
            }
        }
    }

    /**
     * The paint width is the given width times AppSettings.density, while the menu label shows the
     * raw value. For example, 4 at density 2.0 gives a paint width of 8.0 and the label "4".
     */
    public final void setStrokeWidth2(int width) {
        BrushSettings brush = this.annotationRenderer;
        brush.strokeWidth = width;
        ((Paint) brush.paint).setStrokeWidth(width * AppSettings.density);
        AnnotationSelector toolbar = toolbarController;
        toolbar.strokeWidthItem.setLabel(String.valueOf(width));
        if (toolbar.menuView.getCurrentMenu() == toolbar.shapeItem.subMenu) {
            toolbar.menuView.invalidate();
        }
    }

    public final void setLineSpacing(float spacing) {
        beginTextChange();
        TextTool tool = this.textTool;
        tool.lineSpacing = spacing;
        AnnotationSelector toolbar = toolbarController;
        // Locale.US keeps a dot as the decimal separator. The label has two leading spaces and two
        // decimals, so 1.5 becomes "  1.50".
        String text = String.format(Locale.US, "  %.2f", Float.valueOf(spacing));
        toolbar.lineSpacingItem.setLabel(text);
        if (toolbar.menuView.getCurrentMenu() == toolbar.textFormatItem.subMenu) {
            toolbar.menuView.invalidate();
        }
        TextLabel label = tool.selectedLabel;
        // Float.compare decides whether the value changed, so NaN is equal to NaN and 0.0 differs
        // from -0.0.
        if (label != null && Float.compare(label.lineSpacing, spacing) != 0) {
            textToolStateChanged = true;
            TextLabel selected = tool.selectedLabel;
            // The value stored on the label is clamped to the range 0.5 to 5.0. For example, 7.0
            // becomes 5.0 and 0.2 becomes 0.5.
            selected.lineSpacing = Math.max(0.5F, Math.min(spacing, 5.0F));
            tool.selectedLabel.updateLayout(true, false);
            TextView view = editText;
            // Keeps the EditText's current extra spacing and changes only its multiplier.
            view.setLineSpacing(view.getLineSpacingExtra(), spacing);
            positionEditText(false);
            refreshPage(tool.selectedLabel.pageIndex);
        }
    }

    /**
     * Guards: an activity must exist, editing must not already be active, no animation may be
     * running, 500 ms must have passed since the last touch, and the position must have a setlist.
     * Without a song, only the colour refresh, cache reset, geometry snapshot and font lookup run,
     * and edit mode is never entered.
     */
    public final void startEditing(PageView pageView) {
        Activity currentActivity = getActivityContext();
        if (currentActivity != null && !editing && !animationRunning && Clock.now() - lastTouchTime >= 500L
                && (Setlist) this.documentModel2.position.setlist != null) {
            if (nightModeApplied != AppSettings.nightMode || this.colorsDirty) {
                penTool.updateColors();
                highlightTool.updateColors();
                textTool.updateColors();
                this.fontStyle.updateColors();
                colorSettings.updateColors();
                eraseOptions.updateColors();
                ellipseTool.updateColors();
                arrowTool.updateColors();
                CrescendoTool store = this.annotationStore;
                // Night mode inverts the RGB part of the colour and keeps its alpha
                Paint primaryPaint = (Paint) store.primaryPaint;
                boolean nightMode = AppSettings.nightMode;
                int primaryColor = store.primaryColor;
                // XOR with 0xffffff flips only the RGB bits. For example, 0xFF112233 becomes
                // 0xFFEEDDCC.
                primaryPaint.setColor(nightMode ? primaryColor ^ 0xffffff : primaryColor);
                Paint secondaryPaint = (Paint) store.secondaryPaint;
                boolean secondaryNightMode = AppSettings.nightMode;
                int secondaryColor = store.secondaryColor;
                secondaryPaint.setColor(secondaryNightMode ? secondaryColor ^ 0xffffff : secondaryColor);
                this.annotationRenderer.update();
                AnnotationSelector toolbar = toolbarController;
                if (toolbar != null) {
                    AnnotationPopup popup = toolbar.primaryPopup;
                    if (popup != null) {
                        StampBoardController preview = popup.colorPreview;
                        preview.paint.setColor(preview.editor.fontStyle.getColor());
                    }
                }
                // -1 is opaque white and -16777216 is opaque black as ARGB ints.
                this.handler.paint.setColor(AppSettings.nightMode ? -1 : -16777216);
                // Storing the mode that was applied means the refresh is skipped at the next start
                // unless night mode changes or colorsDirty is set.
                nightModeApplied = AppSettings.nightMode;
                this.colorsDirty = false;
            }
            this.handler.reset();
            this.documentModel2.pagesView.stopScrolling();
            dirty = false;
            pendingAction = null;
            annotationList.clear();
            annotationsById.clear();
            // The map is cleared while holding its own monitor, so the clear cannot interleave
            // with other blocks synchronized on it.
            synchronized (documentCache) {
                documentCache.clear();
            }
            ReaderViewBase reader = this.documentModel2;
            // The call also records the current page in activePage.
            PageView currentPage = reader.findPageView(activePage = reader.position.currentPage);
            if (currentPage != null) {
                startLeft = currentPage.getLeft();
                startTop = currentPage.getTop();
                startZoom = currentPage.getZoom();
            } else {
                startLeft = 0;
                startTop = 0;
                startZoom = 1.0F;
            }
            ShapeToolState fontState = this.fontStyle;
            // A negative fontId means the font is not resolved yet. fontType 2 looks up a custom
            // font by file and name, 0 uses findFont category 3, and any other type uses category
            // 4.
            if (fontState.fontId < 0L) {
                int fontType = fontState.fontType;
                if (fontType == 2) {
                    FontLookup lookup = FontLookup.getInstance();
                    ShapeToolState state = this.fontStyle;
                    String fontName = state.fontName;
                    fontState.fontId = lookup.findCustomFont(state.fontFile, fontName);
                } else if (fontType == 0) {
                    fontState.fontId = FontLookup.getInstance().findFont(3, this.fontStyle.fontName);
                } else {
                    fontState.fontId = FontLookup.getInstance().findFont(4, this.fontStyle.fontName);
                }
            }
            SongPosition songPosition = this.documentModel2.position;
            if ((Song) songPosition.song != null) {
                // Number every page of the setlist and stamp that number on its annotations
                ArrayList songs = ((Setlist) songPosition.setlist).songs;
                int songCount = songs.size();
                int runningPage = 0;
                // runningPage counts every anchor across all songs, so each group and annotation
                // gets its absolute page in the setlist. For example, songs with 3 and 2 anchors
                // give pages 0 to 2 and 3 to 4.
                for (int songIndex = 0; songIndex < songCount; songIndex++) {
                    ArrayList layouts = ((Song) songs.get(songIndex)).anchors;
                    int layoutCount = layouts.size();
                    for (int layoutIndex = 0; layoutIndex < layoutCount; layoutIndex++) {
                        AnnotationLayer layer = ((Anchor) layouts.get(layoutIndex)).annotations;
                        if (layer != null) {
                            ArrayList groups = (ArrayList) layer.groups;
                            int groupCount = groups.size();
                            for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                                AnnotationGroup group = (AnnotationGroup) groups.get(groupIndex);
                                group.pageIndex = runningPage;
                                ArrayList items = group.items;
                                int itemCount = items.size();
                                for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                                    ((Annotation) items.get(itemIndex)).pageIndex = runningPage;
                                }
                            }
                        }
                        // The counter advances even when an anchor has no annotation layer, which
                        // keeps later page numbers aligned.
                        runningPage++;
                    }
                }
                // Scratch buffers for annotation geometry are allocated once per session and
                // reused while editing.
                AnnotationStyle style = new AnnotationStyle();
                style.start = new float[2];
                style.end = new float[2];
                style.points = new float[4096];
                style.segments = new float[1024];
                style.offset = new float[2];
                style.scale = new float[2];
                style.pivot = new float[2];
                style.delta = new float[2];
                // Array.newInstance with dimensions {2, 2} builds a float[2][2] matrix.
                int[] dimensions = new int[2];
                dimensions[1] = 2;
                dimensions[0] = 2;
                style.matrix = (float[][]) Array.newInstance(float.class, dimensions);
                style.center = new float[2];
                style.quad = new float[8];
                style.affine = new float[6];
                style.rect = new float[4];
                style.tangent = new float[2];
                style.normal = new float[2];
                style.projection = new float[2];
                style.samples = new float[128];
                annotationStyle = style;
                baseScale = 1;
                editing = true;
                currentSelection = null;
                pageSelections.clear();
                ReaderOverlay overlay = this.documentModel2.overlay;
                // The overlay saves its toolbar visibility and pan state, then locks editing and
                // hides the title bar and page indicator. 8 is View.GONE.
                overlay.savedToolbarVisible = overlay.toolbarVisible;
                overlay.editLocked = true;
                ReaderViewBase overlayReader = overlay.reader;
                overlay.savedPanState = overlayReader.pagesView.isPanEnabled();
                overlay.autoHideTimer.cancel();
                overlay.titleBar.setVisibility(8);
                CommandBar commandBar = overlay.commandBar;
                // Records whether a command bar exists, not whether it is currently shown, and
                // hides it if it does.
                boolean hadCommandBar = commandBar != null;
                overlay.commandBarWasShown = hadCommandBar;
                if (hadCommandBar) {
                    commandBar.hide();
                }
                if (!overlay.toolbarVisible) {
                    overlay.hideToolbars();
                } else {
                    overlay.collapseToolbars(true);
                }
                if (Settings2.displayMode == 1) {
                    overlayReader.pagesView.centerContent();
                }
                overlay.pageIndicator.setVisibility(8);
                // Outside viewMode 0, the pages view is replaced by a PagedScrollView. If a page
                // view was passed in, the reader then jumps to its absolute page.
                if (FeatureFlags.useScrollViewForEditing) {
                    ReaderController readerView = this.documentModel2;
                    if (readerView.viewMode != 0) {
                        switchedToScrollView = true;
                        readerView.switchPageView(new PagedScrollView(currentActivity), FeatureFlags.animateSwitch);
                        if (pageView != null) {
                            int absolutePage = pageView.getAbsolutePage();
                            this.documentModel2.goToPage(absolutePage, false);
                        }
                    }
                }
                this.documentModel2.pagesView.setAllowScrollDownFromTop(true);
                UndoStack undo = this.selectionState;
                if (undo != null) {
                    undo.reset();
                } else {
                    UndoListener listener = new UndoListener();
                    // The listener reaches the editor through a WeakReference, so it does not by
                    // itself keep the editor reachable.
                    listener.editorRef = new WeakReference<>(this);
                    this.selectionState = new UndoStack(listener);
                }
                ((ViewGroup) this.documentModel2.contentView.getParent()).addView(lowerContainer);
                // -1 is MATCH_PARENT, so the edit container fills its parent.
                lowerContainer.getLayoutParams().width = -1;
                lowerContainer.getLayoutParams().height = -1;
                SparseArray<PageView> childViews = this.documentModel2.pagesView.getChildViews();
                // Loads annotations only for page views that already exist and belong to a song.
                for (int i = 0; i < childViews.size(); i++) {
                    PageData pageData = childViews.valueAt(i).getPageData();
                    Song song = pageData.song;
                    if (song != null) {
                        Anchor layout = song.getLayout(pageData.songPageIndex);
                        loadPageAnnotations(pageData.song, layout, pageData.absolutePage, false);
                    }
                }
                ViewGroup container = lowerContainer;
                View bar = this.overlayView;
                // The undo/redo bar is inflated on the first session only. Gravity 83 is
                // BOTTOM|LEFT, and both margins are 30 dp converted with density.
                if (bar == null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) (this.overlayView = getActivityContext().getLayoutInflater()
                            .inflate(R.layout.undo_redo_bar, container).findViewById(R.id.undoRedoLayout)).getLayoutParams();
                    layoutParams.gravity = 83;
                    layoutParams.bottomMargin = layoutParams.leftMargin = (int) (AppSettings.density * 30.0F);
                    (this.undoButton = (TintableImageButton) this.overlayView.findViewById(R.id.btnUndo))
                            .setOnClickListener(new EditorClickAction(this, 4));
                    this.undoButton.setOnLongClickListener(new EditorLongClickAction(this, 0));
                    (highlightButton = (TintableImageButton) this.overlayView.findViewById(R.id.btnRedo))
                            .setOnClickListener(new EditorClickAction(this, 5));
                    // The undo and btnRedo buttons start disabled at 30% opacity.
                    this.undoButton.setEnabled(false);
                    this.undoButton.setAlpha(0.3F);
                    highlightButton.setEnabled(false);
                    highlightButton.setAlpha(0.3F);
                    eraserButton = (TintableImageButton) this.overlayView.findViewById(R.id.btnForward);
                    redoButton = (TintableImageButton) this.overlayView.findViewById(R.id.btnUndoRedoBack);
                    eraserButton.setOnClickListener(new EditorClickAction(this, 6));
                    redoButton.setOnClickListener(new EditorClickAction(this, 7));
                } else if (!cmdBarShown) {
                    container.addView(bar);
                    this.overlayView.setVisibility(0);
                } else {
                    int savedX = activePointerId;
                    if (savedX != Integer.MIN_VALUE) {
                        showCommandBar(savedX, lastTouchY);
                    } else {
                        showCommandBar();
                    }
                }
                lowerContainer.addView(toolbarController.menuView);
                // The full toolbar layout is cleared and its handle sizes refreshed unless the
                // mini toolbar flag is set.
                if (!FeatureFlags.miniToolbar) {
                    this.pageLayout.clear();
                    refreshHandleSizes();
                } else {
                    ensureMiniToolbar();
                }
                if (reopenPrimaryPopup) {
                    CommandBar popup = toolbarController.primaryPopup;
                    if (popup != null) {
                        popup.show();
                        reopenPrimaryPopup = false;
                    }
                }
                if (reopenSecondaryPopup) {
                    CommandBar popup = toolbarController.secondaryPopup;
                    if (popup != null) {
                        popup.show();
                        reopenSecondaryPopup = false;
                    }
                }
                if (this.reopenNavigator) {
                    CommandBar navigatorBar = this.pageNavigator;
                    if (navigatorBar != null) {
                        navigatorBar.show();
                        this.reopenNavigator = false;
                    }
                }
                // Attaches an annotation overlay to each page view that has none and whose reader
                // has an annotation source, marking it not ready. Each page then draws annotations
                // according to its showAnnotations setting.
                for (int i = 0; i < childViews.size(); i++) {
                    PageView child = childViews.valueAt(i);
                    ReaderViewBase childReader = child.reader;
                    if (child.annotationOverlay == null && childReader.getAnnotationSource() != null) {
                        child.addView(child.annotationOverlay = new AnnotationOverlayView(childReader.getEditorHost(), childReader.getAnnotationSource(), child));
                        child.overlayReady = false;
                    }
                    child.drawAnnotations = child.showAnnotations;
                }
                scheduleAutoHide();
                scheduleDelayedHide();
                // If connecting the S Pen fails, the feature is turned off and the manager
                // dropped, so later sessions do not retry.
                try {
                    HostActivity activityRef = getActivityContext();
                    if (spenEnabled) {
                        SpenRemoteManager manager = spenManager;
                        if (manager != null && !manager.connected) {
                            manager.connect(activityRef, new SpenSession(this, activityRef));
                        }
                    }
                } catch (Exception e) {
                    spenEnabled = false;
                    spenManager = null;
                }
                applyZoomToAnnotations();
                PagedSheetView menuView = toolbarController.menuView;
                // The display size is re-read before the menu lays out, so changes since the last
                // session are picked up.
                menuView.windowManager.getDefaultDisplay().getSize(menuView.displaySize);
                menuView.updateLayout();
                if (FeatureFlags.showNavArrows) {
                    setNavArrowsVisible(true);
                }
                instance = this;
                PageNavigator navigator = this.pageNavigator;
                if (navigator != null) {
                    navigator.thumbnails.refresh(true);
                    PageNavigator followingNavigator = this.pageNavigator;
                    // The navigator scrolls to the current page only when it follows the page and
                    // the view mode is neither 0 nor 1.
                    if (followingNavigator.followsPage) {
                        ReaderViewBase navigatorReader = this.documentModel2;
                        int viewMode = navigatorReader.viewMode;
                        if (viewMode != 0 && viewMode != 1) {
                            followingNavigator.scrollToPage(navigatorReader.position.currentPage);
                        }
                    }
                }
                this.pageLayout.worker.start();
                this.documentModel2.pagesView.setIsPanning(this.currentMode == 7);
                if (FeatureFlags.showNudgeWindow) {
                    // The nudge window is created once, at 70% and 40% of the screen size
                    // truncated to ints. For example, a 1080x1920 screen places it at 756, 768. It
                    // is shown only in mode 0.
                    if (this.activeTool == null) {
                        RelativeLayout layout = (RelativeLayout) currentActivity.getLayoutInflater()
                                .inflate(R.layout.nudge_window, lowerContainer).findViewById(R.id.nudge_window_layout);
                        ZoomController nudgeWindow = new ZoomController(this, layout);
                        this.activeTool = nudgeWindow;
                        HighlightSettings nudgePosition = nudgeWindow.position;
                        Point screenSize = nudgeWindow.editor.documentModel2.screenSize;
                        float x = (int) (screenSize.x * 0.7);
                        float y = (int) (screenSize.y * 0.4);
                        nudgePosition.x = x;
                        nudgePosition.y = y;
                        nudgePosition.apply();
                    }
                    int mode = this.currentMode;
                    CommandBar nudgeBar = this.activeTool;
                    if (mode == 0) {
                        nudgeBar.show();
                    } else {
                        nudgeBar.hide();
                    }
                }
                // Queues a deferred action for when the pages view is ready, but only when there
                // is no external display.
                if (FeatureFlags.restoreOnReady && !Settings2.externalDisplay && editing) {
                    this.documentModel2.pagesView.runWhenReady(new EditorRunnable(this, 3));
                }
                EditBarContainer editBar = lowerContainer;
                // The edit bar container gets two editor callbacks, built with codes 4 and 5.
                editBar.primaryCallback = new EditorRunnable(this, 4);
                editBar.secondaryCallback = new EditorRunnable(this, 5);
                return;
            }
        }
    }
}
