/*
 * A FilterPanel built from the same app, activity and title and caption formatters, which it also
 * keeps for its own use. Its window and searchField are assigned from outside after construction,
 * and until window is set, search text has no effect.
 */
package unnamed;

import android.app.Activity;

import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;

/**
 * The floating library window's own filter state (its search patterns), tied to its search field:
 * the typed text moves the window's list to the first entry that matches it. Titles and captions
 * are formatted as in the library.
 */
public final class LibraryListAdapter extends FilterPanel {
    public final SheetsApplication app;
    public final Activity activity;
    public final TemplateFormatter titleFormatter;
    public final TemplateFormatter captionFormatter;
    public LibraryWindowView window;
    public ClearableEditText searchField;

    public LibraryListAdapter(SheetsApplication app, Activity activity, TemplateFormatter titleFormatter,
            TemplateFormatter captionFormatter) {
        super(app, activity, titleFormatter, captionFormatter);
        this.app = app;
        this.activity = activity;
        this.titleFormatter = titleFormatter;
        this.captionFormatter = captionFormatter;
    }

    public final void onSearchTextChanged(String text) {
        // Empty text is ignored, so clearing the field leaves the window's list where it was
        // instead of moving it.
        if (window != null && text.length() > 0) {
            window.onQueryChanged(text);
        }
    }
}
