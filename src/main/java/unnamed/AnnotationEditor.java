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

public final class AnnotationEditor implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {
    public static AnnotationEditor instance;
    public boolean enabled;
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
    public PageScrollState activeTool;
    public PopupPanel popupPanel;
    public View overlayView;
    public EditIconToolbar editBar;
    public View toolbarView;
    public OptionsPanel optionsPanel;
    public TintableImageButton undoButton;
    public TintableImageButton highlightButton;
    public TintableImageButton eraserButton;
    public TintableImageButton redoButton;
    public boolean drawingActive;
    public boolean editing;
    public boolean isDragging;
    public boolean drawing2;
    public CommandHistory selectionState = null;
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
    public final ClosureTask drawableCache;
    public final DelayedRunnable2 drawLayerView;
    public final ReaderController documentModel2;
    public final SheetsApplication activity;
    public final boolean allowEditing;
    public final ArrayList actions;
    public final StrokeTouchHandler annotationSource;
    public AnnotationPieMenu toolbarController;
    public final AnnotationToolbarController pageLayout;
    public final PageHandler handler;
    public final EditText editText;
    public final InputMethodManager inputMethodManager;
    public final TouchInterceptLayout editBarParent;
    public SPenRemoteConnector remoteConnector;
    public boolean penSupported;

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
        this.fontStyle.userColor = 0;
        this.fontStyle.isImageStamp = false;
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
        this.documentCache = new HashMap();
        this.eraserMode = false;
        this.animationRunning = false;
        this.marqueeMode = false;
        this.autoHideRunnable = new DelayedRunnable2(this, 0);
        this.clipboard = new DelayedRunnable2(this, 1);
        this.drawableCache = new ClosureTask(7, false);
        this.drawableCache.data = new SparseArray();
        this.drawLayerView = new DelayedRunnable2(this, 2);
        this.documentModel2 = pdfViewer;
        this.activity = this.documentModel2.application;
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
        BeatCounter settings2 = Settings.customColors;
        settings2.count = 0;
        // Only the first 10 stored custom colors are read, even if the stored count is larger; a
        // stored count of 15 loads colors 0 to 9. The list is emptied first, so an entry beyond
        // the count from an earlier run is not kept.
        int count = Math.min(prefs.getInt("custom_color_count", 0), 10);
        for (int index = 0; index < count; ++index) {
            int argb = prefs.getInt("custom_color_" + index, -16777216);
            settings2.add(argb);
        }

        settings.count = 0;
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

        int i = TextLabel.getTypefaceStyle(text.bold, text.italic);
        Typeface current = DirectiveParser.loadTypeface(SheetsApplication.instance.hostActivity, text.fontFamily, i);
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
        stamp.userColor = prefs.getInt("stamp_user_color", 0);

        AnnotationData annotationData;
        if (stamp.type == 0) {
            // Paths that start with "raw:" are used as they are. Any other path is resolved
            // against the stamps folder under the base directory.
            if (!stamp.filePath.startsWith("raw:")) {
                stamp.filePath = StoragePaths.baseDir + "/stamps/" +
                        stamp.filePath;
            }

            // Look up or create the cached bitmap entry for this stamp image
            ClosureTask stampCache = ClosureTask.stampBitmaps;
            String path = stamp.filePath;
            int stampSize = stamp.size;
            HashMap entries = (HashMap) stampCache.data;
            StampBitmap entry = (StampBitmap) entries.get(path);
            // A stamp bitmap entry is created on first use and kept in the shared stampBitmaps
            // map, keyed by path, so later lookups for the same path reuse it.
            if (entry == null) {
                entry = new StampBitmap();
                entry.scaledBitmaps = new SparseArray<>();
                entry.path = path;
                entries.put(path, entry);
            }
            // The scale is taken relative to size 12, and the requested bitmap size is that scale
            // times 1000. A stamp of size 24 has scale 2.0 and requests 2000; size 12 requests
            // 1000.
            float scale = stampSize / 12.0F;
            // The context comes from a WeakReference and can be null once it has been collected.
            final Bitmap bitmap = entry.getBitmap((Context) ((WeakReference) stampCache.ref).get(), (int) (scale * 1000.0F));
            annotationData = new AnnotationData(stamp.filePath, bitmap, (float) stamp.size);
            stamp.stamp = annotationData;
            stamp.isImageStamp = true;
        } else if (stamp.type == 1) {
            // Type 1 paths are always prefixed with the stamps folder; unlike type 0, a "raw:"
            // path gets no exception here.
            stamp.filePath = StoragePaths.baseDir + "/stamps/" + stamp.filePath;
            annotationData = AnnotationData.fromPath(stamp.filePath, stamp.size);
            stamp.stamp = annotationData;
            stamp.isImageStamp = true;
        } else {
            String symbol = stamp.symbol;
            Typeface vectorFont = SymbolLibrary.getInstance().getTypeface(stamp.fontIndex);
            // The symbol font size is the stamp size plus 16, in density-independent units. For
            // example, size 12 at density 2.0 gives 56 px.
            float fontSize = (stamp.size + 16) * AppSettings.density;
            annotationData = new AnnotationData(symbol, vectorFont, fontSize, stamp.fontIndex, 3);
            stamp.stamp = annotationData;
            stamp.isImageStamp = false;
        }

