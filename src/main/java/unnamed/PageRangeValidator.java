/*
 * Checks page-range text typed into the host's pageInput and enables the button only when the text
 * passes two checks. The first is syntax: comma-separated parts, each one number or two joined by
 * a dash, all at least 1. The second has TypedHolder parse the text and checks that each page it
 * yields lies within the host's pageCount. Any failure disables the button and sets an error on
 * pageInput.
 */
package unnamed;

import android.content.Context;
import android.widget.Button;

import com.quabevel.mobilesheetsfree.R;

public final class PageRangeValidator extends DebouncedTextWatcher {

    public final Button button;

    public final PageRangeHost pageRangeHost;

    public PageRangeValidator(PageRangeHost pageRangeHost, Button button) {
        super(100L);
        this.button = button;
        this.pageRangeHost = pageRangeHost;
    }

    @Override
    public final void applyInput(String text) {
        PageRangeHost pageRangeHost = this.pageRangeHost;
        Context context = pageRangeHost.context;
        boolean pagesValid = false;
        // Empty input disables the button with the invalid-order message before either parser
        // runs.
        if (text.length() == 0) {
            pageRangeHost.pageInput.setError(context.getString(R.string.invalid_page_order, text));
            this.button.setEnabled(false);
            return;
        }
        // Collapses each "--" into "-", so "3--5" becomes "3-5".
        String normalized = text.replace("--", "-");
        boolean syntaxValid = true;
        Button button = this.button;
        try {
            // Each part split on "-" must give at most two integers, each at least 1. "0", "1-2-3"
            // and "-2" are rejected, the last because its empty first end fails to parse, while
            // "2-" passes because split drops the trailing empty string.
            String[] split = normalized.split(",");
            int length = split.length;
            for (int partIndex = 0; partIndex < length; partIndex++) {
                String[] ends = split[partIndex].split("-");
                if (ends.length > 2) {
                    syntaxValid = false;
                    break;
                } else if ((ends.length > 1 && (Integer.parseInt(ends[0].trim()) - 1 < 0 || Integer.parseInt(ends[1].trim()) - 1 < 0)) || Integer.parseInt(ends[0].trim()) - 1 < 0) {
                    syntaxValid = false;
                    break;
                }
            }
        } catch (Exception unused) {
            syntaxValid = false;
        }
        if (!syntaxValid) {
            pageRangeHost.pageInput.setError(context.getString(R.string.invalid_page_order, text));
            button.setEnabled(false);
            return;
        }
        // TypedHolder parses the original text, and the button is enabled only if its flag is set
        // and every page it returns lies in [0, pageCount); page 10 with pageCount 10 fails.
        try {
            TypedHolder typedHolder = new TypedHolder(text);
            if (typedHolder.flag) {
                pagesValid = true;
                int count = ((BeatCounter) typedHolder.value).size;
                for (int pageIndex = 0; pageIndex < count; pageIndex++) {
                    int pageAt = typedHolder.getPage(pageIndex);
                    if (pageAt >= pageRangeHost.pageCount || pageAt < 0) {
                        pagesValid = false;
                        break;
                    }
                }
            }
            button.setEnabled(pagesValid);
            if (pagesValid) {
                return;
            }
            pageRangeHost.pageInput.setError(context.getString(R.string.page_out_of_bounds, Integer.valueOf(pageRangeHost.pageCount)));
        } catch (OutOfMemoryError unused2) {
            button.setEnabled(false);
            pageRangeHost.pageInput.setError(context.getString(R.string.page_out_of_bounds, Integer.valueOf(pageRangeHost.pageCount)));
        }
    }
}
