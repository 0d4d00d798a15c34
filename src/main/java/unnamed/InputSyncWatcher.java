/*
 * Takes text from an edit field and acts on it for one of several screens. The kind number set in
 * the constructor picks the screen, and target holds the object that kind's branch casts to.
 * applyInput handles kinds 3, 5 through 9, and 11 through 13 on their own; every other kind, 0
 * included, falls to the branch that treats target as a FormatEditDialog. The two numeric kinds
 * parse the text, clamp it, notify a listener on change and rewrite the text into canonical form.
 * The search kinds turn the text into matchers and rebuild filtered lists or search state.
 */
package unnamed;

import android.os.Handler;
import android.text.Editable;

import com.quabevel.mobilesheetspro.ui.activities.BatchEditActivity;
import com.quabevel.mobilesheetspro.ui.activities.ChordProSettingsActivity;
import com.quabevel.mobilesheetspro.ui.common.FloatEditText;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InputSyncWatcher extends DebouncedTextWatcher {

    public final int kind;
    public final Object target;


    @Override
    public final void applyInput(String text) {
        switch (this.kind) {
            // Kinds 5 and 8 act the same here. Their dedicated constructors differ only in the
            // delay given to the superclass: the caller's value for kind 5 and a fixed 650L for
            // kind 8.
            case 5:
                ((FilterPanel) this.target).updateSearch(text);
                return;
            case 6:
                FloatEditText floatEditText = (FloatEditText) this.target;
                // Empty text leaves the stored value alone. Otherwise the parsed value is clamped
                // into [minValue, maxValue]. For example, with min 0, max 10 and a parsed 12.5,
                // the value becomes 10, and the listener gets 10 only if the value changed and
                // notifyEnabled is set.
                if (text.length() != 0) {
                    float oldValue = floatEditText.value;
                    float parsedValue = AppUtils.parseFloatOr(text, oldValue);
                    floatEditText.value = parsedValue;
                    float clampedValue = Math.max(floatEditText.minValue, Math.min(parsedValue, floatEditText.maxValue));
                    floatEditText.value = clampedValue;
                    if (oldValue != clampedValue) {
                        FloatValueListener listener = floatEditText.listener;
                        if (listener != null) {
                            if (floatEditText.notifyEnabled) {
                                listener.onValueChanged(clampedValue);
                            }
                        }
                    }
                    // Locale.US keeps a period as the decimal mark. A typed "3.5" is rewritten to
                    // "3.50", while text already in that form is left alone, so a second pass
                    // makes no further change.
                    String formatted = String.format(Locale.US, "%.2f", Float.valueOf(floatEditText.value));
                    if (!text.equals(formatted)) {
                        floatEditText.editText.setText(formatted);
                    }
                }
                return;
            case 3:
                // The text becomes the ChordPro font family, and the preview is refreshed with
                // true. The dedicated constructor passes 1000L for this kind.
                ChordProSettingsActivity settingsActivity = (ChordProSettingsActivity) this.target;
                settingsActivity.settings.fontFamily = text;
                settingsActivity.refreshPreview(true);
                return;
            case 7:
                SongImportDialog filesystemDialog = (SongImportDialog) this.target;
                // An empty filter leaves the matcher null, which lets every song through. One
                // matcher is made per call and reset against each title, rather than built per
                // item.
                Pattern filterPattern = text.length() > 0 ? Pattern.compile(text, 18) : null;
                Matcher filterMatcher = filterPattern != null ? filterPattern.matcher("") : null;
                IndexListAdapter listAdapter = filesystemDialog.favoriteAdapter;
                // With no favorite adapter nothing is filtered. Entries in items must be
                // SelectableItem objects whose value is a Song, or the cast below fails.
                if (listAdapter != null) {
                    ArrayList allItems = listAdapter.items;
                    int size = allItems.size();
                    ArrayList filteredItems = listAdapter.filteredItems;
                    filteredItems.clear();
                    ArrayList filteredLabels = listAdapter.captions;
                    filteredLabels.clear();
                    ArrayList allLabels = listAdapter.summaries;
                    int labelCount = allLabels.size();
                    for (int i = 0; i < size; i++) {
                        Song song = (Song) ((SelectableItem) allItems.get(i)).value;
                        if (filterMatcher == null || filterMatcher.reset(song.title).find()) {
                            filteredItems.add(allItems.get(i));
                            // Captions are copied by index from summaries only while the index is
                            // inside that list. If summaries is shorter than items, later matches
                            // get no caption, and captions ends up shorter than filteredItems.
                            if (i < labelCount) {
                                filteredLabels.add((String) allLabels.get(i));
                            }
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                }
                return;
            case 8:
                ((FilterPanel) this.target).updateSearch(text);
                return;
            case 9:
                MetronomePlaybackDialog metronomeDialog = (MetronomePlaybackDialog) this.target;
                try {
                    // This reads the dialog's audio offset field rather than the passed text, and
                    // writes "3000" back for any larger number. Empty or non-numeric text throws
                    // NumberFormatException, which is ignored, so the field stays as typed; there
                    // is no lower bound here.
                    if (Integer.parseInt(metronomeDialog.audioOffsetEdit.getText().toString()) > 3000) {
                        metronomeDialog.audioOffsetEdit.setText(String.valueOf(3000));
                    }
                } catch (NumberFormatException ignored) {
                }
                return;
            case 11:
                NumericEditText numericEditText = (NumericEditText) this.target;
                // Same flow as kind 6, but with whole numbers. If parseIntOr yields 250 with min 1
                // and max 100, then 100 is stored and the field is rewritten to "100".
                if (text.length() != 0) {
                    int oldValue = numericEditText.value;
                    int parsedInt = AppUtils.parseIntOr(oldValue, text);
                    numericEditText.value = parsedInt;
                    int clampedValue = Math.max(numericEditText.minValue, Math.min(parsedInt, numericEditText.maxValue));
                    numericEditText.value = clampedValue;
                    if (oldValue != clampedValue) {
                        ValueChangeListener listener = numericEditText.listener;
                        if (listener != null) {
                            if (numericEditText.notifyEnabled) {
                                listener.onValueChanged(clampedValue);
                            }
                        }
                    }
                    String formatted = String.valueOf(numericEditText.value);
                    if (!text.equals(formatted)) {
                        numericEditText.editText.setText(formatted);
                    }
                }
                return;
            case 12:
                QuickFindDialog quickFindDialog = (QuickFindDialog) this.target;
                ArrayList patterns = quickFindDialog.searchPatterns;
                ArrayList matchers = quickFindDialog.searchMatchers;
                IntList selectedIds = quickFindDialog.selectedIds;
                // Clearing first means empty or null text leaves no search terms in place when
                // refreshResults runs.
                patterns.clear();
                matchers.clear();
                if (text != null && text.length() != 0) {
                    // The text is split on single spaces. Doubled spaces produce empty pieces,
                    // which are skipped but still advance i.
                    String[] split = text.split(" ");
                    // useIdFilter stays true only while every non-empty normalized term starts
                    // with a digit and parses as an int. The first term that fails turns it off
                    // and empties selectedIds by setting size to 0. For example, if normalization
                    // keeps them as typed, "12 34" collects ids 12 and 34, and "12 abc" ends with
                    // the filter off and no ids.
                    quickFindDialog.useIdFilter = true;
                    int n = 0;
                    selectedIds.size = 0;
                    int i = 0;
                    for (String str : split) {
                        String term;
                        if (str.length() > 0) {
                            term = AppUtils.normalizeSearchText(quickFindDialog.normalizer, str, AppFlags.normalizeCharacters);
                        } else {
                            term = null;
                        }
                        if (term != null && term.length() > 0) {
                            if (quickFindDialog.useIdFilter) {
                                try {
                                    if (Character.isDigit(term.charAt(0))) {
                                        selectedIds.add(Integer.parseInt(term));
                                    } else {
                                        quickFindDialog.useIdFilter = false;
                                        selectedIds.size = 0;
                                    }
                                } catch (Exception ignored) {
                                    quickFindDialog.useIdFilter = false;
                                    selectedIds.size = 0;
                                }
                            }
                            // Every term except the one at the last split position gets a trailing
                            // space in its pattern. For "am gr", the patterns are "am " and "gr".
                            String pattern = i < split.length - 1 ? term.concat(" ") : term;
                            patterns.add(Pattern.compile(pattern, 18));
                        }
                        i++;
                    }
                    // One reusable matcher is built per pattern, in the same order as patterns.
                    while (n < patterns.size()) {
                        matchers.add(((Pattern) patterns.get(n)).matcher(""));
                        n++;
                    }
                }
                quickFindDialog.refreshResults();
                return;
            case 13:
                SelectionDialog selectionDialog = (SelectionDialog) this.target;
                ListAdapterFactory adapterFactory = selectionDialog.adapterFactory;
                ArrayList allItems = selectionDialog.allItems;
                ArrayList filteredItems = selectionDialog.filteredItems;
                // The query and each title both pass through AppUtils.removeDiacritics before
                // matching, so they are compared in the same form.
                Pattern itemPattern = text.length() > 0 ? Pattern.compile(AppUtils.removeDiacritics(text), 18) : null;
                selectionDialog.searchMatcher = itemPattern != null ? itemPattern.matcher("") : null;
                // searchMatcher is stored on the dialog and is null for an empty query. In that
                // case the list view and indexer go back to the full item list instead of a
                // filtered one.
                if (selectionDialog.searchMatcher != null) {
                    filteredItems.clear();
                    int size = allItems.size();
                    for (int i = 0; i < size; i++) {
                        LibraryListItem item = (LibraryListItem) allItems.get(i);
                        if (selectionDialog.searchMatcher.reset(AppUtils.removeDiacritics(item.title)).find()) {
                            filteredItems.add(item);
                        }
                    }
                    // A new adapter is created on every call, and the indexer always gets the same
                    // list as the adapter.
                    selectionDialog.listView.setAdapter(adapterFactory.createAdapter(filteredItems));
                    selectionDialog.indexer.setItems(filteredItems, false, true);
                } else {
                    selectionDialog.listView.setAdapter(adapterFactory.createAdapter(allItems));
                    selectionDialog.indexer.setItems(allItems, false, true);
                }
                return;
            default:
                // Kind 0 and every kind without its own case end up here, so target must be a
                // FormatEditDialog for them. The text is parsed as a template, and the sample is
                // rendered into the example output.
                FormatEditDialog formatEditDialog = (FormatEditDialog) this.target;
                TemplateFormatter templateFormatter = formatEditDialog.formatter;
                templateFormatter.parse(text);
                formatEditDialog.exampleOutput.setText(templateFormatter.render(formatEditDialog.sample));
                return;
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only kind 0 clamps the page right away, before the debounce (that branch is kept out of
        // the build in InputSyncWatcherUnusedAppRoles). Other kinds just schedule the delayed call.
        if (this.kind != 0) {
            super.afterTextChanged(editable);
            return;
        }
        super.afterTextChanged(editable);
    }

    /**
     * The superclass gets 500L here. Kind and target come from the caller, who must pair each kind
     * with the target type its branch casts to.
     */
    public InputSyncWatcher(Object owner, int inputKind) {
        super(500L);
        this.kind = inputKind;
        this.target = owner;
    }

    /**
     * Same as the two-argument form, but passes 250L to the superclass.
     */
    public InputSyncWatcher(int inputKind, Object owner, boolean ignored) {
        super(250L);
        this.kind = inputKind;
        this.target = owner;
    }


    /**
     * Fixes kind 5 for a FilterPanel and lets the caller choose the value given to the superclass.
     */
    public InputSyncWatcher(FilterPanel filterPanel, long delay) {
        super(delay);
        this.kind = 5;
        this.target = filterPanel;
    }


    public InputSyncWatcher(ChordProSettingsActivity settingsActivity) {
        super(1000L);
        this.kind = 3;
        this.target = settingsActivity;
    }

    /**
     * Fixes kind 8 for a FilterPanel, with 650L given to the superclass.
     */
    public InputSyncWatcher(FilterPanel filterPanel) {
        super(650L);
        this.kind = 8;
        this.target = filterPanel;
    }
}
