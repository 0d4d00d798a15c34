package unnamed;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Editor state for annotating pages. It implements TextWatcher and OnFocusChangeListener so it can
 * be registered directly on the inline text editor. Most fields are public and are read and
 * written by the toolbar, menu and command-bar controllers.
 */
public final class AnnotationEditor implements TextWatcher, View.OnFocusChangeListener, AnnotationListener
    {
    public static AnnotationEditor instance;
    public int activeLayer;
    public SelectionOverlay selectionOverlay;
    public boolean dirty;
    public boolean drawing;
    public boolean toolActive;
    public float startX;
    public float startY;
    public boolean isDragging;
    public ProgressDialog loadingDialog;
    public float textMinWidth;
    public TextLabel activeTextAnnotation;
    public boolean resizing;
    public boolean isMovingPoint;
    public boolean awaitingSecondTap;
    public boolean locked;
    public Runnable pendingAction;
    public boolean editingEnabled;
    public boolean annotationMode;
    public TintableImageButton undoButton;
    public TintableImageButton redoButton;
    public ColorPopup colorPopup;
    public long lastTouchTime;
    public StampPicker stampPicker;
    public TextLabel previousTextAnnotation;
    public TextLabel pendingTextAnnotation;
    public boolean selectionPopupHidden;
    public boolean enabled;
    public boolean drawingEnabled;
    public boolean drawingActive;
    public boolean editBarVisible;
    public TextView textView;
    public AnnotationHost propertyPanel;
    public AnnotationCommandBar commandBar;
    public View overlayView;
    public EditIconToolbar editBar;
    public View cursorView;
    public SelectionPopup selectionPopup;
    public TintableImageButton colorButton;
    public TintableImageButton sizeButton;
    public TintableImageButton opacityButton;
    public TintableImageButton styleButton;
    public boolean toolbarVisible;
    public CommandHistory commandHistory = null;
    public final float[] boundsBuffer = new float[4];
    public final ArrayList pendingItems = new ArrayList<>();
    public boolean annotationsLoaded;
    public final float[] propertyValue;
    public int colorIndex;
    public boolean outlineColorChanged;
    public boolean fillColorChanged;
    public boolean fontChanged;
    public boolean fontSizeChanged;
    public int currentMode;
    public int activePanel;
    public int previousMode;
    public int previousPanel;
    public final int fillColorIndex;
    public int selectedPresetId;
    public final PenSettings penSettings;
    public final HighlightSettings highlighterSettings;
    public final TextSettings textSettings;
    public final StampSettings stampSettings;
    public final LineSettings lineSettings;
    public final ArrowSettings arrowSettings;
    public final LineSettings ellipseSettings;
    public final RectSettings rectSettings;
    public final CrescendoSettings crescendoSettings;
    public final EraserSettings eraserSettings;
    public final IntArrayList affectedPages;
    public boolean autoScrollEnabled;
    public boolean snapEnabled;
    public ShapeSelection selectedShape;
    public final ArrayList actions;
    public final ArrayList<Annotation2> selectedAnnotations;
    public final HashMap<Annotation2, Annotation2> originalAnnotations;
    public final SparseArray<PageAnnotations> pageAnnotations;
    public final AnnotationCache annotationCache;
    public final GestureTracker gestureTracker;
    public final PageViewerController pageViewer;
    public final ReaderHost readerHost;
    public final ArrayList<ToolPreset> toolPresets;
    public final AnnotationStore annotationStore;
    public ToolMenuController toolMenu;
    public final ToolbarController toolbar;
    public final EditorOptions options;
    public final EditText editText;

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
            TextSettings text = this.textSettings;
            if (text.size != preset.size)
                setTextSize(preset.size);
            if (text.color != preset.color)
                setTextColor(preset.color);
            // The preset's variant field doubles as the text stroke colour here, the arrow head
            // style and the ellipse style.
            if (text.strokeColor != preset.variant)
                setTextStrokeColor(preset.variant);
            if (text.highlightColor != preset.highlightColor)
                setTextHighlightColor(preset.highlightColor);
            if (text.lineWidth != preset.lineWidth)
                setTextLineWidth(preset.lineWidth);
            if (text.underline != preset.underline)
                setTextUnderline(preset.underline);
            if (text.opacity != preset.opacity)
                setTextOpacity(preset.opacity);
            if (text.alignment != preset.alignment)
                setTextAlignment(preset.alignment);
            if (text.style != preset.textStyle)
                setTextStyle(preset.textStyle);
            if (text.bold != preset.bold)
                setTextBold(preset.bold);
            if (text.italic != preset.italic)
                setTextItalic(preset.italic);
            if (text.outlined != preset.outlined)
                setTextOutlined(preset.outlined);
            }
        else if (toolType == 1)
            {
            setMode(2);
            PenSettings pen = this.penSettings;
            if (pen.size != preset.size)
                setPenSize(preset.size);
            if (pen.color != preset.color)
                setPenColor(preset.color);
            if (pen.opacity != preset.opacity)
                setPenOpacity(preset.opacity);
            if (pen.style != preset.style)
                setPenStyle(preset.style);
            if (pen.dashed != preset.dashed)
                setPenDashed(preset.dashed);
            }
        else if (toolType == 2)
            {
            setMode(4);
            HighlightSettings highlighter = this.highlighterSettings;
            if (highlighter.shape != preset.shapeType)
                setHighlighterShape(preset.shapeType);
            if (highlighter.size != preset.size)
                setHighlighterSize(preset.size);
            if (highlighter.color != preset.color)
                setHighlighterColor(preset.color);
            if (highlighter.opacity != preset.opacity)
                setHighlighterOpacity(preset.opacity);
            // The preset's dashed flag is reused as the highlighter's filled flag.
            if (highlighter.filled != preset.dashed)
                setHighlighterFilled(preset.dashed);
            int style = highlighter.style;
            int presetStyle = preset.style;
            // The style is copied only when the preset's shape type is 2. It is assigned directly,
            // with no setter, so no menu is updated for it.
            if (style != presetStyle && preset.shapeType == 2)
                {
                refreshPendingItem();
                highlighter.style = presetStyle;
                }
            }
        else if (toolType == 3)
            {
            setMode(5);
            StampSettings stamp = this.stampSettings;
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
            // Tool type 6 covers shapes. setShapeType picks the shape, and shape 6 has no settings
            // to copy.
            int shape = preset.shapeType;
            if (shape == 0)
                {
                setShapeType(0);
                LineSettings line = this.lineSettings;
                if (line.size != preset.size)
                    setLineSize(preset.size);
                if (line.color != preset.color)
                    setLineColor(preset.color);
                if (line.opacity != preset.opacity)
                    setLineOpacity(preset.opacity);
                if (line.isDashed() != preset.dashed)
                    setLineDashed(preset.dashed);
                int style = line.style;
                // Line styles 1 and 4 both count as the alternate style, so a preset only has to
                // state a boolean.
                boolean altStyle = style == 1 || style == 4;
                if (altStyle != preset.altStyle)
                    setLineAltStyle(preset.altStyle);
                }
            else if (shape == 1)
                {
                setShapeType(1);
                ArrowSettings arrow = this.arrowSettings;
                if (arrow.size != preset.size)
                    setArrowSize(preset.size);
                if (arrow.color != preset.color)
                    setArrowColor(preset.color);
                if (arrow.headStyle != preset.variant)
                    setArrowHeadStyle(preset.variant);
                if (arrow.opacity != preset.opacity)
                    setArrowOpacity(preset.opacity);
                if (arrow.isDashed() != preset.dashed)
                    setArrowDashed(preset.dashed);
                }
            else if (shape == 2)
                {
                setShapeType(2);
                LineSettings ellipse = this.ellipseSettings;
                if (ellipse.size != preset.size)
                    setEllipseSize(preset.size);
                if (ellipse.color != preset.color)
                    setEllipseColor(preset.color);
                if (ellipse.style != preset.variant)
                    setEllipseStyle(preset.variant);
                if (ellipse.opacity != preset.opacity)
                    setEllipseOpacity(preset.opacity);
                }
            else if (shape == 3)
                {
                setShapeType(3);
                ToolSettings rect = this.rectSettings;
                if (rect.size != preset.size)
                    setRectSize(preset.size);
                if (rect.color != preset.color)
                    setRectColor(preset.color);
                if (rect.opacity != preset.opacity)
                    setRectOpacity(preset.opacity);
                }
            else if (shape == 4 || shape == 5)
                {
                setShapeType(shape);
                CrescendoSettings crescendo = this.crescendoSettings;
                if (crescendo.size != preset.size)
                    setCrescendoSize(preset.size);
                // Crescendo (4) and decrescendo (5) share one settings object but keep separate
                // colours. The flag picks which colour is compared and set.
                boolean isCrescendo = preset.shapeType == 4;
                int color = isCrescendo ? crescendo.crescendoColor : crescendo.decrescendoColor;
                if (color != preset.color)
                    setCrescendoColor(preset.color, isCrescendo);
                }
            else if (shape == 6)
                {
                setShapeType(6);
                }
            }
        else if (toolType >= 100)
            {
            setMode(toolType - 100);
            }
        // The preset id is stored only after the settings are applied. That way, setters which
        // clear state, such as setHighlighterColor clearing selectedShape, run under the old id.
        int id = this.selectedPresetId = preset.id;
        AnnotationCommandBar bar = this.commandBar;
        if (bar != null)
            bar.onPresetSelected(id, previousPresetId);
        // toolMenu is dereferenced without a null check, unlike commandBar, so it must be set
        // before presets are applied.
        toolMenu.onPresetSelected(this.selectedPresetId, previousPresetId, source);
        }

    public final void setTextOpacity(int opacity)
        {
        // The in-progress item is flushed before settings change, so earlier input keeps the old
        // value.
        refreshPendingItem();
        TextSettings text = this.textSettings;
        text.opacity = opacity;
        // opacity is a percentage, the paints take 0..255
        int alpha = (int) (opacity * 2.55F);
        text.paint.setAlpha(alpha);
        text.strokePaint.setAlpha(alpha);
        text.highlightPaint.setAlpha(alpha);
        ToolMenuController menu = toolMenu;
        menu.textOpacityItem.setValueText(String.valueOf(opacity));
        if (menu.menuView.getCurrentMenu() == menu.textMenu.menu)
            menu.menuView.invalidate();
        Annotation2 annotation = text.textAnnotation;
        // The bound text annotation is updated only when its opacity actually differs, so
        // reapplying the same value does not mark the editor dirty.
        if (annotation != null && opacity != annotation.opacity)
            {
            dirty = true;
            // The inline editor shows the new alpha over the unchanged RGB of the text colour.
            int argb = Color.argb(text.getAlpha(), Color.red(text.color), Color.green(text.color), Color.blue(text.color));
            editText.setTextColor(argb);
            text.textAnnotation.setOpacity(opacity);
            invalidatePageAnnotations(text.textAnnotation.page);
            }
        }

    /**
     * Asks for confirmation before the changes are applied when files holding annotations of type 7 or 8 are
     * affected; otherwise applies them directly.
     */
    public final void confirmChanges(Runnable runnable)
        {
        Context context = getActivity();
        // The prompt appears only when the setting is on and hasChanges(-1) reports changes;
        // otherwise the changes apply at once.
        if (AppSettings.promptPdfChanges && hasChanges(-1))
            {
            StringBuilder builder = new StringBuilder();
            // Files are keyed by id, so a file spanning several pages is named once in the
            // message.
            SparseBooleanArray listedFiles = new SparseBooleanArray();
            // Pages are indexed 0..count-1 of the pager list. Pages with no loaded annotations are
            // skipped.
            int count = pageViewer.pageList.getCount();
            for (int i = 0; i < count; i++)
                {
                PageAnnotations page = pageAnnotations.get(i);
                if (page != null)
                    {
                    Song song = page.song;
                    if (song != null)
                        {
                        SongFile file = song.getFile(page.fileIndex);
                        if (file != null && !listedFiles.get(file.id))
                            {
                            ArrayList layers = (ArrayList) page.annotationData.layers;
                            int layerCount = layers.size();
                            boolean found = false;
                            int j = 0;
                            // The first annotation of type 7 or 8 in any layer lists the file, and
                            // both loops then stop for that page.
                            while (j < layerCount)
                                {
                                Object layer = layers.get(j);
                                j++;
                                ArrayList annotations = ((AnnotationLayer) layer).annotations;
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
            dialog = new CheckboxPromptDialog(context, options, new ConfirmChangesListener(this, context, runnable, 0),
                    context.getString(R.string.confirm_changes), message);
            dialog.showDialog();
            return;
            }
        applyChanges(runnable);
        }

    public final void changeAnnotationProperty(Annotation2 annotation, int property, float value, boolean groupUndo, boolean useOriginal)
        {
        // Changes are ignored while editing is disabled.
        if (editingEnabled)
            {
            // Properties 0 and 4 are first checked and possibly converted by prepareProperty. A
            // false result aborts with no undo entry, and the adjusted value is read back from
            // propertyValue[0].
            if (property == 0 || property == 4)
                {
                if (!prepareProperty(annotation, property, value))
                    return;
                value = propertyValue[0];
                }
            // With useOriginal, the undo "before" state is the snapshot kept in
            // originalAnnotations rather than a fresh copy. This lets a series of live edits undo
            // back to where they started.
            Annotation2 before = useOriginal ? originalAnnotations.get(annotation) : annotation.copy();
            applyProperty(annotation, property, value);
            // The "after" state is a copy, so later edits to the annotation do not change the
            // history entry.
            addUndoAction(before, annotation.copy(), groupUndo);
            onAnnotationChanged(annotation);
            // Every page recorded in affectedPages is redrawn, not only the annotation's own page.
            for (int i = 0; i < affectedPages.size; i++)
                refreshPage(affectedPages.values[i]);
            }
        }

    public final void setTextSize(int size)
        {
        refreshPendingItem();
        TextSettings text = this.textSettings;
        text.size = size;
        Paint paint = text.paint;
        float value = size;
        // The tool paint uses twice the nominal size. For example, size 12 gives a text size of
        // 24.
        paint.setTextSize(value * 2.0F);
        ToolMenuController menu = toolMenu;
        String label = String.valueOf(size);
        menu.textMenu.setValueText(label);
        menu.textSizeItem.setValueText(label);
        if (menu.menuView.getCurrentMenu() == null || menu.menuView.getCurrentMenu() == menu.textMenu.menu)
            menu.menuView.invalidate();
        TextLabel annotation = text.textAnnotation;
        if (annotation != null)
            {
            // The target annotation scale is size / text.scale * 2. For example, size 12 with
            // text.scale 0.5 gives 48, before the page scale is applied.
            float scale = value / text.scale * 2.0F;
            // The comparison uses a tolerance so float round-off does not count as a change.
            if (!MathUtils.nearlyEqual(annotation.textScale, scale, 4))
                {
                dirty = true;
                int page = text.textAnnotation.page;
                PageView pageView = pageViewer.getPageView(page);
                float zoom;
                if (pageView != null)
                    {
                    zoom = pageView.getZoom();
                    int index = pageView.getPageData().index;
                    PageAnnotations pageAnnots = pageAnnotations.get(index);
                    // the page scale is computed once and cached
                    float pageScale = pageAnnots.pageScale;
                    // A page scale of 0 means it has not been computed yet.
                    if (pageScale == 0.0)
                        {
                        pageScale = getPageScale(pageView.getPageData());
                        pageAnnots.pageScale = pageScale;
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
                text.textAnnotation.setTextScale(scale);
                float textSize = text.textAnnotation.textPaint.getTextSize() * text.scale * zoom;
                EditText editor = editText;
                editor.setTextSize(0, textSize);
                // The minimum width is one "w" in screen units, so an empty text box stays visible
                // and can be tapped.
                editor.setMinimumWidth((int) (textMinWidth = text.textAnnotation.textPaint.measureText("w") * text.scale * zoom));
                layoutTextEditor(false);
                invalidatePageAnnotations(text.textAnnotation.page);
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
        PageViewerBase viewer = this.pageViewer;
        // The default is centred in the pager and is used when nothing is selected or no selected
        // page is on screen.
        point.x = (int) ((viewer.pagerView.getWidth() - width) / 2.0F);
        point.y = (int) ((viewer.pagerView.getHeight() - height) / 2.0F);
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
                PageView pageView = viewer.getPageView(getPageIndex(annotation));
                // Only annotations whose page view overlaps the screen contribute to the bounds.
                if (pageView != null && !(pageView.getTop() > screenHeight) && pageView.getBottom() >= 0
                        && !(pageView.getLeft() > screenWidth) && pageView.getRight() >= 0)
                    {
                    PageData pageData = pageView.getPageData();
                    Song song = pageData.song;
                    RectF crop = pageData.cropRect;
                    SongPage page = song.getPage(pageData.pageNumber);
                    float scaleX;
                    if (page.source.isScaled())
                        scaleX = pageData.width * DisplaySettings.density;
                    else
                        scaleX = pageData.width;
                    float scaleY;
                    if (page.source.isScaled())
                        scaleY = pageData.height * DisplaySettings.density;
                    else
                        scaleY = pageData.height;
                    // For scale mode 0, coordinates are relative to the annotation's source size,
                    // with 1 used when that size is unknown. For other modes, the page size is
                    // used, times density for scaled sources.
                    if (annotation.getScaleMode() == 0)
                        {
                        if (annotation.sourceWidth > 0.0F && annotation.getScaleMode() == 0)
                            scaleX = pageData.width / annotation.sourceWidth;
                        else
                            scaleX = 1.0F;
                        }
                    if (annotation.getScaleMode() == 0)
                        {
                        if (annotation.sourceHeight > 0.0F && annotation.getScaleMode() == 0)
                            scaleY = pageData.height / annotation.sourceHeight;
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
                ToolbarController toolbar = this.toolbar;
                // Screen bounds are shifted by the content padding in immersive mode, or by the
                // toolbar height when it is shown.
                if (DisplaySettings.immersiveMode)
                    {
                    minTop += (float) viewer.contentView.getPaddingTop();
                    maxBottom += (float) viewer.contentView.getPaddingTop();
                    }
                else if (AppSettings.showToolbar)
                    {
                    minTop += (float) toolbar.getToolbarHeight();
                    maxBottom += (float) toolbar.getToolbarHeight();
                    }
                float x = (minLeft + maxRight) / 2.0F - width / 2.0F;
                float density = DisplaySettings.density;
                // The preferred position is centred horizontally on the selection, 8dp below it.
                float y = 8.0F * density + maxBottom;
                float minX = density * 5.0F;
                float maxX = screenWidth - width - minX;
                View topBar = toolbar.layout.topBar;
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
        ToolSettings highlighter = this.highlighterSettings;
        highlighter.color = color;
        // night mode draws with inverted colours
        highlighter.paint.setColor(DisplaySettings.nightMode ? 0xffffff ^ color : color);
        highlighter.paint.setAlpha(highlighter.getAlpha());
        ToolMenuController menu = toolMenu;
        menu.highlighterMenu.setColor(color);
        menu.highlighterColorItem.setSwatchColor(color);
        if (menu.menuView.getCurrentMenu() == null || menu.menuView.getCurrentMenu() == menu.highlighterMenu.menu)
            menu.menuView.invalidate();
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
            resetSelection();
            int oldMode = this.currentMode;
            // mode 7 is panning, which is not remembered as the previous mode
            if (oldMode != 7)
                previousMode = oldMode;
            this.currentMode = mode;
            // The panel is remembered with every change, including changes to panning.
            previousPanel = activePanel;
            pageViewer.pagerView.setIsPanning(mode == 7);
            ToolMenuController menu = toolMenu;
            if (mode == 2)
                {
                ToolMenu penMenu = menu.penMenu;
                penMenu.active = true;
                menu.menuView.openMenu(penMenu);
                menu.menuView.invalidate();
                }
            else if (mode == 4)
                {
                ToolMenu highlighterMenu = menu.highlighterMenu;
                highlighterMenu.active = true;
                menu.menuView.openMenu(highlighterMenu);
                menu.menuView.invalidate();
                }
            else if (mode == 5)
                {
                ToolMenu stampMenu = menu.stampMenu;
                stampMenu.active = true;
                menu.menuView.openMenu(stampMenu);
                menu.menuView.invalidate();
                }
            else if (mode == 1)
                {
                ToolMenu textMenu = menu.textMenu;
                textMenu.active = true;
                menu.menuView.openMenu(textMenu);
                menu.menuView.invalidate();
                }
            else if (mode == 3)
                {
                // Mode 3 opens the shape menu for the current panel instead of a fixed menu.
                menu.showShapeMenu(menu.editor.activePanel);
                }
            else if (mode == 6)
                {
                ToolMenu eraserMenu = menu.eraserMenu;
                eraserMenu.active = true;
                menu.menuView.openMenu(eraserMenu);
                menu.menuView.invalidate();
                }
            else if (mode == 7)
                {
                ToolMenu panMenu = menu.panMenu;
                panMenu.active = true;
                menu.menuView.openMenu(panMenu);
                menu.menuView.invalidate();
                }
            else if (mode == 0)
                {
                ToolMenu selectMenu = menu.selectMenu;
                selectMenu.active = true;
                menu.menuView.openMenu(selectMenu);
                menu.menuView.invalidate();
                }
            else if (mode == 8)
                {
                ToolMenu lassoMenu = menu.lassoMenu;
                lassoMenu.active = true;
                menu.menuView.openMenu(lassoMenu);
                menu.menuView.invalidate();
                }
            ToolbarController toolbar = this.toolbar;
            // Toolbar buttons are synced only when the toolbar view exists.
            if (toolbar.layout.toolbarView != null)
                {
                if (mode == 2)
                    toolbar.penButton.setChecked(true);
                else if (mode == 4)
                    toolbar.highlighterButton.setChecked(true);
                else if (mode == 5)
                    toolbar.stampButton.setChecked(true);
                else if (mode == 1)
                    toolbar.textButton.setChecked(true);
                else if (mode == 3)
                    toolbar.selectShape(toolbar.editor.activePanel);
                else if (mode == 6)
                    toolbar.eraserButton.setChecked(true);
                else if (mode == 7)
                    toolbar.panButton.setChecked(true);
                else if (mode == 0)
                    toolbar.selectButton.setChecked(true);
                else if (mode == 8)
                    toolbar.lassoButton.setChecked(true);
                }
            AnnotationCommandBar bar = this.commandBar;
            if (bar != null)
                {
                bar.selectButton.setHighlighted(mode == 0);
                bar.eraserButton.setHighlighted(mode == 6);
                }
            PopupPanel popup;
            // The selection popup is shown only in mode 0 and only when the user has not hidden
            // it. Every other mode hides it.
            if (mode == 0 && !selectionPopupHidden && (popup = this.selectionPopup) != null)
                {
                popup.showPanel();
                }
            else
                {
                PopupPanel current = this.selectionPopup;
                if (current != null)
                    current.hidePanel();
                }
            if (hadSelection)
                onSelectionCleared();
            }
        }

    /**
     * Linear search by id. It returns the first match, or null when no preset has the id.
     */
    public final ToolPreset findToolPreset(long id)
        {
        ArrayList<ToolPreset> presets = toolPresets;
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
    }
