/*
 * Edits three of FilterPanel's text filters in a dialog. bindViews copies the panel's current
 * texts into the fields. onConfirm writes the trimmed texts back, rebuilds each filter's patterns
 * and matchers, recomputes filtersActive and notifies the panel. Only onConfirm writes to the
 * panel.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;

/**
 * The filter panel's extra filters: keyword, custom and custom 2 text. OK applies them to the
 * panel, tints its "more filters" button green while any extra filter is in use, and refreshes
 * the lists.
 */
public final class MoreFiltersDialog extends BaseDialog {
    public final FilterPanel panel;
    public EditText keywordEdit;
    public EditText customEdit;
    public EditText custom2Edit;

    public MoreFiltersDialog(Context context, FilterPanel panel) {
        super(context, R.layout.more_filters_dialog);
        this.panel = panel;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.more_filters_title);
    }

    @Override
    public final void bindViews(View view, DialogBuilder builder) {
        this.keywordEdit = view.findViewById(R.id.keywordFilterEdit);
        this.customEdit = view.findViewById(R.id.customFilterEdit);
        this.custom2Edit = view.findViewById(R.id.custom2FilterEdit);
        this.keywordEdit.setText(this.panel.keywordFilterText);
        this.customEdit.setText(this.panel.customFilterText);
        this.custom2Edit.setText(this.panel.custom2FilterText);
    }

    @Override
    public final void onConfirm() {
        FilterPanel p = this.panel;
        // Trimming makes text of only spaces count as no filter: "  " becomes "" and leaves that
        // filter off.
        p.keywordFilterText = this.keywordEdit.getText().toString().trim();
        p.customFilterText = this.customEdit.getText().toString().trim();
        p.custom2FilterText = this.custom2Edit.getText().toString().trim();
        p.buildPatterns(p.keywordFilterText, p.keywordPatterns, p.keywordMatchers, false);
        p.buildPatterns(p.customFilterText, p.customPatterns, p.customMatchers, false);
        p.buildPatterns(p.custom2FilterText, p.custom2Patterns, p.custom2Matchers, false);
        // filtersActive also counts the metronome and audio filters set elsewhere on the panel.
        // The button stays green when all three texts are empty but, for example, audioFilter is
        // non-zero.
        p.filtersActive = p.metronomeFilter != 0 || p.audioFilter != 0 || p.keywordFilterText.length() > 0
                || p.customFilterText.length() > 0 || p.custom2FilterText.length() > 0;
        p.moreFiltersButton.setColorFilterById(p.filtersActive ? R.color.button_color_green : R.color.button_color);
        // Called last, so listeners see the new texts, patterns and flag together.
        p.notifyFiltersChanged(true);
    }

    public final void show() {
        this.showDialog();
    }
}
