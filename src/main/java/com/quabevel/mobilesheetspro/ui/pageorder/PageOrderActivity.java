/*
 * Lets the user rearrange the pages of one file. onCreate builds a PdfDocumentState from the
 * intent extras and fills the PageOrderAdapter's parallel lists of page, rotation and original
 * position. It also starts a background thread that renders thumbnails into the adapter. Changes
 * come from dragging rows (drop), from typing an order into the title field (applyPageOrder,
 * accepted by the confirm button) or from the adapter's change listener, and each one sets changed
 * and rewrites the order text. savePageOrder packs the adapter's state into an Intent for a
 * PageOrderCallback, and Back asks about unsaved changes first.
 */
package com.quabevel.mobilesheetspro.ui.pageorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortListView;
import com.quabevel.mobilesheetsfree.R;
import com.radaee.pdf.Document;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.BeatCounter;
import unnamed.DialogBuilder;
import unnamed.DialogParams;
import unnamed.FileEntry;
import unnamed.FileHelper;
import unnamed.HostActivity;
import unnamed.KeyboardUtils;
import unnamed.LongClickHandler;
import unnamed.PageOrderAdapter;
import unnamed.PageOrderCallback;
import unnamed.PageOrderClickListener;
import unnamed.PdfDocumentState;
import unnamed.Song;
import unnamed.TypedHolder;
import unnamed.ViewClickDispatcher;

/**
 * Shows the pages of one file to reorder, rotate or delete them. Started by the song editor's
 * file menu (request 118) with file_path, file_index, file_type, page_order, page_count and the
 * pages' rotations (file_path alone shows all of the file's pages); the result carries file_path, file_index, page_order, flatten_order,
 * rotations, page_positions (each shown page's place when the screen opened) and file_modified.
 */
public class PageOrderActivity extends HostActivity implements DragSortListView.DropListener {
    public static final int REQUEST_CODE = 118;
    /**
     * Static, so one value is shared by every instance of the screen.
     */
    public static int mode = 0;

