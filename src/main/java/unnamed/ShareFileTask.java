/*
 * Scans the song files whose indexes the host's counter lists and merges them into the host's
 * target song. Image, DOCX, text-source and text files are rendered page by page and each bitmap
 * goes to host.submitBitmap; PDF pages are fed to mappers from host.mapper, each taking the next
 * host.sequence number. A processed file other than the target file is then folded into it: its
 * anchors, highlight boxes and elements move to follow the target file's last page, and its entry
 * leaves the file list. The ScanResult host holds the shared state, and the dialog opened in
 * onPreExecute is dismissed in onPostExecute, which reports the outcome.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseBooleanArray;

import com.radaee.pdf.Document;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ShareFileTask extends BackgroundTask {
    /**
     * Weak link to the ScanResult that owns the shared state. Each callback reads it afresh and
     * stops when it has been cleared, so this task does not keep the host alive.
     */
    public WeakReference activityRef;
    /**
     * Set by onPreExecute, passed to each progress post in doInBackground and dismissed in
     * onPostExecute; it is not set when onPreExecute finds no host or context.
     */
    public ProgressDialog progressDialog;

    /**
     * Returns true only when every listed file was processed and merged. It returns false at the
     * first file that fails or when the context is gone, and null when the host itself is gone.
     * Because the loop stops at the first failure, host.currentFileIndex is left on that file for
     * onPostExecute.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        ScanResult host = (ScanResult) activityRef.get();
        if (host == null) return null;
        ProgressDialog dialog = progressDialog;
        Song song = host.song;
        Reference contextRef = host.contextRef;
        Context context = (Context) contextRef.get();
        if (context == null) return false;
        // host.counter holds indexes into song.files; pageIdx is the position in that list, not a
        // page number.
        for (int pageIdx = 0; pageIdx < host.counter.size; pageIdx++) {
            int fileIdx = host.counter.get(pageIdx);
            // Recorded before any work, so a failure anywhere in this iteration is reported
            // against this file.
            host.currentFileIndex = fileIdx;
            // Posts a DocumentThread built from the host, dialog, context and loop position to
            // host.handler, so it runs on the handler's thread while this loop carries on.
            host.handler.post(new DocumentThread(host, dialog, context, pageIdx, 0));
            PdfDocumentState file = (PdfDocumentState) song.files.get(fileIdx);
            // The target song's shape, element and file lists are read once per file. Merges
            // change these same lists in place, so the next file sees the result.
            boolean rebuild = host.forceRebuild;
            Song targetSong = host.targetSong;
            ArrayList elements = targetSong.smartButtons;
            ArrayList lineShapes = targetSong.links;
            ArrayList files = targetSong.files;
            boolean fileHandled = false;
            // Without both a zoom handler and a text view nothing is processed: fileHandled stays
            // false and the task ends with false.
            if (host.zoomHandler != null && host.textView != null) {
                // Sequence number before this file. The merge step adds every number handed out
                // since then to the target file's counter. Only the PDF branch advances
                // host.sequence, so for other file kinds that range is empty.
                int startPos = host.sequence;
                AnnotationBuilderBase textBuffer = file.textBuffer;
                // An image file yields one bitmap, rendered from the page at the file's first
                // index in the song, at scale 1 with fit-to-width and rotation off.
                if (file.isImage()) {
                    int pageStart = song.getFirstPageIndex(file);
                    Context ctx = (Context) contextRef.get();
                    float scale = 1.0f;
                    if (ctx != null) {
                        ImagePageRenderer renderer = new ImagePageRenderer(ctx);
                        renderer.fitToWidth = false;
                        renderer.applyRotation = false;
                        PointF offset = new PointF();
                        Bitmap bitmap = renderer.renderPage(song, file, pageStart, offset);
                        if (bitmap != null) {
                            renderer.releaseDocuments();
                            // The bitmap is recycled and the file counted as handled only if
                            // submitBitmap accepts it. A null bitmap or a refusal fails the file.
                            if (host.submitBitmap(bitmap, scale)) {
                                bitmap.recycle();
                                fileHandled = true;
                            }
                        }
                    }
                } else if (file.isPdf()) {
                    int pageStart = song.getFirstPageIndex(file);
                    int pageEnd = pageStart + file.getTextLength();
                    Document doc = null;
                    try {
                        // A document already held in PdfLibrary's cache is reused. Only when none
                        // is cached is a new one opened with the file's password, and a negative
                        // result fails the file.
                        doc = PdfLibrary.openCachedDocument(file.path);
                        label_pdf:
                        {
                            if (doc == null) {
                                doc = new Document();
                                int err = PdfLibrary.openDocument((Context) contextRef.get(), doc, file.path, file.password, true, false);
                                if (err < 0) break label_pdf;
                            }
                            int pageCount = PdfLibrary.getPageCount(doc);
                            Context ctx2 = (Context) contextRef.get();
                            // Leaving the labelled block early skips fileHandled = true, so a
                            // missing context or mapper fails the file.
                            if (ctx2 == null || host.mapper == null) break label_pdf;
                            // Looks up this file in the target song by path. fileIndex stays -1
                            // when the file is absent, which also counts as differing from
                            // targetFileIndex below.
                            int fileIndex = -1;
                            int j = 0;
                            while (true) {
                                if (j >= files.size()) {
                                    break;
                                }
                                PdfDocumentState candidate = (PdfDocumentState) files.get(j);
                                if (candidate.path.equals(file.path)) {
                                    fileIndex = j;
                                    break;
                                }
                                j++;
                            }
                            // Remembers which source pages have already been taken by a mapper.
                            SparseBooleanArray pagesUsed = new SparseBooleanArray();
                            AnnotatableDocument annotated = host.mapper.createMapper(doc);
                            // When rebuilding, merging a file other than the target, or skipping
                            // the first, only the pages that the file's textBuffer lists for its
                            // range are mapped. Otherwise the whole document is mapped in page
                            // order.
                            if (rebuild || fileIndex != host.targetFileIndex || host.skipFirst) {
                                for (int p = pageStart; p < pageEnd; p++) {
                                    // getPageAt turns a position in the file's range into a source
                                    // page. Pages at or past the document's page count are skipped
                                    // and take no sequence number.
                                    int offset = textBuffer.getPageAt(p - pageStart);
                                    if (offset < pageCount) {
                                        // A repeated source page releases the current mapper and
                                        // starts a fresh one. Example: listed pages 0, 1, 0 give
                                        // mapper A pages 0 and 1, then mapper B page 0. pagesUsed
                                        // is never cleared, so any later repeat starts yet another
                                        // mapper.
                                        if (pagesUsed.get(offset)) {
                                            annotated.release();
                                            annotated = host.mapper.createMapper(doc);
                                        }
                                        pagesUsed.append(offset, true);
                                        // Each mapped page takes the current sequence number and
                                        // advances it by one. With sequence 5 and three pages, the
                                        // pages get 5, 6 and 7 and sequence ends at 8. A failed
                                        // mapPage fails the whole file.
                                        int sequence = host.sequence;
                                        host.sequence = sequence + 1;
                                        boolean ok = annotated.mapPage(offset, sequence);
                                        if (!ok) break label_pdf;
                                    }
                                }
                            } else {
                                for (int p = 0; p < pageCount; p++) {
                                    int sequence = host.sequence;
                                    host.sequence = sequence + 1;
                                    boolean ok = annotated.mapPage(p, sequence);
                                    if (!ok) break label_pdf;
                                }
                            }
                            if (annotated != null) {
                                annotated.release();
                            }
                            // Reached only when every page mapped, after the last mapper has been
                            // released.
                            fileHandled = true;
                        }
                    } finally {
                        // Save the document once on every path, including failures
                        if (doc != null && doc.v()) {
                            PdfLibrary.saveDocument(file.path, doc);
                        }
                    }
                } else if (file.isDocx()) {
                    // A DOCX file is rendered one bitmap per page over its range in the song. Each
                    // bitmap is submitted with the renderer's scaleX2, read after
                    // computeDefaultScale.
                    int pageStart = song.getFirstPageIndex(file);
                    int pageEnd = pageStart + file.getTextLength();
                    PointF offset = new PointF();
                    DocumentPageRenderer renderer = null;
                    try {
                        Context ctx3 = (Context) contextRef.get();
                        if (ctx3 != null) {
                            renderer = new DocumentPageRenderer(ctx3);
                            renderer.applyRotation = false;
                            renderer.autoCrop = false;
                            renderer.computeDefaultScale();
                            int pageIndex = pageStart;
                            while (true) {
                                // Only reaching the end of the range marks the file handled. A
                                // null bitmap or a rejected submit stops the loop with the file
                                // failed.
                                if (pageIndex >= pageEnd) {
                                    fileHandled = true;
                                    break;
                                }
                                Bitmap bitmap = renderer.renderPage(song, file, pageIndex, offset);
                                if (bitmap == null) break;
                                float scale = renderer.scaleX2;
                                if (!host.submitBitmap(bitmap, scale)) break;
                                bitmap.recycle();
                                pageIndex++;
                            }
                        }
                    } finally {
                        // Renderer documents are released on every exit, including exceptions.
                        if (renderer != null) {
                            renderer.releaseDocuments();
                        }
                    }
                } else if (file.isTextSource()) {
                    // A text-source file is rendered at twice the base scale, and everything
                    // placed on its pages is then given the inverse scale.
                    Context ctx4 = (Context) contextRef.get();
                    if (ctx4 != null) {
                        DocumentPageRenderer renderer = new DocumentPageRenderer(ctx4);
                        renderer.autoCrop = false;
                        renderer.applyRotation = false;
                        PointF offset = new PointF();
                        renderer.scaleX2 = 2.0f;
                        renderer.scaleY2 = 2.0f;
                        int pageStart = song.getFirstPageIndex(file);
                        ArrayList anchors = song.anchors;
                        int pageEnd = pageStart + file.getTextLength();
                        try {
                            // Scale handed to submitBitmap and the annotations: the inverse of
                            // renderScale doubled. For example, renderScale 1.5 gives 1 / 3, about
                            // 0.333.
                            float scale = 1.0f / (AppSettings.renderScale * 2.0f);
                            int pageIndex = pageStart;
                            while (true) {
                                if (pageIndex >= pageEnd) {
                                    // All pages rendered: rescale the shapes and elements of this file's range
                                    int lineCount = lineShapes.size();
                                    // A box whose start page falls in this file's range gets the
                                    // start zoom, and its x and y are multiplied by renderScale *
                                    // 2. A box whose end page falls in range gets the end zoom,
                                    // and its width and height are multiplied. Example:
                                    // renderScale 1.5 turns x 10 into 30 with zoom about 0.333.
                                    for (int j = 0; j < lineCount; j++) {
                                        Object item = lineShapes.get(j);
                                        HighlightBox hb = (HighlightBox) item;
                                        int startIndex = hb.startPage;
                                        if (startIndex >= pageStart && startIndex < pageEnd) {
                                            hb.zoomXStart = scale;
                                            hb.zoomYStart = scale;
                                            float rs = AppSettings.renderScale * 2.0f;
                                            hb.x = hb.x * rs;
                                            hb.y = rs * hb.y;
                                        }
                                        int endIndex = hb.endPage;
                                        if (endIndex >= pageStart && endIndex < pageEnd) {
                                            hb.zoomXEnd = scale;
                                            hb.zoomYEnd = scale;
                                            float rs2 = AppSettings.renderScale * 2.0f;
                                            hb.width = hb.width * rs2;
                                            hb.height = rs2 * hb.height;
                                        }
                                    }
                                    int elemCount = elements.size();
                                    // Elements on pages in range get the inverse scale as margins,
                                    // and their size is multiplied the same way.
                                    for (int j = 0; j < elemCount; j++) {
                                        Object item = elements.get(j);
                                        ElementData elem = (ElementData) item;
                                        int elemIndex = elem.index;
                                        if (elemIndex >= pageStart && elemIndex < pageEnd) {
                                            elem.marginX = scale;
                                            elem.marginY = scale;
                                            float rs3 = AppSettings.renderScale * 2.0f;
                                            elem.width = elem.width * rs3;
                                            elem.height = rs3 * elem.height;
                                        }
                                    }
                                    fileHandled = true;
                                    break;
                                }
                                Bitmap bitmap = renderer.renderPage(song, file, pageIndex, offset);
                                if (bitmap == null) {
                                    break;
                                }
                                // The submitBitmap result is not checked in this branch, so only a
                                // null bitmap fails the file.
                                host.submitBitmap(bitmap, scale);
                                bitmap.recycle();
                                // After the first page renders, the renderer's cached LineSource
                                // gives the file's real page count and pageEnd is reset to match.
                                // The rest of this loop and the rescaling above then use the new
                                // range.
                                if (pageIndex == pageStart && (file.hasSections() || file.hasEmbeddedFonts())) {
                                    LineSource lineSource = (LineSource) renderer.rendererCache.get(file);
                                    if (lineSource != null) {
                                        ArrayList linePages = lineSource.pages;
                                        pageEnd = linePages.size() + pageStart;
                                        // When the file now has more pages than the song, pages
                                        // are added until the counts meet and the range becomes 1
                                        // to that count. Every anchor's annotation group is then
                                        // cleared before the song's annotations are reloaded from
                                        // the database by song id.
                                        if (linePages.size() > song.pageCount) {
                                            while (song.pageCount < linePages.size()) {
                                                song.addPage(file);
                                            }
                                            textBuffer.parseRange("1-" + linePages.size());
                                            file.pageNumber = linePages.size();
                                            song.pageCount = linePages.size();
                                            int annCount1 = anchors.size();
                                            for (int j = 0; j < annCount1; j++) {
                                                Anchor anchor = (Anchor) anchors.get(j);
                                                if (anchor != null) {
                                                    AnnotationGroup group = anchor.group;
                                                    if (group != null) {
                                                        group.clear();
                                                    }
                                                }
                                            }
                                            SheetsApplication.instance.database.loadAnnotations(song, new String[]{String.valueOf(song.id)}, SymbolLibrary.getInstance());
                                        }
                                    }
                                } else if (pageIndex == pageStart && file.hasCachedShapes()) {
                                    RenderResult cacheEntry = ImageRenderFactory.getInstance().findLatest(file.path);
                                    if (cacheEntry != null) {
                                        int entryPages = cacheEntry.pageCount;
                                        pageEnd = pageStart + entryPages;
                                        if (entryPages > song.pageCount) {
                                            while (song.pageCount < cacheEntry.pageCount) {
                                                song.addPage(file);
                                            }
                                            textBuffer.parseRange("1-" + cacheEntry.pageCount);
                                            file.pageNumber = cacheEntry.pageCount;
                                            song.pageCount = file.pageNumber;
                                            int annCount0 = anchors.size();
                                            for (int k = 0; k < annCount0; k++) {
                                                Anchor anchor = (Anchor) anchors.get(k);
                                                if (anchor != null) {
                                                    AnnotationGroup group = anchor.group;
                                                    if (group != null) {
                                                        group.clear();
                                                    }
                                                }
                                            }
                                            SheetsApplication.instance.database.loadAnnotations(song, new String[]{String.valueOf(song.id)}, SymbolLibrary.getInstance());
                                        }
                                    }
                                }
                                // Annotations anchored at this page of the target song get the
                                // inverse scale on both axes.
                                Anchor anchorAtPage = targetSong.getAnchor(pageIndex);
                                if (anchorAtPage != null) {
                                    AnnotationGroup group = anchorAtPage.group;
                                    if (group != null) {
                                        ArrayList annList = (ArrayList) group.items;
                                        int annCount = annList.size();
                                        for (int j = 0; j < annCount; j++) {
                                            Object item = annList.get(j);
                                            ArrayList annotations = ((Annotation) item).annotations;
                                            int innerCount = annotations.size();
                                            for (int j2 = 0; j2 < innerCount; j2++) {
                                                Object item2 = annotations.get(j2);
                                                AnnotationItem ann = (AnnotationItem) item2;
                                                ann.scaleX = scale;
                                                ann.scaleY = scale;
                                            }
                                        }
                                    }
                                }
                                pageIndex++;
                            }
                        } finally {
                            renderer.releaseDocuments();
                        }
                    }
                } else if (file.isTextFile()) {
                    // A plain text file gets the same rendering and annotation scaling as the
                    // text-source branch, but without page-count growth or shape rescaling. A null
                    // bitmap sets allRendered false and fails the file.
                    Context ctx5 = (Context) contextRef.get();
                    if (ctx5 != null) {
                        DocumentPageRenderer renderer = new DocumentPageRenderer(ctx5);
                        renderer.autoCrop = false;
                        renderer.applyRotation = false;
                        PointF offset = new PointF();
                        renderer.scaleX2 = 2.0f;
                        renderer.scaleY2 = 2.0f;
                        int pageIndex = song.getFirstPageIndex(file);
                        int pageEnd = pageIndex + file.getTextLength();
                        try {
                            float scale = 1.0f / (AppSettings.renderScale * 2.0f);
                            boolean allRendered = true;
                            while (pageIndex < pageEnd) {
                                Bitmap bitmap = renderer.renderPage(song, file, pageIndex, offset);
                                if (bitmap == null) {
                                    allRendered = false;
                                    break;
                                }
                                host.submitBitmap(bitmap, scale);
                                bitmap.recycle();
                                Anchor anchorAtPage = targetSong.getAnchor(pageIndex);
                                if (anchorAtPage != null) {
                                    AnnotationGroup group = anchorAtPage.group;
                                    if (group != null) {
                                        ArrayList annList = (ArrayList) group.items;
                                        int annCount = annList.size();
                                        for (int j = 0; j < annCount; j++) {
                                            Object item = annList.get(j);
                                            ArrayList annotations = ((Annotation) item).annotations;
                                            int innerCount = annotations.size();
                                            for (int j2 = 0; j2 < innerCount; j2++) {
                                                Object item2 = annotations.get(j2);
                                                AnnotationItem ann = (AnnotationItem) item2;
                                                ann.scaleX = scale;
                                                ann.scaleY = scale;
                                            }
                                        }
                                    }
                                }
                                int nextPage = pageIndex + 1;
                                pageIndex = nextPage;
                            }
                            fileHandled = allRendered;
                        } finally {
                            renderer.releaseDocuments();
                        }
                    }
                }
                // Merge step. The processed file is found again in the target song's list by path,
                // because an earlier merge in this loop may have removed an entry and shifted the
                // indexes.
                if (fileHandled) {
                    int foundIndex = -1;
                    ArrayList anchors3 = targetSong.anchors;
                    for (int k = 0; k < files.size(); k++) {
                        PdfDocumentState candidate = (PdfDocumentState) files.get(k);
                        if (candidate.path.equals(file.path)) {
                            foundIndex = k;
                            break;
                        }
                    }
                    // A file that is no longer in the target song fails the task.
                    if (foundIndex < 0) {
                        fileHandled = false;
                    } else if (foundIndex == host.targetFileIndex) {
                        // The target file itself is only adjusted. A rebuild resets its range to 1
                        // through its text length. A text-source file whose length differs from
                        // the mapper's page count gets pages appended to the target song until the
                        // mapper count is reached.
                        PdfDocumentState cur = host.currentFile;
                        if (rebuild) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("1-");
                            int textLen = host.currentFile.getTextLength();
                            sb.append(textLen);
                            String rangeStr = sb.toString();
                            cur.textBuffer.parseRange(rangeStr);
                            host.currentFile.textBuffer.updateRangeString();
                        } else if (cur.isTextSource() && host.currentFile.getTextLength() != host.mapper.getPageCount()) {
                            int mapperCount = host.mapper.getPageCount();
                            while (targetSong.pageCount < mapperCount) {
                                targetSong.appendPage(host.currentFile);
                            }
                            host.currentFile.textBuffer.updateRangeString();
                            host.currentFile.pageNumber = host.mapper.getPageCount();
                        }
                    } else {
                        // Any other file is moved to sit right after the target file's last page,
                        // and delta is the gap between them. With lastIndex 4, newOffset 8 and
                        // length 3, newEnd is 11 and delta is 3, so pages 8 to 10 become 5 to 7.
                        int newOffset = targetSong.getFirstPageIndex((PdfDocumentState) files.get(foundIndex));
                        int newEnd = newOffset + file.getTextLength();
                        int delta = newOffset - (host.lastIndex + 1);
                        int oldCount = targetSong.pageCount;
                        int insertLen = file.getTextLength();
                        // With a gap, anchors in the moved range shift back by delta, and so do
                        // boxes and elements in that range. Boxes and elements between the target
                        // file's old end and newOffset move forward by the inserted length, so
                        // page 6 becomes 9. Anything at or past newEnd keeps its index.
                        if (delta > 0) {
                            for (int anchorIdx = newOffset; anchorIdx < newEnd; anchorIdx++) {
                                Anchor anchor = (Anchor) anchors3.get(anchorIdx);
                                if (anchor != null) {
                                    if (anchor.annotation != null) {
                                        anchor.annotation.yOffset -= delta;
                                    }
                                    anchor.position -= delta;
                                }
                            }
                            int lineCount = lineShapes.size();
                            for (int j = 0; j < lineCount; j++) {
                                Object item = lineShapes.get(j);
                                HighlightBox hb = (HighlightBox) item;
                                int si = hb.startPage;
                                if (si < newEnd) {
                                    if (si >= newOffset) {
                                        hb.startPage = si - delta;
                                    } else {
                                        int si2 = hb.startPage;
                                        if (si2 > host.lastIndex) {
                                            hb.startPage = si2 + insertLen;
                                        }
                                    }
                                }
                                int ei = hb.endPage;
                                if (ei < newEnd) {
                                    if (ei >= newOffset) {
                                        hb.endPage = ei - delta;
                                    } else {
                                        int ei2 = hb.endPage;
                                        if (ei2 > host.lastIndex) {
                                            hb.endPage = ei2 + insertLen;
                                        }
                                    }
                                }
                            }
                            for (int elemIdx = elements.size() - 1; elemIdx >= 0; elemIdx--) {
                                Object elemObj = elements.get(elemIdx);
                                ElementData elem = (ElementData) elemObj;
                                int elementIndex = elem.index;
                                if (elementIndex < newEnd) {
                                    if (elementIndex >= newOffset) {
                                        elem.index = elementIndex - delta;
                                    } else {
                                        int elementIndex2 = elem.index;
                                        if (elementIndex2 > host.lastIndex) {
                                            elem.index = elementIndex2 + insertLen;
                                        }
                                    }
                                }
                            }
                        }
                        // Read before the counter step below; the moved anchors are numbered
                        // locally from it.
                        int newLen = host.currentFile.getTextLength();
                        for (int anchorIdx = newOffset; anchorIdx < oldCount; anchorIdx++) {
                            Anchor anchor = (Anchor) anchors3.get(anchorIdx);
                            if (anchor != null) {
                                if (anchorIdx < newEnd) {
                                    anchor.sourceIndex = host.targetFileIndex;
                                    anchor.file = (PdfDocumentState) files.get(anchor.sourceIndex);
                                    // Anchors from this file now belong to the target file. With
                                    // newLen 5, baseOffset 0 and newOffset 8, the anchor at 9 gets
                                    // local index 6 and position 6. Anchors past the range drop
                                    // their source index by one, matching the file entry removed
                                    // below.
                                    anchor.localIndex = anchorIdx - newOffset + newLen;
                                    anchor.position = anchor.localIndex + host.baseOffset;
                                } else {
                                    anchor.sourceIndex -= 1;
                                }
                            }
                        }
                        // Anchors between the target file's old end and newOffset are pushed
                        // forward by the inserted length, making room for the moved pages.
                        int startIdx = host.lastIndex + 1;
                        if (startIdx < newOffset) {
                            for (int anchorIdx = startIdx; anchorIdx < newOffset; anchorIdx++) {
                                Anchor anchor = (Anchor) anchors3.get(anchorIdx);
                                if (anchor != null) {
                                    if (anchor.annotation != null) {
                                        anchor.annotation.yOffset += insertLen;
                                    }
                                    anchor.position += insertLen;
                                }
                            }
                        }
                        int moveIndex = newOffset;
                        // Each anchor of this file is moved back by delta, or appended when that
                        // position is past the end. Null slots are removed and not re-inserted, so
                        // the list shrinks: the next slot then sits at moveIndex and the file's
                        // range ends one slot sooner.
                        while (moveIndex < newEnd) {
                            Object removed = anchors3.remove(moveIndex);
                            Anchor anchor = (Anchor) removed;
                            if (anchor != null) {
                                // Example: with delta 3, the anchor removed at 8 goes back in at
                                // 5. This returns the old slot 9 to index 9, so the next pass
                                // reads the next anchor there.
                                int destIndex = moveIndex - delta;
                                if (destIndex >= anchors3.size()) {
                                    anchors3.add(anchor);
                                } else {
                                    anchors3.add(destIndex, anchor);
                                }
                            } else {
                                newEnd--;
                                continue;
                            }
                            moveIndex++;
                        }
                        // Every sequence number handed out while this file's PDF pages were mapped
                        // is added to the target file's counter; negative numbers are skipped.
                        for (int seq = startPos; seq < host.sequence; seq++) {
                            if (seq >= 0) {
                                BeatCounter counter = (BeatCounter) host.currentFile.textBuffer.value;
                                counter.add(seq);
                            }
                        }
                        host.currentFile.textBuffer.updateRangeString();
                        // The merged file's own entry leaves the target song, and its pages are
                        // now counted under the target file.
                        files.remove(foundIndex);
                        // lastIndex moves to the target file's new last page: baseOffset 0 and
                        // length 8 give 7.
                        int base = host.baseOffset;
                        int curLen = host.currentFile.getTextLength();
                        int endPos = curLen + base;
                        host.lastIndex = endPos - 1;
                        host.currentFile.pageNumber = host.mapper.getPageCount();
                    }
                }
            }
            // A failed file ends the task at once, and files after it are not processed.
            if (!fileHandled) {
                return false;
            }
        }
        return true;
    }

    /**
     * The dialog is handed to AppUtils.dismissDialogSafely before the host check. A true result
     * reports the target song as complete. Otherwise the file at host.currentFileIndex, the one
     * last recorded by doInBackground, is reported as failed.
     */
    @Override
    public final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        ProgressDialog pd = this.progressDialog;
        AppUtils.dismissDialogSafely(pd);
        ScanResult host = (ScanResult) activityRef.get();
        if (host == null) return;
        if (success) {
            host.annotationListener.onScanComplete(host, host.targetSong);
            return;
        }
        PdfDocumentState failedFile = (PdfDocumentState) host.song.files.get(host.currentFileIndex);
        host.annotationListener.onScanError(failedFile);
    }

    /**
     * Shows a progress dialog titled with the share string and naming the file at the counter's
     * first entry, so the counter must hold at least one index. Nothing is shown if the host or
     * its context is gone.
     */
    @Override
    public final void onPreExecute() {
        ScanResult activity = (ScanResult) activityRef.get();
        if (activity == null) return;
        Reference contextRef = activity.contextRef;
        Context ctx = (Context) contextRef.get();
        if (ctx == null) return;
        String title = ctx.getString(R.string.gen_share_file_title);
        int idx = activity.counter.get(0);
        PdfDocumentState firstFile = (PdfDocumentState) activity.song.files.get(idx);
        String fileTitle = firstFile.getDisplayTitle();
        String message = ctx.getString(R.string.processing_file, fileTitle);
        this.progressDialog = ProgressDialog.show(ctx, title, message);
    }
}
