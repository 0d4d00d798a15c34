/*
 * Builds its dialog from the page range layout through BaseDialog's hooks. bindViews fills the
 * input with the starting range, onDialogShown attaches a PageRangeValidator to the positive
 * button, and onConfirm passes the text to the listener. pageCount is captured at construction, so
 * a later change to the file's stored page count is not seen.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;

/**
 * Asks for a page range of one file of a song, such as "1-3,5". OK stays enabled only while the
 * range is valid and inside the file's pageCount pages; the range then goes to the listener.
 */
public final class PageRangeHost extends BaseDialog {
    public final String pages;
    public final Song song;
    public final PdfDocumentState state;
    public final PageSizeCalculator helper;
    public final int pageIndex;
    public final StringCallback listener;
    public final int pageCount;
    public EditText pageInput;

    public PageRangeHost(Context context, String pages, Song song, PdfDocumentState state, PageSizeCalculator helper, int pageIndex, StringCallback listener) {
        super(context, R.layout.page_range_dialog);
        this.pages = pages;
        this.song = song;
        this.state = state;
        this.helper = helper;
        this.pageIndex = pageIndex;
        this.listener = listener;
        // The file's own page count, as stored for it.
        this.pageCount = state.pageNumber;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.pages);
    }

    @Override
    public final void bindViews(View view, DialogBuilder builder) {
        this.pageInput = (EditText) view.findViewById(R.id.pageRangeEdit);
        this.pageInput.setText(this.pages);
    }

    @Override
    public final void onDialogShown() {
        // The validator is added only once the dialog is shown, because getButton returns the
        // positive button (-1) only after that.
        this.pageInput.addTextChangedListener(new PageRangeValidator(this, this.dialog.getButton(-1)));
    }

    @Override
    public final void onConfirm() {
        // The text is passed as typed, without trimming or parsing again; a bad range relies on
        // the validator having disabled OK.
        this.listener.deliver(this.pageInput.getText().toString());
    }
}
