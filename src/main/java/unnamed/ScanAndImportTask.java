/*
 * Imports a batch of songs in the background while a progress dialog is shown. For each pending
 * song it posts a track-load task, gathers audio file details, moves each document to its resolved
 * path, and can measure content bounds on anchor pages. It then inserts the song into the
 * database, records it as recent and adds it to any setlists grouped under it. Audio files and
 * documents that share a path with an earlier item reuse that item's data instead of being
 * processed again. Afterwards the dialog is dismissed, pages are reloaded, and the imported songs
 * can be opened for editing.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class ScanAndImportTask extends AsyncTask {
    /**
     * The controller is held weakly, and every phase gives up once it is gone. The Handler is
     * bound to the thread that constructs the task, which is where posted track-load tasks run.
     */
    public ScanAndImportTask(ImportHelper importController, ProgressDialog progressDialog, ArrayList arrayList, HashMap map) {
        results = new ArrayList();
        activityRef = new WeakReference(importController);
        this.progressDialog = progressDialog;
        pending = arrayList;
        groupedItems = map;
        handler = new Handler();
    }

    @Override
    public final Object doInBackground(Object[] array) {
        // A cleared controller or context ends the import early with FALSE before anything is
        // touched.
        ImportHelper controller = (ImportHelper) activityRef.get();
        if (controller == null) {
            return Boolean.FALSE;
        }
        Reference contextRef = controller.contextRef;
        SheetsApplication app = controller.app;
        SongPageRenderer renderer = controller.renderer;
        Context context = (Context) contextRef.get();
        if (context == null) {
            return Boolean.FALSE;
        }
        try {
            // These maps last for the whole batch and are keyed by original path, so a file shared
            // by several songs is scanned or moved once; later songs copy the stored item's
            // fields.
            HashMap audioByPath = new HashMap();
            HashMap documentsByPath = new HashMap();
            ArrayList pending = this.pending;
            int count = pending.size();
            int i = 0;
            do {
                if (i >= count) {
                    return Boolean.TRUE;
                }
                Song song = (Song) pending.get(i);
                i++;
                // Posted to the handler's thread; the background loop does not wait for it to run.
                handler.post(new TrackLoadTask(this, context, song, 8));
                if (song.audioFiles.size() > 0) {
                    ArrayList audioFiles = song.audioFiles;
                    int audioCount = audioFiles.size();
                    int j = 0;
                    while (j < audioCount) {
                        AudioFile audioFile = (AudioFile) audioFiles.get(j);
                        j++;
                        // Cancellation is checked for each audio file; returning FALSE here skips
                        // the database insert for the current song, while songs inserted earlier
                        // stay.
                        if (controller.cancelled) {
                            return Boolean.FALSE;
                        }
                        controller.currentFile = audioFile;
                        AudioFile existing = (AudioFile) audioByPath.get(audioFile.path);
                        if (existing == null) {
                            // The file hash is only computed when none is known and the file
                            // exists; otherwise it stays 0.
                            if (audioFile.fileHash == 0) {
                                File file = audioFile.getFile();
                                if (file.exists()) {
                                    audioFile.fileHash = FileHelper.getDocumentPageCount(file);
                                }
                            }
                            // The scan runs even when the file is missing, and the item is
                            // recorded so that later items with the same path take the reuse
                            // branch.
                            controller.scanFile(audioFile.getFile());
                            audioByPath.put(audioFile.path, audioFile);
                        } else {
                            // Reuse what was already gathered for the same path.
                            audioFile.fullDuration = existing.fullDuration;
                            audioFile.setPath(existing.path);
                            audioFile.startPos = existing.startPos;
                            audioFile.endPos = existing.endPos;
                            audioFile.artist = existing.artist;
                            audioFile.title = existing.title;
                            audioFile.fileSize = existing.fileSize;
                            audioFile.lastModified = existing.lastModified;
                            audioFile.fileHash = existing.fileHash;
                        }
                    }
                }
                ArrayList documents = song.files;
                int documentCount = documents.size();
                int k = 0;
                while (k < documentCount) {
                    PdfDocumentState document = (PdfDocumentState) documents.get(k);
                    k++;
                    String path = document.path;
                    PdfDocumentState existing = (PdfDocumentState) documentsByPath.get(path);
                    if (existing == null) {
                        String folder = song.folder;
                        // An empty resolved path means the document stays where it is.
                        String target = controller.resolvePath(folder, path, controller.defaultPath(path), false, false);
                        if (target.equals("")) {
                            target = path;
                        }
                        if (controller.cancelled) {
                            return Boolean.FALSE;
                        }
                        // A move or copy happens only when the resolved path differs from the
                        // current one, keepOriginal is off, and copy-on-import is off or the copy
                        // mode is non-zero.
                        if ((!controller.copyOnImport || controller.copyMode != 0) && !controller.keepOriginal
                                && target.length() > 0 && !path.equals(target)) {
                            try {
                                // Targets outside the document root are moved; targets inside it
                                // are copied through the context, and a failed copy or any
                                // exception leaves the document at its old path.
                                if (!FileOpener.isPathUnderDocumentRoot(target)) {
                                    FileHelper.moveFile(path, target);
                                } else if (!FileOpener.copyFileInRoot((Context) contextRef.get(), new File(path), new File(target))) {
                                    target = path;
                                }
                            } catch (Exception localIOException) {
                                target = path;
                            }
                        }
                        if (controller.cancelled) {
                            return Boolean.FALSE;
                        }
                        // The map is keyed by the original path while the document now carries the
                        // target, so duplicates pick up the moved path.
                        document.setPath(target);
                        documentsByPath.put(path, document);
                    } else {
                        // A duplicate takes the first document's final path, size, modification
                        // time and password instead of being moved again.
                        document.setPath(existing.path);
                        document.fileSize = existing.fileSize;
                        document.lastModified = existing.lastModified;
                        document.setPassword(existing.password);
                    }
                    if (controller.renderThumbnails) {
                        PointF scale = new PointF();
                        int anchorCount = song.anchors.size();
                        // Cancellation only stops this loop; the check after the document loop
                        // then ends the task.
                        for (int p = 0; p < anchorCount; p++) {
                            Anchor anchor = (Anchor) song.anchors.get(p);
                            if (controller.cancelled) {
                                break;
                            }
                            Bitmap bitmap = renderer.renderPage(song, anchor.file, p, scale);
                            // The margin is ten times the controller's density, rounded to the
                            // nearest int: a density of 2.75 gives (int)(27.5 + 0.5) = 28.
                            Rect bounds = BitmapUtils.findContentBounds(bitmap, (int) (controller.density * 10.0F + 0.5F), true);
                            anchor.bounds = bounds;
                            // Scale the measured bounds back by the render scale.
                            float left = bounds.left;
                            // All four edges are divided by scale.x, so with x = 2 a left edge of
                            // 300 becomes 150. The Rect was already stored on the anchor, so the
                            // anchor keeps the scaled values.
                            float x = scale.x;
                            bounds.left = (int) (left / x);
                            bounds.top = (int) (bounds.top / x);
                            bounds.right = (int) (bounds.right / x);
                            bounds.bottom = (int) (bounds.bottom / x);
                            // Recycling frees the pixel memory at once, since a new bitmap is
                            // rendered for each anchor.
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }
                    }
                }
                // A cancel seen here drops the current song before it is inserted.
                if (controller.cancelled) {
                    return Boolean.FALSE;
                }
                // The numeric arguments pick the item kind for each lookup and must match what
                // insertSong expects.
                Song created = app.database.insertSong(controller.lookupItems(song.books, AlbumListItem.COLUMNS, 3),
                        controller.lookupItems(song.artists, Artist.COLUMNS, 2),
                        controller.lookupItems(song.genres, GenreItem.COLUMNS, 4),
                        controller.lookupItems(song.composers, ComposerItem.COLUMNS, 8),
                        controller.lookupItems(song.customGroups, CustomGroupItem.COLUMNS, 7),
                        controller.lookupItems(song.keys, Key.COLUMNS, 5),
                        song.files, song.audioFiles, song.anchors,
                        controller.lookupItems(song.signatures, SignatureItem.COLUMNS, 9),
                        controller.lookupItems(song.sourceTypes, SourceType.COLUMNS, 6),
                        controller.lookupItems(song.years, Year.COLUMNS, 10),
                        controller.lookupItems(song.collections, CollectionItem.COLUMNS, 1), song);
                // A null result means nothing was stored, and the song then stays out of results,
                // recents and setlists.
                if (created != null) {
                    results.add(created);
                    app.database.addRecent(new RecentItem(-1, created));
                    HashMap groupedItems = this.groupedItems;
                    if (groupedItems != null) {
                        ArrayList localArrayList = (ArrayList) groupedItems.get(song);
                        if (localArrayList != null) {
                            int setlistCount = localArrayList.size();
                            int m = 0;
                            while (m < setlistCount) {
                                Setlist setlist = (Setlist) localArrayList.get(m);
                                m++;
                                // Each setlist is matched by name, first as a group and then as a
                                // setlist; a name that matches neither is skipped.
                                SortableSongList list = app.database.findGroup(Setlist.COLUMNS, setlist.name, 0);
                                if (list == null) {
                                    list = app.database.findSetlistByName(setlist.name);
                                }
                                if (list != null) {
                                    app.database.insertSongItem(list, created, true);
                                }
                            }
                        }
                    }
                }
            } while (!controller.cancelled);
            // Reached when cancelled is set after a song has finished, which ends the do-while
            // loop.
            return Boolean.FALSE;
        } catch (Exception localException) {
            return Boolean.TRUE;
        } finally {
            // Rendered documents are released on every exit path, including early returns for
            // cancellation.
            if (renderer != null) {
                renderer.releaseDocuments();
            }
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        // The result value is ignored. With a live controller, the dialog is dismissed with any
        // dismissal error swallowed, and the song screen, if still present, reloads its pages and
        // refreshes its collection filter.
        ProgressDialog progressDialog = this.progressDialog;
        ImportHelper controller = (ImportHelper) activityRef.get();
        if (controller != null) {
            try {
                if (progressDialog.isShowing()) {
                    AppUtils.dismissDialogSafely(progressDialog);
                }
            } catch (Exception localException) {
            }

            SongActivityController activityController = (SongActivityController) controller.controllerRef.get();
            if (activityController != null) {
                activityController.markPagesForReload();
                controller.app.loader.refreshCollectionFilter(false);
                if (controller.editAfterImport && activityController.currentFragment != null) {
                    ArrayList results = this.results;
                    int size = results.size();
                    BaseSongListFragment fragment = activityController.currentFragment;
                    // One imported song opens the single-song editor; any other count, zero
                    // included, goes to batch edit with the whole list.
                    if (size == 1) {
                        fragment.editSong((Song) results.get(0));
                    } else {
                        fragment.batchEdit(results);
                    }
                }
            }
        }
    }

    @Override
    public final void onPreExecute() {
        // The dialog is shown only while the controller is alive.
        if ((ImportHelper) activityRef.get() == null) {
            return;
        }
        progressDialog.show();
    }

    public final Handler handler;
    /**
     * Songs inserted so far; filled in the background and read in onPostExecute.
     */
    public final ArrayList results;
    public final WeakReference activityRef;
    public final ProgressDialog progressDialog;
    /**
     * Maps a pending song to the setlists it should join, or is null when there is no grouping.
     */
    public final HashMap groupedItems;
    public final ArrayList pending;
}
