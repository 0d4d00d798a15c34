/*
 * Builds a new song from an existing one on a background thread, writes it to the database and
 * hands the outcome to the UI thread. run first replaces each page of the target with a renumbered
 * copy of the source page that sourceRows maps it to, optionally giving each copy a fresh
 * annotation group. It then inserts the song either with all of the source's catalogue links and
 * cloned settings or on its own. An update event is published for a non-null result, and a
 * FinishRunnable carrying the dialog and the flags is always posted last.
 */
package unnamed;

import android.app.ProgressDialog;

import java.util.ArrayList;

/**
 * Background task that rebuilds the pages of the target song from a source song,
 * stores the result and then reports back on the UI thread.
 */
public final class SongsLoadTask implements Runnable {
    /**
     * Every field is set once by the constructor and only read by run, so the task carries a fixed
     * snapshot of its arguments.
     */
    public final ReaderToolbar host;
    public final Song targetPlaylist;
    public final Song sourcePlaylist;
    public final int index;
    public final PdfDocumentState sourceRows;
    public final boolean skipTracking;
    public final boolean fullMerge;
    public final ProgressDialog progressDialog;
    public final boolean notifyDone;
    public final boolean closeOnDone;
    public final boolean refreshAll;

    public SongsLoadTask(ReaderToolbar taskHost, Song target, Song base, int index, PdfDocumentState rows, boolean skipFavs, boolean mergeAll, ProgressDialog progress, boolean notify, boolean close, boolean refresh) {
        this.host = taskHost;
        this.targetPlaylist = target;
        this.sourcePlaylist = base;
        this.index = index;
        this.sourceRows = rows;
        this.skipTracking = skipFavs;
        this.fullMerge = mergeAll;
        this.progressDialog = progress;
        this.notifyDone = notify;
        this.closeOnDone = close;
        this.refreshAll = refresh;
    }

