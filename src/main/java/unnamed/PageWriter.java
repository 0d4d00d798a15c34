/*
 * Converts a song page's annotation layers into PDF page content, paints the same layers onto an
 * Android Canvas, and also acts as the listener for a pie menu, a name dialog and a song load.
 * exportAnnotations walks the visible layers in order and routes each item by type to text, image,
 * ink or shape writing. writeInkAnnotation, writeShapeAnnotation and writeLineSegment map app
 * coordinates to PDF points by dividing by per-item scales and flipping y against pageHeight.
 * drawAnnotations paints to a canvas and draws type 2 items in a second pass onto a white overlay
 * that is multiplied in. The untyped first, second and third fields mean different things per
 * role, and each method casts them to the types it needs.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;


import com.radaee.pdf.Document;
import com.radaee.pdf.Ink;
import com.radaee.pdf.Page;
import com.radaee.pdf.Path;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;

import java.util.ArrayList;
import java.util.HashMap;


/**
 * One instance serves one role at a time, and the slot contents must match the method called. Each
 * method casts the slots to the types it expects and throws ClassCastException when they differ.
 */
public final class PageWriter implements
        PieMenuListener,
        NameEnteredListener,
        SongLoadListener {

    /**
     * Only onNameEntered switches on kind, and every value falls into its default branch. The
     * Document constructor sets 5, and the other constructors take kind from the caller.
     */
    public final int kind;
    /**
     * During export this is a SparseArray keyed by fontWeight. Its values are SparseArrays keyed
     * by a style key (bit 1 bold, bit 2 italic) that hold typefaces returned by document.w. It
     * outlives single calls, so lookups are reused across pages. Other roles store the group type
     * string or the pie menu's PopupContent array here.
     */
    public Object second;
    /**
     * Holds the Document during export, the Activity for the name dialog, the BeatCounter of
     * chosen file indexes when a song loads, or the PieCallback for the pie menu.
     */
    public Object first;
    /**
     * During export this is a HashMap from typeface to the value targetPage.K returned for it,
     * emptied at the start of every export call. In other roles it holds the editor files
     * fragment, the group listener or the annotation pie menu.
     */
    public Object third;

    /**
     * Writes the visible annotations of one song page into a PDF page. With linkedOnly, only
     * linked annotations are written, and a linked one is written only if it is both modified and
     * geometryChanged (moved or resized). If page is null, the page is opened here and closed at the end. A page that
     * cannot be opened is skipped silently.
     */
    public void exportAnnotations(Song song, int pageIndex, int pdfPageIndex, float pageHeight, Page page, boolean linkedOnly) {
        // These casts assume the export role set up by the Document constructor. An instance built
        // for a listener role throws ClassCastException here. One built with PageWriter(int) fails
        // at fonts.clear with a NullPointerException.
        Document document = (Document) this.first;
        HashMap fonts = (HashMap) this.third;
        // Cleared on each call because its values were obtained through targetPage.K on an earlier
        // call's page, so each page gets its own entries.
        fonts.clear();
        // pageIndex must be a valid index into song.anchors. A page whose annotation list is null
        // or has no layers returns before any PDF page is touched.
        AnnotationList annotations = ((Anchor) song.anchors.get(pageIndex)).annotations;
        if (annotations != null) {
            ArrayList layers = (ArrayList) annotations.layers;
            if (layers.size() != 0) {
                Page targetPage;
                int closePage;
                // closePage records whether this call obtained the page itself. Only such a page
                // reaches targetPage.M after the loops, and a page supplied by the caller is left
                // as it came. A null from document.o returns before anything is written.
                if (page == null) {
                    targetPage = document.o(pdfPageIndex);
                    if (targetPage == null) {
                        return;
                    }
                    targetPage.Q();
                    closePage = 1;
                } else {
                    targetPage = page;
                    closePage = 0;
                }
                int layerCount = layers.size();
                // Layers are written in list order and items in their own order within each layer,
                // so later entries are written after earlier ones on the same page.
                for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
                    AnnotationGroup group = annotations.getLayer(layerIndex);
                    // Hidden groups are skipped whole, including their linked annotations.
                    if (group.visible) {
                        int itemCount = group.annotations.size();
                        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                            Annotation2 annotation = group.getAnnotation(itemIndex);
                            // This reads as (!linkedOnly || linked) && (!linked || (modified &&
                            // geometryChanged)), since && binds tighter than ||.
                            if ((!linkedOnly || annotation.existsOnPage) && (!annotation.existsOnPage || annotation.modified && annotation.geometryChanged)) {
                                // Dispatch by type: 0 is a text label, 1 is ink, 2 is ink when
                                // drawMode is 2 and a shape otherwise, 3 is image content and 6 is
                                // a shape. Any other type writes nothing. For example, with
                                // linkedOnly true, an item whose existsOnPage is false fails the
                                // filter above and is skipped.
                                int type = annotation.type;
                                // Declared per item, so changes made by one item never carry over
                                // to the next. The image branch uses both values as bitmap-to-page
                                // divisors, and the text branch reuses firstScale as its y
                                // divisor.
                                float firstScale = 1.0F;
                                float secondScale = 3.0F;
                                if (type != 0) {
                                    if (type != 1) {
                                        if (type != 2) {
                                            if (type != 3) {
                                                if (type == 6) {
                                                    writeShapeAnnotation(annotation, targetPage, pageHeight);
                                                }
                                            } else {
                                                FreeTextAnnotation mediaShape = (FreeTextAnnotation) annotation;
                                                float yScale;
                                                float imageScaleX;
                                                float imageScaleY;
                                                float xScale;
                                                AnnotationData layer;
                                                float renderScaleX;
                                                float renderScaleY;
                                                try {
                                                    // Items whose getKind is positive use a scale of 1
                                                    // on both axes. Kind 0 items divide by their own
                                                    // scaleX and scaleY.
                                                    if (mediaShape.getKind() > 0) {
                                                        xScale = 1.0F;
                                                    } else {
                                                        xScale = mediaShape.scaleX;
                                                    }
                                                    yScale = mediaShape.getKind() > 0 ? 1.0F : mediaShape.scaleY;
                                                    float inverseScale = 1.0F / xScale;
                                                    AnnotationData imageLayer = mediaShape.content;
                                                    imageScaleX = imageLayer.targetWidth;
                                                    imageScaleY = imageLayer.targetHeight;
                                                    // Chooses the bitmap density per axis. Kind 0 gives
                                                    // firstScale 1 and secondScale 1. Otherwise a target
                                                    // of (1,1) or (-1,-1) gives 3 and 3. Unequal targets
                                                    // such as (2,4) give firstScale 2 and secondScale
                                                    // min(2,4) = 2. Equal targets such as (2,2) give 2
                                                    // and 2.
                                                    if (mediaShape.getKind() == 0) {
                                                        secondScale = 1.0F;
                                                    } else if (imageScaleX == 1.0F && imageScaleY == 1.0F || imageScaleX == -1.0F && imageScaleY == -1.0F) {
                                                        firstScale = 3.0F;
                                                    } else if (imageScaleX != imageScaleY) {
                                                        firstScale = Math.min(imageScaleX, imageScaleY);
                                                        secondScale = Math.min(firstScale, imageScaleY);
                                                    } else {
                                                        firstScale = imageScaleX;
                                                        secondScale = imageScaleY;
                                                    }
                                                    layer = mediaShape.content;
                                                    // The render scale folds the item's own scale into
                                                    // the density. With xScale 2 and firstScale 3,
                                                    // renderScaleX is 1.5.
                                                    renderScaleX = inverseScale * firstScale;
                                                    renderScaleY = inverseScale * secondScale;
                                                } catch (Exception | OutOfMemoryError e) {
                                                    continue;
                                                }
                                                Bitmap bitmap;
                                                Canvas canvas;
                                                AnnotationData drawLayer;
                                                try {
                                                    // The content is resized to the render scale before
                                                    // its width and height are read, so the bitmap is
                                                    // allocated at that size. A zero dimension or an
                                                    // OutOfMemoryError from createBitmap lands in the
                                                    // catch below and skips the item.
                                                    layer.setTarget(renderScaleX, renderScaleY);
                                                    AnnotationData scaledLayer = mediaShape.content;
                                                    bitmap = Bitmap.createBitmap(scaledLayer.width, scaledLayer.height, Bitmap.Config.ARGB_8888);
                                                    canvas = new Canvas(bitmap);
                                                    drawLayer = mediaShape.content;
                                                } catch (Exception | OutOfMemoryError e) {
                                                    continue;
                                                }
                                                try {
                                                    // Any exception from here on is swallowed and the
                                                    // item is left off the page. The content's target is
                                                    // put back to the values read before scaling only
                                                    // once draw returns normally.
                                                    drawLayer.draw(canvas, 0.0F, 0.0F);
                                                    mediaShape.content.setTarget(imageScaleX, imageScaleY);
                                                    PointF position = mediaShape.topLeft;
                                                    // Dividing by the densities gives the size in page
                                                    // units, and y is flipped because PDF page space
                                                    // grows upward. With pageHeight 792, top 100, bitmap
                                                    // height 300 and secondScale 3, bottom is 200 and
                                                    // the rectangle spans y 592 to 692.
                                                    float left = position.x / xScale;
                                                    float top = position.y / yScale;
                                                    float right = bitmap.getWidth() / firstScale + left;
                                                    float bottom = bitmap.getHeight() / secondScale + top;
                                                    targetPage.B(document.x(bitmap, true), new float[]{left, pageHeight - bottom, right, pageHeight - top});
                                                } catch (Exception | OutOfMemoryError e) {}
                                            }
                                        } else if (annotation.drawMode == 2) {
                                            writeInkAnnotation((InkAnnotation) annotation, targetPage, pageHeight);
                                        } else {
                                            writeShapeAnnotation(annotation, targetPage, pageHeight);
                                        }
                                    } else {
                                        // Type 1 items are always written as ink strokes.
                                        writeInkAnnotation((InkAnnotation) annotation, targetPage, pageHeight);
                                    }
                                } else {
                                    // Text labels take one of two routes. Text matching either
                                    // pattern below is stamped as an image, and the rest becomes a
                                    // text annotation with font, colors and alignment.
                                    TextLabel textLabel = (TextLabel) annotation;
                                    SparseArray fontCache = (SparseArray) this.second;
                                    // String.matches must cover the whole text. A label that mixes
                                    // these characters with other text fails this test and, unless
                                    // the second pattern matches, takes the text annotation route.
                                    boolean matches = textLabel.text.matches("(?:[\ud83c\udf00-\ud83d\uddff]|[\ud83e\udd00-\ud83e\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]\ufe0f?|[\u2700-\u27bf]\ufe0f?|\u24c2\ufe0f?|[\ud83c\udde6-\ud83c\uddff]{1,2}|[\ud83c\udd70\ud83c\udd71\ud83c\udd7e\ud83c\udd7f\ud83c\udd8e\ud83c\udd91-\ud83c\udd9a]\ufe0f?|[#*0-9]\ufe0f?\u20e3|[\u2194-\u2199\u21a9-\u21aa]\ufe0f?|[\u2b05-\u2b07\u2b1b\u2b1c\u2b50\u2b55]\ufe0f?|[\u2934\u2935]\ufe0f?|[\u3030\u303d]\ufe0f?|[\u3297\u3299]\ufe0f?|[\ud83c\ude01\ud83c\ude02\ud83c\ude1a\ud83c\ude2f\ud83c\ude32-\ud83c\ude3a\ud83c\ude50\ud83c\ude51]\ufe0f?|[\u203c\u2049]\ufe0f?|[\u25aa\u25ab\u25b6\u25c0\u25fb-\u25fe]\ufe0f?|[\u00a9\u00ae]\ufe0f?|[\u2122\u2139]\ufe0f?|\ud83c\udc04\ufe0f?|\ud83c\udccf\ufe0f?|[\u231a\u231b\u2328\u23cf\u23e9-\u23f3\u23f8-\u23fa]\ufe0f?)+");
                                    // The default top inset is 5 units. Each route clears it under
                                    // its own condition: a kind other than 0 on the image route,
                                    // and a verticalPadding of 0 on the text route.
                                    int topPadding = 5;
                                    int savedItemCount;
                                    // Both labels end at the restore step below. break textDone
                                    // and break exportDone each skip the rest of the text branch
                                    // and land on the assignment that puts itemCount back.
                                    exportDone: {
                                        textDone: {
                                            // Emoji and CJK text is rendered into a bitmap and stamped onto the page
                                            if (matches
                                                    || textLabel.text.matches("[\\u3040-\\u30ff\\u3400-\\u4dbf\\u4e00-\\u9fff\\uf900-\\ufaff\\uff66-\\uff9f\\u3131-\\uD79D]+")) {
                                                // Set so the shared restore step has a value on
                                                // every exit of this route.
                                                savedItemCount = itemCount;
                                                float halfStroke;
                                                // Half the stroke width widens the box on every
                                                // side, so an outline centred on the edge fits
                                                // inside the stamp.
                                                if (textLabel.hasStroke) {
                                                    halfStroke = textLabel.strokePaint.getStrokeWidth() / 2.0F;
                                                } else {
                                                    halfStroke = 0.0F;
                                                }
                                                RectF bounds = textLabel.bounds;
                                                // Stamp height in label units. For bounds top 10,
                                                // bottom 40, half stroke 2 and kind 0, it is 42 - (8
                                                // + 5) = 29. It is measured before the text size
                                                // changes below.
                                                float textHeight = bounds.bottom + halfStroke - (bounds.top - halfStroke + (textLabel.getKind() == 0 ? 5 : 0));
                                                float fontSize = textLabel.textSize;
                                                // Kind 0 labels and labels without a content width
                                                // are drawn at three times their text size to suit
                                                // the 3x bitmap. The finally block puts fontSize
                                                // back.
                                                if (textLabel.getKind() == 0 || textLabel.contentWidth == 0.0F) {
                                                    textLabel.setTextSize(fontSize * 3.0F);
                                                }
                                                RectF box = textLabel.bounds;
                                                float left = box.left - halfStroke;
                                                float topEdge = box.top - halfStroke;
                                                if (textLabel.getKind() != 0) {
                                                    topPadding = 0;
                                                }
                                                float top = topEdge + topPadding;
                                                RectF outer = textLabel.bounds;
                                                float right = outer.right + halfStroke;
                                                float bottom = outer.bottom + halfStroke;
                                                float xScale;
                                                if (textLabel.getKind() > 0) {
                                                    xScale = 1.0F;
                                                } else {
                                                    xScale = textLabel.scaleX;
                                                }
                                                float yScale;
                                                if (textLabel.getKind() > 0) {
                                                    yScale = 1.0F;
                                                } else {
                                                    yScale = textLabel.scaleY;
                                                }
                                                // The bitmap size is the padded box divided by the
                                                // label's scale, tripled and rounded up. A box 100
                                                // units wide at xScale 1 gives 300 pixels.
                                                float scaledHeight = (bottom - top) / yScale;
                                                double bitmapWidthValue = (right - left) / xScale * 3.0F;
                                                int bitmapWidth;
                                                double bitmapHeightValue;
                                                try {
                                                    bitmapWidth = (int) Math.ceil(bitmapWidthValue);
                                                    bitmapHeightValue = scaledHeight * 3.0F;
                                                } catch (Exception | Error e) {
                                                    break textDone;
                                                }
                                                Bitmap bitmap;
                                                try {
                                                    bitmap = Bitmap.createBitmap(bitmapWidth, (int) Math.ceil(bitmapHeightValue),
                                                            Bitmap.Config.ARGB_8888);
                                                } catch (Exception | Error e) {
                                                    // A failed allocation, such as a zero-size box or an
                                                    // OutOfMemoryError, skips this label without writing
                                                    // anything.
                                                    break exportDone;
                                                }
                                                Canvas canvas = new Canvas(bitmap);
                                                // The canvas first undoes the label's scale. Kind 0
                                                // then shifts by the box origin as is, while other
                                                // kinds shift by three times it, in line with their
                                                // threefold drawing.
                                                canvas.scale(1.0F / xScale, 1.0F / yScale);
                                                if (textLabel.getKind() == 0) {
                                                    canvas.translate(-left, -top);
                                                } else {
                                                    canvas.translate(-left * 3.0F, -top * 3.0F);
                                                }
                                                // Label state and the global colorMode are saved so
                                                // the finally block can restore them even if drawing
                                                // throws. itemCount is reset from savedItemCount,
                                                // which still equals it on this route.
                                                float savedWidth = textLabel.contentWidth;
                                                float savedHeight = textLabel.contentHeight;
                                                boolean savedSelected = textLabel.selected;
                                                int savedFlags = AppSettings.colorMode;
                                                itemCount = savedItemCount;
                                                try {
                                                    // The label is rendered as unselected and with
                                                    // colorMode 0, so the stamp does not depend on the
                                                    // current selection or the app-wide colorMode.
                                                    textLabel.selected = false;
                                                    AppSettings.colorMode = 0;
                                                    float labelWidth;
                                                    // Labels of a nonzero kind with a known content
                                                    // width are drawn into a box three times that size.
                                                    // The others have their content size zeroed and pass
                                                    // 0 by 0, and their earlier size comes back in the
                                                    // finally block.
                                                    if (textLabel.getKind() != 0 && (labelWidth = textLabel.contentWidth) != 0.0F) {
                                                        textLabel.drawShape(canvas, false, false, null, labelWidth * 3.0F, textLabel.contentHeight * 3.0F, 0, 0);
                                                    } else {
                                                        textLabel.contentWidth = 0.0F;
                                                        textLabel.contentHeight = 0.0F;
                                                        textLabel.drawShape(canvas, false, false, null, 0.0F, 0.0F, 0, 0);
                                                    }
                                                    ImageRef image = document.x(bitmap, true);
                                                    // In PDF space, x runs from left/xScale to
                                                    // right/xScale, and y runs down from pageHeight -
                                                    // scaledTop by textHeight.
                                                    float scaledTop = top / yScale;
                                                    targetPage.B(image,
                                                            new float[]{left / xScale, pageHeight - (textHeight + scaledTop), right / xScale, pageHeight - scaledTop});
                                                } finally {
                                                    textLabel.setTextSize(fontSize);
                                                    textLabel.contentWidth = savedWidth;
                                                    textLabel.contentHeight = savedHeight;
                                                    textLabel.selected = savedSelected;
                                                    AppSettings.colorMode = savedFlags;
                                                }
                                                // continue skips the restore step at the bottom,
                                                // which this route does not need because it never
                                                // replaces itemCount.
                                                continue;
                                            }
                                            // On the text annotation route, the box is padded by
                                            // half the stroke as on the image route.
                                            float halfStroke;
                                            if (textLabel.hasStroke) {
                                                halfStroke = textLabel.strokePaint.getStrokeWidth() / 2.0F;
                                            } else {
                                                halfStroke = 0.0F;
                                            }
                                            RectF bounds = textLabel.bounds;
                                            float left = bounds.left - halfStroke;
                                            float topEdge = bounds.top - halfStroke;
                                            // The top inset stays at 5 only when verticalPadding
                                            // is nonzero.
                                            if (textLabel.verticalPadding == 0) {
                                                topPadding = 0;
                                            }
                                            float top = topEdge + topPadding;
                                            RectF box = textLabel.bounds;
                                            // The right edge is pushed out by one text size, so
                                            // bounds.right 200 with half stroke 1 and textSize 12
                                            // gives 213.
                                            float right = box.right + halfStroke + textLabel.textSize;
                                            float bottom = box.bottom + halfStroke;
                                            float xScale;
                                            if (textLabel.getKind() > 0) {
                                                xScale = 1.0F;
                                            } else {
                                                // Units per PDF point, as for ink.
                                                xScale = textLabel.sourcePageWidth * textLabel.zoomY / (textLabel.zoom * pageHeight);
                                            }
                                            // firstScale now serves as the y divisor.
                                            // sourcePageHeight 1584 on a 792-point page gives 2,
                                            // while items of positive kind keep 1.
                                            if (textLabel.getKind() <= 0) {
                                                firstScale = textLabel.sourcePageHeight / pageHeight;
                                            }
                                            Throwable error;
                                            writeFailed: {
                                                TypefaceEntry typeface;
                                                int textColor;
                                                float borderWidth;
                                                float scaledFontSize;
                                                float[] rect;
                                                int borderColor;
                                                try {
                                                    // The cache key comes from the typeface's style:
                                                    // bold adds 1 and italic adds 2, giving 0 to 3. On a
                                                    // miss, the style passed to document.w comes from
                                                    // fontStyle rather than from these flags.
                                                    int bold = textLabel.typeface.isBold() ? 1 : 0;
                                                    int styleKey = (textLabel.typeface.isItalic() ? 2 : 0) | bold;
                                                    SparseArray styles = (SparseArray) fontCache.get(textLabel.fontWeight);
                                                    if (styles != null) {
                                                        typeface = (TypefaceEntry) styles.get(styleKey);
                                                    } else {
                                                        typeface = null;
                                                    }
                                                    if (typeface == null) {
                                                        int fontStyle = textLabel.fontStyle;
                                                        boolean italic;
                                                        boolean bold2;
                                                        // fontStyle maps to flags as follows: 1 is bold, 2
                                                        // is italic, 3 is both, and any other value is
                                                        // neither.
                                                        if (fontStyle == 1) {
                                                            italic = false;
                                                            bold2 = true;
                                                        } else if (fontStyle == 2) {
                                                            bold2 = false;
                                                            italic = true;
                                                        } else if (fontStyle != 3) {
                                                            bold2 = false;
                                                            italic = false;
                                                        } else {
                                                            bold2 = true;
                                                            italic = true;
                                                        }
                                                        // Up to three lookups are made: the label's weight
                                                        // with its style, then weight 0 with its style when
                                                        // the weight is nonzero, then weight 0 plain.
                                                        typeface = document.w(textLabel.fontWeight, bold2, italic);
                                                        if (typeface == null && textLabel.fontWeight != 0) {
                                                            typeface = document.w(0, bold2, italic);
                                                        }
                                                        if (typeface == null) {
                                                            typeface = document.w(0, false, false);
                                                        }
                                                        // Only a non-null typeface is cached, so a label
                                                        // whose lookups all return null repeats them each
                                                        // time such a label is exported.
                                                        if (styles == null) {
                                                            styles = new SparseArray<>();
                                                            fontCache.put(textLabel.fontWeight, styles);
                                                        }
                                                        if (typeface != null) {
                                                            styles.put(styleKey, typeface);
                                                        }
                                                    }
                                                    // targetPage.K runs at most once per typeface per
                                                    // call, since fonts starts empty each time.
                                                    EmbeddedFont font = (EmbeddedFont) fonts.get(typeface);
                                                    if (typeface != null && font == null) {
                                                        fonts.put(typeface, targetPage.K(typeface));
                                                    }
                                                    // Colors take the label's alpha in place of their
                                                    // own. Without a stroke, the border color is
                                                    // withAlpha(alpha, 0), which is black at that alpha,
                                                    // paired with a border width of 0.
                                                    borderColor = withAlpha(textLabel.getAlpha(), textLabel.hasStroke ? textLabel.strokeColor : 0);
                                                    textColor = withAlpha(textLabel.getAlpha(), textLabel.textColor);
                                                    // itemCount temporarily carries the fill color; it is restored from savedItemCount below
                                                    if (textLabel.fillColor != 0) {
                                                        int fillColor = withAlpha(textLabel.getAlpha(), textLabel.fillColor);
                                                        savedItemCount = itemCount;
                                                        itemCount = fillColor;
                                                    } else {
                                                        savedItemCount = itemCount;
                                                        itemCount = 0;
                                                    }
                                                    double scaledLeft = left / xScale;
                                                    try {
                                                        // Edges are widened to whole points: left and bottom
                                                        // round down, right and top round up. For example,
                                                        // left 10.4 and right 99.2 become 10 and 100.
                                                        rect = new float[]{(float) Math.floor(scaledLeft),
                                                                (float) Math.floor(pageHeight - bottom / firstScale),
                                                                (float) Math.ceil(right / xScale),
                                                                (float) Math.ceil(pageHeight - top / firstScale)};
                                                        if (textLabel.hasStroke) {
                                                            borderWidth = textLabel.strokeWidth;
                                                        } else {
                                                            borderWidth = 0.0F;
                                                        }
                                                    } catch (Exception | OutOfMemoryError caught) {
                                                        error = caught;
                                                        break writeFailed;
                                                    }
                                                    try {
                                                        // The font size in PDF points is divided by the x
                                                        // scale, the same divisor as the x edges.
                                                        scaledFontSize = textLabel.textSize / xScale;
                                                    } catch (Exception | OutOfMemoryError caught) {
                                                        error = caught;
                                                        break writeFailed;
                                                    }
                                                } catch (Exception | OutOfMemoryError caught) {
                                                    error = caught;
                                                    savedItemCount = itemCount;
                                                    break writeFailed;
                                                }
                                                try {
                                                    // The follow-up edits run only when targetPage.C
                                                    // reports success. They act on the handle at index
                                                    // O() - 1, the same expression each writer in this
                                                    // class uses after a write.
                                                    if (targetPage.C(rect, borderColor, borderWidth, itemCount, scaledFontSize, textColor)) {
                                                        AnnotationRenderer handle = targetPage.N(targetPage.O() - 1);
                                                        // A space is inserted between each pair of line
                                                        // breaks, matching pairs from the left without
                                                        // overlap. So a\n\nb becomes a\n \nb, while a\n\n\nb
                                                        // becomes a\n \n\nb.
                                                        String replace = textLabel.text.replace("\n\n", "\n \n");
                                                        Page annotPage = (Page) handle.page;
                                                        // Failures of the text, font and alignment updates
                                                        // are only logged, and the annotation stays on the
                                                        // page either way. A null typeface skips the font
                                                        // call and logs that message.
                                                        if (!Page.t(annotPage.a, handle.handle, replace)) {
                                                            Log.d("mbs_pro",
                                                                    "Failed to modify text for text annotation");
                                                        }
                                                        if (typeface == null ? true : !Page.s(annotPage.a, handle.handle, typeface.fontHandle)) {
                                                            Log.d("mbs_pro", "Failed to update text annotation font");
                                                        }
                                                        int alignment = textLabel.alignment;
                                                        if (!Page.u(annotPage.a, handle.handle, alignment)) {
                                                            Log.d("mbs_pro",
                                                                    "Failed to update text annotation alignment");
                                                        }
                                                        // For a linked label, the old renderer is disposed
                                                        // and replaced with the handle of the annotation
                                                        // just written.
                                                        if (textLabel.existsOnPage) {
                                                            textLabel.renderer.dispose();
                                                            textLabel.renderer = targetPage.N(targetPage.O() - 1);
                                                        }
                                                    }
                                                    // Success leaves through textDone, skipping the
                                                    // stack trace and going straight to the restore
                                                    // step.
                                                    break textDone;
                                                } catch (Exception | OutOfMemoryError caught) {
                                                    error = caught;
                                                }
                                            }
                                            // Any failure caught on the text route is printed, the
                                            // label is skipped, and the loop continues.
                                            error.printStackTrace();
                                        }
                                    }
                                    // Every exit of the text branch except the image route's
                                    // continue passes here, including each failure. This puts the
                                    // loop bound itemCount back before the next item.
                                    itemCount = savedItemCount;
                                }
                            }
                        }
                    }
                }
                // Runs once after all layers, so a page obtained by this call reaches targetPage.M
                // even when no item was written.
                if (closePage != 0) {
                    targetPage.M();
                }
            }
        }
    }

    /**
     * Writes every stroke of an ink annotation as its own ink object. Coordinates are divided by
     * the x and y scales, y is flipped against pageHeight, and Float.MAX_VALUE in an x slot marks
     * a pen lift. Linked annotations get their renderer replaced after each stroke.
     */
    public static void writeInkAnnotation(InkAnnotation annotation, Page page, float pageHeight) {
        int dashed;
        // penMode 3 requests a dash pattern on each stroke written.
        if (annotation.penMode == 3) {
            dashed = 1;
        } else {
            dashed = 0;
        }
        ArrayList strokes = annotation.strokes;
        int size = strokes.size();
        int strokeIndex = 0;
        while (strokeIndex < size) {
            Object o = strokes.get(strokeIndex);
            strokeIndex++;
            InkStroke stroke = (InkStroke) o;
            int mode = annotation.getKind();
            float yScale = 1.0F;
            float xScale;
            if (mode > 0) {
                xScale = 1.0F;
            } else {
                // Units per PDF point: the page's unit size over its size in points, its width
                // taken from the page's height and the shape (zoom by zoomY) it was drawn on.
                xScale = annotation.sourcePageWidth * annotation.zoomY / (annotation.zoom * pageHeight);
            }
            // Kinds of 0 or below use the page ratio for y. sourcePageHeight 1584 against
            // pageHeight 792 gives 2, so a point at y 400 lands at 792 - 200 = 592.
            if (annotation.getKind() <= 0) {
                yScale = annotation.sourcePageHeight / pageHeight;
            }
            int color = annotation.strokeColor;
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            // The alpha comes from the annotation, not from strokeColor, whose own alpha is
            // dropped.
            int argb = Color.argb(annotation.getAlpha(), red, green, blue);
            // The line width is divided by xScale, like the x coordinates.
            Ink ink = new Ink(stroke.width / xScale, argb);
            int pointCount;
            // An open stroke with fewer than 1500 floats is curved when it has fewer than 600
            // floats or any color channel below 253. For example, 800 floats of pure white are
            // written as straight segments. 800 floats with red 200 are curved with 16 steps per
            // segment.
            if (!annotation.closed && (pointCount = stroke.length) < 1500 && (pointCount < 600 || red < 253 || green < 253 || blue < 253)) {
                // Smooth the stroke with cubic Bezier segments through consecutive points
                PointF point = new PointF();
                PointF p0 = new PointF();
                PointF p1 = new PointF();
                PointF p2 = new PointF();
                PointF p3 = new PointF();
                PointF a01 = new PointF();
                PointF a12 = new PointF();
                PointF a23 = new PointF();
                PointF b012 = new PointF();
                PointF b123 = new PointF();
                int segments;
                // Longer strokes get fewer steps per curve segment: 16 from 600 floats up, and 25
                // below that.
                if (stroke.length >= 600) {
                    segments = 16;
                } else {
                    segments = 25;
                }
                int index = 0;
                // penUp 1 means the next point starts a new run through ink.b. It is set at the
                // start and after every lift marker.
                int penUp = 1;
                while (true) {
                    int count = stroke.length;
                    if (index >= count - 1) {
                        break;
                    }
                    float[] points = stroke.points;
                    float x = points[index];
                    // A lift marker ends the run by calling ink.d with the pair just before the
                    // marker.
                    if (x == Float.MAX_VALUE) {
                        ink.d(points[index - 2] / xScale, pageHeight - points[index - 1] / yScale);
                        penUp = 1;
                    } else {
                        float scaledX = x / xScale;
                        float scaledY = points[index + 1] / yScale;
                        if (penUp != 0) {
                            ink.b(scaledX, pageHeight - scaledY);
                            penUp = 0;
                        } else {
                            // A curve needs the previous point, the current one and two more, up
                            // to index + 5. When those values are missing, nothing is added for
                            // this point and the loop steps on.
                            int lastIndex = index + 5;
                            if (lastIndex < count) {
                                float prevX = points[index - 2] / xScale;
                                float prevY = points[index - 1];
                                float nextX = points[index + 2];
                                float nextY = points[index + 3];
                                // Advancing by 4 here plus 2 at the bottom moves six floats. The
                                // next pass therefore begins at the point after p3, and its
                                // previous-point read lands on p3.
                                index += 4;
                                p0.x = prevX;
                                p0.y = prevY / yScale;
                                p1.x = scaledX;
                                p1.y = scaledY;
                                p2.x = nextX / xScale;
                                p2.y = nextY / yScale;
                                p3.x = points[index] / xScale;
                                p3.y = points[lastIndex] / yScale;
                                // Evaluates a cubic Bezier from p0 to p3, with controls p1 and p2,
                                // by repeated lerp (de Casteljau). t runs from 1/(segments-1) to
                                // 1, so 25 segments add 24 points ending on p3, and t = 0 (p0
                                // itself) is not emitted.
                                for (int step = 1; step < segments; step++) {
                                    float t = (float) step / (segments - 1);
                                    lerp(a01, p0, p1, t);
                                    lerp(a12, p1, p2, t);
                                    lerp(a23, p2, p3, t);
                                    lerp(b012, a01, a12, t);
                                    lerp(b123, a12, a23, t);
                                    lerp(point, b012, b123, t);
                                    ink.c(point.x, pageHeight - point.y);
                                }
                            }
                        }
                    }
                    index += 2;
                }
                // When page.E returns false, ink.a is called at once and ink is set to null. This
                // skips the dash step and the second ink.a call below.
                if (!page.E(ink)) {
                    ink.a();
                    ink = null;
                }
            } else {
                int penUp = 1;
                // On the straight route, every point after a run start goes to ink.c with only the
                // scaling and the y flip applied.
                for (int index = 0; index < stroke.length - 1; index += 2) {
                    float[] points = stroke.points;
                    float x = points[index];
                    if (x == Float.MAX_VALUE) {
                        ink.d(points[index - 2] / xScale, pageHeight - points[index - 1] / yScale);
                        penUp = 1;
                    } else {
                        float y = points[index + 1];
                        if (penUp != 0) {
                            ink.b(x / xScale, pageHeight - y / yScale);
                            penUp = 0;
                        } else {
                            ink.c(x / xScale, pageHeight - y / yScale);
                        }
                    }
                }
                if (!page.E(ink)) {
                    ink.a();
                    ink = null;
                }
            }
            if (ink != null && dashed != 0) {
                AnnotationRenderer bb = page.N(page.O() - 1);
                // The dash pattern comes from the stroke width: width 2 gives a dash of 9.4 and a
                // gap of about 3.4. It is applied to the handle at index O() - 1.
                float dash = annotation.getStrokeWidth() * 4.7F;
                float[] pattern = {dash, 0.36170214F * dash};
                Page.z(((Page) bb.page).a, bb.handle, pattern);
            }
            if (ink != null) {
                ink.a();
            }
            // The renderer is replaced after every stroke, so when the loop ends it holds the
            // handle taken after the last stroke.
            if (annotation.existsOnPage) {
                annotation.renderer.dispose();
                annotation.renderer = page.N(page.O() - 1);
            }
        }
    }

    /**
     * Writes one segment whose endpoints are points[offset] through points[offset + 3] and returns
     * whether the page accepted it. With 8 values, offset 4 is written and offset 8 returns false.
     */
    public static boolean writeLineSegment(HighlightAnnotation ab, Page page, float pageHeight, int offset) {
        int color = withAlpha(ab.getAlpha(), ab.strokeColor);
        int mode = ab.getKind();
        float yScale = 1.0F;
        float xScale;
        if (mode > 0) {
            xScale = 1.0F;
        } else {
            // Units per PDF point, as for ink: the unit page size over the page's size in points.
            xScale = ab.sourcePageWidth * ab.zoomY / (ab.zoom * pageHeight);
        }
        if (ab.getKind() <= 0) {
            yScale = ab.sourcePageHeight / pageHeight;
        }
        // penMode 1, 2 and 4 write the segment as an ink object. Every other mode goes through
        // page.F, with the width divided by xScale.
        int style = ab.penMode;
        if (style != 1 && style != 2 && style != 4) {
            float[] points = ab.points;
            int length = points.length;
            int endIndex = offset + 3;
            if (length > endIndex) {
                float[] start = {points[offset] / xScale, pageHeight - points[offset + 1] / yScale};
                float[] end = {points[offset + 2] / xScale, pageHeight - points[endIndex] / yScale};
                return page.F(ab.strokeWidth / xScale, color, start, end);
            }
        } else {
            int length = ab.points.length;
            int endIndex = offset + 3;
            if (length > endIndex) {
                // The start goes to ink.b and the end to both ink.c and ink.d. ink.a is called
                // after page.E whatever page.E returns.
                Ink ink = new Ink(ab.strokeWidth, color);
                float[] points = ab.points;
                ink.b(points[offset] / xScale, pageHeight - points[offset + 1] / yScale);
                float[] points2 = ab.points;
                if (points2.length > endIndex) {
                    int endX = offset + 2;
                    ink.c(points2[endX] / xScale, pageHeight - points2[endIndex] / yScale);
                    float[] points3 = ab.points;
                    ink.d(points3[endX] / xScale, pageHeight - points3[endIndex] / yScale);
                }
                boolean b = page.E(ink);
                ink.a();
                return b;
            }
        }
        return false;
    }

    /**
     * Stores into out the point a fraction t of the way from the point from to the point to. For
     * example, t of 0.5 gives the midpoint.
     */
    public static void lerp(PointF out, PointF from, PointF to, float t) {
        float x = from.x;
        out.x = (to.x - x) * t + x;
        float y = from.y;
        out.y = (to.y - y) * t + y;
    }

    /**
     * Writes non-ink shapes, chosen by drawMode: ellipses and circles, line segments, rectangles,
     * arrows, chevron lines and a staff image. Type 2 marks a highlight, which only reaches the
     * line and rectangle branches. Scales work as in writeInkAnnotation, and a dash pattern is
     * added to the last handle when dashing applies and the write succeeded.
     */
    public void writeShapeAnnotation(Annotation2 shape, Page page, float pageHeight) {
        int highlight;
        if (shape.type == 2) {
            highlight = 1;
        } else {
            highlight = 0;
        }
        int dashed;
        // Only AnnotationBase instances carry a penMode, and anything else counts as 0. penMode 3
        // dashes every non-highlight shape, but dashes highlights only with drawMode 0 or 2.
        if ((shape instanceof AnnotationBase ? ((AnnotationBase) shape).penMode : 0) == 3) {
            if (highlight != 0) {
                int subtype = shape.drawMode;
                if (subtype != 2 && subtype != 0) {
                    dashed = 0;
                } else {
                    dashed = 1;
                }
            } else {
                dashed = 1;
            }
        } else {
            dashed = 0;
        }
        float xScale;
        if (shape.getKind() > 0) {
            xScale = 1.0F;
        } else {
            // Units per PDF point, as for ink: the unit page size over the page's size in points.
            xScale = shape.sourcePageWidth * shape.zoomY / (shape.zoom * pageHeight);
        }
        float yScale;
        if (shape.getKind() > 0) {
            yScale = 1.0F;
        } else {
            yScale = shape.sourcePageHeight / pageHeight;
        }
        // Line segments after the first start at offset 4.
        int pointIndex = 4;
        boolean written;
        // drawMode 2 on a non-highlight is an ellipse or circle. Its box is inset by half the
        // stroke on each side so the outline stays within the shape's bounds.
        if (highlight == 0 && shape.drawMode == 2) {
            EllipseAnnotation ellipseAnnotation = (EllipseAnnotation) shape;
            int strokeColor = withAlpha(ellipseAnnotation.getAlpha(), ellipseAnnotation.strokeColor);
            int fillColor;
            if (ellipseAnnotation.fillColor == 0) {
                fillColor = 0;
            } else {
                fillColor = withAlpha(ellipseAnnotation.getAlpha(), ellipseAnnotation.fillColor);
            }
            float strokeWidth = ellipseAnnotation.strokeWidth;
            float scaledWidth = strokeWidth / xScale;
            float insetX = scaledWidth / 2.0F;
            float insetY = strokeWidth / yScale / 2.0F;
            float minimum = 0.0F;
            // With useRect, the bounds come from rect; otherwise they come from center and radius.
            if (ellipseAnnotation.useRect) {
                // A rectangle narrower than twice the stroke shrinks the stroke to the stroke
                // width minus the rectangle width, floored at 0. Stroke 10 on width 6 gives 4, so
                // each inset becomes 2 at scale 1.
                if (scaledWidth > 0.0F) {
                    double boundsWidth = ellipseAnnotation.rect.width();
                    float width = ellipseAnnotation.strokeWidth;
                    if (boundsWidth < width * 2.0) {
                        float min = Math.min(width, width - ellipseAnnotation.rect.width());
                        if (min < 0.0F) {
                            min = 0.0F;
                        }
                        scaledWidth = min / xScale;
                        insetX = scaledWidth / 2.0F;
                        insetY = min / yScale / 2.0F;
                    }
                }
                RectF s = ellipseAnnotation.rect;
                // The rectangle in PDF space is flipped in y and inset. At scale 1, pageHeight
                // 792, rect 100..200 by 50..150 and stroke 4 give {102, 644, 198, 740}.
                written = page.D(new float[]{s.left / xScale + insetX, pageHeight - s.bottom / yScale + insetY, s.right / xScale - insetX,
                        pageHeight - s.top / yScale - insetY}, scaledWidth, strokeColor, fillColor);
                // A linked ellipse gets its renderer replaced only when the write succeeded.
                if (written && ellipseAnnotation.existsOnPage) {
                    ellipseAnnotation.renderer.dispose();
                    ellipseAnnotation.renderer = page.N(page.O() - 1);
                }
            } else {
                // Circles apply the same rule to the diameter. Radius 3 with stroke 10 gives a
                // stroke of 4, which here is divided by yScale for both the width and the insets.
                if (scaledWidth > 0.0F) {
                    float diameter = ellipseAnnotation.radius * 2.0F;
                    if (diameter < strokeWidth * 2.0) {
                        scaledWidth = Math.min(strokeWidth, strokeWidth - diameter) / yScale;
                        if (scaledWidth < 0.0F) {
                            scaledWidth = 0.0F;
                        }
                        float width = ellipseAnnotation.strokeWidth;
                        float heightInset = Math.min(width, width - ellipseAnnotation.radius * 2.0F) / yScale;
                        insetX = scaledWidth / 2.0F;
                        insetY = (!(heightInset < 0.0F) ? heightInset : minimum) / 2.0F;
                    }
                }
                PointF center = ellipseAnnotation.center;
                float x = center.x;
                float radius = ellipseAnnotation.radius;
                float y = center.y;
                // The circle's box is the center plus or minus the radius on each axis, then
                // scaled, flipped and inset as above.
                written = page.D(new float[]{(x - radius) / xScale + insetX, pageHeight - (y + radius) / yScale + insetY, (x + radius) / xScale - insetX,
                        pageHeight - (y - radius) / yScale - insetY}, scaledWidth, strokeColor, fillColor);
                if (written && ellipseAnnotation.existsOnPage) {
                    ellipseAnnotation.renderer.dispose();
                    ellipseAnnotation.renderer = page.N(page.O() - 1);
                }
            }
        } else {
            float borderWidth = 0.0F;
            // Both halves reduce to drawMode 0, for highlights and other shapes alike. The same
            // holds for drawMode 1 in the next branch.
            if (highlight != 0 && shape.drawMode == 0 || highlight == 0 && shape.drawMode == 0) {
                HighlightAnnotation highlightAnnotation = (HighlightAnnotation) shape;
                // Only the first segment decides the linked renderer. Later segments run every 4
                // values while at least 4 remain, so 12 values write offsets 0, 4 and 8. written
                // is the AND of all writes, and the dash then goes to the last handle only.
                written = writeLineSegment(highlightAnnotation, page, pageHeight, 0);
                if (written && highlightAnnotation.existsOnPage) {
                    highlightAnnotation.renderer.dispose();
                    highlightAnnotation.renderer = page.N(page.O() - 1);
                }
                for (; pointIndex < highlightAnnotation.points.length - 3; pointIndex += 4) {
                    written &= writeLineSegment(highlightAnnotation, page, pageHeight, pointIndex);
                }
            } else if (highlight != 0 && shape.drawMode == 1 || highlight == 0 && shape.drawMode == 1) {
                RectAnnot ou = (RectAnnot) shape;
                int strokeColor = withAlpha(ou.getAlpha(), ou.strokeColor);
                int fillColor = ou.fillColor == 0 ? 0 : withAlpha(ou.getAlpha(), ou.fillColor);
                // Highlights draw as a box filled with their stroke color and no border. Other
                // rectangles use their stroke width as the border and their fill color, which
                // stays 0 when unset.
                float width = highlight != 0 ? 0.0F : ou.strokeWidth;
                RectF bounds = ou.bounds;
                float left = bounds.left;
                float top = bounds.top;
                float right = bounds.right;
                float bottom = bounds.bottom;
                if (highlight != 0) {
                    fillColor = strokeColor;
                } else {
                    borderWidth = width;
                }
                float scaledLeft = left / xScale;
                float scaledBottom = pageHeight - bottom / yScale;
                float scaledRight = right / xScale;
                float scaledTop = pageHeight - top / yScale;
                // The border width is divided by xScale, and the corners are scaled and flipped
                // like other shapes.
                written = page.I(new float[]{scaledLeft, scaledBottom, scaledRight, scaledTop}, borderWidth / xScale, strokeColor, fillColor);
            } else if (highlight == 0) {
                int subtype = shape.drawMode;
                if (subtype == 3) {
                    // Arrow points go in unscaled, with only the y flip. The first pair goes to
                    // path.e and the rest to path.d, and the same color is passed twice to page.G.
                    ArrowShape arrow = (ArrowShape) shape;
                    Path path = new Path();
                    int index = 0;
                    while (true) {
                        float[] points = arrow.arrowPoints;
                        if (index >= points.length - 1) {
                            break;
                        }
                        if (index == 0) {
                            path.e(points[index], pageHeight - points[index + 1]);
                        } else {
                            path.d(points[index], pageHeight - points[index + 1]);
                        }
                        index += 2;
                    }
                    int color = withAlpha(arrow.getAlpha(), arrow.color);
                    written = page.G(path, color, color);
                    path.a();
                } else if (subtype == 4 || subtype == 5) {
                    LineShape hy = (LineShape) shape;
                    Path path = new Path();
                    // Three points with the apex at the start point. startX 10, startY 100, endX
                    // 30 and margin 8 give (30, pageHeight - 92), (10, pageHeight - 100) and (30,
                    // pageHeight - 108). These points are unscaled too.
                    path.e(hy.endX, pageHeight - (hy.startY - hy.margin));
                    path.d(hy.startX, pageHeight - hy.startY);
                    path.d(hy.endX, pageHeight - (hy.startY + hy.margin));
                    written = page.H(path, withAlpha(hy.getAlpha(), hy.color), hy.strokeWidth);
                    path.a();
                } else {
                    if (subtype == 6) {
                        // Staff shapes are rendered into a bitmap and placed as an image, with the
                        // same density rule as image content. Zoom (1,1) gives 3, and unequal
                        // zooms such as (2,4) give the smaller value, 2, on both axes.
                        PianoStaff stamp = (PianoStaff) shape;
                        float border = stamp.padding;
                        float stampScaleX = stamp.zoom;
                        float stampScaleY = stamp.zoomY;
                        if (stampScaleX == 1.0F && stampScaleY == 1.0F) {
                            stampScaleX = 3.0F;
                            stampScaleY = 3.0F;
                        } else if (stampScaleX != stampScaleY) {
                            stampScaleX = Math.min(stampScaleX, stampScaleY);
                            stampScaleY = Math.min(stampScaleX, stampScaleY);
                        }
                        // boundPoints is filled on demand. The extents used are entry 2 minus
                        // entry 0 across and entry 5 minus entry 1 down.
                        if (stamp.boundPoints == null) {
                            stamp.updatePoints();
                        }
                        float[] bounds = stamp.boundPoints;
                        float boundsWidth = bounds[2] - bounds[0];
                        float borders = border * 2;
                        // The bitmap size is the bounds less padding on both sides, rounded, times
                        // the density: width 210, padding 5 and density 3 give 600 pixels. A size
                        // of 0 or less returns at once, skipping the dash step.
                        int bitmapWidth = (int) (Math.round(boundsWidth - borders) * stampScaleX);
                        float[] bounds2 = stamp.boundPoints;
                        int bitmapHeight = (int) (Math.round(bounds2[5] - bounds2[1] - borders) * stampScaleY);
                        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                            return;
                        }
                        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        float halfLine = stamp.staffHeight * stamp.scale / 2.0F;
                        // The translation maps originY - halfLine to the bitmap's top row,
                        // matching the top edge used when placing the image.
                        canvas.translate(-stamp.originX * stampScaleX, (-stamp.originY + halfLine) * stampScaleY);
                        stamp.drawShape(canvas, false, false, null, stamp.sourcePageWidth * stampScaleX, stamp.sourcePageHeight * stampScaleY, 0, 0);
                        float right = bitmapWidth / stampScaleX + stamp.originX;
                        float bottom = bitmapHeight / stampScaleY + (stamp.originY - halfLine);
                        // Placement uses unscaled units. The image spans from originX to originX
                        // plus width over density, and its top sits at originY - halfLine, flipped
                        // against pageHeight. The bitmap is recycled afterwards.
                        page.B(((Document) first).x(bitmap, true), new float[]{stamp.originX, pageHeight - bottom, right, pageHeight - (stamp.originY - halfLine)});
                        bitmap.recycle();
                    }
                    // written is false here even after a staff was placed, so the dash step never
                    // runs for subtype 6 or for subtypes outside 3 to 6.
                    written = false;
                }
            } else {
                written = false;
            }
        }
        // The dash and gap follow the same formula as in writeInkAnnotation and go to the handle
        // at index O() - 1.
        if (written && dashed != 0) {
            AnnotationRenderer bb = page.N(page.O() - 1);
            float dash = shape.getStrokeWidth() * 4.7F;
            float[] array = {dash, 0.36170214F * dash};
            Page.z(((Page) bb.page).a, bb.handle, array);
        }
    }

    /**
     * Keeps the color's red, green and blue and replaces its alpha. withAlpha(128, 0xFF336699)
     * gives 0x80336699.
     */
    public static int withAlpha(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Paints one song page's visible annotations onto canvas, shifted by the offsets. With
     * useOverlay, type 2 items go to a white bitmap in a second pass, which is then multiplied
     * onto the canvas; otherwise all types are drawn in one pass. colorMode is held at 0
     * throughout and restored in the finally block.
     */
    public static void drawAnnotations(Song song, int pageIndex, Canvas canvas, float scaleX, float scaleY, float offsetX,
            float offsetY, float width, float height, boolean useOverlay, int primaryFlags, int secondaryFlags) {
        Anchor layout = (Anchor) song.anchors.get(pageIndex);
        AnnotationList annotations = layout.annotations;
        if (annotations != null) {
            ArrayList layers = (ArrayList) annotations.layers;
            if (layers.size() != 0) {
                Canvas overlayCanvas = null;
                OverlayBuffer overlay;
                if (useOverlay) {
                    overlay = new OverlayBuffer(0);
                } else {
                    overlay = null;
                }
                if (useOverlay) {
                    // The overlay matches width and height truncated to int and is filled with -1,
                    // which is opaque white. If allocation runs out of memory, highlights are
                    // drawn in the first pass with everything else.
                    int bitmapWidth = (int) width;
                    int bitmapHeight = (int) height;
                    try {
                        overlay.bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                        overlayCanvas = new Canvas((Bitmap) overlay.bitmap);
                        overlayCanvas.drawColor(-1);
                    } catch (OutOfMemoryError e) {
                        useOverlay = false;
                    }
                } else {
                    overlayCanvas = null;
                }
                // This save pairs with the restore before compositing or in the else branch, which
                // undoes the offset translation.
                canvas.save();
                float translateX = -offsetX;
                float translateY = -offsetY;
                canvas.translate(translateX, translateY);
                int size = layers.size();
                int savedFlags = AppSettings.colorMode;
                try {
                    AppSettings.colorMode = 0;
                    for (int layerIndex = 0; layerIndex < size; layerIndex++) {
                        AnnotationGroup group = annotations.getLayer(layerIndex);
                        if (group != null && group.visible) {
                            int count = group.annotations.size();
                            // scaled and the last scales track one save per run of items sharing a
                            // scale, so consecutive items with the same zoom reuse it.
                            int scaled = 0;
                            float lastScaleX = 0.0F;
                            float lastScaleY = 0.0F;
                            for (int itemIndex = 0; itemIndex < count; itemIndex++) {
                                Annotation2 annotation = group.getAnnotation(itemIndex);
                                // Highlights are drawn separately onto the overlay when it is in use
                                if (!useOverlay || annotation.type != 2) {
                                    // Kind 0 items are drawn at scaleX / zoom and scaleY / zoomY,
                                    // so scaleX 2 and zoom 4 give 0.5. A zero scale is remembered
                                    // but not applied, so the next item with the same values does
                                    // not try again.
                                    if (annotation.getKind() == 0) {
                                        float itemScaleX = scaleX / annotation.zoom;
                                        float itemScaleY = scaleY / annotation.zoomY;
                                        if (itemScaleX != lastScaleX || itemScaleY != lastScaleY) {
                                            if (scaled != 0) {
                                                canvas.restore();
                                                scaled = 0;
                                            }
                                            if (itemScaleX != 0.0F && itemScaleY != 0.0F) {
                                                canvas.save();
                                                canvas.scale(itemScaleX, itemScaleY);
                                                lastScaleY = itemScaleY;
                                                lastScaleX = itemScaleX;
                                                scaled = 1;
                                            } else {
                                                lastScaleY = itemScaleY;
                                                lastScaleX = itemScaleX;
                                            }
                                        }
                                    } else if (scaled != 0) {
                                        canvas.restore();
                                        scaled = 0;
                                        lastScaleX = 0.0F;
                                        lastScaleY = 0.0F;
                                    }
                                    float drawHeight;
                                    float drawWidth;
                                    // Density-scaled files size each item from its source page
                                    // times the scale and the density. Otherwise the given width
                                    // and height are used.
                                    if (layout.file.isDensityScaled()) {
                                        float baseWidth = annotation.sourcePageWidth * scaleX;
                                        float density = AppSettings.density;
                                        drawHeight = annotation.sourcePageHeight * scaleY * density;
                                        drawWidth = baseWidth * density;
                                    } else {
                                        drawHeight = height;
                                        drawWidth = width;
                                    }
                                    annotation.drawShape(canvas, false, false, overlay, drawWidth, drawHeight, primaryFlags, secondaryFlags);
                                }
                            }
                            // Closes any scale left open at the end of a group, so saves and
                            // restores stay balanced.
                            if (scaled != 0) {
                                canvas.restore();
                            }
                        }
                    }
                    // The overlay gets the same offset. The main canvas's own save is popped
                    // first, so the overlay, whose content is already shifted, is drawn at 0, 0.
                    if (useOverlay) {
                        overlayCanvas.translate(translateX, translateY);
                        canvas.restore();
                        for (int layerIndex = 0; layerIndex < size; layerIndex++) {
                            AnnotationGroup group = annotations.getLayer(layerIndex);
                            if (group != null && group.visible) {
                                int count = group.annotations.size();
                                float lastScaleX = 0.0F;
                                float lastScaleY = 0.0F;
                                int scaled = 0;
                                for (int itemIndex = 0; itemIndex < count; itemIndex++) {
                                    Annotation2 annotation = group.getAnnotation(itemIndex);
                                    if (annotation.type == 2) {
                                        if (annotation.getKind() == 0) {
                                            float itemScaleX = scaleX / annotation.zoom;
                                            float itemScaleY = scaleY / annotation.zoomY;
                                            if (itemScaleX != lastScaleX || itemScaleY != lastScaleY) {
                                                if (scaled != 0) {
                                                    overlayCanvas.restore();
                                                    scaled = 0;
                                                }
                                                if (itemScaleX != 0.0F && itemScaleY != 0.0F) {
                                                    overlayCanvas.save();
                                                    overlayCanvas.scale(itemScaleX, itemScaleY);
                                                    lastScaleY = itemScaleY;
                                                    lastScaleX = itemScaleX;
                                                    scaled = 1;
                                                } else {
                                                    lastScaleY = itemScaleY;
                                                    lastScaleX = itemScaleX;
                                                }
                                            }
                                        } else if (scaled != 0) {
                                            overlayCanvas.restore();
                                            scaled = 0;
                                            lastScaleX = 0.0F;
                                            lastScaleY = 0.0F;
                                        }
                                        float drawHeight;
                                        float drawWidth;
                                        if (layout.file.isDensityScaled()) {
                                            float baseWidth = annotation.sourcePageWidth * scaleX;
                                            float density = AppSettings.density;
                                            drawHeight = annotation.sourcePageHeight * scaleY * density;
                                            drawWidth = baseWidth * density;
                                        } else {
                                            drawWidth = width;
                                            drawHeight = height;
                                        }
                                        // This pass passes true as the third drawShape argument,
                                        // where the first pass passes false.
                                        annotation.drawShape(overlayCanvas, false, true, overlay, drawWidth, drawHeight, primaryFlags, secondaryFlags);
                                    }
                                }
                                if (scaled != 0) {
                                    overlayCanvas.restore();
                                }
                            }
                        }
                        // Only an overlay marked hasContent is composited. MULTIPLY leaves the
                        // page unchanged where the overlay is white and darkens it under highlight
                        // color.
                        if (overlay.hasContent) {
                            Paint paint = new Paint();
                            paint.setAlpha(255);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                            canvas.drawBitmap((Bitmap) overlay.bitmap, 0.0F, 0.0F, paint);
                        }
                    } else {
                        canvas.restore();
                    }
                } finally {
                    // Restores the global colorMode even when drawing throws.
                    AppSettings.colorMode = savedFlags;
                }
                return;
            }
        }
    }

    // Kind 18: the combine files dialog's files are written into one; the editor takes the song as it now is.
    @Override
    public void onSongLoaded(ScanResult nt, Song ek) {
        // In the song load role, third holds the files fragment and first the selected file
        // indexes. Both are passed with the loaded song to applyResult before anything else.
        SongEditorFilesFragment d = (SongEditorFilesFragment) this.third;
        BeatCounter list = (BeatCounter) this.first;
        d.applyResult(nt, list, ek);
        // The files selected after the first one go once the song is saved, from the highest
        // index down.
        for (int i = list.size - 1; i >= 1; i--) {
            // With selected indexes [2, 5, 7], the paths of files 7 and 5 are added to
            // deletedFiles, and the first entry of the list is never added. The paths are read
            // from the editor's song before copyFrom is called on it.
            int e = list.get(i);
            SongFileImporter b = d.editorData;
            b.deletedFiles.add(((PdfDocumentState) b.song.files.get(e)).path);
        }
        // The editor's song takes the loaded song's contents and is marked dirty, and the file
        // list and page view are refreshed. The PageViewUpdater is posted to the root view's
        // queue, so it runs after this callback returns.
        d.editorData.song.copyFrom(ek, false);
        d.editorData.dirty = true;
        d.refreshFileList(false);
        d.pageController.resetPageAndView(true);
        d.rootView.post(new PageViewUpdater(d, 1));
    }

    @Override
    public void onNameEntered(String s) {
        // Every kind takes this default branch. It expects first to be an Activity, second the
        // group type string and third the group listener.
        switch (kind) {
            default:
                {
                    Context context = (Activity) this.first;
                    GroupEditorListener listener = (GroupEditorListener) this.third;
                    // A name already in use reopens the dialog with the same name and an exists
                    // message, with this object as its listener again. The check therefore repeats
                    // on every submit.
                    if (listener.dragHandler.database.findGroup(Setlist.COLUMNS, s, 0) != null) {
                        String groupType;
                        NameInputDialog dialog = new NameInputDialog(context, s, groupType = (String) this.second, false, false);
                        dialog.listener = this;
                        dialog.setMessage(context.getString(R.string.group_already_exists, groupType));
                        dialog.show();
                    } else {
                        // The new setlist gets the group's songs in list order. insertSetlist's
                        // result decides between the success snackbar and an error.
                        Setlist setlist = new Setlist(s);
                        ArrayList songs = listener.group.songs;
                        int size = songs.size();
                        int i = 0;
                        while (i < size) {
                            Object o = songs.get(i);
                            i++;
                            setlist.addSong((Song) o);
                        }
                        if (listener.dragHandler.database.insertSetlist(setlist)) {
                            SnackbarFactory.makeSnackbar(context, listener.listView.getRootView(), context.getString(R.string.setlist_successful, s), 0).show(0, 0);
                        } else {
                            AppUtils.showError(context, context.getString(R.string.setlist_failed, s), null);
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Movement over a pie item is ignored in this role.
     */
    @Override
    public void onItemMoved(PieItem ll, float n, float n2) {}

    @Override
    public void onItemSelected(PieItem pieItem, float n, float n2) {
        AnnotationPieMenu pieMenu;
        AnnotationEditor editor;
        // In the pie menu role, third is the pie menu and first the PieCallback. The callback's
        // action decides which current setting is highlighted among the PopupContent items in
        // second.
        PopupListMenu b = new PopupListMenu((editor = (pieMenu = (AnnotationPieMenu) this.third).host).getActivityContext(), true);
        PieCallback callback = (PieCallback) this.first;
        int action = callback.action;
        AnnotationPieMenu callbackMenu = callback.menu;
        int selected;
        // Action 0 reads the font family, 10 the text alignment, 11 the pen smoothing, 12 the
        // shape type, and any other action the brush smoothing. The value is used as a position in
        // the item list.
        switch (action) {
            case 0:
                selected = callbackMenu.host.textTool.fontFamily;
                break;
            case 10:
                selected = callbackMenu.host.textTool.alignment;
                break;
            case 11:
                selected = callbackMenu.host.penTool.smoothing;
                break;
            case 12:
                {
                    int alignment = callbackMenu.host.shapeType;
                    // The draw mode maps to menu positions: 2 becomes 0, 1 stays 1, and anything
                    // else becomes 2.
                    selected = alignment == 2 ? 0 : alignment == 1 ? 1 : 2;
                    break;
                }
            default:
                selected = callbackMenu.host.brushState.smoothing;
                break;
        }
        PopupContent[] contents = (PopupContent[]) this.second;
        int i = 0;
        // The items live in a field and are reused between openings, so every item is reset and
        // only the one at position selected is tinted active with rgb(252, 129, 27). A value
        // outside the list highlights none.
        for (PopupContent popupContent : contents) {
            if (i == selected) {
                popupContent.tintColorId = R.color.button_color_active;
                popupContent.highlightColor = Color.rgb(252, 129, 27);
            } else {
                popupContent.tintColorId = -1;
                popupContent.highlightColor = 0;
            }
            b.addItem(popupContent);
            i++;
        }
        // The pie menu receives the popup's choices and records the item and the open popup before
        // the popup is shown.
        b.listener = pieMenu;
        pieMenu.currentItem = pieItem;
        Rect rect = new Rect();
        pieMenu.pieMenu.getGlobalVisibleRect(rect);
        pieMenu.popupOpen = true;
        // On non-tablets the toolbar collapses, and a PieCallback with action 9 is attached as the
        // dismiss listener.
        if (!AppSettings.isTablet) {
            editor.collapseToolbar();
            b.addDismissListener(new PieCallback(pieMenu, 9));
        }
        // The position is the pie menu's visible rectangle plus the given offsets, moved left by
        // 17 dp. rect.left 100, n 50 and density 2 give x 116.
        b.show(pieMenu.pieMenu, (int) (rect.left + n - AppSettings.density * 17.0F), rect.top + (int) n2);
    }

    /**
     * Assigns kind and the three slots in the order given.
     */
    public PageWriter(int kind, Object first, Object second, Object third, boolean marker) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Note the argument order: third comes first and kind last.
     */
    public PageWriter(Object third, Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Sets up the export role: kind 5, the Document in first, an empty font cache in second and an
     * empty per-call font map in third. The font cache lasts as long as the instance, across
     * exportAnnotations calls.
     */
    public PageWriter(Document b) {
        kind = 5;
        second = new SparseArray<>();
        third = new HashMap<>();
        this.first = b;
    }

    /**
     * Leaves all three slots null, so exportAnnotations on such an instance fails at fonts.clear
     * with a NullPointerException.
     */
    public PageWriter(int kind) {
        this.kind = kind;
    }

}
