package unnamed;

import android.content.Context;
import android.widget.Button;

import com.quabevel.mobilesheetsfree.R;

/**
 * Checks a page range entered by the user, waiting 100 ms after typing stops. The button is
 * enabled only for a valid range.
 */
public final class PageRangeValidator extends DebouncedTextWatcher {

    public final Button button;

    public final PageRangeHost pageRangeHost;

    public PageRangeValidator(PageRangeHost pageRangeHost, Button button) {
        super(100L);
        this.button = button;
        this.pageRangeHost = pageRangeHost;
    }

    @Override
    public final void applyInput(String str) {
        PageRangeHost pageRangeHost = this.pageRangeHost;
        Context context = pageRangeHost.context;
        boolean z6 = false;
        // Empty input counts as invalid and is not parsed.
        if (str.length() == 0) {
            pageRangeHost.pageInput.setError(context.getString(R.string.invalid_page_order, str));
            this.button.setEnabled(false);
            return;
        }
        // Changes "--" to "-" before splitting. Every number must be at least 1, and each
        // comma-separated part may have at most one dash. Any parse error makes the input invalid.
        String replace = str.replace("--", "-");
        boolean z7 = true;
        Button button = this.button;
        try {
            String[] split = replace.split(",");
            int length = split.length;
            for (int i2 = 0; i2 < length; i2++) {
                String[] split2 = split[i2].split("-");
                if (split2.length > 2) {
                    z7 = false;
                    break;
                } else if ((split2.length > 1 && (Integer.parseInt(split2[0].trim()) - 1 < 0 || Integer.parseInt(split2[1].trim()) - 1 < 0)) || Integer.parseInt(split2[0].trim()) - 1 < 0) {
                    z7 = false;
                    break;
                }
            }
        } catch (Exception unused) {
            z7 = false;
        }
        if (!z7) {
            pageRangeHost.pageInput.setError(context.getString(R.string.invalid_page_order, str));
            button.setEnabled(false);
            return;
        }
        try {
            // Parses the original text, not the replaced copy. Each page it gives must be in the
            // range 0 to pageCount-1, and an empty or disabled result keeps the button off.
            TypedHolder typedHolder = new TypedHolder(str);
            if (typedHolder.flag) {
                z6 = true;
                int count = ((BeatCounter) typedHolder.value).size;
                for (int i7 = 0; i7 < count; i7++) {
                    int pageAt = typedHolder.getPage(i7);
                    int i8 = pageRangeHost.pageCount;
                    if (pageAt >= i8 || pageAt < 0) {
                        z6 = false;
                        break;
                    }
                }
            }
            button.setEnabled(z6);
            if (z6) {
                return;
            }
            pageRangeHost.pageInput.setError(context.getString(R.string.page_out_of_bounds, Integer.valueOf(pageRangeHost.pageCount)));
        } catch (OutOfMemoryError unused2) {
            button.setEnabled(false);
            pageRangeHost.pageInput.setError(context.getString(R.string.page_out_of_bounds, Integer.valueOf(pageRangeHost.pageCount)));
        }
    }
}
