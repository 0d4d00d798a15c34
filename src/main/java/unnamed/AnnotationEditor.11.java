package unnamed;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import com.woxthebox.draglistview.ColumnProperties;
import com.woxthebox.draglistview.DragItemAdapter;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.annotations.AnnotationPreview;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import javax.xml.parsers.ParserConfigurationException;

public final class AnnotationEditor implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {
    public int colorIndex;
    public boolean outlineColorChanged;
    // top coordinate of the edittext on the screen
    public float startY;
    public float startX;
    public boolean autoScrollEnabled;
    public float lastScaleFactor;
    public boolean dirty2;
    public boolean dirtyFlag;
    public TintableImageButton nextPageArrow;
    public TintableImageButton colorButton;
    public boolean drawingEnabled;
    public boolean enabled;
    public boolean drawing2;
    public boolean selectionEnabled;
    public TextView textView;
    public AnnotationHost toolbar;
    public AnnotationCommandBar annotationCommandBar;
    public View overlayView;
    public TintableImageButton undoButton;
    public int pageIndex;
    public TintableImageButton clearButton;
    public TintableImageButton eraserButton;
    public TintableImageButton redoButton;
    public boolean animationRunning;
    public boolean eraserMode;
    public CommandHistory selectionState = null;
    public boolean resizing;
    public boolean awaitingSecondTap;
    public boolean cmdBarShown;
    // current mode
    public int currentMode;
    public int beatIndex;
    public int lastSimpleShape;
    public int activeLayer;
    public final HighlightSettings brushState;
    public final TextSettings textTool;
    public final StampSettings fontStyle;
    public final LineSettings colorSettings;
    public final RectSettings eraseOptions;
    public final LineSettings ellipseTool;
    public final ArrowSettings arrowTool;
    public boolean actionsChanged;
    public int annotationCounter;
    public final SparseArray annotationsById;
    public final ArrayList selectedAnnotations;
    public final SparseArray columnsByKey;
    public boolean fontChanged;
    public boolean dragging;
    public final ClosureTask drawableCache;
    public final DelayedRunnable2 drawLayerView;
    public final DocumentPageLayout documentModel2;
    public final SheetsApplication activity;
    public final ArrayList actions;
    // handles all of the pie menus for annotations
    public AnnotationPieMenu toolbarController;
    public final AnnotationToolbarController pageLayout;
    public final AnnotationCallbacks callbacks;
    public final EditText editText;
    public final TouchInterceptLayout editBarParent;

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
        int id = Annotation.nextId;
        Annotation action = new Annotation(id, type);
        Annotation.nextId = id + 1;
        action.beatIndex = beatIndex;
        populateToolSettings(action);

        actions.add(action);

        // The previous active id is kept so the command bar and the pie menu can redraw the item
        // that loses its highlight.
        int oldLayer = this.activeLayer;
        this.activeLayer = id;

