/*
 * Keeps shown in the same order as the flat adapter's labels, so a row position from the
 * drag-remove callback indexes straight into shown. update rebuilds both the flat list and the PDF
 * tree, and adding or removing a bookmark calls it again after changing the database. showList
 * swaps which of the two list views sits in the layout, and open moves the reader to a bookmark's
 * page.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mobeta.android.dslv.DragSortListView;

import com.quabevel.mobilesheetspro.common.PdfLibrary;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reader's bookmark side panel: lists the current song's bookmarks, or with displayAll those
 * of every song in the shown setlist, as "name (page n)". The add button bookmarks the current
 * page; dragging an entry out deletes it. The "PDF bookmarks" tree (pdfAdapter) holds the song's
 * own bookmarks and, one group per PDF file of the song, the entries of the file's outline.
 */
public final class BookmarksPanel implements View.OnClickListener, DragSortListView.RemoveListener, BookmarkClickListener {
    public DragSortListView listView;
    public ExpandableListView expandableList;
    public ArrayAdapter adapter;
    public boolean displayAll;
    public boolean pdfBookmarks;
    public RelativeLayout layout;
    public ImageButton addButton;
    public View view;
    public BookmarkExpandableAdapter pdfAdapter;
    public AbsListView activeList;
    public Bookmark selectedBookmark;
    public ReaderController reader;
    public String entryLabel;
    /** Set when bookmarks changed while the panel was hidden; update() clears it. */
    public boolean pendingRefresh;
    public final ArrayList<Bookmark> shown = new ArrayList<>();

    /**
     * A new adapter is built on every call instead of changing the old one. With displayAll but no
     * setlist it falls back to the current song; with neither, both lists end up empty.
     */
    public void update(Setlist setlist, Song song) {
        shown.clear();
        if (displayAll && setlist != null) {
            for (Object o : setlist.songs) {
                shown.addAll(((Song) o).getBookmarks());
            }
        } else if (song != null) {
            shown.addAll(song.getBookmarks());
        }
        ArrayList<String> labels = new ArrayList<>();
        for (Bookmark b : shown) {
            // pageNum is zero-based but shown one-based. With a format such as "%s (page %d)", a
            // bookmark named Chorus with pageNum 2 reads "Chorus (page 3)".
            labels.add(String.format(entryLabel, b.name, b.pageNum + 1));
        }
        adapter = new ArrayAdapter<>(reader.getActivity(), android.R.layout.simple_list_item_1, labels);
        listView.setAdapter(adapter);
        // The tree always follows the current song, even when displayAll lists the whole setlist.
        loadPdfBookmarks(song);
        pendingRefresh = false;
    }

    /** Builds the PDF bookmark tree of the song: its bookmarks, then each PDF file's outline. */
    public void loadPdfBookmarks(Song song) {
        ArrayList<Song> songs = new ArrayList<>();
        if (song != null) {
            songs.add(song);
        }
        pdfAdapter = new BookmarkExpandableAdapter(reader.getActivity(), songs, this);
        // The three extra lists grow in step: extraGroups holds a file name, extraChildMap maps
        // that name to its titles, and extraChildren at the same index holds the matching
        // Bookmarks.
        pdfAdapter.extraGroups = new ArrayList<>();
        pdfAdapter.extraChildMap = new HashMap<>();
        pdfAdapter.extraChildren = new ArrayList<>();
        if (song != null) {
            for (Object f : song.files) {
                PdfDocumentState file = (PdfDocumentState) f;
                if (!file.isPdf()) {
                    continue;
                }
                // The file's first page within the song.
                int firstPage = -1;
                // The anchors are indexed by page in the song. The scan stops at the first anchor
                // of this file; when none is found, firstPage stays -1 and 0 is passed on.
                for (int i = 0; i < song.anchors.size() && firstPage < 0; i++) {
                    if (((Anchor) song.anchors.get(i)).file == file) {
                        firstPage = i;
                    }
                }
                com.radaee.pdf.Document doc = file.pdfDocument;
                if (doc == null) {
                    // A file without an open document is rendered through the reader, using the
                    // file's password.
                    doc = reader.renderPdf(file, song, file.password, null, 0);
                }
                ArrayList<BookmarkEntry> entries = PdfLibrary.getBookmarks(doc, Math.max(firstPage, 0));
                // A PDF without outline entries adds no group.
                if (entries.isEmpty()) {
                    continue;
                }
                ArrayList<String> titles = new ArrayList<>();
                ArrayList<Bookmark> marks = new ArrayList<>();
                for (BookmarkEntry entry : entries) {
                    titles.add(entry.title);
                    // Outline entries become unsaved Bookmarks with id -1 and showInLibrary off,
                    // so open() can take them the same way as stored ones.
                    marks.add(new Bookmark(-1, entry.title, entry.pageIndex, 0, song));
                }
                pdfAdapter.extraGroups.add(file.getName());
                pdfAdapter.extraChildMap.put(file.getName(), titles);
                pdfAdapter.extraChildren.add(marks);
            }
        }
        expandableList.setAdapter(pdfAdapter);
    }

