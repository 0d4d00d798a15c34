/*
 * Renders one page of a song into a bitmap sized for the current view, choosing a path by document
 * type. Text and ChordPro pages are laid out and drawn through a cached SongRenderer, DOCX pages
 * in renderPage are converted to per-page SVG files and drawn, and images are decoded with
 * down-sampling; PDF and docx-library pages go through native libraries, and other types fall to
 * the superclass. Every path first asks pageLayout for the page size and then calls computeScale.
 * That call sets scaleX/scaleY, renderSize and visibleRect on the instance, and the chosen scale
 * is written back into the caller's PointF. SVG files from the converter are remembered in
 * tempFiles and deleted by releaseDocuments, and most failures, including out-of-memory, return
 * null.
 */
package unnamed;

import com.caverock.androidsvg.SVG;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.radaee.docx.Document;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class DocumentPageRenderer extends SongPageRenderer {
    /**
     * One laid-out renderer per text or ChordPro document, filled lazily in renderPage so later
     * pages of the same document skip the layout step.
     */
    public final HashMap<PdfDocumentState, SongRenderer> rendererCache;
    /**
     * Scaled page size in pixels, recomputed by every computeScale call and used as the bitmap
     * size for text and DOCX pages.
     */
    public Point renderSize;
    /**
     * Extra zoom factors multiplied into the fit-to-view scale. They are 1 by default and raised
     * by computeDefaultScale, and scaleX2 also feeds one argument of the DOCX converter call.
     */
    public float scaleX2;
    public float scaleY2;
    /**
     * When true and an anchor has crop bounds, only those bounds are scaled and rendered.
     */
    public boolean autoCrop;
    /**
     * Paths of converter output files, each kept once, deleted and cleared by releaseDocuments.
     */
    public final ArrayList<String> tempFiles;
    /**
     * The part of the scaled page that is actually rendered, in scaled pixels. PDF and
     * docx-library bitmaps take their size and offset from it.
     */
    public final RectF visibleRect = new RectF();

    /**
     * Starts with no extra zoom (both factors 1) and with cropping enabled.
     */
    public DocumentPageRenderer(Context context) {
        super(context);
        this.rendererCache = new HashMap<PdfDocumentState, SongRenderer>();
        this.scaleX2 = 1.0F;
        this.scaleY2 = 1.0F;
        this.autoCrop = true;
        this.tempFiles = new ArrayList<String>();
    }

    @Override
    public final void releaseDocuments() {
        // Synchronized so two calls of this method on one renderer can't interleave. A failed
        // delete is ignored, and the list is cleared regardless.
        synchronized (this) {
            super.releaseDocuments();
            for (String path : this.tempFiles) {
                try {
                    new File(path).delete();
                }
                catch (Exception ex) {}
            }
            this.tempFiles.clear();
        }
    }

    /**
     * Fits the page, or its crop box when cropping applies, into viewSize with one uniform scale:
     * the smaller of the width and height ratios, each multiplied by its extra factor. pointF
     * holds the unscaled page size, and crop bounds on the anchor may be rewritten in place.
     * Example: an 800x600 view, both factors 1 and crop bounds 0..1599 by 0..999 give a 1600x1000
     * box, scale min(0.5, 0.6) = 0.5 and a renderSize of 800x500.
     */
    public final void computeScale(Song song, int pageIndex, PointF pointF) {
        float width = pointF.x;
        float height = pointF.y;
        Anchor anchor = song.getAnchor(pageIndex);
        // Cropping applies only when autoCrop is on, the anchor's file is croppable and the anchor
        // has bounds.
        final boolean cropped = this.autoCrop && anchor.file.isCroppable() && anchor.hasBounds();
        if (cropped) {
            // A pending crop adjustment is applied once, against this page size and only while
            // rotation is in effect, then cleared so later renders skip it.
            if (anchor.cropPending && this.applyRotation) {
                anchor.bounds = DisplayUtils.adjustCrop(anchor.bounds, (int)width, (int)height, anchor.cropOffset);
                anchor.cropOffset = 0;
                anchor.cropPending = false;
            }
            // Rect.width() is right minus left, so the +1 treats right and bottom as inclusive
            // pixel coordinates.
            width = (float)(anchor.bounds.width() + 1);
            height = (float)(anchor.bounds.height() + 1);
            // A crop box wider than the page means its bounds are unusable. Each horizontal edge
            // that is negative, crossed or past the page is reset to the page edge, and the full
            // page width is used.
            if (width > pointF.x) {
                if (anchor.bounds.left < 0 || anchor.bounds.left > anchor.bounds.right || anchor.bounds.left > pointF.x) {
                    anchor.bounds.left = 0;
                }
                if (anchor.bounds.right < 0 || anchor.bounds.right > pointF.x || anchor.bounds.right < anchor.bounds.left) {
                    anchor.bounds.right = (int)pointF.x;
                }
                width = pointF.x;
            }
            // Same repair for the vertical edges when the box is taller than the page.
            if (height > pointF.y) {
                if (anchor.bounds.top < 0 || anchor.bounds.top > anchor.bounds.bottom || anchor.bounds.top > pointF.y) {
                    anchor.bounds.top = 0;
                }
                if (anchor.bounds.bottom < 0 || anchor.bounds.bottom > pointF.y || anchor.bounds.bottom < anchor.bounds.top) {
                    anchor.bounds.bottom = (int)pointF.y;
                }
                height = pointF.y;
            }
        }
        // Using one scale for both axes keeps the aspect ratio. The result fits within viewSize
        // multiplied by the extra factors, and exactly within viewSize when both factors are 1.
        this.scaleX = Math.min((float)this.viewSize.x / width * this.scaleX2, (float)this.viewSize.y / height * this.scaleY2);
        this.scaleY = this.scaleX;
        this.renderSize = new Point((int)(this.scaleX * width), (int)(this.scaleY * height));
        if (cropped) {
            // Crop bounds are scaled into bitmap pixels, then clamped so the rendered area is
            // never larger than renderSize in either direction.
            this.visibleRect.left = this.scaleX * anchor.bounds.left;
            this.visibleRect.right = this.scaleX * anchor.bounds.right;
            this.visibleRect.top = this.scaleY * anchor.bounds.top;
            this.visibleRect.bottom = this.scaleY * anchor.bounds.bottom;
            if ((int)this.visibleRect.width() > this.renderSize.x) {
                this.visibleRect.right = this.visibleRect.left + this.renderSize.x;
            }
            if ((int)this.visibleRect.height() > this.renderSize.y) {
                this.visibleRect.bottom = this.visibleRect.top + this.renderSize.y;
            }
        }
        else {
            // Without cropping, the whole scaled page is visible, starting at the origin.
            this.visibleRect.left = 0.0f;
            this.visibleRect.right = (float)this.renderSize.x;
            this.visibleRect.top = 0.0f;
            this.visibleRect.bottom = (float)this.renderSize.y;
        }
    }

    /**
     * Sets both extra factors to the larger ratio of the reference page to the view, so pages
     * render as if the view were at least 2550 by 3299 pixels. For a 1275x1650 view this gives
     * max(2.0, about 1.9994) = 2.0.
     */
    public final void computeDefaultScale() {
        // Reference page size in pixels
        this.scaleX2 = (this.scaleY2 = Math.max(2550.0F / this.viewSize.x, 3299.0F / this.viewSize.y));
    }

    @Override
    public final Bitmap renderImagePage(Song song, PdfDocumentState pdfDocumentState, int pageIndex, PointF pointF) {
        // pathFull is the path that gets decoded, while the existence check below looks at the
        // state's own file.
        String pathFull = pdfDocumentState.path;
        // Internal-storage names without a slash are resolved under the app's file directory;
        // without a live context nothing can be rendered.
        if (pdfDocumentState.source == 0 && !pathFull.contains("/")) {
            final Context context = this.contextRef.get();
            if (context == null) {
                return null;
            }
            pathFull = context.getFileStreamPath(pathFull).getAbsolutePath();
        }
        if (!pdfDocumentState.getFile().exists()) {
            return null;
        }
        // A null page size from pageLayout means this anchor can't be laid out, so nothing is
        // rendered.
        final Anchor anchor = song.getAnchor(pageIndex);
        this.pageSize = this.pageLayout.getPageSize(anchor, this.viewSize.x, this.viewSize.y, this.useRenderLibrary());
        if (this.pageSize == null) {
            return null;
        }
        this.computeScale(song, pageIndex, this.pageSize);
        // pointF is the caller's output: the scale.
        pointF.x = this.scaleX;
        pointF.y = this.scaleY;
        final Matrix matrix = new Matrix();
        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        int inSampleSize = 1;
        // Decode at a smaller sample size while the target scale is small enough, compensating in the matrix
        float threshold = 1.0f;
        // Example: with scaleX = scaleY = 0.2, thresholds 0.5 and 0.25 both exceed it, giving
        // inSampleSize 4 and a matrix scale of 0.8. At 0.125 the loop stops. The final size is the
        // same, but far fewer pixels are decoded.
        while ((threshold /= 2.0f) > this.scaleX && threshold > this.scaleY) {
            inSampleSize *= 2;
            scaleX *= 2.0f;
            scaleY *= 2.0f;
        }
        // Decoded at full 32-bit colour with no density scaling or dithering, preferring quality
        // over speed.
        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = inSampleSize;
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inDither = false;
        bitmapOptions.inScaled = false;
        if (song.sharpen || AppSettings.nativeRenderingEnabled) {
            bitmapOptions.inMutable = true;
        }
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapOptions.inPreferQualityOverSpeed = true;
        try {
            Bitmap decodeBitmapOriented = AppUtils.decodeBitmapOriented(pathFull, bitmapOptions);
            if (decodeBitmapOriented != null) {
                matrix.postScale(scaleX, scaleY);
                // Rotation pivots on the centre of the decoded bitmap. createBitmap then sizes the
                // result to the transformed bounds.
                if (this.applyRotation && anchor.rotation != 0) {
                    matrix.postRotate((float)anchor.rotation, decodeBitmapOriented.getWidth() / 2.0f, decodeBitmapOriented.getHeight() / 2.0f);
                }
                Bitmap result;
                // Crop bounds are in full-resolution page pixels, so dividing by inSampleSize
                // addresses the decoded bitmap. For example, left 300 with inSampleSize 4 becomes
                // 75.
                if (this.autoCrop && anchor.hasBounds()) {
                    int left = anchor.bounds.left / inSampleSize;
                    int top = anchor.bounds.top / inSampleSize;
                    int cropWidth = (anchor.bounds.width() + 1) / inSampleSize;
                    int cropHeight = (anchor.bounds.height() + 1) / inSampleSize;
                    // The crop is taken from the unrotated decoded image before the matrix rotates
                    // it. So the bounds are mapped through rotateRect with the negative angle, and
                    // the page width and height are swapped for quarter turns.
                    if (anchor.rotation != 0 && this.applyRotation) {
                        final Rect rect = new Rect();
                        int rotatedWidth;
                        int rotatedHeight;
                        if (anchor.rotation != 90 && anchor.rotation != 270) {
                            rotatedWidth = (int)this.pageSize.x;
                            rotatedHeight = (int)this.pageSize.y;
                        }
                        else {
                            rotatedWidth = (int)this.pageSize.y;
                            rotatedHeight = (int)this.pageSize.x;
                        }
                        DisplayUtils.rotateRect(anchor.bounds, rect, rotatedWidth, rotatedHeight, -anchor.rotation);
                        left = rect.left / inSampleSize;
                        top = rect.top / inSampleSize;
                        cropWidth = (rect.width() + 1) / inSampleSize;
                        cropHeight = (rect.height() + 1) / inSampleSize;
                    }
                    final int width = decodeBitmapOriented.getWidth();
                    final int height = decodeBitmapOriented.getHeight();
                    // A crop starting past the right or bottom edge shrinks to the last column or
                    // row. Width and height are then clamped to what remains, so the region does
                    // not run past those edges.
                    if (left >= width) {
                        left = width - 1;
                        cropWidth = 1;
                    }
                    if (top >= height) {
                        top = height - 1;
                        cropHeight = 1;
                    }
                    // One createBitmap call does the crop, the down-sample compensation and the
                    // rotation together, with filtering.
                    result = Bitmap.createBitmap(decodeBitmapOriented, left, top, Math.min(cropWidth, width - left), Math.min(cropHeight, height - top), matrix, true);
                }
                else {
                    result = Bitmap.createBitmap(decodeBitmapOriented, 0, 0, decodeBitmapOriented.getWidth(), decodeBitmapOriented.getHeight(), matrix, true);
                }
                // Sharpening filters the final cropped and scaled bitmap in place.
                if (song.sharpen) {
                    PdfLibrary.applyColorFilter(result, result.getWidth(), result.getHeight(), song.sharpenLevel);
                }
                return result;
            }
        }
        catch (Exception ex) {
            // Any decoding or bitmap failure, including running out of memory, is logged and
            // yields null.
            ex.printStackTrace();
        }
        catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }
        return null;
    }

    /**
     * Handles text, ChordPro and DOCX pages itself and passes every other type to the superclass.
     * Each bitmap here starts at renderSize and is then rotated by the anchor's angle while
     * rotation is in effect.
     */
    @Override
    public final Bitmap renderPage(Song song, PdfDocumentState pdfDocumentState, int pageIndex, PointF pointF) {
        if (pdfDocumentState.isTextFile() || pdfDocumentState.isChordPro()) {
            final HashMap<PdfDocumentState, SongRenderer> rendererCache = this.rendererCache;
            final Anchor anchor = song.getAnchor(pageIndex);
            this.pageSize = this.pageLayout.getPageSize(anchor, this.viewSize.x, this.viewSize.y, this.useRenderLibrary());
            if (this.pageSize == null) {
                return null;
            }
            this.computeScale(song, pageIndex, this.pageSize);
            pointF.x = this.scaleX;
            pointF.y = this.scaleY;
            Bitmap bitmap;
            try {
                bitmap = Bitmap.createBitmap(this.renderSize.x, this.renderSize.y, Bitmap.Config.ARGB_8888);
            }
            catch (OutOfMemoryError outOfMemoryError) {
                return null;
            }
            // The global fastLayout flag is turned off while this page is laid out and drawn. The
            // finally block restores it, including on every early return.
            final boolean fastLayout = AppSettings.fastLayout;
            try {
                AppSettings.fastLayout = false;
                final Canvas canvas = new Canvas(bitmap);
                // Layout is built once per document and cached. Text size follows the fitted scale
                // when the document has a fixed size and the global render scale otherwise. A
                // layout that fails or throws returns null and caches nothing, so the next call
                // tries again.
                SongRenderer fromCacheImage = rendererCache.get(pdfDocumentState);
                if (fromCacheImage == null) {
                    final Context context = this.contextRef.get();
                    if (context == null) {
                        return null;
                    }
                    final float textScale = pdfDocumentState.hasSize() ? Math.min(this.scaleX, this.scaleY) : AppSettings.renderScale;
                    if (pdfDocumentState.isChordPro()) {
                        fromCacheImage = new ChordProRenderer(context, textScale);
                    }
                    else {
                        fromCacheImage = new SongRenderer(context, textScale);
                    }
                    try {
                        if (!fromCacheImage.layoutWithSize(pdfDocumentState, (int)this.pageSize.x, (int)this.pageSize.y)) {
                            return null;
                        }
                    }
                    catch (Exception ex) {
                        return null;
                    }
                    rendererCache.put(pdfDocumentState, fromCacheImage);
                }
                // Documents with a fixed size were laid out at the fitted text scale, so only the
                // others need the canvas scaled by scaleX and scaleY.
                canvas.drawRGB(255, 255, 255);
                if (!pdfDocumentState.hasSize()) {
                    canvas.scale(this.scaleX, this.scaleY);
                }
                // The song's anchor page is translated through the document's text buffer to the
                // page the renderer draws.
                fromCacheImage.drawPage(canvas, pdfDocumentState.textBuffer.getPage(anchor.filePage));
                if (!this.applyRotation || anchor.rotation == 0) {
                    return bitmap;
                }
                // The rotated copy is sized by createBitmap to hold the turned page, so 90 and 270
                // degrees swap width and height.
                final Matrix matrix = new Matrix();
                matrix.postRotate((float)anchor.rotation, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                try {
                    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                catch (OutOfMemoryError outOfMemoryError) {
                    return null;
                }
            }
            finally {
                AppSettings.fastLayout = fastLayout;
            }
        }
        // DOCX pages here go through a converter that writes each page as an SVG file, which is
        // then parsed and drawn onto a white bitmap.
        if (pdfDocumentState.isDocx()) {
            final Anchor anchor = song.getAnchor(pageIndex);
            this.pageSize = this.pageLayout.getPageSize(anchor, this.viewSize.x, this.viewSize.y, this.useRenderLibrary());
            if (this.pageSize == null) {
                return null;
            }
            this.computeScale(song, pageIndex, this.pageSize);
            pointF.x = this.scaleX;
            pointF.y = this.scaleY;
            Bitmap bitmap;
            try {
                bitmap = Bitmap.createBitmap(this.renderSize.x, this.renderSize.y, Bitmap.Config.ARGB_8888);
            }
            catch (OutOfMemoryError outOfMemoryError) {
                return null;
            }
            // max grows above 1 when either side of renderSize is under 800 times renderScale, and
            // it only divides the pageBounds.alpha argument below. Example: renderScale 1 and
            // renderSize 400x600 give max(2.0, 1.333) = 2.0, halving that argument.
            final float minSize = 800.0f * AppSettings.renderScale;
            float max = 1.0f;
            if (this.renderSize.x < minSize || this.renderSize.y < minSize) {
                max = Math.max(minSize / this.renderSize.x, minSize / this.renderSize.y);
            }
            final Canvas canvas = new Canvas(bitmap);
            final String cacheDirectoryPath = FileHelper.getCacheDirectoryPath(this.contextRef.get(), false);
            final RenderState pageBounds = pdfDocumentState.pageBounds;
            float sizeScale;
            // Offsets, spacing, padding and alpha from pageBounds are multiplied by renderScale
            // unless the document has a fixed size.
            if (pdfDocumentState.hasSize()) {
                sizeScale = 1.0f;
            }
            else {
                sizeScale = AppSettings.renderScale;
            }
            final RenderResult renderImage = ImageRenderFactory.getInstance().render(this.contextRef.get(), cacheDirectoryPath, pdfDocumentState.path, pdfDocumentState.getName(), this.renderSize.x, this.renderSize.y, sizeScale * pageBounds.offsetX, sizeScale * pageBounds.offsetY, sizeScale * pageBounds.spacing, sizeScale * pageBounds.padding, sizeScale * pageBounds.alpha * this.scaleX2 / max, true, pageBounds.body, pageBounds.head, pageBounds.mode);
            // The converter returns one file per page, indexed directly by pageIndex, and a page
            // outside that list gives null. Each returned path is recorded once so
            // releaseDocuments can delete it.
            if (renderImage != null && pageIndex < renderImage.files.length) {
                for (int i = 0; i < renderImage.files.length; ++i) {
                    if (!this.tempFiles.contains(renderImage.files[i])) {
                        this.tempFiles.add(renderImage.files[i]);
                    }
                }
                canvas.drawRGB(255, 255, 255);
                try {
                    // The SVG is parsed from the stream, and the stream is closed before drawing,
                    // ignoring close errors. Any parse or draw exception falls through to the null
                    // return.
                    final FileInputStream fileInputStream = new FileInputStream(renderImage.files[pageIndex]);
                    final SVG load = SVG.getFromInputStream(fileInputStream);
                    try {
                        fileInputStream.close();
                    }
                    catch (IOException ex) {}
                    load.renderToCanvas(canvas);
                    if (!this.applyRotation || anchor.rotation == 0) {
                        return bitmap;
                    }
                    final Matrix matrix = new Matrix();
                    matrix.postRotate((float)anchor.rotation, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                    try {
                        // The unrotated bitmap is recycled once the rotated copy exists. If the
                        // copy runs out of memory, null is returned instead.
                        final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        bitmap.recycle();
                        return rotated;
                    }
                    catch (OutOfMemoryError outOfMemoryError) {}
                }
                catch (Exception ex) {}
                return null;
            }
            return null;
        }
        // Image, PDF and every other type use the superclass's rendering.
        return super.renderPage(song, pdfDocumentState, pageIndex, pointF);
    }

    /**
     * Renders the visible part of a PDF page through one of two native libraries, chosen by
     * useRenderLibrary. The open document is taken from the state, else from this renderer's
     * cache, else opened with the stored password. It is then attached to the state for later
     * pages, and if none can be had, null is returned.
     */
    @Override
    public final Bitmap renderPdfPage(Song song, PdfDocumentState pdfDocumentState, int pageIndex, PointF pointF) {
        com.radaee.pdf.Document pdfDocument = null;
        NativeDocument renderDocument = null;
        if (!this.useRenderLibrary()) {
            pdfDocument = pdfDocumentState.pdfDocument;
            if (pdfDocument == null) {
                pdfDocument = this.pdfDocuments.get(pdfDocumentState);
                if (pdfDocument == null) {
                    pdfDocument = this.openPdf(pdfDocumentState, pdfDocumentState.password);
                }
                if (pdfDocument == null) {
                    return null;
                }
                pdfDocumentState.setPdfDocument(pdfDocument);
            }
        }
        else {
            renderDocument = pdfDocumentState.renderDocument;
            if (renderDocument == null) {
                renderDocument = this.pdfCache.get(pdfDocumentState);
                if (renderDocument == null) {
                    renderDocument = this.openPdfRender(pdfDocumentState, pdfDocumentState.password);
                }
                if (renderDocument == null) {
                    return null;
                }
                pdfDocumentState.setRenderDocument(renderDocument);
            }
        }
        // Any exception, out-of-memory, or native library initialization or link error during
        // sizing or rendering yields null.
        try {
            final Anchor anchor = song.getAnchor(pageIndex);
            this.pageSize = this.pageLayout.getPageSize(anchor, this.viewSize.x, this.viewSize.y, this.useRenderLibrary());
            if (this.pageSize == null) {
                return null;
            }
            this.computeScale(song, pageIndex, this.pageSize);
            pointF.x = this.scaleX;
            pointF.y = this.scaleY;
            // The bitmap covers only visibleRect. left and top tell the library where that window
            // sits in the scaled page, so a cropped page renders just its crop box.
            final int left = (int)this.visibleRect.left;
            final int top = (int)this.visibleRect.top;
            final int width = (int)this.visibleRect.width();
            final int height = (int)this.visibleRect.height();
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            boolean rendered;
            if (!this.useRenderLibrary()) {
                // The first library also gets the scaled page height. The single & still calls
                // isPdfDocumentValid after a failed render, and the result counts as success only
                // if the document is valid as well.
                rendered = (PdfLibrary.renderPage(bitmap, pdfDocumentState.pdfDocument, pdfDocumentState.textBuffer.getPage(anchor.filePage), this.scaleX, this.scaleY, this.applyRotation ? anchor.rotation : 0, left, top, (int)(this.pageSize.y * this.scaleY)) & pdfDocumentState.isPdfDocumentValid());
            }
            else {
                // With native rendering enabled, concurrent rendering is switched off around this
                // single page render and then switched back on.
                if (AppSettings.nativeRenderingEnabled) {
                    PdfRenderLibrary.setConcurrentRendering(false);
                }
                rendered = PdfRenderLibrary.renderPage(bitmap, pdfDocumentState, pdfDocumentState.textBuffer.getPage(anchor.filePage), this.scaleX, this.scaleY, this.applyRotation ? anchor.rotation : 0, left, top, width, height, false);
                if (AppSettings.nativeRenderingEnabled) {
                    PdfRenderLibrary.setConcurrentRendering(true);
                }
            }
            // Sharpening runs only after a successful render. A failed render still returns the
            // blank bitmap rather than null.
            if (rendered && song.sharpen) {
                PdfLibrary.applyColorFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), song.sharpenLevel);
            }
            return bitmap;
        }
        catch (Exception ex) {
            return null;
        }
        catch (OutOfMemoryError outOfMemoryError) {
            return null;
        }
        catch (ExceptionInInitializerError exceptionInInitializerError) {
            return null;
        }
        catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            return null;
        }
    }

    /**
     * Renders a page of a document opened through the docx library into a bitmap the size of
     * visibleRect. The document comes from the state, the docx cache or a fresh open with the
     * stored password, and the page is drawn at scaleX.
     */
    @Override
    public final Bitmap renderDocxPage(Song song, PdfDocumentState pdfDocumentState, int pageIndex, PointF pointF) {
        Document document = null;
        if (pdfDocumentState.docxDocument == null) {
            document = this.docxCache.get(pdfDocumentState);
            if (document == null) {
                document = this.openDocx(pdfDocumentState, pdfDocumentState.password);
            }
            if (document == null) {
                return null;
            }
            pdfDocumentState.setDocxDocument(document);
        }
        try {
            final Anchor anchor = song.getAnchor(pageIndex);
            this.pageSize = this.pageLayout.getPageSize(anchor, this.viewSize.x, this.viewSize.y, false);
            if (this.pageSize == null) {
                return null;
            }
            this.computeScale(song, pageIndex, this.pageSize);
            pointF.x = this.scaleX;
            pointF.y = this.scaleY;
            final Bitmap bitmap = Bitmap.createBitmap((int)this.visibleRect.width(), (int)this.visibleRect.height(), Bitmap.Config.ARGB_8888);
            // A failed draw recycles the bitmap and returns null. A successful one is sharpened in
            // place when the song asks for it.
            if (BitmapUtils.drawPageBitmap(bitmap, pdfDocumentState, pdfDocumentState.textBuffer.getPage(anchor.filePage), this.scaleX)) {
                if (song.sharpen) {
                    PdfLibrary.applyColorFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), song.sharpenLevel);
                }
                return bitmap;
            }
            bitmap.recycle();
            return null;
        }
        catch (Exception ex) {
            return null;
        }
        catch (OutOfMemoryError outOfMemoryError) {
            return null;
        }
        catch (ExceptionInInitializerError exceptionInInitializerError) {
            return null;
        }
        catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            return null;
        }
    }
}
