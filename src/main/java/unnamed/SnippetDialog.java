/*
 * Collects settings for making a new song from a page range of an existing song and passes them to
 * the toolbar's createSnippet. The constructor builds the dialog's own PdfDocumentState from the
 * source and records the source's first page index. bindViews fills the page field with the
 * current page as a one-page range and restores four check boxes from the snippet_settings
 * preferences, giving each box a listener with its preference key. The page field takes no typing;
 * releasing a touch on it opens a page-range picker instead. onDialogShown attaches the name
 * watcher before prefilling the name, so the prefill passes through it.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

public final class SnippetDialog extends BaseDialog implements View.OnTouchListener {
    public final String baseName;
    public final ReaderToolbar callback;
    public CheckBox checkCopyMetadata;
    public CheckBox checkCopyAnnotations;
    public CheckBox checkLoadAfterCreation;
    public CheckBox checkEditAfterCreation;
    public EditText pagesEdit;
    public TextView pageCount;
    public EditText nameEdit;
    /**
     * Taken from the dialog's own document state in the constructor and handed to the page-range
     * picker.
     */
    public int pageIndex;
    public final PageSizeCalculator helper;
    public Button runButton;
    public final Song song;
    public final PdfDocumentState state;
    /**
     * Page the dialog opens on; bindViews shows it plus one.
     */
    public final int index;
    /**
     * The source's first page index within the song, passed unchanged to createSnippet.
     */
    public final int initialOffset;

    @Override
    public final String getTitle() {
        return this.baseName;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Action 1 is MotionEvent.ACTION_UP, so the picker opens once per tap, on release, and
        // only for the page field.
        if (event.getAction() == 1 && v == this.pagesEdit) {
            String pages = this.pagesEdit.getText().toString();
            new PageRangeHost(this.context, pages, this.song, this.state, this.helper, this.pageIndex, new EraserValueListener(this, 4)).showDialog();
        }
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // runs.
        return false;
    }

    @Override
    public final void onDialogShown() {
        // Button -1 is DialogInterface.BUTTON_POSITIVE; it starts disabled.
        this.runButton = this.dialog.getButton(-1);
        this.runButton.setEnabled(false);
        this.nameEdit.addTextChangedListener(new TextChangeWatcher(this, 1));
        // Example: a song titled Etude gets the default name Etude (1), fully selected so typing
        // replaces it.
        this.nameEdit.setText(this.song.title + " (1)");
        this.nameEdit.selectAll();
    }

    @Override
    public final void onConfirm() {
        // The page range is not read from the field here; it travels in state, which bindViews
        // seeded and which the picker also receives.
        String valueToSave = this.nameEdit.getText().toString();
        boolean copyMetadata = this.checkCopyMetadata.isChecked();
        boolean copyAnnotations = this.checkCopyAnnotations.isChecked();
        boolean loadAfter = this.checkLoadAfterCreation.isChecked();
        boolean editAfter = this.checkEditAfterCreation.isChecked();
        this.callback.createSnippet(this.song, valueToSave, this.state, this.initialOffset, copyMetadata, copyAnnotations, loadAfter, editAfter, true);
    }

    @Override
    public final void bindViews(View v, DialogBuilder builder) {
        this.nameEdit = (EditText) v.findViewById(R.id.nameEditText);
        this.pagesEdit = (EditText) v.findViewById(R.id.pagesEdit);
        this.pageCount = (TextView) v.findViewById(R.id.pageCountValue);
        this.checkCopyMetadata = (CheckBox) v.findViewById(R.id.checkCopyMetadata);
        this.checkCopyAnnotations = (CheckBox) v.findViewById(R.id.checkCopyAnnotations);
        this.checkLoadAfterCreation = (CheckBox) v.findViewById(R.id.checkLoadAfterCreation);
        this.checkEditAfterCreation = (CheckBox) v.findViewById(R.id.checkEditAfterCreation);
        // Builds a one-page range: index 4 gives 5-5, and the page count shows 1 to match.
        String start = String.valueOf(this.index + 1);
        String range = start + "-" + start;
        this.pagesEdit.setText(range);
        this.pageCount.setText("1");
        // Seeds the document state's range with the same text, so state and field agree before any
        // user edit.
        this.state.textBuffer.parseRange(range);
        // Defaults when a key is absent: only copy annotations starts checked.
        SharedPreferences prefs = this.context.getSharedPreferences("snippet_settings", 0);
        this.checkCopyMetadata.setChecked(prefs.getBoolean("copy_metadata", false));
        this.checkCopyAnnotations.setChecked(prefs.getBoolean("copy_annotations", true));
        this.checkLoadAfterCreation.setChecked(prefs.getBoolean("load_after", false));
        this.checkEditAfterCreation.setChecked(prefs.getBoolean("edit_after", false));
        // With no key listener the keyboard cannot edit the field; changes come only through the
        // touch handler.
        this.pagesEdit.setKeyListener(null);
        this.pagesEdit.setOnTouchListener(this);
        this.checkCopyMetadata.setOnCheckedChangeListener(new PrefCheckListener(this, "copy_metadata", 0));
        this.checkCopyAnnotations.setOnCheckedChangeListener(new PrefCheckListener(this, "copy_annotations", 0));
        this.checkLoadAfterCreation.setOnCheckedChangeListener(new PrefCheckListener(this, "load_after", 0));
        this.checkEditAfterCreation.setOnCheckedChangeListener(new PrefCheckListener(this, "edit_after", 0));
    }

    public SnippetDialog(HostActivity context, Song sourceSong, PdfDocumentState sourceFile, int pageNumber, String title, ReaderToolbar toolbar) {
        super(context, R.layout.snippet_dialog_layout);
        this.pageIndex = 0;
        this.baseName = title;
        this.callback = toolbar;
        this.song = sourceSong;
        this.state = new PdfDocumentState(sourceFile);
        this.index = pageNumber;
        this.helper = new PageSizeCalculator(null, null, context);
        // The offset is looked up with the original sourceFile, while pageIndex comes from the
        // dialog's own state.
        this.initialOffset = sourceSong.getFirstPageIndex(sourceFile);
        this.pageIndex = this.state.getPageIndex();
    }
}
