package unnamed;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.radaee.pdf.Page;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class AnnotationEditor implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {
    public boolean actionsChanged;
    public TintableImageButton colorButton;
    public PageSlider pageSlider;
    public long lastTouchTime;
    public boolean annotationsLoaded;
    public PopupController popupController;
    public boolean awaitingSecondTap;
    public boolean clearCacheOnClose;
    public boolean drawingEnabled;
    public boolean dragging;
    public TextView textView;
    public AnnotationHost host;
    public View overlayView;
    public TintableImageButton toolButton;
    public boolean enabled;
    public boolean fingerActive;
    public boolean locked;
    public TextLabel activeTextAnnotation = null;
    public final float[] pointBuffer;
    public boolean showHalves;
    public boolean resizing;
    public boolean fontChanged;
    public int lastSimpleShape;
    public int currentMode;
    public final PenSettings penSettings;
    public final ToolOptions toolOptions;
    public final IntList linkedPages;
    public final ArrayList annotationBuffer;
    public int annotationCounter;
    public final SparseArray pageAnnotations;
    public final DrawableCache drawableCache;
    public final DocumentController documentController;
    public final EditorOwner owner;
    public final boolean allowEditing;
    public final ToolbarController toolbar;
    public PieMenuController pieMenu;
    public final TouchTracker touchTracker;
    public final OverlayRenderer overlayRenderer;

    // Converts a size to page-relative units and stores the result in pointBuffer[0]
    public final boolean normalizeSize(Annotation annotation, int toolType, float size) {
        // Only text (tool 0) and tool 4 sizes on annotations with a positive origin are converted;
        // every other size is stored in pointBuffer[0] unchanged and the method returns true.
        if (annotation.origin > 0 && (toolType == 0 || toolType == 4)) {
            PageInfo pageInfo = documentController.getPageInfo(annotation.pageIndex);
            float width;
            float height;
            if (pageInfo != null) {
                SourceFile file = pageInfo.source.getFile(pageInfo.fileIndex);
                width = pageInfo.width;
                height = pageInfo.height;
                // Density-scaled files use page dimensions in density-multiplied units, so the
                // size must be compared against the scaled width and height.
                if (annotation.origin > 0 && file.renderOptions.isDensityScaled()) {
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
            PageAnnotations page = (PageAnnotations) pageAnnotations.get(annotation.pageIndex);
            float scale;
            if (page != null) {
                scale = page.scale;
                // A zero scale means it has not been computed yet; it is computed once and cached
                // on the page so later calls reuse it.
                if (scale == 0.0F) {
                    scale = computePageScale(pageInfo);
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

    public final Drawable getToolDrawable(ToolEntry tool) {
        DrawableCache drawableCache = this.drawableCache;
        AnnotationActivity activity = getActivity();
        Drawable drawable;
        synchronized (drawableCache) {
            // Shapes and stamps are pooled per shape type and stamp id
            int key = tool.type;
            // Shapes and stamps get their own pool keys offset from the type, so each shape type
            // or stamp id can be pooled separately.
            if (key == 6) {
                key += tool.shapeType + 1;
            } else if (key == 3) {
                key += tool.stampId + 10;
            }
            ArrayList list = (ArrayList) ((SparseArray) drawableCache.pool).get(key);
            // With nothing pooled for this key, a new drawable is built. A pooled drawable is
            // removed from the list, so it is handed out only once until it goes back to the pool.
            if (list == null || list.size() <= 0) {
                int type = tool.type;
                if (type == 2) {
                    return activity.getDrawable(R.drawable.pie_highlight);
                }
                if (type == 1) {
                    return activity.getDrawable(R.drawable.pie_pen);
                }
                if (type == 6) {
                    int shapeType = tool.shapeType;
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
                    Stamp stamp = StampLibrary.getInstance().findStamp(tool.stampId);
                    // An unknown stamp id still yields a drawable, the error image, so callers
                    // never get null for a stamp.
                    if (stamp == null) {
                        return new BitmapDrawable(resources,
                                BitmapFactory.decodeResource(resources, R.drawable.error));
                    }
                    if (stamp.isBitmap()) {
                        // A failed decode of the stamp file falls back to the error image.
                        try {
                            return new BitmapDrawable(resources,
                                    BitmapFactory.decodeFile(StoragePaths.dataDir + "/stamps/" + stamp.content));
                        } catch (Exception e) {
                            return new BitmapDrawable(resources,
                                    BitmapFactory.decodeResource(resources, R.drawable.error));
                        }
                    }
                    if (stamp.isSvg()) {
                        try {
                            FileInputStream stream = new FileInputStream(StoragePaths.dataDir + "/stamps/" + stamp.content);
                            SvgDocument svg = SvgDocument.load(activity, stream);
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
                            if (svg.getViewBox() == null) {
                                svg.setViewBox(svg.getDocumentWidth(), svg.getDocumentHeight());
                            }
                            // Fitting failures are ignored; the SVG is then rendered at whatever
                            // size it has.
                            try {
                                svg.fitWidth();
                                svg.fitHeight();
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
                    ((Paint) drawableCache.textPaint).setTypeface(StampLibrary.getInstance().getTypeface(stamp.font));
                    // The bitmap is a square 24 dp wide, rounded to the nearest pixel: density 2
                    // gives 48.
                    int size = (int) (AppSettings.density * 24.0F + 0.5F);
                    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    ((Paint) drawableCache.textPaint).setTextSize(AppSettings.density * 30.0F);
                    Canvas canvas = new Canvas(bitmap);
                    Rect bounds = new Rect();
                    Paint textPaint = (Paint) drawableCache.textPaint;
                    String text = stamp.content;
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
                    canvas.drawText(stamp.content, 0.0F, 0.0F, (Paint) drawableCache.textPaint);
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
        beforeSettingsChange();
        PenSettings penSettings = this.penSettings;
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
        PaintUtils.applyPenStyle(newStyle, paint, paint.getStrokeWidth() * 4.7F);
        PieMenuController pieMenu = this.pieMenu;
        pieMenu.primaryToggleItem.checked = enabled;
        // The pie menu is redrawn only while the pen menu is showing, since only that menu shows
        // this toggle.
        if (pieMenu.pieView.getCurrentMenu() == pieMenu.menuSet.penMenu) {
            pieMenu.pieView.invalidate();
        }
    }

    public final boolean importPdfAnnotation(float pageHeight, int mode, PdfAnnotation annot, PageInfo pageInfo,
            SourceFile file, PageAnnotations page, ImportResult result) {
        ArrayList imported = result.annotations;
        if (annot != null) {
            Page pdfPage = (Page) annot.page;
            int annotType = Page.o(pdfPage.a, annot.handle);
            // Only these annotation types have their offset divided by density when the file
            // scales offsets; all other types use the raw page offset.
            boolean offsetScalable = annotType >= 3 && annotType <= 8 || annotType == 13 || annotType == 15;
            PointF offset = pageInfo.offset;
            float x = offset.x;
            float y = offset.y;
            if (offsetScalable && pageInfo.source.getFile(pageInfo.fileIndex).renderOptions.isOffsetScaled()) {
                PointF scaledOffset = pageInfo.offset;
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
                        PointBuffer stroke = new PointBuffer(annot.getStrokeWidth(), Math.max(1024, nodeCount * 2));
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
                        stroke.count = count;
                        // The buffer is trimmed to the written length so points.length matches
                        // count.
                        float[] trimmed = new float[count];
                        System.arraycopy(stroke.points, 0, trimmed, 0, count);
                        stroke.points = trimmed;
                        int color = annot.getColor();
                        // Alpha 0 to 255 becomes opacity 0 to 100: alpha 255 gives 100, alpha 128
                        // gives 50.
                        int opacity = (int) (Color.alpha(color) / 2.55F);
                        // Alpha is dropped from the color because opacity is stored separately.
                        int rgb = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
                        float[] dash = Page.m(pdfPage.a, annot.handle);
                        // A two-entry dash pattern is treated as dashed when its gap is less than
                        // 1 above the dash length times 4.7.
                        boolean dashed = dash != null && dash.length == 2 && dash[1] - dash[0] * 4.7F < 1.0F;
                        InkAnnotation ink = new InkAnnotation(-1, -1, page.layerId, strokes, rgb, annot.getStrokeWidth(),
                                false, dashed, opacity, pageInfo.width, pageInfo.height, file, x, y, 3, false, true);
                        // Each imported annotation takes the next counter value as its id, so ids
                        // stay unique within this editor.
                        ink.id = annotationCounter++;
                        ink.imported = true;
                        ink.pdfAnnotation = annot;
                        ink.pageIndex = pageInfo.pageIndex;
                        ink.refresh();
                        addAnnotation(ink, false, false, mode, getLayer(page, page.layerId), page.layerId);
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
                    int color = annot.getColor();
                    int opacity = (int) (Color.alpha(color) / 2.55F);
                    int rgb = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
                    float[] dash = Page.m(pdfPage.a, annot.handle);
                    // Lines and rectangles use a 0.55 factor in the dash test instead of the 4.7
                    // used for ink.
                    boolean dashed = dash != null && dash.length == 2 && dash[1] - dash[0] * 0.55F < 1.0F;
                    LineAnnotation line = new LineAnnotation(-1, -1, page.layerId, points, 4, rgb,
                            annot.getStrokeWidth(), false, dashed ? 3 : 0, opacity, pageInfo.width, pageInfo.height,
                            file, x, y, 3);
                    line.id = annotationCounter++;
                    line.imported = true;
                    line.pdfAnnotation = annot;
                    line.pageIndex = pageInfo.pageIndex;
                    line.refresh();
                    addAnnotation(line, false, false, mode, getLayer(page, page.layerId), page.layerId);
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
                    int color = annot.getColor();
                    int opacity = (int) (Color.alpha(color) / 2.55F);
                    int rgb = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
                    float[] dash = Page.m(pdfPage.a, annot.handle);
                    boolean dashed = dash != null && dash.length == 2 && dash[1] - dash[0] * 0.55F < 1.0F;
                    // The rectangle keeps half of the PDF stroke width.
                    RectangleAnnotation rectangle = new RectangleAnnotation(-1, -1, page.layerId, rect, rgb,
                            Page.f(pdfPage.a, annot.handle), annot.getStrokeWidth() / 2.0F, false, dashed, opacity,
                            pageInfo.width, pageInfo.height, file, x, y, 3);
                    rectangle.id = annotationCounter++;
                    rectangle.imported = true;
                    rectangle.pdfAnnotation = annot;
                    rectangle.pageIndex = pageInfo.pageIndex;
                    rectangle.refresh();
                    addAnnotation(rectangle, false, false, mode, getLayer(page, page.layerId), page.layerId);
                    imported.add(rectangle);
                    annot.setImported(true);
                    return true;
                }
                if (annotType == 6) {
                    float[] rect = annot.getRect();
                    float top = rect[1];
                    rect[1] = pageHeight - rect[3];
                    rect[3] = pageHeight - top;
                    int color = annot.getColor();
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
                    EllipseAnnotation ellipse = new EllipseAnnotation(-1, -1, page.layerId, rect, rgb,
                            Page.f(pdfPage.a, annot.handle), strokeWidth, opacity, pageInfo.width, pageInfo.height,
                            file, x, y, 3);
                    ellipse.id = annotationCounter++;
                    ellipse.imported = true;
                    ellipse.pdfAnnotation = annot;
                    ellipse.pageIndex = pageInfo.pageIndex;
                    ellipse.refresh();
                    addAnnotation(ellipse, false, false, mode, getLayer(page, page.layerId), page.layerId);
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
                    RenderedAnnotation rendered = new RenderedAnnotation(annot, bitmap, -1, page.layerId, rect[0],
                            rect[1], rect[2], rect[3], pageInfo.width, pageInfo.height, file, x, y, 3);
                    rendered.id = annotationCounter++;
                    rendered.pageIndex = pageInfo.pageIndex;
                    rendered.refresh();
                    addAnnotation(rendered, false, false, mode, getLayer(page, page.layerId), page.layerId);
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
                    int color = annot.getColor();
                    int opacity = (int) (Color.alpha(color) / 2.55F);
                    int rgb = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
                    // Markup types 7 and 8 are drawn from the rendered bitmap but also keep their
                    // color, opacity and stroke width.
                    RenderedMarkupAnnotation markup = new RenderedMarkupAnnotation(annot, bitmap, annotType, -1,
                            page.layerId, annot.getStrokeWidth(), rgb, Page.f(pdfPage.a, annot.handle), opacity,
                            rect[0], rect[1], rect[2], rect[3], pageInfo.width, pageInfo.height, file, x, y, 3);
                    markup.id = annotationCounter++;
                    markup.pageIndex = pageInfo.pageIndex;
                    markup.refresh();
                    addAnnotation(markup, false, false, mode, getLayer(page, page.layerId), page.layerId);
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

    public final void setPenOpacity(int opacity) {
        beforeSettingsChange();
        StrokeSettings settings = this.penSettings;
        settings.opacity = opacity;
        settings.paint.setAlpha(settings.computeAlpha());
        PieMenuController pieMenu = this.pieMenu;
        pieMenu.opacityItem.setValueText(String.valueOf(opacity));
        if (pieMenu.pieView.getCurrentMenu() == pieMenu.menuSet.penMenu) {
            pieMenu.pieView.invalidate();
        }
    }

    public final void showCreateLayerDialog(int pageIndex) {
        AnnotationActivity activity = getActivity();
        PageAnnotations page = (PageAnnotations) pageAnnotations.get(pageIndex);
        if (page != null) {
            ArrayList options = new ArrayList<>();
            options.add(activity.getString(R.string.create_layer_all_pages));
            // Suggest the first numbered layer name that is not taken yet
            int number = 1;
            while (true) {
                String name = getActivity().getString(R.string.layer, Integer.valueOf(number));
                ArrayList layers = (ArrayList) page.layerList.items;
                int size = layers.size();
                boolean taken = false;
                for (int index = 0; index < size; index++) {
                    if (((Layer) layers.get(index)).name.equals(name)) {
                        taken = true;
                        break;
                    }
                }
                if (!taken) {
                    TextInputDialog dialog = new TextInputDialog(activity, activity.getString(R.string.enter_layer_name),
                            name, options, new CreateLayerCallback(pageIndex, activity, this, page));
                    // The all-pages option starts checked when the saved preference says so.
                    if (EditorPreferences.createLayerOnAllPages) {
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
    public final void collectLinkedPages(Annotation annotation) {
        IntList linkedPages = this.linkedPages;
        int index = 0;
        // The list is reused and reset on each call, so it holds only this annotation's page and
        // its linked pages.
        linkedPages.size = 0;
        BaseDocumentController controller = this.documentController;
        PageGroup group = ((PageProvider) controller.pageList.provider).getGroup(annotation.pageIndex);
        PageList pageList = controller.pageList;
        int indexInGroup = ((PageProvider) pageList.provider).getIndexInGroup(annotation.pageIndex);
        // The annotation's own page is always first in the list.
        linkedPages.add(annotation.pageIndex);
        int pageCount = pageList.size();
        for (; index < pageCount; index++) {
            if (index != annotation.pageIndex) {
                PageAnnotations page = (PageAnnotations) pageAnnotations.get(index);
                if (page != null) {
                    PageGroup pageGroup = page.group;
                    // A page in another group skips the rest of that group's pages, counting them
                    // as consecutive from this index.
                    if (pageGroup != group) {
                        index += pageGroup.pageCount - 1;
                    } else if (page.indexInGroup == indexInGroup) {
                        linkedPages.add(index);
                    }
                }
            }
        }
    }

    public final void setSecondaryPenToggle(boolean enabled) {
        beforeSettingsChange();
        PenSettings penSettings = this.penSettings;
        // The secondary toggle keeps the primary state: 4 or 3 with primary on, 1 or 0 with it
        // off.
        if (penSettings.isPrimaryToggleOn()) {
            penSettings.style = enabled ? 4 : 3;
        } else {
            penSettings.style = enabled ? 1 : 0;
        }
        int style = penSettings.style;
        Paint paint = penSettings.paint;
        PaintUtils.applyPenStyle(style, paint, paint.getStrokeWidth() * 4.7F);
        PieMenuController pieMenu = this.pieMenu;
        pieMenu.secondaryToggleItem.checked = enabled;
        if (pieMenu.pieView.getCurrentMenu() == pieMenu.menuSet.penMenu) {
            pieMenu.pieView.invalidate();
        }
    }

    public final void showDeleteLayerDialog(Layer layer) {
        Context context = getActivity();
        PageAnnotations page = (PageAnnotations) pageAnnotations.get(layer.pageIndex);
        // No dialog is shown when the page has a single layer, so the last layer cannot be deleted
        // from here.
        if (page != null && ((ArrayList) page.layerList.items).size() != 1) {
            ArrayList options = new ArrayList<>();
            options.add(context.getString(R.string.delete_layer_all_pages));
            CheckListDialog dialog = new CheckListDialog(context, options,
                    new DeleteLayerCallback(this, context, layer, page), context.getString(R.string.clear_ann_title),
                    context.getString(R.string.confirm_delete_layer, layer.name));
            // The all-pages option starts checked when the saved preference says so.
            if (EditorPreferences.deleteLayerOnAllPages) {
                ((SparseBooleanArray) dialog.checkedItems).put(0, true);
            }
            dialog.show();
        }
    }
}
