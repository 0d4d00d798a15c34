/*
 * Writes a print document for the Android print framework on a background thread, then copies the
 * finished PDF bytes into the descriptor the framework supplied. doInBackground first waits until
 * the shared PrintJobState is neither busy nor cancelled, and marks it busy. It then fills
 * job.pdfDocument in one of two ways: when builder.allSinglePage is set and grayscale is off, it
 * copies pages from their source PDFs; otherwise it renders each page through renderPage. If the
 * requested ranges are not exactly one range from 0 to pageCount-1, only the requested pages are
 * mapped into a new cache file, and that file is copied instead of builder.label. onPostExecute
 * and onCancelled clear job.busy only when this task set it, so a task that gave up while waiting
 * leaves another task's claim alone.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.util.SparseBooleanArray;

import com.radaee.comm.Matrix;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PdfPrintWriteTask extends AsyncTask<Void, Void, Boolean>
{
    /**
     * Ranges requested by the framework; they are also what onWriteFinished reports back.
     */
    public final PageRange[] pageRanges;
    public final PrintDocumentAdapter.WriteResultCallback callback;
    /**
     * Destination of the output bytes; it is closed on every failure path that reaches it, and by
     * onPostExecute on success.
     */
    public final ParcelFileDescriptor descriptor;
    public final CancellationSignal signal;
    /**
     * State shared with other write tasks for the same job: busy flag, output document, counters
     * and temp files.
     */
    public final PrintJobState job;
    /**
     * True only after this task set job.busy, so only the task that took the flag releases it.
     */
    private volatile boolean claimed;

    public PdfPrintWriteTask(PrintJobState state, CancellationSignal signal, PageRange[] pages, PrintDocumentAdapter.WriteResultCallback callback, ParcelFileDescriptor descriptor) {
        this.signal = signal;
        this.pageRanges = pages;
        this.callback = callback;
        this.descriptor = descriptor;
        this.job = state;
    }

    @Override
    public final void onPreExecute() {

    }

    @Override
    public final Boolean doInBackground(Void... params) {

        // Wait for other threads to finish
        while (job.busy || job.cancelled)
        {
            // Check to see if we're cancelled in between
            if (signal.isCanceled())
            {
                return false;
            }

            try {
                // Polls every 50 ms; an interrupt ends the task with false and never takes the
                // busy flag.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }

        // Taking the flag after the wait loop keeps a second task waiting until onPostExecute or
        // onCancelled of this one clears it.
        job.busy = true;
        claimed = true;

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            //ignore
        }

        PrintJobBuilder builder = job.builder;
        Activity activity = builder.activityRef.get();
        // If the activity is no longer available, the task returns false without calling the
        // callback.
        if (activity == null) return false;
        int pageCount = builder.pageCount;

        // Copy the pages straight from their source documents when no rendering is needed
        if (builder.allSinglePage && !job.grayscale)
        {
            // setLoading(false) is only called in the flush block further down, after the pages
            // are written.
            job.setLoading(true);
            Document out = null;
            PageMapper mapper = null;

            try {
                for (PageRange range : pageRanges)
                {
                    // Range resolution: a null range covers every page; an end of
                    // Integer.MAX_VALUE, as in PageRange.ALL_PAGES, is clamped. Example: pageCount
                    // 12 with ALL_PAGES gives 0..11.
                    int rangeStart = 0;
                    int rangeEnd;

                    if (range != null)
                    {
                        rangeStart = range.getStart();
                    }

                    if (range != null)
                    {
                        rangeEnd = range.getEnd();
                    }
                    else
                    {
                        rangeEnd = pageCount - 1;
                    }

                    if (rangeEnd == Integer.MAX_VALUE)
                    {
                        rangeEnd = pageCount - 1;
                    }

                    for (int i = rangeStart; i <= rangeEnd ; i++)
                    {
                        if (signal.isCanceled())
                        {
                            callback.onWriteCancelled();
                            return false;
                        }

                        // sheetForPage and pieceForPage are parallel arrays indexed by output
                        // page; an index past their end throws, which the outer catch turns into
                        // onWriteFailed.
                        Song song = builder.sheetForPage[i];
                        PdfDocumentState file = builder.pieceForPage[i];

                        PageWriter saveCallback = null;

                        if (out == null || !"".equals(file.path))
                        {
                            if (mapper != null)
                            {
                                mapper.release();
                                mapper = null;
                            }
                            if (out != null)
                            {
                                PdfLibrary.releaseDocument(out);
                            }

                            out = new Document();
                            // Failure to open the source PDF (negative result) aborts the whole
                            // write; the finally block still releases anything already opened.
                            int res = PdfLibrary.openDocument(activity, out, file.path, file.password, true, false);
                            if(res >= 0)
                            {
                                mapper = job.pdfDocument.u(out);
                            }
                            else
                            {
                                callback.onWriteFailed(activity.getString(R.string.print_creation_failed));
                                return false;
                            }
                        }
                        // pageIndex is the page within the song; it is translated through the
                        // file's textBuffer and paired with renderedCount, the next output slot.
                        // The boolean result of containsRange is not checked here.
                        int pageIndex = builder.pageIndex[i];
                        int sharedIndex = file.textBuffer.getPage(pageIndex);
                        mapper.containsRange(sharedIndex, job.renderedCount);
                        Page page = job.pdfDocument.o(job.renderedCount);

                        try {
                            Anchor layout = song.getAnchor(pageIndex);
                            int rotation = layout.rotation;

                            if (rotation != 0)
                            {
                                // Called only for a non-zero rotation from the song's anchor for
                                // this page.
                                job.pdfDocument.H(page, job.renderedCount, rotation);
                            }

                            int annoCount = 0;

                            if (layout.annotations.isValid())
                            if (layout.annotations.layers.size() > 0)
                            {
                                // Write the annotations, then release the handles of the ones that were added
                                page.Q();
                                annoCount = page.O();

                                // Exports the song's annotations for pageIndex onto the page
                                // copied at output index renderedIndex.
                                saveCallback = new PageWriter(job.pdfDocument);
                                int renderedIndex = job.renderedCount;
                                job.pdfDocument.s(renderedIndex);
                                saveCallback.exportAnnotations(song, pageIndex, renderedIndex, job.pdfDocument.q(job.renderedCount), page, false);

                                int newAnnoCount = page.O();
                                for (int k = annoCount; k < newAnnoCount; k++)
                                {
                                    AnnotationRenderer annot = page.N(annoCount);
                                    Page.a(((Page) annot.page).a, annot.handle);
                                    annot.handle = 0;
                                }
                            }

                            // Map the layout bounds into page coordinates for the current rotation
                            if (layout.annotations.isValid() && layout.hasBounds())
                            if (layout.file.isCroppable() && layout.hasBounds())
                            {
                                // Worked case for rotation 0 with bounds (10,20,590,780), pw 600
                                // and ph 800: the values passed on are left 10, top 800-780=20,
                                // right 590-600=-10, bottom -20.
                                Anchor layoutInst = layout;
                                int layoutRotation = layout.rotation;
                                float pw = job.pdfDocument.s(job.renderedCount);
                                float ph = job.pdfDocument.q(job.renderedCount);
                                RectF bounds = null;

                                if (layoutRotation == 90)
                                {
                                    bounds = new RectF(layoutInst.bounds.top, layoutInst.bounds.left, layoutInst.bounds.bottom-ph, layoutInst.bounds.right-pw);
                                }
                                else if (layoutRotation == 180)
                                {
                                    bounds = new RectF(pw-layoutInst.bounds.right, layoutInst.bounds.top, -layoutInst.bounds.left, layoutInst.bounds.bottom-ph);
                                }
                                else if (layoutRotation == 270)
                                {
                                    bounds = new RectF(ph-layoutInst.bounds.bottom, pw-layoutInst.bounds.right, -layoutInst.bounds.top, -layoutInst.bounds.left);
                                }
                                else
                                {
                                    bounds = new RectF(layoutInst.bounds.left, ph-layoutInst.bounds.bottom, layoutInst.bounds.right-pw, -layoutInst.bounds.top);
                                }

                                job.pdfDocument.j(bounds.left, bounds.top, bounds.right, bounds.bottom, job.renderedCount);
                            }
                        }
                        catch (Exception ex)
                        {
                            // Keep the copied page without the layout changes
                        }

                        page.M();
                        // renderedCount advances once per copied page, so pages taken from gaps
                        // between ranges still land in consecutive output slots.
                        job.renderedCount++;
                    }
                }

                // Set only after every range copied without an exception, so the flush block below
                // runs.
                job.needsFlush = true;
            }
            catch (Exception ex)
            {
                // Reached for any exception outside the per-page layout handling, including an
                // array index past pageCount.
                callback.onWriteFailed(activity.getString(R.string.print_creation_failed));
                return false;
            }
            finally
            {
                // Runs on success, failure and cancellation alike, so the last opened source
                // document and its mapper are always released.
                if (mapper != null)
                {
                    mapper.release();
                }

                if (out != null)
                {
                    PdfLibrary.releaseDocument(out);
                }
            }
        }
        else
        {
            // Same range resolution as the copy path; each page index is passed to renderPage,
            // which keeps its own count of pages already added.
            for (PageRange range : pageRanges)
            {
                int rangeStart = 0;
                int rangeEnd;

                if (range != null)
                {
                    rangeStart = range.getStart();
                }

                if (range != null)
                {
                    rangeEnd = range.getEnd();
                }
                else
                {
                    rangeEnd = pageCount - 1;
                }

                if (rangeEnd == Integer.MAX_VALUE)
                {
                    rangeEnd = pageCount - 1;
                }

                for (int i = rangeStart; i <= rangeEnd ; i++)
                {
                    if (signal.isCanceled())
                    {
                        callback.onWriteCancelled();

                        // On cancellation, the document is closed, the temp and output files are
                        // removed and the reference is cleared. A later renderPage then returns
                        // false because it finds job.pdfDocument null.
                        if (job.pdfDocument != null)
                        {
                            job.pdfDocument.k();

                            // Clean up if it's still there
                            if (job.tempFile != null)
                            {
                                job.tempFile.delete();
                            }

                            job.outputFile.delete();
                        }

                        job.pdfDocument = null;
                        return false;
                    }

                    try {
                        // A false result (no document, no output page, out of memory while copying
                        // the bitmap, or no image reference) and any thrown exception are both
                        // reported as a failure.
                        if (!renderPage(i))
                        {
                            callback.onWriteFailed(activity.getString(R.string.print_creation_failed));
                            return false;
                        }
                    }
                    catch (Exception ex)
                    {
                        callback.onWriteFailed(activity.getString(R.string.print_creation_failed));
                        return false;
                    }
                }
            }
        }

        if (job.needsFlush)
        {
            // Runs once after any path that added pages, then clears both the loading state and
            // the flag so a later write does not repeat it.
            job.pdfDocument.E();
            job.setLoading(false);
            job.needsFlush = false;
        }

        // Copy the file over to the destination
        String filePath = builder.label;

        // Any request other than exactly one range 0..pageCount-1 takes this branch. A single
        // PageRange.ALL_PAGES ends at Integer.MAX_VALUE, not pageCount-1, so it takes it as well.
        if (pageRanges.length > 1 || pageRanges[0].getStart() != 0 || pageRanges[0].getEnd() != pageCount-1)
        {
            // We're only writing out a page range, so strip out the pages we don't need
            Document out = new Document();

            // Strip the file to the proper pages
            activity = builder.activityRef.get();
            if (activity == null)
            {
                try {
                    descriptor.close();
                } catch (IOException ioe) {
                    // Ignore
                }
                return false;
            }
            File temp = FileHelper.getCacheDirectory(activity, true);
            // The name comes from the current time in milliseconds; any existing file of that
            // name, and its .dat companion, are deleted before use.
            File outFile = new File(temp.getAbsolutePath(), System.currentTimeMillis() + ".pdf");
            outFile.delete();
            out.l(outFile.getAbsolutePath());
            // We'll need a tempfile for this
            String datPath = outFile.getAbsolutePath() + ".dat";
            new File(datPath).delete();
            out.G(datPath);
            // Switching filePath makes the copy below read the stripped file, and lets the finally
            // block recognise it as temporary and delete it.
            filePath = outFile.getAbsolutePath();

            // Requested pages are mapped to consecutive slots of the new file. Example: ranges
            // [2..3] and [7..7] give pairs (2,0), (3,1), (7,2).
            PageMapper mapper = out.u(job.pdfDocument);
            int mapIdx = 0;
            for (PageRange range : pageRanges)
            {
                int rangeStart = range.getStart();
                int rangeEnd = range.getEnd();

                if (rangeEnd == Integer.MAX_VALUE)
                {
                    rangeEnd = pageCount - 1;
                }

                for (int i = rangeStart; i <= rangeEnd; i++)
                {
                    // A null mapper or a false result for any page fails the whole write and
                    // closes the descriptor.
                    if (mapper == null || !mapper.containsRange(i, mapIdx++))
                    {
                        callback.onWriteFailed(activity.getString(R.string.print_creation_failed));
                        try {
                            descriptor.close();
                        } catch (IOException ioe) {
                            // Ignore
                        }
                        return false;
                    }
                }
            }

            mapper.release();
            out.E();
            out.k();
        }

        try {
            File file = new File(filePath);
            FileOutputStream out = new FileOutputStream(descriptor.getFileDescriptor());
            FileInputStream in = new FileInputStream(filePath);

            // Copies in chunks of at most 1,000,000 bytes. Example: a file of 2,500,000 bytes goes
            // out as 1,000,000, 1,000,000 and 500,000.
            int bufferSize = 1000000;
            byte[] buffer = new byte[bufferSize];
            // The length is read once up front; the loop stops when that many bytes have been
            // written.
            long bytesLeft = file.length();
            long total = 0;

            try {
                while (total < bytesLeft) {
                    long diff = bytesLeft - total;
                    int mybuffer = bufferSize;
                    if (diff > mybuffer)
                        diff = mybuffer;
                    else mybuffer = (int) diff;

                    int read = 0;

                    int mybytes = 0;
                    // read may return fewer bytes than asked, so it is repeated until the chunk is
                    // full or the stream ends.
                    while (mybytes < mybuffer && read >= 0)
                    {
                        read = in.read(buffer, mybytes, mybuffer-mybytes);
                        if (read >= 0)
                            mybytes += read;
                        else break;
                    }

                    // Cancellation is checked after each chunk and cleans up the same way as
                    // during rendering.
                    if (signal.isCanceled())
                    {
                        descriptor.close();
                        callback.onWriteCancelled();
                        if (job.pdfDocument != null)
                        {
                            job.pdfDocument.k();

                            // Clean up if it's still there
                            if (job.tempFile != null)
                            {
                                job.tempFile.delete();
                            }

                            job.outputFile.delete();
                        }

                        job.pdfDocument = null;
                        return false;
                    }

                    // The stream ended before the expected length was reached and nothing new was
                    // read, so the write fails with an empty message.
                    if (read == -1 && mybytes == 0)
                    {
                        descriptor.close();
                        callback.onWriteFailed("");
                        return false;
                    }

                    out.write(buffer, 0, mybytes);
                    total += mybytes;
                }
            } finally {
                try {
                    out.close();
                    in.close();
                } catch (IOException ioe) {
                    // Ignore
                }

                // Make sure we remove the temp file
                if (!filePath.equals(builder.label))
                {
                    new File(filePath).delete();
                }
            }
        } catch (Exception e) {
            // Any exception while opening or copying, including from close, closes the descriptor
            // and reports the exception text.
            try {
                descriptor.close();
            } catch (IOException ioe) {
                // Ignore
            }
            callback.onWriteFailed(e.toString());
            return false;
        }

        return true;
    }

    @Override
    public final void onPostExecute(Boolean result) {

        // A false result reports nothing here.
        if (result)
        {
            try {
                descriptor.close();
            } catch (IOException e) {
                // Ignore
            }

            callback.onWriteFinished(pageRanges);
        }

        // A task that returned while still waiting never set claimed, so it leaves the flag of the
        // task that owns it untouched.
        if (claimed)
        {
            job.busy = false;
        }
    }

    @Override
    public final void onCancelled(Boolean result) {
        // Cancellation makes no callback here; it only releases the busy flag if this task held
        // it.
        if (claimed)
        {
            job.busy = false;
        }
    }

    /**
     * Renders a page bitmap and adds it as a page of the output PDF
     * @param pageNum Page number of the page to render
     */
    public final boolean renderPage(int pageNum)
    {
        // renderedPages marks output pages that were fully drawn; renderedCount is the number of
        // output pages added so far.
        SparseBooleanArray renderedPages = this.job.renderedPages;
        PrintJobBuilder build = this.job.builder;
        PrintPageRenderer renderer = this.job.renderer;

        Document out = this.job.pdfDocument;

        if (out == null)
        {
            return false;
        }

        Song song = build.sheetForPage[pageNum];
        PdfDocumentState file = build.pieceForPage[pageNum];

        // A page is skipped only when it is both below renderedCount and marked in renderedPages.
        // A page added as padding but never drawn is added again.
        if (pageNum < this.job.renderedCount && renderedPages.get(pageNum))
        {
            // Already rendered
        }
        else
        {
            // Add pages up to the requested page number
            if (pageNum > this.job.renderedCount)
            {
                // Pads the output so pages land at their own index. Example: renderedCount 2 and
                // pageNum 5 adds slots 2, 3 and 4, leaving renderedCount at 5 before slot 5 is
                // added.
                while (pageNum > this.job.renderedCount)
                {
                    out.z(this.job.targetWidth, this.job.targetHeight, this.job.renderedCount++);
                }
            }

            this.job.needsFlush = true;
            Page outPage = out.z(this.job.targetWidth, this.job.targetHeight, pageNum);

			if (outPage == null)
			{
				return false;
			}
			
            // Counted as soon as the output page exists. If the renderer then returns no image,
            // the page stays blank, is not marked rendered, and the method still returns true.
            this.job.renderedCount++;

            PointF scale = new PointF();
            Bitmap image = renderer.renderPage(song, file, build.pageIndex[pageNum], scale);
            if (image != null)
            {
                // Offset the drawing by the margins cut off by the layout bounds
                int xoffset = 0;
                int yoffset = 0;

                try {
                    Anchor layout = song.getAnchor(build.pageIndex[pageNum]);

                    if (layout.annotations.isValid() && layout.hasBounds())
                    if (layout.file.isCroppable() && layout.hasBounds())
                    {
                        if (layout.bounds != null)
                        {
                            // The offset is the page size less the width of the layout bounds. It
                            // is used only when the page has a crop its file can take.
                            xoffset = (int)(renderer.pageSize.x + layout.bounds.left - layout.bounds.right);
                        }

                        if (layout.bounds != null)
                        {
                            // Example: pageSize.y 800 with bounds top 40 and bottom 740 gives
                            // 800+40-740 = 100.
                            yoffset = (int)(renderer.pageSize.y + layout.bounds.top - layout.bounds.bottom);
                        }
                    }
                } catch (Exception ex) {
                    // Ignore
                }

                // The configuration of the canvas won't be able to know we've got an image of a proper DPI
                // and will try to scale it, so force the density to match
                Canvas canvas = new Canvas(image);
                // The annotation extents passed below are the page size less the offsets, scaled
                // by the renderer's scale factors. Example: 600-100 = 500 times scaleX.
                canvas.setDensity(Bitmap.DENSITY_NONE);

                // Draw the image onto the canvas
                PageWriter.drawAnnotations(song, build.pageIndex[pageNum], canvas, scale.x, scale.y, renderer.bounds.left, renderer.bounds.top, (renderer.pageSize.x-xoffset) * renderer.scaleX, (renderer.pageSize.y-yoffset) * renderer.scaleY, AppSettings.drawOptions, xoffset, yoffset);

                Bitmap scanBitmap = null;

                // A new white-backed bitmap is needed only when the target size differs from the
                // renderer's maximum size. The image is drawn at cropRect's top-left, scaled by
                // the render scale.
                if (this.job.targetWidth != renderer.maxWidth || this.job.targetHeight != renderer.maxHeight)
                {
                    // We need to copy the image to one with a white backdrop (applying grayscale) if we were told to
                    try {
                        scanBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(scanBitmap);
                        canvas.drawColor(Color.WHITE);

                        // Convert to grayscale, if desired
                        if (this.job.grayscale)
                        {
                            ColorMatrix saturationMatrix = new ColorMatrix();
                            // A saturation of 0 removes all colour, leaving luminance only.
                            saturationMatrix.setSaturation(0);
                            Paint paint = new Paint();
                            paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
                            canvas.drawBitmap(image, this.job.cropRect.left * scale.x, this.job.cropRect.top * scale.y, paint);
                        }
                        else
                        {
                            canvas.drawBitmap(image, this.job.cropRect.left * scale.x, this.job.cropRect.top * scale.y, null);
                        }

                        image.recycle();
                        image = scanBitmap;
                    }
                    catch (OutOfMemoryError oe)
                    {
                        // The original image is not drawn onto the page; the caller reports the
                        // write as failed.
                        return false;
                    }
                }
                else if (this.job.grayscale)
                {
                    // Convert to grayscale if desired without centering/cropping to output page
                    ColorMatrix saturationMatrix = new ColorMatrix();
                    saturationMatrix.setSaturation(0);
                    scanBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(scanBitmap);
                    Paint paint = new Paint();
                    paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
                    canvas.drawBitmap(image, 0, 0, paint);

                    image.recycle();
                    image = scanBitmap;

                }

                PageContent inputPage = new PageContent();
                inputPage.a();
                inputPage.e();

                // Scale the image to the page and center it

                float scaleX = image.getWidth() / renderer.pointScaleX;
                float scaleY = image.getHeight() / renderer.pointScaleY;

                float transX = (this.job.targetWidth - scaleX) / 2;
                float transY = (this.job.targetHeight - scaleY) / 2;

                Matrix matrix = new Matrix(scaleX, scaleY, transX, transY);
                inputPage.f(matrix);

                matrix.a();

                ImageRef jpegImage = null;

                // Encode the bitmap as JPEG data for the document
                try (ByteArrayOutputStream stream = new ByteArrayOutputStream(image.getWidth() * image.getHeight() * 4))
                {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] data = stream.toByteArray();
                    jpegImage = out.y(data.length, data);
                }
                catch (Exception ex)
                {
                    //ignore and add the bitmap directly below
                }

                // Used when encoding threw an exception or y returned null; if this also yields
                // null, the page fails.
                if (jpegImage == null)
                {
                    jpegImage = out.x(image, false);
                }

                if (jpegImage == null)
                {
                    return false;
                }

                image.recycle();

                inputPage.c(outPage.L(jpegImage));

                outPage.J(inputPage);

                inputPage.d();
                inputPage.b();

                outPage.M();

                // Marks the page done, so a later call for the same page skips it while it is
                // below renderedCount.
                renderedPages.put(pageNum, true);
            }
        }

        return true;
    }
}