    /**
     * Holds the opened file as its only file.
     */
    public final Song song = new Song();
    public PdfDocumentState document = null;
    // The file the pages are read from and the page order is saved for.
    public PdfDocumentState fileHolder = null;
    /**
     * Returned to the caller as file_modified.
     */
    public boolean fileModified = false;
    // Whether the pages were moved, turned or dropped since the screen opened.
    public boolean changed = false;
    /**
     * Sent back as current_page when the save button is pressed.
     */
    public int currentPage = 0;
    // Path and handle of the open PDF, closed when the screen is left.
    public String pdfDocument = null;
    public Document pdfCore = null;
    // The field showing the pages' order as text.
    public EditText titleEdit = null;
    public View confirmButton = null;
    public View cancelButton = null;
    public DragSortListView pagesList = null;
    public PageOrderAdapter pageAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_order_activity);
        this.titleEdit = (EditText) findViewById(R.id.pageOrderTitle);
        this.confirmButton = findViewById(R.id.pageOrderConfirm);
        this.cancelButton = findViewById(R.id.pageOrderCancel);
        this.pagesList = (DragSortListView) findViewById(R.id.pageOrderList);
        Intent intent = getIntent();
        this.pdfDocument = intent.getStringExtra("file_path");
        // Without file_path, document stays null and the page list starts empty.
        if (this.pdfDocument != null) {
            setTitle(FileHelper.getFileNameFromPath(this.pdfDocument));
            // Started with the file alone, the screen shows all of the file's pages in their order.
            int type = intent.getIntExtra("file_type", FileEntry.getFileType(this.pdfDocument));
            int pageCount = intent.getIntExtra("page_count", -1);
            // A negative or missing page_count means the file itself is opened to count its pages,
            // on the UI thread.
            if (pageCount < 0) {
                pageCount = countPages(this.pdfDocument, type);
            }
            String order = intent.getStringExtra("page_order");
            if (order == null || order.length() == 0) {
                // A missing order covers the whole file: 5 pages give "1-5", while 1 or 0 pages
                // give "1".
                order = pageCount > 1 ? "1-" + pageCount : "1";
            }
            this.document = new PdfDocumentState(this.pdfDocument, 1, type, order, pageCount, 0, -1, -1);
            // Both fields name the same object; saving reads the file through fileHolder.
            this.fileHolder = this.document;
            this.song.addFile(this.document, false);
        }
        this.pageAdapter = new PageOrderAdapter(LayoutInflater.from(this));
        if (this.document != null) {
            // The file's shown pages in their order, each with its turn as the song has it.
            int[] rotations = intent.getIntArrayExtra("rotations");
            int count = this.document.getTextLength();
            // The three adapter lists grow in step, one entry per shown page, so index i is the
            // same row in each. A rotations array shorter than the page list pads with 0:
            // rotations {90} with three shown pages gives 90, 0, 0, and positions start as 0, 1,
            // 2.
            for (int i = 0; i < count; i++) {
                this.pageAdapter.pages.add(this.document.textBuffer.getPage(i));
                this.pageAdapter.rotations.add(rotations != null && i < rotations.length ? rotations[i] : 0);
                this.pageAdapter.positions.add(i);
            }
        }
        // The order field at the top shows the pages' order as text: a tap types it in the page
        // range dialog (ViewClickDispatcher 23), a long press edits it in place (LongClickHandler
        // 7) with confirm and cancel.
        this.pageAdapter.changeListener = () -> {
            this.changed = true;
            this.titleEdit.setText(this.pageAdapter.getPageOrder());
        };
        this.titleEdit.setText(this.pageAdapter.getPageOrder());
        this.titleEdit.setOnClickListener(new ViewClickDispatcher(this, 23));
        this.titleEdit.setOnLongClickListener(new LongClickHandler(this, 7));
        // The typed order is trimmed first. An invalid order leaves the field in edit mode, with
        // the error dialog shown.
        this.confirmButton.setOnClickListener(v -> {
            if (applyPageOrder(this.titleEdit.getText().toString().trim())) {
                endOrderEdit();
            }
        });
        this.cancelButton.setOnClickListener(v -> endOrderEdit());
        this.pagesList.setAdapter(this.pageAdapter);
        this.pagesList.setDropListener(this);
        if (this.document != null) {
            // Rendering runs off the UI thread, and only when a file was given.
            new Thread(this::loadThumbnails).start();
        }
        findViewById(R.id.pageOrderSave).setOnClickListener(v ->
                savePageOrder(new PageOrderCallback(this, 3), this.fileHolder.getFile(), this.currentPage, false));
        findViewById(R.id.pageOrderClose).setOnClickListener(v -> onBackPressed());
    }

    // Draws a small picture of each page of the file off the UI thread (a PDF's pages through
    // pdfbox-android, an image itself) and shows each in its rows as it is ready.
    private void loadThumbnails() {
        String path = this.pdfDocument;
        // The file's page count, used here to limit image thumbnails to single-page files.
        int pageCount = this.document.pageNumber;
        try {
            if (this.document.isPdf()) {
                PDFBoxResourceLoader.init(this);
                try (PDDocument pdf = PDDocument.load(new File(path))) {
                    com.tom_roush.pdfbox.rendering.PDFRenderer renderer = new com.tom_roush.pdfbox.rendering.PDFRenderer(pdf);
                    // Thumbnails are keyed by their 0-based page index in the file and rendered at
                    // one fifth scale. The loop stops early once the screen is finishing.
                    for (int page = 0; page < pdf.getNumberOfPages() && !isFinishing(); page++) {
                        showThumbnail(page, renderer.renderImage(page, 0.2f));
                    }
                }
            } else if (this.document.isImage() && pageCount <= 1) {
                android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                // Decodes at one eighth of each side, so one sixty-fourth of the pixels.
                options.inSampleSize = 8;
                showThumbnail(0, android.graphics.BitmapFactory.decodeFile(path, options));
            }
        } catch (Exception | OutOfMemoryError e) {
            // the rows keep their page numbers without pictures
        }
    }

    private void showThumbnail(int page, android.graphics.Bitmap bitmap) {
        // Null bitmaps from failed decodes are skipped. The adapter is only touched on the UI
        // thread.
        if (bitmap != null) {
            runOnUiThread(() -> {
                this.pageAdapter.thumbnails.put(page, bitmap);
                this.pageAdapter.notifyDataSetChanged();
            });
        }
    }

    // The pages of a PDF, read through pdfbox-android; any other file is one page.
    private int countPages(String path, int type) {
        // Only type 1 is opened with pdfbox. A load failure also counts as one page, so the
        // default order becomes "1".
        if (type != 1) {
            return 1;
        }
        PDFBoxResourceLoader.init(this);
        try (PDDocument pdf = PDDocument.load(new File(path))) {
            return pdf.getNumberOfPages();
        } catch (Exception e) {
            return 1;
        }
    }

    // A row dragged from one place to another moves its page.
    @Override
    public void drop(int from, int to) {
        // from and to are the row positions at the start and end of the drag.
        this.pageAdapter.move(from, to);
    }

    /**
     * Leaving with changes asks whether to keep them: save hands the new order back, discard
     * closes the screen as it was (PageOrderClickListener 1 and 0).
     */
    @Override
    public void onBackPressed() {
        // Without changes, Back closes directly and this method sets no result.
        if (!this.changed) {
            super.onBackPressed();
            return;
        }
        DialogBuilder builder = AppUtils.createAlertDialogBuilder(this);
        ((DialogParams) builder.target).title = getString(R.string.save_changes);
        ((DialogParams) builder.target).message = getString(R.string.page_order_keep_changes);
        builder.setPositiveButtonText(getString(R.string.saveText), new PageOrderClickListener(this, 1));
        builder.setNegativeButtonText(getString(R.string.discard_changes), new PageOrderClickListener(this, 0));
        builder.show();
    }

    /**
     * Shows the file's pages in the order typed ("3,1-2"): each page keeps its turn and its place
     * from before when it was shown; a new or repeated page starts unturned. False, with the error
     * shown, when the text is no order of the file's pages.
     */
    public final boolean applyPageOrder(String order) {
        TypedHolder parsed = new TypedHolder(order);
        BeatCounter pages = (BeatCounter) parsed.value;
        int fileCount = this.document != null ? this.document.pageNumber : 0;
        // Valid means the text parsed, names at least one page, and every page is below the file's
        // page count. When the count is unknown (0 or less), any page passes.
        boolean valid = parsed.flag && pages.size > 0;
        for (int i = 0; valid && i < pages.size; i++) {
            valid = fileCount <= 0 || pages.get(i) < fileCount;
        }
        if (!valid) {
            AppUtils.showMessageDialog(this, getString(R.string.invalid_page_order, order), null);
            return false;
        }
        // Snapshots are taken before the adapter lists are cleared, because the new rows look up
        // their old values in them.
        ArrayList<Integer> oldPages = new ArrayList<>(this.pageAdapter.pages);
        ArrayList<Integer> oldRotations = new ArrayList<>(this.pageAdapter.rotations);
        ArrayList<Integer> oldPositions = new ArrayList<>(this.pageAdapter.positions);
        this.pageAdapter.pages.clear();
        this.pageAdapter.rotations.clear();
        this.pageAdapter.positions.clear();
        for (int i = 0; i < pages.size; i++) {
            // Example: old pages 0,1,2 with rotations 90,0,0 and positions 0,1,2, and a new order
            // of 2,0,0. Page 2 keeps rotation 0 and position 2, and the first 0 keeps rotation 90
            // and position 0. The second 0 then finds no match and gets rotation 0 and position
            // -1.
            int at = oldPages.indexOf(pages.get(i));
            this.pageAdapter.pages.add(pages.get(i));
            this.pageAdapter.rotations.add(at >= 0 ? oldRotations.get(at) : 0);
            this.pageAdapter.positions.add(at >= 0 ? oldPositions.get(at) : -1);
            if (at >= 0) {
                // A page shown twice keeps its place only once.
                oldPages.set(at, -1);
            }
        }
        this.pageAdapter.notifyDataSetChanged();
        // Marked as changed even when the new order equals the old one.
        this.changed = true;
        this.titleEdit.setText(this.pageAdapter.getPageOrder());
        return true;
    }

    // Ends the in-place edit of the order field: it shows the order of the pages again.
    public final void endOrderEdit() {
        this.confirmButton.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        this.titleEdit.setFocusable(false);
        this.titleEdit.setFocusableInTouchMode(false);
        // The tap and long-press listeners are set again as at creation, so the field goes back to
        // its normal behaviour.
        this.titleEdit.setOnClickListener(new ViewClickDispatcher(this, 23));
        this.titleEdit.setOnLongClickListener(new LongClickHandler(this, 7));
        this.titleEdit.setText(this.pageAdapter.getPageOrder());
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Puts the page order shown into the screen's result for file and hands it to callback.
     * flatten asks the caller to write the pages into the file in this order.
     */
    public final void savePageOrder(PageOrderCallback callback, File file, int page, boolean flatten) {
        // page_positions gives each row's place when the screen opened, or -1 for rows added by a
        // typed order. file_index is echoed from the starting intent, and is 0 when absent.
        Intent result = new Intent();
        result.putExtra("file_path", file.getAbsolutePath());
        result.putExtra("file_index", getIntent().getIntExtra("file_index", 0));
        result.putExtra("page_order", this.pageAdapter.getPageOrder());
        result.putExtra("flatten_order", flatten);
        result.putExtra("rotations", this.pageAdapter.getRotations());
        result.putExtra("page_positions", this.pageAdapter.getPositions());
        result.putExtra("file_modified", this.fileModified);
        result.putExtra("current_page", page);
        // What happens with the result is left to the callback.
        callback.onPageOrderSaved(result);
    }
}