        if (annotationCommandBar != null) {
            CommandBarAdapter adapter = (CommandBarAdapter) annotationCommandBar.columnsView.getAdapter();
            int itemCount = adapter.getItemCount();
            adapter.addItem(itemCount, (long) id);
            annotationCommandBar.setActiveAction(id, oldLayer);
        }
        // The favorites popup may not exist yet. It is only updated when it is open, in either its
        // grid layout or its list layout.
        if (toolbarController.favoritesPopup != null) {
            ReorderHelper reorderHelper = toolbarController.favoritesPopup.controller;
            if(reorderHelper.layoutMode == 0) {
                int columnCount = reorderHelper.board.getColumnCount();
                int lastColumn = columnCount - 1;
                // check if we need to add a new column
                if(reorderHelper.board.getItemCount(lastColumn) >= 12) {
                    ArrayList<Long> columnItems = new ArrayList<>();
                    columnItems.add((long) id);
                    EditorActivity context = reorderHelper.owner.host.activity;
                    GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
                    ColumnProperties properties = ColumnProperties.Builder.newBuilder(new ReorderAdapter(reorderHelper, columnItems))
                            .setLayoutManager(layoutManager).setColumnBackgroundColor(0).setHasFixedItemSize(true).build();
                    reorderHelper.board.addColumn(properties);
                    float actualSize = reorderHelper.owner.host.activity.getResources().getDimensionPixelSize(R.dimen.favNumbersPadding);

                    TextView textView = new TextView(reorderHelper.owner.host.activity);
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
                reorderHelper.listView.scrollToPosition(pos);
            }
        }

        // Only the first eight actions have a recent slot in the pie menu. Later actions are saved
        // but get no slot.
        int position = toolbarController.editor.actions.indexOf(action);
        if(position < 8) {
            toolbarController.recentItems[position].setIcon(toolbarController.getActionIcon(action));
            PieItem item = toolbarController.recentItems[position];
            item.outlined = true;
            item.outlineColor = -229093;
            item.setColor(action.color);
            toolbarController.recentItems[position].setText(String.valueOf(action.size));
            toolbarController.recentItems[position].description = toolbarController.getActionDescription(action);
            // Dark text is used on light colors, meaning those with a luminance of 0.65 or more.
            toolbarController.recentItems[position].setUseDarkText(ColorHelper.luminance(action.color) >= 0.65f);
            if(toolbarController.menuView.getCurrentMenu() == toolbarController.favoritesItem.subMenu) {
                toolbarController.menuView.invalidate();
            }
        }
        toolbarController.setActiveAction(id, oldLayer, toolbarController);
        // Saving happens after every view is updated. A parser configuration failure is only
        // logged, and the new action stays in memory unsaved.
        try {
            Annotation.saveActions(getActivityContext(), actions);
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
        tempArrowTool.paint.setAlpha(tempArrowTool.computeAlpha());

        AnnotationPieMenu tempController = toolbarController;
        tempController.penItem.setColor(color);
        tempController.colorPalette.setSelectedColor(color);
        // The shape color item only follows the pen color while the shape submenu is open and the
        // last simple shape is 3.
        boolean isArrowVisible = tempController.menuView.getCurrentMenu() == tempController.shapeItem.subMenu && tempController.editor.lastSimpleShape == 3;
        if (isArrowVisible) {
            tempController.shapeColorItem.setColor(color);
        }

        // The menu is only redrawn when one of the affected submenus is visible.
        if (tempController.menuView.getCurrentMenu() == tempController.penItem.subMenu || tempController.menuView.getCurrentMenu() == tempController.shapeColorItem.subMenu || isArrowVisible) {
            tempController.menuView.invalidate();
        }
    }

    public final void selectStamp(int position) {
        StampSettings tempSettings = fontStyle;
        // The old ratio lock is captured before the stamp changes it, so a change can be detected
        // at the end.
        boolean oldRatioLocked = tempSettings.ratioLocked;
        // commit any pending annotation
        refreshPendingItem();

        long symbolId = tempSettings.symbolId = position;

        final SymbolLibrary library = SymbolLibrary.getInstance();
        StampInfo symbol = library.getSymbolById(position);
        int fontId = symbol.fontId;
        if(symbol.isImage()) {
            tempSettings.stampType = 0;
            tempSettings.path = StoragePaths.baseDir + "/stamps/" + symbol.value;
            tempSettings.displayName = FileHelper.getFileNameFromPath(tempSettings.path);
            AnnotationData tempStyle = tempSettings.style;
            String path = tempSettings.path;
            tempStyle.reset();
            tempStyle.imagePath = path;
            tempStyle.stampType = 0;
            tempStyle.paint.setTypeface(null);
            try {
                float scaleX = tempStyle.scaleX;
                float scaleY;
                float size;
                if (scaleX > 0.0F && (scaleY = tempStyle.scaleY) > 0.0F) {
                    // The bitmap size is baseSize / 12 scaled by the smaller of the two scales.
                    // For example, base 24 with scales 2 and 3 gives 4. If either scale is not
                    // positive, the scale is dropped.
                    size = tempStyle.baseSize / 12.0F * Math.min(scaleX, scaleY);
                } else {
                    size = tempStyle.baseSize / 12.0F;
                }
                // The tint filter is only added when a bitmap loaded, the tint is non-zero and no
                // filter is set yet, so filters never stack.
                if ((tempStyle.bitmap = ClosureTask.instance.loadBitmap(tempStyle.imagePath, size)) != null
                        && tempStyle.tint != 0 && tempStyle.paint.getColorFilter() == null) {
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
            tempStyle.updateBounds();
            tempSettings.ratioLocked = true;
        }
        else if(symbol.isVector()) {
            tempSettings.stampType = 1;
            tempSettings.path = StoragePaths.baseDir + "/stamps/" + symbol.value;
            tempSettings.displayName = FileHelper.getFileNameFromPath(tempSettings.path);
            StaffImage image = null;
            try {
                // A missing file or a parse error leaves the image null. The style is still reset,
                // but it has no vector and no bounds.
                FileInputStream fis = new FileInputStream(tempSettings.path);
                try {
                    image = StaffImage.parse(getActivityContext(), fis);
                } catch (ImageParseException e) {
                    e.printStackTrace();
                }
                try {
                    fis.close();
                }
                catch(IOException e) {}
            } catch (FileNotFoundException e) {}

            AnnotationData tempStyle = tempSettings.style;
            String path = tempSettings.path;
            tempStyle.reset();
            tempStyle.imagePath = path;
            tempStyle.stampType = 1;
            tempStyle.paint.setTypeface(null);
            tempStyle.vector = image;
            if (image != null) {
                tempStyle.measure();
                tempStyle.computeBounds();
            }
            if (tempStyle.bitmap != null && tempStyle.tint != 0 && tempStyle.paint.getColorFilter() == null) {
                tempStyle.paint.setColorFilter(new PorterDuffColorFilter(tempStyle.paint.getColor(), PorterDuff.Mode.SRC_ATOP));
            }
            tempSettings.ratioLocked = true;
        }
        else {
            tempSettings.stampType = 2;
            SymbolLibrary symbolLibrary = SymbolLibrary.getInstance();
            AnnotationData annotationData = tempSettings.style;
            Typeface typeface = symbolLibrary.getTypeface(fontId);
            String textData = symbol.value;
            annotationData.reset();
            annotationData.stampType = 2;
            annotationData.typeface = typeface;
            annotationData.text = textData;
            annotationData.paint.setTypeface(typeface);
            float scaleX = annotationData.scaleX;
            // The base size is used only when both scales are zero or less. Otherwise the smaller
            // scale multiplies the base size.
            if (scaleX <= 0.0F && annotationData.scaleY <= 0.0F) {
                annotationData.paint.setTextSize(annotationData.baseSize);
            } else {
                annotationData.paint.setTextSize(Math.min(scaleX, annotationData.scaleY) * annotationData.baseSize);
            }
            Rect rect = new Rect();
            // Only the first character is measured. The offsets move the drawing origin so that
            // the glyph's top-left corner sits at 0,0.
            annotationData.paint.getTextBounds(annotationData.text, 0, 1, rect);
            annotationData.width = rect.width();
            annotationData.height = rect.height();
            annotationData.offsetX = -rect.left;
            annotationData.offsetY = -rect.top;
            annotationData.fontId = fontId;
            tempSettings.displayName = textData;
            tempSettings.path = "";
            // Text stamps can be stretched freely. Image and vector stamps always lock the aspect
            // ratio.
            tempSettings.ratioLocked = false;
        }
        tempSettings.fontId = fontId;
        setMode(5);

        AnnotationPieMenu tempMenu = toolbarController;
        StampSettings stampSettings = tempMenu.editor.fontStyle;
        AnnotationData style = stampSettings.style;
        if(style != null) {
            int stampType = style.stampType;
            // The stamp icon is only rebuilt when the stamp has content to draw. Otherwise the
            // previous icon is kept.
            if (stampType == 2 || (stampType == 1 ? style.vector != null : style.bitmap != null)) {
                Bitmap b = style.createBitmap();
                if(b != null) {
                    tempMenu.stampItem.setIcon(b);
                }
            }
        }
        tempMenu.stampMenuItem.setIcon(tempMenu.stampItem.icon);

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
            controller.preview.data = controller.host.fontStyle.style.clone();
            AnnotationPreview preview = controller.preview;
            preview.data.previewMode = true;
            preview.invalidate();

            controller.setPreviewSize(controller.host.fontStyle.size);
        }
        tempMenu.menuView.invalidate();
        // check if we need to change the line count and the text size
        if(oldRatioLocked != tempSettings.ratioLocked) {
            int lineCount = tempSettings.computeLineCount();
            tempSettings.style.setLineCount(lineCount);
            tempMenu.updateLineCount(lineCount);

            AnnotationData tempData = tempSettings.style;
            int tempSize = tempSettings.size;
            if (tempData.stampType == 2) {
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
                redrawOnPage(v, a, false);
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
            a[2] += colorSettings.width / d;
        }

        PageAnnotations page_model = (PageAnnotations) columnsByKey.get(page.pageId);
        // The page zoom is computed once, on first use, and reused after that.
        if(page_model.zoom == 0.0F) {
            page_model.zoom = findZoomForScroll(page);
        }

        // create the annotation
        PointF point = page.size;
        float widthReference = point.x;
        float heightReference = point.y;
        Anchor anchor = page.source.getAnchor(page.pageIndex);
        // Density-scaled files store their reference size in unscaled units, so the page size is
        // divided by density.
        if(anchor.file.isDensityScaled()) {
            widthReference = point.x / AppSettings.density;
            heightReference = point.y / AppSettings.density;
        }

        HighlightAnnotation ann = new HighlightAnnotation(-1, -1, page_model.layer, a, 4,
                (shortForm ? brushState.color : colorSettings.color),
                ((shortForm ? brushState.width : colorSettings.width) / d)*page_model.zoom, shortForm,
                shortForm ? (brushState.dashed ? 3 : 0) : colorSettings.style,
                (shortForm ? brushState.alpha : colorSettings.alpha),
                d, e, anchor, widthReference, heightReference, 3);
        // These ids come from annotationCounter, which is separate from Annotation.nextId.
        ann.id = annotationCounter++;
        ann.pageId = page.pageId;
        ann.computeBounds();

        insertIntoGroup(ann, getOrCreateSection(page_model, page_model.layer), page_model.layer);
        return ann;
    }

    public final void setPenAlpha(int alpha) {
        refreshPendingItem();

        ArrowSettings tempLine = arrowTool;
        tempLine.alpha = alpha;
        tempLine.paint.setAlpha(tempLine.computeAlpha());

        AnnotationPieMenu tempController = toolbarController;
        tempController.penAlphaItem.setText(String.valueOf(alpha));
        if (tempController.menuView.getCurrentMenu() == tempController.penItem.subMenu) {
            tempController.menuView.invalidate();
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
                applyToolIndex(colorIndex);
            } else {
                setMode(pageIndex);
            }
        }
        outlineColorChanged = false;
    }

    public final void layoutTextEditor(boolean forced) {
        final TextSettings tempTool = textTool;
        final TextLabel label = tempTool.label;
        if(label != null) {
            int pageNum = label.pageNum;
            PageLayoutManager model = this.documentModel2;
            PageView v = model.getPageView(pageNum);
            if (v != null) {
                PageData page_data = v.getPageData();
                if (page_data != null) {
                    RectF pageLocation = page_data.bounds;
                    if (page_data.source != null) {
                        if (!forced) {
                            updateLabelBounds(page_data, label);
                        }

                        final EditText targetView = editText;
                        // Alignment 1 shifts the editor left by half of lastScaleFactor, and
                        // alignment 2 by all of it.
                        float left_offset = label.alignment == 1 ? -lastScaleFactor / 2 : label.alignment == 2 ? -lastScaleFactor : 0;

                        float headerHeight = label.getOrientation() == 0 ? label.paint.getFontMetrics(null) * tempTool.scaleY : label.lineHeight * tempTool.scaleY;

                        targetView.setLineSpacing(targetView.getLineSpacingExtra(), label.getLineSpacingMultiplier());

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
                        float v1 = Settings2.showToolbar && !AppSettings.toolbarHidden && !autoScrollEnabled ? pageLayout != null ? pageLayout.getToolbarHeight() : (int) (AppSettings.density * 36.0f) : 0;

                        Paint.FontMetrics metrics = targetView.getPaint().getFontMetrics();
                        // 0.9 of the gap between the top of the line and the text origin lines the
                        // editor text up with the label baseline.
                        float v2 = (metrics.ascent - metrics.top) * 0.9f; // gap between top of line and text origin
                        float v3 = (label.origin.y * tempTool.scaleY - pageLocation.top - (headerHeight));
                        float headerBottom = v.getTop() + v3 * v.getZoom();
                        // startY keeps the unshifted top, and startX is then subtracted from it.
                        targetView.setTranslationY((startY=(headerBottom + v2 + v1)) - startX);
                    }
                }
            }
        }
    }

    // shows or hides the navigation arrows in full screen mode
    public final void setNavArrowsVisible(boolean on)
    {
        View arrow = colorButton;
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
            colorButton = (TintableImageButton) arrow;
            if(!model.navigator.hasPreviousPage(false)) {
                arrow.setVisibility(View.GONE);
            }
        }
        else {
            if(on) {
                // only show the arrow if there is a page before this one
                if(model.navigator.hasPreviousPage(false)) {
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
            if(!model.navigator.hasNextPage(false)) {
                arrow.setVisibility(View.GONE);
            }
        }
        else {
            if(on) {
                // only show the arrow if there is a page after this one
                if(model.navigator.hasNextPage(false)) {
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
    public final void setPenWidth2(int width) {
        refreshPendingItem();

        ArrowSettings tempTool = arrowTool;
        tempTool.width = width;
        tempTool.paint.setStrokeWidth(width);

        AnnotationPieMenu tempMenu = toolbarController;
        tempMenu.penWidthItem.setText(String.valueOf(width));
        if (tempMenu.menuView.getCurrentMenu() == tempMenu.penItem.subMenu) {
            tempMenu.menuView.invalidate();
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
                    applyToolIndex(action-8);
                }
                else {
                    setMode(action);
                }
            }
        }
    }

    public final void replaceAction(Annotation a) {
        int id = a.id;
        // Actions with a type of 100 or more are never applied.
        if (a.type >= 100) {
            return;
        }
        populateToolSettings(a);
        int oldLayer = this.activeLayer;
        this.activeLayer = id;

        AnnotationPieMenu tempMenu = toolbarController;

        // A negative old id means no previous action needs redrawing.
        if(oldLayer >= 0) {
            if (annotationCommandBar != null) {
                CommandBarAdapter adapter = (CommandBarAdapter) annotationCommandBar.columnsView.getAdapter();
                int position = adapter.getPositionForItem((long) oldLayer);
                if (position != -1) {
                    // redraw the command bar item
                    adapter.notifyItemChanged(position);
                }
            }

            tempMenu.refreshAction(oldLayer);
        }

        // update the command bar
        int position = actions.indexOf(a);
        if(annotationCommandBar != null) {
            CommandBarAdapter adapter = (CommandBarAdapter) annotationCommandBar.columnsView.getAdapter();
            adapter.notifyItemChanged(position);
        }

        if(tempMenu.favoritesPopup != null) {
            ReorderHelper reorderHelper = tempMenu.favoritesPopup.controller;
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
            tempMenu.recentItems[position].setIcon(tempMenu.getActionIcon(a));
            tempMenu.recentItems[position].setColor(a.color);
            tempMenu.recentItems[position].setText(String.valueOf(a.size));
            tempMenu.recentItems[position].description = tempMenu.getActionDescription(a);
            tempMenu.recentItems[position].setUseDarkText(ColorHelper.luminance(a.color)>= 0.65f);
            if(tempMenu.menuView.getCurrentMenu() == tempMenu.favoritesItem.subMenu) {
                tempMenu.menuView.invalidate();
            }
        }

        // save the updated actions
        try {
            Annotation.saveActions(getActivityContext(), actions);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }
}
