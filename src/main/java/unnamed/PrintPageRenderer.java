/*
 * Draws song pages into bitmaps for printing. Each render method gets the page's anchor and size,
 * then calls computeLayout, which fits the page or its crop into the print area PrintJobState puts
 * in maxWidth and maxHeight. The scale goes back through scaleOut, and the bitmap size or source
 * bounds follow from it. computeLayout leaves its results in shared fields, and most render
 * methods hold the lock on this. Documents and song renderers are cached per PdfDocumentState, and
 * staff image files are recorded on the owner until releaseDocuments frees them. Failures return
 * null rather than throwing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.radaee.docx.Document;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Renderer for print output. Every page type is scaled so it fits inside maxWidth × maxHeight, and
 * computeLayout leaves its results in scaleX/scaleY, bitmapSize and bounds.
 */
public final class PrintPageRenderer extends SongPageRenderer {
    public final PrintJobBuilder owner;
    /**
     * Source region of the last layout in scaled page pixels: the crop when there is one, else the
     * whole bitmap from 0, 0. PDF and DOCX bitmaps take their size from it.
     */
    public final RectF bounds = new RectF();
    /**
     * Keyed by PdfDocumentState. A renderer is stored only after its layout succeeds, so a failed
     * layout is tried again on the next page.
     */
    public final HashMap rendererCache = new HashMap<>();
    public float baseWidth = 300.0f;
    public float baseHeight = 300.0f;
    /**
     * Applied after fitting to the print area in computeLayout. Both factors go into one min,
     * whose result serves both axes.
     */
    public float pointScaleX = 4100.0f / 984.0f;
    public float pointScaleY = 4100.0f / 984.0f;
    /**
     * Print area in points, set by PrintJobState.onLayout as paper size minus margins.
     * renderImagePage also passes them as the page size when it maps a rotated crop.
     */
    public float maxWidth;
    public float maxHeight;
    /**
     * Output bitmap size from the last computeLayout: the fitted width and height times the scale,
     * truncated to whole pixels.
     */
    public Point bitmapSize;

    public PrintPageRenderer(PrintJobBuilder printJobBuilder, Activity activity) {
        super(activity);
        this.owner = printJobBuilder;
    }

    @Override
    public final void releaseDocuments() {
        // Deletes the staff image files that renderStaffPage recorded. A file that fails to delete
        // is skipped, and the list is cleared anyway so no path is tried twice.
        synchronized (this) {
            // The base class releases its documents first. Holding the lock keeps a staff render,
            // which adds to the same list under this lock, from running while the files are
            // removed.
            super.releaseDocuments();
            int size = this.owner.extraItems.size();
            for (int i = 0; i < size; i++) {
                try {
                    new File((String) this.owner.extraItems.get(i)).delete();
                } catch (Exception ignored) {
                }
            }
            this.owner.extraItems.clear();
        }
    }

    @Override
    public final Bitmap renderPage(Song song, PdfDocumentState pdfDocumentState, int page, PointF scaleOut) {
        // Special formats and ChordPro files go to renderMusicXmlPage, staff files to
        // renderStaffPage, and everything else to the base renderer.
        if (!pdfDocumentState.isTextFile() && !pdfDocumentState.isChordPro()) {
            return pdfDocumentState.isStaffFile() ? renderStaffPage(song, pdfDocumentState, page, scaleOut) : super.renderPage(song, pdfDocumentState, page, scaleOut);
        }
        // Text files and ChordPro files both come here, because these checks run before the staff
        // check. Which song renderer gets built is decided inside by isChordPro.
        return renderMusicXmlPage(song, pdfDocumentState, page, scaleOut);
    }