    /**
     * Only the flat list is emptied; the PDF tree keeps its adapter.
     */
    public void clear() {
        shown.clear();
        selectedBookmark = null;
        adapter = null;
        listView.setAdapter(null);
    }

    /** Sets "display all"; save stores it in the preferences, refresh lists again. */
    public void applyFilter(boolean displayAll, boolean save, boolean refresh) {
        this.displayAll = displayAll;
        if (save) {
            // Stored in the private ms_bookmarks file, not in the default preferences.
            reader.getActivity().getSharedPreferences("ms_bookmarks", Context.MODE_PRIVATE).edit()
                    .putBoolean("display_all", displayAll).apply();
        }
        if (refresh) {
            update((Setlist) reader.viewState.setlist, reader.viewState.currentSong);
        }
    }

    @Override
    public void onClick(View v) {
        PlaybackState state = reader.viewState;
        Song song = state.currentSong;
        if (v != addButton || song == null) {
            return;
        }
        // The new bookmark is named after the song's title and points at the current page within
        // the song.
        Bookmark bookmark = new Bookmark(-1, song.title, state.pageInSong, 0, song);
        // The page's anchor is linked, and the lists rebuilt, only when the insert succeeds.
        if (reader.activityHost.database.insertBookmark(song, bookmark)) {
            ((Anchor) song.anchors.get(state.pageInSong)).bookmark = bookmark;
            update((Setlist) state.setlist, song);
        }
    }

    @Override
    public void remove(int which) {
        // Positions outside shown are ignored, for example a callback that arrives after the list
        // was rebuilt shorter.
        if (which < 0 || which >= shown.size()) {
            return;
        }
        Bookmark bookmark = shown.get(which);
        // The anchor is unlinked only when the delete succeeds, but the lists are rebuilt either
        // way.
        if (reader.activityHost.database.deleteBookmark(bookmark.song, bookmark)) {
            ((Anchor) bookmark.song.anchors.get(bookmark.pageNum)).bookmark = null;
        }
        update((Setlist) reader.viewState.setlist, reader.viewState.currentSong);
    }

    /** Puts the given list (flat list or PDF bookmark tree) in the panel in place of the other. */
    public void showList(AbsListView list) {
        if (activeList == list) {
            return;
        }
        layout.removeView(activeList);
        layout.addView(list, list.getLayoutParams());
        activeList = list;
    }

    /** Goes to the bookmark's page, in the shown setlist when it holds the song. */
    public void open(Bookmark bookmark) {
        Setlist setlist = (Setlist) reader.viewState.setlist;
        // -1 covers both having no setlist and a setlist that does not hold the song.
        int index = setlist != null ? setlist.songs.indexOf(bookmark.song) : -1;
        if (index >= 0) {
            reader.goToSongPage(index, bookmark.pageNum, true);
        } else if (bookmark.song == reader.viewState.currentSong) {
            reader.goToPageInSong(bookmark.pageNum);
        }
    }
}