    @Override
    public void run() {
        SheetsApplication app = host.host;
        // Target Song (the result)
        Song result = targetPlaylist;
        
        // 1. Rebuild the target's pages from the source song's pages
        ArrayList destPlaylist = result.anchors;
        // The target's current page count bounds the loop, and set(i, ...) only replaces existing
        // slots, so the page list never grows or shrinks here.
        int numPages = destPlaylist.size();
        
        Song sourceSong = this.sourcePlaylist;
        PdfDocumentState itemToMerge = sourceSong.getFile(index);
        
        ArrayList sourcePlaylist = sourceSong.anchors;
        
        for (int i = 0; i < numPages; i++) {
            PdfDocumentState targetRow = this.sourceRows;
            
            // rowIdx is the source page that target page i maps to, and mergeIdx is what the
            // merged file's buffer maps that page to in turn. For example, if page 2 maps to 5 and
            // the file maps 5 to 7, slot 2 of the indices becomes 7.
            int rowIdx = targetRow.textBuffer.getPageAt(i);
            int mergeIdx = itemToMerge.textBuffer.getPageAt(rowIdx);
            
            TypedHolder indicesBuffer = targetRow.textBuffer;
            if (i >= 0) {
                BeatCounter indices = (BeatCounter) indicesBuffer.value;
                // A zero mergeIdx or an index past the end leaves the stored value untouched.
                if (i < indices.size && mergeIdx != 0) {
                   indices.setAt(i, mergeIdx);
                }
            }
            
            Anchor sourcePage = null;
            // A rowIdx outside the source list leaves the target's existing page at slot i
            // unchanged.
            if (rowIdx >= 0 && rowIdx < sourcePlaylist.size()) {
                sourcePage = (Anchor) sourcePlaylist.get(rowIdx);
            }
            
            if (sourcePage != null) {
                // The copy is renumbered to its new position, attached to sourceRows, and cleared
                // of flags and group, so it carries none of the source page's state.
                Anchor newPage = new Anchor(sourcePage, true); // Copy
                newPage.index = i;
                newPage.page = i;
                newPage.source = targetRow;
                newPage.flags = 0; // Reset state
                newPage.group = null;
                
                // Replace in target playlist
                destPlaylist.set(i, newPage);
                
                // When tracking is on, each copied page gets its own new AnnotationList seeded
                // with one AnnotationGroup for that page under the SongRepository layer label.
                if (!skipTracking) {
                    // Create history group
                    AnnotationList group = new AnnotationList();
                    newPage.annotations = group;
                    
                    AnnotationGroup ann = new AnnotationGroup(true, -1, newPage.page, SongRepository.layerLabel, 0);
                    group.add(ann);
                }
            }
        }
        
        // Update string/list
        sourceRows.textBuffer.updateRangeString();

        Song persistedSong;
        // A full merge reads ten link lists for the source song, each from its own join table and
        // id column, before anything is inserted.
        if (this.fullMerge) {
            // --- Load the source song's links ---
            ArrayList bookIds = app.database.loadLinkedObjects(sourceSong, app.database.booksById, "BookSongs", "BookId");
            ArrayList artistIds = app.database.loadLinkedObjects(sourceSong, app.database.artistsById, "ArtistsSongs", "ArtistId");
            ArrayList genreIds = app.database.loadLinkedObjects(sourceSong, app.database.audioFileCache, "GenresSongs", "GenreId");
            ArrayList composerIds = app.database.loadLinkedObjects(sourceSong, app.database.composersById, "ComposerSongs", "ComposerId");
            ArrayList groupIds = app.database.loadLinkedObjects(sourceSong, app.database.customGroupsById, "CustomGroupSongs", "GroupId");
            ArrayList keyIds = app.database.loadLinkedObjects(sourceSong, app.database.gridsById, "KeySongs", "KeyId");
            ArrayList signatureIds = app.database.loadLinkedObjects(sourceSong, app.database.audioFilesById, "SignatureSongs", "SignatureId");
            ArrayList sourceTypeIds = app.database.loadLinkedObjects(sourceSong, app.database.setlistsById, "SourceTypeSongs", "SourceTypeId");
            ArrayList yearIds = app.database.loadLinkedObjects(sourceSong, app.database.diagramTextsById, "YearsSongs", "YearId");
            ArrayList collectionIds = app.database.loadLinkedObjects(sourceSong, app.database.collectionsById, "CollectionSong", "CollectionId");

            // --- Merge settings ---
            // Beats
            if (sourceSong.tempos.size > 0) {
                // Size is zeroed before copyFrom, and only when the source has tempos, so an empty
                // source list leaves the target's tempos as they were.
                result.tempos.size = 0;
                result.tempos.copyFrom(sourceSong.tempos);
            }
            
            // Cover
            CoverInfo embeddedCover = sourceSong.cover;
            if (embeddedCover != null) {
                CoverInfo cloned = embeddedCover.clone();
                // Each cloned settings object gets id -1, as does the update event below; a
                // missing source object leaves the target's own value in place.
                cloned.id = -1;
                result.cover = cloned;
            }
            
            // AutoScrollSettings
            AutoScrollSettings embeddedTransposition = sourceSong.autoScroll;
            if (embeddedTransposition != null) {
                AutoScrollSettings cloned = embeddedTransposition.clone();
                cloned.id = -1;
                result.autoScroll = cloned;
            }
            
            // Display settings
            SongDisplaySettings embeddedConfig = sourceSong.displaySettings;
            if (embeddedConfig != null) {
                SongDisplaySettings cloned = embeddedConfig.clone();
                cloned.id = -1;
                result.displaySettings = cloned;
            }

            // Insert together with all links
            persistedSong = app.database.insertSong(
                    bookIds, artistIds, genreIds, // BookIds, ArtistIds, GenreIds
                    sourceTypeIds, composerIds, groupIds, // SourceTypeIds, ComposerIds, GroupIds
                    result.extra0, result.extra1, destPlaylist,
                    keyIds, signatureIds, // Keys, Signatures
                    yearIds, collectionIds, // Years, Collections
                    result // The merged song object
            );
        } else {
            // Without a full merge only the song itself is inserted, with no links and no copied
            // settings.
            persistedSong = app.database.insertSongOnly(result);
        }

        // Post-Insert
        if (persistedSong != null) {
            // A null result from either insert skips this event but still reaches the UI callback,
            // which then receives a null song.
            app.database.publish(new UpdateEvent(-1, persistedSong));
        }
        
        app.activity.runOnUiThread(new FinishRunnable(host, progressDialog, notifyDone, persistedSong, closeOnDone, refreshAll));
    }
}
