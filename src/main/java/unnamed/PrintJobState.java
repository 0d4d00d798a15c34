/*
 * The print framework calls onLayout whenever the print options change, onWrite for each request
 * of pages, and onFinish at the end of the job. onLayout builds a new output document only when
 * the colour mode, paper size or margins change; it then resets the record of rendered pages and
 * the renderer's fit area, and tells the framework whether the content changed. PdfPrintWriteTask
 * works on the public fields: renderedPages, renderedCount and needsFlush describe what the
 * document holds, and busy and cancelled keep a running write apart from a layout that replaces
 * the document.
 */
package unnamed;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.SparseBooleanArray;

import com.radaee.pdf.Document;
import com.quabevel.mobilesheetsfree.R;

import java.io.File;

/**
 * The print framework's adapter for one print job of a PrintJobBuilder. A layout (paper size and
 * colour mode) creates the output PDF in the cache folder; each write runs a PdfPrintWriteTask,
 * which fills that document with the requested pages (copied, or rendered at the paper size) and
 * streams it to the printer. Finishing closes the document and removes its files.
 */
public final class PrintJobState extends PrintDocumentAdapter {
    public final PrintJobBuilder builder;
    public final PrintPageRenderer renderer;
    // Output pages already rendered into pdfDocument, by page number.
    public final SparseBooleanArray renderedPages = new SparseBooleanArray();
    // The paper's unprintable margins in points; pages are rendered to the area inside them and
    // placed on the page shifted by the left and top margins.
    public final RectF cropRect = new RectF();
    public Document pdfDocument;
    public File outputFile;
    public File tempFile;
    // Number of pages in pdfDocument.
    public int renderedCount;
    // Set when pages were added and the document must be saved.
    public boolean needsFlush;
    public boolean grayscale;
    // Output page size in PDF points.
    public float targetWidth;
    public float targetHeight;
    // busy: a write task holds the job. cancelled: a new layout is replacing the document, so a
    // write task waits until it is done.
    public volatile boolean busy;
    public volatile boolean cancelled;
    // Whether the output document is being filled (from the first page added until it is saved).
    public boolean loading;

    public PrintJobState(PrintJobBuilder builder, Activity activity) {
        this.builder = builder;
        this.renderer = new PrintPageRenderer(builder, activity);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal, LayoutResultCallback callback, Bundle extras) {
        // A cancelled layout must be answered with onLayoutCancelled and touches no state.
        if (signal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        Activity activity = builder.activityRef.get();
        // Without the activity there is no cache folder or string to use, so the layout fails with
        // no message.
        if (activity == null) {
            callback.onLayoutFailed(null);
            return;
        }
        boolean gray = newAttributes.getColorMode() == PrintAttributes.COLOR_MODE_MONOCHROME;
        PrintAttributes.MediaSize media = newAttributes.getMediaSize();
        // Media sizes are in mils (1/1000 inch), PDF pages in points (1/72 inch): A4's 8268 mils
        // give 595 points.
        float width = media.getWidthMils() * 72.0F / 1000.0F;
        float height = media.getHeightMils() * 72.0F / 1000.0F;
        PrintAttributes.Margins margins = newAttributes.getMinMargins();
        // No minimum margins means a zero crop, so the whole paper counts as printable. The RectF
        // fields hold the four margin widths, not the corners of a rectangle.
        RectF crop = margins == null ? new RectF() : new RectF(margins.getLeftMils() * 72.0F / 1000.0F, margins.getTopMils() * 72.0F / 1000.0F,
                margins.getRightMils() * 72.0F / 1000.0F, margins.getBottomMils() * 72.0F / 1000.0F);
        // A layout with unchanged settings keeps the document and its rendered pages, and tells
        // the framework the content did not change, so it can keep the pages it already has.
        boolean changed = pdfDocument == null || gray != grayscale || width != targetWidth || height != targetHeight || !crop.equals(cropRect);
        if (changed) {
            // Set before the old document closes so a running write task waits; it is lowered
            // again on every exit from this block.
            cancelled = true;
            closeDocument();
            grayscale = gray;
            targetWidth = width;
            targetHeight = height;
            cropRect.set(crop);
            // The renderer fits each page into the printable area.
            renderer.maxWidth = width - crop.left - crop.right;
            // Example: A4 is about 595 × 842 points, so with 18-point margins on every side the
            // renderer fits pages into about 559 × 806.
            renderer.maxHeight = height - crop.top - crop.bottom;
            // The new document starts empty, so nothing counts as rendered.
            renderedCount = 0;
            renderedPages.clear();
            File dir = FileHelper.getCacheDirectory(activity, true);
            outputFile = new File(dir, builder.jobName + ".pdf");
            // Any file left over from an earlier job with the same name is removed first.
            outputFile.delete();
            tempFile = new File(outputFile.getAbsolutePath() + ".dat");
            tempFile.delete();
            Document document = new Document();
            // A negative result fails the layout with a message; cancelled is lowered first so no
            // write task keeps waiting.
            if (document.l(outputFile.getAbsolutePath()) < 0) {
                cancelled = false;
                callback.onLayoutFailed(activity.getString(R.string.print_creation_failed));
                return;
            }
            document.G(tempFile.getAbsolutePath());
            pdfDocument = document;
            // The write task streams the finished document from this path.
            builder.label = outputFile.getAbsolutePath();
            cancelled = false;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(builder.jobName + ".pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(builder.pageCount)
                .build();
        // changed true makes the framework ask for the pages to be written again.
        callback.onLayoutFinished(info, changed);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal, WriteResultCallback callback) {
        // A new task is made for each request and gets this state, the cancel signal, the page
        // ranges, the callback and the destination.
        new PdfPrintWriteTask(this, signal, pages, callback, destination).execute(new Void[0]);
    }

    @Override
    public void onFinish() {
        // The output document closes first, then the renderer releases its source documents and
        // the staff image files.
        closeDocument();
        renderer.releaseDocuments();
    }

    /** Closes the output document, if any, and deletes its files. */
    public void closeDocument() {
        if (pdfDocument != null) {
            pdfDocument.k();
            // Cleared so the next onLayout sees no document and builds a new one.
            pdfDocument = null;
        }
        // The files are deleted even when no document is open, which covers a layout that created
        // the file paths and then failed.
        if (tempFile != null) {
            tempFile.delete();
        }
        if (outputFile != null) {
            outputFile.delete();
        }
    }
}