    @Override
    public final Bitmap renderImagePage(Song song, PdfDocumentState pdfDocumentState, int page, PointF scaleOut) {
        // Source 0 with a bare file name means a file in the app's private files folder, and
        // getFileStreamPath turns the name into its full path. Without a live context the file
        // cannot be found, so the page is null.
        String path = pdfDocumentState.path;
        if (pdfDocumentState.source == 0 && !path.contains("/")) {
            Context context = (Context) this.contextRef.get();
            if (context == null) {
                return null;
            }
            path = context.getFileStreamPath(path).getAbsolutePath();
        }
        if (!pdfDocumentState.getFile().exists()) {
            return null;
        }
        Anchor anchor = song.getAnchor(page);
        // Image pages, like PDF and DOCX pages, are sized against viewSize. A null size means
        // there is no page, and computeLayout is never reached.
        PointF calculated = this.pageLayout.getPageSize(anchor, this.viewSize.x, this.viewSize.y, LocaleSettings.canRenderPdf());
        this.pageSize = calculated;
        if (calculated == null) {
            return null;
        }
        computeLayout(song, page, calculated);
        scaleOut.x = this.scaleX;
        scaleOut.y = this.scaleY;
        Matrix matrix = new Matrix();
        float matrixScaleX = this.scaleX;
        float matrixScaleY = this.scaleY;
        float threshold = 1.0f;
        int sampleSize = 1;
        // Decode with a larger sample size while the render scale stays below half, compensating in the matrix
        while (true) {
            // Example: a scale of 0.2 passes the 0.5 and 0.25 thresholds and stops at 0.125. That
            // gives sample size 4 and a matrix scale of 0.8, and 4 × 0.2 = 0.8 keeps the output
            // size. The loop stops as soon as either axis reaches the threshold.
            threshold /= 2.0f;
            if (!(threshold > this.scaleX) || !(threshold > this.scaleY)) {
                break;
            }
            sampleSize *= 2;
            matrixScaleX *= 2.0f;
            matrixScaleY *= 2.0f;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        options.inDither = false;
        // inScaled false stops density scaling during decoding, so only sampleSize shrinks the
        // image and the matrix's doubling compensates exactly.
        options.inScaled = false;
        // With an identity matrix and no crop, Bitmap.createBitmap can return the source bitmap
        // itself. It must be mutable for PdfLibrary.G to write into it in place.
        if (song.sharpen || AppSettings.renderLibraryEnabled) {
            options.inMutable = true;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPreferQualityOverSpeed = true;
        try {
            Bitmap decoded = AppUtils.decodeBitmapOriented(path, options);
            // A decode that yields nothing, such as for an unreadable file, gives a null page.
            if (decoded == null) {
                return null;
            }
            // The scale comes first, then the rotation about the decoded image's centre.
            // createBitmap applies both with filtering, and its output is sized to the transformed
            // region.
            matrix.postScale(matrixScaleX, matrixScaleY);
            if (anchor.rotation != 0) {
                matrix.postRotate(anchor.rotation, decoded.getWidth() / 2.0f, decoded.getHeight() / 2.0f);
            }
            Bitmap result;
            if (anchor.hasBounds()) {
                Rect cropRect = anchor.bounds;
                // The crop is in full-resolution pixels and the decoded image is sampleSize times
                // smaller. The +1 makes the right and bottom edges inclusive. Example: a crop
                // 0..999 wide with sample size 4 gives (999 + 1) / 4 = 250.
                int cropLeft = cropRect.left / sampleSize;
                int cropTop = cropRect.top / sampleSize;
                int cropWidth = (cropRect.width() + 1) / sampleSize;
                int cropHeight = (anchor.bounds.height() + 1) / sampleSize;
                if (anchor.rotation != 0) {
                    // The crop is stored for the rotated page, map it back onto the decoded image
                    Rect rect = new Rect();
                    DisplayUtils.rotateRect(anchor.bounds, rect, (int) this.maxWidth, (int) this.maxHeight, -anchor.rotation);
                    cropLeft = rect.left / sampleSize;
                    cropTop = rect.top / sampleSize;
                    cropWidth = (rect.width() + 1) / sampleSize;
                    cropHeight = (rect.height() + 1) / sampleSize;
                }
                int width = decoded.getWidth();
                int height = decoded.getHeight();
                // Starts at 1 so a crop beginning below the last row keeps a single row, as a crop
                // beginning past the right edge keeps a single column.
                int clampedHeight = 1;
                // A crop that starts past the decoded edge is pulled back to the last column or
                // row with a size of 1. Otherwise width and height are capped at the decoded size.
                if (cropLeft >= width) {
                    cropLeft = width - 1;
                    cropWidth = 1;
                }
                if (cropTop >= height) {
                    cropTop = height - 1;
                } else {
                    clampedHeight = cropHeight;
                }
                // A region that still runs past the decoded edge after capping makes createBitmap
                // throw, and the catch below turns that into a null page.
                result = Bitmap.createBitmap(decoded, cropLeft, cropTop, cropWidth > width ? width : cropWidth,
                        clampedHeight > height ? height : clampedHeight, matrix, true);
            } else {
                result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            }
            if (song.sharpen) {
                PdfLibrary.G(result, result.getWidth(), result.getHeight(), song.sharpenLevel);
            }
            return result;
        } catch (Exception | OutOfMemoryError ignored) {
            return null;
        }
    }

    @Override
    public final synchronized Bitmap renderPdfPage(Song song, PdfDocumentState pdfDocumentState, int page, PointF scaleOut) {
        // canRenderPdf chooses between two PDF engines. Each engine has its own document field on
        // the state, its own cache and its own draw call below.
        if (LocaleSettings.canRenderPdf()) {
            if (pdfDocumentState.renderDocument == null) {
                // A cached document is reused before the file is opened again. If opening fails,
                // the page is null.
                NativeDocument nativeDocument = (NativeDocument) this.pdfCache.get(pdfDocumentState);
                if (nativeDocument == null) {
                    nativeDocument = openPdfRender(pdfDocumentState, pdfDocumentState.password);
                    if (nativeDocument == null) {
                        return null;
                    }
                }
                // Stored on the state so the next page of the same file skips the cache lookup.
                pdfDocumentState.setRenderDocument(nativeDocument);
            }
        } else if (pdfDocumentState.pdfDocument == null) {
            com.radaee.pdf.Document pdfDocument;
            com.radaee.pdf.Document cachedDocument = (com.radaee.pdf.Document) this.pdfDocuments.get(pdfDocumentState);
            if (cachedDocument != null) {
                pdfDocument = cachedDocument;
            } else {
                pdfDocument = openPdf(pdfDocumentState, pdfDocumentState.password);
                if (pdfDocument == null) {
                    return null;
                }
            }
            // As with the other engine, the state keeps the opened document for later pages.
            pdfDocumentState.setPdfDocument(pdfDocument);
        }
        try {
            Anchor anchor = song.getAnchor(page);
            // PDF pages are sized against viewSize.
            PointF calculated = this.pageLayout.getPageSize(anchor, this.viewSize.x, this.viewSize.y, LocaleSettings.canRenderPdf());
            this.pageSize = calculated;
            computeLayout(song, page, calculated);
            scaleOut.x = this.scaleX;
            scaleOut.y = this.scaleY;
            // The bitmap is sized to bounds, and bounds.left/top move the drawing so a cropped
            // region lands at the bitmap origin.
            int width = (int) this.bounds.width();
            int height = (int) this.bounds.height();
            // Example: a crop from x 100 to 500 at scale 2 gives bounds left 200 and width 800, so
            // the bitmap is 800 wide and the drawing is shifted by 200.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            RectF rectF = this.bounds;
            int left = (int) rectF.left;
            int top = (int) rectF.top;
            boolean rendered = false;
            if (LocaleSettings.canRenderPdf()) {
                if (AppSettings.renderLibraryEnabled) {
                    // Only when the render library is enabled: the flag is passed false for this
                    // render and true afterwards.
                    PdfRenderLibrary.v(false);
                }
                rendered = PdfRenderLibrary.r(bitmap, pdfDocumentState, pdfDocumentState.textBuffer.getPage(anchor.filePage), this.scaleX, this.scaleY, anchor.rotation, left, top, width, height, false);
                if (AppSettings.renderLibraryEnabled) {
                    PdfRenderLibrary.v(true);
                }
            } else {
                // The final argument is the page height in output pixels.
                boolean pdfRendered = PdfLibrary.renderPage(bitmap, pdfDocumentState.pdfDocument, pdfDocumentState.textBuffer.getPage(anchor.filePage), this.scaleX, this.scaleY, anchor.rotation, left, top, (int) (this.pageSize.y * this.scaleY));
                // The page counts as rendered only when the document is still valid and the draw
                // reported success.
                if (pdfDocumentState.isPdfDocumentValid() & pdfRendered) {
                    rendered = true;
                }
            }
            // The bitmap is returned even when rendering reports failure; only post-processing
            // depends on success.
            if (rendered && song.sharpen) {
                PdfLibrary.G(bitmap, bitmap.getWidth(), bitmap.getHeight(), song.sharpenLevel);
            }
            return bitmap;
        } catch (Exception | OutOfMemoryError | ExceptionInInitializerError | UnsatisfiedLinkError ignored) {
            return null;
        }
    }

    private Bitmap renderStaffPage(Song song, PdfDocumentState pdfDocumentState, int page, PointF scaleOut) {
        synchronized (this) {
            Anchor anchor = song.getAnchor(page);
            // Staff and song pages are laid out against screenSize, while PDF, image and DOCX
            // pages use viewSize.
            this.pageSize = this.pageLayout.getPageSize(anchor, this.screenSize.x, this.screenSize.y, LocaleSettings.canRenderPdf());
            computeLayout(song, page, this.pageSize);
            scaleOut.x = this.scaleX;
            scaleOut.y = this.scaleY;
            Bitmap bitmap;
            try {
                // One bitmap at the fitted size. Running out of memory gives a null page before
                // any staff image is made.
                bitmap = Bitmap.createBitmap(this.bitmapSize.x, this.bitmapSize.y, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                return null;
            }
            // Pages smaller than the minimum size get a factor that shrinks the text size accordingly
            float minSize = AppSettings.defaultScale * 800.0f;
            float bitmapWidth = this.bitmapSize.x;
            float settingsScale = 1.0f;
            // Example: with defaultScale 1 the minimum is 800. A 400 × 1000 bitmap gets max(2,
            // 0.8) = 2, which halves the text size passed to the image renderer.
            float sizeFactor = !(bitmapWidth < minSize) && !(this.bitmapSize.y < minSize) ? 1.0f : Math.max(minSize / bitmapWidth, minSize / this.bitmapSize.y);
            Canvas canvas = new Canvas(bitmap);
            // The staff renderer writes its page images into the app's cache folder.
            String cacheDirectoryPath = FileHelper.getCacheDirectoryPath((Context) this.contextRef.get(), false);
            RenderState renderState = pdfDocumentState.pageBounds;
            // Without its own size, a document's margins and text size are multiplied by the
            // default scale.
            if (!pdfDocumentState.hasSize()) {
                settingsScale = AppSettings.defaultScale;
            }
            // Every length is multiplied by settingsScale, and alpha is further multiplied by
            // scaleX and divided by sizeFactor. Example: alpha 10, settingsScale 1, scaleX 1.5 and
            // sizeFactor 2 pass 7.5.
            RenderResult staffImages = ImageRenderFactory.getInstance().render((Context) this.owner.activityRef.get(), cacheDirectoryPath, pdfDocumentState.path, pdfDocumentState.getName(), this.bitmapSize.x, this.bitmapSize.y, renderState.offsetX * settingsScale, renderState.offsetY * settingsScale, renderState.spacing * settingsScale, renderState.padding * settingsScale, renderState.alpha * settingsScale * this.scaleX / sizeFactor, true, renderState.body, renderState.head, renderState.mode);
            // The renderer produces one file per page. A page index past that count has nothing to
            // draw.
            if (staffImages == null || page >= staffImages.files.length) {
                return null;
            }
            // Remember the generated files so they are deleted when the documents are released
            for (int i = 0; i < staffImages.files.length; i++) {
                // The same file can come back on every page render, so paths are added only once.
                if (!this.owner.extraItems.contains(staffImages.files[i])) {
                    this.owner.extraItems.add(staffImages.files[i]);
                }
            }
            // White fill first, so whatever the SVG leaves uncovered prints white.
            canvas.drawRGB(255, 255, 255);
            try {
                // The stream is closed after loading and before drawing. A failure while loading
                // or drawing returns null.
                FileInputStream fileInputStream = new FileInputStream(staffImages.files[page]);
                SVG image = SVG.getFromInputStream(fileInputStream);
                try {
                    // A failed close is ignored, since the image was already fully read.
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
                image.renderToCanvas(canvas);
                // Rotation turns the whole bitmap about its center into a new bitmap. The
                // unrotated bitmap is discarded.
                if (anchor.rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(anchor.rotation, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                    try {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } catch (OutOfMemoryError e) {
                        return null;
                    }
                }
                // The recorded file paths stay on the owner whether or not this page drew.
                return bitmap;
            } catch (Exception ignored) {
            }
            // A missing file, an SVG that cannot be parsed or a drawing error all end here.
            return null;
        }
    }

    private Bitmap renderMusicXmlPage(Song song, PdfDocumentState pdfDocumentState, int page, PointF scaleOut) {
        synchronized (this) {
            Anchor anchor = song.getAnchor(page);
            // Like staff pages, song and ChordPro pages are sized against screenSize.
            this.pageSize = this.pageLayout.getPageSize(anchor, this.screenSize.x, this.screenSize.y, LocaleSettings.canRenderPdf());
            computeLayout(song, page, this.pageSize);
            scaleOut.x = this.scaleX;
            scaleOut.y = this.scaleY;
            Bitmap bitmap;
            try {
                bitmap = Bitmap.createBitmap(this.bitmapSize.x, this.bitmapSize.y, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                return null;
            }
            // The setting is forced off while drawing and restored in finally, including on every
            // early return.
            boolean suppressLayoutCache = AppSettings.suppressLayoutCache;
            try {
                AppSettings.suppressLayoutCache = false;
                Canvas canvas = new Canvas(bitmap);
                // A cached renderer keeps the layout, scale and insets from its first use, so
                // later pages of the same document only draw.
                SongRenderer songRenderer = (SongRenderer) this.rendererCache.get(pdfDocumentState);
                if (songRenderer == null) {
                    Activity activity = (Activity) this.owner.activityRef.get();
                    if (activity == null) {
                        return null;
                    }
                    float scale = AppSettings.defaultScale;
                    // A document with its own size builds the scale into the renderer. Without one
                    // it uses the default scale and is scaled on the canvas instead, at line 330.
                    if (pdfDocumentState.hasSize()) {
                        scale = Math.min(this.scaleX, this.scaleY);
                    }
                    // ChordPro files get the ChordPro renderer, other text files the plain song
                    // renderer.
                    songRenderer = pdfDocumentState.isChordPro() ? new ChordProRenderer(activity, scale) : new SongRenderer(activity, scale);
                    // The insets are copied from the owner's scratchRect once, when the renderer
                    // is made.
                    Rect insets = this.owner.scratchRect;
                    songRenderer.insetLeft = insets.left;
                    songRenderer.insetTop = insets.top;
                    songRenderer.insetRight = insets.right;
                    songRenderer.insetBottom = insets.bottom;
                    boolean laidOut;
                    try {
                        // Layout uses the document's own size when it has one, otherwise the
                        // screen size. An exception during layout returns null with nothing
                        // cached.
                        laidOut = songRenderer.layoutWithSize(pdfDocumentState, pdfDocumentState.hasSize() ? pdfDocumentState.width : this.screenSize.x, pdfDocumentState.hasSize() ? pdfDocumentState.height : this.screenSize.y);
                    } catch (Exception e) {
                        return null;
                    }
                    if (!laidOut) {
                        return null;
                    }
                    this.rendererCache.put(pdfDocumentState, songRenderer);
                }
                // The white fill covers the whole bitmap, since the canvas has no transform yet.
                canvas.drawRGB(255, 255, 255);
                if (!pdfDocumentState.hasSize()) {
                    canvas.scale(this.scaleX, this.scaleY);
                }
                // The page drawn is the file page the anchor points to, looked up in the
                // document's textBuffer.
                songRenderer.drawPage(canvas, pdfDocumentState.textBuffer.getPage(anchor.filePage));
                if (anchor.rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(anchor.rotation, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                    try {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } catch (OutOfMemoryError e) {
                        return null;
                    }
                }
                return bitmap;
            } finally {
                AppSettings.suppressLayoutCache = suppressLayoutCache;
            }
        }
    }

    @Override
    public final Bitmap renderDocxPage(Song song, PdfDocumentState pdfDocumentState, int page, PointF scaleOut) {
        synchronized (this) {
            // The DOCX document is taken from the cache before opening the file. If opening fails,
            // the page is null.
            if (pdfDocumentState.docxDocument == null) {
                // The base class's DOCX cache is searched before the file is opened.
                Document docxDocument = (Document) this.docxCache.get(pdfDocumentState);
                if (docxDocument == null) {
                    docxDocument = openDocx(pdfDocumentState, pdfDocumentState.password);
                    if (docxDocument == null) {
                        return null;
                    }
                }
                pdfDocumentState.setDocxDocument(docxDocument);
            }
            try {
                Anchor anchor = song.getAnchor(page);
                this.pageSize = this.pageLayout.getPageSize(anchor, this.viewSize.x, this.viewSize.y, LocaleSettings.canRenderPdf());
                computeLayout(song, page, this.pageSize);
                scaleOut.x = this.scaleX;
                scaleOut.y = this.scaleY;
                // Sized to bounds like PDF pages, so a cropped page yields a bitmap of just the
                // crop.
                Bitmap bitmap = Bitmap.createBitmap((int) this.bounds.width(), (int) this.bounds.height(), Bitmap.Config.ARGB_8888);
                if (BitmapUtils.drawPageBitmap(bitmap, pdfDocumentState, pdfDocumentState.textBuffer.getPage(anchor.filePage), this.scaleX)) {
                    if (song.sharpen) {
                        PdfLibrary.G(bitmap, bitmap.getWidth(), bitmap.getHeight(), song.sharpenLevel);
                    }
                } else {
                    // Recycled at once on failure, so its memory is freed before the null return.
                    bitmap.recycle();
                    return null;
                }
                return bitmap;
            } catch (Exception | OutOfMemoryError | ExceptionInInitializerError | UnsatisfiedLinkError ignored) {
                return null;
            }
        }
    }

    /**
     * Sets one uniform scale for the page, or for its crop when a valid crop exists. It also sets
     * the bitmap size and the source bounds. It may rewrite anchor.cropRect.
     */
    public final void computeLayout(Song song, int page, PointF pageSize) {
        float width = pageSize.x;
        float height = pageSize.y;
        Anchor anchor = song.getAnchor(page);
        // Only a croppable file with bounds counts as cropped. Otherwise the full page is fitted
        // and bounds cover the whole bitmap.
        boolean cropped = anchor.file.isCroppable() && anchor.hasBounds();
        if (cropped) {
            // A pending crop is clipped to this page size once with its offset. The offset is then
            // zeroed so the next layout does not apply it again.
            if (anchor.cropPending) {
                anchor.bounds = DisplayUtils.adjustCrop(anchor.bounds, (int) width, (int) height, anchor.cropOffset);
                anchor.cropOffset = 0;
            }
            // Keep the crop rectangle inside the page
            if (anchor.bounds.left < 0 || anchor.bounds.left > anchor.bounds.right || ((float) anchor.bounds.left) > pageSize.x) {
                // Example: on a 600 × 800 page, bounds (-5, 10, 700, 900) come out as (0, 10, 600,
                // 800). An edge that is negative, lies past the page or crosses its partner falls
                // back to the page edge.
                anchor.bounds.left = 0;
            }
            if (anchor.bounds.right < 0 || ((float) anchor.bounds.right) > pageSize.x || anchor.bounds.right < anchor.bounds.left) {
                anchor.bounds.right = (int) pageSize.x;
            }
            if (anchor.bounds.top < 0 || anchor.bounds.top > anchor.bounds.bottom || ((float) anchor.bounds.top) > pageSize.y) {
                anchor.bounds.top = 0;
            }
            if (anchor.bounds.bottom < 0 || ((float) anchor.bounds.bottom) > pageSize.y || anchor.bounds.bottom < anchor.bounds.top) {
                anchor.bounds.bottom = (int) pageSize.y;
            }
            // The crop edges are inclusive, so the width is right - left + 1. The result is capped
            // at the page size.
            width = anchor.bounds.width() + 1;
            // Example: bounds 0 to 599 give width 600, a full 600-wide page; 0 to 600 would give
            // 601 and be capped to 600.
            height = anchor.bounds.height() + 1;
            if (width > pageSize.x) {
                width = pageSize.x;
            }
            if (height > pageSize.y) {
                height = pageSize.y;
            }
        }
        // Example: a 600 × 800 page with maxWidth and maxHeight of 300 gives min(0.5, 0.375) ×
        // 4100/984 = 1.5625. The bitmap is then 937 × 1250.
        this.scaleX = Math.min((this.maxWidth / width) * this.pointScaleX, (this.maxHeight / height) * this.pointScaleY);
        // Y copies X, so the page keeps its aspect ratio and the tighter of the two fits decides
        // the scale.
        this.scaleY = this.scaleX;
        this.bitmapSize = new Point((int) (width * this.scaleX), (int) (height * this.scaleY));
        if (cropped) {
            // Bounds are the crop in scaled page coordinates. They are cut to bitmapSize so
            // rounding never makes the source region larger than the bitmap.
            this.bounds.left = anchor.bounds.left * this.scaleX;
            this.bounds.right = anchor.bounds.right * this.scaleX;
            this.bounds.top = anchor.bounds.top * this.scaleY;
            this.bounds.bottom = anchor.bounds.bottom * this.scaleY;
            // Example: at scale 1.5625 a crop from 0 to 599 gives bounds right 935.9 against a
            // 937-pixel bitmap, so nothing is cut.
            if (((int) this.bounds.width()) > this.bitmapSize.x) {
                this.bounds.right = this.bounds.left + ((float) this.bitmapSize.x);
            }
            if (((int) this.bounds.height()) > this.bitmapSize.y) {
                this.bounds.bottom = this.bounds.top + ((float) this.bitmapSize.y);
                return;
            }
            return;
        }
        this.bounds.left = 0.0f;
        this.bounds.right = (float) this.bitmapSize.x;
        this.bounds.top = 0.0f;
        this.bounds.bottom = (float) this.bitmapSize.y;
    }

    @Override
    public final Bitmap createBlankPage(Song song, int page, PointF scaleOut) {
        try {
            Anchor anchor = song.getAnchor(page);
            // Blank pages are sized against screenSize and get the same fit as real pages, so they
            // print at a matching size.
            this.pageSize = this.pageLayout.getPageSize(anchor, this.screenSize.x, this.screenSize.y, LocaleSettings.canRenderPdf());
            computeLayout(song, page, this.pageSize);
            scaleOut.x = this.scaleX;
            scaleOut.y = this.scaleY;
            // RGB_565 is enough because the page has no alpha. -1 is opaque white.
            Bitmap bitmap = Bitmap.createBitmap(this.bitmapSize.x, this.bitmapSize.y, Bitmap.Config.RGB_565);
            bitmap.eraseColor(-1);
            return bitmap;
        } catch (Exception | OutOfMemoryError ignored) {
            return null;
        }
    }
}
