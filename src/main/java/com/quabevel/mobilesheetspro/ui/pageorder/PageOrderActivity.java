package com.quabevel.mobilesheetspro.ui.pageorder;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;
import com.radaee.pdf.Document;

import unnamed.FileHelper;
import unnamed.HostActivity;
import unnamed.PdfDocumentState;
import unnamed.Song;

/**
 * Shows the pages of one file to reorder, rotate or delete them. The result carries file_path,
 * page_order, flatten_order, rotations and file_modified.
 */
public class PageOrderActivity extends HostActivity {
    public static final int REQUEST_CODE = 118;
    public static int mode = 0;

    public final Song song = new Song();
    public PdfDocumentState document = null;
    public boolean fileModified = false;
    public int currentPage = 0;
    // Path and handle of the open PDF, closed when the screen is left.
    public String pdfDocument = null;
    public Document pdfCore = null;
    public EditText titleEdit = null;
    public View confirmButton = null;
    public View cancelButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_order_activity);
        this.titleEdit = (EditText) findViewById(R.id.pageOrderTitle);
        this.confirmButton = findViewById(R.id.pageOrderConfirm);
        this.cancelButton = findViewById(R.id.pageOrderCancel);
        this.pdfDocument = getIntent().getStringExtra("file_path");
        if (this.pdfDocument != null) {
            this.titleEdit.setText(FileHelper.getFileNameFromPath(this.pdfDocument));
        }
    }
}