        // All three stamp branches assign annotationData, so the scale is reset here for whichever
        // stamp was built.
        annotationData.setScale(1.0f, 1.0f);
        stamp.stamp.setColor(stamp.resolveColor());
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
        this.lastSimpleShape = prefs.getInt("last_simple_shape", this.lastSimpleShape);
        ArrayList toolbox = new ArrayList<>();

        // Favorites are optional. A missing file is skipped, and any parse failure, including an
        // Error, is swallowed, so the editor starts with an empty or partial favorites list
        // instead of failing.
        try {
            DocumentBuilderFactory factory = XmlPrefsReader.newFactory();
            String baseDir = StoragePaths.baseDir;
            File file = new File(baseDir, "annotation_favorites.xml");
            DocumentBuilder builder = factory.newDocumentBuilder();
            if (file.exists()) {
                try (InputStream inputStream = FileOpener.openStream(context, file)) {
                    Document dom = builder.parse(inputStream);
                    if (dom != null) {
                        Annotation.parseFavorites(dom, XPathFactory.newInstance().newXPath(), toolbox);
                    }
                }
            }
        } catch (Error | Exception ignored) {
        }

        this.actions = toolbox;
        this.annotationSource = new StrokeTouchHandler(this);

        HostActivity activityHost = this.documentModel2.getHostActivity();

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
        paint = this.annotationSource.dashPaint;
        paint.setStrokeWidth(4.0F * AppSettings.density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(AppSettings.invertColors ? -1 : -16777216);
        pathEffectParams = new float[]{4.0F * AppSettings.density, 2.0F * AppSettings.density};
        paint.setPathEffect(new DashPathEffect(pathEffectParams, 0.0F));
        paint = this.annotationSource.gridPaint;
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
        paint = this.annotationSource.highlightPaint;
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
        this.annotationSource.twoFingerTracker = new TwoFingerTracker(activityHost, emptyLoader);
        StrokeTouchHandler touchHandler = this.annotationSource;
        // The touch slop and handle radius are scaled by density here, once only. Constructing the
        // editor a second time on the same handler would scale them again.
        float touchSlop = touchHandler.touchSlop;
        float density = AppSettings.density;
        touchHandler.touchSlop = touchSlop * density;
        touchHandler = this.annotationSource;
        touchHandler.handleRadius *= density;
        // The pie menu is created only when none exists yet. It has eight item slots and is
        // initialised after its editor back-reference is set.
        if (this.toolbarController == null) {
            AnnotationPieMenu pieMenuController = new AnnotationPieMenu();
            pieMenuController.items = new RadialMenuItem[8];
            pieMenuController.editor = this;
            this.toolbarController = pieMenuController;
            this.toolbarController.init();
            if (this.allowEditing) {
                this.toolbarController.pieMenu.setExpanded(true);
            }
        }

        // When hidden, the radial menu still exists; it is only set to GONE.
        if (Settings.hideRadialMenu) {
            this.toolbarController.pieMenu.setVisibility(View.GONE);
        }

        AnnotationToolbarController toolbarLayout = new AnnotationToolbarController();
        toolbarLayout.editor = this;
        HostActivity hostActivity = this.activity.hostActivity;
        toolbarLayout.touchHelper = new ToolbarTouchHelper(hostActivity, toolbarLayout);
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
            SPenRemoteConnector connector = SPenRemote.connector;
            this.remoteConnector = connector;
            connector.connect();
            boolean[] features = connector.features;
            // The pen is reported as supported only when the first feature flag exists and is
            // true; a null or empty feature array counts as unsupported.
            this.penSupported = features != null && features.length > 0 && features[0];
        } catch (Exception | NoClassDefFoundError | NoSuchMethodError ignored) {
        }

    }
}
