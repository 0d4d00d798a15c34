/*
 * Does the background half of making a snippet. It can add the source song's audio files to the
 * snippet, then inserts the snippet through the database. It then switches to the UI thread to
 * dismiss the progress dialog and, when asked and the insert returned a song, loads that song as a
 * one-song setlist.
 */
package unnamed;

import android.app.ProgressDialog;

/**
 * Saves a new snippet song (made from one file of a song) to the library on the reader's task
 * queue, copying the song's audio files when asked, then closes the progress dialog and, when
 * asked, opens the snippet in the reader.
 */
public final class SnippetTask implements Runnable {
    public final ReaderToolbar toolbar;
    public final Song snippet;
    public final Song song;
    public final int page;
    public final PdfDocumentState file;
    public final boolean openSnippet;
    public final boolean keepOriginal;
    public final ProgressDialog dialog;
    public final boolean copyAnnotations;
    public final boolean copyAudio;
    public final boolean copyBookmarks;

    public SnippetTask(ReaderToolbar toolbar, Song snippet, Song song, int page, PdfDocumentState file,
            boolean openSnippet, boolean keepOriginal, ProgressDialog dialog, boolean copyAnnotations,
            boolean copyAudio, boolean copyBookmarks) {
        this.toolbar = toolbar;
        this.snippet = snippet;
        this.song = song;
        this.page = page;
        this.file = file;
        this.openSnippet = openSnippet;
        this.keepOriginal = keepOriginal;
        this.dialog = dialog;
        this.copyAnnotations = copyAnnotations;
        this.copyAudio = copyAudio;
        this.copyBookmarks = copyBookmarks;
    }

    @Override
    public void run() {
        if (copyAudio) {
            // The snippet's list gets the same audio file objects as the source song; only the
            // list itself belongs to the snippet.
            snippet.audioFiles.addAll(song.audioFiles);
        }
        // final so that the UI lambda can read it. A null result means no song came back, and then
        // nothing is opened.
        final Song saved = toolbar.host.database.insertSong(snippet);
        toolbar.controller.getActivity().runOnUiThread(() -> {
            // The dialog closes whether or not a song came back from the insert.
            dialog.dismiss();
            if (openSnippet && saved != null) {
                // The saved song is wrapped in a setlist named after its own title and loaded with
                // both positions at 0.
                toolbar.controller.loadSong(new Setlist(saved, saved.title), 0, 0);
            }
        });
    }
}
