/*
 * Runs off the main thread and reaches the dialog only through a weak reference, so a closed
 * dialog ends the work with an empty list. doInBackground picks PDF bookmarks or a CSV parse by
 * the import file's extension and records any failure in errorMessage. onPostExecute, on the main
 * thread, either shows that error and closes the dialog or builds the checkable adapter, whose
 * headers list doubles as the set of checked songs. The CSV parser fills setlistsByRow, which is
 * then handed to the dialog as extraData.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.AdapterView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.radaee.pdf.Document;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads the songs of an index for the import dialog: a CSV index (each row a song of the PDF the
 * dialog names, with its pages and fields), or the bookmarks of a PDF (each bookmark a song
 * running to the page before the next one). The songs are then listed in the dialog, all checked.
 */
public final class IndexLoadTask extends AsyncTask<Void, Void, ArrayList> {
    public final WeakReference<SongImportDialog> dialogRef;
    /** Setlists named by the CSV rows, by song. */
    public final java.util.HashMap setlistsByRow = new java.util.HashMap();
    /**
     * Set by either background path; when it is non-null, onPostExecute shows it instead of the
     * list.
     */
    public String errorMessage;

    public IndexLoadTask(SongImportDialog dialog) {
        this.dialogRef = new WeakReference<>(dialog);
    }

    public final void executeTask(Void... params) {
        execute(params);
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        ArrayList songs = new ArrayList();
        SongImportDialog dialog = dialogRef.get();
        if (dialog == null) {
            return songs;
        }
        Context context = dialog.context;
        // The check ignores case, so "pdf" and "PDF" both take the bookmark path; any other
        // extension is parsed as CSV.
        if (FileHelper.getFileExtension(dialog.importPath).equalsIgnoreCase("PDF")) {
            readBookmarks(context, dialog.importPath, songs);
            return songs;
        }
        CsvImporter importer = new CsvImporter();
        importer.filePath = dialog.fileName;
        importer.contextRef = new WeakReference<>(context);
        importer.setlistsByRow = setlistsByRow;
        importer.messages = new StringBuilder();
        importer.columns = new ArrayList();
        // Try-with-resources closes the reader on every exit, including the early return after a
        // bad header.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dialog.importPath), StandardCharsets.UTF_8))) {
            String header = reader.readLine();
            // An empty file (null header) and a header the parser rejects both end here, and the
            // parser's own message wins over the generic one.
            if (header == null || !importer.parseHeader(header)) {
                errorMessage = importer.errorMessage != null ? importer.errorMessage : context.getString(R.string.unable_to_fhand, dialog.importPath);
                return songs;
            }
            importer.readSongs(reader, songs);
        } catch (Exception e) {
            errorMessage = context.getString(R.string.unable_to_fhand, dialog.importPath);
        }
        return songs;
    }

    /** One song per bookmark of the PDF at path, in page order. */
    public final void readBookmarks(Context context, String path, ArrayList songs) {
        Document document = new Document();
        if (PdfLibrary.openDocument(context, document, path, "", true, false) < 0) {
            errorMessage = context.getString(R.string.fail_open_pdf, path);
            return;
        }
        try {
            int pageCount = PdfLibrary.getPageCount(document);
            int fileLength = FileHelper.getDocumentPageCount(new File(path));
            ArrayList<BookmarkEntry> bookmarks = PdfLibrary.getBookmarks(document, 0);
            // Sorting first is what makes "the next bookmark" mean the next page. Collections.sort
            // is stable, so bookmarks on the same page keep their order.
            Collections.sort(bookmarks, (a, b) -> Integer.compare(a.pageIndex, b.pageIndex));
            for (int i = 0; i < bookmarks.size(); i++) {
                BookmarkEntry entry = bookmarks.get(i);
                // pageIndex is zero-based and ranges are one-based, so the start is pageIndex + 1
                // and the next bookmark's raw pageIndex is the page before it. Example: bookmarks
                // at indexes 0 and 4 of a 10-page file give 1-4 and 5-10.
                int first = entry.pageIndex + 1;
                int last = i + 1 < bookmarks.size() ? bookmarks.get(i + 1).pageIndex : pageCount;
                // Two bookmarks on one page, both at index 4, give first 5 and last 4, which is
                // clamped to the single page 5.
                if (last < first) {
                    last = first;
                }
                Song song = new Song();
                song.title = entry.title == null ? "" : entry.title.trim();
                // An untitled bookmark yields no song but still ends the previous song's range,
                // because last always comes from the next entry.
                if (song.title.length() == 0) {
                    continue;
                }
                String range = first == last ? String.valueOf(first) : first + "-" + last;
                song.addFile(new PdfDocumentState(path, 1, 1, range, pageCount, fileLength, -1, -1), false);
                songs.add(song);
            }
        } finally {
            // The document is closed on every exit, including exceptions from the bookmark loop.
            PdfLibrary.closeDocument(path, document);
        }
    }

    @Override
    protected void onPostExecute(ArrayList songs) {
        SongImportDialog dialog = dialogRef.get();
        if (dialog == null) {
            return;
        }
        Context context = dialog.context;
        // The progress dialog is dismissed first on both the error path and the success path.
        AppUtils.dismissDialogSafely(dialog.progressDialog);
        if (errorMessage != null) {
            AppUtils.showMessageDialog(context, errorMessage, null);
            dialog.dialog.dismiss();
            return;
        }
        dialog.extraData = setlistsByRow;
        IndexListAdapter adapter = new IndexListAdapter();
        adapter.contextRef = new WeakReference(context);
        adapter.inflater = LayoutInflater.from(context);
        adapter.indexer = dialog;
        adapter.checkable = true;
        adapter.items = new ArrayList();
        adapter.headers = new ArrayList();
        adapter.captions = new ArrayList();
        adapter.summaries = new ArrayList();
        for (Object song : songs) {
            // Every song starts checked, so it goes into both the full list and the checked set.
            SelectableItem item = new SelectableItem(song, true);
            adapter.items.add(item);
            adapter.headers.add(item);
        }
        adapter.filteredItems = new ArrayList(adapter.items);
        adapter.rebuildCaptions(dialog.checkShowPages.isChecked(), dialog.checkShowDetails.isChecked());
        dialog.favoriteAdapter = adapter;
        dialog.lvSongs.setAdapter(adapter);
        // A row click checks or unchecks its song; the checked songs are the ones imported.
        dialog.lvSongs.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, position, id) -> {
            // position indexes filteredItems, not items, so a click matches the row shown under a
            // filter.
            SelectableItem item = (SelectableItem) adapter.filteredItems.get(position);
            item.selected = !item.selected;
            if (item.selected) {
                adapter.headers.add(item);
            } else {
                adapter.headers.remove(item);
            }
            adapter.notifyDataSetChanged();
            dialog.checkedCount = adapter.headers.size();
            dialog.okButton.setEnabled(dialog.checkedCount > 0);
        });
        // With no songs, the OK button starts disabled.
        dialog.checkedCount = adapter.headers.size();
        dialog.okButton.setEnabled(dialog.checkedCount > 0);
    }
}
