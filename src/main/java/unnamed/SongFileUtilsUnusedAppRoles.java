// Moved out of SongFileUtils: updatePages and applyFileModifications, which nothing in the tree calls and which need load/retry task classes the tree lacks. Out of the build.
package unnamed;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;
import com.radaee.docx.Document;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Brings a song's page list back in line with a file that changed on disk, or that is replaced by
 * another file. updatePages reopens the file, works out its page count now, decides whether the
 * file's page range must be reset, and then grows or shrinks the song's anchors. It moves the
 * highlights and elements that sit after the file by the same amount, clamps crop edges, rewrites
 * the stored annotation page sizes and saves the song. applyFileModifications does the same for a
 * new file path, either on a new thread behind a dialog or inline, and also compares the sizes of
 * cropped pages to decide which crops survive. Both methods edit the song's parallel lists
 * (songFiles, anchors, lineShapes, elements) in place, keep song.pageCount in step with them, and
 * release native documents when they finish.
 */
public final class SongFileUtilsUnusedAppRoles {
    /**
     * Returns true only when the file's page layout or crop bounds changed and the new state
     * replaced the old one. It returns false when the file cannot be opened, or when the state is
     * no longer in the song. Toasts and retry tasks go through handler rather than running on the
     * calling thread.
     */
    public static boolean updatePages(Handler handler, Context context, SongLibrary library,
                               Song song, PdfDocumentState state, LoadRequest request,
                               boolean inTransaction, PageLayoutManager pageMgr) {
        String path = state.path;
        TypedHolder rangeHolder = state.rangeHolder;
        // views stays null unless the page manager is a ReaderView, so contains is false for any
        // other manager and the reader refresh near the end is skipped.
        ReaderView views = null;
        if (pageMgr instanceof ReaderView) {
            views = (ReaderView) pageMgr;
        }
        // contains is true only when the page manager is a ReaderController currently showing this exact
        // song object.
        boolean contains = views != null && song == (Song) views.viewState.currentSong;

        // The request carries the state's title, so a retry task posted below and the new state
        // built later (setTitle at 546) both use it.
        request.title = state.title;

        // pageCount ends up as the number of pages the file has now. How it is found depends on
        // state.type; only types 1 and 4 reopen a native document.
        int pageCount;
        // For type 1 the handle is looked up in order: the one already bound to this state, then a
        // cached handle for the path, and only then a fresh open.
        if (state.type == 1) {
            PdfDocumentHandle doc = PdfDocumentHandle.findForSong(state);
            if (doc == null) {
                doc = PdfDocumentHandle.findCached(path);
                if (doc == null) {
                    doc = new PdfDocumentHandle();
                    int retVal = PdfDocumentHandle.open(context, doc, path, state.title, false, AppSettings.useCache);
                    // A result of -2 makes the code free native memory and try the open once more.
                    // It frees through the page manager when there is one, otherwise by closing
                    // every document of whichever PDF library LocaleSettings selects. The second
                    // open's return value is not read; isOpen below decides.
                    if (retVal == -2) {
                        if (pageMgr != null) {
                            pageMgr.releaseNativeResources();
                        } else {
                            // Errors from closing, including native link and initialisation
                            // errors, are swallowed so that the second open still runs.
                            try {
                                if (LocaleSettings.canRenderPdf()) {
                                    PdfRenderLibrary.closeAllDocuments();
                                } else {
                                    PdfLibrary.closeAllDocuments();
                                }
                            } catch (Exception | ExceptionInInitializerError | UnsatisfiedLinkError exc) {
                                // ignore
                            }
                        }
                        PdfDocumentHandle.open(context, doc, path, state.title, false, AppSettings.useCache);
                    }
                    // A failed open leaves the song untouched. Error -4 posts a PdfRetryTask with
                    // mode 0 to the handler; any other error posts the fail_open_pdf toast. Both
                    // return false.
                    if (!doc.isOpen()) {
                        if (doc.getErrorCode() == -4) {
                            handler.post(new PdfRetryTask(context, request, state,
                                    handler, library, song, pageMgr, 0));
                            return false;
                        } else {
                            AppUtils.postToast(handler, context, context.getString(R.string.fail_open_pdf,
                                    state.path));
                            return false;
                        }
                    }
                    // Both a freshly opened handle and a cached one are bound to the state with
                    // attachTo. A handle found by findForSong is used as it is.
                    doc.attachTo(state);
                } else {
                    doc.attachTo(state);
                }
            }

            pageCount = doc.getPageCount();
        } else if (state.type == 4) {
            // Type 4 follows the same order with a Document: the one held by the state, then the
            // one cached for the path, then a new open.
            Document doc = state.docxDocument;
            if (doc == null) {
                doc = BitmapUtils.getCachedDocx(path);
                if (doc == null) {
                    doc = new Document();

                    int retVal = BitmapUtils.openDocx(context, doc, path, state.title);
                    // Any negative result is a failure. -1 posts a PdfRetryTask with mode 1; other
                    // values post the toast. Both return false.
                    if (retVal < 0) {
                        if (retVal == -1) {
                            handler.post(new PdfRetryTask(
                                    context, request, state,
                                    handler, library, song, pageMgr, 1));
                            return false;
                        } else {
                            AppUtils.postToast(handler, context, context.getString(R.string.fail_open_pdf,
                                    state.path));
                            return false;
                        }
                    }
                    state.setDocxDocument(doc);
                } else {
                    state.setDocxDocument(doc);
                }
            }

            pageCount = doc.c();
        } else if (state.type == 0) {
            // An image file (type 0) always has exactly one page.
            pageCount = 1;
        } else if (state.type == 5) {
            // Types 5, 2, 3 and 11 take their count from the state's own getTextLength, so nothing
            // is reopened or rendered for them here.
            pageCount = state.getTextLength();
        } else if (state.type == 2 || state.type == 3) {
            pageCount = state.getTextLength();
        } else if (state.type == 11) {
            pageCount = state.getTextLength();
        } else {
            // Any other type counts as having no pages.
            pageCount = 0;
        }

        // pageChange becomes the new page count when the range spans the whole file. Otherwise it
        // is the highest page number the range refers to. It is compared with pageCount just
        // below.
        int pageChange;
        // a range covering the whole file follows the new page count,
        // otherwise the highest page in the range is used
        String fullRange = "1-" + state.pageNumber;
        // Spaces are stripped before comparing. With state.pageNumber 12, a stored range of "1 -
        // 12" becomes "1-12" and counts as the whole file.
        boolean fullUpdate = ((String) rangeHolder.lock).replace(" ", "").equals(fullRange);
        if (!fullUpdate) {
            int textLength = state.getTextLength();
            pageChange = 0;
            // The range is scanned entry by entry with getPageAt, over as many entries as
            // getTextLength reports, to find its highest page.
            for (int i = 0; i < textLength; ++i) {
                int pageNumber = rangeHolder.getPageAt(i);
                if (pageNumber > pageChange) {
                    pageChange = pageNumber;
                }
            }
        } else {
            pageChange = pageCount;
        }

        // prevExPages is how many song pages this file gives before the update. All of the index
        // arithmetic below measures from this old count.
        int prevExPages = state.getTextLength();

        int exHeight;
        int exWidth;
        // The file counts as changed when a whole-file range's page count changed, or when a part
        // range reaches beyond the last page. For example, a range topping out at page 10 in a
        // file that now has 8 pages gives 10 > 8.
        boolean sizeChanged = fullUpdate ? pageCount != state.pageNumber : pageChange > pageCount;

        File file = new File(path);
        // remember the first page index for the state
        int firstPage = song.getFirstPageIndex(state);

        ArrayList<PdfDocumentState> files = song.songFiles;
        ArrayList<ElementData> elements = song.elements;
        ArrayList<HighlightBox> lines = song.lineShapes;
        ArrayList<Anchor> anchors = song.anchors;
        // if the range still fits the current file
        // we want to keep it instead of resetting it
        String range = !sizeChanged ? (String) rangeHolder.lock : SongEditor.createDocRange(pageCount, "1-");
        // docPageCount is read from the file on disk; it goes into the new state, or into the old
        // one through updateFileStats when nothing changed.
        int docPageCount = FileHelper.getDocumentPageCount(file);
        // Without a fixed size, both dimensions start at -1.
        if (!state.hasFixedSize()) {
            exWidth = exHeight = -1;
        } else {
            exWidth = state.width;
            exHeight = state.height;
        }
        // Only types 2, 3 and 11 without a fixed size take the global override size, and only when
        // both override values are positive. Every other case keeps the values set above.
        if (state.hasFixedSize() ||
                (state.type != 2 && state.type != 3 && state.type != 11)) {
            // do nothing
        } else if (AppFileTypes.overrideWidth > 0 && AppFileTypes.overrideHeight > 0) {
            exWidth = AppFileTypes.overrideWidth;
            exHeight = AppFileTypes.overrideHeight;
        }

        // The new state carries the current file length and modification time. It only replaces
        // the old state in the song when sizeChanged holds at the end.
        PdfDocumentState newState = new PdfDocumentState(path, 1, state.type,
                range, file.length(), file.lastModified(),
                pageCount, docPageCount,
                exWidth, exHeight);
        // copy the format to the new state
        if (state.type == 2 || state.type == 3) {
            // Text files share the old format object. Only its encoding id is refreshed from the
            // detected MIME type, and a failure there leaves the previous encoding in place.
            newState.format = state.format;

            // update the encoding id
            try {
                String mime = MimeTypeResolver.resolve(newState.path);
                if (mime != null) {
                    newState.format.encodingId = AppFileTypes.getEncodingId(mime);
                }
            } catch (Exception ignored) {
            }
        } else if (state.type == 11) {
            // keep page bounds from previous layout
            newState.pageBounds = state.pageBounds;
        }

        // find the state in the song
        int stateIndex = files.indexOf(state);
        // A state that is no longer in songFiles is not updated. Its native documents are released
        // in the else branch and false is returned.
        if (stateIndex >= 0) {
            // The new state takes over the title and the documents already open for the old one,
            // so that the size pass below can measure pages without opening the file again.
            newState.setTitle(request.title);
            newState.setPdfDocument(state.pdfDocument);
            newState.setDocxDocument(state.docxDocument);

            // pageCountEx is the number of pages the new range yields. prevEndIndex is where this
            // file's pages end in the song after the change.
            int pageCountEx = newState.getTextLength();
            // the index where the pages of the file end in the song
            int prevEndIndex = firstPage + pageCountEx;
            // Worked example: firstPage 5, prevExPages 4, pageCountEx 6. pageDiff is 2 and
            // song.pageCount grows by 2. Anchors for file pages 4 and 5 are inserted at song
            // indexes 9 and 10, and every anchor from index 11 on has its pageNumber raised by 2.
            if (sizeChanged) {
                int pageDiff = pageCountEx - prevExPages;
                if (pageDiff != 0) {
                    // change the song page count
                    song.pageCount += pageDiff;

                    if (pageDiff < 0) {
                        // Shrinking removes the anchor at prevEndIndex again and again; each
                        // removal moves the next doomed anchor into that slot. With firstPage 5,
                        // prevExPages 6 and pageCountEx 4, prevEndIndex is 9 and two anchors are
                        // taken from index 9. Their annotations and layers are deleted from the
                        // library unless the song is a text song.
                        for (int i = prevEndIndex; i < firstPage + prevExPages && prevEndIndex < anchors.size(); ++i) {
                            Anchor anchor = anchors.get(prevEndIndex);
                            if (anchor.annotations != null && !song.isTextSong()) {
                                library.deleteAnnotations(anchor.annotations);
                                library.deleteLayers(anchor.annotations);
                            }
                            if (prevEndIndex < anchors.size()) {
                                anchors.remove(prevEndIndex);
                            }
                        }
                    } else {
                        // Growing inserts one anchor for each new file page at its song index, in
                        // ascending order, so each insert lands right after the previous one.
                        for (int pageNumber = prevExPages; pageNumber < prevExPages + pageDiff; ++pageNumber) {
                            int pageIndex = pageNumber + firstPage;
                            Anchor added = new Anchor(pageNumber, pageIndex);
                            added.bounds = new Rect(0, 0, 0, 0);
                            // Every added page starts with empty bounds and a fresh
                            // AnnotationGroup2 holding a single group.
                            added.annotations = new AnnotationGroup2();
                            // Each inserted page starts with one empty annotation group, labelled
                            // with SongRepository.defaultLabel.
                            added.annotations.add(new AnnotationGroup(true, -1, added.pageNumber, SongRepository.layerLabel, 0));

                            // The new anchors point at the new state and at this file's index in
                            // the song.
                            added.documentState = newState;
                            added.songIndex = stateIndex;

                            anchors.add(pageIndex, added);
                        }

                    }

                    // shift the index of pages in the song
                    // after the current state by the pageDiff
                    int totalPageCount = anchors.size();
                    // The anchors that now follow this file's pages, from prevEndIndex to the end,
                    // are shifted by pageDiff. totalPageCount is read after the inserts or
                    // removals, so it covers the new list length.
                    for (int pageIndex = prevEndIndex; pageIndex < totalPageCount; ++pageIndex) {
                        Anchor anchor = anchors.get(pageIndex);
                        anchor.pageNumber += pageDiff;
                        if (anchor.annotation != null) {
                            anchor.annotation.pageIndex += pageDiff;
                        }
                    }

                    // update the highlights outside the range
                    int lineCount = lines.size();
                    // When pages were removed, a highlight whose start or end lies on a removed
                    // song index, in [prevEndIndex, firstPage + prevExPages), is dropped. i-- and
                    // lineCount-- keep the loop on the element that moved into the removed slot.
                    for (int i = 0; i < lineCount; ++i) {
                        HighlightBox b = lines.get(i);
                        if (prevExPages > pageCountEx) {
                            // special check for highlights that exist on any pages
                            // that were deleted
                            if (b.startPage >= prevEndIndex && b.startPage < firstPage + prevExPages) {
                                lines.remove(i--);
                                --lineCount;
                                continue;
                            }
                            if (b.endPage >= prevEndIndex && b.endPage < firstPage + prevExPages) {
                                lines.remove(i--);
                                --lineCount;
                                continue;
                            }
                        }
                        // if the box is shown after the pages that have
                        // been added/removed, remap them to the new spot
                        if (b.startPage >= firstPage + prevExPages) {
                            b.startPage += pageDiff;
                        }
                        if (b.endPage >= firstPage + prevExPages) {
                            b.endPage += pageDiff;
                        }
                    }

                    // update the elements outside the range
                    int elemCount = elements.size();
                    for (int i = 0; i < elemCount; ++i) {
                        ElementData elem = elements.get(i);
                        // Elements follow the same rules as highlights: those on removed pages are
                        // dropped, and those at or past the old end of the file move by pageDiff.
                        if (prevExPages > pageCountEx && elem.pageIndex >= prevEndIndex && elem.pageIndex < firstPage + prevExPages) {
                            elements.remove(i--);
                            --elemCount;
                        } else {
                            if (elem.pageIndex >= firstPage + prevExPages) {
                                elem.pageIndex += pageDiff;
                            }
                        }
                    }
                }
            }

            // A second pass over this file's song pages clamps crop bounds and refreshes
            // annotation page sizes. It uses one PageSizeCalculator for every page.
            PageSizeCalculator sizeCalc = new PageSizeCalculator(null, null, context);
            for (int pageIndex = firstPage; pageIndex < prevEndIndex; ++pageIndex) {
                Anchor anchor = song.getAnchor(pageIndex);
                if (anchor == null) {
                    continue;
                }

                PointF pageSize;
                // Crop bounds are checked only for a cached file whose page is cropped. The page
                // size measured here is reused for the annotations of the same page.
                if (newState.isCached() && anchor.isCropped()) {
                    pageSize = sizeCalc.computePageSize(anchor, 0, 0, LocaleSettings.canRenderPdf());
                    if (pageSize == null) {
                        continue;
                    }
                    int width = (int) pageSize.x;
                    int height = (int) pageSize.y;
                    // reset crop edges that no longer fit on the page
                    Rect bounds = anchor.bounds;
                    // With a measured width of 600, a left edge of 598 or more resets to 0 and a
                    // right edge above 599 becomes 599; heights are handled the same way. Any such
                    // change sets sizeChanged, so the new state replaces the old one and the song
                    // is saved even when the page count did not change.
                    if (bounds.left >= width - 2) {
                        bounds.left = 0;
                        sizeChanged = true;
                    }
                    if (bounds.right > width - 1) {
                        bounds.right = width - 1;
                        sizeChanged = true;
                    }
                    if (bounds.top >= height - 2) {
                        bounds.top = 0;
                        sizeChanged = true;
                    }
                    if (bounds.bottom > height - 1) {
                        bounds.bottom = height - 1;
                        sizeChanged = true;
                    }
                } else {
                    pageSize = null;
                }

                // Stored annotation sizes are refreshed only for types 1, 0 and 4. Annotations
                // whose draw type is 0 are skipped.
                if (state.type == 1 || state.type == 0 || state.type == 4) {
                    boolean annotationTransaction = false;
                    // save the page width and height in the database for the annotations if it's changed
                    ArrayList<AnnotationGroup> aGroups = (ArrayList<AnnotationGroup>) anchor.annotations.groups;
                    for (AnnotationGroup group : aGroups) {
                        ArrayList<Annotation2> annotations = group.items;
                        for (Annotation2 annotation : annotations) {
                            if (annotation.getDrawType() == 0) {
                                continue;
                            }
                            // The page size is computed at most once per page, and only when the
                            // first annotation needs it. A null size ends the scan of the current
                            // group only; the next group tries again.
                            if (pageSize == null) {
                                pageSize = sizeCalc.computePageSize(anchor, 0, 0, LocaleSettings.canRenderPdf());
                                if (pageSize == null) {
                                    break;
                                }
                            }

                            // Sizes equal to within a precision of 4 are left alone, which avoids
                            // needless writes to the database.
                            if (AppUtils.equalsWithPrecision(annotation.pageWidth, pageSize.x, 4) &&
                                    AppUtils.equalsWithPrecision(annotation.pageHeight, pageSize.y, 4)) {
                                continue;
                            }
                            annotation.pageWidth = pageSize.x;
                            annotation.pageHeight = pageSize.y;
                            if (!inTransaction && !annotationTransaction) {
                                library.beginTransaction();
                                annotationTransaction = true;
                            }
                            library.saveAnnotation(annotation);
                        }
                    }
                    if (annotationTransaction) {
                        library.endTransaction(true);
                    }
                }
            }

            // On a change, the new state takes the old one's slot and every anchor of the file
            // points at it. Otherwise the old state keeps its slot, and only its file page count,
            // size and modification time are updated.
            if (sizeChanged) {
                // replace the file in the song
                files.set(stateIndex, newState);
                for (int pageIndex = firstPage; pageIndex < prevEndIndex; ++pageIndex) {
                    Anchor anchor = song.getAnchor(pageIndex);
                    if (anchor != null) {
                        anchor.documentState = newState;
                    }
                }
            } else if (library != null) {
                state.docPageCount = docPageCount;
                library.updateFileStats(state, newState.fileSize, newState.lastModified);
            }

            // A failed save posts a toast and skips touchSongModified. A successful save marks the
            // song as modified.
            if (library != null && sizeChanged) {
                if (!library.saveSong(song, song, true)) {
                    AppUtils.postToast(handler, context, context.getString(R.string.song_update_db_fail));
                } else {
                    library.touchSongModified(song);
                }
            }
            // release all native resources
            if (state.isDocumentValid()) {
                if (state.isRenderDocumentValid()) {
                    PdfRenderLibrary.releaseDocument(state);
                } else if (state.isPdfDocumentValid()) {
                    PdfLibrary.releaseDocument(state);
                }
            } else if (state.isDocxDocumentValid()) {
                BitmapUtils.releaseFor(state);
            }

            // The reader is refreshed only when it shows this very song object, has refreshPending
            // set and the size changed. ReaderRefreshTask is posted with code 8.
            if (contains && views.refreshPending) {
                if (sizeChanged) {
                    // update the UI
                    handler.post(new ReaderRefreshTask(views, 8));
                }
            }

            // return whether the page size has changed
            return sizeChanged;
        } else {
            // Same release as above for a state that was not found in the song.
            if (state.isDocumentValid()) {
                if (state.isRenderDocumentValid()) {
                    PdfRenderLibrary.releaseDocument(state);
                } else if (state.isPdfDocumentValid()) {
                    PdfLibrary.releaseDocument(state);
                }
            } else if (state.isDocxDocumentValid()) {
                BitmapUtils.releaseFor(state);
            }

            return false;
        }
    }

