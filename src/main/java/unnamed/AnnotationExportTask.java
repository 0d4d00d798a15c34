/*
 * Writes the current song's annotations into its files on a background thread while a progress
 * dialog is shown. doInBackground works on a copy of the song. It backs up each non-embedded file
 * to the cache directory, writes PDFs page by page through the Document API, and hands other kinds
 * to PdfPageExporter. If host.fontSizeChanged was set it then restores the backups; otherwise it
 * commits the copy, deletes the exported annotations from the database and saves the song.
 * onPostExecute closes the dialog, clears the host's flags and reloads the song at startPage.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.SparseIntArray;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class AnnotationExportTask extends AsyncTask {
    public final AnnotationEditor host;
    /**
     * 0 writes a single page's annotations, 2 covers every file, and other values cover the one
     * file at index. It also selects which annotations are deleted from the database afterwards;
     * negative values delete the whole song's annotations, like 2.
     */
    public final int mode;
    /**
     * Passed to copy.getFile and copy.getAnchor to pick the file and page, to exportEntry, and to
     * loadSong on completion.
     */
    public final int index;
    /**
     * Sets options.keepRotation, and for images resets the first page's rotation to 0 after
     * export.
     */
    public final boolean removeAnnotations;
    /**
     * Sets options.rebuildStructure and requires each PDF's stored id to match the opened document
     * before that PDF is written directly.
     */
    public final boolean verifyDocId;
    /**
     * Sets options.autoCrop and clears the bounds of an exported image's first page.
     */
    public final boolean flattenAnnotations;
    /**
     * Used in onPostExecute to find the song's position in the setlist, and passed to the
     * completion callback.
     */
    public final int startPage;
    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    public ProgressDialog progressDialog;

    public AnnotationExportTask(AnnotationEditor editor, int mode, boolean verifyDocId, int startPage, int index, boolean flattenAnnotations, boolean removeAnnotations) {
        this.mode = mode;
        this.verifyDocId = verifyDocId;
        this.startPage = startPage;
        this.index = index;
        this.flattenAnnotations = flattenAnnotations;
        this.removeAnnotations = removeAnnotations;
        this.host = editor;
    }

    @Override
    public final void onPreExecute() {
        Context ctx = host.getActivityContext();
        // Indeterminate and cancelable, with a cancel listener built from this task; touches
        // outside are disabled on the next line.
        progressDialog = ProgressDialog.show(ctx, ctx.getString(R.string.writingToFileTitle), ctx.getString(R.string.writingToFileMsg), true, true, new DialogExtensionsKt(this, 1));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        SheetsApplication app = host.activity;
        HostActivity activity = host.getActivityContext();
        ReaderController documentModel = host.documentModel2;
        PlaybackState playbackState = documentModel.viewState;
        Song song = playbackState.currentSong;
        ArrayList files = new ArrayList();
        // All changes go to this copy, and song only receives them at the end of a run that was
        // neither aborted nor stopped early, so the in-memory song is otherwise left as it was.
        Song copy = new Song();
        copy.copyFrom(song, false);
        // mode 2 exports every file of the song; any other mode exports only the file at index.
        if (mode == 2) {
            files.addAll(copy.files);
        } else {
            files.add(copy.getFile(index));
        }
        PdfPageExporter exporter = new PdfPageExporter(activity, new ViewAction(host, 2));

        // With SD card access through its document URI, the card's root document and path reach
        // the exporter; otherwise it writes without them.
        if (StoragePaths.useSdCardUri) {
            DriveConfig encryptionKey = StoragePaths.sdCardDocument;
            if (encryptionKey != null) {
                String password = StoragePaths.sdCardRoot;
                exporter.cipherKey = encryptionKey;
                exporter.password = password;
                exporter.encrypted = true;
            }
        }

        ExportOptions options = new ExportOptions();
        options.annotations = true;
        options.rebuildStructure = verifyDocId;
        options.autoCrop = flattenAnnotations;
        options.keepRotation = removeAnnotations;
        options.writeBack = false;
        exporter.options = options;
        // Back up each non-embedded file so it can be restored if the task is aborted
        ArrayList backupFiles = new ArrayList();
        String cacheDir = FileHelper.getCacheDirectoryPath(activity, false);
        // backupFiles stays aligned with files by position, since embedded files and failed copies
        // add null. The restore loop relies on this to pair entry i with files.get(i).
        Iterator iterator = files.iterator();
        while (iterator.hasNext()) {
            PdfDocumentState songFile = (PdfDocumentState) iterator.next();
            if (!songFile.isEmbedded()) {
                File tempFile = new File(new StringBuilder().append(cacheDir).append("/").append(songFile.getName()).toString());
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                try {
                    FileHelper.copyFile(songFile.path, tempFile.getAbsolutePath());
                    backupFiles.add(tempFile);
                } catch (Exception e) {
                    backupFiles.add(null);
                }
            } else {
                backupFiles.add(null);
            }
        }
        iterator = files.iterator();
        while (iterator.hasNext()) {
            PdfDocumentState songFile = (PdfDocumentState) iterator.next();
            // The abort flag is checked before each file; breaking here skips the remaining files
            // and goes to the restore branch below.
            if (host.fontSizeChanged) break;
            // A missing non-embedded file ends the task at once, skipping both the restore and the
            // database update.
            if (!songFile.isEmbedded() && !songFile.getFile().exists()) {
                AppUtils.showMessageOnUiThread(activity, activity.getString(R.string.file_does_not_exist, songFile.path));
                return null;
            }
            if (songFile.isPdf()) {
                Document doc = null;
                boolean isDocx = FileOpener.isPathUnderDocumentRoot(songFile.path);
                // Files under the storage-access root are never taken from the open documents. They
                // are loaded from a cache copy that is written
                // back after saving.
                if (!isDocx) {
                    // Reuses a document that is already open for this path, so the write goes
                    // through that instance.
                    doc = PdfLibrary.findOpenDocument(songFile.path);
                }
                File file = null;
                // Otherwise a new Document is opened. A copy or open failure reports the file and
                // uses continue, skipping both the direct write and the exporter for that file.
                if (doc == null) {
                    doc = new Document();
                    if (isDocx) {
                        file = new File(FileHelper.getCacheDirectory(activity, false), songFile.getName());
                        try {
                            FileHelper.copyFile(songFile.path, file.getAbsolutePath());
                        } catch (Exception ex) {
                            AppUtils.showMessageOnUiThread(activity, activity.getString(R.string.unable_to_load_file, songFile.path));
                            continue;
                        }
                        // openDocument reports failure with a negative return value.
                        if (PdfLibrary.openDocument(activity, doc, file.getAbsolutePath(), songFile.password, true, AppSettings.settings) < 0) {
                            AppUtils.showMessageOnUiThread(activity, activity.getString(R.string.unable_to_load_file, songFile.path));
                            continue;
                        }
                    } else if (PdfLibrary.openDocument(activity, doc, songFile.path, songFile.password, true, AppSettings.settings) < 0) {
                        AppUtils.showMessageOnUiThread(activity, activity.getString(R.string.unable_to_load_file, songFile.path));
                        continue;
                    }
                }
                // With verifyDocId, textBuffer.secondary must read "1-" followed by doc.c(); for
                // example, if doc.c() yields 7 the expected text is "1-7". Without verifyDocId
                // every opened document passes.
                boolean validDoc = !verifyDocId || ((String) songFile.textBuffer.secondary).equals("1-" + doc.c());
                // A mismatch releases the document without writing, and the file falls through to
                // the permission check and exporter below.
                if (!validDoc) {
                    PdfLibrary.releaseDocument(doc);
                } else {
                    // Attached while writing so the loop below can find this file's pages by
                    // comparing pdfDocument with doc; it is detached again after saving.
                    songFile.setPdfDocument(doc);
                    // mode 0 writes only the page of the anchor at index, whose filePage is mapped
                    // through the file's textBuffer to the PDF page index.
                    if (mode == 0) {
                        PageWriter writer = new PageWriter(doc);
                        Anchor anchor = copy.getAnchor(index);
                        PdfDocumentState songFile2 = copy.getFile(index);
                        int pageIndex = songFile2.textBuffer.getPage(anchor.filePage);
                        doc.s(pageIndex);
                        writer.exportAnnotations(copy, index, pageIndex, doc.q(pageIndex), (Page) null, false);
                    } else {
                        // Otherwise walks every file of the copy. globalPageIndex counts the pages
                        // of earlier files, so page j of this file uses anchor globalPageIndex +
                        // j; if the first file has 3 pages and this document is the second file,
                        // its page 0 uses anchor 3.
                        int globalPageIndex = 0;
                        // fileIndex advances like globalPageIndex but only for pages that load.
                        // exportAnnotations therefore receives fileIndex - 1, which equals
                        // globalPageIndex + j until a page returns null and lags after that.
                        int fileIndex = 0;
                        PageWriter writer = new PageWriter(doc);
                        for (Object item : copy.files) {
                            PdfDocumentState fileState = (PdfDocumentState) item;
                            int pageCount = fileState.getTextLength();
                            if (fileState.pdfDocument != doc) {
                                fileIndex += pageCount;
                                globalPageIndex += pageCount;
                            } else {
                                for (int j = 0; j < pageCount; j++) {
                                    int pageIdx = fileState.textBuffer.getPage(j);
                                    Page pdfPage = doc.o(pageIdx);
                                    SparseIntArray ht = doc.d;
                                    if (pdfPage != null) {
                                        pdfPage.Q();
                                        Anchor anchor = (Anchor) copy.anchors.get(globalPageIndex + j);
                                        // If the value doc.d holds for pageIdx differs from the
                                        // anchor's rotation, H is called with that rotation before
                                        // writing; afterwards H is called with 0 whenever the held
                                        // value is non-zero.
                                        if (ht.get(pageIdx) != anchor.rotation) {
                                            doc.H(pdfPage, pageIdx, anchor.rotation);
                                        }
                                        fileIndex++;
                                        doc.s(pageIdx);
                                        writer.exportAnnotations(copy, fileIndex - 1, pageIdx, doc.q(pageIdx), pdfPage, false);
                                        if (ht.get(pageIdx) != 0) {
                                            doc.H(pdfPage, pageIdx, 0);
                                        }
                                        pdfPage.M();
                                    }
                                }
                                globalPageIndex += pageCount;
                            }
                        }
                    }
                    // success starts as the result of doc.E(); the document is released and
                    // detached from the file whether or not that call succeeded.
                    boolean success = doc.E();
                    PdfLibrary.releaseDocument(doc);
                    songFile.setPdfDocument((Document) null);
                    if (isDocx) {
                        File outputFile = new File(songFile.path);
                        // The original is deleted before the cached copy is copied back to its
                        // path.
                        FileOpener.deleteFile(outputFile, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
                        // For those files, success also requires uploading the cached copy back to the
                        // original path. The cached copy is deleted either way.
                        success = success & FileOpener.copyToDocument(activity, file, outputFile, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
                        file.delete();
                    }
                    // A PDF written successfully moves on to the next file here, so the checks and
                    // exporter below only see non-PDF files and PDFs that failed the id check.
                    if (success) continue;
                    AppUtils.showMessageOnUiThread(activity, activity.getString(R.string.share_file_failure, songFile.path));
                    return null;
                }
            }
            if (!songFile.isEmbedded()) {
                File parent = songFile.getFile().getParentFile();
                // A non-embedded file needs a writable parent directory; otherwise the task stops
                // with a failure message.
                if (!FileOpener.canWriteToDirectory(parent, null, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot)) {
                    AppUtils.showMessageOnUiThread(activity, activity.getString(R.string.share_file_failure, songFile.path));
                    return null;
                }
            }
            // Other files are exported by kind: split files and documents go through their page
            // exporters, and everything else through exportEntry with index. Any false result ends
            // the task with an error message.
            if (songFile.isSplit()) {
                if (!exporter.exportSheetPages(copy, songFile, mode, null, true, null)) {
                    AppUtils.showMessageOnUiThread(activity, activity.getString(R.string.errorExportingAnnotations));
                    return null;
                }
            } else if (songFile.isDocx()) {
                if (!exporter.exportDocumentPages(copy, songFile, mode, null, true, null)) {
                    AppUtils.showMessageOnUiThread(activity, activity.getString(R.string.errorExportingAnnotations));
                    return null;
                }
            } else if (!exporter.exportEntry(copy, songFile, mode, index, null)) {
                AppUtils.showMessageOnUiThread(activity, activity.getString(R.string.errorExportingAnnotations));
                return null;
            } else if (songFile.isImage()) {
                // After an image is exported, the anchor of its first page is adjusted.
                // flattenAnnotations gives it empty bounds. removeAnnotations with a non-zero
                // rotation rotates the bounds back by -rotation within the page size, skipped when
                // flattened or when the size is null, and then resets rotation to 0.
                Anchor anchor = copy.getAnchor(copy.getFirstPageIndex(songFile));
                if (flattenAnnotations) {
                    anchor.bounds = new Rect();
                }
                if (removeAnnotations && anchor.rotation != 0) {
                    if (!flattenAnnotations) {
                        PointF pageSize = documentModel.getPageSize(song, anchor);
                        if (pageSize != null) {
                            anchor.bounds = DisplayUtils.rotateRect(anchor.bounds, (int) pageSize.x, (int) pageSize.y, -anchor.rotation);
                        }
                    }
                    anchor.rotation = 0;
                }
            }
        }
        if (host.fontSizeChanged) {
            // Aborted: restore the backed-up files
            int i = 0;
            // Null entries are skipped. Each original is deleted and its backup copied back,
            // through copyFileInRoot when canWriteDirectly allows it and by path otherwise. A
            // failure on one file is ignored and the loop moves on.
            for (Object item : backupFiles) {
                File backupFile = (File) item;
                if (backupFile != null) {
                    try {
                        File outputFile = ((PdfDocumentState) files.get(i)).getFile();
                        FileOpener.deleteFile(outputFile, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
                        if (FileOpener.canWriteDirectly(outputFile)) {
                            FileOpener.copyFileInRoot(activity, backupFile, outputFile);
                        } else {
                            FileHelper.copyFile(backupFile.getAbsolutePath(), ((PdfDocumentState) files.get(i)).path);
                        }
                    } catch (Exception ex) {
                    }
                }
                i++;
            }
        } else {
            // Completed run: the backups are deleted and the copy's changes are copied into the
            // live song before its annotations are removed from the database.
            for (Object item : backupFiles) {
                File backupFile = (File) item;
                if (backupFile != null) {
                    backupFile.delete();
                }
            }
            song.copyFrom(copy, false);
            // mode 0 clears only the page at index, deleting its database rows when it has layers.
            if (mode == 0) {
                Anchor anchor = song.getAnchor(index);
                if (anchor.annotations != null && anchor.annotations.layers.size() > 0) {
                    app.database.deleteAnnotations(anchor.annotations);
                }
                if (anchor.annotations != null) {
                    anchor.annotations.clear();
                }
            } else if (mode == 1) {
                // mode 1 clears every page of the single exported file inside one transaction; for
                // example, firstPage 4 with 3 pages clears anchors 4, 5 and 6. If anything throws,
                // the transaction ends with false and an error is shown, but the song is still
                // saved below.
                int firstPage = copy.getFirstPageIndex((PdfDocumentState) files.get(0));
                int pageCount = ((PdfDocumentState) files.get(0)).getTextLength();
                try {
                    app.database.beginTransaction();
                    for (int i = firstPage; i < firstPage + pageCount; i++) {
                        Anchor anchor = song.getAnchor(i);
                        if (anchor.annotations != null && anchor.annotations.layers.size() > 0) {
                            app.database.removeAnnotations(anchor.annotations, true);
                        }
                        if (anchor.annotations != null) {
                            anchor.annotations.clear();
                        }
                    }
                    app.database.endTransactionSafely(true);
                } catch (Exception ex) {
                    app.database.endTransactionSafely(false);
                    AppUtils.showMessageOnUiThread(activity, activity.getString(R.string.errorExportingAnnotations));
                }
            } else if (mode == 2 || mode < 0) {
                // mode 2 and negative modes delete all of the song's annotations by its id and
                // then clear every anchor in memory.
                app.database.deleteSongAnnotations(song, new String[]{String.valueOf(song.id)}, false);
                for (Object item : song.anchors) {
                    Anchor anchor = (Anchor) item;
                    if (anchor.annotations != null) {
                        anchor.annotations.clear();
                    }
                }
            }
            // Saves the song's relations and marks it modified. If the database returns a
            // different Song instance for this id, the changes are copied into it so both agree.
            app.database.saveSongRelations(song, song, false);
            app.database.touchSongModified(song);
            Song dbSong = app.database.getSong(song.id);
            if (dbSong != song) {
                dbSong.copyFrom(song, false);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        AppUtils.dismissDialogSafely(progressDialog);
        // The abort flag and lastTouchTime are reset so the next run starts clear.
        host.fontSizeChanged = false;
        host.lastTouchTime = 0;
        ReaderController playbackManager = host.documentModel2;
        // The callback is placed on the controller before loadSong reloads the song containing
        // startPage, with index passed through.
        playbackManager.pendingCallback = new ErrorDialogTask(startPage, 0, this);
        PlaybackState playbackState = playbackManager.viewState;
        playbackManager.loadSong((Setlist) playbackState.setlist, playbackState.getSongIndex(startPage), index);
    }
}
