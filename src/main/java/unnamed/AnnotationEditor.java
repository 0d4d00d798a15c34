package unnamed;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import com.radaee.pdf.Page;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import java.util.Collection;
import java.util.Map;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.SparseBooleanArray;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.widget.LinearLayout;
import java.util.HashSet;
import java.util.regex.Matcher;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import java.io.FileInputStream;
import java.io.IOException;
import android.app.Activity;
import android.os.Looper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragItemAdapter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import javax.xml.parsers.ParserConfigurationException;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import androidx.recyclerview.widget.GridLayoutManager;
import com.woxthebox.draglistview.ColumnProperties;
import com.quabevel.mobilesheetspro.ui.annotations.AnnotationPreview;
import java.io.FileNotFoundException;
import android.database.Cursor;
import android.widget.RelativeLayout;
import java.lang.reflect.Array;
import java.util.Locale;
import android.util.Log;
import android.content.res.Configuration;
import android.text.Editable;
/**
 * Editor for annotations on the pages shown by the reader: holds the current tool settings, the
 * selection, the undo history and the per-page annotation groups, and acts as text watcher and
 * focus listener for the in-place text box.
 *
 * Editor state for annotating pages. It implements TextWatcher and OnFocusChangeListener so it can
 * be registered directly on the inline text editor. Most fields are public and are read and
 * written by the toolbar, menu and command-bar controllers.
 *
 * Editor for the annotation brush state; each setter pushes the change into the shared Paint and
 * then refreshes the pie menu items that mirror it.
 *
 * Editor state for annotating pages: tool settings, the toolbar controller, the undo and redo bar
 * and the per-page annotation caches. Most setters here write the new value to the tool, mirror it
 * on the toolbar item, and change the selected label only when its value differs.
 */
public final class AnnotationEditor implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {
    /**
     * Set to this object at the end of startEditing, once editing mode is fully built.
     */
    public static AnnotationEditor instance;
    public boolean enabled;
    // top coordinate of the edittext on the screen
    public float startY;
    public int activePointerId;
    public boolean fingerActive;
    public TextLabel activeTextAnnotation;
    public boolean drawing;
    public boolean isSelected;
    public boolean dirty;
    public TextLabel pendingTextAnnotation;
    public boolean dirty2;
    public TextView textView;
    public ZoomController activeTool;
    public Object popupPanel; // no file reads or writes it; its type PopupPanel is declared nowhere
    public View overlayView;
    public EditIconToolbar editBar;
    public View toolbarView;
    public Object optionsPanel; // no file reads or writes it; its type OptionsPanel is declared nowhere
    public TintableImageButton undoButton;
    public TintableImageButton highlightButton;
    public TintableImageButton eraserButton;
    public TintableImageButton redoButton;
    public boolean drawingActive;
    public boolean editing;
    public boolean isDragging;
    public boolean drawing2;
    public CommandHistory selectionState = null;
    /**
     * Integer.MIN_VALUE means no saved command bar position, so startEditing shows the bar at its
     * default place instead.
     */
    public int anchorX = Integer.MIN_VALUE;
    public int anchorY = Integer.MIN_VALUE;
    public boolean touchActive;
    public final float[] pointBuffer;
    public int activePage;
    public int columnCount;
    public int pageCount;
    public float pageSpacing;
    public boolean actionsChanged;
    public boolean cmdBarShown;
    public boolean locked;
    public boolean resizing;
    // current mode
    public int currentMode;
    public int lastShape;
    public int lastSimpleShape;
    public int activeLayer;
    public int previousMode;
    public final int fillColorIndex;
    public int selectedIndex;
    public final PenSettings penTool;
    public final HighlightSettings brushState;
    public final TextSettings textTool;
    public final StampSettings fontStyle;
    public final LineSettings colorSettings;
    public final RectSettings eraseOptions;
    public final LineSettings ellipseTool;
    public final ArrowSettings arrowTool;
    public final CrescendoSettings annotationStore;
    public final EraserSettings annotationRenderer;
    public final BeatCounter colorPalette;
    public boolean isMovingPoint;
    public boolean dirtyFlag;
    public int handleSize;
    public final ArrayList pageRects;
    public Paint currentPaint;
    public InkAnnotation selectedShape;
    public final ArrayList annotationBuffer;
    public int annotationCounter;
    public final SparseArray annotationsById;
    public final ArrayList selectedAnnotations;
    public final HashMap annotationMap;
    public final SparseArray columnsByKey;
    public final HashMap documentCache;
    public boolean eraserMode;
    public boolean animationRunning;
    public boolean marqueeMode;
    public final DelayedRunnable2 autoHideRunnable;
    public final DelayedRunnable2 clipboard;
    public final DrawableCache drawableCache;
    public final DelayedRunnable2 drawLayerView;
    public final ReaderController documentModel2;
    public final SheetsApplication activity;
    public final boolean allowEditing;
    public final ArrayList<ToolPreset> actions;
    public final StrokeTouchHandler annotationSource;
    // handles all of the pie menus for annotations
    public AnnotationPieMenu toolbarController;
    public final AnnotationToolbar pageLayout;
    public final PageHandler handler;
    public final EditText editText;
    public final InputMethodManager inputMethodManager;
    public final TouchInterceptLayout editBarParent;
    public SPenRemoteConnector remoteConnector;
    // The S Pen SDK's listener slots, set when the S Pen remote service connects.
    public SpenListenerRegistry listenerHolder;
    public boolean penSupported;
    public int toolMode;
    public Object touchTracker; // no file reads or writes it; its type TouchTracker is declared nowhere
    public boolean eraseMode;
    public float startX;
    public boolean keepScrollOffset;
    public TextLabel originalTextAnnotation;
    public boolean pageTurnPending;
    public TintableImageButton previousPageArrow;
    public TintableImageButton nextPageArrow;
    public long lastTouchTime;
    public boolean resetEditSession;
    public boolean annotationMode;
    public boolean relayoutPending;
    public Object annotationListDialog; // no file reads or writes it; its type AnnotationListDialog is declared nowhere
    public AnnotationRenderer renderer;
    public View anchorView;
    public PopupBase toolPopup;
    public View selectionOverlay;
    public int pageIndex;
    public final float[] matrixValues = new float[4];
    public boolean annotationsModified;
    public boolean outlineColorChanged;
    public int colorIndex;
    public final int touchSlop;
    public IntList linkedPages = new IntList();
    public Object annotationStore2; // no file reads or writes it; its type AnnotationStore is declared nowhere
    public ArrayList pendingAnnotations;
    public boolean toolActive;
    public ProgressDialog loadingDialog;
    public float textMinWidth;
    public boolean awaitingSecondTap;
    public Runnable pendingAction;
    public boolean editingEnabled;
    public Object colorPopup; // no file reads or writes it; its type ColorPopup is declared nowhere
    public Object stampPicker; // no file reads or writes it; its type StampPicker is declared nowhere
    public TextLabel previousTextAnnotation;
    public boolean selectionPopupHidden;
    public boolean drawingEnabled;
    public boolean editBarVisible;
    public AnnotationHost toolbar;
    public CommandBarView annotationCommandBar;
    public View cursorView;
    public CommandBar selectionPopup;
    public TintableImageButton colorButton;
    public TintableImageButton sizeButton;
    public TintableImageButton opacityButton;
    public TintableImageButton styleButton;
    public boolean toolbarVisible;
    public final float[] boundsBuffer = new float[4];
    public final ArrayList pendingItems = new ArrayList<>();
    public boolean annotationsLoaded;
    public float[] propertyValue;
    public boolean fillColorChanged;
    public boolean fontChanged;
    public boolean fontSizeChanged;
    public int activePanel;
    public int previousPanel;
    public int selectedPresetId;
    public boolean autoScrollEnabled;
    public boolean snapEnabled;
    public HashMap<Annotation2, Annotation2> originalAnnotations;
    public SparseArray pageAnnotations;
    public Object annotationCache; // no file reads or writes it; its type AnnotationCache is declared nowhere
    public Object gestureTracker; // no file reads or writes it; its type GestureTracker is declared nowhere
    public Object pageViewer; // no file writes it; the editor reads the pages through documentModel2
    public Object readerHost; // no file reads or writes it; its type ReaderHost is declared nowhere
    public ArrayList<ToolPreset> toolPresets;
    public AnnotationPieMenu toolMenu;
    public Object options; // no file reads or writes it; its type EditorOptions is declared nowhere
    public boolean flipped;
    public int baseScale;
    public boolean dragging;
    public float lastScaleFactor;
    public boolean annotationVisible;
    public CurveFitter annotationStyle;
    public boolean dragActive;
    public int beatIndex;
    public int frameCounter;
    public int lastToolMode;
    public Object croutonClickListener; // no file reads or writes it; its type CroutonClickListener is declared nowhere
   public TintableImageButton settingsButton;
   public boolean layersVisible;
   public boolean initialized;
   public boolean textChanged;
   public boolean ignoreTextChanges;
   public TextView pageLabel;
   public Object annotationPanel; // no file reads or writes it (the layers panel is toolbar); its type AnnotationPanel is declared nowhere
   public Object editorDialog; // no file reads or writes it; its type EditorDialog is declared nowhere
   public int editBarHeight;
   public TintableImageButton deleteButton;
   public boolean undoEnabled;
   public boolean redoEnabled;
   public Object activePopup = null; // no file reads or writes it; its type EditorPopup is declared nowhere
   public int pendingScrollPage;
   public int pendingScrollX;
   public int pendingScrollY;
   public boolean stylusOnly;
   public boolean touchDrawing;
   public boolean suppressRefresh;
   public Object textInputHelper; // no file reads or writes it; its type TextInputHelper is declared nowhere
    public Object pageSlider; // no file reads or writes it; its type PageSlider is declared nowhere
    public Object popupController; // no file reads or writes it; its type PopupController is declared nowhere
    public boolean clearCacheOnClose;
    public TintableImageButton toolButton;
    public boolean showHalves;
    public Object toolOptions; // no file reads or writes it; its type ToolOptions is declared nowhere
    public Object documentController; // no file reads or writes it; the editor reads pages through documentModel2
    public Object owner; // no file reads or writes it; its type EditorOwner is declared nowhere
    public AnnotationPieMenu pieMenu;
    public Object overlayRenderer; // no file reads or writes it; its type OverlayRenderer is declared nowhere
    public int activeToolIndex;
    public TintableImageButton actionButton;
    public SparseArray pagesByIndex;
    public boolean drawingStarted;
    public boolean pendingEdit;
    public TextLabel leftPageRenderer;
    public boolean toolbarHidden;
    public int dragHandle;
    public TextLabel boldFontStyle;
    public PageRedrawTask refreshTask;
    public final ArrayList annotationList = new ArrayList<>();
    public TextLabel activeTextLabel;
    public boolean textEditDiscarded;
    public boolean refreshCancelled;
    public TextLabel pendingAnnotation;
    public Object annotationList2; // no file reads or writes it (the layers list is toolbar); its type AnnotationListPanel is declared nowhere
    public int currentTool;
    public int previousTool;
    public SparseArray annotationsByPage;
    public DelayedTask refreshRunnable;
    public Object pageLoader; // no file reads or writes it; its type PageLoader is declared nowhere
    public Object canvasView; // no file writes it; the editor posts its timers on documentModel2.pagesView
    public boolean selectionEnabled;
    public TintableImageButton clearButton;
    public Object callbacks; // no file reads or writes it; its type AnnotationCallbacks is declared nowhere
    public boolean snipping;
    public int snipPageIndex;
    public Bitmap pageBitmap;
    public boolean fillEnabled;
    public final ArrayList deletedStampFiles = new ArrayList<>();
    public int fillColorIndex1;
    public ArrayList clipboard2;
    public boolean textToolStateChanged;
    public boolean switchedToScrollView;
    public boolean booxWasEnabled;
    public PageNavigator pageNavigator;
    public boolean reopenPrimaryPopup;
    public boolean reopenSecondaryPopup;
    public boolean reopenNavigator;
    public boolean nightModeApplied;
    public int startLeft;
    public int startTop;
    public float startZoom;
    public boolean colorsDirty;
    public ArrayList pendingCallback;
    public Object currentSelection; // only cleared; its type Selection is declared nowhere
    public SparseArray pageSelections = new SparseArray();
    public Object editorBinding; // no file reads or writes it; its type EditorBinding is declared nowhere
    public boolean hasPendingText;
    public Object primaryPopup; // no file reads or writes it; its type OptionsPopup is declared nowhere
    public boolean isBusy;
    public boolean isClosing;
    public boolean closeRequested;
    public boolean layoutRecreated;
    public long lastCloseTime;
    public Object pagePicker; // no file reads or writes it; its type PagePicker is declared nowhere
    public Object secondaryPopup; // no file reads or writes it; its type OptionsPopup is declared nowhere
    public boolean zoomSaved;
    public boolean stampPopupWasOpen;
    public boolean favoritesPopupWasOpen;
    public boolean listPopupWasOpen;
    public int commandBarX = Integer.MIN_VALUE;
    public int commandBarY = Integer.MIN_VALUE;
    public boolean penDown;
    public boolean eraserActive;
    public int shapeType;
    public int previousShapeType;
    public boolean isMovingSelection;
    public boolean multiSelect;
    public Annotation2 activePenAnnotation;
    public HashMap layerCache;
    public boolean redrawPending;
    public boolean sPenActive;
    public Object touchHelper; // no file reads or writes it; its type TouchHelper is declared nowhere
    public Object events; // no file reads or writes it; its type AnnotationEvents is declared nowhere
    public boolean dirty3;
    public boolean marqueeMode2;
    public boolean eraserMode2;

    public AnnotationEditor(ReaderController pdfViewer) {
        this.touchActive = false;
        this.pointBuffer = new float[1];
        this.activePage = 0;
        this.columnCount = 0;
        this.pageCount = 0;
        this.pageSpacing = 1.0f;
        this.actionsChanged = true;
        this.cmdBarShown = false;
        this.locked = false;
        this.resizing = true;
        this.currentMode = 2;
        this.lastShape = 0;
        this.lastSimpleShape = 0;
        this.activeLayer = 2;
        this.previousMode = 0;
        this.fillColorIndex = 5;
        this.selectedIndex = -1;
        this.penTool = new PenSettings();
        this.penTool.smoothing = 2;
        this.brushState = new HighlightSettings();
        brushState.drawMode = 2;
        this.brushState.smoothing = 2;
        this.brushState.color = -256;
        this.brushState.opacity = 100;
        this.brushState.size = 80;
        this.textTool = new TextSettings();
        this.fontStyle = new StampSettings();
        this.fontStyle.stampId = -1L;
        this.fontStyle.alternateColor = 0;
        this.fontStyle.useAlternateColor = false;
        this.fontStyle.size = 12;
        this.colorSettings = new LineSettings(1);
        this.eraseOptions = new RectSettings();
        this.eraseOptions.fillColor = 0;
        this.ellipseTool = new LineSettings(0);
        this.ellipseTool.option = 0;
        this.arrowTool = new ArrowSettings();
        this.arrowTool.size = 5;
        this.annotationStore = new CrescendoSettings();
        this.annotationStore.crescendoColor = -16777216;
        this.annotationStore.decrescendoColor = -16777216;
        this.annotationStore.crescendoPaint = new Paint();
        this.annotationStore.decrescendoPaint = new Paint();
        this.annotationStore.strokeSize = 3;
        this.annotationStore.height = 8;
        this.annotationRenderer = new EraserSettings();
        this.annotationRenderer.mode = 2;
        this.annotationRenderer.size = 18;
        this.annotationRenderer.eraserPaint = new Paint();
        this.annotationRenderer.handlePaint = new Paint();
        this.colorPalette = new BeatCounter();
        this.isMovingPoint = false;
        this.dirtyFlag = false;
        this.handleSize = 0;
        this.pageRects = new ArrayList();
        this.currentPaint = null;
        this.selectedShape = null;
        this.annotationBuffer = new ArrayList();
        this.annotationCounter = 1;
        this.annotationsById = new SparseArray();
        this.selectedAnnotations = new ArrayList();
        this.annotationMap = new HashMap();
        this.columnsByKey = new SparseArray();
        // The pages' annotations are read under four names.
        this.pagesByIndex = this.annotationsByPage = this.pageAnnotations = this.columnsByKey;
        this.documentCache = new HashMap();
        this.eraserMode = false;
        this.animationRunning = false;
        this.marqueeMode = false;
        this.autoHideRunnable = new DelayedRunnable2(this, 0);
        this.clipboard = new DelayedRunnable2(this, 1);
        this.drawableCache = new DrawableCache();
        this.drawableCache.pool = new SparseArray();
        this.drawLayerView = new DelayedRunnable2(this, 2);
        this.documentModel2 = pdfViewer;
        this.activity = this.documentModel2.activityHost;
        Context ctx = this.getActivityContext();
        Context context = this.getActivityContext();
        SharedPreferences prefs = context.getSharedPreferences("annotation_settings", 0);
        // Settings.customFills is captured here and filled further down, after the custom colors.
        BeatCounter settings = Settings.customFills;
        // Settings.modified is reset before the stored values are read, so loading preferences
        // does not count as a change.
        Settings.modified = false;
        Settings.stylusMode = prefs.getBoolean("stylus_mode", Settings.stylusMode);
        Settings.enableTouchSmoothing = prefs.getBoolean("enable_touch_sm", Settings.enableTouchSmoothing);
        Settings.einkMode = prefs.getBoolean("eink_mode", Settings.einkMode);
        Settings.drawGrid = prefs.getBoolean("draw_grid", Settings.drawGrid);
        Settings.snapToGrid = prefs.getBoolean("snap_to_grid", Settings.snapToGrid);
        Settings.gridSize = prefs.getInt("grid_size", Settings.gridSize);
        BeatCounter customColors = Settings.customColors;
        customColors.size = 0;
        // Only the first 10 stored custom colors are read, even if the stored count is larger; a
        // stored count of 15 loads colors 0 to 9. The list is emptied first, so an entry beyond
        // the count from an earlier run is not kept.
        int count = Math.min(prefs.getInt("custom_color_count", 0), 10);
        for (int index = 0; index < count; ++index) {
            int argb = prefs.getInt("custom_color_" + index, -16777216);
            customColors.add(argb);
        }

        settings.size = 0;
        // Custom fills follow the same rule as custom colors: capped at 10, with the list emptied
        // first. A fill with no stored value is read as -1.
        count = Math.min(prefs.getInt("custom_fill_count", 0), 10);
        for (int index = 0; index < count; ++index) {
            int fillColor = prefs.getInt("custom_fill_" + index, -1);
            settings.add(fillColor);
        }

        Settings.stampLayoutType = prefs.getInt("stamp_layout_type", Settings.stampLayoutType);
        Settings.showStampPreview = prefs.getBoolean("show_stamp_preview", Settings.showStampPreview);
        Settings.showStampSettings = prefs.getBoolean("show_stamp_settings", Settings.showStampSettings);
        Settings.favoriteLayoutType = prefs.getInt("favorite_layout_type", Settings.favoriteLayoutType);
        Settings.enablePressureSensitivity = prefs.getBoolean("enable_pressure_sensitivity", Settings.enablePressureSensitivity);
        Settings.showMiniToolbar = prefs.getBoolean("show_mini_toolbar", Settings.showMiniToolbar);
        Settings.combineFreeform = prefs.getBoolean("combine_freeform", Settings.combineFreeform);
        Settings.editPdfAnnotations = prefs.getBoolean("edit_pdf_annotations", Settings.editPdfAnnotations);
        Settings.autoExitWithoutInput = prefs.getBoolean("auto_exit_without_input", Settings.autoExitWithoutInput);
        Settings.autoExitTimeout = prefs.getInt("auto_exit_timeout", Settings.autoExitTimeout);
        Settings.hideRadialMenu = prefs.getBoolean("hide_radial_menu", Settings.hideRadialMenu);
        Settings.forceSinglePage = prefs.getBoolean("force_single_page", Settings.forceSinglePage);
        Settings.singlePageScaleMode = prefs.getInt("single_page_scale_mode", Settings.singlePageScaleMode);
        Settings.autoSaveChanges = prefs.getBoolean("auto_save_changes", Settings.autoSaveChanges);
        Settings.autoSaveInterval = prefs.getInt("auto_save_interval", Settings.autoSaveInterval);
        Settings.linkLayers = prefs.getBoolean("link_layers", Settings.linkLayers);
        Settings.autoExpandLayers = prefs.getBoolean("auto_expand_layers", Settings.autoExpandLayers);
        Settings.primaryButtonTool = prefs.getInt("primary_button_tool", Settings.primaryButtonTool);
        Settings.showPageArrows = prefs.getBoolean("show_page_arrows", Settings.showPageArrows);
        Settings.twoFingerTapTool = prefs.getInt("two_finger_tap_tool", Settings.twoFingerTapTool);
        Settings.threeFingerTapTool = prefs.getInt("three_finger_tap_tool", Settings.threeFingerTapTool);
        Settings.nudgeWindowWasShown = prefs.getBoolean("nudge_window_was_shown", Settings.nudgeWindowWasShown);
        Settings.selectAfterCreation = prefs.getBoolean("select_after_creation", Settings.selectAfterCreation);
        Settings.resetZoomAfterExit = prefs.getBoolean("reset_zoom_after_exit", Settings.resetZoomAfterExit);
        Settings.enableStylusEraserDetection = prefs.getBoolean("enable_stylus_eraser_detection", Settings.enableStylusEraserDetection);
        Settings.enablePalmRejection = prefs.getBoolean("enable_palm_rejection", Settings.enablePalmRejection);
        Settings.movePageBelowToolbar = prefs.getBoolean("move_page_below_toolbar", Settings.movePageBelowToolbar);
        Settings.nudgeSpeed = prefs.getInt("nudge_speed", Settings.nudgeSpeed);
        Settings.scaleToolsLandscape = prefs.getBoolean("scale_tools_landscape", Settings.scaleToolsLandscape);
        Settings.createLayerAll = prefs.getBoolean("create_layer_all", Settings.createLayerAll);
        Settings.deleteLayerAll = prefs.getBoolean("delete_layer_all", Settings.deleteLayerAll);
        Settings.warnPdfModified = prefs.getBoolean("warn_pdf_modified", Settings.warnPdfModified);
        Settings.autoEmbed = prefs.getBoolean("auto_embed", Settings.autoEmbed);

        PenSettings pen = this.penTool;
        pen.load(prefs, "pen");
        pen.dashed = prefs.getBoolean("pen_dashed", pen.dashed);
        pen.smoothing = prefs.getInt("pen_smoothing", pen.smoothing);
        // A dashed pen gets a dash effect whose interval scales with the stroke width (4.7 times
        // the width). A solid pen instead gets round caps.
        if (pen.dashed) {
            AnnotationBase.applyDashEffect(3, pen.paint, pen.paint.getStrokeWidth() * 4.7F);
        } else {
            pen.paint.setStrokeCap(Paint.Cap.ROUND);
        }

        HighlightSettings hl = this.brushState;
        hl.load(prefs, "highlight");
        hl.dashed = prefs.getBoolean("highlight_dashed", hl.dashed);
        hl.drawMode = prefs.getInt("highlight_draw_mode", hl.drawMode);
        hl.smoothing = prefs.getInt("highlight_smoothing", hl.smoothing);
        // Dashed highlights use FILL_AND_STROKE. Solid highlights use round caps, except in draw
        // modes 0 and 1, which use butt caps.
        if (hl.dashed) {
            hl.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            AnnotationBase.applyDashEffect(3, hl.paint, hl.paint.getStrokeWidth() * 4.7F);
        } else {
            hl.paint.setStyle(Paint.Style.STROKE);
            if (hl.drawMode != 1 && hl.drawMode != 0) {
                hl.paint.setStrokeCap(Paint.Cap.ROUND);
            } else {
                hl.paint.setStrokeCap(Paint.Cap.BUTT);
            }
        }

        // This block sets the style again and overrides the one set just above. Draw mode 1 is
        // filled, and only draw mode 1 keeps FILL_AND_STROKE when dashed. Any other dashed mode
        // ends up as STROKE.
        if (hl.dashed && hl.drawMode == 1) {
            hl.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else if (hl.drawMode == 1) {
            hl.paint.setStyle(Paint.Style.FILL);
        } else {
            hl.paint.setStyle(Paint.Style.STROKE);
        }

        TextSettings text = this.textTool;
        text.load(prefs, "text");
        text.fillColor = prefs.getInt("text_fill", text.fillColor);
        text.fontFamily = prefs.getInt("text_font_family", text.fontFamily);
        text.alignment = prefs.getInt("text_alignment", text.alignment);
        text.borderWidth = prefs.getInt("text_border_width", text.borderWidth);
        text.borderColor = prefs.getInt("text_border_color", text.borderColor);
        text.hasBorder = prefs.getBoolean("text_has_border", text.hasBorder);
        text.autoSize = prefs.getBoolean("text_auto_size", text.autoSize);
        text.lineSpacing = prefs.getFloat("line_spacing", text.lineSpacing);
        // With inverted colors, XOR with 16777215 (0xFFFFFF) flips the RGB bits and keeps alpha.
        // For example, 0xFF000000 (opaque black) becomes 0xFFFFFFFF (opaque white). The same flip
        // is used for every paint color below.
        text.borderPaint.setColor(AppSettings.invertColors ? text.borderColor ^ 16777215 : text.borderColor);
        // Opacity is stored as a percentage, and multiplying by 2.55 maps it to a 0 to 255 alpha;
        // 100 gives 255 and 50 gives 127 after truncation.
        text.borderPaint.setAlpha((int) (text.opacity * 2.55f));
        text.borderPaint.setStrokeWidth(text.borderWidth);
        text.bold = prefs.getBoolean("text_is_bold", text.bold);
        text.italic = prefs.getBoolean("text_is_italic", text.italic);
        text.fillPaint = new Paint();
        text.fillPaint.setColor(AppSettings.invertColors ? text.fillColor ^ 16777215 : text.fillColor);
        text.fillPaint.setAlpha((int) (text.opacity * 2.55f));
        text.fillPaint.setStyle(Paint.Style.FILL);

        int i = TextLabel.combineFlags(text.bold, text.italic);
        Typeface current = DirectiveParser.createTypeface(SheetsApplication.instance.activity, text.fontFamily, i);
        text.typeface = current;
        text.paint.setTypeface(current);
        // The text paint size is twice the stored text size.
        text.paint.setTextSize(text.size * 2.0F);
        StampSettings stamp = this.fontStyle;
        stamp.load(prefs, "stamp");
        // When no stamp type is stored, type 2 is used, which is the symbol stamp drawn from a
        // font.
        stamp.type = prefs.getInt("stamp_type", 2);
        stamp.fontIndex = prefs.getInt("stamp_font_index", 1);
        stamp.symbol = prefs.getString("stamp_symbol", "q");
        stamp.filePath = prefs.getString("stamp_file_path", "");
        stamp.alternateColor = prefs.getInt("stamp_user_color", 0);

        AnnotationData annotationData;
        if (stamp.type == 0) {
            // Paths that start with "raw:" are used as they are. Any other path is resolved
            // against the stamps folder under the base directory.
            if (!stamp.filePath.startsWith("raw:")) {
                stamp.filePath = StoragePaths.storageDir + "/stamps/" +
                        stamp.filePath;
            }

            // Look up or create the cached bitmap entry for this stamp image
            ClosureTask stampCache = ClosureTask.instance;
            String path = stamp.filePath;
            int stampSize = stamp.size;
            HashMap entries = (HashMap) stampCache.data;
            ScaledBitmapLoader entry = (ScaledBitmapLoader) entries.get(path);
            // A stamp bitmap entry is created on first use and kept in the shared stampBitmaps
            // map, keyed by path, so later lookups for the same path reuse it.
            if (entry == null) {
                entry = new ScaledBitmapLoader();
                entry.bitmapCache = new SparseArray<>();
                entry.resourcePath = path;
                entries.put(path, entry);
            }
            // The scale is taken relative to size 12, and the requested bitmap size is that scale
            // times 1000. A stamp of size 24 has scale 2.0 and requests 2000; size 12 requests
            // 1000.
            float scale = stampSize / 12.0F;
            // The context comes from a WeakReference and can be null once it has been collected.
            final Bitmap bitmap = entry.loadBitmap((Context) ((WeakReference) stampCache.ref).get(), (int) (scale * 1000.0F));
            annotationData = new AnnotationData(stamp.filePath, bitmap, (float) stamp.size);
            stamp.stamp = annotationData;
            stamp.useAlternateColor = true;
        } else if (stamp.type == 1) {
            // Type 1 paths are always prefixed with the stamps folder; unlike type 0, a "raw:"
            // path gets no exception here.
            stamp.filePath = StoragePaths.storageDir + "/stamps/" + stamp.filePath;
            annotationData = AnnotationData.fromFile(stamp.filePath, stamp.size);
            stamp.stamp = annotationData;
            stamp.useAlternateColor = true;
        } else {
            String symbol = stamp.symbol;
            Typeface vectorFont = SymbolLibrary.getInstance().getTypeface(stamp.fontIndex);
            // The symbol font size is the stamp size plus 16, in density-independent units. For
            // example, size 12 at density 2.0 gives 56 px.
            float fontSize = (stamp.size + 16) * AppSettings.density;
            annotationData = new AnnotationData(symbol, vectorFont, fontSize, stamp.fontIndex, 3);
            stamp.stamp = annotationData;
            stamp.useAlternateColor = false;
        }

        // All three stamp branches assign annotationData, so the scale is reset here for whichever
        // stamp was built.
        annotationData.setTarget(1.0f, 1.0f);
        stamp.stamp.setColor(stamp.getTintColor());
        stamp.stamp.setOpacity(stamp.opacity);
        stamp.stamp.setInverted(AppSettings.invertColors);
        LineSettings line = this.colorSettings;
        line.load(prefs, "line");
        line.option = prefs.getInt("line_pen_mode", line.option);
        // Line pen modes 3 and 4 are dashed, and the mode number is passed to the dash effect.
        // Mode 1 uses round caps; any other mode uses butt caps.
        if (line.option != 3 && line.option != 4) {
            if (line.option == 1) {
                line.paint.setStrokeCap(Paint.Cap.ROUND);
            } else {
                line.paint.setStrokeCap(Paint.Cap.BUTT);
            }
        } else {
            AnnotationBase.applyDashEffect(line.option, line.paint, line.paint.getStrokeWidth() * 4.7F);
        }

        RectSettings rect = this.eraseOptions;
        rect.load(prefs, "rectangle");
        rect.fillColor = prefs.getInt("rectangle_fill", rect.fillColor);
        rect.penMode = prefs.getInt("rectangle_pen_mode", rect.penMode);
        rect.fillPaint = new Paint();
        rect.fillPaint.setColor(AppSettings.invertColors ? rect.fillColor ^ 16777215 : rect.fillColor);
        rect.fillPaint.setAlpha((int) (rect.opacity * 2.55f));
        rect.fillPaint.setStyle(Paint.Style.FILL);
        // Only rectangle pen mode 3 is dashed.
        if (rect.penMode == 3) {
            AnnotationBase.applyDashEffect(rect.penMode, rect.paint, rect.paint.getStrokeWidth() * 4.7F);
        } else {
            rect.paint.setStrokeCap(Paint.Cap.BUTT);
        }

        LineSettings ellipse = this.ellipseTool;
        ellipse.load(prefs, "ellipse");
        // The ellipse tool keeps its fill color in the option field, read from "ellipse_fill", and
        // that value is used directly as the fill paint color.
        ellipse.option = prefs.getInt("ellipse_fill", ellipse.option);
        ellipse.fillPaint = new Paint();
        ellipse.fillPaint.setColor(AppSettings.invertColors ? ellipse.option ^ 16777215 : ellipse.option);
        ellipse.fillPaint.setAlpha((int) (ellipse.opacity * 2.55f));
        ellipse.fillPaint.setStyle(Paint.Style.FILL);
        ellipse.paint.setStrokeCap(Paint.Cap.BUTT);
        ToolSettings arrow = this.arrowTool;
        arrow.load(prefs, "arrow");
        arrow.paint.setStyle(Paint.Style.FILL);
        CrescendoSettings crescendo = this.annotationStore;
        Paint decrescendoPaint = (Paint) crescendo.decrescendoPaint;
        int crescendoColor = prefs.getInt("crescendo_color", crescendo.crescendoColor);
        crescendo.crescendoColor = crescendoColor;
        // When no decrescendo color is stored, it falls back to the crescendo color that was just
        // loaded, not to its own default.
        crescendo.decrescendoColor = prefs.getInt("decrescendo_color", crescendo.crescendoColor);
        crescendo.strokeSize = prefs.getInt("crescendo_size", crescendo.strokeSize);
        crescendo.height = prefs.getInt("crescendo_height", crescendo.height);
        Paint crescendoPaint = (Paint) crescendo.crescendoPaint;
        crescendoPaint.setColor(AppSettings.invertColors ? crescendo.crescendoColor ^ 16777215 : crescendo.crescendoColor);
        crescendoPaint.setStyle(Paint.Style.FILL);
        crescendoPaint.setStrokeWidth(crescendo.strokeSize);
        crescendoPaint.setAntiAlias(true);
        decrescendoPaint.setColor(AppSettings.invertColors ? crescendo.decrescendoColor ^ 16777215 : crescendo.decrescendoColor);
        decrescendoPaint.setStyle(Paint.Style.FILL);
        decrescendoPaint.setStrokeWidth(crescendo.strokeSize);
        decrescendoPaint.setAntiAlias(true);
        EraserSettings eraser = this.annotationRenderer;
        Paint handlePaint = (Paint) eraser.handlePaint;
        eraser.mode = prefs.getInt("eraser_mode", eraser.mode);
        eraser.size = prefs.getInt("eraser_size", eraser.size);
        Paint eraserPaint = (Paint) eraser.eraserPaint;
        // The eraser stroke width is the size in dp converted to pixels. Mode 2 draws as a stroke;
        // any other mode draws filled.
        eraserPaint.setStrokeWidth(eraser.size * AppSettings.density);
        eraserPaint.setStyle(eraser.mode == 2 ? Paint.Style.STROKE : Paint.Style.FILL);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // The eraser preview is a translucent red with alpha 149.
        int eraseColor = Color.argb(149, 255, 0, 0);
        eraserPaint.setColor(AppSettings.invertColors ? eraseColor ^ 16777215 : eraseColor);
        int handleColor = Color.argb(160, 170, 170, 170);
        handlePaint.setColor(AppSettings.invertColors ? handleColor ^ 16777215 : handleColor);
        handlePaint.setStrokeWidth(20.0F * AppSettings.density);
        handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        handlePaint.setStrokeCap(Paint.Cap.ROUND);
        handlePaint.setAntiAlias(true);
        // The final field allowEditing holds the stored "radial_expanded" flag; it decides below
        // whether the pie menu starts expanded.
        this.allowEditing = prefs.getBoolean("radial_expanded", false);
        this.currentMode = prefs.getInt("last_tool", this.currentMode);
        this.lastShape = prefs.getInt("last_shape", this.lastShape);
        this.currentTool = this.beatIndex = this.lastShape;
        this.lastSimpleShape = prefs.getInt("last_simple_shape", this.lastSimpleShape);
        ArrayList toolbox = new ArrayList<>();

        // Favorites are optional. A missing file is skipped, and any parse failure, including an
        // Error, is swallowed, so the editor starts with an empty or partial favorites list
        // instead of failing.
        try {
            DocumentBuilderFactory factory = XmlPrefsReader.documentBuilderFactory();
            String baseDir = StoragePaths.storageDir;
            File file = new File(baseDir, "annotation_favorites.xml");
            DocumentBuilder builder = factory.newDocumentBuilder();
            if (file.exists()) {
                try (InputStream inputStream = FileOpener.openInputStream(context, file)) {
                    Document dom = builder.parse(inputStream);
                    if (dom != null) {
                        ToolPreset.parseFavorites(dom, XPathFactory.newInstance().newXPath(), toolbox);
                    }
                }
            }
        } catch (Error | Exception ignored) {
        }

        this.actions = toolbox;
        this.annotationSource = new StrokeTouchHandler(this);

        HostActivity activityHost = this.documentModel2.getActivity();

        int pathColor;
        // With inverted colors the selection outline is drawn in yellow (-256); otherwise it is
        // blue (-16776961). The same color is used for the thin outline below.
        if (AppSettings.invertColors) {
            pathColor = -256;
        } else {
            pathColor = -16776961;
        }

        Paint paint = this.annotationSource.outlinePaint;
        paint.setAntiAlias(false);
        paint.setStrokeWidth(2.0F * AppSettings.density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(pathColor);
        // The dash intervals are in dp: 3 on and 1 off for the outline, scaled by density.
        float[] pathEffectParams = new float[]{3.0F * AppSettings.density, 1.0F * AppSettings.density};
        paint.setPathEffect(new DashPathEffect(pathEffectParams, 0.0F));
        paint = this.annotationSource.paintStroke;
        paint.setStrokeWidth(4.0F * AppSettings.density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(AppSettings.invertColors ? -1 : -16777216);
        pathEffectParams = new float[]{4.0F * AppSettings.density, 2.0F * AppSettings.density};
        paint.setPathEffect(new DashPathEffect(pathEffectParams, 0.0F));
        paint = this.annotationSource.paintSelect;
        paint.setAntiAlias(false);
        // The grid and border widths are in raw pixels and are not scaled by density.
        paint.setStrokeWidth(1.0F);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(AppSettings.invertColors ? -8947849 : -7829368);
        paint = this.annotationSource.borderPaint;
        paint.setAntiAlias(false);
        paint.setStrokeWidth(2.0F);
        paint.setColor(AppSettings.invertColors ? -1 : -16777216);
        paint.setStyle(Paint.Style.STROKE);
        paint = this.annotationSource.paintHighlight;
        paint.setAntiAlias(false);
        paint.setStrokeWidth(2.0F * AppSettings.density);
        paint.setColor(AppSettings.invertColors ? -16711681 : -65536);
        paint.setStyle(Paint.Style.STROKE);
        paint = this.annotationSource.thinOutlinePaint;
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1.0F * AppSettings.density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(pathColor);
        GestureDetector detector = new GestureDetector(activityHost, this.annotationSource);
        this.annotationSource.gestureDetector = detector;
        // Long press is turned off so that holding a finger still while drawing is not read as a
        // long-press gesture.
        detector.setIsLongpressEnabled(false);
        EmptyLoader emptyLoader = new EmptyLoader();
        this.annotationSource.viewPort = new TwoFingerTracker(activityHost, emptyLoader);
        StrokeTouchHandler touchHandler = this.annotationSource;
        // The touch slop and handle radius are scaled by density here, once only. Constructing the
        // editor a second time on the same handler would scale them again.
        float touchSlop = touchHandler.touchSlop;
        float density = AppSettings.density;
        touchHandler.touchSlop = touchSlop * density;
        this.touchSlop = (int) touchHandler.touchSlop;
        touchHandler = this.annotationSource;
        touchHandler.handleRadius *= density;
        // The pie menu is created only when none exists yet. It has eight item slots and is
        // initialised after its editor back-reference is set.
        if (this.toolbarController == null) {
            AnnotationPieMenu pieMenuController = new AnnotationPieMenu();
            pieMenuController.recentItems = new PieItem[8];
            pieMenuController.host = this;
            this.toolbarController = pieMenuController;
            this.toolbarController.buildMenus();
            if (this.allowEditing) {
                this.toolbarController.pieMenu.setExpanded(true);
            }
        }

        // When hidden, the radial menu still exists; it is only set to GONE.
        if (Settings.hideRadialMenu) {
            this.toolbarController.pieMenu.setVisibility(View.GONE);
        }

        AnnotationToolbar toolbarLayout = new AnnotationToolbar();
        toolbarLayout.host = this;
        HostActivity hostActivity = this.activity.activity;
        toolbarLayout.toolbarViews = new ToolbarViews(hostActivity, toolbarLayout);
        this.pageLayout = toolbarLayout;
        PageHandler pageHandler = new PageHandler(1);
        // The handler holds the editor through a WeakReference, so pending messages do not keep
        // the editor alive.
        pageHandler.editorRef = new WeakReference<>(this);
        this.handler = pageHandler;
        this.editText = new EditText(ctx);
        this.editText.setBackground(null);
        this.inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.editText.getPaint().setSubpixelText(true);
        this.editText.setPadding(0, 0, 0, 0);
        this.editText.setHorizontallyScrolling(true);
        this.editText.setHorizontalFadingEdgeEnabled(false);
        this.editText.setHorizontalScrollBarEnabled(false);
        // Mode 2 is View.OVER_SCROLL_NEVER.
        this.editText.setOverScrollMode(2);
        // 655361 is TYPE_CLASS_TEXT combined with the multi-line and no-suggestions flags.
        this.editText.setInputType(655361);
        this.editBarParent = new TouchInterceptLayout(ctx);
        this.editBarParent.setBackground(null);

        // S Pen remote support is optional. If the connector classes or methods are absent at
        // runtime, the errors are swallowed and penSupported stays false.
        try {
            SPenRemoteConnector connector = SharedHolder.instance;
            this.remoteConnector = connector;
            connector.loadFeatureSpec();
            boolean[] features = connector.supportedFeatures;
            // The pen is reported as supported only when the first feature flag exists and is
            // true; a null or empty feature array counts as unsupported.
            this.penSupported = features != null && features.length > 0 && features[0];
        } catch (Exception | NoClassDefFoundError | NoSuchMethodError ignored) {
        }

    }

    // True if the PDF annotation behind the handle is already referenced by one of the given annotations
    // or by an imported annotation of one of the groups.
    public static boolean containsPdfAnnotation(AnnotationRenderer handle, AnnotationList groupList, ArrayList list) {
        Page page = (Page) handle.page;
        int size = list.size();
        int i = 0;
        while (i < size) {
            Object item = list.get(i);
            i++;
            Annotation2 annotation = (Annotation2) item;
            if (annotation.renderer == null) {
                continue;
            }
            // Two handles refer to the same PDF annotation when Page.j gives the same value for
            // each; the value is compared rather than the handle objects, since two wrappers can
            // point at one annotation.
            long ref = Page.j(page.a, handle.handle);
            AnnotationRenderer other = annotation.renderer;
            if (ref == Page.j(((Page) other.page).a, other.handle)) {
                return true;
            }
        }
        // Only annotations flagged fromPdf are matched in the groups, so a user annotation never
        // counts as a match even if it carries a render handle.
        ArrayList groups = (ArrayList) groupList.layers;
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
                if (annotation.existsOnPage) {
                    AnnotationRenderer other = annotation.renderer;
                    if (other != null && Page.j(((Page) other.page).a, other.handle) == Page.j(page.a, handle.handle)) {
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
        AnnotationGroup group = pageAnnotations.layers.groupAt(index);
        if (group == null) {
            if (((ArrayList) pageAnnotations.layers.layers).size() > 0) {
                return pageAnnotations.layers.groupAt(0);
            }
            String name = SongRepository.defaultLabel;
            int page = pageAnnotations.pageIndex;
            AnnotationGroup created = new AnnotationGroup(true, -1, page, name, 0);
            pageAnnotations.layers.add(created);
            // The new group is marked modified so that it is saved even while it is still empty.
            created.modified = true;
            return created;
        }
        return group;
    }

    // True if the page belongs to a PDF and holds at least one annotation that was not imported from it.
    public static boolean hasUserAnnotations(int page, Song source) {
        Anchor info = source.getAnchor(page);
        if (info != null && info.file.isPdf()) {
            ArrayList groups = (ArrayList) info.annotations.layers;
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
                    if (!((Annotation2) entry).existsOnPage) {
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
        // Properties 4 to 10 and 13 cast to TextLabel, 11 to LineShape, 12 to
        // FreeTextAnnotation and 14 to HighlightAnnotation; passing one of these indices with another
        // annotation type throws ClassCastException.
        switch (property) {
            case 0:
                annotation.setStrokeWidth(value);
                annotation.updatePoints();
                return;
            case 1:
                annotation.setFillColor((int) value);
                return;
            case 2:
                annotation.setStrokeColor((int) value);
                return;
            case 3:
                annotation.setOpacity((int) value);
                return;
            case 4:
                ((TextLabel) annotation).setTextSize(value);
                return;
            case 5:
                {
                    TextLabel text = (TextLabel) annotation;
                    boolean flag;
                    if (value > 0.0F) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    // Only a real change of border visibility sets modified, and an earlier
                    // modified flag is never cleared here.
                    text.modified |= flag == text.hasStroke ? false : on;
                    text.hasStroke = flag;
                    return;
                }
            case 6:
                ((TextLabel) annotation).setStrokeColor((int) value);
                return;
            case 7:
                ((TextLabel) annotation).setStrokeWidth((int) value);
                annotation.updatePoints();
                return;
            case 8:
                {
                    TextLabel text = (TextLabel) annotation;
                    text.setAlignment((int) value);
                    text.updateLayout(true, false);
                    return;
                }
            case 9:
                {
                    TextLabel text = (TextLabel) annotation;
                    boolean flag;
                    if (value > 0.0F) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    if (flag != text.autoSize) {
                        text.autoSize = flag;
                        text.modified = true;
                    }
                    // Text is laid out again on each call, even when wrapping did not change.
                    text.updateLayout(true, value > 0.0F ? true : off);
                    return;
                }
            case 10:
                ((TextLabel) annotation).setFontWeight((int) value);
                annotation.updatePoints();
                return;
            case 11:
                {
                    AnnotationBase shape = (AnnotationBase) annotation;
                    // A positive value moves styles 1 and 4 to 4 and every other style to 3; zero
                    // or less moves styles 1 and 4 to 1 and every other style to 0.
                    if (value > 0.0F) {
                        int current = shape.penMode;
                        if (current == 4 || current == 1) {
                            style = 4;
                        }
                    } else {
                        int current = shape.penMode;
                        if (current != 4 && current != 1) {
                            style = 0;
                        } else {
                            style = 1;
                        }
                    }
                    shape.setPenMode(style);
                    return;
                }
            case 12:
                {
                    FreeTextAnnotation stamp = (FreeTextAnnotation) annotation;
                    int size = (int) value;
                    float scale = stamp.content.scale;
                    // The stored size is kept in unscaled units: with a scale of 2 a requested
                    // size of 40 is stored as 20. A zero scale stores the size as given so as not
                    // to divide by zero.
                    if (scale != 0.0F) {
                        stamp.setSize(size / scale);
                    } else {
                        stamp.setSize(size);
                    }
                    annotation.updatePoints();
                    return;
                }
            case 13:
                {
                    TextLabel text = (TextLabel) annotation;
                    // Line spacing is clamped to 0.5..5.0; for example 8 becomes 5.0 and 0.2
                    // becomes 0.5.
                    text.lineSpacing = Math.max(0.5F, Math.min(value, 5.0F));
                    text.updateLayout(true, false);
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
        PageAnnotations pageAnnotations = (PageAnnotations) columnsByKey.get(group.page);
        if (pageAnnotations != null) {
            boolean active = group.selected;
            int current = pageAnnotations.selectedLayer;
            // Removing the active group makes the one before it active, or the first group when
            // the removed group was first. Removing a group in front of the current one shifts the
            // current index down by one so it still names the same group.
            if (active) {
                if ((pageAnnotations.selectedLayer = current - 1) < 0) {
                    pageAnnotations.selectedLayer = 0;
                }
                group.selected = false;
            } else if (current > ((ArrayList) pageAnnotations.layers.layers).indexOf(group) && --pageAnnotations.selectedLayer < 0) {
                pageAnnotations.selectedLayer = 0;
            }
            // The new active group is set before the removal, so the index is computed against the
            // list as it will be once the group is gone.
            pageAnnotations.layers.groupAt(pageAnnotations.selectedLayer).selected = true;
            synchronized (columnsByKey) {
                int indexOf = ((ArrayList) pageAnnotations.layers.layers).indexOf(group);
                if (indexOf >= 0) {
                    ArrayList annotations = group.annotations;
                    int size = annotations.size();
                    int annotationIndex = 0;
                    while (annotationIndex < size) {
                        Object item = annotations.get(annotationIndex);
                        annotationIndex++;
                        trackMediaFile((Annotation2) item);
                    }
                    ((ArrayList) pageAnnotations.layers.layers).remove(indexOf);
                    int groupCount = ((ArrayList) pageAnnotations.layers.layers).size();
                    // The groups after the removed one move up by one index.
                    for (; indexOf < groupCount; indexOf++) {
                        AnnotationGroup next = pageAnnotations.layers.groupAt(indexOf);
                        int count = next.annotations.size();
                        for (int k = 0; k < count; k++) {
                            // layerIndex must equal the position of the annotation's group,
                            // because lookups such as the one in deselectAnnotation use it as the
                            // group index.
                            next.getAnnotation(k).layer = indexOf;
                        }
                    }
                }
            }
            AnnotationHost dialog = this.toolbar;
            if (dialog != null) {
                RecyclerAdapterBuilder model = dialog.controller.model;
                ArrayList list = new ArrayList<>();
                BeatCounter rowIndices = ((GroupAdapterModel) model.adapter).findPositions(group, list);
                // Rows are visited from last to first so that removing a row does not shift the
                // positions of rows still to be handled.
                for (int r = rowIndices.size - 1; r >= 0; r--) {
                    if (r < list.size()) {
                        int row = rowIndices.get(r);
                        GroupIndex info = (GroupIndex) list.get(r);
                        int page = info.pageIndex;
                        AnnotationRow listRow = (AnnotationRow) ((GroupAdapterModel) model.adapter).items.get(row);
                        ((AnnotationRow) ((GroupAdapterModel) model.adapter).items.get(info.rowIndex)).section.children.remove(listRow.childSection);
                        listRow.childSection.items.clear();
                        ((GroupAdapterModel) model.adapter).items.remove(row);
                        ((ArrayList) ((SparseArray) model.groupItems).get(page)).remove(group);
                        Map map = (Map) ((SparseArray) model.childrenByGroup).get(page);
                        if (map != null) {
                            map.remove(group);
                        }
                        // Drop the annotation rows (type 4) that followed the group's row.
                        if (row < ((GroupAdapterModel) model.adapter).items.size()) {
                            // Every annotation row directly after the group row belongs to the
                            // removed group and is removed from the same position until a row of
                            // another type or the end of the list is reached.
                            for (AnnotationRow next = (AnnotationRow) ((GroupAdapterModel) model.adapter).items.get(row); next.type == 4; next = (AnnotationRow) ((GroupAdapterModel) model.adapter).items.get(row)) {
                                ((GroupAdapterModel) model.adapter).items.remove(row);
                                if (row >= ((GroupAdapterModel) model.adapter).items.size()) {
                                    break;
                                }
                            }
                        }
                    }
                }
                ((GroupAdapterModel) model.adapter).notifyDataSetChanged();
            }
            pageAnnotations.modified = true;
            invalidatePageAnnotations(group.page);
            return;
        }
    }

    public final void setTextBorderColor(int color) {
        refreshPendingItem();
        TextSettings settings = this.textTool;
        settings.borderColor = color;
        Paint borderPaint = settings.borderPaint;
        // When colors are inverted for display the paint gets the RGB bits flipped while alpha is
        // left alone; the stored color stays unchanged.
        borderPaint.setColor(AppSettings.invertColors ? 0xffffff ^ color : color);
        // Opacity is a percentage: 100 gives alpha 255 and 50 gives 127.
        borderPaint.setAlpha((int) (settings.opacity * 2.55F));
        AnnotationPieMenu menu = toolbarController;
        menu.borderColorItem.setSwatchColor(color);
        if (menu.pieMenu.getCurrentMenu() == menu.borderItem.childGroup) {
            menu.pieMenu.invalidate();
        }
        TextLabel annotation = settings.activeAnnotation;
        if (annotation != null && annotation.strokeColor != color) {
            dirty = true;
            annotation.setStrokeColor(color);
            invalidatePageAnnotations(settings.activeAnnotation.page);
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
            updateEditBar();
            AnnotationHost dialog = this.toolbar;
            if (dialog != null) {
                AnnotationAdapterUpdater controller = dialog.controller;
                AnnotationEditor editor = controller.host;
                int page = editor.findNearestPageIndex(annotation);
                PageAnnotations pageAnnotations = (PageAnnotations) editor.columnsByKey.get(page);
                if (pageAnnotations != null) {
                    AnnotationGroup group = pageAnnotations.layers.groupAt(annotation.layer);
                    if (group != null) {
                        int indexOf = group.annotations.indexOf(annotation);
                        if (indexOf != -1) {
                            ((GroupAdapterModel) controller.model.adapter).setItemChecked(pageAnnotations.song, page, group, annotation, false);
                            BeatCounter rowIndices = ((GroupAdapterModel) controller.model.adapter).findPositions(group, null);
                            for (int r = 0; r < rowIndices.size; r++) {
                                int row = rowIndices.get(r);
                                if (row >= 0) {
                                    // Annotation rows follow right after their group's row, so the
                                    // annotation at position i in the group sits at row + i + 1.
                                    int position = row + indexOf + 1;
                                    if (position < ((GroupAdapterModel) controller.model.adapter).items.size()) {
                                        AnnotationRow listRow = (AnnotationRow) ((GroupAdapterModel) controller.model.adapter).items.get(position);
                                        if (listRow != null) {
                                            AnnotationEntry state = listRow.item;
                                            if (state != null) {
                                                state.selected = false;
                                            }
                                        }
                                        ((GroupAdapterModel) controller.model.adapter).notifyItemChanged(position);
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
                AnnotationBase shape = (AnnotationBase) annotation;
                Annotation2 previous = annotation.copy();
                shape.setPenMode(alternateStyle ? 3 : style);
                annotation.updatePoints();
                recordEdit(previous, annotation.copy(), refreshList);
                updateAnnotation(annotation);
                int pageIndex = 0;
                while (true) {
                    IntList pages = linkedPages;
                    if (pageIndex >= pages.size) {
                        return;
                    }
                    invalidatePageAnnotations(pages.get(pageIndex));
                    pageIndex++;
                }
            }
        }
    }

    public final void setTextBorderWidth(int width) {
        refreshPendingItem();
        TextSettings settings = this.textTool;
        settings.borderWidth = width;
        Paint borderPaint = settings.borderPaint;
        float strokeWidth = width;
        borderPaint.setStrokeWidth(strokeWidth);
        AnnotationPieMenu menu = toolbarController;
        menu.borderThicknessItem.setValue(String.valueOf(width));
        if (menu.pieMenu.getCurrentMenu() == menu.borderItem.childGroup) {
            menu.pieMenu.invalidate();
        }
        TextLabel annotation = settings.activeAnnotation;
        if (annotation != null && annotation.strokeWidth != strokeWidth) {
            dirty = true;
            annotation.setStrokeWidth(width);
            invalidatePageAnnotations(settings.activeAnnotation.page);
        }
    }

    /**
     * Leaves annotation mode. When there are unsaved changes and a prompt is asked for, it only
     * shows the save or discard dialog and returns, and the dialog's listeners go on from there.
     * Otherwise it clears the undo history, drops the annotations imported from the PDF, closes
     * the cached PDF documents and then runs runnable.
     */
    public final void close(boolean closeSong, boolean promptToSave, boolean force, Runnable runnable) {
        Context context = getActivityContext();
        // With annotations turned off, or no annotations on the pages, nothing has to be torn down
        // unless force is set.
        if (!force && (!AppSettings.annotationsEnabled || !this.documentModel2.viewState.hasAnnotations())) {
            runnable.run();
            return;
        }
        if (promptToSave && hasPendingAnnotations(-1, false)) {
            DialogBuilder builder = AppUtils.createAlertDialogBuilder(context);
            try {
                String message = context.getString(R.string.accept_discard_changes);
                ((DialogParams) builder.target).message = message;
                String title = context.getString(R.string.accept_discard_title);
                ((DialogParams) builder.target).title = title;
                builder.setPositiveButtonText(context.getString(R.string.save_changes), new SaveChangesListener(this, closeSong, runnable, 0));
                builder.setNegativeButtonText(context.getString(R.string.discard_changes), new SaveChangesListener(this, closeSong, runnable, 1));
                builder.show();
            } catch (Exception e) {}
            return;
        }
        this.selectionState.clearHistory();
        updateMenuState();
        resetTool();
        if (resetEditSession) {
            EditSession.editCount = 0;
        }
        // Annotations imported from the PDF are released and dropped from their groups.
        synchronized (columnsByKey) {
            for (int i = 0; i < columnsByKey.size(); i++) {
                ArrayList groups = (ArrayList) ((PageAnnotations) columnsByKey.valueAt(i)).layers.layers;
                int size = groups.size();
                int groupIndex = 0;
                while (groupIndex < size) {
                    Object item = groups.get(groupIndex);
                    groupIndex++;
                    AnnotationGroup group = (AnnotationGroup) item;
                    int annotationCount = group.annotations.size();
                    for (int k = 0; k < annotationCount; k++) {
                        Annotation2 annotation = group.getAnnotation(k);
                        if (annotation != null && annotation.existsOnPage) {
                            AnnotationRenderer handle = annotation.renderer;
                            if (handle != null) {
                                handle.dispose();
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
                    Page page = ((PageAnnotationCache) array.valueAt(i)).page;
                    if (page != null) {
                        // Every page of a document is handled before any document is closed, since
                        // a page may still refer to its document.
                        page.M();
                    }
                }
                for (int i = 0; i < size; i++) {
                    com.radaee.pdf.Document document = ((PageAnnotationCache) array.valueAt(i)).document;
                    if (document != null) {
                        PdfLibrary.closeDocument(document.e, document);
                    }
                }
            }
            // The cache is cleared inside the lock so that no other thread can pick up a document
            // that has just been closed.
            documentCache.clear();
        }
        AnnotationHost dialog = this.toolbar;
        if (dialog != null) {
            dialog.controller.model.rebuildAdapter(true);
        }
        this.documentModel2.refreshPageData(true);
        ReaderController controller = this.documentModel2;
        RenderState renderState = controller.renderState;
        HighlightState highlight = (HighlightState) renderState.highlight;
        if (highlight == null) {
            highlight = new HighlightState();
            renderState.highlight = highlight;
        }
        highlight.target = null;
        if (controller.viewMode == 2) {
            controller.pagesView.refreshPageViews();
        }
        if (closeSong) {
            this.documentModel2.onAnnotationsClosed();
        }
        runnable.run();
    }

    public final void setShapeStrokeColor(int color) {
        refreshPendingItem();
        LineSettings settings = this.ellipseTool;
        settings.color = color;
        settings.paint.setColor(AppSettings.invertColors ? 0xffffff ^ color : color);
        settings.paint.setAlpha(settings.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.shapesItem.setSwatchColor(color);
        menu.ellipseColorItem.setSwatchColor(color);
        int showsPreview;
        if (menu.pieMenu.getCurrentMenu() == menu.shapesItem.childGroup && menu.host.lastSimpleShape == 2) {
            showsPreview = 1;
        } else {
            showsPreview = 0;
        }
        if (showsPreview != 0) {
            menu.ellipseItem.setSwatchColor(color);
        }
        if (menu.pieMenu.getCurrentMenu() != menu.shapesItem.childGroup && menu.pieMenu.getCurrentMenu() != menu.ellipseItem.childGroup && showsPreview == 0) {
            return;
        }
        menu.pieMenu.invalidate();
    }

    public final void setTextColor(int color) {
        refreshPendingItem();
        TextSettings settings = this.textTool;
        settings.color = color;
        settings.paint.setColor(AppSettings.invertColors ? 0xffffff ^ color : color);
        settings.paint.setAlpha(settings.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.textItem.setIconTint(color);
        menu.textColorItem.setSwatchColor(color);
        if (menu.pieMenu.getCurrentMenu() == menu.textItem.childGroup || menu.pieMenu.getCurrentMenu() == null) {
            menu.pieMenu.invalidate();
        }
        TextLabel annotation = settings.activeAnnotation;
        if (annotation != null && annotation.textColor != color) {
            dirty = true;
            annotation.setTextColor(color);
            editText.setTextColor(color);
            invalidatePageAnnotations(settings.activeAnnotation.page);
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
                KeyboardUtils.unregister(this);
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
                        recordEdit(originalTextAnnotation, settings.activeAnnotation.copy(), true);
                    } else {
                        Annotation2 copy = settings.activeAnnotation.copy();
                        HistoryCommand command = new HistoryCommand("Delete", "Create", copy, copy);
                        selectionState.addCommand(command);
                    }
                    updateMenuState();
                    invalidatePageAnnotations(settings.activeAnnotation.page);
                    invalidatePageAnnotations(settings.activeAnnotation.page);
                }
            } else {
                deleteAnnotation(settings.activeAnnotation);
                if (!settings.creating) {
                    TextLabel original;
                    HistoryCommand command = new HistoryCommand("Create", "Delete", original = originalTextAnnotation, original);
                    selectionState.addCommand(command);
                    updateMenuState();
                }
                creating = false;
            }
            // Listeners are taken off before the view is removed so that removing it cannot call
            // back into this editor with no active annotation.
            text.setOnFocusChangeListener(null);
            text.removeTextChangedListener(this);
            // The label's own text, hidden while the EditText showed it, is drawn again.
            settings.activeAnnotation.textHidden = false;
            settings.activeAnnotation = null;
            originalTextAnnotation = null;
            documentModel2.container.removeView(text);
            restoreToolbar();
            ReaderToolbar.applyFullscreen(getActivityContext());
        }
        return creating;
    }

    public final void setShapeFillColor(int color) {
        refreshPendingItem();
        LineSettings settings = this.ellipseTool;
        settings.option = color;
        settings.fillPaint.setColor(AppSettings.invertColors ? 0xffffff ^ color : color);
        settings.fillPaint.setAlpha(settings.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.ellipseFillItem.setSwatchColor(color);
        if (menu.pieMenu.getCurrentMenu() == menu.shapesItem.childGroup) {
            menu.pieMenu.invalidate();
        }
    }

    public final void setTextBackgroundColor(int color) {
        refreshPendingItem();
        TextSettings settings = this.textTool;
        settings.fillColor = color;
        settings.fillPaint.setColor(AppSettings.invertColors ? 0xffffff ^ color : color);
        settings.fillPaint.setAlpha(settings.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.textFillItem.setSwatchColor(color);
        if (menu.pieMenu.getCurrentMenu() == menu.textItem.childGroup) {
            menu.pieMenu.invalidate();
        }
        TextLabel annotation = settings.activeAnnotation;
        if (annotation != null && annotation.fillColor != color) {
            dirty = true;
            annotation.setFillColor(color);
            invalidatePageAnnotations(settings.activeAnnotation.page);
        }
    }

    public final void nextPage(boolean animate) {
        ReaderController controller = this.documentModel2;
        int mode = controller.viewMode;
        // In modes 2 and 9 the page index is stepped directly; in the other modes the controller
        // turns the page itself.
        if (mode != 2 && mode != 9 ? controller.goToNextPage(animate) : controller.goToPage(controller.viewState.currentPage + 1, false)) {
            int currentMode = controller.viewMode;
            PopupBase popup = this.toolPopup;
            // In mode 0 the tool popup is closed and the list reloaded after a page turn; in the
            // other modes an open popup is only refreshed.
            if (currentMode == 0) {
                if (popup != null && popup.isShowing()) {
                    this.toolPopup.dismiss();
                }
                AnnotationHost dialog = this.toolbar;
                if (dialog != null) {
                    dialog.controller.model.rebuildAdapter(true);
                }
            } else if (popup != null && popup.isShowing()) {
                updateToolState();
            }
        }
        pageTurnPending = false;
        if (AppSettings.showPageButtons) {
            // Visibility 0 is VISIBLE and 8 is GONE; each arrow shows only while a page remains in
            // its direction.
            nextPageArrow.setVisibility(controller.pagesView.canScrollForward(animate) ? 0 : 8);
            previousPageArrow.setVisibility(controller.pagesView.canScrollBackward(animate) ? 0 : 8);
        }
        // A relayout requested while the page was turning is run once, after the next layout pass,
        // and the flag is then cleared.
        if (relayoutPending) {
            controller.pagesView.runAfterLayout(new DelayedRunnable2(this, 13));
            controller.pagesView.requestLayout();
            relayoutPending = false;
        }
    }

    public final void setShapeOpacity(int opacity) {
        refreshPendingItem();
        LineSettings settings = this.ellipseTool;
        settings.opacity = opacity;
        settings.paint.setAlpha(settings.getAlpha());
        settings.fillPaint.setAlpha(settings.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.ellipseOpacityItem.setValue(String.valueOf(opacity));
        if (menu.pieMenu.getCurrentMenu() == menu.shapesItem.childGroup) {
            menu.pieMenu.invalidate();
        }
    }

    public final void setTextFont(int font) {
        refreshPendingItem();
        TextSettings settings = this.textTool;
        settings.fontFamily = font;
        // The font keeps the style (bold or italic) of the paint's current typeface.
        settings.typeface = DirectiveParser.createTypeface(getActivityContext(), settings.fontFamily, settings.paint.getTypeface().getStyle());
        settings.paint.setTypeface(settings.typeface);
        TextLabel annotation = settings.activeAnnotation;
        if (annotation != null && font != annotation.fontWeight) {
            dirty = true;
            annotation.setFontWeight(font);
            Typeface typeface = settings.activeAnnotation.typeface;
            editText.setTypeface(typeface);
            invalidatePageAnnotations(settings.activeAnnotation.page);
        }
    }

    public final void previousPage(boolean animate) {
        ReaderController controller = this.documentModel2;
        int mode = controller.viewMode;
        // Same as nextPage, only toward the previous page.
        if (mode != 2 && mode != 9 ? controller.goToPreviousPage(animate) : controller.goToPage(controller.viewState.currentPage - 1, false)) {
            int currentMode = controller.viewMode;
            PopupBase popup = this.toolPopup;
            if (currentMode == 0) {
                if (popup != null && popup.isShowing()) {
                    this.toolPopup.dismiss();
                }
                AnnotationHost dialog = this.toolbar;
                if (dialog != null) {
                    dialog.controller.model.rebuildAdapter(true);
                }
            } else if (popup != null && popup.isShowing()) {
                updateToolState();
            }
        }
        pageTurnPending = false;
        if (AppSettings.showPageButtons) {
            nextPageArrow.setVisibility(controller.pagesView.canScrollForward(animate) ? 0 : 8);
            previousPageArrow.setVisibility(controller.pagesView.canScrollBackward(animate) ? 0 : 8);
        }
        if (relayoutPending) {
            controller.pagesView.runAfterLayout(new DelayedRunnable2(this, 14));
            controller.pagesView.requestLayout();
            relayoutPending = false;
        }
    }

    public final void setShapeStrokeWidth(int width) {
        refreshPendingItem();
        LineSettings settings = this.ellipseTool;
        settings.size = width;
        settings.paint.setStrokeWidth(width);
        AnnotationPieMenu menu = toolbarController;
        menu.ellipseThicknessItem.setValue(String.valueOf(width));
        if (menu.pieMenu.getCurrentMenu() == menu.shapesItem.childGroup) {
            menu.pieMenu.invalidate();
        }
    }

    /**
     * Selects the tool described by the preset and copies every differing property into the tool settings.
     * Tool types of 100 and above only switch to the mode (type - 100).
     */
    public final void applyToolPreset(Object source, ToolPreset preset)
        {
        // The id is captured before any setter runs so listeners can be told both the old and the
        // new preset.
        int previousPresetId = selectedPresetId;
        if (preset == null)
            return;
        int toolType = preset.toolType;
        // Each branch switches mode first and then calls a setter only for values that differ from
        // the preset. The setters refresh the pending item, update paints and menus, and can mark
        // an edited annotation dirty, so skipping equal values avoids needless redraws and dirty
        // flags.
        if (toolType == 0)
            {
            setMode(1);
            TextSettings text = this.textTool;
            if (text.size != preset.size)
                setTextSize(preset.size);
            if (text.color != preset.color)
                setTextColor(preset.color);
            // The preset's variant field holds the arrow head style and the ellipse style; the
            // text stroke colour has its own field.
            if (text.borderColor != preset.borderColor)
                setTextBorderColor(preset.borderColor);
            if (text.fillColor != preset.fillColor)
                setTextBackgroundColor(preset.fillColor);
            if (text.borderWidth != preset.borderWidth)
                setTextBorderWidth(preset.borderWidth);
            if (text.underline != preset.underline)
                setUnderline(preset.underline);
            if (text.opacity != preset.opacity)
                setTextOpacity(preset.opacity);
            if (text.alignment != preset.alignment)
                setTextAlignment(preset.alignment);
            if (text.style != preset.variant)
                setTextStyle(preset.variant);
            if (text.bold != preset.bold)
                setBold(preset.bold);
            if (text.italic != preset.italic)
                setItalic(preset.italic);
            if (text.outlined != preset.outlined)
                setOutlined(preset.outlined);
            }
        else if (toolType == 1)
            {
            setMode(2);
            PenSettings pen = this.penTool;
            if (pen.size != preset.size)
                setPenWidth(preset.size);
            if (pen.color != preset.color)
                setPenColor(preset.color);
            if (pen.opacity != preset.opacity)
                setPenOpacity(preset.opacity);
            if (pen.style != preset.variant)
                setPenStyle(preset.variant);
            if (pen.dashed != preset.dashed)
                setPenDashed(preset.dashed);
            }
        else if (toolType == 2)
            {
            setMode(4);
            HighlightSettings highlighter = this.brushState;
            if (highlighter.drawMode != preset.subType)
                setShapeType(preset.subType);
            if (highlighter.size != preset.size)
                setHighlightWidth(preset.size);
            if (highlighter.color != preset.color)
                setHighlighterColor(preset.color);
            if (highlighter.opacity != preset.opacity)
                setAlphaValue(preset.opacity);
            // The preset's dashed flag is reused as the highlighter's filled flag.
            if (highlighter.dashed != preset.dashed)
                setFilled(preset.dashed);
            int style = highlighter.smoothing;
            int presetStyle = preset.smooth;
            // The smoothing is copied only when the preset's shape type is 2. It is assigned directly,
            // with no setter, so no menu is updated for it.
            if (style != presetStyle && preset.subType == 2)
                {
                refreshPendingItem();
                highlighter.smoothing = presetStyle;
                }
            }
        else if (toolType == 3)
            {
            setMode(5);
            StampSettings stamp = this.fontStyle;
            if (stamp.size != preset.size)
                setStampSize(preset.size);
            if (stamp.opacity != preset.opacity)
                setStampOpacity(preset.opacity);
            // The stamp id is held as a long and the preset's as an int; the comparison widens the
            // int.
            long stampId = stamp.stampId;
            int presetStampId = preset.stampId;
            if (stampId != presetStampId)
                setStampId(presetStampId);
            if (stamp.getTintColor() != preset.color)
                setStampColor(preset.color);
            }
        else if (toolType == 6)
            {
            // Tool type 6 covers shapes. setCurrentMode picks the shape, and shape 6 has no settings
            // to copy.
            int shape = preset.subType;
            if (shape == 0)
                {
                setCurrentMode(0);
                LineSettings line = this.colorSettings;
                if (line.size != preset.size)
                    setLineSize(preset.size);
                if (line.color != preset.color)
                    setLineColor(preset.color);
                if (line.opacity != preset.opacity)
                    setLineOpacity(preset.opacity);
                if (line.isDashed() != preset.dashed)
                    setLineDashed(preset.dashed);
                int style = line.option;
                // Line styles 1 and 4 both count as the alternate style, so a preset only has to
                // state a boolean.
                boolean altStyle = style == 1 || style == 4;
                if (altStyle != preset.arrowEnds)
                    setLineAltStyle(preset.arrowEnds);
                }
            else if (shape == 3)
                {
                setCurrentMode(3);
                ArrowSettings arrow = this.arrowTool;
                if (arrow.size != preset.size)
                    setArrowWidth(preset.size);
                if (arrow.color != preset.color)
                    setArrowColor(preset.color);
                if (arrow.headStyle != preset.variant)
                    setArrowHeadStyle(preset.variant);
                if (arrow.opacity != preset.opacity)
                    setPenAlpha(preset.opacity);
                if (arrow.isDashed() != preset.dashed)
                    setArrowDashed(preset.dashed);
                }
            else if (shape == 2)
                {
                setCurrentMode(2);
                LineSettings ellipse = this.ellipseTool;
                if (ellipse.size != preset.size)
                    setShapeStrokeWidth(preset.size);
                if (ellipse.color != preset.color)
                    setShapeStrokeColor(preset.color);
                if (ellipse.option != preset.fillColor)
                    setEllipseStyle(preset.fillColor);
                if (ellipse.opacity != preset.opacity)
                    setShapeOpacity(preset.opacity);
                }
            else if (shape == 1)
                {
                setCurrentMode(1);
                ToolSettings rect = this.eraseOptions;
                if (rect.size != preset.size)
                    setRectStrokeWidth(preset.size);
                if (rect.color != preset.color)
                    setRectColor(preset.color);
                if (rect.opacity != preset.opacity)
                    setRectOpacity(preset.opacity);
                }
            else if (shape == 4 || shape == 5)
                {
                setCurrentMode(shape);
                CrescendoSettings crescendo = this.annotationStore;
                if (crescendo.strokeSize != preset.size)
                    setCrescendoStrokeWidth(preset.size);
                // Crescendo (4) and decrescendo (5) share one settings object but keep separate
                // colours. The flag picks which colour is compared and set.
                boolean isCrescendo = preset.subType == 4;
                int color = isCrescendo ? crescendo.crescendoColor : crescendo.decrescendoColor;
                if (color != preset.color)
                    setCrescendoColor(preset.color, isCrescendo);
                }
            else if (shape == 6)
                {
                setCurrentMode(6);
                }
            }
        else if (toolType >= 100)
            {
            setMode(toolType - 100);
            }
        // The preset id is stored only after the settings are applied. That way, setters which
        // clear state, such as setHighlighterColor clearing selectedShape, run under the old id.
        int id = this.selectedPresetId = preset.id;
        CommandBarView bar = this.annotationCommandBar;
        if (bar != null)
            bar.notifyFavoritesChanged(id, previousPresetId);
        // toolMenu is dereferenced without a null check, unlike commandBar, so it must be set
        // before presets are applied.
        toolbarController.onAnnotationChanged(this.selectedPresetId, previousPresetId, source);
        }

    public final void setTextOpacity(int opacity)
        {
        // The in-progress item is flushed before settings change, so earlier input keeps the old
        // value.
        refreshPendingItem();
        TextSettings text = this.textTool;
        text.opacity = opacity;
        // opacity is a percentage, the paints take 0..255
        int alpha = (int) (opacity * 2.55F);
        text.paint.setAlpha(alpha);
        text.borderPaint.setAlpha(alpha);
        text.fillPaint.setAlpha(alpha);
        AnnotationPieMenu menu = toolbarController;
        menu.textOpacityItem.setValue(String.valueOf(opacity));
        if (menu.pieMenu.getCurrentMenu() == menu.textItem.childGroup)
            menu.pieMenu.invalidate();
        Annotation2 annotation = text.activeAnnotation;
        // The bound text annotation is updated only when its opacity actually differs, so
        // reapplying the same value does not mark the editor dirty.
        if (annotation != null && opacity != annotation.opacity)
            {
            dirty = true;
            // The inline editor shows the new alpha over the unchanged RGB of the text colour.
            int argb = Color.argb(text.getAlpha(), Color.red(text.color), Color.green(text.color), Color.blue(text.color));
            editText.setTextColor(argb);
            text.activeAnnotation.setOpacity(opacity);
            invalidatePageAnnotations(text.activeAnnotation.page);
            }
        }

    /**
     * Asks for confirmation before the changes are applied when files holding annotations of type 7 or 8 are
     * affected; otherwise applies them directly.
     */
    public final void confirmChangesThen(Runnable runnable)
        {
        Context context = getActivityContext();
        // The prompt appears only when the setting is on and hasChanges(-1) reports changes;
        // otherwise the changes apply at once.
        if (AppSettings.promptPdfChanges && hasPendingAnnotations(-1, false))
            {
            StringBuilder builder = new StringBuilder();
            // Files are keyed by id, so a file spanning several pages is named once in the
            // message.
            SparseBooleanArray listedFiles = new SparseBooleanArray();
            // Pages are indexed 0..count-1 of the pager list. Pages with no loaded annotations are
            // skipped.
            int count = documentModel2.pagesView.getAdapter().getCount();
            for (int i = 0; i < count; i++)
                {
                PageAnnotations page = (PageAnnotations) pageAnnotations.get(i);
                if (page != null)
                    {
                    Song song = page.song;
                    if (song != null)
                        {
                        PdfDocumentState file = song.getFile(page.fileId);
                        if (file != null && !listedFiles.get(file.id))
                            {
                            ArrayList layers = (ArrayList) page.layers.layers;
                            int layerCount = layers.size();
                            boolean found = false;
                            int j = 0;
                            // The first annotation of type 7 or 8 in any layer lists the file, and
                            // both loops then stop for that page.
                            while (j < layerCount)
                                {
                                Object layer = layers.get(j);
                                j++;
                                ArrayList annotations = ((AnnotationGroup) layer).annotations;
                                int annotationCount = annotations.size();
                                int k = 0;
                                while (k < annotationCount)
                                    {
                                    Object annotation = annotations.get(k);
                                    k++;
                                    int type = ((Annotation2) annotation).type;
                                    if (type != 7 && type != 8)
                                        continue;
                                    found = true;
                                    listedFiles.put(file.id, true);
                                    if (builder.length() > 0)
                                        builder.append("\n");
                                    builder.append(file.getName());
                                    break;
                                    }
                                if (found)
                                    break;
                                }
                            }
                        }
                    }
                }
            // The listed file names may be empty if no page holds such annotations; the dialog is
            // shown anyway.
            String message = context.getString(R.string.prompt_pdf_changed, builder.toString());
            ArrayList options = new ArrayList<>();
            options.add(context.getString(R.string.do_not_ask_again));
            BaseDialog dialog;
            // The listener receives the runnable so it can apply the changes, or drop them, once
            // the user answers. The "do not ask again" checkbox is its only option.
            dialog = new CheckListDialog(context, options, new ConfirmChangesListener(this, context, runnable, 0),
                    context.getString(R.string.confirm_changes), message);
            dialog.showDialog();
            return;
            }
        applyChanges(runnable);
        }

    public final void changeAnnotationProperty(Annotation2 annotation, int property, float value, boolean groupUndo, boolean useOriginal)
        {
        // Changes are ignored outside annotation mode.
        if (annotationMode)
            {
            // Properties 0 and 4 are first checked and possibly converted by normalizeSize. A
            // false result aborts with no undo entry, and the adjusted value is read back from
            // pointBuffer[0].
            if (property == 0 || property == 4)
                {
                if (!normalizeSize(annotation, property, value))
                    return;
                value = pointBuffer[0];
                }
            // With useOriginal, the undo "before" state is the snapshot kept in
            // annotationMap rather than a fresh copy. This lets a series of live edits undo
            // back to where they started.
            Annotation2 before = useOriginal ? (Annotation2) annotationMap.get(annotation) : annotation.copy();
            applyProperty(annotation, property, value);
            // The "after" state is a copy, so later edits to the annotation do not change the
            // history entry.
            recordEdit(before, annotation.copy(), !groupUndo);
            updateAnnotation(annotation);
            // Every page recorded in affectedPages is redrawn, not only the annotation's own page.
            for (int i = 0; i < linkedPages.size; i++)
                invalidatePageAnnotations(linkedPages.values[i]);
            }
        }

    public final void setTextSize(int size)
        {
        refreshPendingItem();
        TextSettings text = this.textTool;
        text.size = size;
        Paint paint = text.paint;
        float value = size;
        // The tool paint uses twice the nominal size. For example, size 12 gives a text size of
        // 24.
        paint.setTextSize(value * 2.0F);
        AnnotationPieMenu menu = toolbarController;
        String label = String.valueOf(size);
        menu.textItem.setValue(label);
        menu.textSizeItem.setValue(label);
        if (menu.pieMenu.getCurrentMenu() == null || menu.pieMenu.getCurrentMenu() == menu.textItem.childGroup)
            menu.pieMenu.invalidate();
        TextLabel annotation = text.activeAnnotation;
        if (annotation != null)
            {
            // The target annotation scale is size / text.scale * 2. For example, size 12 with
            // text.scale 0.5 gives 48, before the page scale is applied.
            float scale = value / text.scale * 2.0F;
            // The comparison uses a tolerance so float round-off does not count as a change.
            if (!AppUtils.nearlyEqual(annotation.textSize, scale, 4))
                {
                dirty = true;
                int page = text.activeAnnotation.page;
                PageView pageView = documentModel2.getPageView(page);
                float zoom;
                if (pageView != null)
                    {
                    zoom = pageView.getZoom();
                    int index = pageView.getPageData().pageIndex;
                    PageAnnotations pageAnnots = (PageAnnotations) pageAnnotations.get(index);
                    // the page scale is computed once and cached
                    float pageScale = pageAnnots.scale;
                    // A page scale of 0 means it has not been computed yet.
                    if (pageScale == 0.0)
                        {
                        pageScale = computeScale(pageView.getPageData());
                        pageAnnots.scale = pageScale;
                        }
                    scale *= pageScale;
                    text.paint.setTextSize(text.size * 2.0F * pageScale);
                    }
                else
                    {
                    // With the page off screen, no page scale is applied and the editor is sized
                    // at zoom 1.
                    zoom = 1.0F;
                    }
                text.activeAnnotation.setTextSize(scale);
                float textSize = text.activeAnnotation.textPaint.getTextSize() * text.scale * zoom;
                EditText editor = editText;
                editor.setTextSize(0, textSize);
                // The minimum width is one "w" in screen units, so an empty text box stays visible
                // and can be tapped.
                editor.setMinimumWidth((int) (textMinWidth = text.activeAnnotation.textPaint.measureText("w") * text.scale * zoom));
                layoutTextEditor(false);
                invalidatePageAnnotations(text.activeAnnotation.page);
                }
            }
        }

    /**
     * Computes where the given popup view should be placed: centred on screen, or next to the visible
     * selected annotations and kept inside the screen bounds.
     */
    public final Point getPopupPosition(View view)
        {
        Point point = new Point();
        float width = view.getWidth();
        float height = view.getHeight();
        boolean found = false;
        // A view that has not been laid out yet reports width 0. It is measured unconstrained to
        // get its natural size.
        if (width == 0.0F)
            {
            view.measure(0, 0);
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
            }
        ReaderController viewer = this.documentModel2;
        // The default is centred in the pager and is used when nothing is selected or no selected
        // page is on screen.
        point.x = (int) ((viewer.pagesView.getWidth() - width) / 2.0F);
        point.y = (int) ((viewer.pagesView.getHeight() - height) / 2.0F);
        ArrayList<Annotation2> selected = selectedAnnotations;
        if (selected.size() > 0)
            {
            Point screenSize = viewer.screenSize;
            float screenWidth = screenSize.x;
            float screenHeight = screenSize.y;
            int size = selected.size();
            float maxBottom = 0.0F;
            float maxRight = 0.0F;
            float minTop = Float.MAX_VALUE;
            float minLeft = Float.MAX_VALUE;
            int index = 0;
            while (index < size)
                {
                Annotation2 annotation = selected.get(index);
                index++;
                PageView pageView = viewer.getPageView(findNearestPageIndex(annotation));
                // Only annotations whose page view overlaps the screen contribute to the bounds.
                if (pageView != null && !(pageView.getTop() > screenHeight) && pageView.getBottom() >= 0
                        && !(pageView.getLeft() > screenWidth) && pageView.getRight() >= 0)
                    {
                    PageData pageData = pageView.getPageData();
                    Song song = pageData.song;
                    RectF crop = pageData.cropRect;
                    Anchor page = song.getAnchor(pageData.pageIndex);
                    float scaleX;
                    if (page.file.isScaled())
                        scaleX = pageData.width * AppSettings.density;
                    else
                        scaleX = pageData.width;
                    float scaleY;
                    if (page.file.isScaled())
                        scaleY = pageData.height * AppSettings.density;
                    else
                        scaleY = pageData.height;
                    // For scale mode 0, coordinates are relative to the annotation's source size,
                    // with 1 used when that size is unknown. For other modes, the page size is
                    // used, times density for scaled sources.
                    if (annotation.getVersion() == 0)
                        {
                        if (annotation.sourcePageWidth > 0.0F && annotation.getVersion() == 0)
                            scaleX = pageData.width / annotation.sourcePageWidth;
                        else
                            scaleX = 1.0F;
                        }
                    if (annotation.getVersion() == 0)
                        {
                        if (annotation.sourcePageHeight > 0.0F && annotation.getVersion() == 0)
                            scaleY = pageData.height / annotation.sourcePageHeight;
                        else
                            scaleY = 1.0F;
                        }
                    float zoom = pageView.getZoom();
                    float left = (annotation.getLeft() * scaleX - crop.left) * zoom + pageView.getLeft();
                    float top = (annotation.getTop() * scaleY - crop.top) * zoom + pageView.getTop();
                    float[] points = annotation.points;
                    // points[2] and points[5] are read as the right and bottom edges. Without
                    // points, 0 is used.
                    float right = ((points != null ? points[2] : 0.0F) * scaleX - crop.left) * zoom + pageView.getLeft();
                    float[] points1 = annotation.points;
                    float bottom = ((points1 != null ? points1[5] : 0.0F) * scaleY - crop.top) * zoom + pageView.getTop();
                    if (left < minLeft)
                        minLeft = left;
                    if (top < minTop)
                        minTop = top;
                    if (right > maxRight)
                        maxRight = right;
                    found = true;
                    if (bottom > maxBottom)
                        maxBottom = bottom;
                    }
                }
            if (found)
                {
                AnnotationToolbar toolbar = this.pageLayout;
                // Screen bounds are shifted by the content padding in immersive mode, or by the
                // toolbar height when it is shown.
                if (AppSettings.fullscreen)
                    {
                    minTop += (float) viewer.container.getPaddingTop();
                    maxBottom += (float) viewer.container.getPaddingTop();
                    }
                else if (AppSettings.showToolbar)
                    {
                    minTop += (float) toolbar.getToolbarHeight();
                    maxBottom += (float) toolbar.getToolbarHeight();
                    }
                float x = (minLeft + maxRight) / 2.0F - width / 2.0F;
                float density = AppSettings.density;
                // The preferred position is centred horizontally on the selection, 8dp below it.
                float y = 8.0F * density + maxBottom;
                float minX = density * 5.0F;
                float maxX = screenWidth - width - minX;
                View topBar = toolbar.collapse != null ? toolbar.collapse.view : null;
                float topBarHeight = topBar != null ? topBar.getHeight() : 0.0F;
                float minY = 10.0F * density + topBarHeight;
                float maxY = screenHeight - height - 5.0F * density;
                // Within the clamps, x is limited to a 5dp margin. A popup too high moves to minY
                // only when the selection reaches that low; a popup too low flips 20dp above the
                // selection if its top is on screen. Otherwise y can remain outside the bounds.
                if (x > maxX || x < minX || y > maxY || y < minY)
                    {
                    if (x < minX)
                        x = minX;
                    if (x > maxX)
                        x = maxX;
                    if (y < minY && maxBottom >= minY)
                        y = minY;
                    else if (y > maxY && minTop <= screenHeight)
                        y = minTop - height - density * 20.0F;
                    }
                point.x = (int) x;
                point.y = (int) y;
                }
            }
        return point;
        }

    public final void setHighlighterColor(int color)
        {
        refreshPendingItem();
        ToolSettings highlighter = this.brushState;
        highlighter.color = color;
        // night mode draws with inverted colours
        highlighter.paint.setColor(AppSettings.nightMode ? 0xffffff ^ color : color);
        highlighter.paint.setAlpha(highlighter.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.highlighterItem.setSwatchColor(color);
        menu.highlighterColorItem.setSwatchColor(color);
        if (menu.pieMenu.getCurrentMenu() == null || menu.pieMenu.getCurrentMenu() == menu.highlighterItem.group)
            menu.pieMenu.invalidate();
        // Clearing the selected shape means later shape edits do not reuse it.
        selectedShape = null;
        }

    public final void setMode(int mode)
        {
        // Setting the current mode again does nothing, so selections and menus are left alone.
        if (mode != this.currentMode)
            {
            toolActive = false;
            refreshPendingItem();
            // Whether anything was selected is captured before the reset, so onSelectionCleared
            // fires only when a selection really existed.
            boolean hadSelection = selectedShape != null || selectedAnnotations.size() > 0;
            selectedShape = null;
            clearSelection();
            int oldMode = this.currentMode;
            // mode 7 is panning, which is not remembered as the previous mode
            if (oldMode != 7)
                previousMode = oldMode;
            this.currentMode = mode;
            // The panel is remembered with every change, including changes to panning.
            previousPanel = activePanel;
            documentModel2.pagesView.setIsPanning(mode == 7);
            AnnotationPieMenu menu = toolbarController;
            if (mode == 2)
                {
                PieItem penMenu = menu.penItem;
                penMenu.checked = true;
                menu.pieMenu.openMenu(penMenu);
                menu.pieMenu.invalidate();
                }
            else if (mode == 4)
                {
                PieItem highlighterMenu = menu.highlighterItem;
                highlighterMenu.checked = true;
                menu.pieMenu.openMenu(highlighterMenu);
                menu.pieMenu.invalidate();
                }
            else if (mode == 5)
                {
                PieItem stampMenu = menu.stampItem;
                stampMenu.checked = true;
                menu.pieMenu.openMenu(stampMenu);
                menu.pieMenu.invalidate();
                }
            else if (mode == 1)
                {
                PieItem textMenu = menu.textItem;
                textMenu.checked = true;
                menu.pieMenu.openMenu(textMenu);
                menu.pieMenu.invalidate();
                }
            else if (mode == 3)
                {
                // Mode 3 opens the shape menu for the current panel instead of a fixed menu.
                menu.selectTool(menu.host.activePanel);
                }
            else if (mode == 6)
                {
                PieItem eraserMenu = menu.eraserItem;
                eraserMenu.checked = true;
                menu.pieMenu.openMenu(eraserMenu);
                menu.pieMenu.invalidate();
                }
            else if (mode == 7)
                {
                PieItem panMenu = menu.panItem;
                panMenu.checked = true;
                menu.pieMenu.openMenu(panMenu);
                menu.pieMenu.invalidate();
                }
            else if (mode == 0)
                {
                PieItem selectMenu = menu.selectItem;
                selectMenu.checked = true;
                menu.pieMenu.openMenu(selectMenu);
                menu.pieMenu.invalidate();
                }
            else if (mode == 8)
                {
                PieItem lassoMenu = menu.snippingToolItem;
                lassoMenu.checked = true;
                menu.pieMenu.openMenu(lassoMenu);
                menu.pieMenu.invalidate();
                }
            AnnotationToolbar toolbar = this.pageLayout;
            // Toolbar buttons are synced only when the toolbar view exists.
            if (toolbar.toolbarViews.inflatedView != null)
                {
                if (mode == 2)
                    toolbar.pen.setSelected(true);
                else if (mode == 4)
                    toolbar.highlighter.setSelected(true);
                else if (mode == 5)
                    toolbar.stamp.setSelected(true);
                else if (mode == 1)
                    toolbar.text.setSelected(true);
                else if (mode == 3)
                    toolbar.updateModeIcon(toolbar.host.activePanel);
                else if (mode == 6)
                    toolbar.eraser.setSelected(true);
                else if (mode == 7)
                    toolbar.pan.setSelected(true);
                else if (mode == 0)
                    toolbar.select.setSelected(true);
                else if (mode == 8)
                    toolbar.snippingTool.setSelected(true);
                }
            CommandBarView bar = this.annotationCommandBar;
            if (bar != null)
                {
                bar.selectButton.setToggled(mode == 0);
                bar.eraseButton.setToggled(mode == 6);
                }
            CommandBar popup;
            // The selection popup is shown only in mode 0 and only when the user has not hidden
            // it. Every other mode hides it.
            if (mode == 0 && !selectionPopupHidden && (popup = this.selectionPopup) != null)
                {
                popup.showPanel();
                }
            else
                {
                CommandBar current = this.selectionPopup;
                if (current != null)
                    current.hidePanel();
                }
            if (hadSelection)
                updateEditBar();
            }
        }

    /**
     * Linear search by id. It returns the first match, or null when no preset has the id.
     */
    public final ToolPreset findToolPreset(long id)
        {
        ArrayList<ToolPreset> presets = actions;
        int size = presets.size();
        int i = 0;
        while (i < size)
            {
            ToolPreset preset = presets.get(i);
            i++;
            if (preset.id == id)
                return preset;
            }
        return null;
        }

    public final void setFilled(final boolean filled) {
        // In mode 4 with shape type 2 the in-progress shape depends on the old fill setting, so it
        // is dropped rather than continued with the new one.
        final boolean polygonWithFill = this.currentMode == 4 && this.brushState.drawMode == 2;
        if (polygonWithFill) {
            this.selectedShape = null;
        }
        this.refreshPendingItem();
        this.brushState.dashed = filled;
        // Path effect selector: 3 when filled, otherwise 1 for shape type 2 and 0 for the others.
        final int n = filled ? 3 : ((this.brushState.drawMode == 2) ? 1 : 0);
        final HighlightSettings brushState = this.brushState;
        // The effect is scaled from stroke width, so a width of 2.0 passes 9.4; changing the width
        // later needs this call repeated.
        AnnotationBase.applyDashEffect(n, brushState.paint, brushState.paint.getStrokeWidth() * 4.7f);
        // Shape type 1 always gets a fill style, and FILL_AND_STROKE only when filled; every other
        // type is stroked only.
        if (filled && this.brushState.drawMode == 1) {
            this.brushState.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        else if (this.brushState.drawMode == 1) {
            this.brushState.paint.setStyle(Paint.Style.FILL);
        }
        else {
            this.brushState.paint.setStyle(Paint.Style.STROKE);
        }
        final AnnotationPieMenu toolbarController = this.toolbarController;
        toolbarController.highlighterDashedItem.checked = filled;
        // The pie menu is repainted only while the highlighter submenu is showing, since that is
        // the only place these items are drawn.
        if (toolbarController.pieMenu.getCurrentMenu() == toolbarController.highlighterItem.childGroup) {
            toolbarController.pieMenu.invalidate();
        }
    }

    /**
     * Creates the mini toolbar once and reuses it afterwards; if it was detached from its parent
     * it is added back instead of being inflated again.
     */
    public final void ensureMiniToolbar() {
        if (this.anchorView == null) {
            this.anchorView = this.getActivityContext().getLayoutInflater().inflate(R.layout.mini_toolbar, this.editBarParent).findViewById(R.id.miniToolbarLayout);
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.anchorView.getLayoutParams();
            this.anchorView.setAlpha(0.65f);
            // Left margin of 5 dp, so a density of 2.0 gives 10 px.
            layoutParams.leftMargin = (int)(AppSettings.displayDensity * 5.0f);
            ((TintableImageButton)this.anchorView.findViewById(R.id.btnExit)).setOnClickListener(new ClickAction(this, 2));
            ((TintableImageButton)this.anchorView.findViewById(R.id.btnExpand)).setOnClickListener(new ClickAction(this, 3));
        }
        else if (this.anchorView.getParent() == null) {
            this.editBarParent.addView(this.anchorView);
        }
        // Icon size 0 on the popups and toolbar keeps them small while the mini toolbar is in use;
        // refreshHandleSizes puts the page icon size back.
        final CommandBar favoritesPopup = this.toolbarController.favoritesPopup;
        if (favoritesPopup != null) {
            favoritesPopup.iconSize = 0.0f;
        }
        final CommandBar stampPopup = this.toolbarController.stampPopup;
        if (stampPopup != null) {
            stampPopup.iconSize = 0.0f;
        }
        if (this.annotationCommandBar != null) {
            this.annotationCommandBar.iconSize = 0.0f;
        }
    }

    public final void setShapeType(final int shapeType) {
        // Runs before the early-out, so a pending item is refreshed even when the shape type is
        // unchanged.
        this.refreshPendingItem();
        if (shapeType != this.brushState.drawMode) {
            if (this.currentMode == 4 && this.brushState.drawMode == 2) {
                this.selectedShape = null;
            }
            this.brushState.drawMode = shapeType;
            // When filled, the fill effect (3) from setFilled stays in place; only unfilled shapes
            // switch between the type 2 effect and the default.
            if (!this.brushState.dashed) {
                final int n = (shapeType == 2) ? 1 : 0;
                final HighlightSettings brushState = this.brushState;
                AnnotationBase.applyDashEffect(n, brushState.paint, brushState.paint.getStrokeWidth() * 4.7f);
            }
            if (this.brushState.dashed && shapeType == 1) {
                this.brushState.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            else if (shapeType == 1) {
                this.brushState.paint.setStyle(Paint.Style.FILL);
            }
            else {
                this.brushState.paint.setStyle(Paint.Style.STROKE);
            }
            final AnnotationPieMenu toolbarController = this.toolbarController;
            // Smoothing applies only to shape type 2, so it is disabled for the other types.
            toolbarController.highlighterSmoothingItem.enabled = (toolbarController.host.brushState.drawMode == 2);
            final PieItem drawModeItem = toolbarController.drawModeItem;
            if (shapeType == 2) {
                drawModeItem.setIcon(toolbarController.freeformIcon);
            }
            else if (shapeType == 1) {
                drawModeItem.setIcon(toolbarController.rectangleIcon);
            }
            else {
                drawModeItem.setIcon(toolbarController.lineIcon);
            }
            if (toolbarController.pieMenu.getCurrentMenu() == toolbarController.highlighterItem.childGroup) {
                toolbarController.pieMenu.invalidate();
            }
        }
    }

    public final void refreshHandleSizes() {
        final CommandBar favoritesPopup = this.toolbarController.favoritesPopup;
        if (favoritesPopup != null) {
            favoritesPopup.iconSize = this.pageLayout.getIconSize();
        }
        final CommandBar stampPopup = this.toolbarController.stampPopup;
        if (stampPopup != null) {
            stampPopup.iconSize = this.pageLayout.getIconSize();
        }
        if (this.annotationCommandBar != null) {
            this.annotationCommandBar.iconSize = this.pageLayout.getIconSize();
        }
    }

    /**
     * Null drawables are ignored. Each key keeps a list without duplicates, and access is
     * synchronized on the cache object so concurrent callers do not create two lists for the same
     * key.
     */
    public final void cacheDrawable(final int n, final Drawable drawable) {
        if (drawable != null) {
            final DrawableCache drawableCache = this.drawableCache;
            synchronized (drawableCache) {
                ArrayList<Drawable> list = (ArrayList<Drawable>)((SparseArray)drawableCache.pool).get(n);
                if (list == null) {
                    list = new ArrayList<Drawable>();
                    ((SparseArray)drawableCache.pool).put(n, list);
                }
                if (!list.contains(drawable)) {
                    list.add(drawable);
                }
            }
        }
    }

    public final void setAlphaValue(final int alpha) {
        this.refreshPendingItem();
        this.brushState.opacity = alpha;
        final Paint paint = this.brushState.paint;
        // The paint alpha comes from brushState rather than the raw argument, so it can differ
        // from the value shown in the menu.
        final int paintAlpha = this.brushState.getAlpha();
        paint.setAlpha(paintAlpha);
        final AnnotationPieMenu toolbarController = this.toolbarController;
        toolbarController.highlighterOpacityItem.setValue(String.valueOf(alpha));
        if (toolbarController.pieMenu.getCurrentMenu() == toolbarController.highlighterItem.childGroup) {
            toolbarController.pieMenu.invalidate();
        }
        // The selected shape is always cleared, so later strokes never pick up the new opacity
        // from a shape that was already started.
        this.selectedShape = null;
    }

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
                markTouchedAnnotations(x, y, page);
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
                        float viewportHeight = reader.viewSize.y;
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
                                HistoryCommand cmd = new HistoryCommand("Create", "Delete", deleted, deleted);
                                CommandHistory history = this.selectionState;
                                if (firstCommand) {
                                    history.addCommand(cmd);
                                    firstCommand = false;
                                } else {
                                    history.addChild(cmd);
                                }
                                int pageKey = findNearestPageIndex(deleted);
                                PageAnnotations owner = (PageAnnotations) columnsByKey.get(pageKey);
                                // Annotations whose page has no entry in columnsByKey are recorded
                                // but not removed from any group.
                                if (owner == null) {
                                    continue;
                                }
                                AnnotationGroup group = getOrCreateGroup(owner, deleted.layer);
                                // The index is read before removal because notifyRemoved needs the
                                // old position.
                                int index = group.annotations.indexOf(deleted);
                                // Removal is done under the columnsByKey lock, which is the lock
                                // the group lists are changed under.
                                synchronized (columnsByKey) {
                                    group.removeAt(index);
                                }
                                trackMediaFile(deleted);
                                annotationsById.remove(deleted.id);
                                AnnotationHost host = this.toolbar;
                                if (host != null) {
                                    host.controller.model.removeChildItem(findNearestPageIndex(deleted), deleted.layer, index);
                                }
                                deleted.inDocument = false;
                                markLayerDirty(deleted.page);
                                // Every page listed in colorPalette is redrawn for every deleted
                                // object, since a selection can cover several pages.
                                for (int i = 0; i < colorPalette.size; i++) {
                                    invalidatePageAnnotations(colorPalette.get(i));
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
                            AnnotationGroup visibleSection = getOrCreateGroup(annotationsForPage, annotationsForPage.selectedLayer);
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
                                        ptScaleX = pgData.width / annot.sourcePageWidth;
                                        ptScaleY = pgData.height / annot.sourcePageHeight;
                                    } else {
                                        boolean scaled = pgData.song.getAnchor(pgData.pageIndex).file.isScaled();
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
                                            float radius = this.annotationRenderer.size * AppSettings.density;
                                            if (annot.intersects(targetX, targetY, radius / ptScaleX, radius / ptScaleY)) {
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
                                    float eraserRadius = eraser.size * AppSettings.density;
                                    StrokeTouchHandler source = this.annotationSource;
                                    // True means the whole annotation is to be deleted. False with
                                    // htr.changed set means it was partly erased and is recorded
                                    // as an Edit.
                                    if (annot.hitTest(eraserType, eraserRadius, source.pointBuffer, source.pointCount, annotationStyle.output, ptScaleX, ptScaleY, htr)) {
                                        oldValues.add(annot2);
                                        items.add(annot);
                                    } else if (htr.changed) {
                                        HistoryCommand cmd = new HistoryCommand("Edit", "Edit", annot2, annot.copy());
                                        CommandHistory history = this.selectionState;
                                        if (first) {
                                            history.addCommand(cmd);
                                            first = false;
                                        } else {
                                            history.addChild(cmd);
                                        }
                                        invalidatePageAnnotations(annotationsForPage.pageIndex);
                                    }
                                }
                                // Deletions are done after the scan, so removing items does not
                                // shift the indexes of the loop that was iterating the section.
                                // items and oldValues stay paired by index.
                                int erasedCount = items.size();
                                for (int index = 0; index < erasedCount; index++) {
                                    Annotation2 annot = (Annotation2) items.get(index);
                                    Annotation2 oldAnnot = (Annotation2) oldValues.get(index);
                                    HistoryCommand cmd = new HistoryCommand("Create", "Delete", oldAnnot, oldAnnot);
                                    CommandHistory history = this.selectionState;
                                    if (first) {
                                        history.addCommand(cmd);
                                        first = false;
                                    } else {
                                        history.addChild(cmd);
                                    }
                                    int position = visibleSection.annotations.indexOf(annot);
                                    synchronized (columnsByKey) {
                                        visibleSection.removeAt(position);
                                    }
                                    trackMediaFile(annot);
                                    annotationsById.remove(annot.id);
                                    AnnotationHost host = this.toolbar;
                                    if (host != null) {
                                        host.controller.model.removeChildItem(findNearestPageIndex(annot), annot.layer, position);
                                    }
                                    invalidatePageAnnotations(annotationsForPage.pageIndex);
                                }
                                updateMenuState();
                                // In select mode the smoothed selection path is cleared for the
                                // next gesture.
                                if (isSelectMode()) {
                                    this.annotationSource.pathSmooth.rewind();
                                }
                                invalidatePageAnnotations(annotationsForPage.pageIndex);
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
                        ArrayList sections = (ArrayList) pageAnnotations.layers.layers;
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
                                    ptScaleX = pgData.width / annot.sourcePageWidth;
                                    ptScaleY = pgData.height / annot.sourcePageHeight;
                                } else {
                                    Anchor anchor = pgData.song.getAnchor(pgData.pageIndex);
                                    ptScaleX = pgData.width;
                                    ptScaleY = pgData.height;
                                    if (anchor.file.isScaled()) {
                                        float density = AppSettings.density;
                                        ptScaleX *= density;
                                        ptScaleY = density * ptScaleY;
                                    }
                                }
                                // selected becomes true only when selectAnnotation accepts an
                                // annotation inside the rectangle; then the selection callback
                                // runs once.
                                if (annot.intersectsRect(x1 / ptScaleX, y1 / ptScaleY, x2 / ptScaleX, y2 / ptScaleY) && addAnnotation(annot, true)) {
                                    selected = true;
                                }
                            }
                        }
                        if (selected) {
                            updateEditBar();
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
                            if (text.size != size) {
                                setTextSize(size);
                            }
                            if (text.borderColor != label.strokeColor) {
                                setTextBorderColor(label.strokeColor);
                            }
                            if (text.opacity != label.opacity) {
                                setTextOpacity(label.opacity);
                            }
                            if (text.outlined != label.hasStroke) {
                                setOutlined(label.hasStroke);
                            }
                            if (text.italic != label.typeface.isItalic()) {
                                setItalic(label.typeface.isItalic());
                            }
                            if (text.bold != label.typeface.isBold()) {
                                setBold(label.typeface.isBold());
                            }
                            if (text.fontFamily != label.fontWeight) {
                                setTextFont(label.fontWeight);
                            }
                            if (text.color != label.textColor) {
                                setTextColor(label.textColor);
                            }
                            if (text.alignment != label.alignment) {
                                setTextAlignment(label.alignment);
                            }
                            if (text.underline != label.underline) {
                                setUnderline(label.underline);
                            }
                            if (text.borderWidth != label.getStrokeWidthPx()) {
                                setTextBorderWidth(label.getStrokeWidthPx());
                            }
                            if (text.fillColor != label.fillColor) {
                                setTextBackgroundColor(label.fillColor);
                            }
                            if (Float.compare(text.lineSpacing, label.lineSpacing) != 0) {
                                setLineSpacing(label.lineSpacing);
                            }
                            int labelPage = findNearestPageIndex(this.activeTextAnnotation);
                            PageView pw = this.documentModel2.getPageView(labelPage);
                            if (pw != null) {
                                beginTextEdit(pw, this.activeTextAnnotation, false);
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
                    if (!penMode && (!highlighterMode || this.brushState.drawMode != 2)) {
                        PageData pd = page.getPageData();
                        if (pd != null) {
                            float pageWidth = pd.width;
                            float pageHeight = pd.height;
                            // The page size is in scaled pixels when the source is scaled,
                            // matching the touch coordinates.
                            if (pd.song.getAnchor(pd.pageIndex).file.isScaled()) {
                                float density = AppSettings.density;
                                pageWidth *= density;
                                pageHeight *= density;
                            }
                            if (highlighterMode) {
                                int brushMode = this.brushState.drawMode;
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
                                    AnnotationData stampData = stamp.stamp;
                                    // The stamp is centred on the touch point. Its top-left is
                                    // stored as a fraction of the page size.
                                    float[] rect = {(x - stampData.width / 2.0F) / pageWidth, (y - stampData.height / 2.0F) / pageHeight};
                                    PageAnnotations pageModel = (PageAnnotations) columnsByKey.get(pd.absolutePage);
                                    AnnotationData annotData = stamp.stamp.clone();
                                    annotData.pageWidth = pageWidth;
                                    annotData.pageHeight = pageHeight;
                                    // The stamp's size is its base size over the shorter page
                                    // side (the page's scale), so it is drawn at the tool's size
                                    // where tapped and keeps its size in relation to the page.
                                    annotData.setSize(annotData.textSize / Math.min(pageWidth, pageHeight));
                                    PointF origin = pd.origin;
                                    float ptX = origin.x;
                                    float ptY = origin.y;
                                    Anchor anchor = pd.song.getAnchor(pd.pageIndex);
                                    if (anchor.file.isScaled()) {
                                        PointF scaledOrigin = pd.origin;
                                        float density = AppSettings.density;
                                        // For scaled sources the origin is divided back by
                                        // density, so annotations store unscaled origin
                                        // coordinates.
                                        ptX = scaledOrigin.x / density;
                                        ptY = scaledOrigin.y / density;
                                    }
                                    FreeTextAnnotation stampAnnot = new FreeTextAnnotation(-1, -1, pageModel.selectedLayer, rect, annotData, stamp.opacity, stamp.getTintColor(), pageWidth, pageHeight, anchor, ptX, ptY, 3);
                                    annot = stampAnnot;
                                    annot.id = annotationCounter++;
                                    annot.page = pd.absolutePage;
                                    stampAnnot.updatePoints();
                                    addAnnotationToGroup(annot, getOrCreateGroup(pageModel, pageModel.selectedLayer), pageModel.selectedLayer);
                                    if (Settings.selectAfterCreation) {
                                        setMode(0);
                                        addAnnotation(annot, false);
                                    }
                                } else if (tool == 1) {
                                    // A second tap while a text edit is open, or while drawing is
                                    // set, only clears drawing and does not make a new label.
                                    if (this.textTool.activeAnnotation != null || drawing) {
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
                                    PageAnnotations pageModel = (PageAnnotations) columnsByKey.get(pd.absolutePage);
                                    // baseWidth 0 means not yet computed; it is computed once per
                                    // page and cached.
                                    if (pageModel.scale == 0.0F) {
                                        pageModel.scale = computeScale(pd);
                                    }
                                    PointF origin = pd.origin;
                                    float ptX = origin.x;
                                    float ptY = origin.y;
                                    Anchor anchor = pd.song.getAnchor(pd.pageIndex);
                                    if (anchor.file.isScaled()) {
                                        PointF scaledOrigin = pd.origin;
                                        float density = AppSettings.density;
                                        ptX = scaledOrigin.x / density;
                                        ptY = scaledOrigin.y / density;
                                    }
                                    float baseWidth = pageModel.scale;
                                    // Widths and sizes are stored relative to baseWidth over page
                                    // width, so they keep their size at any render scale. The text
                                    // size is doubled here, undoing the halving used when reading
                                    // it back.
                                    TextLabel key = new TextLabel(-1, -1, pageModel.selectedLayer, rect, text.color, text.fillColor, text.borderColor, text.borderWidth / pageWidth * baseWidth, text.fontFamily,
                                            text.size / pageWidth * 2.0F * baseWidth, text.paint.getTypeface().getStyle(), "", text.alignment, text.underline, text.opacity,
                                            !Settings2.noOutlines && text.outlined, pageWidth, pageHeight, text.lineSpacing, anchor, ptX, ptY, 3);
                                    key.id = annotationCounter++;
                                    if (centered) {
                                        // For a tap the label is moved up half a line so the touch
                                        // falls on the middle of the line.
                                        key.bounds.offset(0.0F, -key.lineHeight / 2.0F);
                                        key.baseBounds.offset(0.0F, -key.lineHeight / 2.0F);
                                        key.drawnBounds.offset(0.0F, -key.lineHeight / 2.0F);
                                    }
                                    key.page = pd.absolutePage;
                                    key.updateLayout(false, false);
                                    addAnnotationToGroup(key, getOrCreateGroup(pageModel, pageModel.selectedLayer), pageModel.selectedLayer);
                                    PageView pw = this.documentModel2.getPageView(pd.absolutePage);
                                    if (pw != null) {
                                        beginTextEdit(pw, key, true);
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
                                                float startPointX = source.downPageX / pageWidth;
                                                float startPointY = source.downPageY / pageHeight;
                                                float[] endPoint = source.tempPoints;
                                                // The arrow starts at the touch-down point, as a
                                                // page fraction; the end point is taken as already
                                                // normalised in tempPoints.
                                                float[] pts = {startPointX, startPointY, endPoint[0], endPoint[1]};
                                                PageAnnotations pageModel = (PageAnnotations) columnsByKey.get(pd.absolutePage);
                                                if (pageModel.scale == 0.0F) {
                                                    pageModel.scale = computeScale(pd);
                                                }
                                                PointF origin = pd.origin;
                                                float ptX = origin.x;
                                                float ptY = origin.y;
                                                Anchor anchor = pd.song.getAnchor(pd.pageIndex);
                                                if (anchor.file.isScaled()) {
                                                    PointF scaledOrigin = pd.origin;
                                                    float density = AppSettings.density;
                                                    ptX = scaledOrigin.x / density;
                                                    ptY = scaledOrigin.y / density;
                                                }
                                                ArrowShape arrow = new ArrowShape(-1, -1, pageModel.selectedLayer, pts, this.arrowTool.color, this.arrowTool.size / pageWidth * pageModel.scale,
                                                        this.arrowTool.opacity, pageWidth, pageHeight, anchor, ptX, ptY, 3);
                                                annot = arrow;
                                                annot.id = annotationCounter++;
                                                annot.page = pd.absolutePage;
                                                arrow.updatePoints();
                                                addAnnotationToGroup(annot, getOrCreateGroup(pageModel, pageModel.selectedLayer), pageModel.selectedLayer);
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
                                                float staffY = source.downPageY / pageHeight;
                                                float w = source.scaleFactor * AppSettings.density / pageWidth;
                                                PageAnnotations pageModel = (PageAnnotations) columnsByKey.get(pd.absolutePage);
                                                PointF origin = pd.origin;
                                                float ptX = origin.x;
                                                float ptY = origin.y;
                                                Anchor anchor = pd.song.getAnchor(pd.pageIndex);
                                                if (anchor.file.isScaled()) {
                                                    PointF scaledOrigin = pd.origin;
                                                    float density = AppSettings.density;
                                                    ptX = scaledOrigin.x / density;
                                                    ptY = scaledOrigin.y / density;
                                                }
                                                PianoStaff staff = new PianoStaff(-1, -1, pageModel.selectedLayer, staffX, staffY, w, java.util.Arrays.copyOf(source.beatCounter.values, source.beatCounter.size), pageWidth, pageHeight, anchor, ptX, ptY,
                                                        3);
                                                annot = staff;
                                                annot.id = annotationCounter++;
                                                annot.page = pd.absolutePage;
                                                staff.updatePoints();
                                                addAnnotationToGroup(annot, getOrCreateGroup(pageModel, pageModel.selectedLayer), pageModel.selectedLayer);
                                                break;
                                            }
                                        default:
                                            return;
                                    }
                                }
                            }
                            // Text labels still being created are not recorded here (commitTextEdit
                            // records them). All other new annotations are recorded for undo.
                            if (this.currentMode != 1 || !this.textTool.creating) {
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
                                Anchor anchor = pd.song.getAnchor(pd.pageIndex);
                                float pageWidth = pd.width;
                                float pageHeight = pd.height;
                                if (anchor.file.isScaled()) {
                                    float density = AppSettings.density;
                                    pageWidth *= density;
                                    pageHeight *= density;
                                }
                                smoothStrokes(pageWidth, pageHeight, pd);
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
                                            start = last.length;
                                            int newSize = s.length + start;
                                            float[] newPts = new float[newSize];
                                            System.arraycopy(last.points, 0, newPts, 0, start);
                                            System.arraycopy(s.points, 0, newPts, start, s.length);
                                            last.points = newPts;
                                            last.length = newSize;
                                        } else {
                                            last = new InkStroke(width, s.length);
                                            System.arraycopy(s.points, 0, last.points, 0, s.length);
                                            lineStrokes.add(last);
                                            start = 0;
                                        }
                                        Path strokePath = last.path;
                                        boolean closed = line.closed;
                                        boolean newFigure = true;
                                        // Only the newly added points, from start, are added to
                                        // the existing Path. The points before them are already in
                                        // it.
                                        while (true) {
                                            int count = last.length;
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
                                                    strokePath.lineTo(pts[start - 2], pts[start - 1]);
                                                }
                                                newFigure = true;
                                            } else {
                                                float py = pts[start + 1];
                                                if (newFigure) {
                                                    strokePath.moveTo(px, py);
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
                                                        strokePath.cubicTo(px, py, ppx, ppy, pts[start], pts[endYIndex]);
                                                    } else if (closed) {
                                                        float ppx = pts[start - 2];
                                                        float ppy = pts[start - 1];
                                                        strokePath.quadTo(ppx, ppy, (px + ppx) / 2.0F, (py + ppy) / 2.0F);
                                                    }
                                                }
                                            }
                                            start += 2;
                                        }
                                    }
                                    line.modified = true;
                                    line.updatePoints();
                                    // The whole extension is recorded as one edit between the
                                    // state before and after.
                                    recordEdit(oldItem, selectedShape.copy(), true);
                                    source.pointCount = 0;
                                    // Finished strokes are rewound and given back to the pool, so
                                    // the pool can reuse their Paths.
                                    while (source.activeStrokes.size() > 0) {
                                        InkStroke s = (InkStroke) source.activeStrokes.remove(0);
                                        s.path.rewind();
                                        source.strokePool.push(s);
                                    }
                                    invalidatePageAnnotations(pd.absolutePage);
                                    invalidatePageAnnotations(pd.absolutePage);
                                }
                            }
                        } else {
                            HighlightSettings ws = this.brushState;
                            StrokeTouchHandler as = this.annotationSource;
                            int tool = this.currentMode;
                            if (tool == 2 || tool == 4 && ws.drawMode == 2) {
                                ArrayList strokes = as.activeStrokes;
                                if (!strokes.isEmpty()) {
                                    PageData pd = page.getPageData();
                                    Anchor anchor = pd.song.getAnchor(pd.pageIndex);
                                    float pageWidth = pd.width;
                                    float pageHeight = pd.height;
                                    if (anchor.file.isScaled()) {
                                        float density = AppSettings.density;
                                        pageWidth *= density;
                                        pageHeight *= density;
                                    }
                                    boolean highlight = this.currentMode == 4;
                                    PenSettings bs = this.penTool;
                                    smoothStrokes(pageWidth, pageHeight, pd);
                                    if (strokes.size() != 0) {
                                        PointF origin = pd.origin;
                                        float ptX = origin.x;
                                        float ptY = origin.y;
                                        Anchor anchor1 = pd.song.getAnchor(pd.pageIndex);
                                        if (anchor1.file.isScaled()) {
                                            PointF scaledOrigin = pd.origin;
                                            float density = AppSettings.density;
                                            ptX = scaledOrigin.x / density;
                                            ptY = scaledOrigin.y / density;
                                        }
                                        PageAnnotations pageModel = (PageAnnotations) columnsByKey.get(pd.absolutePage);
                                        float baseWidth = pageModel.scale;
                                        if (baseWidth == 0.0F) {
                                            baseWidth = computeScale(pd);
                                            pageModel.scale = baseWidth;
                                        }
                                        // Smoothing of 1 or less, or pen with simplifyPen, turns
                                        // on the last flag of the constructor.
                                        int smoothing = highlight ? ws.smoothing : bs.smoothing;
                                        ink = new InkAnnotation(-1, -1, pageModel.selectedLayer, strokes, highlight ? ws.color : bs.color, (highlight ? ws.size : bs.size) / pageWidth * baseWidth,
                                                highlight, (highlight ? ws.drawMode : bs.style) == 3, highlight ? ws.opacity : bs.opacity, pageWidth, pageHeight, anchor1, ptX, ptY, 3, false,
                                                Settings.simplifyPenStrokes && this.currentMode == 2 || smoothing <= 1);
                                        ink.id = annotationCounter++;
                                        ink.page = pd.absolutePage;
                                        ink.updatePoints();
                                        addAnnotationToGroup(ink, getOrCreateGroup(pageModel, pageModel.selectedLayer), pageModel.selectedLayer);
                                        annot = ink;
                                    }
                                    if (annot != null) {
                                        recordCreation(annot);
                                    }
                                    as.pointCount = 0;
                                    while (strokes.size() > 0) {
                                        InkStroke inkStroke = (InkStroke) strokes.remove(0);
                                        inkStroke.path.rewind();
                                        as.strokePool.push(inkStroke);
                                    }
                                    invalidatePageAnnotations(page.getAbsolutePage());
                                    // With continueLastStroke, the next stroke on this page adds
                                    // to this ink instead of making a new one.
                                    if (Settings.combineFreeform) {
                                        selectedShape = ink;
                                    }
                                }
                            }
                        }
                        // The last shape, new or extended, is selected after the stroke.
                        InkAnnotation shape = selectedShape;
                        if (shape != null) {
                            addAnnotation(shape, false);
                        }
                    }
                }
            }
        }
    }

   /**
    * Returns the page nearest the current page that shows the same song and section as ann,
    * starting from ann's own page. If no other loaded page is strictly closer, ann.pageIndex
    * itself is returned.
    */
   public final int findNearestPageIndex(Annotation2 ann) {
      PageLayoutManager layout = this.documentModel2;
      PlaybackState state = layout.viewState;
      int current = state.currentPage;
      Song song = ((Setlist)state.setlist).getSongForPage(ann.page);
      PlaybackState state2 = layout.viewState;
      int section = ((Setlist)state2.setlist).indexAt(ann.page);
      int minDist = Math.abs(ann.page - current);
      int nearestIdx = ann.page;
      int total = state2.getPageCount();

      for(int curIdx = 0; curIdx < total; curIdx++) {
         if(curIdx != ann.page) {
            PageAnnotations page = (PageAnnotations)columnsByKey.get(curIdx);
            if(page != null) {
               if(page.song == song && page.songIndex == section) {
                  int dist = Math.abs(curIdx - current);
                  if(dist < minDist) {
                     // A distance of zero is the current page itself, and nothing can be closer,
                     // so the search stops there.
                     if(dist == 0) {
                        return curIdx;
                     }
                     nearestIdx = curIdx;
                     minDist = dist;
                  }
               }
               // skip the remaining pages of the same song
               curIdx += page.song.pageCount - 1;
            }
         }
      }

      return nearestIdx;
   }

   /**
    * The width goes into both the stored setting and the Paint, so later strokes and the preview
    * use the same value.
    */
   public final void setHighlightWidth(int width) {
      this.refreshPendingItem();
      HighlightSettings settings = this.brushState;
      settings.size = width;
      settings.paint.setStrokeWidth(width);
      if(settings.softEdges) {
         // With soft edges the blur radius grows with the width. For example, a width of 10 gives
         // a blur radius of 47.
         Paint paint = settings.paint;
         paint.setMaskFilter(new android.graphics.BlurMaskFilter(paint.getStrokeWidth() * 4.7F, android.graphics.BlurMaskFilter.Blur.NORMAL));
      }

      AnnotationPieMenu toolbar = toolbarController;
      toolbar.highlighterSizeItem.setValue(String.valueOf(width));
      toolbar.highlighterSizeItem.setValue(String.valueOf(width));
      // Only redraw the pie menu when it is closed or shows the highlighter width menu. Other
      // menus do not display this value.
      if(toolbar.pieMenu.getCurrentMenu() == null || toolbar.pieMenu.getCurrentMenu() == toolbar.highlighterSizeItem.group) {
         toolbar.pieMenu.invalidate();
      }

      // Clearing the selection after the change keeps later width edits from being applied to the
      // shape that was selected before.
      this.selectedShape = null;
   }

   /**
    * Turns each collected stroke from view coordinates into page-relative coordinates (0..1) and
    * simplifies or curve-fits it. A point whose x is Float.MAX_VALUE marks the end of a segment.
    * Strokes that are removed are returned to the pool, and i is decremented so the i++ at the end
    * of the loop does not skip the next stroke.
    */
   public final void smoothStrokes(float pageWidth, float pageHeight, PageData pageData) {
      int i = 0;

      while(true) {
         StrokeTouchHandler source = this.annotationSource;
         ArrayList strokes = source.activeStrokes;
         ObjectPool pool = source.strokePool;
         ArrayList activeStrokes = source.activeStrokes;
         if(i >= strokes.size()) {
            return;
         }

         InkStroke stroke = (InkStroke)activeStrokes.get(i);
         float[] firstPoints = stroke.points;
         float startX = firstPoints[0];
         float startY = firstPoints[1];
         // A stroke whose first x is already the marker has no points, so it is dropped at the
         // bottom of the loop.
         if(startX != Float.MAX_VALUE) {
            int idx = 2;

            while(true) {
               int lastIdx = stroke.length - 1;
               HighlightSettings highlighter = this.brushState;
               PenSettings pen = this.penTool;
               float tolerance = 0.01F;
               int converted;
               if(idx < lastIdx) {
                  float[] points = stroke.points;
                  float x = points[idx];
                  // Reaching a marker while every earlier point equals the start point means the
                  // stroke is a tap. It is treated as a dot only when it is the sole active
                  // stroke; otherwise scanning continues past the marker.
                  if(x == Float.MAX_VALUE) {
                     if(activeStrokes.size() != 1) {
                        idx += 2;
                        continue;
                     }

                     int highlight;
                     if(this.currentMode == 4) {
                        highlight = 1;
                     } else {
                        highlight = 0;
                     }

                     if(highlight != 0) {
                        // stretch a single highlighter tap into a short segment
                        float[] pts = stroke.points;
                        // Adds a second point 0.01 to the right and moves the end markers two
                        // places on, so the tap becomes a short line the highlighter can draw.
                        // This writes up to idx+3 and assumes the points array has room.
                        pts[idx] = pts[idx - 2] + 0.01F;
                        pts[idx + 1] = pts[idx - 1];
                        pts[idx + 2] = Float.MAX_VALUE;
                        idx += 3;
                        pts[idx] = Float.MAX_VALUE;
                        stroke.length += 2;
                        converted = 0;
                     } else {
                        // a single pen tap becomes a dot annotation
                        float[] coords = new float[4];
                        // The ellipse's bounds run from the down position to the start x. If both
                        // x values are equal, the right edge is widened by half the stroke width,
                        // scaled by the page scale.
                        coords[0] = source.downPageX / pageWidth;
                        float endY = coords[1] = source.downPageY / pageHeight;
                        coords[2] = startX / pageWidth;
                        coords[3] = endY;
                        PageAnnotations pageAnnotations = (PageAnnotations)columnsByKey.get(pageData.pageIndex);
                        float scale = pageAnnotations.scale;
                        // A page scale of zero means it has not been computed yet. It is computed
                        // here once and cached on the page.
                        if(scale == 0.0F) {
                           scale = computeScale(pageData);
                           pageAnnotations.scale = scale;
                        }

                        float endX = coords[2];
                        if(endX == coords[0]) {
                           coords[2] = (highlight != 0 ? highlighter.size : pen.size) / 2.0F / pageWidth * scale + endX;
                        }

                        PointF size = pageData.origin;
                        float width = size.x;
                        float height = size.y;
                        Anchor anchor = pageData.song.getAnchor(pageData.pageIndex);
                        // Documents that use density scaling measure pages in density-independent
                        // units, so the page size is divided by the display density before it is
                        // stored with the annotation.
                        if(anchor.file.isScaled()) {
                           PointF scaledSize = pageData.origin;
                           float sizeX = scaledSize.x;
                           float density = AppSettings.displayDensity;
                           width = sizeX / density;
                           height = scaledSize.y / density;
                        }

                        EllipseAnnotation annotation = new EllipseAnnotation(-1, -1, pageAnnotations.selectedLayer, coords, highlight != 0 ? highlighter.color : pen.color, highlight != 0 ? highlighter.color : pen.color,
                              1.0F / pageWidth * pageAnnotations.scale, highlight != 0 ? highlighter.opacity : pen.opacity, pageWidth, pageHeight, anchor, width, height, 3);
                        annotation.id = annotationCounter++;
                        annotation.page = pageData.pageIndex;
                        annotation.updatePoints();
                        addAnnotationToGroup(annotation, getOrCreateGroup(pageAnnotations, pageAnnotations.selectedLayer), pageAnnotations.selectedLayer);
                        recordCreation(annotation);
                        // Once the tap has been turned into an ellipse, the raw stroke is removed
                        // and returned to the pool.
                        activeStrokes.remove(i);
                        pool.push(stroke);
                        i--;
                        converted = 1;
                     }
                  } else {
                     // Points that repeat the start point are skipped, so that tap detection only
                     // fails on a point that actually moves.
                     if(x == startX && points[idx + 1] == startY) {
                        idx += 2;
                        continue;
                     }
                     converted = 0;
                  }
               } else {
                  converted = 0;
               }

               if(converted != 0) {
                  break;
               }

               int count = stroke.length;
               int needed = count + 2;
               CurveFitter fitter = annotationStyle;
               float[] output = fitter.output;
               // The output buffer starts with two header slots: the point count and the width.
               // Stroke data starts at index 2, which is why the copy-back loop reads out[k + 2].
               if(needed > output.length) {
                  output = new float[needed];
                  fitter.output = output;
               }

               output[0] = count;
               float scaledWidth = output[1] = stroke.width / pageWidth;
               int mode = this.currentMode;
               int smoothing;
               if(mode == 2) {
                  smoothing = pen.smoothing;
               } else {
                  smoothing = highlighter.smoothing;
               }

               int outCount;
               // Line simplification is used for pen strokes when simplifyPenStrokes is set, or
               // whenever smoothing is 0 or 1. Larger smoothing values give a larger tolerance: 1
               // gives 0.3, 2 gives 0.65 and 3 gives 0.85. Any other value keeps the default of
               // 0.01.
               if(Settings.simplifyPenStrokes && mode == 2 || smoothing <= 1) {
                  if(smoothing == 1) {
                     tolerance = 0.3F;
                  } else if(smoothing == 2) {
                     tolerance = 0.65F;
                  } else if(smoothing == 3) {
                     tolerance = 0.85F;
                  }

                  // Strokes of 6 floats or fewer are too short to simplify. They are only scaled
                  // to page-relative units, with the trailing marker left unchanged.
                  if(count <= 6) {
                     stroke.width = scaledWidth;
                     for(int k = 0; k < stroke.length - 3; k += 2) {
                        float[] pts = stroke.points;
                        pts[k] /= pageWidth;
                        pts[k + 1] /= pageHeight;
                     }
                     break;
                  }

                  // drop points that stay within the tolerance of the current line
                  int baseIdx = -1;
                  outCount = 2;
                  float prevX = Float.MAX_VALUE;
                  float prevY = Float.MAX_VALUE;
                  float baseX = Float.MAX_VALUE;
                  float baseY = Float.MAX_VALUE;
                  float slope = 0.0F;
                  for(int k = 0; k < stroke.length - 1; k += 2) {
                     float[] pts = stroke.points;
                     float px = pts[k];
                     float py = pts[k + 1];
                     // A marker flushes the last pending point, copies the marker itself, and
                     // resets the base so the next segment starts fresh.
                     if(px == Float.MAX_VALUE) {
                        if(prevX != Float.MAX_VALUE) {
                           float[] out = annotationStyle.output;
                           int next = outCount + 1;
                           out[outCount] = prevX;
                           outCount += 2;
                           out[next] = prevY;
                        }

                        float[] out = annotationStyle.output;
                        int next = outCount + 1;
                        out[outCount] = px;
                        outCount += 2;
                        out[next] = py;
                        prevX = Float.MAX_VALUE;
                        prevY = Float.MAX_VALUE;
                        baseX = Float.MAX_VALUE;
                        baseY = Float.MAX_VALUE;
                     } else if(baseX == Float.MAX_VALUE) {
                        float[] out = annotationStyle.output;
                        int next = outCount + 1;
                        out[outCount] = px;
                        outCount += 2;
                        out[next] = py;
                        baseIdx = k;
                        baseX = px;
                        baseY = py;
                     } else {
                        if(prevX == Float.MAX_VALUE) {
                           slope = (py - baseY) / (px - baseX);
                        } else {
                           float dx = px - baseX;
                           float newSlope;
                           if(dx == 0.0F) {
                              newSlope = Float.MAX_VALUE;
                           } else {
                              newSlope = (py - baseY) / dx;
                           }

                           // When the direction changes, every skipped point since the base is
                           // checked against the segment from the base to the new point. The first
                           // point farther away than the tolerance forces the previous point to be
                           // kept as the new base.
                           if(newSlope != slope) {
                              int j = baseIdx + 2;
                              while(true) {
                                 if(j < k) {
                                    float[] checkPts = stroke.points;
                                    if(!(GeometryUtils.distanceToSegment(baseX, baseY, px, py, checkPts[j], checkPts[j + 1]) > tolerance)) {
                                       j += 2;
                                       continue;
                                    }

                                    float[] out = annotationStyle.output;
                                    int next = outCount + 1;
                                    out[outCount] = prevX;
                                    outCount += 2;
                                    out[next] = prevY;
                                    baseIdx = k - 2;
                                    baseX = prevX;
                                    slope = newSlope;
                                 } else {
                                    prevY = baseY;
                                 }
                                 baseY = prevY;
                                 break;
                              }
                           }
                        }

                        prevX = px;
                        prevY = py;
                     }
                  }

                  // Removes the two header slots from the count, so pointCount holds only the
                  // number of stroke floats.
                  outCount -= 2;
                  stroke.length = outCount;
               } else {
                  // fit cubic curves through the stroke segments
                  float error = smoothing == 2 ? 3.0F : smoothing == 3 ? 8.0F : 1.5F;
                  float[] pts = stroke.points;
                  if(pts.length > output.length) {
                     fitter.output = new float[pts.length];
                  }

                  int pairCount = count / 2;
                  int kept = 1;
                  // Consecutive duplicate points are collapsed before fitting. They are staged in
                  // the output at index 2 onward and copied back into pts only when some were
                  // removed.
                  for(int k = 0; k < pairCount; k++) {
                     if(kept != 1) {
                        int src = k * 2;
                        float px = pts[src];
                        float[] out = fitter.output;
                        int dst = (kept - 1) * 2;
                        if(px == out[dst]) {
                           src++;
                           float py = pts[src];
                           dst++;
                           if(py == out[dst]) {
                              continue;
                           }
                        }
                     }

                     float[] out = fitter.output;
                     int dst = kept * 2;
                     int src = k * 2;
                     out[dst] = pts[src];
                     out[dst + 1] = pts[src + 1];
                     kept++;
                  }

                  int written;
                  if(--kept != pairCount) {
                     float[] out = fitter.output;
                     written = 0;
                     System.arraycopy(out, 2, pts, 0, kept * 2);
                     pairCount = kept;
                  } else {
                     written = 0;
                  }

                  // The fit needs more than two points. The end tangent is taken from the last two
                  // points before the final marker slot.
                  if(pairCount > 2) {
                     float[] startTangent = fitter.scratch;
                     CurveFitter.subtract(pts[2], pts[3], pts[0], pts[1], startTangent);
                     CurveFitter.normalize(startTangent[0], startTangent[1], startTangent);
                     float[] endTangent = fitter.scratch2;
                     int beforeLast = (pairCount - 3) * 2;
                     float beforeLastX = pts[beforeLast];
                     float beforeLastY = pts[beforeLast + 1];
                     int last = (pairCount - 2) * 2;
                     CurveFitter.subtract(beforeLastX, beforeLastY, pts[last], pts[last + 1], endTangent);
                     CurveFitter.normalize(endTangent[0], endTangent[1], endTangent);
                     written = 2;
                     int segmentStart = 0;
                     for(int k = 0; k < pairCount; k++) {
                        int src = k * 2;
                        // Each segment up to a marker is fitted on its own, and the marker is
                        // copied after the fitted curve so segments stay separated.
                        if(pts[src] == Float.MAX_VALUE) {
                           int end = written + fitter.fitCubic(pts, segmentStart, k - 1, error, written, fitter.scratch, fitter.scratch2);
                           float[] out = fitter.output;
                           out[end] = pts[src];
                           written = end + 2;
                           src++;
                           out[end + 1] = pts[src];
                           segmentStart = k + 1;
                        }
                     }
                  }

                  outCount = written - 2;
                  stroke.length = outCount;
                  // A stroke with nothing left after fitting is removed and returned to the pool.
                  if(outCount <= 0) {
                     activeStrokes.remove(i);
                     pool.push(stroke);
                     i--;
                     break;
                  }
               }

               if(outCount > stroke.points.length) {
                  stroke.points = new float[outCount];
               }

               // The stored width becomes page-relative, matching the normalized points.
               stroke.width /= pageWidth;
               // copy the result back, normalized to the page size
               int next;
               // Copies results from the output, skipping its two header slots, and divides x by
               // page width and y by page height. Markers are copied through unchanged.
               for(int k = 0; k < stroke.length - 1; k = next) {
                  float[] out = annotationStyle.output;
                  next = k + 2;
                  float value = out[next];
                  float[] pts = stroke.points;
                  if(value != Float.MAX_VALUE) {
                     pts[k] = value / pageWidth;
                     int yIdx = k + 1;
                     k += 3;
                     pts[yIdx] = out[k] / pageHeight;
                  } else {
                     pts[k] = Float.MAX_VALUE;
                     k++;
                     pts[k] = Float.MAX_VALUE;
                  }
               }
               break;
            }
         } else {
            activeStrokes.remove(i);
            pool.push(stroke);
            i--;
         }

         i++;
      }
   }

   /**
    * Falls back to 1 when no page view is currently displayed.
    */
   public final float getCurrentZoom() {
      PageView displayedView = documentModel2.pagesView.getDisplayedView();
      if(displayedView != null) {
         return displayedView.getZoom();
      }
      return 1.0F;
   }

   /**
    * When group text syncing is on, applies this group's visibility to groups with the same
    * trimmed name, compared ignoring case, on other pages of the same song. Only the first match
    * in each anchor is updated.
    */
   public final void propagateTextEdit(AnnotationGroup group) {
      if(Settings2.syncGroupText) {
         boolean visible = group.visible;
         int pageIndex = group.page;
         SparseArray pages = columnsByKey;
         PageAnnotations pageAnnotations = (PageAnnotations)pages.get(pageIndex);
         if(pageAnnotations == null) {
            return;
         }

         String name = group.name.trim();
         Song song = pageAnnotations.song;
         ArrayList anchors = song.anchors;
         int size = anchors.size();
         int i = 0;
         while(i < size) {
            Object item = anchors.get(i);
            i++;
            Anchor anchor = (Anchor)item;
            ArrayList groups = (ArrayList)anchor.annotations.layers;
            int groupCount = groups.size();
            int g = 0;
            while(g < groupCount) {
               Object groupItem = groups.get(g);
               g++;
               AnnotationGroup other = (AnnotationGroup)groupItem;
               if(other != group && group.page != other.page && name.equalsIgnoreCase(other.name.trim())) {
                  // The other page's annotations may not be loaded yet. They are loaded first so
                  // the change reaches a live group.
                  if(pages.get(other.page) == null) {
                     loadPageAnnotations(song, anchor, other.page, false);
                  }

                  selectPageForAnnotation(other.page);
                  other.visible = visible;
                  AnnotationHost panel = this.toolbar;
                  if(panel != null) {
                     RecyclerAdapterBuilder listView = panel.controller.model;
                     ArrayList listItems = ((GroupAdapterModel)listView.adapter).items;
                     int itemCount = listItems.size();
                     int position = 0;
                     int n = 0;
                     while(n < itemCount) {
                        Object listItem = listItems.get(n);
                        n++;
                        AnnotationRow entry = (AnnotationRow)listItem;
                        // Type 3 list entries are groups. Only the rows for the changed group are
                        // refreshed.
                        if(entry.type == 3 && entry.childSection.group == other) {
                           ((GroupAdapterModel)listView.adapter).notifyItemChanged(position);
                        }
                        position++;
                     }
                  }
                  break;
               }
            }
         }
      }

      // The loop selects other pages, so the edited group's own page is selected again at the end.
      selectPageForAnnotation(group.page);
   }

   public final void loadPdfDocument(com.radaee.pdf.Document doc, PageData pageData) {
      com.radaee.pdf.Document pdfDocument = doc;
      // Imports annotations embedded in the PDF page once for each document state and PDF page.
      // Results are kept in documentCache.
      if(Settings.editPdfAnnotations && doc != null) {
         HostActivity context = getActivityContext();
         PageAnnotations pageAnnotations = (PageAnnotations)columnsByKey.get(pageData.pageIndex);
         Anchor anchor = pageData.song.getAnchor(pageData.pageIndex);
         if(pageAnnotations == null) {
            loadPageAnnotations(pageData.song, anchor, pageData.pageIndex, false);
            pageAnnotations = (PageAnnotations)columnsByKey.get(pageData.pageIndex);
         }

         if(pageAnnotations != null) {
            PdfDocumentState documentState = anchor.file;
            int pageNumber = anchor.filePage;
            int pageNum = documentState.textBuffer.getPage(pageNumber);
            SparseArray cache;
            // The cache map is shared, so lookup and insert happen under its lock to keep two
            // threads from creating separate entries for one document.
            synchronized(documentCache) {
               cache = (SparseArray)documentCache.get(anchor.file);
               if(cache == null) {
                  cache = new SparseArray<>();
                  documentCache.put(anchor.file, cache);
               }
            }

            PageAnnotationCache entry = (PageAnnotationCache)cache.get(pageNum);
            if(entry == null) {
               entry = new PageAnnotationCache();
               entry.annotations = new ArrayList<>();
               cache.append(pageNum, entry);
            }

            if(!entry.loaded) {
               File pdfFile = new File(doc.e);
               // A file that cannot be opened directly is copied into the cache folder and opened
               // from there. If opening fails, the method returns before the entry is marked
               // loaded.
               if(!FileOpener.canWriteDirectly(pdfFile)) {
                  // work on a copy in the cache folder
                  entry.isTempCopy = true;
                  String cacheDir = FileHelper.getCacheDirectoryPath(context, false);
                  File cacheFile = new File(cacheDir, pdfFile.getName());
                  pdfDocument = PdfLibrary.findOpenDocument(cacheFile.getAbsolutePath());
                  if(pdfDocument == null) {
                     FileOpener.copyFileInRoot(context, pdfFile, cacheFile);
                     pdfDocument = new com.radaee.pdf.Document();
                     if(PdfLibrary.openDocument(context, pdfDocument, cacheFile.getAbsolutePath(), anchor.file.password, true, AppSettings.pdfOpenOption) < 0) {
                        return;
                     }
                  }
               }

               // The entry is marked loaded before the page is fetched, so a page that cannot be
               // opened is not retried.
               entry.loaded = true;
               Page page = pdfDocument.o(pageNum);
               if(page == null) {
                  // When the page fails on a temporary copy, that copy is taken out of the library
                  // cache, closed and deleted.
                  if(entry.isTempCopy) {
                     PdfLibrary.releaseDocument(pdfDocument);
                     PdfLibrary.closeDocument(pdfDocument.e, pdfDocument);
                     new File(pdfDocument.e).delete();
                     entry.isTempCopy = false;
                     return;
                  }
                  return;
               }

               page.Q();
               int annotCount = page.O();
               Page sourcePage = null;
               if(annotCount > 0) {
                  // Write access to the folder is checked once per document and remembered in its
                  // fields.
                  if(!pdfDocument.b) {
                     String path = pdfDocument.e;
                     pdfDocument.c = FileOpener.canWriteToDirectory(new File(path).getParentFile(), null, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
                     pdfDocument.b = true;
                  }

                  // Without write access, only the current page posts a task with the document,
                  // and importing is skipped for it.
                  if(!pdfDocument.c && pageData.pageIndex == documentModel2.viewState.currentPage) {
                     editBarParent.post(new AnnotationEditorTask(this, context, pdfDocument, 1));
                     annotCount = 0;
                  }
               }

               float pageHeight = pageData.size.y;
               // When working on a copy, the matching page of the document that was passed in is
               // opened too, so each annotation that is imported can be flagged there as well.
               if(pdfDocument != doc && annotCount > 0) {
                  sourcePage = doc.o(pageNum);
                  if(sourcePage != null) {
                     sourcePage.Q();
                  }
               }

               int startIndex = 0;
               // startIndex counts only annotations that were created, so it gives each one the
               // next position among them.
               for(int i = 0; i < annotCount; i++) {
                  if(importPdfAnnotation(pageHeight, startIndex, page.N(i), pageData, anchor, pageAnnotations, entry)) {
                     startIndex++;
                     if(sourcePage != null) {
                        sourcePage.N(i).setImported(true);
                     }
                  }
               }

               if(sourcePage != null) {
                  sourcePage.M();
               }

               entry.document = pdfDocument;
               entry.page = page;
               if(entry.annotations.size() > 0 && toolbar != null) {
                  handler.post(new PageRunnable(this, pageData.pageIndex, 1));
               }
            }

            // A scroll requested for this page is applied after layout, using the stored target
            // and animation.
            if(pageData.pageIndex == pendingScrollPage) {
               PagedSheetView pagesView = documentModel2.pagesView;
               pagesView.runAfterLayout(new AnnotationEditorTask(this, pageData, pagesView, 2));
               pagesView.scrollPending = true;
               pagesView.scrollAnimated = true;
               pagesView.scrollTargetX = pendingScrollX;
               pagesView.scrollTargetY = pendingScrollY;
               return;
            }
         }
      }
   }

   /**
    * Returns the factor that relates annotation sizes to the current layout. It is 1 when no
    * scaling applies.
    */
   public final float computeScale(PageData pageData) {
      ReaderController controller = this.documentModel2;
      if(!controller.continuousScroll) {
         int mode = controller.viewMode;
         // In horizontal paging, only display modes 0 and 3 use the per-page scale.
         if(mode != 0 && mode != 3) {
            return 1.0F;
         }
         if(AppSettings.applyPageScaling) {
            Song song = pageData.song;
            return controller.getScaleFor(pageData.pageIndex, pageData.pageIndex, song);
         }
         return 1.0F;
      }

      if(Settings2.fitAnnotationScale && pageData != null) {
         Anchor anchor = pageData.song.getAnchor(pageData.pageIndex);
         float viewWidth = controller.pagesView.getViewWidth();
         if(anchor != null && viewWidth != 0.0F) {
            Point screenSize = DisplayUtils.getDisplaySize(getActivityContext(), true);
            float screenWidth = screenSize.x;
            float screenHeight = screenSize.y;
            SongDisplaySettings displaySettings = pageData.song.displaySettings;
            if((displaySettings != null && !displaySettings.useDefaultAdapter ? (screenWidth > screenHeight ? displaySettings.landscapeAdapterType : displaySettings.portraitAdapterType) : controller.viewMode) == 1) {
               // two pages side by side
               screenWidth = (screenWidth - (int)(AppSettings.displayDensity * 12.0F + 0.5F)) / 2.0F;
            }

            PointF size = pageData.size;
            float width = size.x;
            float height = size.y;
            if(anchor.file.isPdf() && anchor.hasBounds() && !anchor.isFullPage((int)width, (int)height)) {
               // The crop rectangle is inclusive, hence the +1. It is limited to the full page
               // size.
               float cropWidth = anchor.bounds.width() + 1;
               float cropHeight = anchor.bounds.height() + 1;
               PointF pageSize = pageData.size;
               width = pageSize.x;
               if(!(cropWidth > width)) {
                  width = cropWidth;
               }
               height = pageSize.y;
               if(!(cropHeight > height)) {
                  height = cropHeight;
               }
            }

            int fitMode = controller.getDisplayMode(pageData.song);
            float fitScale;
            if(fitMode != 3) {
               if(fitMode == 0) {
                  fitScale = Math.min(screenWidth / width, screenHeight / height);
               } else if(fitMode == 2) {
                  fitScale = screenHeight / height;
               } else {
                  fitScale = screenWidth / width;
               }
            } else {
               fitScale = screenWidth / width;
            }

            // The page's own scale divided by the scale that would fit the page to the screen, so
            // annotations keep their size relative to the page at any zoom.
            float scale = pageData.scaleX / fitScale;
            if(AppSettings.applyPageScaling) {
               Song song = pageData.song;
               return controller.getScaleFor(pageData.pageIndex, pageData.pageIndex, song) * scale;
            }
            return scale;
         }
         return 1.0F;
      }

      if(AppSettings.applyPageScaling && pageData != null) {
         Song song = pageData.song;
         return controller.getScaleFor(pageData.pageIndex, pageData.pageIndex, song);
      }
      return 1.0F;
   }

   public final void setLineColor(int color) {
      this.refreshPendingItem();
      LineSettings settings = this.colorSettings;
      settings.color = color;
      // Inverted colors flip only the RGB bits and leave the alpha bits alone. setColor also
      // replaces the alpha, so the tool's alpha is set again afterwards.
      settings.paint.setColor(AppSettings.invertColors ? 0xffffff ^ color : color);
      settings.paint.setAlpha(settings.getAlpha());
      AnnotationPieMenu toolbar = toolbarController;
      toolbar.lineColorItem.setSwatchColor(color);
      toolbar.lineColorItem.setSwatchColor(color);
      int shapesShown;
      // The shapes button shows the color only when the other tools menu is open and shape mode is
      // 0.
      if(toolbar.pieMenu.getCurrentMenu() == toolbar.otherToolsItem.childGroup && toolbar.host.shapeType == 0) {
         shapesShown = 1;
      } else {
         shapesShown = 0;
      }

      if(shapesShown != 0) {
         toolbar.shapesItem.setSwatchColor(color);
      }

      // Redraws the pie menu only when one of the menus showing this color is open.
      if(toolbar.pieMenu.getCurrentMenu() != toolbar.lineColorItem.childGroup && toolbar.pieMenu.getCurrentMenu() != toolbar.shapesItem.childGroup && shapesShown == 0) {
         return;
      }

      toolbar.pieMenu.invalidate();
   }

    // Converts a size to page-relative units and stores the result in pointBuffer[0]
    public final boolean normalizeSize(Annotation2 annotation, int toolType, float size) {
        // Only text (tool 0) and tool 4 sizes on annotations with a positive origin are converted;
        // every other size is stored in pointBuffer[0] unchanged and the method returns true.
        if (annotation.version > 0 && (toolType == 0 || toolType == 4)) {
            PageData pageInfo = documentModel2.getPageDataAt(annotation.page);
            float width;
            float height;
            if (pageInfo != null) {
                PdfDocumentState file = pageInfo.song.getFile(pageInfo.fileIndex);
                width = pageInfo.width;
                height = pageInfo.height;
                // Density-scaled files use page dimensions in density-multiplied units, so the
                // size must be compared against the scaled width and height.
                if (annotation.version > 0 && file.isScaled()) {
                    float density = AppSettings.density;
                    width *= density;
                    height *= density;
                }
            } else {
                width = 0.0F;
                height = 0.0F;
            }
            // A missing page or a zero width would make the division below meaningless, so the
            // caller gets false and pointBuffer is left untouched.
            if (width <= 0.0F) {
                return false;
            }
            PageAnnotations page = (PageAnnotations) pageAnnotations.get(annotation.page);
            float scale;
            if (page != null) {
                scale = page.scale;
                // A zero scale means it has not been computed yet; it is computed once and cached
                // on the page so later calls reuse it.
                if (scale == 0.0F) {
                    scale = computeScale(pageInfo);
                    page.scale = scale;
                }
            } else {
                // Without loaded page annotations, the relative size is used unscaled.
                scale = 1.0F;
            }
            float relative;
            // Text size is relative to page width: size 12 on a 600-wide page gives 0.02, then
            // times the page scale.
            if (toolType == 0) {
                relative = size / width;
            } else {
                float min = Math.min(width, height);
                if (min <= 0.0F) {
                    return false;
                }
                // Other tools are relative to half the shorter side: size 10 with a 400 minimum
                // gives 10 / 400 * 2 = 0.05.
                relative = size / min * 2.0F;
            }
            size = relative * scale;
        }
        pointBuffer[0] = size;
        return true;
    }

    public final Drawable getToolDrawable(ToolPreset tool) {
        DrawableCache drawableCache = this.drawableCache;
        HostActivity activity = getActivityContext();
        Drawable drawable;
        synchronized (drawableCache) {
            // Shapes and stamps are pooled per shape type and stamp id
            int key = tool.toolType;
            // Shapes and stamps get their own pool keys offset from the type, so each shape type
            // or stamp id can be pooled separately.
            if (key == 6) {
                key += tool.subType + 1;
            } else if (key == 3) {
                key += tool.stampId + 10;
            }
            ArrayList list = (ArrayList) ((SparseArray) drawableCache.pool).get(key);
            // With nothing pooled for this key, a new drawable is built. A pooled drawable is
            // removed from the list, so it is handed out only once until it goes back to the pool.
            if (list == null || list.size() <= 0) {
                int type = tool.toolType;
                if (type == 2) {
                    return activity.getDrawable(R.drawable.pie_highlight);
                }
                if (type == 1) {
                    return activity.getDrawable(R.drawable.pie_pen);
                }
                if (type == 6) {
                    int shapeType = tool.subType;
                    if (shapeType == 0) {
                        return activity.getDrawable(R.drawable.pie_line);
                    }
                    if (shapeType == 1) {
                        return activity.getDrawable(R.drawable.pie_rectangle);
                    }
                    if (shapeType == 2) {
                        return activity.getDrawable(R.drawable.pie_ellipse);
                    }
                    if (shapeType == 3) {
                        return activity.getDrawable(R.drawable.pie_arrow);
                    }
                    if (shapeType == 4) {
                        return activity.getDrawable(R.drawable.pie_crescendo);
                    }
                    if (shapeType == 5) {
                        return activity.getDrawable(R.drawable.pie_decrescendo);
                    }
                    if (shapeType == 6) {
                        return activity.getDrawable(R.drawable.pie_piano_staff);
                    }
                    return null;
                }
                if (type == 3) {
                    Resources resources = activity.getResources();
                    StampInfo stamp = SymbolLibrary.getInstance().getSymbolById(tool.stampId);
                    // An unknown stamp id still yields a drawable, the error image, so callers
                    // never get null for a stamp.
                    if (stamp == null) {
                        return new BitmapDrawable(resources,
                                BitmapFactory.decodeResource(resources, R.drawable.error));
                    }
                    if (stamp.isImageFile()) {
                        // A failed decode of the stamp file falls back to the error image.
                        try {
                            return new BitmapDrawable(resources,
                                    BitmapFactory.decodeFile(StoragePaths.storageDir + "/stamps/" + stamp.value));
                        } catch (Exception e) {
                            return new BitmapDrawable(resources,
                                    BitmapFactory.decodeResource(resources, R.drawable.error));
                        }
                    }
                    if (stamp.isSvgFile()) {
                        try {
                            FileInputStream stream = new FileInputStream(StoragePaths.storageDir + "/stamps/" + stamp.value);
                            com.caverock.androidsvg.SVG svg = com.caverock.androidsvg.SVG.getFromInputStream(stream);
                            // The stream is closed as soon as the SVG is parsed; a close failure
                            // is ignored because the document is already loaded.
                            try {
                                stream.close();
                            } catch (IOException e) {}
                            // The target edge is 24 dp. The longer side of the SVG is fitted to
                            // it, e.g. at density 2 a 100x50 document becomes 48x24 and a 50x100
                            // one becomes 24x48.
                            float width = AppSettings.density * 24.0F;
                            float documentWidth = svg.getDocumentWidth();
                            float documentHeight = svg.getDocumentHeight();
                            float height;
                            if (documentWidth > documentHeight && documentWidth != width) {
                                height = width / documentWidth * documentHeight;
                            } else if (documentHeight != width) {
                                height = width;
                                width = width / documentHeight * documentWidth;
                            } else {
                                width = documentWidth;
                                height = documentHeight;
                            }
                            Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            // Without a viewBox the document would not scale to the bitmap, so one
                            // matching its own size is set first.
                            if (svg.getDocumentViewBox() == null) {
                                svg.setDocumentViewBox(0.0F, 0.0F, svg.getDocumentWidth(), svg.getDocumentHeight());
                            }
                            // Fitting failures are ignored; the SVG is then rendered at whatever
                            // size it has.
                            try {
                                svg.setDocumentWidth("100%");
                                svg.setDocumentHeight("100%");
                            } catch (Exception e) {}
                            svg.renderToCanvas(canvas);
                            return new BitmapDrawable(resources, bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return new BitmapDrawable(resources,
                                    BitmapFactory.decodeResource(resources, R.drawable.error));
                        }
                    }
                    // Text stamps are drawn with the stamp's font
                    if ((Paint) drawableCache.textPaint == null) {
                        Paint paint = new Paint();
                        drawableCache.textPaint = paint;
                        paint.setAntiAlias(true);
                    }
                    ((Paint) drawableCache.textPaint).setTypeface(SymbolLibrary.getInstance().getTypeface(stamp.family));
                    // The bitmap is a square 24 dp wide, rounded to the nearest pixel: density 2
                    // gives 48.
                    int size = (int) (AppSettings.density * 24.0F + 0.5F);
                    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    ((Paint) drawableCache.textPaint).setTextSize(AppSettings.density * 30.0F);
                    Canvas canvas = new Canvas(bitmap);
                    Rect bounds = new Rect();
                    Paint textPaint = (Paint) drawableCache.textPaint;
                    String text = stamp.value;
                    textPaint.getTextBounds(text, 0, text.length(), bounds);
                    int textHeight = bounds.height();
                    int textWidth = bounds.width();
                    float scale;
                    // Text larger than the square is scaled down to fit its larger side: 60x40
                    // bounds in a 48 square give min(48/40, 48/60) = 0.8.
                    if (textHeight <= size && textWidth <= size) {
                        scale = 1.0F;
                    } else {
                        float available = size;
                        scale = Math.min(available / textHeight, available / textWidth);
                        canvas.scale(scale, scale);
                    }
                    // Text bounds are measured from the baseline, so a negative top or left is
                    // shifted back to keep the glyphs inside the bitmap.
                    int top = bounds.top;
                    float offsetY = top < 0 ? -top : 0.0F;
                    int left = bounds.left;
                    float offsetX = left < 0 ? -left : 0.0F;
                    float sizeF = size;
                    // Centers the scaled text in the square.
                    canvas.translate((sizeF - bounds.width() * scale) / 2.0F + offsetX,
                            (sizeF - bounds.height() * scale) / 2.0F + offsetY);
                    canvas.drawText(stamp.value, 0.0F, 0.0F, (Paint) drawableCache.textPaint);
                    return new BitmapDrawable(resources, bitmap);
                }
                if (type == 0) {
                    return activity.getDrawable(R.drawable.pie_text);
                }
                if (type == 100) {
                    return activity.getDrawable(R.drawable.pie_select);
                }
                if (type == 106) {
                    return activity.getDrawable(R.drawable.pie_eraser);
                }
                if (type == 107) {
                    return activity.getDrawable(R.drawable.pie_pan);
                }
                if (type == 108) {
                    return activity.getDrawable(R.drawable.snipping_tool);
                }
                return null;
            }
            drawable = (Drawable) list.remove(0);
        }
        return drawable;
    }

    public final void setPrimaryPenToggle(boolean enabled) {
        refreshPendingItem();
        PenSettings penSettings = this.penTool;
        // Styles 1 and 4 have the secondary toggle on. The primary toggle picks 3 or 4 when on and
        // 0 or 1 when off, keeping the secondary state.
        int style = penSettings.style;
        int newStyle = 4;
        if (style != 1 && style != 4) {
            if (enabled) {
                newStyle = 3;
            } else {
                newStyle = 0;
            }
            penSettings.style = newStyle;
        } else {
            if (!enabled) {
                newStyle = 1;
            }
            penSettings.style = newStyle;
        }
        Paint paint = penSettings.paint;
        // The paint is rebuilt for the new style using the stroke width times 4.7.
        AnnotationBase.applyDashEffect(newStyle, paint, paint.getStrokeWidth() * 4.7F);
        AnnotationPieMenu pieMenu = this.toolbarController;
        pieMenu.penDashedItem.checked = enabled;
        // The pie menu is redrawn only while the pen menu is showing, since only that menu shows
        // this toggle.
        if (pieMenu.pieMenu.getCurrentMenu() == pieMenu.penItem.childGroup) {
            pieMenu.pieMenu.invalidate();
        }
    }

    public final boolean importPdfAnnotation(float pageHeight, int mode, AnnotationRenderer annot, PageData pageInfo,
            Anchor file, PageAnnotations page, PageAnnotationCache result) {
        ArrayList imported = result.annotations;
        if (annot != null) {
            Page pdfPage = (Page) annot.page;
            int annotType = Page.o(pdfPage.a, annot.handle);
            // Only these annotation types have their offset divided by density when the file
            // scales offsets; all other types use the raw page offset.
            boolean offsetScalable = annotType >= 3 && annotType <= 8 || annotType == 13 || annotType == 15;
            PointF offset = pageInfo.origin;
            float x = offset.x;
            float y = offset.y;
            if (offsetScalable && file.file.isScaled()) {
                PointF scaledOffset = pageInfo.origin;
                float density = AppSettings.density;
                x = scaledOffset.x / density;
                y = scaledOffset.y / density;
            }
            // Type 15 is imported as ink from its path; a null path handle means nothing can be
            // imported.
            if (annotType == 15) {
                long pathHandle = Page.g(pdfPage.a, annot.handle);
                com.radaee.pdf.Path path;
                if (pathHandle == 0L) {
                    path = null;
                } else {
                    path = new com.radaee.pdf.Path(0);
                    path.a = pathHandle;
                }
                if (path != null) {
                    try {
                        ArrayList strokes = new ArrayList<>();
                        int nodeCount = path.c();
                        // The stroke starts with room for at least 1024 floats, or two per path
                        // node if that is more.
                        InkStroke stroke = new InkStroke(annot.getStrokeWidth(), Math.max(1024, nodeCount * 2));
                        strokes.add(stroke);
                        float[] point = new float[2];
                        int count = 0;
                        for (int index = 0; index < nodeCount; index++) {
                            int op = path.b(point, index);
                            // PDF coordinates grow upward, so y is flipped against the page height
                            // to get top-down coordinates.
                            point[1] = pageHeight - point[1];
                            float[] points = stroke.points;
                            // Each node can add up to four floats, a separator pair and a point,
                            // so 8 free slots are kept before writing.
                            if (points.length < count + 8) {
                                int capacity = points.length * 2;
                                if (capacity > points.length) {
                                    float[] grown = new float[capacity];
                                    System.arraycopy(points, 0, grown, 0, points.length);
                                    stroke.points = grown;
                                    points = grown;
                                }
                            }
                            // A move-to starts a new segment, marked by a pair of MAX_VALUE entries
                            if (op == 0 && count > 0) {
                                points[count++] = Float.MAX_VALUE;
                                points[count++] = Float.MAX_VALUE;
                            }
                            points[count++] = point[0];
                            points[count++] = point[1];
                        }
                        stroke.length = count;
                        // The buffer is trimmed to the written length so points.length matches
                        // count.
                        float[] trimmed = new float[count];
                        System.arraycopy(stroke.points, 0, trimmed, 0, count);
                        stroke.points = trimmed;
                        int color = annot.getStrokeColor();
                        // Alpha 0 to 255 becomes opacity 0 to 100: alpha 255 gives 100, alpha 128
                        // gives 50.
                        int opacity = (int) (Color.alpha(color) / 2.55F);
                        // Alpha is dropped from the color because opacity is stored separately.
                        int rgb = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
                        float[] dash = Page.m(pdfPage.a, annot.handle);
                        // A two-entry dash pattern is treated as dashed when its gap is less than
                        // 1 above the dash length times 4.7.
                        boolean dashed = dash != null && dash.length == 2 && dash[1] - dash[0] * 4.7F < 1.0F;
                        InkAnnotation ink = new InkAnnotation(-1, -1, page.selectedLayer, strokes, rgb, annot.getStrokeWidth(),
                                false, dashed, opacity, pageInfo.width, pageInfo.height, file, x, y, 3, false, true);
                        // Each imported annotation takes the next counter value as its id, so ids
                        // stay unique within this editor.
                        ink.id = annotationCounter++;
                        ink.existsOnPage = true;
                        ink.renderer = annot;
                        ink.page = pageInfo.pageIndex;
                        ink.updatePoints();
                        insertAnnotation(ink, false, false, mode, getOrCreateGroup(page, page.selectedLayer), page.selectedLayer);
                        imported.add(ink);
                        // The PDF annotation is marked imported only after it was added, so a
                        // failed import leaves it unmarked.
                        annot.setImported(true);
                    } catch (Exception e) {
                        return false;
                    } finally {
                        // The native path is released whether the import succeeded or threw.
                        path.a();
                    }
                    return true;
                }
                if (path != null) {
                    path.a();
                    return false;
                }
                return false;
            }
            try {
                if (annotType == 4) {
                    float[] start = Page.h(pdfPage.a, annot.handle, 0);
                    // Both line end points are flipped against the page height, like the ink
                    // points.
                    start[1] = pageHeight - start[1];
                    float[] end = Page.h(pdfPage.a, annot.handle, 1);
                    float endY = end[1] = pageHeight - end[1];
                    float[] points = {start[0], start[1], end[0], endY};
                    int color = annot.getStrokeColor();
                    int opacity = (int) (Color.alpha(color) / 2.55F);
                    int rgb = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
                    float[] dash = Page.m(pdfPage.a, annot.handle);
                    // Lines and rectangles use a 0.55 factor in the dash test instead of the 4.7
                    // used for ink.
                    boolean dashed = dash != null && dash.length == 2 && dash[1] - dash[0] * 0.55F < 1.0F;
                    HighlightAnnotation line = new HighlightAnnotation(-1, -1, page.selectedLayer, points, 4, rgb,
                            annot.getStrokeWidth(), false, dashed ? 3 : 0, opacity, pageInfo.width, pageInfo.height,
                            file, x, y, 3);
                    line.id = annotationCounter++;
                    line.existsOnPage = true;
                    line.renderer = annot;
                    line.page = pageInfo.pageIndex;
                    line.updatePoints();
                    insertAnnotation(line, false, false, mode, getOrCreateGroup(page, page.selectedLayer), page.selectedLayer);
                    imported.add(line);
                    annot.setImported(true);
                    return true;
                }
                if (annotType == 5) {
                    float[] rect = annot.getRect();
                    // The rectangle is flipped and its top and bottom swapped so rect[1] stays
                    // above rect[3]: with page height 800, top 100 and bottom 200 become 600 and
                    // 700.
                    float top = rect[1];
                    rect[1] = pageHeight - rect[3];
                    rect[3] = pageHeight - top;
                    int color = annot.getStrokeColor();
                    int opacity = (int) (Color.alpha(color) / 2.55F);
                    int rgb = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
                    float[] dash = Page.m(pdfPage.a, annot.handle);
                    boolean dashed = dash != null && dash.length == 2 && dash[1] - dash[0] * 0.55F < 1.0F;
                    // The rectangle keeps half of the PDF stroke width.
                    RectAnnot rectangle = new RectAnnot(-1, -1, page.selectedLayer, rect, rgb,
                            Page.f(pdfPage.a, annot.handle), annot.getStrokeWidth() / 2.0F, false, dashed, opacity,
                            pageInfo.width, pageInfo.height, file, x, y, 3);
                    rectangle.id = annotationCounter++;
                    rectangle.existsOnPage = true;
                    rectangle.renderer = annot;
                    rectangle.page = pageInfo.pageIndex;
                    rectangle.updatePoints();
                    insertAnnotation(rectangle, false, false, mode, getOrCreateGroup(page, page.selectedLayer), page.selectedLayer);
                    imported.add(rectangle);
                    annot.setImported(true);
                    return true;
                }
                if (annotType == 6) {
                    float[] rect = annot.getRect();
                    float top = rect[1];
                    rect[1] = pageHeight - rect[3];
                    rect[3] = pageHeight - top;
                    int color = annot.getStrokeColor();
                    int opacity = (int) (Color.alpha(color) / 2.55F);
                    float strokeWidth = annot.getStrokeWidth();
                    float left = rect[0];
                    // The ellipse rect is inset by the stroke: half of it on the left and right, a
                    // third at the top and two thirds at the bottom.
                    float halfStroke = strokeWidth / 2.0F;
                    rect[0] = left + halfStroke;
                    rect[1] = strokeWidth / 3.0F + rect[1];
                    rect[2] -= halfStroke;
                    rect[3] -= 0.6666F * strokeWidth;
                    int rgb = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
                    EllipseAnnotation ellipse = new EllipseAnnotation(-1, -1, page.selectedLayer, rect, rgb,
                            Page.f(pdfPage.a, annot.handle), strokeWidth, opacity, pageInfo.width, pageInfo.height,
                            file, x, y, 3);
                    ellipse.id = annotationCounter++;
                    ellipse.existsOnPage = true;
                    ellipse.renderer = annot;
                    ellipse.page = pageInfo.pageIndex;
                    ellipse.updatePoints();
                    insertAnnotation(ellipse, false, false, mode, getOrCreateGroup(page, page.selectedLayer), page.selectedLayer);
                    imported.add(ellipse);
                    annot.setImported(true);
                    return true;
                }
                if (annotType == 3 || annotType == 13) {
                    float[] rect = annot.getRect();
                    float top = rect[1];
                    rect[1] = pageHeight - rect[3];
                    rect[3] = pageHeight - top;
                    // The bitmap size is the rect extent multiplied by the page size in pixels.
                    int bitmapWidth = (int) (pageInfo.width * Math.abs(rect[2] - rect[0]));
                    int bitmapHeight = (int) (pageInfo.height * Math.abs(rect[3] - rect[1]));
                    Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    Page.r(pdfPage.a, annot.handle, bitmap);
                    if (AppSettings.bitmapFilterEnabled) {
                        // The optional filter runs on the rendered annotation before it is
                        // wrapped, so the shown image is the filtered one.
                        PdfLibrary.processBitmap(bitmap, bitmapWidth, bitmapHeight);
                    }
                    RenderedAnnotation rendered = new RenderedAnnotation(annot, bitmap, -1, page.selectedLayer, rect[0],
                            rect[1], rect[2], rect[3], pageInfo.width, pageInfo.height, file, x, y, 3);
                    rendered.id = annotationCounter++;
                    rendered.page = pageInfo.pageIndex;
                    rendered.updatePoints();
                    insertAnnotation(rendered, false, false, mode, getOrCreateGroup(page, page.selectedLayer), page.selectedLayer);
                    imported.add(rendered);
                    annot.setImported(true);
                    return true;
                }
                if (annotType == 7 || annotType == 8) {
                    float[] rect = annot.getRect();
                    float top = rect[1];
                    rect[1] = pageHeight - rect[3];
                    rect[3] = pageHeight - top;
                    int bitmapWidth = (int) (pageInfo.width * Math.abs(rect[2] - rect[0]));
                    int bitmapHeight = (int) (pageInfo.height * Math.abs(rect[3] - rect[1]));
                    Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    Page.r(pdfPage.a, annot.handle, bitmap);
                    if (AppSettings.bitmapFilterEnabled) {
                        PdfLibrary.processBitmap(bitmap, bitmapWidth, bitmapHeight);
                    }
                    int color = annot.getStrokeColor();
                    int opacity = (int) (Color.alpha(color) / 2.55F);
                    int rgb = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
                    // Markup types 7 and 8 are drawn from the rendered bitmap but also keep their
                    // color, opacity and stroke width.
                    RenderedMarkupAnnotation markup = new RenderedMarkupAnnotation(annot, bitmap, annotType, -1,
                            page.selectedLayer, annot.getStrokeWidth(), rgb, Page.f(pdfPage.a, annot.handle), opacity,
                            rect[0], rect[1], rect[2], rect[3], pageInfo.width, pageInfo.height, file, x, y, 3);
                    markup.id = annotationCounter++;
                    markup.page = pageInfo.pageIndex;
                    markup.updatePoints();
                    insertAnnotation(markup, false, false, mode, getOrCreateGroup(page, page.selectedLayer), page.selectedLayer);
                    imported.add(markup);
                    annot.setImported(true);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }
        return false;
    }

    public final void showCreateLayerDialog(int pageIndex) {
        HostActivity activity = getActivityContext();
        PageAnnotations page = (PageAnnotations) pageAnnotations.get(pageIndex);
        if (page != null) {
            ArrayList options = new ArrayList<>();
            options.add(activity.getString(R.string.create_layer_all_pages));
            // Suggest the first numbered layer name that is not taken yet
            int number = 1;
            while (true) {
                String name = getActivityContext().getString(R.string.layer, Integer.valueOf(number));
                ArrayList layers = (ArrayList) page.layers.layers;
                int size = layers.size();
                boolean taken = false;
                for (int index = 0; index < size; index++) {
                    if (((AnnotationGroup) layers.get(index)).name.equals(name)) {
                        taken = true;
                        break;
                    }
                }
                if (!taken) {
                    TextInputDialog dialog = new TextInputDialog(activity, activity.getString(R.string.enter_layer_name),
                            name, options, new CreateLayerCallback(pageIndex, activity, this, page));
                    // The all-pages option starts checked when the saved preference says so.
                    if (Settings.createLayerAll) {
                        dialog.setOptionChecked(0, true);
                    }
                    dialog.show();
                    return;
                }
                number++;
            }
        }
    }

    // Collects the pages at the same position as the annotation's page in other groups of the same kind
    public final void collectLinkedPages(Annotation2 annotation) {
        IntList linkedPages = this.linkedPages;
        int index = 0;
        // The list is reused and reset on each call, so it holds only this annotation's page and
        // its linked pages.
        linkedPages.size = 0;
        ReaderController controller = this.documentModel2;
        Song group = controller.getPageGroupSong(annotation.page);
        android.widget.Adapter pageList = controller.pagesView.getAdapter();
        int indexInGroup = controller.getPageDataAt(annotation.page).pageIndex;
        // The annotation's own page is always first in the list.
        linkedPages.add(annotation.page);
        int pageCount = pageList.getCount();
        for (; index < pageCount; index++) {
            if (index != annotation.page) {
                PageAnnotations page = (PageAnnotations) pageAnnotations.get(index);
                if (page != null) {
                    Song pageGroup = page.song;
                    // A page in another group skips the rest of that group's pages, counting them
                    // as consecutive from this index.
                    if (pageGroup != group) {
                        index += pageGroup.pageCount - 1;
                    } else if (page.pageIndex == indexInGroup) {
                        linkedPages.add(index);
                    }
                }
            }
        }
    }

    public final void setSecondaryPenToggle(boolean enabled) {
        refreshPendingItem();
        PenSettings penSettings = this.penTool;
        // The secondary toggle keeps the primary state: 4 or 3 with primary on, 1 or 0 with it
        // off.
        if (penSettings.isPrimaryToggleOn()) {
            penSettings.style = enabled ? 4 : 3;
        } else {
            penSettings.style = enabled ? 1 : 0;
        }
        int style = penSettings.style;
        Paint paint = penSettings.paint;
        AnnotationBase.applyDashEffect(style, paint, paint.getStrokeWidth() * 4.7F);
        AnnotationPieMenu pieMenu = this.toolbarController;
        pieMenu.secondaryToggleItem.checked = enabled;
        if (pieMenu.pieMenu.getCurrentMenu() == pieMenu.penItem.childGroup) {
            pieMenu.pieMenu.invalidate();
        }
    }

    public final void showDeleteLayerDialog(AnnotationGroup layer) {
        Context context = getActivityContext();
        PageAnnotations page = (PageAnnotations) pageAnnotations.get(layer.page);
        // No dialog is shown when the page has a single layer, so the last layer cannot be deleted
        // from here.
        if (page != null && ((ArrayList) page.layers.layers).size() != 1) {
            ArrayList options = new ArrayList<>();
            options.add(context.getString(R.string.delete_layer_all_pages));
            CheckListDialog dialog = new CheckListDialog(context, options,
                    new DeleteLayerCallback(this, context, layer, page), context.getString(R.string.clear_ann_title),
                    context.getString(R.string.confirm_delete_layer, layer.name));
            // The all-pages option starts checked when the saved preference says so.
            if (Settings.deleteLayerAll) {
                ((SparseBooleanArray) dialog.checkedItems).put(0, true);
            }
            dialog.show();
        }
    }

    public final void selectItem(AnnotationGroup group) {
        // Choosing a layer that is already selected only re-runs linked syncing and skips the
        // rest.
        if (group.selected) {
            if (Settings.linkLayers) {
                syncSelectionGroup(group);
            }
            return;
        }
        int pageIndex = group.page;
        SparseArray pages = this.pagesByIndex;
        PageAnnotations page = (PageAnnotations) pages.get(pageIndex);
        if (page != null) {
            // The previously selected layer on the page is cleared first so only one layer per
            // page is flagged selected.
            AnnotationGroup current = page.layers.getLayer(page.selectedLayer);
            if (current != null) {
                current.selected = false;
            }
            page.selectedLayer = ((ArrayList) page.layers.layers).indexOf(group);
        }
        group.selected = true;
        // The selected shape is cleared after a layer change.
        this.selectedShape = null;
        // With linked layers the sync call also refreshes the layers list, so the direct refresh
        // below is needed only when linking is off.
        if (Settings.linkLayers) {
            this.syncSelectionGroup(group);
        } else {
            AnnotationHost toolbar = this.toolbar;
            if (toolbar != null) {
                ((GroupAdapterModel) toolbar.controller.model.adapter).notifyDataSetChanged();
            }
        }
    }

    public final void recordCreation(Annotation2 annotation) {
        if (annotation == null) {
            return;
        }
        HistoryCommand command = new HistoryCommand("Delete", "Create", annotation, annotation);
        // Undo reverses a deletion by re-creating the same annotation object, which serves as both
        // the before and after state.
        this.selectionState.addCommand(command);
        updateMenuState();
    }

    public final void hideLabel() {
        if (!this.resizing && this.textView != null && this.textView.getVisibility() == View.VISIBLE) {
            this.textView.setVisibility(View.GONE);
        }
    }

    public final void setPressureSensitivity(boolean enabled) {
        HostActivity activity = this.getActivityContext();
        Settings.enablePressureSensitivity = enabled;
        Settings.persist(activity, "enable_pressure_sensitivity", enabled);
        AnnotationPieMenu pieMenu = this.toolbarController;
        pieMenu.penPressureItem.checked = enabled;
        pieMenu.strokePreview.fixedWidth = !enabled;
        if (pieMenu.pieMenu.getCurrentMenu() == pieMenu.penItem.childGroup) {
            pieMenu.pieMenu.invalidate();
        }
        this.selectedShape = null;
    }

    public final void syncSelectionGroup(AnnotationGroup group) {
        if (!Settings.linkLayers) {
            // link layers not enabled
            return;
        }
        int pageIndex = group.page;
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
                if (((ArrayList) other.layers.layers).contains(group)) continue;
                // Only pages of the same song take part in layer linking.
                if (other.song != page.song) continue;
                updatedPageIds.put(other.fileId, true);
                // find the layer with the same name on the other page
                ArrayList groups = (ArrayList) other.layers.layers;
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
                AnnotationGroup currentlySelected = other.layers.getLayer(other.selectedLayer);
                // Nothing changes when the matching layer is already the selected one, which
                // leaves that page's state and flags untouched.
                if (currentlySelected == match) continue;
                if (currentlySelected != null) {
                    currentlySelected.selected = false;
                }
                int idx = ((ArrayList) other.layers.layers).indexOf(match);
                other.selectedLayer = idx;
                match.selected = true;
            }
        }
        AnnotationHost tb = this.toolbar;
        if (tb != null) {
            ((GroupAdapterModel) tb.controller.model.adapter).notifyDataSetChanged();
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
                if (!updatedPageIds.get(a.file.id) && !((ArrayList) a.annotations.layers).contains(group)) {
                    ArrayList layers = (ArrayList) a.annotations.layers;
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
                HistoryCommand command = new HistoryCommand("Edit", "Edit", original, current.copy());
                CommandHistory history = this.selectionState;
                // The first edit opens a new undo entry and every later one is added through
                // pushReplacing, so a multi-selection edit is built from one push followed by
                // replacing pushes.
                if (i == 0) {
                    history.addCommand(command);
                } else {
                    history.addChild(command);
                }
            }
        }
        // Originals are cleared after recording so the next edit session captures fresh snapshots.
        originals.clear();
        updateMenuState();
    }

    public final boolean isDrawingMode() {
        // Mode 2 is always drawing; mode 4 counts as drawing only when the highlighter is in its
        // mode 2.
        return this.currentMode == 2 || (this.currentMode == 4 && this.brushState.drawMode == 2);
    }

    public final void setRectColor(int color) {
        refreshPendingItem();
        RectSettings settings = this.eraseOptions;
        settings.color = color;
        Paint paint = settings.paint;
        // XOR flips the RGB channels while inverted colours are enabled
        int finalColor = AppSettings.invertColors ? color ^ 16777215 : color;
        paint.setColor(finalColor);
        // Alpha is reapplied after setColor because setColor replaces the alpha with the one in
        // the colour value.
        settings.paint.setAlpha(settings.getAlpha());
        AnnotationPieMenu pie = this.toolbarController;
        pie.rectItem.setSwatchColor(color);
        pie.rectColorItem.setSwatchColor(color);
        // The shapes menu shows the rectangle only when the last simple shape chosen was 1.
        boolean shapesRectShown = (pie.pieMenu.getCurrentMenu() == pie.shapesItem.childGroup &&
                pie.host.lastSimpleShape == 1);
        if (shapesRectShown) {
            pie.rectItem.setSwatchColor(color);
        }
        boolean colorVisible = (pie.pieMenu.getCurrentMenu() == pie.rectItem.childGroup) ||
                (pie.pieMenu.getCurrentMenu() == pie.rectItem.childGroup) ||
                shapesRectShown;
        if (colorVisible) {
            pie.pieMenu.invalidate();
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
            toolbar.controller.highlightItem(annotation);
        }
        return true;
    }

    public final void recordEdit(Annotation2 oldAnnotation, Annotation2 newAnnotation, boolean newEntry) {
        HistoryCommand command = new HistoryCommand("Edit", "Edit", oldAnnotation, newAnnotation);
        CommandHistory history = this.selectionState;
        // newEntry starts a separate undo step; false uses pushReplacing.
        if (newEntry) {
            history.addCommand(command);
        } else {
            history.addChild(command);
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
        updater.host = this;
        // Find RecyclerView inside container
        RecyclerView recyclerView = (RecyclerView) container.findViewById(R.id.lvLayers);
        // Build per-popup RecyclerAdapterBuilder from the current app + context
        RecyclerAdapterBuilder builder = new RecyclerAdapterBuilder();
        builder.childrenByGroup = new SparseArray();
        builder.groupItems = new SparseArray();
        builder.childrenByItem = new SparseArray();
        builder.beatCounter = new BeatCounter();
        Context context = app.activity;
        builder.annotationEditor = this;
        // The page label has its colon removed, with or without a leading space, for example "Page
        // :" becomes "Page".
        String stripped = context.getString(R.string.page_num_label)
                .replace(" :", "").replace(":", "");
        builder.titleFormat = stripped;
        builder.recyclerView = recyclerView;
        builder.drawableType6Zero = context.getDrawable(R.drawable.pie_line);
        builder.drawableDefault = context.getDrawable(R.drawable.pie_rectangle);
        builder.drawableType6Two = context.getDrawable(R.drawable.pie_ellipse);
        builder.drawableType1 = context.getDrawable(R.drawable.pie_pen);
        builder.drawableType0 = context.getDrawable(R.drawable.pie_text);
        builder.drawableType34 = context.getDrawable(R.drawable.pie_stamp);
        builder.drawableType2 = context.getDrawable(R.drawable.pie_highlight);
        builder.drawableType6Three = context.getDrawable(R.drawable.pie_arrow);
        builder.drawableType6Four = context.getDrawable(R.drawable.pie_crescendo);
        builder.drawableType6Five = context.getDrawable(R.drawable.pie_decrescendo);
        builder.drawableType6Six = context.getDrawable(R.drawable.pie_piano_staff);
        builder.drawableType5 = context.getDrawable(R.drawable.pie_shapes);
        builder.drawableType7 = context.getDrawable(R.drawable.snipping_tool);
        // Each prefix ends with a space so an item number can be appended directly, as in "Line
        // 3".
        builder.labelType2 = context.getString(R.string.highlight) + " ";
        builder.labelType6Zero = context.getString(R.string.line) + " ";
        builder.labelDefault = context.getString(R.string.rect) + " ";
        builder.labelType6Two = context.getString(R.string.ellipse) + " ";
        builder.labelType1 = context.getString(R.string.freeform) + " ";
        builder.labelType0 = context.getString(R.string.text) + " ";
        builder.labelType34 = context.getString(R.string.stamp) + " ";
        builder.labelType6Three = context.getString(R.string.arrow) + " ";
        builder.labelType6Four = context.getString(R.string.crescendo) + " ";
        builder.labelType6Five = context.getString(R.string.decrescendo) + " ";
        builder.labelType6Six = context.getString(R.string.piano_staff) + " ";
        builder.labelType5Special = context.getString(R.string.polygon) + " ";
        builder.labelType5 = context.getString(R.string.polyline) + " ";
        builder.labelType7 = context.getString(R.string.image) + " ";
        HostActivity hostView = app.activity;
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostView, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Initial build
        builder.rebuildAdapter(true);
        // A second step is posted to the recycler view so it runs after the view has been laid
        // out.
        recyclerView.post(new DelayedRunnable(builder, 7));
        updater.model = builder;
        // Discover child views inside the container
        updater.cancelButton = (TintableImageButton) container.findViewById(R.id.btnSelectNone);
        updater.selectAllButton = (TintableImageButton) container.findViewById(R.id.btnSelectAll);
        updater.moveUpButton = (TintableImageButton) container.findViewById(R.id.btnMoveAnnUp);
        updater.moveDownButton = (TintableImageButton) container.findViewById(R.id.btnMoveAnnDown);
        updater.addLayerButton = (TintableImageButton) container.findViewById(R.id.btnRemoveAnnotation);
        updater.linkLayersButton = (TintableImageButton) container.findViewById(R.id.btnLinkLayers);
        updater.autoExpandButton = (TintableImageButton) container.findViewById(R.id.btnAutoExpand);
        if (Settings.linkLayers) {
            int resId = R.drawable.link_layers_enabled;
            Context ctx2 = app.activity;
            updater.linkLayersButton.setImageDrawable(ctx2.getDrawable(resId));
            updater.linkLayersButton.enableTint();
        }
        if (Settings.autoExpandLayers) {
            updater.autoExpandButton.enableTint();
        }
        updater.cancelButton.setOnClickListener(updater);
        updater.selectAllButton.setOnClickListener(updater);
        updater.moveUpButton.setOnClickListener(updater);
        updater.moveDownButton.setOnClickListener(updater);
        updater.addLayerButton.setOnClickListener(updater);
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
        AnnotationToolbar pageLayout = this.pageLayout;
        // When the page toolbar is visible the popup is pushed down by its icon size so it does
        // not cover it.
        if (pageLayout.inflated) {
            popup.topOffset = pageLayout.getIconSize();
        }
    }

    public final void setStrokeDashed(boolean dashed) {
        refreshPendingItem();
        // Style 3 is the dashed style, 0 is solid; the dash length scales with stroke width, for
        // example a width of 2 gives 9.4.
        int newStroke = dashed ? 3 : 0;
        RectSettings settings = this.eraseOptions;
        settings.penMode = newStroke;
        Paint paint = settings.paint;
        float scaleFactor = paint.getStrokeWidth() * 4.7f;
        AnnotationBase.applyDashEffect(newStroke, paint, scaleFactor);
        AnnotationPieMenu pie = this.toolbarController;
        pie.rectDashedItem.checked = dashed;
        if (pie.pieMenu.getCurrentMenu() == pie.rectItem.childGroup) {
            pie.pieMenu.invalidate();
        }
    }

    public final void populateToolSettings(ToolPreset toolItem) {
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
                toolItem.fontIndex = t.fontFamily;
                toolItem.alignment = t.alignment;
                toolItem.border = t.hasBorder;
                toolItem.borderColor = t.borderColor;
                toolItem.fillColor = t.fillColor;
            } else if (toolItem.toolType == 1) {
                PenSettings pen = this.penTool;
                toolItem.size = pen.size;
                toolItem.color = pen.color;
                toolItem.opacity = pen.opacity;
                toolItem.dashed = pen.dashed;
                toolItem.smooth = pen.smoothing;
            } else if (toolItem.toolType == 2) {
                HighlightSettings highlight = this.brushState;
                toolItem.subType = highlight.drawMode;
                toolItem.size = highlight.size;
                toolItem.color = highlight.color;
                toolItem.opacity = highlight.opacity;
                toolItem.dashed = highlight.dashed;
                toolItem.smooth = highlight.smoothing;
            } else if (toolItem.toolType == 3) {
                StampSettings stamp = this.fontStyle;
                toolItem.size = stamp.size;
                toolItem.color = stamp.getTintColor();
                toolItem.opacity = stamp.opacity;
                toolItem.stampId = (int) stamp.stampId;
            } else if (toolItem.toolType == 6) {
                if (toolItem.subType == 0) {
                    LineSettings ls = this.colorSettings;
                    toolItem.size = ls.size;
                    toolItem.color = ls.color;
                    toolItem.opacity = ls.opacity;
                    int lsStyle = ls.option;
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
                    int rsStyle = rs.penMode;
                    toolItem.dashed = rsStyle == 3 || rsStyle == 4;
                } else if (toolItem.subType == 2) {
                    LineSettings el = this.ellipseTool;
                    toolItem.size = el.size;
                    toolItem.color = el.color;
                    toolItem.fillColor = el.option;
                    toolItem.opacity = el.opacity;
                } else if (toolItem.subType == 3) {
                    ArrowSettings ar = this.arrowTool;
                    toolItem.size = ar.size;
                    toolItem.color = ar.color;
                    toolItem.opacity = ar.opacity;
                } else if (toolItem.subType == 4 || toolItem.subType == 5) {
                    CrescendoSettings cr = this.annotationStore;
                    toolItem.size = cr.strokeSize;
                    toolItem.color = (toolItem.subType == 4) ? cr.crescendoColor : cr.decrescendoColor;
                    toolItem.opening = cr.height;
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
                PdfDocumentState docState = anchor.file;
                if (docState != null) {
                    int docPageIndex = docState.textBuffer.getPage(anchor.filePage);
                    SparseArray docAnnotations;
                    // The document cache has its own lock; the per-document page map is created on
                    // first use and then shared by every anchor of that document.
                    synchronized (this.documentCache) {
                        docAnnotations = (SparseArray) this.documentCache.get(anchor.file);
                        if (docAnnotations == null) {
                            docAnnotations = new SparseArray();
                            this.documentCache.put(anchor.file, docAnnotations);
                        }
                    }
                    PageAnnotationCache cached = (PageAnnotationCache) docAnnotations.get(docPageIndex);
                    boolean syncPdf = Settings.editPdfAnnotations;
                    // PDF annotations are imported once, only when syncing is on and the cached
                    // page has not been loaded; an already loaded page with annotations just gets
                    // its overlay redrawn.
                    if (syncPdf && cached != null && !cached.loaded) {
                        com.radaee.pdf.Document doc = anchor.file.pdfDocument;
                        PageView pv = this.documentModel2.getPageView(pageIndex);
                        if (doc != null && pv != null) {
                            this.loadPdfDocument(doc, pv.getPageData());
                        }
                    } else if (syncPdf && cached != null && cached.annotations.size() > 0) {
                        PageView pv = this.documentModel2.getPageView(pageIndex);
                        if (pv != null) {
                            pv.invalidateOverlay();
                        }
                    }
                    if (refreshAdapter && this.toolbar != null) {
                        // Adapter refreshes must happen on the main thread, so calls from other
                        // threads are posted through the handler.
                        if (this.handler.getLooper() == Looper.getMainLooper()) {
                            this.toolbar.controller.insertGroup(pageIndex);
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
            page.fileId = anchor.file.id;
            page.songIndex = ((Setlist) this.documentModel2.viewState.setlist).indexAt(pageIndex);
            pages.append(pageIndex, page);
        }
        // Reached only for a page that is newly registered in the list.
        this.annotationMode = true;
        if (anchor.annotations != null) {
            page.layers = anchor.annotations;
            // First pass: find the selected layer, number the annotations and index them by id
            ArrayList groups = (ArrayList) anchor.annotations.layers;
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
                    page.ids.add(annotation.id);
                    // Shapes (type 6) are counted per sub-type by adding the sub-type to the type,
                    // so lines, rectangles and ellipses get their own numbering.
                    int typeCode = annotation.type != 6 ? annotation.type : annotation.type + annotation.drawMode;
                    // Numbering is one-based per type within a layer: the third pen stroke in a
                    // layer gets typeIndex 3.
                    annotation.typeIndex = grp.beatCounter.get(typeCode) + 1;
                    grp.beatCounter.setAt(typeCode, annotation.typeIndex);
                    annotation.updatePoints();
                    this.annotationsById.put(annotation.id, annotation);
                }
            }
            // Second pass: with no layer selected, select the default layer, else the first one
            if (!selectionPresent && ((ArrayList) anchor.annotations.layers).size() > 0) {
                ArrayList candidateGroups = (ArrayList) anchor.annotations.layers;
                boolean foundInCandidates = false;
                int candidateIndex = 0;
                int candidateCount = candidateGroups.size();
                for (int i = 0; i < candidateCount; i++) {
                    AnnotationGroup grp = (AnnotationGroup) candidateGroups.get(i);
                    if (grp.selected) {
                        grp.selected = true;
                        page.selectedLayer = candidateIndex;
                        foundInCandidates = true;
                        break;
                    }
                    candidateIndex++;
                }
                if (!foundInCandidates) {
                    ((AnnotationGroup) ((ArrayList) anchor.annotations.layers).get(0)).selected = true;
                }
            }
            if (refreshAdapter && this.toolbar != null) {
                if (this.handler.getLooper() == Looper.getMainLooper()) {
                    this.toolbar.controller.insertGroup(pageIndex);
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
        pie.rectFillItem.setSwatchColor(computed);
        if (pie.pieMenu.getCurrentMenu() == pie.rectItem.childGroup) {
            pie.pieMenu.invalidate();
        }
    }

    @Override // AnnotationListener
    public final void updateOverlayOffset(float offset, boolean shown) {
        View editTextView = this.editText;
        if (this.textTool.activeAnnotation != null) {
            // Raises the editor only once when the keyboard appears, and restores offsets only if
            // it was raised.
            if (shown && !autoScrollEnabled) {
                positionTextEditor();
            } else if (!shown && autoScrollEnabled) {
                startY = 0f;
                editTextView.setTranslationY(startX);
                // Restoring puts the content back under the toolbar offset when the toolbar shift
                // is on outside full screen, else at zero.
                this.documentModel2.container.setTranslationY(Settings.movePageBelowToolbar && !AppSettings.fullScreen ? this.pageLayout.getIconSize() : 0f);
                autoScrollEnabled = false;
            }
            if (!shown) {
                annotationVisible = false;
            }
        } else {
            // With no text being edited the keyboard listener is no longer needed and is removed.
            KeyboardUtils.unregister(this);
            if (autoScrollEnabled) {
                startY = 0f;
                editTextView.setTranslationY(startX);
                this.documentModel2.container.setTranslationY(Settings.movePageBelowToolbar && !AppSettings.fullScreen ? this.pageLayout.getIconSize() : 0f);
                autoScrollEnabled = false;
            }
        }
    }

    public final boolean isSelectModeActive() {
        return this.currentMode == 3 && this.beatIndex == 3;
    }

    public final void setRectOpacity(int opacity) {
        refreshPendingItem();
        RectSettings settings = this.eraseOptions;
        settings.opacity = opacity;
        // Both paints share the same alpha so stroke and fill fade together.
        settings.paint.setAlpha(settings.getAlpha());
        settings.fillPaint.setAlpha(settings.getAlpha());
        AnnotationPieMenu pie = this.toolbarController;
        pie.rectOpacityItem.setValue(String.valueOf(opacity));
        if (pie.pieMenu.getCurrentMenu() == pie.rectItem.childGroup) {
            pie.pieMenu.invalidate();
        }
    }

    public final void showCommandBar() {
        CommandBarView annCommandBar = this.annotationCommandBar;
        if (annCommandBar == null) {
            HostActivity managed = getActivityContext();
            View v = managed.getLayoutInflater().inflate(R.layout.ann_cmd_bar, this.editBarParent);
            View cmdBarView = v.findViewById(R.id.cmdBarLayout);
            CommandBarView wrapped = new CommandBarView(this, cmdBarView);
            this.annotationCommandBar = wrapped;
            Point pagePos = this.documentModel2.screenSize;
            int width = wrapped.contentView.getWidth();
            CommandBarView annotationCommandBar = this.annotationCommandBar;
            // A freshly inflated bar reports width 0, so it is measured first to centre it
            // horizontally.
            if (width == 0) {
                // not measured yet
                annotationCommandBar.contentView.measure(0, 0);
                CommandBarView annotationCommandBar2 = this.annotationCommandBar;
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
            annCommandBar.showPanel();
        }
        this.cmdBarShown = true;
        View ov = this.overlayView;
        if (ov != null) {
            // The overlay view is hidden while the command bar is shown.
            ov.setVisibility(View.GONE);
        }
    }

    /**
     * Works out how much the text editor must scale a label to match how it is drawn on the page,
     * and stores the smaller axis factor in textTool.scale so the text keeps its aspect ratio.
     */
    public final void computeTextScale(PageData pageData, TextLabel textLabel) {
        int left = 0;
        int top = 0;
        Anchor pageLayout = pageData.song.getAnchor(pageData.pageIndex);
        try {
            // Layout offsets apply only to an enabled, valid layout; otherwise both offsets stay
            // 0. An exception while reading the layout also leaves them at whatever was set so
            // far.
            if (pageLayout.file.isPdf() && pageLayout.hasBounds()) {
                int swap;
                if (pageLayout.bounds != null) {
                    left = (int) ((pageData.origin.x + pageLayout.bounds.left) - pageLayout.bounds.right);
                } else {
                    left = 0;
                }
                if (pageLayout.bounds != null) {
                    top = (int) ((pageData.origin.y + pageLayout.bounds.top) - pageLayout.bounds.bottom);
                }
                // The two offsets are swapped here: from now on top holds the horizontal offset
                // and left the vertical one, which is how the expressions below use them.
                swap = top;
                top = left;
                left = swap;
            } else {
                top = 0;
            }
        } catch (Exception e) {
        }
        float pageWidth = pageData.width * (pageData.origin.x - (float) top);
        float pageHeight = pageData.height * (pageData.origin.y - (float) left);
        // Scale modes above 1 work in whole pixels, so the fractional part is dropped.
        if (textLabel.getVersion() > 1) {
            pageWidth = (float) ((int) pageWidth);
        }
        if (textLabel.getVersion() > 1) {
            pageHeight = (float) ((int) pageHeight);
        }
        // Scaled layouts ignore the offset-based size and use the label's own reference size times
        // the UI scale instead.
        if (pageLayout.file.isScaled()) {
            pageWidth = textLabel.sourcePageWidth * AppSettings.uiScale * pageData.width;
            pageHeight = textLabel.sourcePageHeight * AppSettings.uiScale * pageData.height;
        }
        // Mode 0 with a positive reference size scales by page size over reference size, e.g. a
        // 1200 wide page and 600 reference width gives 2.0; any other case starts at 1.0.
        float scaleX = (textLabel.sourcePageWidth <= 0.0f || textLabel.getVersion() != 0) ? 1.0f : pageData.width / textLabel.sourcePageWidth;
        float scaleY = (textLabel.sourcePageHeight <= 0.0f || textLabel.getVersion() != 0) ? 1.0f : pageData.height / textLabel.sourcePageHeight;
        // The label's page origin (sourcePageWidth, sourcePageHeight), as its drawing scales it.
        if (textLabel.sourcePageWidth > 0.0f) {
            scaleX = pageWidth / (textLabel.sourcePageWidth - ((float) top));
        }
        if (textLabel.sourcePageHeight > 0.0f) {
            scaleY = pageHeight / (textLabel.sourcePageHeight - ((float) left));
        }
        // Using the smaller factor keeps text inside both dimensions, e.g. factors 2.0 and 1.5
        // give 1.5.
        textTool.scale = Math.min(scaleX, scaleY);
        textTool.scaleX = scaleX;
        textTool.scaleY = scaleY;
    }

    /**
     * True only while a text annotation is being edited; beginTextEdit sets the target.
     */
    public final boolean hasTextTarget() {
        return textTool.activeAnnotation != null;
    }

    /**
     * Any pending recent-item highlight is cleared first so the pie menu shows the new thickness
     * as current.
     */
    public final void setRectStrokeWidth(int width) {
        refreshPendingItem();
        eraseOptions.size = width;
        eraseOptions.paint.setStrokeWidth((float) width);
        AnnotationPieMenu annotationPieMenu = toolbarController;
        annotationPieMenu.rectThicknessItem.setValue(String.valueOf(width));
        // Only redraw the pie menu when the rectangle submenu is the one on screen.
        if (annotationPieMenu.pieMenu.getCurrentMenu() == annotationPieMenu.rectItem.childGroup) {
            annotationPieMenu.pieMenu.invalidate();
        }
    }

    /**
     * The bar is inflated and positioned only the first time; later calls just refresh its
     * contents and leave its position as it was.
     */
    public final void showCommandBar(int x, int y) {
        if (annotationCommandBar == null) {
            annotationCommandBar = new CommandBarView(this,
                    getActivityContext().getLayoutInflater().inflate(R.layout.ann_cmd_bar, editBarParent).findViewById(R.id.cmdBarLayout));
            annotationCommandBar.showAt(x, y);
        } else {
            annotationCommandBar.updateMaxSize();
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
            float barWidth;
            editBar.setIconsVisible(true);
            editBar.nudgeIcon.setVisibility(activeTool == null ? View.VISIBLE : View.GONE);
            if (selectedAnnotations.size() > 0) {
                boolean hasMarked = false;
                for (Object item : selectedAnnotations) {
                    // A marked annotation anywhere in the selection hides copy and cut for the
                    // whole selection.
                    if (((Annotation2) item).marked) {
                        hasMarked = true;
                        break;
                    }
                }
                editBar.copyIcon.setVisibility(hasMarked ? View.GONE : View.VISIBLE);
                editBar.cutIcon.setVisibility(hasMarked ? View.GONE : View.VISIBLE);
                barWidth = editBar.measureWidth();
                float height = editBar.toolbar.getHeight();
                PageLayoutManager pageLayoutManager = documentModel2;
                float screenWidth = pageLayoutManager.screenSize.x;
                float screenHeight = pageLayoutManager.screenSize.y;
                int found = 0;
                // Start the min corner at Float.MAX_VALUE and the max corner at 0 so the first
                // visible annotation sets both.
                float minLeft = Float.MAX_VALUE;
                float minTop = Float.MAX_VALUE;
                float maxRight = 0.0f;
                float maxBottom = 0.0f;
                for (Object item : selectedAnnotations) {
                    Annotation2 annotation = (Annotation2) item;
                    PageView pageView = pageLayoutManager.getPageView(findNearestPageIndex(annotation));
                    // Skip annotations whose page view is entirely off screen; they must not
                    // stretch the bounding box.
                    if (pageView != null && (float) pageView.getTop() <= screenHeight && pageView.getBottom() >= 0 && ((float) pageView.getLeft()) <= screenWidth && pageView.getRight() >= 0) {
                        PageData pageData = pageView.getPageData();
                        Song songVar = pageData.song;
                        RectF rectF = pageData.cropRect;
                        if (songVar != null) {
                            Anchor pageLayout = songVar.getAnchor(pageData.pageIndex);
                            float scaleX = pageData.width;
                            float scaleY = pageData.height;
                            if (pageLayout.file.isScaled()) {
                                scaleX = pageData.width * AppSettings.uiScale;
                            }
                            if (pageLayout.file.isScaled()) {
                                scaleY = pageData.height * AppSettings.uiScale;
                            }
                            // In mode 0 the page-to-annotation factor replaces the page size, as
                            // in computeTextScale.
                            if (annotation.getVersion() == 0) {
                                scaleX = (annotation.sourcePageWidth <= 0.0f || annotation.getVersion() != 0) ? 1.0f : pageData.width / annotation.sourcePageWidth;
                            }
                            if (annotation.getVersion() == 0) {
                                scaleY = (annotation.sourcePageHeight <= 0.0f || annotation.getVersion() != 0) ? 1.0f : pageData.height / annotation.sourcePageHeight;
                            }
                            float zoom = pageView.getZoom();
                            // Page coordinates become screen coordinates: scale to page size,
                            // subtract the crop origin, apply zoom, then add the page view's
                            // offset.
                            float left = ((((annotation.getLeft() * scaleX) - rectF.left) * zoom) + ((float) pageView.getLeft()));
                            float top = ((((annotation.getTop() * scaleY) - rectF.top) * zoom) + ((float) pageView.getTop()));
                            // matrix[2] and matrix[5] are used as the far x and y of the
                            // annotation; with no matrix they count as 0.
                            float left2 = ((((annotation.matrix != null ? annotation.matrix[2] : 0.0f) * scaleX) - rectF.left) * zoom) + ((float) pageView.getLeft());
                            float top2 = ((zoom * (((annotation.matrix != null ? annotation.matrix[5] : 0.0f) * scaleY) - rectF.top)) + ((float) pageView.getTop()));
                            if (left < minLeft) {
                                minLeft = left;
                            }
                            if (top < minTop) {
                                minTop = top;
                            }
                            if (left2 > maxRight) {
                                maxRight = left2;
                            }
                            if (top2 > maxBottom) {
                                maxBottom = top2;
                            }
                            found = 1;
                        } else {
                            found = 1;
                        }
                    }
                }
                // No selected annotation has a page view on screen, so there is nowhere to anchor
                // the bar.
                if (found == 0) {
                    editBar.hide();
                    return;
                }
                // The page container's top padding or the alternate toolbar height shifts pages
                // down, so the selection box is moved by the same amount.
                if (AppSettings.largeLayout) {
                    minTop += (float) pageLayoutManager.container.getPaddingTop();
                    maxBottom += (float) pageLayoutManager.container.getPaddingTop();
                } else if (Settings.movePageBelowToolbar) {
                    minTop += (float) this.pageLayout.getIconSize();
                    maxBottom += (float) this.pageLayout.getIconSize();
                }
                // Centre the bar below the selection, then keep it inside the visible area
                float barX = (minLeft + maxRight) / 2.0f - (barWidth / 2.0f);
                // The bar sits 20 scaled pixels below the selection bottom, e.g. a bottom at 400
                // with uiScale 2 gives 440.
                float barY = AppSettings.uiScale * 20.0f + maxBottom;
                float minX = AppSettings.uiScale * 5.0f;
                float maxX = screenWidth - barWidth - minX;
                View collapse = this.pageLayout.collapse != null ? this.pageLayout.collapse.view : null;
                // The upper limit leaves room for the collapse view when it exists.
                float minY = (10.0f * AppSettings.uiScale) + (collapse != null ? (float) collapse.getHeight() : 0.0f);
                float maxY = screenHeight - height - (5.0f * AppSettings.uiScale);
                if (barX > maxX || barX < minX || barY > maxY || barY < minY) {
                    if (barX < minX) {
                        barX = minX;
                    }
                    if (barX > maxX) {
                        barX = maxX;
                    }
                    // If the bar would fall off the bottom and the selection top is on screen, it
                    // is flipped above the selection instead.
                    if (barY > maxY && minTop <= screenHeight) {
                        barY = minTop - height - AppSettings.uiScale * 20.0f;
                    }
                    if (barY < minY && maxBottom >= minY) {
                        barY = minY;
                    }
                    // Any adjustment means the bar overlaps the preferred spot, so a delayed hide
                    // is scheduled.
                    pageLayoutManager.pagesView.scheduleHide(drawLayerView);
                }
                editBar.toolbar.setTranslationX(barX);
                editBar.toolbar.setTranslationY(barY);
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
                AnnotationGroup findGroup = pageAnnotations.layers.findGroup(annotation2.layer);
                if (findGroup != null) {
                    HistoryCommand annotationCommand = new HistoryCommand("Create", "Delete", annotation2, annotation2);
                    if (i == 0) {
                        selectionState.addCommand(annotationCommand);
                    } else {
                        selectionState.addChild(annotationCommand);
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
                            toolbar.controller.model.removeChildItem(findNearestPageIndex, annotation2.layer, indexOf);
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
    public final void beginTextEdit(final PageView pageViewBase, Annotation2 annotation2, boolean isNew) {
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
        int textColor = Color.argb(textTool.getAlpha(), Color.red(textTool.color), Color.green(textTool.color), Color.blue(textTool.color));
        // XOR with 0xFFFFFF inverts the red, green and blue bytes and leaves alpha, e.g. opaque
        // black 0xFF000000 becomes opaque white 0xFFFFFFFF.
        editText.setTextColor(AppSettings.invertColors ? textColor ^ 0xFFFFFF : textColor);
        // The label's own text is hidden while the EditText shows it, so the text is not drawn
        // twice.
        textAnnotation.textHidden = true;
        editText.setText(textAnnotation.text);
        textTool.activeAnnotation = textAnnotation;
        textTool.creating = isNew;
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
    public final void markTouchedAnnotations(float x, float y, PageView pageViewBase) {
        int absolutePage = pageViewBase.getPageData().absolutePage;
        PageAnnotations pageAnnotations = (PageAnnotations) columnsByKey.get(absolutePage);
        if (pageAnnotations != null) {
            PageData pageData = pageViewBase.getPageData();
            Anchor pageLayout = pageData.song.getAnchor(pageViewBase.getPageData().pageIndex);
            AnnotationIterator it = pageAnnotations.layers.annotationIterator();
            while (it.hasNext()) {
                Annotation2 annotation2 = it.next();
                float pageWidth = pageData.width;
                float pageHeight = pageData.height;
                if (annotation2.version > 0 && pageLayout.file.isScaled()) {
                    pageWidth *= AppSettings.uiScale;
                    pageHeight *= AppSettings.uiScale;
                }
                float hitX;
                float hitY;
                if (annotation2.getVersion() == 0) {
                    hitX = x / (pageData.width / annotation2.sourcePageWidth);
                    hitY = y / (pageData.height / annotation2.sourcePageHeight);
                } else {
                    hitX = x / pageWidth;
                    hitY = y / pageHeight;
                }
                if (!annotationSource.touchedAnnotations.contains(annotation2)) {
                    // Tolerance is in screen pixels and is divided by the page size to match the
                    // normalised hit coordinates.
                    float tolerance = annotationRenderer.size * AppSettings.uiScale;
                    if (annotation2.intersects(hitX, hitY, tolerance / pageWidth, tolerance / pageHeight)) {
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
     * Moves every selected annotation that is being dragged; finished marks the end of the drag,
     * which ends dragging, commits each change and refreshes affected pages.
     */
    public final void moveSelection(float x, float y, boolean finished, PageView pageView) {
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
            if (annotation.type == 6 && annotation.drawMode == 6) {
                if (pages == null) {
                    pages = new SparseBooleanArray();
                }
                pages.put(annotation.page, true);
                hasRedrawPages = true;
            }
            PageData pageData = documentModel2.getPageDataAt(annotation.page);
            if (pageData != null) {
                if (finished) {
                    annotation.dragging = false;
                }
                float pageX;
                float scaleY;
                if (annotation.getVersion() == 0) {
                    pageX = x / (pageData.width / annotation.sourcePageWidth);
                    scaleY = pageData.height / annotation.sourcePageHeight;
                } else {
                    Anchor pageLayout = pageData.song.getAnchor(pageData.pageIndex);
                    float scaleX = pageData.width;
                    scaleY = pageData.height;
                    if (pageLayout.file.isScaled()) {
                        scaleX *= AppSettings.uiScale;
                        scaleY *= AppSettings.uiScale;
                    }
                    pageX = x / scaleX;
                }
                annotation.resize(pageX, y / scaleY, dragHandle, finished);
                if (AppSettings.liveHighlights && annotation.type == 2) {
                    pageView.setRedrawHighlights(true);
                }
                if (finished) {
                    updateAnnotation(annotation);
                    for (int j = 0; j < linkedPages.size; j++) {
                        PageAnnotations pageAnnotations = (PageAnnotations) columnsByKey.get(linkedPages.get(j));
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
                handler.postDelayed(refreshTask = new PageRedrawTask(this, pages), 850L);
            } else {
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 850L);
            }
        }
        if (finished) {
            refreshAll();
            fingerActive = false;
            dragHandle = 0;
            updateEditBar();
            // The task is dropped at the end of a drag so the next drag posts a fresh one.
            refreshTask = null;
        }
    }

    public final void showToolbar(float x, float y) {
        if (toolbar == null) {
            showLayersPopup();
            toolbar.showAt((int) x, (int) y);
        } else {
            toolbar.controller.model.rebuildAdapter(true);
        }
        PageLayoutManager pageLayoutManager = documentModel2;
        int layoutMode = pageLayoutManager.viewMode;
        if (layoutMode != 0 && layoutMode != 1) {
            toolbar.scrollToPage(pageLayoutManager.viewState.currentPage);
        }
    }

    /**
     * Only file annotations whose source kind is not 2 are recorded, and each resolved path only
     * once.
     */
    public final void trackMediaFile(Annotation2 annotation) {
        if (annotation.type == 3) {
            AnnotationData source = ((FreeTextAnnotation) annotation).content;
            if (source.sourceType != 2) {
                String path = FileHelper.canonicalPathOf(source.path);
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
        if (Settings.editPdfAnnotations) {
            for (int i = 0; i < sparseArray.size(); i++) {
                PageAnnotations pageAnnotations = (PageAnnotations) sparseArray.valueAt(i);
                for (int layerIndex = 0; layerIndex < ((ArrayList) pageAnnotations.layers.layers).size(); layerIndex++) {
                    AnnotationGroup annotationGroup = (AnnotationGroup) ((ArrayList) pageAnnotations.layers.layers).get(layerIndex);
                    int count = annotationGroup.annotations.size();
                    for (int index = 0; index < count; index++) {
                        Annotation2 annotation = annotationGroup.getAnnotation(index);
                        if (annotation.marked) {
                            if (annotation.renderer != null) {
                                annotation.renderer.dispose();
                            }
                            // After removal the next item moves into this slot, so the index and
                            // count step back to revisit that slot.
                            annotationGroup.removeAt(index);
                            count--;
                            index--;
                        }
                        annotation.renderer = null;
                    }
                }
            }
            synchronized (documentCache) {
                HostActivity activity = getActivityContext();
                for (SparseArray keyAt : (Collection<SparseArray>) documentCache.values()) {
                    int size = keyAt.size();
                    String cacheDirectoryPath = FileHelper.getCacheDirectoryPath(activity, false);
                    for (int i = 0; i < size; i++) {
                        PageAnnotationCache pageAnnotationCache = (PageAnnotationCache) keyAt.valueAt(i);
                        if (pageAnnotationCache.page != null) {
                            pageAnnotationCache.page.M();
                        }
                        if (pageAnnotationCache.document != null) {
                            // Only files inside the app cache directory are deleted; documents
                            // elsewhere are just closed.
                            if (pageAnnotationCache.document.e.startsWith(cacheDirectoryPath)) {
                                new File(pageAnnotationCache.document.e).delete();
                            }
                            PdfLibrary.closeDocument(pageAnnotationCache.document.e, pageAnnotationCache.document);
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
        HostActivity activity = getActivityContext();
        if (activity != null && !activity.isFinishing()) {
            DialogBuilder showOkDialog = AppUtils.showOkDialog(activity, activity.getString(R.string.ann_save_error), null);
            if (showOkDialog != null) {
                ActionCallback callback = new ActionCallback(activity, 0);
                ((DialogParams) showOkDialog.target).dismissListener = callback;
                showOkDialog.show();
            }
        }
    }

    public final void repositionCommandBar() {
        if (!AppSettings.largeLayout) {
            PageLayoutManager pageLayoutManager = documentModel2;
            if (pageLayoutManager.getPageView(pageLayoutManager.viewState.currentPage) != null) {
                if (Settings.movePageBelowToolbar) {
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
            PageView pageView = documentModel2.getPageView(textLabel.page);
            if (pageView != null) {
                beginTextEdit(pageView, textLabel, false);
            }
            leftPageRenderer = null;
            pendingEdit = false;
        }
    }

    public final void showStylusModeLabel() {
        HostActivity activity = getActivityContext();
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
                DragItemAdapter adapter = (DragItemAdapter) annotationCommandBar.favoritesList.getAdapter();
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
        if (Settings.autoExitWithoutInput) {
            editBarParent.removeCallbacks(clipboard);
            editBarParent.postDelayed(clipboard, ((long) Settings.autoExitTimeout) * 1000);
        }
    }

    /**
     * On first focus a copy of the target is saved as the pre-edit state; on focus loss the edit
     * is committed unless drawingEnabled was set, and that flag is reset either way.
     */
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (view == editText && textTool.activeAnnotation != null) {
            if (hasFocus && !editing) {
                dirty = false;
                editing = true;
                originalTextAnnotation = (TextLabel) textTool.activeAnnotation.copy();
            } else if (editing && !hasFocus) {
                if (!drawingEnabled) {
                    commitTextEdit();
                }
                drawingEnabled = false;
            }
        }
    }

    public final void placePendingItem() {
        // The item is placed on the page nearest to it. Without a page view nothing happens and
        // the item stays pending.
        int nearestIndex = findNearestPageIndex(pendingAnnotation);
        PageView pageView = documentModel2.getPageView(nearestIndex);
        if (pageView != null) {
            awaitingSecondTap = true;
            annotationSource.selectionMade = true;
            setMode(0);
            selectedAnnotations.add(pendingAnnotation);
            pendingAnnotation.selected = true;
            // Starting the transform at the down point and rescaling to the last point sizes the
            // new item from the user's drag.
            beginTransform(annotationSource.downPageX, annotationSource.downPageY, pageView);
            updateTransform(annotationSource.lastPageX, annotationSource.lastPageY, pageView);
            pendingAnnotation = null;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void clearSelection() {
        // Any open text edit is committed before its label loses selection.
        commitTextEdit();

        for (int i = 0; i < selectedAnnotations.size(); i++) {
            ((Annotation2) selectedAnnotations.get(i)).selected = false;
        }

        selectedAnnotations.clear();
        if (toolbar != null) {
            RecyclerAdapterBuilder selectionHelper = toolbar.controller.model;
            if (selectionHelper != null) {
                // Deselect the annotation rows of the list and refresh the rows that changed
                BeatCounter changed = (BeatCounter) selectionHelper.rowBuffer;
                // The changed list is reset first, so only rows deselected now are redrawn.
                changed.size = 0;
                ArrayList items = ((GroupAdapterModel) selectionHelper.adapter).items;
                for (int pos = 0; pos < items.size(); pos++) {
                    AnnotationRow item = (AnnotationRow) items.get(pos);
                    // Only rows of type 4 carry a selectable entry.
                    if (item.type == 4) {
                        AnnotationEntry entry = item.item;
                        if (entry.selected) {
                            entry.selected = false;
                            changed.add(pos);
                        }
                    }
                }
                for (int i = 0; i < changed.size; i++) {
                    ((GroupAdapterModel) selectionHelper.adapter).notifyItemChanged(changed.get(i));
                }
            }
        }
        refreshAll();
    }

    public final boolean isPanMode() {
        return currentMode == 3 && currentTool == 1;
    }

    public final void setCurrentMode(int tool) {
        // Entering mode 3 from another mode drops pending items and the selection first.
        if (currentMode != 3) {
            refreshPendingItem();
            boolean hadSelection = selectedShape != null || selectedAnnotations.size() > 0;
            selectedShape = null;
            clearSelection();

            // Mode 7 is never stored as the previous mode, so returning goes to the mode before
            // it.
            if (currentMode != 7) {
                previousMode = currentMode;
            }
            currentMode = 3;
            documentModel2.pagesView.setIsPanning(false);

            // Views are redrawn only if something had been selected.
            if (hadSelection) invalidateAllChildViews();

            if (currentTool == tool) {
                toolbarController.selectTool(tool);
                pageLayout.updateModeIcon(tool);
            }
        }

        // Picking the tool already active changes nothing further.
        if (currentTool == tool) {
            return;
        }

        refreshPendingItem();
        previousTool = currentTool;
        currentTool = tool;
        beatIndex = tool;

        // Tools 0 to 3 are recorded as the last simple shape.
        if (tool <= 3) {
            lastSimpleShape = tool;
        }

        toolbarController.selectTool(tool);
        pageLayout.updateModeIcon(tool);
    }

    public final void scheduleAutoHide() {
        if (Settings.autoSaveChanges) {
            // Any pending hide is removed first, so only one is ever queued. The delay setting is
            // in seconds; 3 becomes 3000 ms.
            documentModel2.pagesView.removeCallbacks(autoHideRunnable);
            documentModel2.pagesView.postDelayed(autoHideRunnable, ((long) Settings.autoSaveInterval) * 1000);
        }
    }

    public final boolean hasPendingAnnotations(int page, boolean visibleOnly) {
        // A negative page checks every page, and visibleOnly limits the reload check to visible
        // annotations.
        synchronized (documentCache) {
            for (SparseArray sparseArray : (Collection<SparseArray>) documentCache.values()) {
                int size = sparseArray.size();
                for (int idx = 0; idx < size; idx++) {
                    PageAnnotationCache cache = (PageAnnotationCache) sparseArray.valueAt(idx);
                    for (int ni = 0; ni < cache.annotations.size(); ni++) {
                        Annotation2 annotation = (Annotation2) cache.annotations.get(ni);
                        if (page < 0 || annotation.page == page) {
                            // An annotation counts if it needs a reload that is still pending, or
                            // if it has a link target but no entry under its id.
                            if (annotation.needsReload && annotation.reloadPending && (!visibleOnly || annotation.visible)) {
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

    public final void markLayerDirty(int page) {
        PageAnnotations annotations = (PageAnnotations) annotationsByPage.get(page);
        if (annotations != null) {
            annotations.modified = true;
        }
    }

    public final void setStampColor(int color) {
        refreshPendingItem();
        // The colour goes to the slot in use, alternate or main, but the preview and menu show it
        // either way.
        if (fontStyle.useAlternateColor) {
            fontStyle.alternateColor = color;
        } else {
            fontStyle.color = color;
        }
        fontStyle.stamp.setColor(color);
        toolbarController.stampColorItem.setSwatchColor(color);
        pageLayout.getClass();
    }

    public final boolean hasShapeInLayer(int page) {
        // A negative page scans every page for annotations of type 7 or 8; otherwise only that
        // page is checked.
        if (page < 0) {
            int pageCount = documentModel2.viewState.getPageCount();
            for (int pi = 0; pi < pageCount; pi++) {
                PageAnnotations annotations = (PageAnnotations) annotationsByPage.get(pi);
                if (annotations != null) {
                    ArrayList groups = (ArrayList) annotations.layers.layers;
                    for (int gi = 0; gi < groups.size(); gi++) {
                        ArrayList items = ((AnnotationGroup) groups.get(gi)).annotations;
                        for (int ai = 0; ai < items.size(); ai++) {
                            int type = ((Annotation2) items.get(ai)).type;
                            if (type == 7 || type == 8) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        PageAnnotations annotations = (PageAnnotations) annotationsByPage.get(page);
        if (annotations != null) {
            ArrayList groups = (ArrayList) annotations.layers.layers;
            for (int gi = 0; gi < groups.size(); gi++) {
                ArrayList items = ((AnnotationGroup) groups.get(gi)).annotations;
                for (int ai = 0; ai < items.size(); ai++) {
                    int type = ((Annotation2) items.get(ai)).type;
                    if (type == 7 || type == 8) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final void moveItem(ReorderHelper source, int fromIndex, int toIndex) {
        if (fromIndex == toIndex) return;

        ArrayList presets = actions;
        AppUtils.moveListItem(presets, fromIndex, toIndex);

        if (annotationCommandBar != null) {
            ((DragItemAdapter) annotationCommandBar.favoritesList.getAdapter()).changeItemPosition(fromIndex, toIndex);
        }

        AnnotationPieMenu menu = toolbarController;
        AnnotationEditor editor = menu.host;
        PieItem[] pieItems = menu.recentItems;

        ReorderPopup popup = menu.favoritesPopup;
        if (popup != null) {
            ReorderHelper helper = popup.favoritesPanel;
            // The view that started the drag already shows the new order, so only the other views
            // are updated.
            if (source == helper) {
                helper.getClass();
            } else if (helper.layoutMode != 0) {
                ((ReorderAdapter) helper.listView.getAdapter()).swapItems(fromIndex, toIndex);
            } else {
                // Grid layout with 12 items per column: columns between the two are refilled
                int fromColumn = fromIndex / 12;
                int toColumn = toIndex / 12;
                int fromPos = fromIndex % 12;
                int toPos = toIndex % 12;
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

        int minIndex = Math.min(fromIndex, toIndex);
        // The pie menu shows only indexes 0 to 7, so the refresh stops at 7 even when the move
        // reaches further.
        int maxIndex = Math.min(7, Math.max(fromIndex, toIndex));
        // Only the first 8 presets are shown in the pie menu
        if (minIndex < 8 && minIndex >= 0) {
            int idx = minIndex;
            // This also stops at the preset count, so a list shorter than eight leaves the
            // remaining slots untouched.
            while (idx <= maxIndex && idx < editor.actions.size()) {
                ToolPreset preset = (ToolPreset) editor.actions.get(idx);
                pieItems[idx].setIcon(menu.loadAnnotationIcon(preset));
                pieItems[idx].setSwatchColor(preset.color);
                pieItems[idx].setValue(String.valueOf(preset.size));
                pieItems[idx].title = menu.annotationName(preset);
                // Dark text is used on colours with a luminance of 0.65 or more, and light text
                // below that.
                pieItems[idx].setDarkText(androidx.core.graphics.ColorUtils.calculateLuminance(preset.color) >= 0.65f);
                idx++;
            }

            if (menu.pieMenu.getCurrentMenu() == menu.favoritesItem.childGroup) {
                menu.pieMenu.invalidate();
            }
        }

        try {
            // The new order is saved at once; a parser setup failure is only logged, and the order
            // stays in memory.
            ToolPreset.save(getActivityContext(), presets);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    public final void onStampItemMoved(StampBoardController stampBoard, int tabIndex, int fromPos, int toPos) {
        if (fromPos == toPos) return;

        AnnotationPopup popup = toolbarController.stampPopup;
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
                            ((StampColumnAdapter) currentController.board.getAdapter(toColumn)).addItem(toIndex, removed);

                            int min = Math.min(fromColumn, toColumn);
                            int max = Math.max(fromColumn, toColumn);
                            int columnCount = currentController.board.getColumnCount();

                            for (int col = min; col <= max; col++) {
                                DragItemAdapter adapter = (StampColumnAdapter) currentController.board.getAdapter(col);
                                if (adapter.getItemCount() >= itemsPerColumn || col + 1 >= columnCount) {
                                    if (adapter.getItemCount() == 0 && col > 0) {
                                        currentController.board.removeColumn(col);
                                        currentController.numbersLayout.removeViewAt(col);
                                    }
                                } else {
                                    Long next = (Long) ((StampColumnAdapter) currentController.board.getAdapter(col + 1)).removeItem(0);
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
            documentModel2.pagesView.removeCallbacks(refreshRunnable);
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
        PageAnnotations annotations = (PageAnnotations) annotationsByPage.get(pageData.absolutePage);
        // A scale of 0 means not computed yet; it is computed once and kept on the page.
        if (annotations.scale == 0.0f) {
            annotations.scale = computeScale(pageData);
        }

        PointF size = pageData.size;
        float maxX = size.x;
        float maxY = size.y;
        Anchor page = pageData.song.getAnchor(pageData.pageIndex);
        // For density-scaled sources the bounds are given in density-independent units.
        if (page.file.isScaled()) {
            maxX = pageData.size.x / AppSettings.density;
            maxY = pageData.size.y / AppSettings.density;
        }

        LineShape line = new LineShape(-1, -1, annotations.selectedLayer, startX, y, endX, y, annotationStore.height / pageHeight, isReversed ? annotationStore.decrescendoColor : annotationStore.crescendoColor, annotationStore.strokeSize / pageWidth * annotations.scale, pageWidth, pageHeight, page, maxX, maxY, 3, isReversed);
        // Ids come from a counter that only ever increases, so each new annotation gets a fresh id
        // within this editor.
        int counter = annotationCounter;
        annotationCounter = counter + 1;
        line.id = counter;
        line.page = pageData.absolutePage;
        line.updatePoints();
        addAnnotationToGroup(line, getOrCreateGroup(annotations, annotations.selectedLayer), annotations.selectedLayer);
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
            Annotation2 selected = (Annotation2) sel.next();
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
                AnnotationGroup group = annotations.layers.getLayer(selected.layer);
                if (group != null) {
                    int pos = group.annotations.indexOf(selected);
                    if (pos >= 0) {
                        intList.add(pos);
                        // The page is marked dirty as soon as one of its selected items is found
                        // in its group.
                        annotations.modified = true;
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
                                    AnnotationGroup group = annotations.layers.getLayer(groupIndex);
                                    // A target at or beyond the end of the group leaves the item
                                    // where it is. With delta 1 and a group of 5, the item at 4
                                    // would target 5 and does not move.
                                    if (group != null && target < group.annotations.size()) {
                                        Annotation2 moved = group.removeAt(origin);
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
                                    AnnotationGroup group = annotations.layers.getLayer(groupIndex);
                                    // A negative target leaves the item in place; moving the item
                                    // at 0 by -1 does nothing.
                                    if (group != null && target >= 0) {
                                        Annotation2 moved = group.removeAt(origin);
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

        if (toolbar != null) {
            toolbar.controller.model.rebuildAdapter(true);
        }
        invalidateAllChildViews();
    }

    public final void setStampOpacity(int opacity) {
        refreshPendingItem();
        fontStyle.opacity = opacity;
        fontStyle.stamp.setOpacity(opacity);
        AnnotationPieMenu menu = toolbarController;
        menu.stampOpacityItem.setValue(String.valueOf(opacity));
        AnnotationPopup popup = menu.stampPopup;
        if (popup != null) {
            StampBoardController stampBoardController = popup.controller;
            stampBoardController.preview.setOpacity(opacity);
            // The seek bar starts at 0 while opacity starts at 1, so progress is opacity minus 1.
            stampBoardController.opacitySeekBar.setProgress(opacity - 1);
            stampBoardController.opacityEditText.setValue(opacity);
        }
        menu.pieMenu.invalidate();
        pageLayout.getClass();
    }

    public final void revertAllChanges() {
        if (selectionState.hasBack()) {
            // A text edit open in mode 1 is marked discarded, so the revert does not commit it.
            if (currentMode == 1 && textTool.activeAnnotation != null) {
                textEditDiscarded = true;
            }
            clearSelection();
            if (selectionState.revertAll()) {
                AnnotationToolbar customToolbar = pageLayout;
                if (customToolbar != null) {
                    ToolbarButton button = customToolbar.undo;
                    if (button != null) {
                        // The undo button follows whether any changes remain after the revert.
                        button.setButtonEnabled(selectionState.hasBack());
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

        PageAnnotations annotations = (PageAnnotations) annotationsByPage.get(pageData.absolutePage);
        if (annotations.scale == 0.0f) {
            annotations.scale = computeScale(pageData);
        }

        PointF size = pageData.origin;
        float maxX = size.x;
        float maxY = size.y;
        Anchor page = pageData.song.getAnchor(pageData.pageIndex);
        if (page.file.isScaled()) {
            maxX = pageData.origin.x / AppSettings.density;
            maxY = pageData.origin.y / AppSettings.density;
        }

        EllipseAnnotation ellipse = new EllipseAnnotation(-1, -1, annotations.selectedLayer, points, ellipseTool.color, ellipseTool.option, (ellipseTool.size / pageWidth) * annotations.scale, ellipseTool.opacity, pageWidth, pageHeight, page, maxX, maxY, 3);
        int counter = annotationCounter;
        annotationCounter = counter + 1;
        ellipse.id = counter;
        ellipse.page = pageData.absolutePage;
        ellipse.updatePoints();
        addAnnotationToGroup(ellipse, getOrCreateGroup(annotations, annotations.selectedLayer), annotations.selectedLayer);
        return ellipse;
    }

    public final void importStamps(List paths) {
        Context context = getActivityContext();
        String stampDir = StoragePaths.storageDir + "/stamps";
        new File(stampDir).mkdirs();

        SymbolLibrary library = SymbolLibrary.getInstance();
        boolean selectFirst = true;

        nextPath:
        for (String path : (List<String>) paths) {
            String fileName;
            // Files of type 8 (TIFF) are first converted to a PNG; if that fails, the given path is
            // used as it is.
            if (FileEntry.getFileType(path) != 8 || (fileName = FileHelper.tiffToPng(context, new File(path))) == null) {
                fileName = path;
            }

            String savedName = FileHelper.getFileNameFromPath(fileName);
            // Files already inside the stamps folder are used in place, without copying.
            if (!fileName.startsWith(stampDir)) {
                File source = new File(fileName);
                String destination = stampDir + "/" + savedName;
                int counter = 1;
                // Copy into the stamps folder; a different file with the same name gets a numbered name
                while (true) {
                    File resolved = new File(destination);
                    if (!resolved.exists()) {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            if (StoragePaths.useSdCardUri && StoragePaths.sdCardUri != null) {
                                FileOpener.copyFile(context, new File(fileName), StoragePaths.sdCardDocument, StoragePaths.sdCardRoot, new File(destination), StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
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
                    if (FileHelper.filesContentEqual(source, resolved)) {
                        break;
                    }
                    counter++;
                    destination = FileHelper.appendBeforeExtension(stampDir + "/" + savedName, " (" + counter + ")");
                }
                fileName = destination;
            }

            String newName = FileHelper.getFileNameFromPath(fileName);
            // Only an svg extension gives type 4; every other file is type 3.
            int type = FileHelper.getFileExtension(newName).equalsIgnoreCase("svg") ? 4 : 3;
            StampInfo stampInfo = new StampInfo(library.colorResId++, 1, type, newName);
            ((ArrayList) ((ArrayList) library.groupsOrContext).get(4)).add(stampInfo);
            ((SparseArray) library.menuItemOrTypefaces).put(stampInfo.id, stampInfo);
            AnnotationPopup popup = toolbarController.stampPopup;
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
        fontStyle.size = newSize;
        AnnotationData preview = fontStyle.stamp;
        if (preview.sourceType == 2) {
            // Type 2 previews get 16 extra units and density scaling; size 32 at density 2 gives
            // 96.
            preview.setSize((newSize + 16) * AppSettings.density);
        } else {
            preview.setSize(newSize);
        }
        AnnotationPieMenu menu = toolbarController;
        menu.stampSizeItem.setValue(String.valueOf(newSize));
        if (menu.stampPopup != null) {
            menu.stampPopup.controller.setPreviewSize(newSize);
        }

        menu.pieMenu.invalidate();
        pageLayout.getClass();
    }

    public final boolean confirmRevertAll() {
        // Returns false without a prompt when there is nothing to revert; true means the prompt
        // was shown.
        if (!selectionState.hasBack()) {
            return false;
        }

        AppUtils.showConfirmation(getActivityContext(), getActivityContext().getString(R.string.revert_all_changes_prompt), (dialog, which) -> revertAllChanges(), null);
        return true;
    }

    public final void addAnnotation() {

        // Maps the current mode to an action type: mode 1 gives 0, 2 gives 1, 4 gives 2, 5 gives 3
        // and 3 gives 6. Any other mode gives mode + 100, and replaceAction ignores actions with a
        // type of 100 or more.
        int type = currentMode == 1 ? 0 :
                currentMode == 2 ? 1 :
                currentMode == 4 ?
                        2 : currentMode == 5 ? 3 : currentMode == 3 ? 6 : currentMode + 100;
        // The id is read before nextId is incremented, so each action made here gets a distinct id
        // as long as nothing else moves nextId.
        int id = ToolPreset.nextId;
        ToolPreset action = new ToolPreset(id, type);
        ToolPreset.nextId = id + 1;
        action.subType = beatIndex;
        populateToolSettings(action);

        actions.add(action);

        // The previous active id is kept so the command bar and the pie menu can redraw the item
        // that loses its highlight.
        int oldLayer = this.activeLayer;
        this.activeLayer = id;

        if (annotationCommandBar != null) {
            DragItemAdapter adapter = (DragItemAdapter) annotationCommandBar.favoritesList.getAdapter();
            int itemCount = adapter.getItemCount();
            adapter.addItem(itemCount, (long) id);
            annotationCommandBar.notifyFavoritesChanged(id, oldLayer);
        }
        // The favorites popup may not exist yet. It is only updated when it is open, in either its
        // grid layout or its list layout.
        if (toolbarController.favoritesPopup != null) {
            ReorderHelper reorderHelper = toolbarController.favoritesPopup.favoritesPanel;
            if(reorderHelper.layoutMode == 0) {
                int columnCount = reorderHelper.board.getColumnCount();
                int lastColumn = columnCount - 1;
                // check if we need to add a new column
                if(reorderHelper.board.getItemCount(lastColumn) >= 12) {
                    ArrayList<Long> columnItems = new ArrayList<>();
                    columnItems.add((long) id);
                    HostActivity context = reorderHelper.owner.activity.activity;
                    GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
                    ColumnProperties properties = ColumnProperties.Builder.newBuilder(new ReorderAdapter(reorderHelper, columnItems))
                            .setLayoutManager(layoutManager).setColumnBackgroundColor(0).setHasFixedItemSize(true).build();
                    reorderHelper.board.addColumn(properties);
                    float actualSize = reorderHelper.owner.activity.activity.getResources().getDimensionPixelSize(R.dimen.favNumbersPadding);

                    TextView textView = new TextView(reorderHelper.owner.activity.activity);
                    textView.setPadding((int) actualSize, 0, (int) actualSize, 0);
                    textView.setTag(columnCount);
                    textView.setText(String.valueOf(columnCount+1));
                    textView.setOnTouchListener(reorderHelper.columnTouchListener);
                    textView.setTextColor(Color.BLACK);
                    reorderHelper.columnHeaders.addView(textView);

                    // The new column is handled 200 ms later, after the board has had a chance to
                    // add it.
                    reorderHelper.board.postDelayed(new ColumnTask(reorderHelper, columnCount, 1), 200);
                }
                else {
                    ReorderAdapter adapter = (ReorderAdapter) reorderHelper.board.getAdapter(lastColumn);

                    if(adapter != null) {
                        adapter.addItem(adapter.getItemCount(), (long) id);
                    }
                }
            }
            else {
                ReorderAdapter adapter = (ReorderAdapter) reorderHelper.listView.getAdapter();
                adapter.addItem(reorderHelper.listView.getAdapter().getItemCount(), (long) id);
                int pos = adapter.getPositionForItemId(id);
                reorderHelper.listView.getRecyclerView().scrollToPosition(pos);
            }
        }

        // Only the first eight actions have a recent slot in the pie menu. Later actions are saved
        // but get no slot.
        int position = toolbarController.host.actions.indexOf(action);
        if(position < 8) {
            toolbarController.recentItems[position].setIcon(toolbarController.loadAnnotationIcon(action));
            PieItem item = toolbarController.recentItems[position];
            item.setAccentColor(-229093);
            item.accentColor = -229093;
            item.setSwatchColor(action.color);
            toolbarController.recentItems[position].setValue(String.valueOf(action.size));
            toolbarController.recentItems[position].title = toolbarController.annotationName(action);
            // Dark text is used on light colors, meaning those with a luminance of 0.65 or more.
            toolbarController.recentItems[position].setDarkText(androidx.core.graphics.ColorUtils.calculateLuminance(action.color) >= 0.65f);
            if(toolbarController.pieMenu.getCurrentMenu() == toolbarController.favoritesItem.childGroup) {
                toolbarController.pieMenu.invalidate();
            }
        }
        toolbarController.onAnnotationChanged(id, oldLayer, toolbarController);
        // Saving happens after every view is updated. A parser configuration failure is only
        // logged, and the new action stays in memory unsaved.
        try {
            ToolPreset.save(getActivityContext(), actions);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    // called when a new color has been selected in the drawing color palette
    public final void applyColor(int color) {
        // Any pending item is committed first, so the new color only affects what is drawn next.
        refreshPendingItem();

        // invert the selected color when colors are inverted
        ArrowSettings tempArrowTool = arrowTool;
        int shapeColor = color;
        tempArrowTool.color = shapeColor;
        // XOR with 0xffffff flips the RGB bits and leaves alpha alone. For example, 0xFF102030
        // becomes 0xFFEFDFCF. The stored color stays the one that was picked.
        tempArrowTool.paint.setColor(AppSettings.invertColors ? (shapeColor ^ 0xffffff) : shapeColor);
        // setColor overwrites the paint alpha, so the tool alpha must be applied again after it.
        tempArrowTool.paint.setAlpha(tempArrowTool.getAlpha());

        AnnotationPieMenu tempController = toolbarController;
        tempController.penItem.setSwatchColor(color);
        tempController.colorPalette.setSelectedColor(color);
        // The shape color item only follows the pen color while the shape submenu is open and the
        // last simple shape is 3.
        boolean isArrowVisible = tempController.pieMenu.getCurrentMenu() == tempController.shapesItem.childGroup && tempController.host.lastSimpleShape == 3;
        if (isArrowVisible) {
            tempController.arrowColorItem.setSwatchColor(color);
        }

        // The menu is only redrawn when one of the affected submenus is visible.
        if (tempController.pieMenu.getCurrentMenu() == tempController.penItem.childGroup || tempController.pieMenu.getCurrentMenu() == tempController.arrowColorItem.childGroup || isArrowVisible) {
            tempController.pieMenu.invalidate();
        }
    }

    public final void selectStamp(int position) {
        StampSettings tempSettings = fontStyle;
        // The old ratio lock is captured before the stamp changes it, so a change can be detected
        // at the end.
        boolean oldRatioLocked = tempSettings.ratioLocked;
        // commit any pending annotation
        refreshPendingItem();

        long symbolId = tempSettings.stampId = position;

        final SymbolLibrary library = SymbolLibrary.getInstance();
        StampInfo symbol = library.getSymbolById(position);
        int fontId = symbol.family;
        if(symbol.isImageFile()) {
            tempSettings.type = 0;
            tempSettings.filePath = StoragePaths.storageDir + "/stamps/" + symbol.value;
            tempSettings.displayName = FileHelper.getFileNameFromPath(tempSettings.filePath);
            AnnotationData tempStyle = tempSettings.stamp;
            String path = tempSettings.filePath;
            tempStyle.release();
            tempStyle.path = path;
            tempStyle.sourceType = 0;
            tempStyle.paint.setTypeface(null);
            try {
                float scaleX = tempStyle.targetWidth;
                float scaleY;
                float size;
                if (scaleX > 0.0F && (scaleY = tempStyle.targetHeight) > 0.0F) {
                    // The bitmap size is baseSize / 12 scaled by the smaller of the two scales.
                    // For example, base 24 with scales 2 and 3 gives 4. If either scale is not
                    // positive, the scale is dropped.
                    size = tempStyle.textSize / 12.0F * Math.min(scaleX, scaleY);
                } else {
                    size = tempStyle.textSize / 12.0F;
                }
                // The tint filter is only added when a bitmap loaded, the tint is non-zero and no
                // filter is set yet, so filters never stack.
                if ((tempStyle.bitmap = ClosureTask.instance.loadBitmap(tempStyle.path, size)) != null
                        && tempStyle.color != 0 && tempStyle.paint.getColorFilter() == null) {
                    tempStyle.paint.setColorFilter(new PorterDuffColorFilter(tempStyle.paint.getColor(), PorterDuff.Mode.SRC_ATOP));
                }
                Bitmap bitmap = tempStyle.bitmap;
                tempStyle.width = bitmap != null ? bitmap.getWidth() : 0;
                bitmap = tempStyle.bitmap;
                tempStyle.height = bitmap != null ? bitmap.getHeight() : 0;
            } catch (Exception e) {
                tempStyle.bitmap = null;
                tempStyle.width = 0;
                tempStyle.height = 0;
            }
            tempStyle.updateInvertedBitmap();
            tempSettings.ratioLocked = true;
        }
        else if(symbol.isSvgFile()) {
            tempSettings.type = 1;
            tempSettings.filePath = StoragePaths.storageDir + "/stamps/" + symbol.value;
            tempSettings.displayName = FileHelper.getFileNameFromPath(tempSettings.filePath);
            com.caverock.androidsvg.SVG image = null;
            try {
                // A missing file or a parse error leaves the image null. The style is still reset,
                // but it has no vector and no bounds.
                FileInputStream fis = new FileInputStream(tempSettings.filePath);
                try {
                    image = com.caverock.androidsvg.SVG.getFromInputStream(fis);
                } catch (com.caverock.androidsvg.SVGParseException e) {
                    e.printStackTrace();
                }
                try {
                    fis.close();
                }
                catch(IOException e) {}
            } catch (FileNotFoundException e) {}

            AnnotationData tempStyle = tempSettings.stamp;
            String path = tempSettings.filePath;
            tempStyle.release();
            tempStyle.path = path;
            tempStyle.sourceType = 1;
            tempStyle.paint.setTypeface(null);
            tempStyle.svg = image;
            if (image != null) {
                tempStyle.loadSvgSize();
                tempStyle.renderPicture();
            }
            if (tempStyle.bitmap != null && tempStyle.color != 0 && tempStyle.paint.getColorFilter() == null) {
                tempStyle.paint.setColorFilter(new PorterDuffColorFilter(tempStyle.paint.getColor(), PorterDuff.Mode.SRC_ATOP));
            }
            tempSettings.ratioLocked = true;
        }
        else {
            tempSettings.type = 2;
            SymbolLibrary symbolLibrary = SymbolLibrary.getInstance();
            AnnotationData annotationData = tempSettings.stamp;
            Typeface typeface = symbolLibrary.getTypeface(fontId);
            String textData = symbol.value;
            annotationData.release();
            annotationData.sourceType = 2;
            annotationData.typeface = typeface;
            annotationData.text = textData;
            annotationData.paint.setTypeface(typeface);
            float scaleX = annotationData.targetWidth;
            // The base size is used only when both scales are zero or less. Otherwise the smaller
            // scale multiplies the base size.
            if (scaleX <= 0.0F && annotationData.targetHeight <= 0.0F) {
                annotationData.paint.setTextSize(annotationData.textSize);
            } else {
                annotationData.paint.setTextSize(Math.min(scaleX, annotationData.targetHeight) * annotationData.textSize);
            }
            Rect rect = new Rect();
            // Only the first character is measured. The offsets move the drawing origin so that
            // the glyph's top-left corner sits at 0,0.
            annotationData.paint.getTextBounds(annotationData.text, 0, 1, rect);
            annotationData.width = rect.width();
            annotationData.height = rect.height();
            annotationData.offsetX = -rect.left;
            annotationData.offsetY = -rect.top;
            annotationData.flags = fontId;
            tempSettings.displayName = textData;
            tempSettings.filePath = "";
            // Text stamps can be stretched freely. Image and vector stamps always lock the aspect
            // ratio.
            tempSettings.ratioLocked = false;
        }
        // An image or vector stamp takes the alternate tint (none unless the user picked one).
        tempSettings.useAlternateColor = tempSettings.type != 2;
        tempSettings.stamp.setColor(tempSettings.getTintColor());
        tempSettings.fontIndex = fontId;
        setMode(5);

        AnnotationPieMenu tempMenu = toolbarController;
        StampSettings stampSettings = tempMenu.host.fontStyle;
        AnnotationData style = stampSettings.stamp;
        if(style != null) {
            int stampType = style.sourceType;
            // The stamp icon is only rebuilt when the stamp has content to draw. Otherwise the
            // previous icon is kept.
            if (stampType == 2 || (stampType == 1 ? style.svg != null : style.bitmap != null)) {
                Bitmap b = style.toBitmap();
                if(b != null) {
                    tempMenu.stampItem.setIcon(b);
                }
            }
        }
        tempMenu.stampItem.setIcon(tempMenu.stampItem.icon);

        if(tempMenu.stampPopup != null) {
            StampBoardController controller = tempMenu.stampPopup.controller;
            controller.stampSetId = symbolId;
            if (controller.layoutMode != 0) {
                controller.listView.getAdapter().notifyDataSetChanged();
            } else {
                int n = controller.board.getColumnCount();

                for (int i = 0; i < n; i++) {
                    controller.board.getAdapter(i).notifyDataSetChanged();
                }
            }

            // The preview gets a clone, so preview mode does not leak into the tool's own style.
            controller.preview.data = controller.host.fontStyle.stamp.clone();
            AnnotationPreview preview = controller.preview;
            preview.data.previewMode = true;
            preview.invalidate();

            controller.setPreviewSize(controller.host.fontStyle.size);
        }
        tempMenu.pieMenu.invalidate();
        // check if we need to change the line count and the text size
        if(oldRatioLocked != tempSettings.ratioLocked) {
            int lineCount = tempSettings.computeLineCount();
            tempSettings.stamp.setLineCount(lineCount);
            tempMenu.updateLineCount(lineCount);

            AnnotationData tempData = tempSettings.stamp;
            int tempSize = tempSettings.size;
            if (tempData.sourceType == 2) {
                tempSize += 16;
                tempData.setSize(tempSize * AppSettings.density);
            } else {
                tempData.setSize(tempSize);
            }
        }
    }

    public final void updateAnnotation(Annotation2 a) {
        // A null annotation only clears the pending redraw flag.
        if(a == null) {
            dirty2 = false;
            return;
        }

        Annotation2 item = (Annotation2) annotationsById.get(a.id);
        if (item != null) {
            item.state = a.state;
            a.copyTo(item);
            // The arrays are cloned so the stored item does not share point data with the caller's
            // copy.
            item.points = a.points == null ? null : a.points.clone();
            item.controlPoints = a.controlPoints == null ? null : a.controlPoints.clone();
            addAnnotation(item, false);
        }
        updateMenuState();
        // A redraw on the page only happens in mode 1, for state 0, and when a redraw is pending.
        // The flag is cleared first.
        if(currentMode == 1 && a.state == 0 && dirty2) {
            dirty2 = false;
            PageView v = documentModel2.getPageView(findNearestPageIndex(a));
            if(v != null) {
                v.invalidateOverlay();
            }
        }
    }

    // creates an annotation at a given start location with a given width and height
    public final HighlightAnnotation createAnnotation(float beat, float loc, boolean shortForm, float d, float e, PageData page) {
        float[] a = new float[4];
        computeRect(a, beat, loc, false, d, e);

        // edge case where the width and the height are 0
        if(a[2] == a[0] && a[3] == a[1]) {
            // the line requires 2 points for drawing
            a[2] += colorSettings.size / d;
        }

        PageAnnotations page_model = (PageAnnotations) columnsByKey.get(page.absolutePage);
        // The page zoom is computed once, on first use, and reused after that.
        if(page_model.scale == 0.0F) {
            page_model.scale = computeScale(page);
        }

        // create the annotation
        PointF point = page.origin;
        float widthReference = point.x;
        float heightReference = point.y;
        Anchor anchor = page.song.getAnchor(page.pageIndex);
        // Density-scaled files store their reference size in unscaled units, so the page size is
        // divided by density.
        if(anchor.file.isScaled()) {
            widthReference = point.x / AppSettings.density;
            heightReference = point.y / AppSettings.density;
        }

        HighlightAnnotation ann = new HighlightAnnotation(-1, -1, page_model.selectedLayer, a, 4,
                (shortForm ? brushState.color : colorSettings.color),
                ((shortForm ? brushState.size : colorSettings.size) / d)*page_model.scale, shortForm,
                shortForm ? (brushState.dashed ? 3 : 0) : colorSettings.option,
                (shortForm ? brushState.opacity : colorSettings.opacity),
                d, e, anchor, widthReference, heightReference, 3);
        // These ids come from annotationCounter, which is separate from Annotation.nextId.
        ann.id = annotationCounter++;
        ann.page = page.absolutePage;
        ann.updatePoints();

        addAnnotationToGroup(ann, getOrCreateGroup(page_model, page_model.selectedLayer), page_model.selectedLayer);
        return ann;
    }

    public final void setPenAlpha(int alpha) {
        refreshPendingItem();

        ArrowSettings tempLine = arrowTool;
        tempLine.opacity = alpha;
        tempLine.paint.setAlpha(tempLine.getAlpha());

        AnnotationPieMenu tempController = toolbarController;
        tempController.penOpacityItem.setValue(String.valueOf(alpha));
        if (tempController.pieMenu.getCurrentMenu() == tempController.penItem.childGroup) {
            tempController.pieMenu.invalidate();
        }
    }

    public final void restoreSavedMode(boolean force) {
        // This does nothing unless a mode was saved by applyPendingAction or the restore is
        // forced.
        if(!outlineColorChanged && !force) {
            return;
        }
        // While in mode 0 with a selection, the saved mode is not restored, but the flag is still
        // cleared.
        if(currentMode != 0 || selectedAnnotations.size() == 0) {
            if (pageIndex == 3) {
                // use color index to restore the color
                setCurrentMode(colorIndex);
            } else {
                setMode(pageIndex);
            }
        }
        outlineColorChanged = false;
    }

    public final void layoutTextEditor(boolean forced) {
        final TextSettings tempTool = textTool;
        final TextLabel label = tempTool.activeAnnotation;
        if(label != null) {
            int pageNum = label.page;
            PageLayoutManager model = this.documentModel2;
            PageView v = model.getPageView(pageNum);
            if (v != null) {
                PageData page_data = v.getPageData();
                if (page_data != null) {
                    RectF pageLocation = page_data.bounds;
                    if (page_data.song != null) {
                        if (!forced) {
                            computeTextScale(page_data, label);
                        }

                        final EditText targetView = editText;
                        // Alignment 1 shifts the editor left by half of lastScaleFactor, and
                        // alignment 2 by all of it.
                        float left_offset = label.alignment == 1 ? -lastScaleFactor / 2 : label.alignment == 2 ? -lastScaleFactor : 0;

                        float headerHeight = label.getVersion() == 0 ? label.textPaint.getFontMetrics(null) * tempTool.scaleY : label.lineHeight * tempTool.scaleY;

                        targetView.setLineSpacing(targetView.getLineSpacingExtra(), label.getLineSpacing());

                        // The label is inset by 5 on each side, so its width loses 10 before
                        // scaling.
                        float labelLeft = (label.bounds.left + 5) * tempTool.scaleX - pageLocation.left;
                        float screenHorizontalOffset = v.getLeft() + v.getZoom() * labelLeft;
                        targetView.setTranslationX(screenHorizontalOffset + left_offset);
                        float labelWidth = (label.bounds.width() - 10) * tempTool.scaleX;
                        int zoomedWidth = (int) (v.getZoom() * labelWidth);
                        String lineText = "";
                        int maxChars = 0;
                        // The longest line is chosen by character count, not by pixel width.
                        for (String entry : label.lines) {
                            if (entry.length() > maxChars) {
                                lineText = entry;
                                maxChars = entry.length();
                            }
                        }
                        int paintWidth = (int) targetView.getPaint().measureText(lineText);
                        // The editor is never made narrower than that line's measured width.
                        if (zoomedWidth < paintWidth) {
                            zoomedWidth = paintWidth;
                        }
                        // The width is only reset when it differs, which avoids a relayout on
                        // every call.
                        if ((float) zoomedWidth != (float) targetView.getWidth() - lastScaleFactor) {
                            // A zero width falls back to the scaled, unzoomed label width.
                            int actualWidth = zoomedWidth > 0 ? (int) (zoomedWidth + lastScaleFactor) : (int) (label.bounds.width() * tempTool.scaleX + lastScaleFactor);
                            targetView.setWidth(actualWidth);
                            if (label.alignment != 0) {
                                int left = model.screenSize.x;
                                // When the editor is wider than the screen, it is shifted by the
                                // overflow: half of it for alignment 1, all of it for alignment 2.
                                if (actualWidth > left) {
                                    float horOffset = label.alignment == 1 ? (actualWidth - left) / 2f : label.alignment == 2 ? actualWidth - left : 0;
                                    targetView.setTranslationX(targetView.getTranslationX() + horOffset);
                                }
                            }
                        }
                        // The visible toolbar height is added. If there is no controller, 36 dp is
                        // used instead.
                        float toolbarHeight = AppSettings.showToolbar && !AppSettings.toolbarHidden && !autoScrollEnabled ? pageLayout != null ? pageLayout.getToolbarHeight() : (int) (AppSettings.density * 36.0f) : 0;

                        Paint.FontMetrics metrics = targetView.getPaint().getFontMetrics();
                        // 0.9 of the gap between the top of the line and the text origin lines the
                        // editor text up with the label baseline.
                        float baselineGap = (metrics.ascent - metrics.top) * 0.9f; // gap between top of line and text origin
                        float labelTop = (label.textAnchor.y * tempTool.scaleY - pageLocation.top - (headerHeight));
                        float headerBottom = v.getTop() + labelTop * v.getZoom();
                        // startY keeps the unshifted top, and startX is then subtracted from it.
                        targetView.setTranslationY((startY=(headerBottom + baselineGap + toolbarHeight)) - startX);
                    }
                }
            }
        }
    }

    // shows or hides the navigation arrows in full screen mode
    public final void setNavArrowsVisible(boolean on)
    {
        View arrow = previousPageArrow;
        TouchInterceptLayout layout = editBarParent;
        PageLayoutManager model = documentModel2;
        // Each arrow is inflated the first time it is shown. A new arrow starts hidden when there
        // is no neighbouring page.
        if(arrow == null && on) {
            LayoutInflater inflater = getActivityContext().getLayoutInflater();
            arrow = inflater.inflate(R.layout.ann_prev_page_arrow, layout).findViewById(R.id.btnPrevPage);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) arrow.getLayoutParams();
            arrow.setAlpha(0.55F);
            lp.leftMargin = (int) (5 * AppSettings.density);
            lp.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
            arrow.setOnClickListener(new ClickAction(this, 0));
            previousPageArrow = (TintableImageButton) arrow;
            if(!model.pagesView.canScrollBackward(false)) {
                arrow.setVisibility(View.GONE);
            }
        }
        else {
            if(on) {
                // only show the arrow if there is a page before this one
                if(model.pagesView.canScrollBackward(false)) {
                    arrow.setVisibility(View.VISIBLE);
                }
            }
            else {
                if(arrow != null) {
                    arrow.setVisibility(View.GONE);
                }
            }
        }

        arrow = nextPageArrow;
        if(arrow == null && on)
        {
            LayoutInflater inflater = getActivityContext().getLayoutInflater();
            arrow = inflater.inflate(R.layout.ann_next_page_arrow, layout).findViewById(R.id.btnNextPage);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) arrow.getLayoutParams();
            arrow.setAlpha(0.55F);
            lp.rightMargin = (int) (5 * AppSettings.density);
            lp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            arrow.setOnClickListener(new ClickAction(this, 1));
            nextPageArrow = (TintableImageButton) arrow;
            if(!model.pagesView.canScrollForward(false)) {
                arrow.setVisibility(View.GONE);
            }
        }
        else {
            if(on) {
                // only show the arrow if there is a page after this one
                if(model.pagesView.canScrollForward(false)) {
                    arrow.setVisibility(View.VISIBLE);
                }
            }
            else {
                if(arrow != null) {
                    arrow.setVisibility(View.GONE);
                }
            }
        }

        View rec = overlayView;
        // In full screen the divider lines and the redo and eraser buttons are hidden. They come
        // back when full screen is turned off.
        if(on) {
            rec.findViewById(R.id.secondVerticalLine).setVisibility(View.GONE);
            overlayView.findViewById(R.id.thirdVerticalLine).setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
            eraserButton.setVisibility(View.GONE);
        }
        else
        {
            rec.findViewById(R.id.secondVerticalLine).setVisibility(View.VISIBLE);
            overlayView.findViewById(R.id.thirdVerticalLine).setVisibility(View.VISIBLE);
            redoButton.setVisibility(View.VISIBLE);
            eraserButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The pending item is committed first, so only later strokes get the new width.
     */
    public final void setArrowWidth(int width) {
        refreshPendingItem();

        ArrowSettings tempTool = arrowTool;
        tempTool.size = width;
        tempTool.paint.setStrokeWidth(width);

        AnnotationPieMenu tempMenu = toolbarController;
        tempMenu.penSizeItem.setValue(String.valueOf(width));
        if (tempMenu.pieMenu.getCurrentMenu() == tempMenu.penItem.childGroup) {
            tempMenu.pieMenu.invalidate();
        }
    }

    public final void applyPendingAction() {
        int action = Settings2.pendingAction;
        if(action != 0) {
            if(action == 15) {
                notifyIfDirty();
            }
            else {
                // Actions 1 to 3 become modes 0 to 2. Values above 7 select tool index action - 8.
                if(action - 1 < 3) {
                    action--;
                }

                // The current mode and beat index are saved so restoreSavedMode can return to
                // them.
                outlineColorChanged = true;
                pageIndex = currentMode;
                colorIndex = beatIndex;

                if(action > 7) {
                    setCurrentMode(action-8);
                }
                else {
                    setMode(action);
                }
            }
        }
    }

    public final void replaceAction(ToolPreset a) {
        int id = a.id;
        // Actions with a type of 100 or more are never applied.
        if (a.toolType >= 100) {
            return;
        }
        populateToolSettings(a);
        int oldLayer = this.activeLayer;
        this.activeLayer = id;

        AnnotationPieMenu tempMenu = toolbarController;

        // A negative old id means no previous action needs redrawing.
        if(oldLayer >= 0) {
            if (annotationCommandBar != null) {
                DragItemAdapter adapter = (DragItemAdapter) annotationCommandBar.favoritesList.getAdapter();
                int position = adapter.getPositionForItem((long) oldLayer);
                if (position != -1) {
                    // redraw the command bar item
                    adapter.notifyItemChanged(position);
                }
            }

            tempMenu.updateRecentItem(oldLayer);
        }

        // update the command bar
        int position = actions.indexOf(a);
        if(annotationCommandBar != null) {
            DragItemAdapter adapter = (DragItemAdapter) annotationCommandBar.favoritesList.getAdapter();
            adapter.notifyItemChanged(position);
        }

        if(tempMenu.favoritesPopup != null) {
            ReorderHelper reorderHelper = tempMenu.favoritesPopup.favoritesPanel;
            if(reorderHelper.layoutMode == 0) {
                int n = reorderHelper.board.getColumnCount();
                // The search stops at the first column that contains the id.
                for (int i = 0; i < n; i++) {
                    DragItemAdapter adapter = reorderHelper.board.getAdapter(i);
                    int pos = adapter.getPositionForItemId(id);
                    if (pos >= 0) {
                        adapter.notifyItemChanged(pos);
                        break;
                    }
                }
            }
            else {
                ReorderAdapter adapter = (ReorderAdapter) reorderHelper.listView.getAdapter();
                adapter.notifyItemChanged(position);
            }
        }

        // As in addAnnotation, only the first eight actions have pie menu slots to refresh.
        if(position < 8) {
            tempMenu.recentItems[position].setIcon(tempMenu.loadAnnotationIcon(a));
            tempMenu.recentItems[position].setSwatchColor(a.color);
            tempMenu.recentItems[position].setValue(String.valueOf(a.size));
            tempMenu.recentItems[position].title = tempMenu.annotationName(a);
            tempMenu.recentItems[position].setDarkText(androidx.core.graphics.ColorUtils.calculateLuminance(a.color)>= 0.65f);
            if(tempMenu.pieMenu.getCurrentMenu() == tempMenu.favoritesItem.childGroup) {
                tempMenu.pieMenu.invalidate();
            }
        }

        // save the updated actions
        try {
            ToolPreset.save(getActivityContext(), actions);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    public final RectAnnot createAnnotationAt(float x, float y, boolean highlight, float scale, float scaleY, PageData pageData) {
        float[] r = new float[4];
        computeRect(r, x, y, true, scale, scaleY);
        // A zero-width rectangle gets the pen width (mode 2) or the highlight width, divided by
        // the scale, so it still has visible area.
        if (r[2] == r[0]) {
            // Give a zero-width rectangle a minimal width
            float halfLen = (currentMode == 2 ? penTool.size : brushState.size) / scale;
            r[2] = r[2] + halfLen;
        }

        PageAnnotations col = (PageAnnotations) columnsByKey.get(pageData.pageIndex);
        // The base scale of a page is computed on first use only; a stored value of 0 means it has
        // not been computed yet.
        if (col.scale == 0.0F) {
            col.scale = computeScale(pageData);
        }

        PointF pos = pageData.origin;
        float x0 = pos.x;
        float y0 = pos.y;
        Anchor anchor = pageData.song.getAnchor(pageData.pageIndex);
        PdfDocumentState state = anchor.file;
        // For a density-scaled file the origin is stored without the UI scale. For example, an
        // origin x of 300 with uiScale 1.5 becomes 200.
        if (state.isDensityScaled()) {
            x0 = pageData.origin.x / AppSettings.uiScale;
            y0 = pageData.origin.y / AppSettings.uiScale;
        }

        int section = col.selectedLayer;
        int colorBase = highlight ? brushState.color : eraseOptions.color;
        int fillColor = !highlight ? eraseOptions.fillColor : 0;
        float width = (highlight ? brushState.size : eraseOptions.size) / scale;
        // The stroke width is first turned into page units, then into the page's base scale. For
        // example, width 6 at scale 2 gives 3, and with a base scale of 1.5 that gives 4.5.
        float widthScaled = width * col.scale;
        boolean fillEnabled = highlight ? this.brushState.dashed : this.eraseOptions.isFilled();
        int xOffset = highlight ? this.brushState.drawMode : this.eraseOptions.penMode;

        RectAnnot ann = new RectAnnot(-1, -1, section, r, colorBase, fillColor, widthScaled, highlight, fillEnabled, xOffset, scale, scaleY, anchor, x0, y0, 3);
        // Each new annotation takes the next counter value, so later annotations sort above
        // earlier ones.
        ann.id = annotationCounter++;
        ann.page = pageData.pageIndex;
        ann.updatePoints();
        AnnotationGroup g = getOrCreateGroup(col, col.selectedLayer);
        addAnnotationToGroup(ann, g, col.selectedLayer);

        return ann;
    }

    public final void copySnip() {
        // The previous snip bitmap is recycled before a new one is taken, so only one snip bitmap
        // is held at a time.
        if (this.pageBitmap != null) {
            this.pageBitmap.recycle();
            this.pageBitmap = null;
        }

        final HostActivity mHostActivity = getActivityContext();
        if (this.snipping) {
            PageData oldpageData = this.documentModel2.getPageDataAt(this.snipPageIndex);
            if (oldpageData != null && oldpageData.bitmap != null) {
                // The span of indices 2 and 0 is passed as the bitmap width argument, and the span
                // of indices 3 and 1 as the height argument.
                int snipHeight = (int) Math.abs(matrixValues[2] - matrixValues[0]);
                int snipWidth = (int) Math.abs(matrixValues[3] - matrixValues[1]);

                try {
                    // The snip is clamped to the page bitmap. For example, a start of 900 with a
                    // span of 200 on a 1000-pixel-wide bitmap becomes 100.
                    if (matrixValues[0] + snipHeight >= oldpageData.bitmap.getWidth()) {
                        snipHeight = (int) (oldpageData.bitmap.getWidth() - matrixValues[0]);
                    }
                    if (matrixValues[1] + snipWidth >= oldpageData.bitmap.getHeight()) {
                        snipWidth = (int) (oldpageData.bitmap.getHeight() - matrixValues[1]);
                    }
                    // A snip must have positive size and a start strictly greater than 0 on both
                    // axes; otherwise the error message is shown and no bitmap is kept.
                    if (snipHeight > 0 && snipWidth > 0 && !(matrixValues[0] <= 0) && !(matrixValues[1] <= 0)) {
                        this.pageBitmap = Bitmap.createBitmap(oldpageData.bitmap, (int) matrixValues[0], (int) matrixValues[1], snipHeight, snipWidth);
                        AppUtils.showSnackbarMessage(mHostActivity, documentModel2.container.getRootView(), mHostActivity.getString(R.string.snipping_copied), 1);
                        this.setMode(0);
                        editBar.hide();
                    } else {
                        AppUtils.showSnackbarMessage(mHostActivity, documentModel2.container.getRootView(), mHostActivity.getString(R.string.snipping_img_error), 1);
                    }
                } catch (OutOfMemoryError oom) {
                    AppUtils.showSnackbarMessage(mHostActivity, documentModel2.container.getRootView(), mHostActivity.getString(R.string.out_of_mem), 1);
                }
            }
        } else {
            // The clipboard is emptied even when nothing is selected, so a copy with an empty
            // selection clears earlier contents.
            this.clipboard2.clear();
            final int count = this.selectedAnnotations.size();
            if (count != 0 ) {
                for (Object selectedAnnotation : selectedAnnotations) {
                    // Duplicates are stored, so later edits to the selected annotations do not
                    // change what was copied.
                    clipboard2.add(((Annotation2) selectedAnnotation).copy());
                }

                String msg = (selectedAnnotations.size() == 1) ? mHostActivity.getString(R.string.annotation_copied) : mHostActivity.getString(R.string.annotations_copied, selectedAnnotations.size());
                final PopupMessage popup = PopupMessage.make(mHostActivity, msg, editBarParent, 0);
                final Paint tempPaint = new Paint();
                tempPaint.setTextSize(16.0f * AppSettings.uiScale);
                AppUtils.showTooltipAt(popup, msg, editBar.toolbar, mHostActivity.getWindow(), 0, (int) (25 * AppSettings.uiScale));
            }
        }
    }

    public final void setTextAlignment(int align) {
        refreshPendingItem();
        Paint.Align paintAlign;
        // Alignment codes: 0 is left, 2 is right, and any other value is center.
        if (align == 0) {
            paintAlign = Paint.Align.LEFT;
        } else if (align == 2) {
            paintAlign = Paint.Align.RIGHT;
        } else {
            paintAlign = Paint.Align.CENTER;
        }

        this.textTool.alignment = align;
        this.textTool.paint.setTextAlign(paintAlign);
        AnnotationPieMenu menu = this.toolbarController;
        int iconId = align == 1 ? R.drawable.pie_align_center : align == 2 ? R.drawable.pie_align_right : R.drawable.pie_align_left;
        menu.alignmentItem.setIcon(BitmapFactory.decodeResource(menu.host.activity.activity.getResources(), iconId));
        // The pie is redrawn only when it is at its top level or showing the text submenu, where
        // the align icon is visible.
        if (menu.pieMenu.getCurrentMenu() == null || menu.pieMenu.getCurrentMenu() == menu.textItem.childGroup) {
            menu.pieMenu.invalidate();
        }
        // The selected label is updated and marked dirty only when its alignment actually differs.
        if (this.textTool.activeAnnotation != null && this.textTool.activeAnnotation.alignment != align) {
            this.dirty = true;
            this.textTool.activeAnnotation.setAlignment(align);
            this.textTool.activeAnnotation.updateLayout(false, false);
            if (this.textTool.activeAnnotation.alignment == 1) {
                this.editText.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (this.textTool.activeAnnotation.alignment == 2) {
                this.editText.setGravity(Gravity.RIGHT);
            } else {
                editText.setGravity(Gravity.LEFT);
            }
            layoutTextEditor(false);
        }
    }

    public final void updateMenuState() {
        AnnotationToolbar controller = this.pageLayout;
        AnnotationEditor editor = controller.host;
        ToolbarButton undoItem = controller.undo;
        if (undoItem != null) {
            undoItem.setButtonEnabled(editor.selectionState.hasBack());
        }
        ToolbarButton redoItem = controller.redo;
        if (redoItem != null) {
            redoItem.setButtonEnabled(editor.selectionState.hasForward());
        }

        if (this.annotationCommandBar != null) {
            CommandBarView bar = this.annotationCommandBar;
            AnnotationEditor barEditor = bar.editor;
            boolean barCanUndo = barEditor.selectionState.hasBack();
            boolean barCanRedo = barEditor.selectionState.hasForward();
            bar.undoButton.setEnabled(barCanUndo);
            bar.undoButton.setAlpha(barCanUndo ? 1.0F : 0.3F);
            bar.redoButton.setEnabled(barCanRedo);
            bar.redoButton.setAlpha(barCanRedo ? 1.0F : 0.3F);
        }

        boolean canUndo = this.selectionState.hasBack();
        boolean canRedo = this.selectionState.hasForward();
        // The enabled state and alpha are changed only when they differ, which avoids needless
        // redraws.
        if (this.undoButton.isEnabled() != canUndo) {
            this.undoButton.setEnabled(canUndo);
            this.undoButton.setAlpha(canUndo ? 1.0F : 0.3F);
        }

        if (this.highlightButton.isEnabled() != canRedo) {
            this.highlightButton.setEnabled(canRedo);
            this.highlightButton.setAlpha(canRedo ? 1.0F : 0.3F);
        }
    }

    public final void addSnippingImage(float posX, float posY, PageView view) {
        HostActivity mHostActivity = this.getActivityContext();
        PageData oldpageData = view.getPageData();
        if (oldpageData.song.getFile(oldpageData.pageIndex).isPdf()) {
            PageAnnotations col = (PageAnnotations) this.columnsByKey.get(oldpageData.pageIndex);

            // The pasted bitmap is centred on the touch point and converted from view pixels to
            // page units. For example, a touch at 500 with a 200-pixel bitmap and scaleX 2 gives a
            // left of 200 and a right of 300.
            float left = (posX - (float) this.pageBitmap.getWidth() / 2.0F) / oldpageData.scaleX;
            float top = (posY - (float) this.pageBitmap.getHeight() / 2.0F) / oldpageData.scaleY;
            float bottom = top + (float) this.pageBitmap.getHeight() / oldpageData.scaleY;
            float right = left + (float) this.pageBitmap.getWidth() / oldpageData.scaleX;

            float[] rect = new float[]{left, top, right, bottom};
            PointF origin = oldpageData.origin;
            float originX = origin.x;
            float originY = origin.y;

            Anchor anchor2 = oldpageData.song.getAnchor(oldpageData.pageIndex);
            // The annotation gets its own mutable copy, because pageBitmap is recycled by the next
            // copySnip.
            Bitmap snip = this.pageBitmap.copy(Bitmap.Config.ARGB_8888, true);
            ImageAnnotation annotation = new ImageAnnotation(snip, -1, col.selectedLayer, rect[0], rect[1], rect[2], rect[3], oldpageData.scaleX, oldpageData.scaleY, anchor2, originX, originY, 3);
            annotation.id = annotationCounter++;
            annotation.page = oldpageData.pageIndex;
            annotation.updatePoints();

            AnnotationGroup g = getOrCreateGroup(col, col.selectedLayer);
            addAnnotationToGroup(annotation, g, col.selectedLayer);
            // The creation is recorded for undo before the page is redrawn.
            recordCreation(annotation);
            invalidatePageAnnotations(oldpageData.pageIndex);
        } else {
            AppUtils.showSnackbarMessage(mHostActivity, this.documentModel2.container.getRootView(), mHostActivity.getString(R.string.snipping_pdf_only), 1);
        }
    }

    public final void setCrescendoColor(int color, boolean start) {
        this.refreshPendingItem();
        if (start) {
            this.annotationStore.crescendoColor = color;
            ((Paint) this.annotationStore.crescendoPaint).setColor(AppSettings.darkMode ? (color ^ 0xFFFFFF) : color);
        } else {
            this.annotationStore.decrescendoColor = color;
            ((Paint) this.annotationStore.decrescendoPaint).setColor(AppSettings.darkMode ? (color ^ 0xFFFFFF) : color);
        }

        AnnotationPieMenu menu = this.toolbarController;
        if (start) {
            menu.crescendoColorItem.setSwatchColor(color);
            menu.crescendoColorItem.setSwatchColor(color);
            if (menu.pieMenu.getCurrentMenu() == menu.crescendoColorItem.childGroup) {
                menu.pieMenu.invalidate();
            }
        } else {
            menu.decrescendoColorItem.setSwatchColor(color);
            menu.decrescendoColorItem.setSwatchColor(color);
            if (menu.pieMenu.getCurrentMenu() == menu.decrescendoColorItem.childGroup) {
                menu.pieMenu.invalidate();
            }
        }
    }

    public final void setOutlined(boolean outlined) {
        this.refreshPendingItem();
        this.textTool.outlined = outlined;
        AnnotationPieMenu menu = this.toolbarController;
        menu.borderItem.checked = outlined;
        if (menu.pieMenu.getCurrentMenu() == menu.fontSettingsItem.childGroup) {
            menu.pieMenu.invalidate();
        }
        TextLabel label = this.textTool.activeAnnotation;
        // The label is changed and marked dirty only when its stroke state differs from the
        // requested one.
        if (label != null && outlined != label.hasStroke) {
            this.dirty = true;
            if (outlined != label.hasStroke) {
                label.hasStroke = outlined;
                label.modified = true;
            }
            label.updateLayout(true, outlined);
            layoutTextEditor(false);
            this.invalidatePageAnnotations(this.textTool.activeAnnotation.page);
        }

    }

    /**
     * Saves the pending pages of each song in one database transaction. It then deletes stamp
     * files that are no longer referenced, and clears audio stamps on the pages that were saved.
     */
    public final void cleanupStampFiles(SparseArray annotationGroups, SparseBooleanArray pageFilter, Setlist setlist, boolean pageFiltered) {
        if (annotationGroups != null && annotationGroups.size() > 0) {
            final SparseArray savedPages = new SparseArray<>();
            final SheetsApplication application = this.activity;
            // When the database is missing it is reloaded once; if it is still missing, the whole
            // save counts as failed.
            if (application.database == null) {
                application.reload(false);
            }

            final SongRepository db = application.database;
            boolean fail = db == null;
            if (db != null) {
                db.beginTransaction();
            }
            for (int i = 0; i < annotationGroups.size(); ++i) {
                PageAnnotations col = (PageAnnotations) annotationGroups.valueAt(i);
                BeatCounter ids = col.ids;
                // Pages that are not pending are saved only when filtering is on and the page
                // still has unsaved edits.
                if (!col.modified) {
                    if (!pageFiltered) {
                        continue;
                    }
                    if (!hasPendingAnnotations(col.pageIndex, false)) {
                        continue;
                    }
                }

                SparseBooleanArray pages = (SparseBooleanArray) savedPages.get(col.song.id);
                if (pages == null) {
                    pages = new SparseBooleanArray();
                    savedPages.append(col.song.id, pages);
                }

                // Each page of a song is saved at most once; a repeated entry for the same page
                // only has its pending flag cleared.
                if (pages.get(col.pageIndex)) {
                    col.modified = false;
                } else {
                    pages.append(col.pageIndex, true);
                    // A song index absent from pageFilter counts as included.
                    if (!pageFiltered || pageFilter.get(col.songIndex, true)) {
                        Song song = setlist.getSong(col.songIndex);
                        Anchor anchor = song.getAnchor(col.pageIndex);
                        if (pageFiltered && anchor.file.isSplit()) {
                            // Drop annotations that are not meant to be stored
                            for (Object o : (ArrayList) col.layers.layers) {
                                AnnotationGroup group = (AnnotationGroup) o;
                                int size = group.annotations.size();
                                // After a removal the index and size both step back, so the
                                // element that shifted into this slot is not skipped.
                                for (int idxCounter = 0; idxCounter < size; ++idxCounter) {
                                    if (!group.getAnnotation(idxCounter).persisted) {
                                        group.removeAt(idxCounter);
                                        --idxCounter;
                                        --size;
                                    }
                                }
                            }
                        }

                        SongRepository repository = application.database;
                        if (repository != null && repository.saveDrawAnnotations(song, col.pageIndex, ids, col.layers)) {
                            application.database.touchSongModified(song);
                            // After a successful save, the id list is rebuilt from exactly the
                            // annotations that were written.
                            ids.size = 0;
                            for (Object o : (ArrayList) col.layers.layers) {
                                for (Object o1 : ((AnnotationGroup) o).annotations) {
                                    ids.add(((Annotation2) o1).id);
                                }
                            }
                        } else {
                            fail = true;
                        }
                    }
                    // Pending is cleared even when the save failed, so the same page is not
                    // retried within this call.
                    col.modified = false;
                }
            }

            final SongRepository database = application.database;
            if (database != null) {
                // The transaction is committed only if every save succeeded; otherwise it is
                // rolled back.
                database.endTransactionSafely(!fail);
            }

            if (fail) {
                this.handler.sendEmptyMessage(1);
            }

            if (this.deletedStampFiles.size() > 0 && application.database != null) {
                final ArrayList stampList = SymbolLibrary.getInstance().getGroup(4);
                for (Object o : this.deletedStampFiles) {
                    final String filename = (String) o;
                    int stampAnnotationCount;
                    final String[] selectionArgs = new String[1];
                    selectionArgs[0] = filename;
                    final SongRepository repository = application.database;

                    try (Cursor cursor = repository.database.query("StampAnnotations", new String[]{"Id"},
                            "FilePath = ?", selectionArgs, null, null, null)) {
                        stampAnnotationCount = cursor.getCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                        stampAnnotationCount = 0;
                    }

                    // A stamp file is deleted only when no database row references it and no
                    // loaded or in-use stamp uses that name. Its cache entry is dropped before the
                    // file is deleted.
                    if (stampAnnotationCount == 0) {
                        boolean keep = false;
                        for (Object o2 : stampList) {
                            StampInfo stampInfo = (StampInfo) o2;
                            if ((stampInfo.isImageFile() || stampInfo.isSvgFile()) && filename.equals(stampInfo.value)) {
                                keep = true;
                                break;
                            }
                        }
                        if (!keep) {
                            String path = StoragePaths.storageDir + "/stamps/" + filename;
                            ((HashMap) ClosureTask.instance.data).remove(path);
                            final File stampFile = new File(path);
                            FileHelper.deleteFile(stampFile);
                        }
                    }
                }
            }

            if (application.audioPlayer != null) {
                final AudioController player = application.audioPlayer;
                if (player.enabled && player.connected && player.connection != null && player.syncAnnotations) {
                    final SparseBooleanArray modifiedPages = new SparseBooleanArray();
                    for (int k = 0; k < annotationGroups.size(); ++k) {
                        final PageAnnotations annotations = (PageAnnotations) annotationGroups.valueAt(k);
                        final SparseBooleanArray savedSet = (SparseBooleanArray) savedPages.get(annotations.song.id);
                        // Each song is handled once, and only songs that had pages saved above.
                        if (savedSet == null || modifiedPages.get(annotations.song.id)) {
                            continue;
                        }
                        for (int l = 0; l < annotations.song.pageCount; ++l) {
                            if (savedSet.get(l)) {
                                application.audioPlayer.sendSongUpdate(annotations.song, l, null);
                            }
                        }
                        modifiedPages.put(annotations.song.id, true);
                    }
                }
            }
        }
    }

    public final void removeStamp(final ToolPreset annotation) {
        // The index is taken before removal, because the adapter and the pie slots are updated by
        // position.
        final int index = this.actions.indexOf(annotation);
        if (annotation.id == this.activeLayer) {
            this.activeLayer = -1;
        }

        if (this.annotationCommandBar != null) {
            final DragItemAdapter actionsAdapter = (DragItemAdapter)this.annotationCommandBar.favoritesList.getAdapter();
            actionsAdapter.removeItem(index);
        }

        AnnotationPieMenu menu = this.toolbarController;
        menu.removeRecentAnnotation(annotation, index);
        this.actions.remove(annotation);
        AnnotationEditor editor = menu.host;
        PieItem[] items = menu.recentItems;
        // Only the first 8 favorites occupy pie slots, so a removal past them leaves the slots
        // unchanged.
        if (index < 8) {
            // Shift the remaining favorites into the freed pie slots
            int min = Math.min(8, editor.actions.size());
            for (int i = index; i < min; i++) {
                ToolPreset favorite = (ToolPreset) editor.actions.get(i);
                items[i].setIcon(menu.loadAnnotationIcon(favorite));
                items[i].setSwatchColor(favorite.color);
                items[i].setValue(String.valueOf(favorite.borderWidth));
                items[i].title = menu.annotationName(favorite);
                // Favorites with a luminance of about 0.65 or more get dark label text.
                items[i].setDarkText(androidx.core.graphics.ColorUtils.calculateLuminance(favorite.color) >= 0.6499999761581421);
            }
            // Slots left over after the shift are disabled, as the menu builds its empty slots.
            for (; min < 8; min++) {
                items[min].enabled = false;
            }
            if (menu.pieMenu.getCurrentMenu() == menu.favoritesItem.childGroup) {
                menu.pieMenu.invalidate();
            }
        }

        // The favorites list is saved after every removal; a parser configuration error is only
        // logged.
        try {
            ToolPreset.save(this.getActivityContext(), this.actions);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    public final void setLineWidth2(final int height) {
        this.refreshPendingItem();
        this.annotationStore.height = height;
        AnnotationPieMenu menu = this.toolbarController;
        menu.crescendoHeightItem.setValue(String.valueOf(height));
        menu.decrescendoHeightItem.setValue(String.valueOf(height));
        // The pie is redrawn only when a start or end colour submenu, where the height labels
        // appear, is showing.
        if (menu.pieMenu.getCurrentMenu() != menu.crescendoColorItem.childGroup && menu.pieMenu.getCurrentMenu() != menu.decrescendoColorItem.childGroup) {
            return;
        }
        menu.pieMenu.invalidate();
    }

    public final void setBold(boolean bold) {
        refreshPendingItem();
        this.textTool.bold = bold;

        int style = TextLabel.combineFlags(bold, this.textTool.italic);
        this.textTool.typeface = DirectiveParser.createTypeface(getActivityContext(), this.textTool.fontFamily, style);
        this.textTool.paint.setTypeface(this.textTool.typeface);
        AnnotationPieMenu menu = this.toolbarController;
        menu.boldItem.checked = bold;
        if (menu.pieMenu.getCurrentMenu() == menu.textItem.childGroup) {
            menu.pieMenu.invalidate();
        }
        // The selected label changes only when its bold state differs from the requested one.
        if (this.textTool.activeAnnotation != null && this.textTool.activeAnnotation.typeface.isBold() != bold) {
            this.dirty = true;
            TextLabel label = this.textTool.activeAnnotation;
            int labelStyle = label.fontStyle = TextLabel.combineFlags(bold, label.typeface.isItalic());
            Typeface typeface = label.typeface = DirectiveParser.createTypeface(SheetsApplication.instance.activity, label.fontWeight, labelStyle);
            label.textPaint.setTypeface(typeface);
            // A label with no maximum width is measured again in full; otherwise only its line
            // height is refreshed.
            if (label.contentWidth == 0) {
                label.measureFirstLine();
            } else {
                label.lineHeight = label.textPaint.getFontMetrics(null);
            }
            label.updateLayout(true, false);
            label.modified = true;
            this.editText.setTypeface(this.textTool.activeAnnotation.typeface);
            this.layoutTextEditor(false);
            this.invalidatePageAnnotations(this.textTool.activeAnnotation.page);
        }

    }

    /**
     * Writes the image annotations (type 7) and text annotations (type 8) of each section into the
     * PDF page. Each one is removed from its group afterwards, so it is not drawn twice.
     */
    public final void embedSnippings(final PageAnnotations ann, final float height, final com.radaee.pdf.Document doc, final Page page0) {
        final HostActivity mHostActivity = this.getActivityContext();
        for (Object section : (ArrayList) ann.layers.layers) {
            AnnotationGroup group = (AnnotationGroup) section;
            for (int index = 0; index < group.annotations.size(); index++) {
                Annotation2 embAnnot = group.getAnnotation(index);
                int type = embAnnot.type;
                if (type == 7 || type == 8) {
                    if (type == 7) {
                        ImageAnnotation img = (ImageAnnotation) embAnnot;
                        Bitmap bitmap = img.image.copy(Bitmap.Config.ARGB_8888, true);
                        // In dark mode the copy is inverted, so the embedded image matches the
                        // colours shown on screen.
                        if (AppSettings.darkMode) {
                            PdfLibrary.invertColors(bitmap, bitmap.getWidth(), bitmap.getHeight());
                        }

                        RectF bounds = img.bounds;
                        float t = bounds.left;
                        float l = bounds.top;
                        float r = bounds.right;
                        float b = bounds.bottom;
                        ImageRef ref = doc.x(bitmap, true);
                        // PDF y runs upward from the bottom, so top and bottom are flipped against
                        // the page height. For example, a height of 800 with top 100 and bottom
                        // 300 gives 500 to 700.
                        float[] rect_new = new float[]{t, height - b, r, height - l};
                        if (ref == null || !page0.B(ref, rect_new) || !doc.E()) {
                            AppUtils.showSnackbarMessage(mHostActivity, this.documentModel2.container.getRootView(), mHostActivity.getString(R.string.error_embed_snipping), 1);
                        }
                        // The annotation is removed even when embedding failed; only the message
                        // reports the failure.
                        group.removeAt(index);
                        --index;
                    } else {
                        ScaledAnnotation tb = (ScaledAnnotation) embAnnot;
                        float scaleX;
                        // Annotations with a fixed width use their rectangle unscaled.
                        if (tb.fixedWidth > 0) {
                            scaleX = 1.0F;
                        } else {
                            scaleX = tb.zoom;
                        }

                        float scaleY;
                        if (tb.fixedWidth > 0) {
                            scaleY = 1.0F;
                        } else {
                            scaleY = tb.zoomY;
                        }

                        int idx1 = PageWriter.withAlpha(tb.getAlpha(), tb.strokeColor);
                        int idx2;
                        // A fill colour of 0 (no fill) is passed through as 0 instead of being
                        // given the opacity.
                        if (tb.fillColor == 0) {
                            idx2 = 0;
                        } else {
                            idx2 = PageWriter.withAlpha(tb.getAlpha(), tb.fillColor);
                        }

                        float line_width = tb.strokeWidth;
                        RectF rectF = tb.bounds;
                        float t = rectF.left;
                        float l = rectF.top;
                        float r = rectF.right;
                        float[] rect = new float[]{t / scaleX, height - rectF.bottom / scaleY, r / scaleX, height - l / scaleY};
                        if (page0.I(rect, line_width / scaleX, idx1, idx2) && tb.penMode == 3) {
                            AnnotationRenderer sse = page0.N(page0.O() - 1);
                            // Dash lengths scale with the line width. For example, a width of 2
                            // gives a 9.4 dash and a gap of about 3.4.
                            float dashLength = tb.strokeWidth * 4.7F;
                            float[] rect_list = new float[]{dashLength, 0.36170214F * dashLength};
                            Page.z(((Page) sse.page).a, sse.handle, rect_list);
                        }

                        group.removeAt(index);
                        --index;
                    }
                }
            }
        }

    }

    /**
     * Sets underline for new text and for the selected label, if there is one.
     */
    public final void setUnderline(boolean underline) {
        refreshPendingItem();
        TextSettings tool = this.textTool;
        tool.underline = underline;
        AnnotationPieMenu toolbar = toolbarController;
        toolbar.underlineItem.checked = underline;
        // The toolbar only redraws when the text format submenu is the one open, because other
        // menus do not show this item.
        if (toolbar.pieMenu.getCurrentMenu() == toolbar.fontSettingsItem.childGroup) {
            toolbar.pieMenu.invalidate();
        }
        TextLabel label = tool.activeAnnotation;
        if (label != null) {
            boolean current = label.underline;
            // Nothing is flagged or redrawn when the label already has this value, so repeat calls
            // do not mark it modified.
            if (current != underline) {
                dirty = true;
                label.modified |= underline != current;
                label.underline = underline;
                invalidatePageAnnotations(label.page);
            }
        }
    }

    /**
     * Offers to write the current page's annotations for the current song only. The all-songs,
     * all-pages and merge options are turned off.
     */
    public final void showWriteAnnotationsDialog() {
        Context context = getActivityContext();
        ReaderController reader = this.documentModel2;
        PlaybackState songPosition = reader.viewState;
        Song song = songPosition.currentSong;
        int page = songPosition.currentPage;
        // With no song, or no page for the current song page, an export error is shown and no
        // dialog opens.
        if (song != null && song.getAnchor(songPosition.pageInSong) != null) {
            int songPage = reader.viewState.pageInSong;
            EditorAction callback = new EditorAction(page, 0, this);
            WriteAnnotationsDialog dialog = new WriteAnnotationsDialog(context, R.layout.write_annotations_dialog);
            dialog.showAllSongsOption = false;
            dialog.showAllPagesOption = false;
            dialog.showMergeOption = false;
            dialog.listener = callback;
            dialog.songPage = songPage;
            dialog.song = song;
            dialog.show();
            return;
        }
        AppUtils.showError(context, context.getString(R.string.errorExportingAnnotations), null);
    }

    /**
     * Mode 0 checks the fill item, 1 filled-with-outline, and 2 outline. Only mode 2 strokes the
     * paint; 0 and 1 both fill. Any other value changes the paint but checks no toolbar item.
     */
    public final void setDrawMode(int mode) {
        EraserSettings brush = this.annotationRenderer;
        brush.mode = mode;
        ((Paint) brush.eraserPaint).setStyle(mode == 2 ? Paint.Style.STROKE : Paint.Style.FILL);
        brush.update();
        AnnotationPieMenu toolbar = toolbarController;
        if (mode == 0) {
            PieItem item = toolbar.tapEraserItem;
            item.checked = true;
            toolbar.pieMenu.selectItem(item);
        } else if (mode == 1) {
            PieItem item = toolbar.drawBoxEraserItem;
            item.checked = true;
            toolbar.pieMenu.selectItem(item);
        } else if (mode == 2) {
            PieItem item = toolbar.dragEraserItem;
            item.checked = true;
            toolbar.pieMenu.selectItem(item);
        }
        // Stroke width is disabled only for mode 1.
        toolbar.eraserSizeItem.enabled = mode != 1;
        if (toolbar.pieMenu.getCurrentMenu() == toolbar.shapesItem.childGroup) {
            toolbar.pieMenu.invalidate();
        }
    }

    /**
     * Rebuilds the tool typeface from the current bold flag and the new italic flag, so bold is
     * kept when italic is toggled.
     */
    public final void setItalic(boolean italic) {
        refreshPendingItem();
        TextSettings tool = this.textTool;
        tool.italic = italic;
        int style = TextLabel.combineFlags(tool.bold, italic);
        tool.typeface = DirectiveParser.createTypeface(getActivityContext(), tool.fontFamily, style);
        tool.paint.setTypeface(tool.typeface);
        AnnotationPieMenu toolbar = toolbarController;
        toolbar.italicItem.checked = italic;
        if (toolbar.pieMenu.getCurrentMenu() == toolbar.fontItem.childGroup) {
            toolbar.pieMenu.invalidate();
        }
        TextLabel label = tool.activeAnnotation;
        // The selected label is compared by its typeface's italic flag, not by a stored boolean,
        // and it keeps its own bold setting.
        if (label != null && label.typeface.isItalic() != italic) {
            dirty = true;
            TextLabel selected = tool.activeAnnotation;
            int labelStyle = selected.fontStyle = TextLabel.combineFlags(selected.typeface.isBold(), italic);
            Typeface labelTypeface = selected.typeface = DirectiveParser.createTypeface(SheetsApplication.instance.activity, selected.fontWeight, labelStyle);
            selected.textPaint.setTypeface(labelTypeface);
            // Size mode 0 recomputes the label size from the font. Other modes keep the size and
            // only refresh the line height.
            if (selected.version == 0) {
                selected.measureFirstLine();
            } else {
                selected.lineHeight = selected.textPaint.getFontMetrics(null);
            }
            selected.updateLayout(true, false);
            selected.modified = true;
            // The inline editor gets the same typeface and is moved again so the text being typed
            // lines up with the re-laid label.
            Typeface editTypeface = tool.activeAnnotation.typeface;
            editText.setTypeface(editTypeface);
            layoutTextEditor(false);
            invalidatePageAnnotations(tool.activeAnnotation.page);
        }
    }

    /**
     * Runs only when AppSettings.preserveZoom is set and a position is loaded. It records the
     * Boox state, forces Boox mode 1, and carries the page zoom into editing.
     */
    public final void applyZoomToAnnotations() {
        if (AppSettings.preserveZoom) {
            ReaderController reader = this.documentModel2;
            if (reader.viewState.isReady()) {
                booxWasEnabled = BooxFlags.isEnabled();
                BooxFlags.mode = 1;
                int page = reader.viewState.currentPage;
                PageView displayedView;
                float zoom;
                // Only view mode 2 supplies a real zoom from the displayed view. Every other mode
                // counts as 1.0, so no zoom task is queued.
                if (reader.viewMode == 2 && (displayedView = reader.pagesView.getDisplayedView()) != null) {
                    zoom = displayedView.getZoom();
                } else {
                    zoom = 1.0F;
                }
                reader.prepareForEditing(true);
                RenderWorker registry = reader.renderScheduler;
                TaskHolder holder = (TaskHolder) registry.taskHolder;
                // The task holder is created lazily and then reused, and this editor becomes its
                // listener each time.
                if (holder == null) {
                    holder = new TaskHolder();
                    registry.taskHolder = holder;
                }
                holder.editor = this;
                if (zoom != 1.0F) {
                    PagedSheetView pager = reader.pagesView;
                    ZoomTask task = new ZoomTask(this, page, zoom);
                    SparseArray tasks = pager.zoomTasks;
                    ArrayList list = (ArrayList) tasks.get(page);
                    // A zoom task is added only if an equal task is not already queued for the
                    // page, so repeated calls do not stack duplicates.
                    if (list == null || !list.contains(task)) {
                        if (list == null) {
                            list = new ArrayList<>();
                            tasks.put(page, list);
                        }
                        list.add(task);
                    }
                    reader.pagesView.applyPendingZoom();
                }
                reader.refreshAll();
            }
        }
    }

    /**
     * The stored width is in dp and the paint width in pixels. For example, width 3 at density 2.0
     * gives a 6 px stroke.
     */
    public final void setStrokeWidth2(int width) {
        EraserSettings brush = this.annotationRenderer;
        brush.size = width;
        ((Paint) brush.eraserPaint).setStrokeWidth(width * AppSettings.density);
        AnnotationPieMenu toolbar = toolbarController;
        toolbar.eraserSizeItem.setValue(String.valueOf(width));
        if (toolbar.pieMenu.getCurrentMenu() == toolbar.shapesItem.childGroup) {
            toolbar.pieMenu.invalidate();
        }
    }

    /**
     * The toolbar shows the requested value with two decimals in Locale.US, so 1.5 appears as "
     * 1.50" whatever the device locale.
     */
    public final void setLineSpacing(float spacing) {
        refreshPendingItem();
        TextSettings tool = this.textTool;
        tool.lineSpacing = spacing;
        AnnotationPieMenu toolbar = toolbarController;
        String text = String.format(Locale.US, "  %.2f", Float.valueOf(spacing));
        toolbar.lineSpacingItem.setValue(text);
        if (toolbar.pieMenu.getCurrentMenu() == toolbar.fontSettingsItem.childGroup) {
            toolbar.pieMenu.invalidate();
        }
        TextLabel label = tool.activeAnnotation;
        if (label != null && Float.compare(label.lineSpacing, spacing) != 0) {
            dirty = true;
            TextLabel selected = tool.activeAnnotation;
            // The label value is clamped to 0.5 to 5.0, but the tool and the EditText get the
            // unclamped value.
            selected.lineSpacing = Math.max(0.5F, Math.min(spacing, 5.0F));
            tool.activeAnnotation.updateLayout(true, false);
            TextView view = editText;
            // Keeps the EditText's extra spacing and changes only the multiplier.
            view.setLineSpacing(view.getLineSpacingExtra(), spacing);
            layoutTextEditor(false);
            invalidatePageAnnotations(tool.activeAnnotation.page);
        }
    }

    /**
     * Enters annotation editing mode. It does nothing unless there is an activity, editing and
     * animation are off, at least 500 ms have passed since the last touch, and a setlist is
     * loaded. It also needs a current song, but that is checked only after caches and view state
     * have already been reset.
     */
    public final void startEditing(PageView pageView) {
        Activity currentActivity = getActivityContext();
        if (currentActivity != null && !enabled && !animationRunning && Clock.now() - lastTouchTime >= 500L
                && (Setlist) this.documentModel2.viewState.setlist != null) {
            // Tool colours are rebuilt only when night mode changed since the last run or the
            // colours were marked dirty.
            if (nightModeApplied != AppSettings.nightMode || this.colorsDirty) {
                penTool.updateColors();
                brushState.updateColors();
                textTool.updateColors();
                this.fontStyle.updateColors();
                colorSettings.updateColors();
                eraseOptions.updateColors();
                ellipseTool.updateColors();
                arrowTool.updateColors();
                CrescendoSettings store = this.annotationStore;
                // Night mode inverts the RGB part of the colour and keeps its alpha
                Paint primaryPaint = (Paint) store.crescendoPaint;
                boolean nightMode = AppSettings.nightMode;
                int primaryColor = store.crescendoColor;
                // XOR with 0xffffff flips the red, green and blue bytes and keeps alpha. For
                // example, 0xFF000000 (opaque black) becomes 0xFFFFFFFF (opaque white).
                primaryPaint.setColor(nightMode ? primaryColor ^ 0xffffff : primaryColor);
                Paint secondaryPaint = (Paint) store.decrescendoPaint;
                boolean secondaryNightMode = AppSettings.nightMode;
                int secondaryColor = store.decrescendoColor;
                secondaryPaint.setColor(secondaryNightMode ? secondaryColor ^ 0xffffff : secondaryColor);
                this.annotationRenderer.update();
                AnnotationPieMenu toolbar = toolbarController;
                if (toolbar != null) {
                    AnnotationPopup popup = toolbar.stampPopup;
                    if (popup != null) {
                        StampBoardController preview = popup.controller;
                        preview.preview.color = preview.host.fontStyle.getTintColor();
                    }
                }
                // -1 is opaque white and -16777216 is opaque black.
                this.annotationSource.paintHandle.setColor(AppSettings.nightMode ? -1 : -16777216);
                nightModeApplied = AppSettings.nightMode;
                this.colorsDirty = false;
            }
            this.annotationSource.resetStroke();
            this.documentModel2.pagesView.stopScrollers();
            dirty = false;
            pendingAction = null;
            annotationList.clear();
            annotationsById.clear();
            // documentCache is cleared under its own lock because other threads may use it.
            synchronized (documentCache) {
                documentCache.clear();
            }
            ReaderController reader = this.documentModel2;
            // The page position and zoom at the start of editing are saved. If the page view is
            // missing, the defaults are 0, 0 and zoom 1.
            PageView currentPage = reader.getPageView(activePage = reader.viewState.currentPage);
            if (currentPage != null) {
                startLeft = currentPage.getLeft();
                startTop = currentPage.getTop();
                startZoom = currentPage.getZoom();
            } else {
                startLeft = 0;
                startTop = 0;
                startZoom = 1.0F;
            }
            StampSettings fontState = this.fontStyle;
            // A negative font id means the font is not resolved yet. Type 2 looks up a custom font
            // by file and name. Type 0 searches with category 3, and every other type with
            // category 4.
            if (fontState.fontIndex < 0L) {
                int fontType = fontState.fontType;
                if (fontType == 2) {
                    SymbolLibrary lookup = SymbolLibrary.getInstance();
                    StampSettings state = this.fontStyle;
                    String fontName = state.fontName;
                    fontState.fontIndex = lookup.findCustomFont(state.fontFile, fontName);
                } else if (fontType == 0) {
                    fontState.fontIndex = SymbolLibrary.getInstance().findCodeIdInGroup(3, this.fontStyle.fontName);
                } else {
                    fontState.fontIndex = SymbolLibrary.getInstance().findCodeIdInGroup(4, this.fontStyle.fontName);
                }
            }
            PlaybackState songPosition = this.documentModel2.viewState;
            if (songPosition.currentSong != null) {
                // Number every page of the setlist and stamp that number on its annotations
                ArrayList songs = ((Setlist) songPosition.setlist).songs;
                int songCount = songs.size();
                int runningPage = 0;
                for (int songIndex = 0; songIndex < songCount; songIndex++) {
                    ArrayList layouts = ((Song) songs.get(songIndex)).anchors;
                    int layoutCount = layouts.size();
                    for (int layoutIndex = 0; layoutIndex < layoutCount; layoutIndex++) {
                        AnnotationList layer = ((Anchor) layouts.get(layoutIndex)).annotations;
                        if (layer != null) {
                            ArrayList groups = (ArrayList) layer.layers;
                            int groupCount = groups.size();
                            for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                                AnnotationGroup group = (AnnotationGroup) groups.get(groupIndex);
                                group.page = runningPage;
                                ArrayList items = group.annotations;
                                int itemCount = items.size();
                                for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                                    ((Annotation2) items.get(itemIndex)).page = runningPage;
                                }
                            }
                        }
                        runningPage++;
                    }
                }
                // Fixed scratch buffers for the geometry of editing, allocated once per editing
                // session. The matrix is 2 by 2.
                CurveFitter style = new CurveFitter();
                style.tangentA = new float[2];
                style.tangentB = new float[2];
                style.output = new float[4096];
                style.work = new float[1024];
                style.sums = new float[2];
                style.curvePoint = new float[2];
                style.firstDeriv = new float[2];
                style.secondDeriv = new float[2];
                int[] dimensions = new int[2];
                dimensions[1] = 2;
                dimensions[0] = 2;
                style.matrix = (float[][]) Array.newInstance(float.class, dimensions);
                style.spareBuffer = new float[2];
                style.curve = new float[8];
                style.derivA = new float[6];
                style.derivB = new float[4];
                style.basisA = new float[2];
                style.basisB = new float[2];
                style.reserveBuffer = new float[2];
                style.params = new float[128];
                annotationStyle = style;
                baseScale = 1;
                enabled = true;
                currentSelection = null;
                pageSelections.clear();
                ReaderToolbar overlay = this.documentModel2.overlay;
                // The overlay's toolbar and pan state are saved before they are hidden, so they
                // can be restored when editing ends.
                overlay.savedToolbarVisible = overlay.bottomBarVisible;
                overlay.editLocked = true;
                ReaderController overlayReader = overlay.controller;
                overlay.savedPanState = overlayReader.pagesView.isPanningActive();
                overlay.autoHideTimer.cancel();
                overlay.headerView.setVisibility(8);
                CommandBar commandBar = overlay.commandBar;
                boolean hadCommandBar = commandBar != null;
                overlay.commandBarWasShown = hadCommandBar;
                if (hadCommandBar) {
                    commandBar.hidePanel();
                }
                // Hidden toolbars are hidden fully. Visible ones are collapsed instead.
                if (!overlay.bottomBarVisible) {
                    overlay.hideToolbars();
                } else {
                    overlay.collapseToolbars(true);
                }
                if (Settings2.displayMode == 1) {
                    overlayReader.pagesView.centerContent();
                }
                overlay.pageCountView.setVisibility(8);
                // When the flag is set and the view is not in mode 0, the reader switches to a
                // paged scroll view. It then returns to the page that was touched, if one was
                // passed in.
                if (Settings.forceSinglePage) {
                    ReaderController readerView = this.documentModel2;
                    if (readerView.viewMode != 0) {
                        switchedToScrollView = true;
                        readerView.swapView(new PagedScrollView(currentActivity), Settings.singlePageScaleMode);
                        if (pageView != null) {
                            int absolutePage = pageView.getAbsolutePage();
                            this.documentModel2.goToPage(absolutePage, false);
                        }
                    }
                }
                this.documentModel2.pagesView.setAllowScrollDownFromTop(true);
                // One undo stack is kept across sessions and reset. A new one holds this editor
                // only through a weak reference.
                CommandHistory undo = this.selectionState;
                if (undo != null) {
                    undo.clearHistory();
                } else {
                    HistoryEditor listener = new HistoryEditor();
                    listener.editorRef = new WeakReference<>(this);
                    this.selectionState = new CommandHistory(listener);
                }
                ((ViewGroup) this.documentModel2.container.getParent()).addView(editBarParent);
                // -1 is MATCH_PARENT, so the edit container fills its parent.
                editBarParent.getLayoutParams().width = -1;
                editBarParent.getLayoutParams().height = -1;
                SparseArray<PageView> childViews = this.documentModel2.pagesView.getChildViews();
                // Annotations are loaded for every page view that is already built, not only the
                // current page.
                for (int i = 0; i < childViews.size(); i++) {
                    PageData pageData = childViews.valueAt(i).getPageData();
                    Song song = pageData.song;
                    if (song != null) {
                        Anchor layout = song.getAnchor(pageData.relativePage);
                        loadPageAnnotations(pageData.song, layout, pageData.absolutePage, false);
                    }
                }
                ViewGroup container = editBarParent;
                View bar = this.overlayView;
                // The undo and redo bar is inflated once. On later sessions it is added again, or
                // shown as a command bar at its saved position if that is how it was last shown.
                if (bar == null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) (this.overlayView = getActivityContext().getLayoutInflater()
                            .inflate(R.layout.undo_redo_bar, container).findViewById(R.id.undoRedoLayout)).getLayoutParams();
                    // Gravity 83 is bottom plus left. Margins are 30 dp, so 60 px at density 2.0.
                    layoutParams.gravity = 83;
                    layoutParams.bottomMargin = layoutParams.leftMargin = (int) (AppSettings.density * 30.0F);
                    (this.undoButton = (TintableImageButton) this.overlayView.findViewById(R.id.btnUndo))
                            .setOnClickListener(new EditorClickAction(this, 4));
                    this.undoButton.setOnLongClickListener(new EditorLongClickAction(this, 0));
                    (highlightButton = (TintableImageButton) this.overlayView.findViewById(R.id.btnRedo))
                            .setOnClickListener(new EditorClickAction(this, 5));
                    // Undo and redo start disabled at 30% opacity because the undo stack is empty
                    // at this point.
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
                    int savedX = anchorX;
                    if (savedX != Integer.MIN_VALUE) {
                        showCommandBar(savedX, anchorY);
                    } else {
                        showCommandBar();
                    }
                }
                editBarParent.addView(toolbarController.pieMenu);
                if (!Settings.showMiniToolbar) {
                    this.pageLayout.inflateToolbar();
                    refreshHandleSizes();
                } else {
                    ensureMiniToolbar();
                }
                // Each popup reopens only if it exists, and its flag is cleared only when it is
                // shown, so a missing popup is retried next session.
                if (reopenPrimaryPopup) {
                    CommandBar popup = toolbarController.stampPopup;
                    if (popup != null) {
                        popup.showPanel();
                        reopenPrimaryPopup = false;
                    }
                }
                if (reopenSecondaryPopup) {
                    CommandBar popup = toolbarController.favoritesPopup;
                    if (popup != null) {
                        popup.showPanel();
                        reopenSecondaryPopup = false;
                    }
                }
                if (this.reopenNavigator) {
                    PageNavigator navigatorBar = this.pageNavigator;
                    if (navigatorBar != null) {
                        navigatorBar.showPanel();
                        this.reopenNavigator = false;
                    }
                }
                for (int i = 0; i < childViews.size(); i++) {
                    PageView child = childViews.valueAt(i);
                    PageLayoutManager childReader = child.settings;
                    // A page gets an annotation overlay only once, and only when its reader has an
                    // annotation editor; the overlay then draws the annotations instead of the page.
                    if (child.overlayView == null && childReader.getSelectionHelper() != null) {
                        child.addView(child.overlayView = new DrawingOverlayView(childReader.getActivity(), childReader.getSelectionHelper(), child));
                        child.drawPending = false;
                    }
                    child.drawAnnotations = child.showAnnotations;
                }
                scheduleAutoHide();
                scheduleDelayedHide();
                // An S Pen connection failure turns S Pen support off for the object instead of
                // stopping edit mode.
                try {
                    HostActivity activityRef = getActivityContext();
                    if (penSupported) {
                        SPenRemoteConnector manager = remoteConnector;
                        if (manager != null && !manager.bound) {
                            manager.connect(activityRef, new SpenSession(this, activityRef));
                        }
                    }
                } catch (Exception e) {
                    penSupported = false;
                    remoteConnector = null;
                }
                applyZoomToAnnotations();
                PieMenu menuView = toolbarController.pieMenu;
                // The display size is read again so the toolbar layout matches the current
                // orientation.
                menuView.windowManager.getDefaultDisplay().getSize(menuView.displaySize);
                menuView.recalculateLayout();
                if (Settings.showPageArrows) {
                    setNavArrowsVisible(true);
                }
                instance = this;
                PageNavigator navigator = this.pageNavigator;
                if (navigator != null) {
                    navigator.refreshPageData(true);
                    PageNavigator followingNavigator = this.pageNavigator;
                    if (followingNavigator.followsPage) {
                        ReaderController navigatorReader = this.documentModel2;
                        int viewMode = navigatorReader.viewMode;
                        // The navigator follows the current page only in view modes other than 0
                        // and 1.
                        if (viewMode != 0 && viewMode != 1) {
                            followingNavigator.showPage(navigatorReader.viewState.currentPage, true);
                        }
                    }
                }
                this.pageLayout.worker.start();
                this.documentModel2.pagesView.setIsPanning(this.currentMode == 7);
                if (Settings.nudgeWindowWasShown) {
                    // The nudge window is created once at 70% of screen width and 40% of screen
                    // height. For example, 1000x2000 gives 700, 800. It is shown only in mode 0.
                    if (this.activeTool == null) {
                        RelativeLayout layout = (RelativeLayout) currentActivity.getLayoutInflater()
                                .inflate(R.layout.nudge_window, editBarParent).findViewById(R.id.nudge_window_layout);
                        ZoomController nudgeWindow = new ZoomController(this, layout);
                        this.activeTool = nudgeWindow;
                        ZoomController.Position nudgePosition = nudgeWindow.position;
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
                        nudgeBar.showPanel();
                    } else {
                        nudgeBar.hidePanel();
                    }
                }
                // The ready callback is registered only when the flag is set, there is no external
                // display, and editing is still active.
                if (Settings.restoreOnReady && !Settings2.externalDisplay && enabled) {
                    this.documentModel2.pagesView.addPendingRunnable(new DelayedRunnable2(this, 3));
                }
                TouchInterceptLayout editBar = editBarParent;
                editBar.downAction = new DelayedRunnable2(this, 4);
                editBar.upAction = new DelayedRunnable2(this, 5);
                return;
            }
        }
    }

    /**
     * Returns the factor that converts page coordinates to annotation coordinates. It returns 1
     * when the page has no annotation set.
     */
    public final float getPageScaleFactor(Annotation2 annotation) {
        PageData pageData = documentModel2.getPageDataAt(annotation.page);
        PageAnnotations annotations = (PageAnnotations) pageAnnotations.get(annotation.page);
        float factor = 1.0F;
        if (annotations != null) {
            float scale = annotations.scale;
            // A scale of 0 means not yet computed. resetViews sets it to 0 so it is calculated
            // again after a layout change.
            if (scale == 0.0F) {
                scale = computeScale(pageData);
                annotations.scale = scale;
            }
            // Example: a page scale of 2 gives a factor of 0.5.
            factor = 1.0F / scale;
        }
        return factor;
    }

    public final void setLineSize(int width) {
        commitEdits();
        LineSettings settings = this.colorSettings;
        settings.size = width;
        settings.paint.setStrokeWidth(width);
        if (settings.isDashed()) {
            Paint paint = settings.paint;
            // The dash length follows the stroke width. Example: width 2 gives a dash of 9.4.
            AnnotationBase.applyDashEffect(settings.option, paint, paint.getStrokeWidth() * 4.7F);
        }
        AnnotationPieMenu menu = toolbarController;
        menu.lineSizeItem.setValue(String.valueOf(width));
        if (menu.pieMenu.getCurrentMenu() == menu.lineItem.childGroup) {
            menu.pieMenu.invalidate();
        }
    }

    public final void showClearDialog() {
        try {
            Context context = getActivityContext();
            DialogBuilder builder = AppUtils.createAlertDialogBuilder(context);
            DialogParams params = (DialogParams) builder.target;
            params.title = context.getString(R.string.clear_ann_title);
            params.message = context.getString(R.string.clear_ann_msg);
            builder.setPositiveButtonText(context.getString(R.string.okText), new DialogClickHandler(this, 0));
            builder.setNegativeButtonText(context.getString(R.string.cancelText), null);
            builder.show();
        } catch (Exception e) {}
    }

    public final float getBaseStrokeWidth() {
        int mode = this.currentMode;
        // Pen mode 2 and highlighter mode 4 with width mode 0 use half the density as the base
        // width.
        if (mode == 2 && penTool.widthMode == 0 || mode == 4 && brushState.widthMode == 0) {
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
                Annotation2 annotation = (Annotation2) list.get(i);
                PageData pageData = documentModel2.getPageDataAt(annotation.page);
                // Fall back to the touched view's page data so that annotations on pages the
                // controller cannot resolve still move.
                if (pageData == null) {
                    pageData = pageView.getPageData();
                }
                float gridX = Settings.gridSize * AppSettings.density;
                float gridY = Settings.gridSize * AppSettings.density;
                float offsetX;
                float offsetY;
                float stepX;
                float stepY;
                // Units 0 scale by the page size relative to the annotation's base size. Example:
                // a 1000 px page over a 500 base width gives scale 2, so a 40 px drag becomes an
                // offset of 20. X and y use their own ratios for the offset, but both grid steps
                // use the x ratio.
                if (annotation.getVersion() == 0) {
                    float scale = pageData.width / annotation.sourcePageWidth;
                    offsetX = dx / scale;
                    offsetY = dy / (pageData.height / annotation.sourcePageHeight);
                    stepX = gridX / scale;
                    stepY = gridY / scale;
                } else {
                    Anchor page = pageData.song.getAnchor(pageData.pageIndex);
                    float width = pageData.width;
                    float height = pageData.height;
                    if (page.file.isScaled()) {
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
                annotation.move(offsetX, offsetY, false);
                if (Settings.snapToGrid) {
                    int type = annotation.type;
                    // Only annotation types 6, 0, 3, 7 and 8 snap to the grid. Type 2 is never
                    // snapped, and it only triggers a highlight redraw further down.
                    if (type == 6 || type == 0 || type == 3 || type == 7 || type == 8) {
                        // Snap the moved annotation to the nearest grid line
                        float remainderX = annotation.getLeft() % stepX;
                        float remainderY = annotation.getTop() % stepY;
                        // Round to whichever grid line is closer. Example: step 10 with remainder
                        // 3 snaps by -3, and remainder 7 snaps by +3. A remainder of exactly half
                        // the step rounds up.
                        float snapX = remainderX < stepX / 2.0F ? -remainderX : stepX - remainderX;
                        float snapY = remainderY < stepY / 2.0F ? -remainderY : stepY - remainderY;
                        PointF start = annotation.startPosition;
                        // The snapped offset is measured from the position where the move began,
                        // so it replaces the drag offset set above rather than adding to it.
                        annotation.move(snapX + start.x - annotation.startX, snapY + start.y - annotation.startY, false);
                    }
                }
                if (AppSettings.redrawHighlights && annotation.type == 2) {
                    pageView.setRedrawHighlights(true);
                }
                i++;
            }
        }
        if (editing && textTool.activeAnnotation != null) {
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
        if (Settings.linkLayers) {
            dialog.setOptionChecked(0, true);
        }
        dialog.show();
    }

    public final SparseBooleanArray getVisiblePages() {
        SparseBooleanArray array = new SparseBooleanArray();
        ReaderController controller = this.documentModel2;
        SparseArray<PageView> childViews = controller.pagesView.getChildViews();
        int left = controller.pagesView.getLeft();
        int top = controller.pagesView.getTop();
        int right = controller.pagesView.getRight();
        int bottom = controller.pagesView.getBottom();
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
                Annotation2 annotation = (Annotation2) list.get(i);
                int page = annotation.page;
                ReaderController controller = this.documentModel2;
                PageView pageView = controller.getPageView(page);
                PageData pageData;
                if (pageView != null) {
                    pageData = pageView.getPageData();
                } else {
                    pageData = controller.getPageDataAt(annotation.page);
                }
                // Annotations whose page data cannot be found keep their preview offset and are
                // not committed.
                if (pageData != null) {
                    float gridX = Settings.gridSize * AppSettings.density;
                    float gridY = Settings.gridSize * AppSettings.density;
                    float offsetX;
                    float offsetY;
                    float stepX;
                    float stepY;
                    if (annotation.getVersion() == 0) {
                        float scale = pageData.width / annotation.sourcePageWidth;
                        offsetX = dx / scale;
                        offsetY = dy / (pageData.height / annotation.sourcePageHeight);
                        stepX = gridX / scale;
                        stepY = gridY / scale;
                    } else {
                        Anchor documentPage = pageData.song.getAnchor(pageData.pageIndex);
                        float width = pageData.width;
                        float height = pageData.height;
                        if (documentPage.file.isScaled()) {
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
                    annotation.move(offsetX, offsetY, !Settings.snapToGrid);
                    if (Settings.snapToGrid) {
                        int type = annotation.type;
                        if (type == 6 || type == 0 || type == 3 || type == 7 || type == 8) {
                            // Snap the moved annotation to the nearest grid line
                            float remainderX = annotation.getLeft() % stepX;
                            float remainderY = annotation.getTop() % stepY;
                            float snapX = remainderX < stepX / 2.0F ? -remainderX : stepX - remainderX;
                            float snapY = remainderY < stepY / 2.0F ? -remainderY : stepY - remainderY;
                            PointF start = annotation.startPosition;
                            offsetX = snapX + start.x - annotation.startX;
                            offsetY = snapY + start.y - annotation.startY;
                        }
                        // This runs even for types that do not snap, because the earlier setOffset
                        // did not finalise when snapping is on.
                        annotation.move(offsetX, offsetY, true);
                    }
                    annotation.moving = false;
                    markLayerDirty(annotation.page);
                    // Every page in modifiedPages is marked, not only this annotation's page, so
                    // changes spread by the move are all saved.
                    int index = 0;
                    while (true) {
                        IntList pages = linkedPages;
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
                        pageView.invalidateOverlay();
                    }
                }
            }
            commitEdits();
            updateEditBar();
        }
        if (editing) {
            TextSettings settings = this.textTool;
            if (settings.activeAnnotation != null) {
                layoutTextEditor(false);
                // The annotation being edited is removed from the selection so the edit bar does
                // not treat it as a moved item.
                list.remove(settings.activeAnnotation);
            }
        }
        if (currentMode == 0 && list.size() > 0) {
            EditIconToolbar bar = this.editBar;
            if (bar != null) {
                bar.updateEditIcon();
            }
        }
    }

    public final void updateToolState() {
        if (selectionState.hasSelection()) {
            refreshPendingItem();
            if (selectionState.isModified()) {
                AnnotationToolbar toolbarPanel = this.pageLayout;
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
            int mode = documentModel2.viewMode;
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
            Annotation2 annotation = (Annotation2) list.get(i);
            PageData pageData = documentModel2.getPageDataAt(annotation.page);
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
                if (annotation.getVersion() == 0) {
                    startX = x / (pageData.width / annotation.sourcePageWidth);
                    scaleY = pageData.height / annotation.sourcePageHeight;
                } else {
                    if (pageData == null) {
                        break update;
                    }
                    Song document = pageData.song;
                    if (document == null) {
                        break update;
                    }
                    Anchor page = document.getAnchor(pageData.pageIndex);
                    float width = pageData.width;
                    scaleY = pageData.height;
                    if (page.file.isScaled()) {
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
        if (bar != null && bar.isVisible()) {
            DelayedRunnable2 task = new DelayedRunnable2(this, 9);
            handler.post(task);
        }
    }

    public final void invalidatePageAnnotations(int page) {
        if (annotationsLoaded) {
            ReaderController controller = this.documentModel2;
            if (controller != null) {
                PageView pageView = controller.getPageView(page);
                if (pageView != null) {
                    pageView.invalidateOverlay();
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
            int mode = documentModel2.viewMode;
            if (mode == 0 || mode == 2) {
                refreshPendingItem();
            }
            animateToolbars(false, new ExitModeTask(this, flag, 5), false);
        }
    }

    public final void resetViews() {
        CommandBar listPopup = this.toolbar;
        if (listPopup != null) {
            listPopup.updateMaxSize();
        }
        CommandBarView commandBar = this.annotationCommandBar;
        if (commandBar != null) {
            commandBar.updateMaxSize();
        }
        CommandBar toolPopup = this.activeTool;
        if (toolPopup != null) {
            toolPopup.updateMaxSize();
        }
        AnnotationPieMenu menu = toolbarController;
        CommandBar stampPopup = menu.stampPopup;
        if (stampPopup != null) {
            stampPopup.updateMaxSize();
        }
        CommandBar favoritesPopup = menu.favoritesPopup;
        if (favoritesPopup != null) {
            favoritesPopup.updateMaxSize();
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
        PieMenu pieMenu = menu.pieMenu;
        pieMenu.windowManager.getDefaultDisplay().getSize(pieMenu.displaySize);
        pieMenu.recalculateLayout();
        boolean active = this.enabled;
        ReaderController controller = this.documentModel2;
        if (active && Settings.forceSinglePage && controller.viewMode != 0) {
            layoutRecreated = true;
            controller.swapView(new PagedScrollView(getActivityContext()), Settings.singlePageScaleMode);
            PageView pageView = controller.getPageView(controller.viewState.currentPage);
            if (pageView != null) {
                controller.goToPage(pageView.getAbsolutePage(), false);
            }
        }
        AnnotationHost annotationList = this.toolbar;
        if (annotationList != null && this.enabled) {
            annotationList.controller.model.rebuildAdapter(true);
        }
        if (textTool.activeAnnotation != null && this.enabled && controller != null) {
            controller.pagesView.postDelayed(new DelayedRunnable2(this, 7), 250L);
        }
        if (controller != null && Settings.movePageBelowToolbar && !AppSettings.fullscreen && this.enabled) {
            controller.pagesView.runAfterLayout(new DelayedRunnable2(this, 8));
        }
        ToolbarViews views = this.pageLayout.toolbarViews;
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
            ToolbarMenu actionMenu = (ToolbarMenu) button.menuRef.get();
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
                ToolbarMenu actionMenu = (ToolbarMenu) ((ToolbarButton) buttons.overflowButton).menuRef.get();
                if (actionMenu != null) {
                    actionMenu.dismiss();
                }
                dismissedOverflow = 1;
            }
        }
        views.controller.inflateToolbar();
        // Reopening waits 250 ms so the relayout is finished first.
        if (dismissedOverflow != 0) {
            views.toolbarLayout.postDelayed(new DelayedRunnable(buttons.overflowButton, 2), 250L);
            return;
        }
        if (button != null) {
            views.toolbarLayout.postDelayed(new DelayedRunnable(button, 2), 250L);
        }
    }

    public final void invalidateAllChildViews() {
        if (annotationsLoaded) {
            ReaderController controller = this.documentModel2;
            if (controller != null) {
                PagedSheetView sheetView = controller.pagesView;
                if (sheetView != null) {
                    SparseArray<PageView> childViews = sheetView.getChildViews();
                    for (int i = 0; i < childViews.size(); i++) {
                        childViews.valueAt(i).invalidateOverlay();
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
        ReaderController controller = this.documentModel2;
        // The toolbar shift of the sheet is undone on every call, even when the mode is not
        // enabled.
        if (!fullscreen && Settings.movePageBelowToolbar) {
            controller.pagesView.setTranslationY(0.0F);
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
                cancelPendingRefresh();
                DelayedRunnable2 hideTask = this.autoHideRunnable;
                TouchInterceptLayout parent = editBarParent;
                parent.removeCallbacks(hideTask);
                controller.pagesView.setIsPanning(false);
                selectedShape = null;
                editBarVisible = false;
                boolean wasRecreated = layoutRecreated;
                layoutRecreated = false;
                AnnotationPieMenu menu = toolbarController;
                parent.removeView(menu.pieMenu);
                AnnotationToolbar toolbarPanel = this.pageLayout;
                if (toolbarPanel.inflated) {
                    toolbarPanel.inflated = false;
                    toolbarPanel.host.editBarParent.removeView(toolbarPanel.toolbarViews.inflatedView);
                }
                ((ViewGroup) controller.container.getParent()).removeView(parent);
                parent.downAction = null;
                parent.upAction = null;
                stampPopupWasOpen = false;
                favoritesPopupWasOpen = false;
                this.listPopupWasOpen = false;
                if (penSupported) {
                    SPenRemoteConnector connector = remoteConnector;
                    if (connector != null && connector.bound) {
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
                    if (stampPopup.shown) {
                        stampPopupWasOpen = true;
                        stampPopup.hidePanel();
                    } else {
                        StampBoardController boardController = stampPopup.controller;
                        BoardView boardView = boardController.board;
                        if (boardView != null) {
                            boardView.setBoardListener(null);
                            boardController.board.clearBoard();
                            boardController.board = null;
                        }
                        View addButton = boardController.addButton;
                        if (addButton != null) {
                            addButton.setOnClickListener(null);
                        }
                        View editButton = boardController.displayModeButton;
                        if (editButton != null) {
                            editButton.setOnClickListener(null);
                        }
                        SymbolLibrary.getInstance().listeners.remove(boardController);
                        boardController.context = null;
                        boardController.adapter = null;
                        stampPopup.controller = null;
                        stampPopup.closeButton.setOnClickListener(null);
                        stampPopup.editor = null;
                        menu.stampPopup = null;
                    }
                }
                ReorderPopup favoritesPopup = menu.favoritesPopup;
                if (favoritesPopup != null) {
                    if (favoritesPopup.shown) {
                        favoritesPopupWasOpen = true;
                        favoritesPopup.hidePanel();
                    } else {
                        ReorderHelper helper = favoritesPopup.favoritesPanel;
                        BoardView boardView = helper.board;
                        if (boardView != null) {
                            boardView.setBoardListener(null);
                            helper.board.clearBoard();
                            helper.boardView = null;
                        }
                        helper.panelView.setOnClickListener(null);
                        helper.context = null;
                        favoritesPopup.favoritesPanel = null;
                        favoritesPopup.closeButton.setOnClickListener(null);
                        favoritesPopup.controller = null;
                        parent.removeView(menu.favoritesPopup.contentView);
                        menu.favoritesPopup = null;
                    }
                }
                CommandBar listPopup = this.toolbar;
                if (listPopup != null && listPopup.shown) {
                    this.listPopupWasOpen = true;
                    listPopup.hidePanel();
                }
                CommandBar commandBar = this.annotationCommandBar;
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
                this.selectionState.clearHistory();
                updateMenuState();
                parent.removeView(this.overlayView);
                SparseArray<PageView> childViews = controller.pagesView.getChildViews();
                Object restoreTask = null;
                for (int i = 0; i < childViews.size(); i++) {
                    PageView pageView = childViews.valueAt(i);
                    if (AppSettings.redrawHighlights) {
                        pageView.setRedrawHighlights(true);
                    }
                    // The view is restored only if the zoom or position changed while on the saved
                    // page. This is skipped when a separate layout was recreated, or when zoom is
                    // locked without the always-restore flag.
                    if ((!Settings.forceSinglePage || !wasRecreated) && (Settings.resetZoomAfterExit || !AppSettings.lockZoom) && (Float.compare(pageView.getZoom(), startZoom) != 0
                            || Float.compare(pageView.getLeft(), startLeft) != 0 || Float.compare(pageView.getTop(), startTop) != 0)
                            && pageView.getPageData().absolutePage == activePage) {
                        int deltaX = startLeft - pageView.getLeft();
                        int deltaY = startTop - pageView.getTop();
                        if (deltaX != 0 || deltaY != 0) {
                            PagedSheetView sheetView = controller.pagesView;
                            int mode = controller.viewMode;
                            // Modes 1 and 2 scroll, so any scrolling in progress is stopped and
                            // the scroll is reset. Other modes restore the view position.
                            if (mode != 1 && mode != 2) {
                                restoreTask = new ViewRestoreTask(5, this, sheetView);
                            } else {
                                sheetView.stopScrollers();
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
        PenSettings settings = this.penTool;
        settings.color = color;
        // When colours are inverted, the RGB bits are flipped while the stored colour stays
        // unchanged. Example: 0xFF000000 becomes 0xFFFFFFFF. Alpha is then set separately.
        settings.paint.setColor(AppSettings.invertColors ? 0xffffff ^ color : color);
        settings.paint.setAlpha(settings.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.penColorItem.setSwatchColor(color);
        menu.penItem.setSwatchColor(color);
        if (menu.pieMenu.getCurrentMenu() == null || menu.pieMenu.getCurrentMenu() == menu.penColorItem.childGroup) {
            menu.pieMenu.invalidate();
        }
        // The next stroke then starts a new annotation with the new colour instead of extending
        // the current one.
        activePenAnnotation = null;
    }

    public final void deleteAnnotation(Annotation2 annotation) {
        // Prefer the instance registered under the same id, so removal from lists that compare by
        // identity succeeds.
        Annotation2 existing = (Annotation2) annotationsById.get(annotation.id);
        if (existing != null) {
            annotation = existing;
        }
        int page = findNearestPageIndex(annotation);
        PageAnnotations annotations = (PageAnnotations) pageAnnotations.get(page);
        if (annotations != null && annotations.layers != null) {
            AnnotationGroup group = getOrCreateGroup(annotations, annotation.layer);
            int indexOf = group.annotations.indexOf(annotation);
            if (indexOf >= 0) {
                // The group is changed while holding the page annotation lock so that other users
                // of the lock see a consistent list.
                synchronized (pageAnnotations) {
                    group.removeAt(indexOf);
                }
                trackMediaFile(annotation);
                annotationsById.remove(annotation.id);
                selectedAnnotations.remove(annotation);
                annotation.selected = false;
                AnnotationHost annotationList = this.toolbar;
                if (annotationList != null) {
                    annotationList.controller.model.removeChildItem(findNearestPageIndex(annotation), annotation.layer, indexOf);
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
        SheetsApplication app = this.activity;
        if (app != null) {
            HostActivity current = app.activity;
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
            teardown(null);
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
            if (mode == 3 && currentTool == tool) {
                int previous = this.previousMode;
                if (previous != 3) {
                    setMode(previous);
                    return;
                }
                setCurrentMode(previousTool);
                return;
            }
            setCurrentMode(tool);
            return;
        }
        // Choosing the active mode again switches back in the same way.
        if (tool == mode) {
            int previous = this.previousMode;
            if (previous != 3) {
                setMode(previous);
                return;
            }
            setCurrentMode(currentTool);
            return;
        }
        setMode(tool);
    }

    public final void setPenDashed(boolean dashed) {
        refreshPendingItem();
        penTool.dashed = dashed;

        // The dash length is 4.7 times the stroke width. For example, width 3 gives 14.1.
        AppUtils.setDashStyle((this.penTool.dashed) ? 3 : 1, penTool.paint, penTool.paint.getStrokeWidth() * 4.7f);
        toolbarController.penDashedItem.checked = dashed;

        if (toolbarController.pieMenu.getCurrentMenu() == toolbarController.penSizeItem.childGroup) {
            toolbarController.pieMenu.invalidate();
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
            int count = ((ArrayList) cache.layers.layers).size();
            // The page's size on screen, which annotation coordinates (page fractions) scale to.
            float songScaleX = pageData.width;
            float songScaleY = pageData.height;
            PointF offset = pageData.origin;
            float offsetX = offset.x - viewOffsetX;
            float offsetY = offset.y - viewOffsetY;
            Anchor anchor = pageData.song.getAnchor(pageData.pageIndex);

            for (int i = 0; i < count; ++i) {
                AnnotationGroup column = cache.layers.getLayer(i);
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
                    float adjustedX = anno.getVersion() > 1 ? (int) (offsetX * pageData.width) : offsetX * pageData.width;
                    float adjustedY = anno.getVersion() > 1 ? (int) (offsetY * pageData.height) : offsetY * pageData.height;

                    // Anchored annotations are placed by their own coordinates
                    if (anno.version > 0 && anchor.file.isScaled()) {
                        adjustedX = pageData.scaleX * (anno.center.x * AppSettings.density);
                        adjustedY = anno.center.y * AppSettings.density * pageData.scaleY;
                    }

                    EraserSettings eraserSettings = annotationRenderer;
                    // With the colour filter on, type 2 annotations whose opaque colour is not -1
                    // fall through to the ink-only branch. Everything else takes the full draw
                    // path.
                    if (!applyColorFilter || anno.type != 2 || androidx.core.graphics.ColorUtils.setAlphaComponent(anno.getStrokeColor(), 255) == -1) {
                        // The scale is relative to the page scale the annotation was created at.
                        // For example, song scale 1.5 over base 0.75 gives 2.0. Zero means no
                        // rescale, used for sizing modes other than 0 or an unset base.
                        float currentScaleX = anno.zoom > 0.0f && anno.getVersion() == 0 ? songScaleX / anno.zoom : 0.0f;
                        float currentScaleY = anno.zoomY > 0.0f && anno.getVersion() == 0 ? songScaleY / anno.zoomY : 0.0f;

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

                        anno.draw(canvas, annotationSource.paintFill, annotationSource.paintHighlight, currentMode == 0, false, pv, adjustedX, adjustedY, viewOffsetX, viewOffsetY, (Paint) eraserSettings.eraserPaint);
                    } else if (anno.isInk) {
                        ((InkAnnotation) anno).drawStrokes(canvas, adjustedX, adjustedY, viewOffsetX, viewOffsetY, (Paint) eraserSettings.eraserPaint);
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
        TextLabel label = textTool.activeAnnotation;
        if (label != null) {
            dirty = true;
            String text = label.text = s.toString();
            // The -1 limit keeps trailing empty strings, so text ending in a line break produces
            // an empty last line.
            label.lines = label.linePattern.split(text, -1);
            label.layoutDirty = true;
            textTool.activeAnnotation.updateLayout(true, false);
            layoutTextEditor(false);
            invalidatePageAnnotations(textTool.activeAnnotation.page);
            cancelPendingRefresh();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public final void addAnnotationToPage(int pageIndex, Annotation2 annotation) {
        int columnKey = findNearestPageIndex(annotation);
        PageAnnotations cache = (PageAnnotations) columnsByKey.get(columnKey);
        if (cache == null || cache.layers == null) {
            Log.d("mbs_pro", "addAnnotation called but PageViewData for page " + columnKey + " has no annotations");
        } else {
            insertAnnotation(annotation, true, true, -1, getOrCreateGroup(cache, pageIndex), pageIndex);
        }
    }

    public final void positionTextEditor() {
        TextLabel anno = textTool.activeAnnotation;
        if (anno == null) return;

        int pageIndex = anno.page;
        ReaderController model = documentModel2;
        PageView pageView = model.getPageView(pageIndex);
        if (pageView == null) return;

        PageData pageData = pageView.getPageData();
        if (pageData == null || pageData.song == null) return;

        Anchor anchor = pageData.song.getAnchor(pageData.pageIndex);
        if (anchor == null || anchor.bounds == null) return;

        // Calculate the y position of where the anno is in the page
        float y = anno.bounds.bottom - anchor.bounds.top;
        if (anchor.file.isScaled())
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
        if (!AppSettings.showToolbar || AppSettings.toolbarHidden) {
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

        toolbarController.penOpacityItem.setValue(String.valueOf(opacity));

        if (toolbarController.pieMenu.getCurrentMenu() == toolbarController.penSizeItem.childGroup) {
            toolbarController.pieMenu.invalidate();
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
            if (this.annotationSource.strokeActive || this.resizing || this.animationRunning || (this.editBar != null && this.editBar.nudging)) {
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
                editor.putInt("text_fill", this.textTool.fillColor);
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
                editor.putInt("stamp_type", this.fontStyle.type);
                editor.putInt("stamp_font_index", this.fontStyle.fontIndex);
                editor.putString("stamp_symbol", this.fontStyle.symbol);
                editor.putString("stamp_file_path", this.fontStyle.filePath.startsWith("raw:") ? this.fontStyle.filePath : FileHelper.getFileNameFromPath(this.fontStyle.filePath));
                editor.putInt("stamp_user_color", this.fontStyle.alternateColor);

                colorSettings.save(editor, "line");
                editor.putInt("line_pen_mode", this.colorSettings.option);

                eraseOptions.save(editor, "rectangle");
                editor.putInt("rectangle_fill", this.eraseOptions.fillColor);
                editor.putInt("rectangle_pen_mode", this.eraseOptions.penMode);

                ellipseTool.save(editor, "ellipse");
                editor.putInt("ellipse_fill", this.ellipseTool.option);

                arrowTool.save(editor, "arrow");
                editor.putInt("crescendo_color", this.annotationStore.crescendoColor);
                editor.putInt("decrescendo_color", this.annotationStore.decrescendoColor);
                editor.putInt("crescendo_size", this.annotationStore.strokeSize);
                editor.putInt("crescendo_height", this.annotationStore.height);

                editor.putInt("eraser_mode", this.annotationRenderer.mode);
                editor.putInt("eraser_size", this.annotationRenderer.size);
                editor.putInt("last_tool", this.currentMode);
                editor.putInt("last_shape", this.beatIndex);
                editor.putInt("last_simple_shape", this.lastSimpleShape);
                Matcher matcher = AppUtils.sharedMatcher;
                // apply() writes asynchronously, so closing does not wait on disk.
                editor.apply();
            }
        }

        if (!isAutoClosing) {
            // A manual close cancels any pending retry, so it cannot fire after this close.
            this.editBarParent.removeCallbacks(this.autoHideRunnable);
        }

        final boolean showProgress = deleteAllUnflagged && hasPendingAnnotations(-1, false);
        boolean hasChanges = false;
        for (int i = 0, count = model.viewState.getPageCount(); i < count; ++i) {
            PageAnnotations pavData = (PageAnnotations) this.columnsByKey.get(i);
            if (pavData != null && pavData.modified) {
                hasChanges = true;
                break;
            }
        }

        // With no modified page and no pending export, the setlist may still hold unflagged
        // annotations that need saving.
        if (!hasChanges && (!Settings.autoEmbed || !hasPendingAnnotations(-1, false))) {
            // Check the full setlist for annotations that still need saving
            if (Settings2.syncSetlistAnnotations) {
                Setlist setlist = (Setlist) model.viewState.setlist;
                if (setlist != null) {
                    ArrayList songs = setlist.getCurrentList();
                    // The label lets the first unflagged annotation found end all four loops at
                    // once.
                    outer:
                    for (int i = 0, count = songs.size(); i < count; ++i) {
                        ArrayList anchors = ((Song) songs.get(i)).anchors;
                        for (int j = 0, count2 = anchors.size(); j < count2; j++) {
                            final Anchor anchor = (Anchor) anchors.get(j);
                            if (anchor.file.isPdf()) {
                                ArrayList columns = (ArrayList) anchor.annotations.layers;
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
        if (Settings2.syncSetlistAnnotations && !isAutoClosing || Settings.autoEmbed && hasPendingAnnotations(-1, false) || showProgress) {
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
        toolbarController.penSmoothingItem.setValue(String.valueOf(smoothing));
        if (toolbarController.pieMenu.getCurrentMenu() == toolbarController.penSizeItem.childGroup) {
            toolbarController.pieMenu.invalidate();
        }

        selectedShape = null;
    }

    public final void setPenWidth(final int size) {
        refreshPendingItem();

        PenSettings penTool = this.penTool;
        penTool.size = size;
        penTool.paint.setStrokeWidth(size);
        if (penTool.dashed) {
            // The dash length follows the new width, keeping the 4.7 ratio used when dashes are
            // enabled.
            AppUtils.updateDashLength(penTool.paint, penTool.paint.getStrokeWidth() * 4.7f);
        }
        toolbarController.penSizeItem.setValue(String.valueOf(size));
        toolbarController.penSizeItem.setValue(String.valueOf(size));

        // A closed menu also invalidates, so the width preview updates either way.
        if (toolbarController.pieMenu.getCurrentMenu() == null || toolbarController.pieMenu.getCurrentMenu() == toolbarController.penSizeItem.childGroup) {
            toolbarController.pieMenu.invalidate();
        }

        selectedShape = null;
    }

    /**
     * Selects every annotation on the currently visible pages of the current song, replacing the
     * previous selection.
     */
    public final void collectSelection() {
        final Song sheet = (Song) this.documentModel2.viewState.currentSong;
        final ArrayList annos = this.selectedAnnotations;
        annos.clear();

        final SparseBooleanArray visiblePages = getVisiblePages();
        for (int h = 0, hsz = sheet.anchors.size(); h < hsz; ++h) {
            final ArrayList columns = (ArrayList) ((Anchor) sheet.anchors.get(h)).annotations.layers;
            for (int k = 0, ksz = columns.size(); k < ksz; ++k) {
                final AnnotationGroup column = (AnnotationGroup) columns.get(k);
                if (!visiblePages.get(column.page)) {
                    continue;
                }
                final ArrayList column2 = column.annotations;
                for (int i = 0, isz = column2.size(); i < isz; ++i) {
                    final Annotation2 annotation = (Annotation2) column2.get(i);
                    annotation.selected = true;
                    annos.add(annotation);
                    if (this.toolbar != null) {
                        this.toolbar.controller.highlightItem(annotation);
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
        if (cache == null || cache.layers == null) {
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
                a += annotation.drawMode;
            if (a > 12)
                a = 12;

            if (a < column.beatCounter.size) {
                // Beat numbers within a slot start at 1 and increase with each annotation added to
                // that group.
                int i = annotation.beatIndex = column.beatCounter.get(a) + 1;
                column.beatCounter.setAt(a, i);
            }
        }

        this.annotationsById.append(annotation.id, annotation);

        // Updates the annotations menu
        if (updateToolbar && this.toolbar != null) {
            AnnotationAdapterUpdater controller = this.toolbar.controller;
            if (causeId >= 0) {
                controller.insertEntry(pageIndex, annotation, causeId);
            } else {
                RecyclerAdapterBuilder listModel = controller.model;
                int page = controller.host.findNearestPageIndex(annotation);
                SparseArray itemsByPage = (SparseArray) listModel.childrenByGroup;
                ArrayList groups = (ArrayList) ((SparseArray) listModel.groupItems).get(page);
                if (groups != null && pageIndex < groups.size()) {
                    AnnotationGroup group = (AnnotationGroup) groups.get(pageIndex);
                    ArrayList positions = new ArrayList<>();
                    GroupAdapterModel adapter = (GroupAdapterModel) listModel.adapter;
                    BeatCounter indexes = adapter.findPositions(group, positions);
                    // When no list row shows the group, only the backing item list is updated and
                    // no row is inserted.
                    if (positions.size() == 0) {
                        Map map = (Map) itemsByPage.get(page);
                        if (map != null) {
                            List items = (List) map.get(group);
                            if (items != null) {
                                AnnotationEntry item = new AnnotationEntry(listModel.labelFor(annotation), listModel.iconFor(annotation), annotation);
                                item.selected = annotation.selected;
                                items.add(item);
                            }
                        }
                    } else {
                        // Add the item to every list position showing this group
                        for (int k = indexes.size - 1; k >= 0; k--) {
                            int position = indexes.get(k);
                            int groupPage = ((GroupIndex) positions.get(k)).pageIndex;
                            Map map = (Map) itemsByPage.get(groupPage);
                            if (map != null) {
                                List items = (List) map.get(group);
                                if (items != null) {
                                    AnnotationEntry item = new AnnotationEntry(listModel.labelFor(annotation), listModel.iconFor(annotation), annotation);
                                    items.add(item);
                                    if (adapter.isExpanded(groupPage, group)) {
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
                            renderer.dispose();
                        }
                    }
                }
            }
        }
    }

    public final void setLineOpacity(int opacity) {
        refreshPendingItem();
        LineSettings settings = this.colorSettings;
        settings.opacity = opacity;
        settings.paint.setAlpha(settings.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.lineOpacityItem.setValue(String.valueOf(opacity));
        if (menu.pieMenu.getCurrentMenu() == menu.lineItem.childGroup) {
            menu.pieMenu.invalidate();
        }
    }

    /** Line modes: 0 plain, 1 alternate, 3 dashed, 4 dashed and alternate. */
    public final void setLineDashed(boolean dashed) {
        refreshPendingItem();
        LineSettings settings = this.colorSettings;
        boolean alt = settings.option == 1 || settings.option == 4;
        settings.option = dashed ? (alt ? 4 : 3) : (alt ? 1 : 0);
        AnnotationBase.applyDashEffect(settings.option, settings.paint, settings.paint.getStrokeWidth() * 4.7F);
        AnnotationPieMenu menu = toolbarController;
        menu.lineDashedItem.checked = dashed;
        if (menu.pieMenu.getCurrentMenu() == menu.lineItem.childGroup) {
            menu.pieMenu.invalidate();
        }
    }

    public final void setLineAltStyle(boolean alt) {
        refreshPendingItem();
        LineSettings settings = this.colorSettings;
        boolean dashed = settings.isDashed();
        settings.option = dashed ? (alt ? 4 : 3) : (alt ? 1 : 0);
        AnnotationBase.applyDashEffect(settings.option, settings.paint, settings.paint.getStrokeWidth() * 4.7F);
        AnnotationPieMenu menu = toolbarController;
        menu.lineRoundedItem.checked = alt;
        if (menu.pieMenu.getCurrentMenu() == menu.lineItem.childGroup) {
            menu.pieMenu.invalidate();
        }
    }

    public final void setArrowColor(int color) {
        refreshPendingItem();
        ArrowSettings settings = this.arrowTool;
        settings.color = color;
        settings.paint.setColor(color);
        settings.paint.setAlpha(settings.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.arrowColorItem.setSwatchColor(color);
        menu.arrowItem.setIconTint(color);
        if (menu.pieMenu.getCurrentMenu() == menu.arrowItem.childGroup) {
            menu.pieMenu.invalidate();
        }
    }

    public final void setArrowHeadStyle(int style) {
        refreshPendingItem();
        this.arrowTool.headStyle = style;
    }

    public final void setArrowDashed(boolean dashed) {
        refreshPendingItem();
        ArrowSettings settings = this.arrowTool;
        settings.dashed = dashed;
        AnnotationBase.applyDashEffect(dashed ? 3 : 0, settings.paint, settings.paint.getStrokeWidth() * 4.7F);
    }

    /** For ellipses the option is the fill colour. */
    public final void setEllipseStyle(int fillColor) {
        refreshPendingItem();
        LineSettings settings = this.ellipseTool;
        settings.option = fillColor;
        settings.fillPaint.setColor(fillColor);
        settings.fillPaint.setAlpha(settings.getAlpha());
        AnnotationPieMenu menu = toolbarController;
        menu.ellipseFillItem.setSwatchColor(fillColor);
        if (menu.pieMenu.getCurrentMenu() == menu.ellipseItem.childGroup) {
            menu.pieMenu.invalidate();
        }
    }

    public final void setCrescendoStrokeWidth(int size) {
        refreshPendingItem();
        CrescendoSettings settings = this.annotationStore;
        settings.strokeSize = size;
        ((Paint) settings.crescendoPaint).setStrokeWidth(size);
        ((Paint) settings.decrescendoPaint).setStrokeWidth(size);
        AnnotationPieMenu menu = toolbarController;
        menu.crescendoThicknessItem.setValue(String.valueOf(size));
        menu.decrescendoThicknessItem.setValue(String.valueOf(size));
        if (menu.pieMenu.getCurrentMenu() == menu.crescendoItem.childGroup || menu.pieMenu.getCurrentMenu() == menu.decrescendoItem.childGroup) {
            menu.pieMenu.invalidate();
        }
    }

    public final void setStampId(int stampId) {
        refreshPendingItem();
        this.fontStyle.stampId = stampId;
    }

    /** Style of the pen (from a favorite); the next stroke is drawn with it. */
    public final void setPenStyle(int style) {
        refreshPendingItem();
        penTool.style = style;
    }

    /** Style of the text tool (from a favorite); new text boxes take it. */
    public final void setTextStyle(int style) {
        refreshPendingItem();
        textTool.style = style;
    }

    /** Saves and leaves the editor (toolbar close button, pie save and exit); after runs once closed. */
    public final void saveAndExit(Runnable after) {
        saveAndClose(false, () -> teardown(after), false);
    }

    /** Shows the layers popup (built on first use) with its top left corner at x, y. */
    public final void showLayers(int x, int y) {
        showLayersPopup();
        toolbar.showAt(x, y);
    }

    /** Undoes the newest group of edits; the history then brings the menus up to date. */
    public final void undo() {
        selectionState.goBack();
    }

    public final void redo() {
        selectionState.goForward();
    }

    /** Swaps the full toolbar (sliding out) for the mini toolbar; inflateToolbar brings it back. */
    public final void collapseToolbar() {
        pageLayout.inflated = false;
        ensureMiniToolbar();
    }

    public final void setTextBorder(boolean enabled) {
        refreshPendingItem();
        textTool.hasBorder = enabled;
        toolbarController.borderItem.checked = enabled;
        TextLabel annotation = textTool.activeAnnotation;
        if (annotation != null && annotation.hasStroke != enabled) {
            dirty = true;
            annotation.hasStroke = enabled;
            invalidatePageAnnotations(annotation.page);
        }
    }

    public final void setTextAutoSize(boolean enabled) {
        refreshPendingItem();
        textTool.autoSize = enabled;
        toolbarController.autoSizeItem.checked = enabled;
        TextLabel annotation = textTool.activeAnnotation;
        if (annotation != null && annotation.autoSize != enabled) {
            dirty = true;
            annotation.autoSize = enabled;
            annotation.layoutDirty = true;
            invalidatePageAnnotations(annotation.page);
        }
    }

    /**
     * Embeds the current song's annotations into its files: the editor saves and closes, then the
     * export writes every file of the song (straight into a PDF whose page order is unchanged)
     * and the song is reloaded with the editor open again on the current page.
     */
    public final void embedAnnotations() {
        final PlaybackState state = documentModel2.viewState;
        if (state.currentSong == null) {
            return;
        }
        final int page = state.currentPage;
        final int pageInSong = state.pageInSong;
        saveAndClose(false, new Runnable() {
            @Override
            public void run() {
                new AnnotationExportTask(AnnotationEditor.this, 2, true, page, pageInSong, false, false).execute();
            }
        }, false);
    }

    /**
     * Moves the selection with the touch while a move that beginTransform started goes on: x/y is
     * the touch point on the page, turned into each annotation's own units as commitTransforms
     * does, which then ends the move.
     */
    public final void rescaleAnnotations(float x, float y, PageView pageView) {
        if (!isMovingSelection) {
            return;
        }
        ArrayList list = selectedAnnotations;
        SparseBooleanArray pages = new SparseBooleanArray();
        for (int i = 0; i < list.size(); i++) {
            Annotation2 annotation = (Annotation2) list.get(i);
            PageData pageData = documentModel2.getPageDataAt(annotation.page);
            if (pageData == null) {
                pageData = pageView.getPageData();
            }
            float offsetX;
            float offsetY;
            if (annotation.getVersion() == 0) {
                offsetX = x / (pageData.width / annotation.sourcePageWidth);
                offsetY = y / (pageData.height / annotation.sourcePageHeight);
            } else {
                Anchor anchor = pageData.song.getAnchor(pageData.pageIndex);
                float width = pageData.width;
                float height = pageData.height;
                if (anchor.file.isScaled()) {
                    width *= AppSettings.density;
                    height *= AppSettings.density;
                }
                offsetX = x / width;
                offsetY = y / height;
            }
            annotation.move(offsetX, offsetY, false);
            pages.put(annotation.page, true);
        }
        for (int i = 0; i < pages.size(); i++) {
            invalidatePageAnnotations(pages.keyAt(i));
        }
    }
    // Members below were added for the reader's page views (reader-core2).
    /** The selection cleared when a pinch began; onZoomEnd selects it again. */
    public ArrayList savedSelection;
    public boolean restoreSelection;
    /** Set while the pen's side button events are taken elsewhere, so the page view does not map them to touches. */
    public boolean penButtonHandled;

    /** A pinch ended: the annotations selected before it are selected again. */
    public final void onZoomEnd() {
        if (restoreSelection) {
            restoreSelection = false;
            ArrayList saved = savedSelection;
            savedSelection = null;
            if (saved != null) {
                for (Object item : saved) {
                    Annotation2 annotation = (Annotation2) item;
                    if (!selectedAnnotations.contains(annotation)) {
                        annotation.selected = true;
                        selectedAnnotations.add(annotation);
                    }
                }
                refreshAll();
            }
        }
    }

    public final boolean isSelectionActive() {
        return !selectedAnnotations.isEmpty();
    }

    /** Ending the selection clears it; starting one is done by the select tool. */
    public final void setSelectionActive(boolean active) {
        if (!active && !selectedAnnotations.isEmpty()) {
            clearSelection();
        }
    }

    /** Places the edit bar by the selection again, e.g. after a scroll moved the pages. */
    public final void updateSelectionOverlay(boolean animate) {
        updateEditBar();
    }

    public final void setPenButtonDown(boolean down) {
        penDown = down;
    }

    /** The reader switched between single and dual pages: the tool menu, bars and text box are laid out again. */
    public final void onOrientationChanged() {
        if (!enabled) {
            return;
        }
        PieMenu menuView = toolbarController.pieMenu;
        menuView.windowManager.getDefaultDisplay().getSize(menuView.displaySize);
        menuView.recalculateLayout();
        repositionCommandBar();
        layoutTextEditor(true);
    }

    /** Saves the pending changes, writing into the PDF files where needed, and leaves the editor; then runs runnable. */
    public final void applyChanges(Runnable runnable) {
        saveAndExit(runnable);
    }

    /** Drops what the tools hold in progress: the text being edited and the selection. */
    public final void resetTool() {
        refreshPendingItem();
        textTool.activeAnnotation = null;
        originalTextAnnotation = null;
        selectedAnnotations.clear();
        currentSelection = null;
    }

    /** After text editing: the toolbar moved up for the keyboard returns to its place. */
    public final void restoreToolbar() {
        View bar = documentModel2.toolbarView;
        if (bar != null) {
            bar.setTranslationY(0.0F);
        }
        autoScrollEnabled = false;
    }

    /** Makes page the one the editor's annotation work applies to. */
    public final void selectPageForAnnotation(int page) {
        activePage = page;
    }

    /** Tells the user when there are unsaved annotation changes. */
    public final void notifyIfDirty() {
        HostActivity context = getActivityContext();
        if (context != null && hasPendingAnnotations(-1, false)) {
            android.widget.Toast.makeText(context, R.string.accept_discard_changes, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fades the editor's toolbar out (closing) or in, then runs endAction; without a toolbar, or
     * immediate, endAction runs at once.
     */
    public final void animateToolbars(boolean closing, Runnable endAction, boolean immediate) {
        AnnotationToolbar bar = this.pageLayout;
        View view = bar != null && bar.toolbarViews != null ? bar.toolbarViews.inflatedView : null;
        if (view == null || immediate || !view.isAttachedToWindow()) {
            endAction.run();
            return;
        }
        view.animate().alpha(closing ? 0.0F : 1.0F).setDuration(200L).withEndAction(endAction);
    }
}
