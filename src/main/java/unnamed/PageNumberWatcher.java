/*
 * Text watcher that copies an edit box's text into the owning dialog's edited data. In mode 0 the
 * raw text is stored. In any other mode the text is read as a one-based page number, clamped to
 * the dialog's page count and stored as a zero-based index, and the box is rewritten when the
 * entry was out of range. The before-change and on-change callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Listens and inserts only valid document page numbers in the box
 *
 */
public final class PageNumberWatcher implements TextWatcher
{
    public final SmartButtonDialog owner;
    /**
     * 0 stores plain text; every other value selects page-number handling.
     */
    public final int mode;

    public PageNumberWatcher(SmartButtonDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        switch (mode) {
            default:
                // The flag is raised around each setText below, so a text-change callback it
                // triggers skips parsing instead of clamping again.
                if (!owner.updatingPageText) {
                    int pageNum = AppUtils.parseIntOr(1, s.toString());
                    if (pageNum > 0)
                        pageNum--;

                    // Example with maxPage 10: typing 12 gives index 11, which is clamped to 9
                    // while the box shows 10; typing 0 stays index 0 with no rewrite; typing -3
                    // resets the box to 1.
                    if (pageNum < 0) {
                        owner.updatingPageText = true;
                        owner.pageEdit.setText(String.valueOf(1));
                        owner.updatingPageText = false;
                        pageNum = 0;
                    } else if (pageNum >= owner.maxPage) {
                        pageNum = owner.maxPage - 1;
                        owner.updatingPageText = true;
                        owner.pageEdit.setText(String.valueOf(owner.maxPage));
                        owner.updatingPageText = false;
                    }

                    owner.editedData.valueB = pageNum;
                }
                break;
            case 0:
                owner.editedData.text = s.toString();
                break;
        }
    }

    private void ignoreFirst(int start, int count, int after, CharSequence s) {

    }

    private void ignoreSecond(int start, int count, int after, CharSequence s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (mode) {
            default:
                ignoreFirst(start, count, after, s);
                break;
            case 0:
                ignoreSecond(start, count, after, s);
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            default:
                ignoreThird(start, before, count, s);
                break;
            case 0:
                ignoreFourth(start, before, count, s);
                break;
        }
    }

    private void ignoreThird(int start, int before, int count, CharSequence s) {
    }

    private void ignoreFourth(int start, int before, int count, CharSequence s) {
    }

}
