// Stands in for RadaeePDF's com.radaee.pdf.Page (not served): a page of a Document; reads and adds its content and annotations through pdfbox-android.
package com.radaee.pdf;

import android.graphics.Color;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSFloat;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColor;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Page {
    // Page handle, passed to the static annotation calls.
    public long a;

    // The document and its pdfbox page; the page's annotations as loaded by Q.
    private final Document doc;
    private final PDPage page;
    private List<PDAnnotation> annots;
    // Images added as resources of the page (L), by index.
    final ArrayList<PDImageXObject> images = new ArrayList<>();

    private static final java.util.concurrent.atomic.AtomicLong HANDLES = new java.util.concurrent.atomic.AtomicLong(1);
    private static final HashMap<Long, Page> PAGES = new HashMap<>();
    // Annotation handles: each handle given out by N, with its annotation and the document it is in.
    private static final HashMap<Long, PDAnnotation> ANNOTS = new HashMap<>();
    private static final HashMap<Long, Document> ANNOT_DOCS = new HashMap<>();

    public Page() {
        this(null, null);
    }

    Page(Document doc, PDPage page) {
        this.doc = doc;
        this.page = page;
        this.a = HANDLES.getAndIncrement();
        synchronized (PAGES) {
            PAGES.put(a, this);
        }
    }

    private static Page page(long handle) {
        synchronized (PAGES) {
            return PAGES.get(handle);
        }
    }

    private static PDAnnotation annot(long handle) {
        synchronized (ANNOTS) {
            return ANNOTS.get(handle);
        }
    }

    // PDF colour of an ARGB colour (its alpha goes to the annotation's opacity).
    private static PDColor color(int argb) {
        return new PDColor(new float[]{Color.red(argb) / 255F, Color.green(argb) / 255F, Color.blue(argb) / 255F}, PDDeviceRGB.INSTANCE);
    }

    private static int argb(PDColor color, float opacity) {
        if (color == null) {
            return 0;
        }
        float[] c = color.getComponents();
        int alpha = Math.round(opacity * 255);
        if (c.length >= 3) {
            return Color.argb(alpha, Math.round(c[0] * 255), Math.round(c[1] * 255), Math.round(c[2] * 255));
        }
        if (c.length == 1) {
            int g = Math.round(c[0] * 255);
            return Color.argb(alpha, g, g, g);
        }
        return 0;
    }

    private static PDBorderStyleDictionary border(float width) {
        PDBorderStyleDictionary border = new PDBorderStyleDictionary();
        border.setWidth(width);
        return border;
    }

    private static PDRectangle rect(float[] r) {
        float left = Math.min(r[0], r[2]);
        float bottom = Math.min(r[1], r[3]);
        return new PDRectangle(left, bottom, Math.abs(r[2] - r[0]), Math.abs(r[3] - r[1]));
    }

    // Adds a markup annotation of the stroke colour (and opacity), builds its appearance, and
    // keeps it among the page's annotations.
    private boolean add(PDAnnotationMarkup annotation, int strokeColor) {
        return add(annotation, strokeColor, Color.alpha(strokeColor));
    }

    // The same with the colour /C (none when transparent) and the opacity CA (alpha 0-255) apart.
    private boolean add(PDAnnotationMarkup annotation, int color, int alpha) {
        if (page == null) {
            return false;
        }
        synchronized (doc) {
            try {
                if (Color.alpha(color) != 0) {
                    annotation.setColor(color(color));
                }
                annotation.setConstantOpacity(alpha / 255F);
                annotation.setPrinted(true);
                annotation.setPage(page);
                annotation.constructAppearances(doc.pdf);
                Q();
                annots.add(annotation);
                page.setAnnotations(annots);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
    }

    // Annotation stroke width setter (page handle, annotation handle, width).
    public static void A(long page, long annot, float width) {
        PDAnnotation annotation = annot(annot);
        if (annotation instanceof PDAnnotationMarkup) {
            PDBorderStyleDictionary border = ((PDAnnotationMarkup) annotation).getBorderStyle();
            if (border == null) {
                ((PDAnnotationMarkup) annotation).setBorderStyle(border(width));
            } else {
                border.setWidth(width);
            }
            rebuild(page, annotation);
        }
    }

    private static void rebuild(long pageHandle, PDAnnotation annotation) {
        Page page = page(pageHandle);
        if (page != null && annotation instanceof PDAnnotationMarkup) {
            synchronized (page.doc) {
                ((PDAnnotationMarkup) annotation).constructAppearances(page.doc.pdf);
            }
        }
    }

    // Annotation fill colour getter (ARGB with the annotation's opacity); 0 for none.
    public static int f(long page, long annot) {
        PDAnnotation annotation = annot(annot);
        if (annotation instanceof PDAnnotationMarkup) {
            PDAnnotationMarkup markup = (PDAnnotationMarkup) annotation;
            return argb(markup.getInteriorColor(), markup.getConstantOpacity());
        }
        return 0;
    }

    // Annotation fill colour setter.
    public static void v(long page, long annot, int color) {
        PDAnnotation annotation = annot(annot);
        if (annotation instanceof PDAnnotationMarkup) {
            ((PDAnnotationMarkup) annotation).setInteriorColor(Color.alpha(color) == 0 ? null : color(color));
            rebuild(page, annotation);
        }
    }

    // Annotation dash pattern getter: null when the border is solid.
    public static float[] m(long page, long annot) {
        PDAnnotation annotation = annot(annot);
        if (annotation instanceof PDAnnotationMarkup) {
            PDBorderStyleDictionary border = ((PDAnnotationMarkup) annotation).getBorderStyle();
            if (border != null && PDBorderStyleDictionary.STYLE_DASHED.equals(border.getStyle()) && border.getDashStyle() != null) {
                return border.getDashStyle().getDashArray();
            }
        }
        return null;
    }

    // Annotation dash pattern setter.
    public static void z(long page, long annot, float[] dash) {
        PDAnnotation annotation = annot(annot);
        if (annotation instanceof PDAnnotationMarkup) {
            PDAnnotationMarkup markup = (PDAnnotationMarkup) annotation;
            PDBorderStyleDictionary border = markup.getBorderStyle();
            if (border == null) {
                border = border(1);
                markup.setBorderStyle(border);
            }
            border.setStyle(PDBorderStyleDictionary.STYLE_DASHED);
            COSArray array = new COSArray();
            for (float value : dash) {
                array.add(new COSFloat(value));
            }
            border.setDashStyle(array);
            rebuild(page, annotation);
        }
    }

    // Loads the page's annotation objects.
    public void Q() {
        if (page != null && annots == null) {
            try {
                annots = new ArrayList<>(page.getAnnotations());
            } catch (Exception ex) {
                annots = new ArrayList<>();
            }
        }
    }

    // Annotation count.
    public int O() {
        Q();
        return annots == null ? 0 : annots.size();
    }

    // The page's own rotation in degrees.
    public int P() {
        return page == null ? 0 : page.getRotation();
    }

    // Text box (FreeText) annotation: rect, border colour and width, fill colour, font size, text colour.
    // A text box's /C is its background, the fill colour; its text colour is the one in /DA, which
    // pdfbox also strokes the border with (a text box has no border colour of its own).
    public boolean C(float[] rect, int borderColor, float borderWidth, int fillColor, float fontSize, int textColor) {
        PDAnnotationMarkup box = new PDAnnotationMarkup();
        box.getCOSObject().setName(COSName.SUBTYPE, "FreeText");
        box.setRectangle(rect(rect));
        box.setBorderStyle(border(borderWidth));
        box.setDefaultAppearance(String.format(java.util.Locale.ROOT, "/Helv %.2f Tf %.3f %.3f %.3f rg", fontSize,
                Color.red(textColor) / 255F, Color.green(textColor) / 255F, Color.blue(textColor) / 255F));
        return add(box, fillColor, Color.alpha(textColor));
    }

    // Ink annotation of the strokes gathered in ink.
    public boolean E(Ink ink) {
        float[][] strokes = ink.strokes();
        if (strokes.length == 0) {
            return false;
        }
        PDAnnotationMarkup annotation = new PDAnnotationMarkup();
        annotation.getCOSObject().setName(COSName.SUBTYPE, "Ink");
        annotation.setInkList(strokes);
        annotation.setBorderStyle(border(ink.width));
        annotation.setRectangle(bounds(strokes, ink.width));
        return add(annotation, ink.color);
    }

    private static PDRectangle bounds(float[][] paths, float width) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] path : paths) {
            for (int i = 0; i + 1 < path.length; i += 2) {
                minX = Math.min(minX, path[i]);
                maxX = Math.max(maxX, path[i]);
                minY = Math.min(minY, path[i + 1]);
                maxY = Math.max(maxY, path[i + 1]);
            }
        }
        float pad = width / 2 + 1;
        return new PDRectangle(minX - pad, minY - pad, maxX - minX + 2 * pad, maxY - minY + 2 * pad);
    }

    // Line annotation from start to end (x, y pairs).
    public boolean F(float width, int color, float[] start, float[] end) {
        PDAnnotationLine line = new PDAnnotationLine();
        line.setLine(new float[]{start[0], start[1], end[0], end[1]});
        line.setBorderStyle(border(width));
        line.setRectangle(bounds(new float[][]{{start[0], start[1], end[0], end[1]}}, width));
        return add(line, color);
    }

    // Ellipse (circle) annotation in rect.
    public boolean D(float[] rect, float width, int color, int fillColor) {
        return shape(PDAnnotationSquareCircle.SUB_TYPE_CIRCLE, rect, width, color, fillColor);
    }

    // Rectangle (square) annotation in rect.
    public boolean I(float[] rect, float width, int color, int fillColor) {
        return shape(PDAnnotationSquareCircle.SUB_TYPE_SQUARE, rect, width, color, fillColor);
    }

    private boolean shape(String subtype, float[] rect, float width, int color, int fillColor) {
        PDAnnotationSquareCircle shape = new PDAnnotationSquareCircle(subtype);
        shape.setRectangle(rect(rect));
        shape.setBorderStyle(border(width));
        if (Color.alpha(fillColor) != 0) {
            shape.setInteriorColor(color(fillColor));
        }
        return add(shape, color);
    }

    // Polygon annotation along the path, stroked in color and filled in fillColor.
    public boolean G(Path path, int color, int fillColor) {
        return vertices("Polygon", path, color, fillColor, 1);
    }

    // Polyline annotation along the path (colour, width).
    public boolean H(Path path, int color, float width) {
        return vertices("PolyLine", path, color, 0, width);
    }

    private boolean vertices(String subtype, Path path, int color, int fillColor, float width) {
        float[] points = path.points();
        if (points.length < 4) {
            return false;
        }
        PDAnnotationMarkup annotation = new PDAnnotationMarkup();
        annotation.getCOSObject().setName(COSName.SUBTYPE, subtype);
        annotation.setVertices(points);
        annotation.setBorderStyle(border(width));
        if (Color.alpha(fillColor) != 0) {
            annotation.setInteriorColor(color(fillColor));
        }
        annotation.setRectangle(bounds(new float[][]{points}, width));
        return add(annotation, color);
    }

    // Adds the content built in content to the page's content stream, with the images it draws.
    public boolean J(PageContent content) {
        if (page == null) {
            return false;
        }
        synchronized (doc) {
            try (PDPageContentStream stream = new PDPageContentStream(doc.pdf, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                content.writeTo(stream, images);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
    }

    // Annotation at index, with its stroke width, colour and rectangle as read from the page.
    public unnamed.AnnotationRenderer N(int index) {
        Q();
        if (annots == null || index < 0 || index >= annots.size()) {
            return null;
        }
        PDAnnotation annotation = annots.get(index);
        long handle = HANDLES.getAndIncrement();
        synchronized (ANNOTS) {
            ANNOTS.put(handle, annotation);
            ANNOT_DOCS.put(handle, doc);
        }
        unnamed.AnnotationRenderer renderer = new unnamed.AnnotationRenderer(this, handle);
        float opacity = 1;
        if (annotation instanceof PDAnnotationMarkup) {
            PDAnnotationMarkup markup = (PDAnnotationMarkup) annotation;
            opacity = markup.getConstantOpacity();
            PDBorderStyleDictionary border = markup.getBorderStyle();
            renderer.strokeWidth = border != null ? border.getWidth() : 1;
        }
        renderer.strokeColor = argb(annotation.getColor(), opacity);
        PDRectangle box = annotation.getRectangle();
        if (box != null) {
            renderer.setRect(box.getLowerLeftX(), box.getLowerLeftY(), box.getUpperRightX(), box.getUpperRightY());
        }
        return renderer;
    }

    // Text box setters (page handle, annotation handle, value): t the text, u the alignment
    // (0 left, 1 centre, 2 right), s the font (a handle from Document.w).
    public static boolean t(long page, long annot, String text) {
        PDAnnotation annotation = annot(annot);
        if (annotation == null) {
            return false;
        }
        annotation.setContents(text);
        rebuild(page, annotation);
        return true;
    }

    public static boolean u(long page, long annot, int alignment) {
        PDAnnotation annotation = annot(annot);
        if (!(annotation instanceof PDAnnotationMarkup)) {
            return false;
        }
        ((PDAnnotationMarkup) annotation).setQ(alignment);
        rebuild(page, annotation);
        return true;
    }

    // The font name goes into the annotation's default appearance, its size and colour kept.
    public static boolean s(long page, long annot, long font) {
        PDAnnotation annotation = annot(annot);
        if (!(annotation instanceof PDAnnotationMarkup) || font <= 0) {
            return false;
        }
        PDAnnotationMarkup markup = (PDAnnotationMarkup) annotation;
        String da = markup.getDefaultAppearance();
        String name = unnamed.EmbeddedFont.resourceName(font);
        markup.setDefaultAppearance(da == null ? "/" + name + " 12 Tf" : da.replaceFirst("/\\S+", "/" + name));
        rebuild(page, annotation);
        return true;
    }

    // Closes the page.
    public void M() {
        synchronized (PAGES) {
            PAGES.remove(a);
        }
    }

    // Reference of an annotation on the page: the same annotation gives the same value.
    public static long j(long page, long annot) {
        PDAnnotation annotation = annot(annot);
        return annotation == null ? annot : System.identityHashCode(annotation.getCOSObject());
    }

    // Reading an annotation (page handle, annotation handle): o its type, g its ink path, h one
    // end point of a line (0 start, 1 end), r its appearance drawn into the bitmap.
    private static final String[] TYPES = {null, "Text", "Link", "FreeText", "Line", "Square", "Circle", "Polygon",
            "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink", "Popup",
            "FileAttachment", "Sound", "Movie", "Widget", "Screen", "PrinterMark", "TrapNet", "Watermark", "3D", "RichMedia"};

    public static int o(long page, long annot) {
        PDAnnotation annotation = annot(annot);
        if (annotation != null) {
            String subtype = annotation.getSubtype();
            for (int i = 1; i < TYPES.length; i++) {
                if (TYPES[i].equals(subtype)) {
                    return i;
                }
            }
        }
        return 0;
    }

    // The ink annotation's strokes as a path (each stroke a move to and line tos); 0 for none.
    public static long g(long page, long annot) {
        PDAnnotation annotation = annot(annot);
        if (!(annotation instanceof PDAnnotationMarkup) || !"Ink".equals(annotation.getSubtype())) {
            return 0L;
        }
        float[][] strokes = ((PDAnnotationMarkup) annotation).getInkList();
        if (strokes.length == 0) {
            return 0L;
        }
        Path path = new Path();
        for (float[] stroke : strokes) {
            for (int i = 0; i + 1 < stroke.length; i += 2) {
                if (i == 0) {
                    path.e(stroke[i], stroke[i + 1]);
                } else {
                    path.d(stroke[i], stroke[i + 1]);
                }
            }
        }
        return path.a;
    }

    public static float[] h(long page, long annot, int index) {
        PDAnnotation annotation = annot(annot);
        if (!(annotation instanceof PDAnnotationLine)) {
            return null;
        }
        float[] line = ((PDAnnotationLine) annotation).getLine();
        if (line == null || line.length < 4) {
            return null;
        }
        return index == 0 ? new float[]{line[0], line[1]} : new float[]{line[2], line[3]};
    }

    // pdfbox draws whole pages, not one annotation's appearance on its own, so nothing is drawn.
    public static boolean r(long page, long annot, android.graphics.Bitmap bitmap) {
        return false;
    }

    // Adds an image as a resource of the page; its index for PageContent.c.
    public int L(unnamed.ImageRef image) {
        if (page == null || image == null || image.image == null) {
            return -1;
        }
        images.add(image.image);
        return images.size() - 1;
    }

    // Adds a stamp annotation showing the document image in rect (PDF units).
    public boolean B(unnamed.ImageRef image, float[] rect) {
        if (page == null || image == null || image.image == null) {
            return false;
        }
        synchronized (doc) {
            try {
                PDRectangle box = rect(rect);
                PDAnnotationRubberStamp stamp = new PDAnnotationRubberStamp();
                stamp.setRectangle(box);
                stamp.setPrinted(true);
                PDAppearanceStream form = new PDAppearanceStream(doc.pdf);
                form.setBBox(new PDRectangle(box.getWidth(), box.getHeight()));
                form.setResources(new PDResources());
                try (PDPageContentStream stream = new PDPageContentStream(doc.pdf, form)) {
                    stream.drawImage(image.image, 0, 0, box.getWidth(), box.getHeight());
                }
                PDAppearanceDictionary appearance = new PDAppearanceDictionary();
                appearance.setNormalAppearance(form);
                stamp.setAppearance(appearance);
                Q();
                annots.add(stamp);
                page.setAnnotations(annots);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
    }

    // Adds a document font as a resource of the page.
    public unnamed.EmbeddedFont K(unnamed.TypefaceEntry font) {
        if (page == null || font == null) {
            return null;
        }
        PDResources resources = page.getResources();
        if (resources == null) {
            resources = new PDResources();
            page.setResources(resources);
        }
        resources.put(COSName.getPDFName(unnamed.EmbeddedFont.resourceName(font.fontHandle)), font.font);
        unnamed.EmbeddedFont embedded = new unnamed.EmbeddedFont();
        embedded.font = font;
        return embedded;
    }

    // Releases an annotation handle (page handle, annotation handle).
    public static void a(long page, long annot) {
        synchronized (ANNOTS) {
            ANNOTS.remove(annot);
            ANNOT_DOCS.remove(annot);
        }
    }

    /** Lets go of the page and annotation handles of a document that is closed. */
    static void release(Document doc) {
        synchronized (PAGES) {
            PAGES.values().removeIf(page -> page.doc == doc);
        }
        synchronized (ANNOTS) {
            java.util.Iterator<java.util.Map.Entry<Long, Document>> it = ANNOT_DOCS.entrySet().iterator();
            while (it.hasNext()) {
                java.util.Map.Entry<Long, Document> entry = it.next();
                if (entry.getValue() == doc) {
                    ANNOTS.remove(entry.getKey());
                    it.remove();
                }
            }
        }
    }
}