    /**
     * Replaces the file behind state with newFile and rebuilds the song's pages for it. When
     * saveSong is set the work runs in ModificationTask on a new thread and this method returns at
     * once. Otherwise it runs inline and signals the end by posting runOnComplete.
     */
    public static void applyFileModifications(Handler handler,
                                        Context context,
                                        SheetsApplication sheetsApp, Song song,
                                        PdfDocumentState state, String newFile,
                                        LoadRequest request, boolean saveSong,
                                        PageLayoutManager pageMgr, Runnable runOnComplete) {
        if (saveSong) {
            // The wait dialog cannot be cancelled, since the fifth argument to show is false. It
            // is passed to ModificationTask along with everything else.
            ProgressDialog dialog = ProgressDialog.show(context,
                    context.getString(R.string.processing_file_modifications_title),
                    context.getString(R.string.processing_file_modifications_msg), true, false);

            Runnable r = new ModificationTask(handler, context,
                    sheetsApp, song,
                    state, newFile, request,
                    pageMgr, runOnComplete, dialog);

            (new Thread(r)).start();
        } else {
            // Every native document and cached Document is closed first, so that the old file is
            // measured from a fresh open.
            if (LocaleSettings.canRenderPdf()) {
                PdfRenderLibrary.closeAllDocuments();
            } else {
                PdfLibrary.closeAllDocuments();
            }
            BitmapUtils.releaseAll();

            // remember the first page index for the state
            int firstPage = song.getFirstPageIndex(state);
            ArrayList<PdfDocumentState> songFiles = song.songFiles;
            ArrayList<ElementData> elements = song.elements;
            ArrayList<HighlightBox> lines = song.lineShapes;

            ArrayList<Anchor> anchors = song.anchors;

            // pageSizesA holds page sizes from the old file and pageSizesB those from the new one,
            // both keyed by source page number. Only cropped pages are recorded. Near the end the
            // two maps decide whether a crop is kept.
            SparseArray<PointF> pageSizesA = new SparseArray<>();
            SparseArray<PointF> pageSizesB = new SparseArray<>();
            // newType comes from the new path alone. It can still turn from 2 into 3 further down.
            int newType = FileEntry.getFileType(newFile);

            int prevExPages = state.getTextLength();
            TypedHolder rangeHolder = state.rangeHolder;

            // do a check to see if the song belongs to a setlist
            boolean contains = false;
            // contains is true only when the context is a HostActivity2 and the page manager's
            // setlist includes this song. It makes the method post SheetsAppTask at the end.
            if (context instanceof HostActivity2) {
                Setlist setlist = (Setlist) pageMgr.viewState.setlist;
                if (setlist != null) {
                    contains = setlist.songs.contains(song);
                }
            }

            // oldDocPages is the page count of the old file; comparing it with the new file's
            // count decides sizeChanged.
            int oldDocPages;
            if (state.type == 1) {
                PdfDocumentHandle doc = PdfDocumentHandle.findForSong(state);
                if (doc == null) {
                    doc = PdfDocumentHandle.findCached(state.path);
                    if (doc == null) {
                        doc = new PdfDocumentHandle();
                        int retVal = PdfDocumentHandle.open(context, doc, state.path, state.title, false, AppSettings.useCache);
                        if (retVal == -2) {
                            pageMgr.releaseNativeResources();
                            PdfDocumentHandle.open(context, doc, state.path, state.title, false, AppSettings.useCache);
                        }
                        // A failed open of the old file: -4 posts ModificationRetryTask with mode
                        // 0 and returns. If the file still exists, the method toasts, marks the
                        // request as failed and posts runOnComplete. If the file is gone, it
                        // carries on and oldDocPages falls back to prevExPages at 878.
                        if (!doc.isOpen()) {
                            if (doc.getErrorCode() == -4) {
                                handler.post(new ModificationRetryTask(request, state, handler, context,
                                        sheetsApp, song, newFile, pageMgr, runOnComplete, 0));
                                return;
                            } else if (state.getFile().exists()) {
                                AppUtils.postToast(handler, context, context.getString(R.string.fail_open_pdf,
                                        state.path));
                                request.succeeded = false;

                                if (runOnComplete != null) {
                                    handler.post(runOnComplete);
                                }
                                return;
                            }

                        } else {
                            doc.attachTo(state);
                        }
                    } else {
                        doc.attachTo(state);
                    }
                }
                if (doc.isOpen()) {
                    oldDocPages = doc.getPageCount();
                    // record the page sizes of the cropped pages in the current document
                    for (int pageIndex = firstPage; pageIndex < firstPage + prevExPages; ++pageIndex) {
                        Anchor anchor = song.getAnchor(pageIndex);
                        if (anchor == null) {
                            continue;
                        }
                        Rect bounds = anchor.bounds;
                        if (bounds == null || bounds.isEmpty()) {
                            continue;
                        }

                        int startIndex = rangeHolder.getPageAt(pageIndex);
                        if (pageSizesA.get(startIndex) == null) {
                            PointF tmpSize = new PointF();
                            if (doc.getPageSize(tmpSize, startIndex)) {
                                pageSizesA.append(startIndex, tmpSize);
                            }
                        }
                    }
                } else {
                    oldDocPages = prevExPages;
                }
            } else if (state.type == 4) {
                // For a Document file, -1 posts ModificationRetryTask with mode 1. Any other
                // failure ends the call only when the file still exists; otherwise processing goes
                // on.
                Document mDoc = state.docxDocument;
                if (mDoc == null) {
                    mDoc = BitmapUtils.getCachedDocx(state.path);
                    if (mDoc == null) {
                        mDoc = new Document();
                        int res = BitmapUtils.openDocx(context, mDoc, state.path, state.title);
                        if (res < 0) {
                            if (res == -1) {
                                handler.post(new ModificationRetryTask(request, state, handler, context,
                                        sheetsApp, song, newFile, pageMgr, runOnComplete, 1));
                                return;
                            } else if (state.getFile().exists()) {
                                AppUtils.postToast(handler, context, context.getString(R.string.fail_open_pdf,
                                        state.path));
                                request.succeeded = false;

                                if (runOnComplete != null) {
                                    handler.post(runOnComplete);
                                }
                                return;
                            }
                        } else {
                            state.setDocxDocument(mDoc);
                        }
                    } else {
                        state.setDocxDocument(mDoc);
                    }
                }
                if (mDoc.a > 0 || mDoc.a < -10) {
                    oldDocPages = mDoc.c();
                } else {
                    // When the check on the Document fails, the song's current page count for the
                    // file is used as the old count.
                    oldDocPages = prevExPages;
                }
            } else if (state.type == 0) {
                // For an image, the bitmap size is recorded only when the first anchor is cropped.
                // Only the bounds are decoded, and a size that cannot be read is stored as (0, 0).
                Rect bounds = song.getAnchor(0).bounds;
                if (bounds != null && !bounds.isEmpty()) {
                    // get the bitmap size
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    AppUtils.decodeBitmapOriented(state.path, opts);

                    PointF retVal = new PointF();
                    if (opts.outHeight != -1 && opts.outWidth != -1) {
                        retVal.x = opts.outWidth;
                        retVal.y = opts.outHeight;
                    }
                    pageSizesA.append(0, retVal);
                }
                oldDocPages = 1;
            } else if (state.type == 5) {
                oldDocPages = prevExPages;
            } else if (state.type == 2 || state.type == 3) {
                // Old text files are laid out again to count their pages, at the page manager's
                // zoom when there is one and at the global page scale otherwise. If the layout
                // fails, getTextLength is used instead.
                float zoomLevel = AppSettings.pageScale;
                if (pageMgr != null) {
                    zoomLevel = pageMgr.computeZoom(song, state);
                }

                SongRenderer worker;
                if (state.type == 2) {
                    worker = new SongRenderer(context, zoomLevel);
                } else {
                    worker = new ChordProRenderer(context, zoomLevel);
                }
                if (SongRenderer.setupLayout(sheetsApp.sheetView.getActivityContext(), worker, state, true, true)) {
                    oldDocPages = worker.pages.size();
                } else {
                    oldDocPages = state.getTextLength();
                }
            } else if (state.type == 11) {
                oldDocPages = state.getTextLength();
            } else {
                oldDocPages = 0;
            }

            PdfDocumentState copy;
            File file = new File(newFile);
            int docPageCount;

            // A type 5 file gets a docPageCount of 0 instead of one read from disk.
            if (newType != 5) {
                docPageCount = FileHelper.getDocumentPageCount(file);
            } else {
                docPageCount = 0;
            }
            int pageCountEx = 0;
            PdfDocumentHandle newDoc = null;
            Document newMsOfficeDoc = null;
            // The new PDF is taken from the cache or opened, with the same -2 retry as above. A
            // failure posts DocumentRetryTask with mode 0 for error -4, or else toasts and
            // completes. There is no file-exists fallthrough for the new file.
            if (newType == 1) {
                newDoc = PdfDocumentHandle.findCached(newFile);
                if (newDoc == null) {
                    newDoc = new PdfDocumentHandle();

                    int retVal = PdfDocumentHandle.open(context, newDoc, newFile, request.title, false, AppSettings.useCache);
                    if (retVal == -2) {
                        if (pageMgr != null) {
                            pageMgr.releaseNativeResources();
                        }
                        PdfDocumentHandle.open(context, newDoc, newFile, request.title, false, AppSettings.useCache);
                    }
                    if (!newDoc.isOpen()) {
                        if (newDoc.getErrorCode() == -4) {
                            handler.post(new DocumentRetryTask(context,
                                    request, handler, sheetsApp, song, state,
                                    newFile, pageMgr, runOnComplete, docPageCount, 0));
                            return;
                        } else {
                            AppUtils.postToast(handler, context, context.getString(R.string.fail_open_pdf,
                                    newFile));
                            request.succeeded = false;

                            if (runOnComplete != null) {
                                handler.post(runOnComplete);
                            }
                            return;
                        }
                    }
                }
                pageCountEx = newDoc.getPageCount();

                // record the page sizes of the cropped pages in the new document
                for (int pageIndex = firstPage; pageIndex < firstPage + prevExPages; ++pageIndex) {
                    Anchor anchor = song.getAnchor(pageIndex);
                    Rect bounds = anchor.bounds;
                    if (bounds == null || bounds.isEmpty()) {
                        continue;
                    }

                    int startIndex = rangeHolder.getPageAt(pageIndex);
                    if (pageSizesB.get(startIndex) == null && startIndex < pageCountEx) {
                        PointF pageSize = new PointF();
                        if (newDoc.getPageSize(pageSize, startIndex)) {
                            pageSizesB.append(startIndex, pageSize);
                        }
                    }
                }
            } else if (newType == 4) {
                // For a new Document, only a result from -10 to -1 counts as failure: -1 posts
                // DocumentRetryTask with mode 1, the rest toast and complete.
                newMsOfficeDoc = BitmapUtils.getCachedDocx(newFile);
                if (newMsOfficeDoc == null) {
                    newMsOfficeDoc = new Document();
                    int res = BitmapUtils.openDocx(context, newMsOfficeDoc, newFile, request.title);
                    if (res >= -10 && res < 0) {
                        if (res == -1) {
                            handler.post(new DocumentRetryTask(context,
                                    request, handler, sheetsApp, song, state,
                                    newFile, pageMgr, runOnComplete, docPageCount, 1));
                            return;
                        } else {
                            AppUtils.postToast(handler, context, context.getString(R.string.fail_open_pdf,
                                    newFile));
                            request.succeeded = false;

                            if (runOnComplete != null) {
                                handler.post(runOnComplete);
                            }
                            return;
                        }
                    }
                }
                pageCountEx = newMsOfficeDoc.c();
            } else if (newType != 5 && newType != 0) {
                // New types outside 0 to 5 and 11 fall through with pageCountEx left at 0.
                if (newType != 2 && newType != 3) {
                    if (newType == 11) {
                        // Type 11 is rendered into the cache directory at the preferred size.
                        // Padding is scaled by the page scale unless an override size is set. A
                        // null result or any error, including native ones, gives 0 pages.
                        String name = new File(newFile).getName();
                        try {
                            String tmpDir = FileHelper.getCacheDirectoryPath(context, false);
                            Point preferredSize = getPreferredSize(context);
                            float pageScale = 1;
                            if (AppFileTypes.overrideWidth <= 0 || AppFileTypes.overrideHeight <= 0) {
                                pageScale = AppSettings.pageScale;
                            }
                            ImageRenderFactory renderFactory = ImageRenderFactory.getInstance();
                            RenderResult result = renderFactory.render(context, tmpDir, newFile,
                                    name, preferredSize.x, preferredSize.y,
                                    AppFileTypes.paddingTop * pageScale, AppFileTypes.paddingRight * pageScale,
                                    AppFileTypes.paddingBottom * pageScale, AppFileTypes.paddingLeft * pageScale,
                                    AppFileTypes.paddingInner * pageScale,
                                    true, null, null, 0);
                            pageCountEx = result != null ? result.pageCount : 0;
                        } catch (Exception | ExceptionInInitializerError | UnsatisfiedLinkError exc) {
                            pageCountEx = 0;
                        }
                    }
                } else {
                    // A new text file is measured through a temporary state with range "1-1", a
                    // fresh format, the encoding from its MIME type and right-to-left detection.
                    // It is laid out at the song's page scale.
                    PdfDocumentState textState = new PdfDocumentState(newFile, 1, newType, "1-1",
                            file.length(), file.lastModified(), 0, docPageCount,
                            AppFileTypes.overrideWidth, AppFileTypes.overrideHeight);
                    textState.format = new SongSheet(-1);
                    final String mime = MimeTypeResolver.resolve(newFile);
                    if (mime != null) {
                        textState.format.encodingId = AppFileTypes.getEncodingId(mime);
                    }
                    SongSheet format = textState.format;
                    format.rtl = SongRenderer.isRtlFile(context, textState.path, format.encodingId);
                    float zoom = SheetsApplication.instance.getPageScale(song, textState);

                    SongRenderer worker;
                    if (newType == 2) {
                        worker = ChordProRenderer.createFromFile(context, textState.getFile(), textState.format.encodingId, zoom);
                    } else {
                        worker = new ChordProRenderer(context, zoom);
                    }
                    // When newType is 2 and createFromFile returns a ChordProRenderer, both the
                    // temporary state and newType become 3, so the new state built below is also
                    // type 3.
                    if (worker instanceof ChordProRenderer && newType == 2) {
                        textState.type = 3;
                        newType = 3;
                    }
                    if (AppFileTypes.autoRender) {
                        SongRenderer.render(context, textState, zoom);
                    }
                    // A failed text layout aborts and posts runOnComplete.
                    if (!SongRenderer.setupLayout(context, worker, textState, true, true)) {
                        request.succeeded = false;
                        AppUtils.postToast(handler, context, context.getString(R.string.text_document_failed,
                                newFile));
                        if (runOnComplete != null) {
                            handler.post(runOnComplete);
                        }
                        return;
                    }
                    pageCountEx = worker.pages.size();
                }
            } else {
                // Types 0 and 5 give one page. An image records its size in pageSizesB when the
                // first anchor is cropped, mirroring what was done for the old file.
                if (newType == 0) {
                    Rect bounds = song.getAnchor(0).bounds;
                    if (bounds != null && !bounds.isEmpty()) {
                        // get the bitmap size
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        AppUtils.decodeBitmapOriented(newFile, opts);

                        PointF retVal = new PointF();
                        if (opts.outHeight != -1 && opts.outWidth != -1) {
                            retVal.x = opts.outWidth;
                            retVal.y = opts.outHeight;
                        }
                        pageSizesB.append(0, retVal);
                    }
                }
                pageCountEx = 1;
            }

            // The highest source page in the old range is needed only when the page count changed,
            // so the scan is skipped otherwise.
            int oldMaxPageNumber = 0;
            if (oldDocPages != pageCountEx) {
                int textLength = state.getTextLength();
                for (int i = 0; i < textLength; ++i) {
                    int pageNumber = rangeHolder.getPageAt(i);
                    if (pageNumber > oldMaxPageNumber) {
                        oldMaxPageNumber = pageNumber;
                    }
                }
            }

            boolean sizeChanged = oldDocPages != pageCountEx;

            // check whether the range covered the whole document
            boolean fullRange = ((String) rangeHolder.lock).equals("1-" + oldDocPages)
                    || (oldDocPages == 1 && ((String) rangeHolder.lock).equals("1"));

            // reset the range when it covered the whole file or no longer fits the new file
            int stateIndex = songFiles.indexOf(state);
            String range;
            // The range is rebuilt as createDocRange(pageCountEx, "1-") when the count changed and
            // the old range reached the new count, or the title was modified, or the range covered
            // the whole file. A range of "1-10" on a 10-page file swapped for an 8-page file is
            // rebuilt this way; an unchanged count always keeps the old text.
            if (sizeChanged && (oldMaxPageNumber >= pageCountEx || state.isTitleModified() || fullRange)) {
                range = SongEditor.createDocRange(pageCountEx, "1-");
            } else {
                range = (String) rangeHolder.lock;
            }
            // Only text files and type 11 take the global override size, and only when both of its
            // values are positive; other types get -1.
            int exWidth = -1;
            int exHeight = -1;
            if ((newType == 2 || newType == 3 || newType == 11)
                    && AppFileTypes.overrideWidth > 0 && AppFileTypes.overrideHeight > 0) {
                exWidth = AppFileTypes.overrideWidth;
                exHeight = AppFileTypes.overrideHeight;
            }

            copy = new PdfDocumentState(newFile, 1,
                    newType, range,
                    file.length(), file.lastModified(),
                    pageCountEx, docPageCount,
                    exWidth, exHeight);

            // copy the format to the new state
            if (newType == 2 || newType == 3) {

                // A locked or read-only state keeps its format object. Otherwise a fresh format
                // gets the encoding of the new file and is rendered when autoRender is on.
                if (state.isLocked() || state.isReadOnly()) {
                    copy.format = state.format;
                } else {
                    copy.format = new SongSheet(-1);

                    // update the encoding id
                    final String mime = MimeTypeResolver.resolve(copy.path);
                    if (mime != null) {
                        copy.format.encodingId = AppFileTypes.getEncodingId(mime);
                    }

                    if (AppFileTypes.autoRender) {
                        SongRenderer.render(context, copy, SheetsApplication.instance.getPageScale(song, copy));
                    }
                }
            } else if (newType == 11) {
                // Type 11 keeps custom page bounds when the old state had them, and otherwise
                // starts with new bounds.
                if (state.hasCustomBounds()) {
                    copy.pageBounds = state.pageBounds;
                } else {
                    copy.pageBounds = new RenderState(-1);
                }
            } else if (song.isTextSong() && !song.isAbcSong()) {
                String[] args = {String.valueOf(song.id)};
                sheetsApp.database.db.delete("TextDisplaySettings", "SongId = ?", args);
            } else if (song.isAbcSong()) {
                String[] args = {String.valueOf(song.id)};
                sheetsApp.database.db.delete("AbcSettings", "SongId = ?", args);
            }
            // The new state takes the old one's slot before the anchors are rebuilt, because the
            // new anchors and the page loop below refer to it.
            songFiles.set(stateIndex, copy);

            copy.setTitle(request.title);
            if (newDoc != null) {
                newDoc.attachTo(copy);
            }
            if (newMsOfficeDoc != null) {
                copy.setDocxDocument(newMsOfficeDoc);
            }

            // endIndex is where the file's pages end under the new range. The growth and shrink
            // steps below use the same arithmetic as updatePages.
            int pageCount = copy.getTextLength();
            int endIndex = firstPage + pageCount;
            if (sizeChanged) {
                int pageDiff = pageCount - prevExPages;
                if (pageDiff != 0) {
                    // change the song page count
                    song.pageCount += pageDiff;

                    // Shrinking removes the anchor at endIndex once for every removed page and
                    // deletes its annotations through the database. Layers are not deleted, and
                    // text songs get the same treatment.
                    if (prevExPages > pageCount) {
                        for (int i = endIndex; i < firstPage + prevExPages; ++i) {
                            AnnotationGroup2 del = anchors.get(endIndex).annotations;
                            if (del != null) {
                                sheetsApp.database.deleteAnnotations(del);
                            }
                            anchors.remove(endIndex);
                        }
                    } else {
                        // Growing inserts anchors for the new file pages in ascending order. Each
                        // one has empty bounds and a single annotation group.
                        for (int i = prevExPages; i < prevExPages + pageDiff; ++i) {
                            int index = i + firstPage;
                            Anchor anchor = new Anchor(i, index);
                            anchor.bounds = new Rect(0, 0, 0, 0);
                            anchor.annotations = new AnnotationGroup2();
                            anchor.annotations.add(new AnnotationGroup(true, -1, anchor.pageNumber, SongRepository.layerLabel, 0));
                            anchor.documentState = copy;
                            anchor.songIndex = stateIndex;

                            anchors.add(index, anchor);
                        }
                    }

                    // shift the index of pages in the song
                    // after the current state by the pageDiff
                    int totalPageCount = anchors.size();
                    // Anchors after this file's pages are shifted by pageDiff, over the list
                    // length as it is after the change.
                    for (int i = endIndex; i < totalPageCount; ++i) {
                        Anchor anchor = anchors.get(i);
                        anchor.pageNumber += pageDiff;
                        if (anchor.annotation != null) {
                            anchor.annotation.pageIndex += pageDiff;
                        }
                    }

                    // update the highlights outside the range
                    int lineCount = lines.size();
                    // Highlights on removed pages are dropped, and those at or beyond the old end
                    // of the file move by pageDiff, as in updatePages.
                    for (int i = 0; i < lineCount; ++i) {
                        HighlightBox b = lines.get(i);
                        if (prevExPages > pageCount) {
                            // special check for highlights that exist on any pages
                            // that were deleted
                            if (b.startPage >= endIndex && b.startPage < firstPage + prevExPages) {
                                lines.remove(i--);
                                --lineCount;
                                continue;
                            }
                            if (b.endPage >= endIndex && b.endPage < firstPage + prevExPages) {
                                lines.remove(i--);
                                --lineCount;
                                continue;
                            }
                        }
                        // if the box is shown after the pages that have
                        // been added/removed, remap them to the new spot
                        if (b.startPage >= firstPage + prevExPages) {
                            b.startPage += pageDiff;
                        }
                        if (b.endPage >= firstPage + prevExPages) {
                            b.endPage += pageDiff;
                        }
                    }

                    // update the elements outside the range
                    int elemCount = elements.size();
                    // Elements are handled like the highlights.
                    for (int i = 0; i < elemCount; ++i) {
                        ElementData elem = elements.get(i);
                        if (prevExPages > pageCount && elem.pageIndex >= endIndex && elem.pageIndex < firstPage + prevExPages) {
                            elements.remove(i--);
                            --elemCount;
                        } else {
                            if (elem.pageIndex >= firstPage + prevExPages) {
                                elem.pageIndex += pageDiff;
                            }
                        }
                    }
                }
            }

            // update the song pages with the new file
            PointF pageSize = new PointF();
            // minBorderSpace is only used by smart crop, which replaces it with 8
            // density-independent pixels rounded to whole pixels. The renderer and size calculator
            // are created on first use and then shared across pages.
            int minBorderSpace = 10;
            SongPageRenderer bmpView = null;
            PageSizeCalculator pageSizeCalc = null;
            SongRepository db = sheetsApp.database;

            // Every page of the file is pointed at the new state. A file that is not cached loses
            // its crop.
            for (int pageIndex = firstPage; pageIndex < endIndex; ++pageIndex) {
                Anchor anchor = anchors.get(pageIndex);

                anchor.documentState = copy;

                if (!copy.isCached()) {
                    anchor.bounds = new Rect(0, 0, 0, 0);
                } else {
                    // With smart crop, each page is rendered and trimmed with a margin of
                    // minBorderSpace. The bitmap is recycled after use.
                    if (request.smartCrop) {
                        if (bmpView == null) {
                            // try to render a page of the document
                            int minBorder = 8;
                            bmpView = new SongPageRenderer(context);
                            float density = context.getResources().getDisplayMetrics().density;
                            minBorderSpace = (int) (minBorder * density + 0.5f);
                        }
                        Bitmap temp = bmpView.renderPage(song, copy, pageIndex, pageSize);

                        anchor.bounds = BitmapTrimmer.computeTrimRect(temp, minBorderSpace, true);

                        anchor.bounds.left /= pageSize.x;
                        anchor.bounds.top /= pageSize.y;
                        anchor.bounds.right /= pageSize.x;
                        anchor.bounds.bottom /= pageSize.y;

                        if (temp != null) {
                            temp.recycle();
                        }
                    } else {
                        // keep the crop only for pages whose size did not change
                        int startPage = copy.rangeHolder.getPageAt(pageIndex);
                        PointF ex1 = pageSizesA.get(startPage);
                        PointF ex2 = pageSizesB.get(startPage);
                        if (ex1 == null || !ex1.equals(ex2)) {
                            anchor.bounds = new Rect(0, 0, 0, 0);
                        }
                    }
                }

                // if the page size has changed, we have to update the dimensions
                if (newType == 1 || newType == 0 || newType == 4) {
                    if (pageSizeCalc == null) {
                        pageSizeCalc = new PageSizeCalculator(null, null, context);
                    }
                    PointF docSize = pageSizeCalc.computePageSize(anchor, 0, 0, LocaleSettings.canRenderPdf());
                    if (docSize != null) {
                        boolean annotationsModified = false;
                        // save the page width and height in the database for the annotations
                        ArrayList<AnnotationGroup> aGroups = (ArrayList<AnnotationGroup>) anchor.annotations.groups;
                        for (AnnotationGroup group : aGroups) {
                            ArrayList<Annotation2> annotations = group.items;
                            for (Annotation2 annotation : annotations) {
                                if (annotation.getDrawType() == 0) {
                                    continue;
                                }

                                if (AppUtils.equalsWithPrecision(annotation.pageWidth, docSize.x, 4) &&
                                        AppUtils.equalsWithPrecision(annotation.pageHeight, docSize.y, 4)) {
                                    continue;
                                }
                                annotation.pageWidth = docSize.x;
                                annotation.pageHeight = docSize.y;
                                if (!annotationsModified) {
                                    db.beginTransaction();
                                    annotationsModified = true;
                                }
                                db.saveAnnotation(annotation);
                            }
                        }
                        if (annotationsModified) {
                            db.endTransaction(true);
                        }
                    }
                }
            }

            // The renderer used for smart crop is released once every page is done.
            if (bmpView != null) {
                bmpView.releaseDocuments();
            }

            // now update the database page data
            if (!sheetsApp.database.saveSong(song, song, false)) {
                AppUtils.postToast(handler, context, context.getString(R.string.song_update_db_fail));
            }
            sheetsApp.database.touchSongModified(song);

            // now clean up the native resources
            if (LocaleSettings.canRenderPdf()) {
                PdfRenderLibrary.closeAllDocuments();
            } else {
                PdfLibrary.closeAllDocuments();
            }
            BitmapUtils.releaseAll();
            if (newDoc != null) {
                // release the native document of the new state
                copy.releasePdfDocument(true);
            }
            if (newMsOfficeDoc != null) {
                copy.docxState = -3;
                if (copy.docxDocument != null) {
                    BitmapUtils.attachTo(copy);
                    copy.docxDocument = null;
                }
            }

            // SheetsAppTask with code 2 is posted only when the song belongs to the page manager's
            // setlist. runOnComplete is posted last, after it.
            if (contains) {
                handler.post(new SheetsAppTask(sheetsApp, 2));
            }
            if (runOnComplete != null) {
                handler.post(runOnComplete);
            }
        }
    }

}
