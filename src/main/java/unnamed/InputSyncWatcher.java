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

/**
 * One debounced text watcher shared by many screens; kind selects which branch of applyInput
 * handles the settled text, and target is cast to the type that branch expects, so kind and target
 * must always be set together.
 */
public final class InputSyncWatcher extends DebouncedTextWatcher {

    public final int kind;
    public final Object target;

    public InputSyncWatcher(PageFragment pageFragment) {
        // Kind 10 filters page names, waiting 330 ms after the last keystroke.
        super(330L);
        this.kind = 10;
        this.target = pageFragment;
    }

    @Override
    public final void applyInput(String text) {
        // Kinds without a case (14 and up) fall through to the format-template preview, so an
        // unknown kind casts target to FormatEditDialog.
        switch (this.kind) {
            case 0:
                PageSnapshot resourceListActivity3PageSnapshot = (PageSnapshot) this.target;
                Song song = resourceListActivity3PageSnapshot.song;
                // "0" is reset to the first page rather than ignored; text that does not parse is
                // treated as page 1.
                if (text.equals("0")) {
                    resourceListActivity3PageSnapshot.pageInput.setText("1");
                    resourceListActivity3PageSnapshot.pageSeekBar.setProgress(0);
                } else {
                    int page = AppUtils.parseIntOr(1, text);
                    // Input above the page count is pulled back to the last page; the seek bar is
                    // zero-based, so page 5 of 5 sets progress 4.
                    if (page > song.pageCount) {
                        resourceListActivity3PageSnapshot.pageInput.setText(String.valueOf(song.pageCount));
                        resourceListActivity3PageSnapshot.pageSeekBar.setProgress(song.pageCount - 1);
                    } else {
                        resourceListActivity3PageSnapshot.pageSeekBar.setProgress(page - 1);
                        // The text is rewritten only when it differs, for example "03" becomes
                        // "3", which avoids setting the same text again.
                        if (!resourceListActivity3PageSnapshot.pageInput.getText().toString().equals(String.valueOf(page))) {
                            resourceListActivity3PageSnapshot.pageInput.setText(String.valueOf(page));
                        }
                    }
                }
                // The listener gets the seek bar progress, so it sees the clamped page, not the
                // raw text.
                resourceListActivity3PageSnapshot.onPageChanged(resourceListActivity3PageSnapshot.pageSeekBar.getProgress());
                return;
            case 1:
                BatchEditActivity activity = (BatchEditActivity) this.target;
                // Editing a batch field marks its checkbox and clears any highlight on it, so the
                // change is applied.
                if (activity.checkBoxHighlighted) {
                    activity.checkBox.setTextColor(activity.defaultTextColor);
                    activity.checkBoxHighlighted = false;
                }
                activity.checkBox.setChecked(true);
                activity.changed = true;
                return;
            case 2:
                ((TextValueHolder) this.target).entry.value = text;
                return;
            case 3:
                ChordProSettingsActivity activity1 = (ChordProSettingsActivity) this.target;
                activity1.settings.value = text;
                activity1.refreshPreview(true);
                return;
            case 4:
                SearchFilter holder = (SearchFilter) this.target;
                // Flag 18 is CASE_INSENSITIVE | UNICODE_CASE. Diacritics are removed before
                // compiling, and the text is used as a regex, so characters such as "(" can make
                // compile throw.
                Pattern searchPattern = text.length() > 0 ? Pattern.compile(AppUtils.removeDiacritics(text), 18) : null;
                holder.searchPattern = searchPattern;
                holder.searchMatcher = searchPattern != null ? searchPattern.matcher("") : null;
                try {
                    // A numeric search is used only when the text starts with a digit and parses
                    // as an int; "12a" or an overflowing number throws and falls back to a text
                    // search.
                    if (holder.searchPattern == null || !Character.isDigit(text.charAt(0))) {
                        holder.numericSearch = false;
                    } else {
                        holder.searchNumber = Integer.parseInt(text);
                        holder.numericSearch = true;
                    }
                } catch (Exception exception) {
                    holder.numericSearch = false;
                }
                holder.refresh();
                return;
            case 5:
                ((FilterPanel) this.target).updateSearch(text);
                return;
            case 6:
                FloatEditText numericEditText2 = (FloatEditText) this.target;
                if (text.length() != 0) {
                    float oldValue = numericEditText2.value;
                    // Text that does not parse keeps the old value; the result is then clamped
                    // into [minValue, maxValue].
                    float parsedValue = AppUtils.parseFloatOr(text, oldValue);
                    numericEditText2.value = parsedValue;
                    float clampedValue = Math.max(numericEditText2.minValue, Math.min(parsedValue, numericEditText2.maxValue));
                    numericEditText2.value = clampedValue;
                    // The listener fires only when the clamped value really changed and
                    // notifications are enabled.
                    if (oldValue != clampedValue) {
                        FloatValueListener listener = numericEditText2.listener;
                        if (listener != null) {
                            boolean notify = numericEditText2.notifyEnabled;
                            if (notify) {
                                listener.onValueChanged(clampedValue);
                            }
                        }
                    }
                    // Locale.US keeps the decimal point a dot. If the text differs from the
                    // two-decimal form, for example "1.5" becoming "1.50", it is rewritten, which
                    // fires this watcher again with the formatted text.
                    String formatted = String.format(Locale.US, "%.2f", Float.valueOf(numericEditText2.value));
                    if (!text.equals(formatted)) {
                        numericEditText2.editText.setText(formatted);
                    }
                }
                return;
            case 7:
                SongImportDialog filesystemDialog = (SongImportDialog) this.target;
                // Unlike the search branch, diacritics are not removed here before matching
                // titles.
                Pattern filterPattern = text.length() > 0 ? Pattern.compile(text, 18) : null;
                Matcher filterMatcher = filterPattern != null ? filterPattern.matcher("") : null;
                IndexListAdapter resourceListActivitySlFilesystemIndexListAdapter = filesystemDialog.listAdapter;
                if (resourceListActivitySlFilesystemIndexListAdapter != null) {
                    ArrayList allItems = resourceListActivitySlFilesystemIndexListAdapter.allItems;
                    int size = allItems.size();
                    ArrayList filteredItems = resourceListActivitySlFilesystemIndexListAdapter.filteredItems;
                    filteredItems.clear();
                    ArrayList filteredLabels = resourceListActivitySlFilesystemIndexListAdapter.filteredLabels;
                    filteredLabels.clear();
                    ArrayList allLabels = resourceListActivitySlFilesystemIndexListAdapter.allLabels;
                    int labelCount = allLabels.size();
                    for (int i = 0; i < size; i++) {
                        SortTitle sortTitle = (Song) ((SelectableItem) allItems.get(i)).value;
                        if (filterMatcher == null || filterMatcher.reset(sortTitle.title).find()) {
                            filteredItems.add(allItems.get(i));
                            // The labels list may be shorter than the items; only labels with an
                            // index still present are copied.
                            if (i < labelCount) {
                                filteredLabels.add((String) allLabels.get(i));
                            }
                        }
                    }
                    resourceListActivitySlFilesystemIndexListAdapter.notifyDataSetChanged();
                }
                return;
            case 8:
                ((FilterPanel) this.target).updateSearch(text);
                return;
            case 9:
                MetronomePlaybackDialog resourceListActivitySlFilesystemMetronomePlaybackDialog5 = (MetronomePlaybackDialog) this.target;
                try {
                    // The value is capped at 3000. Text that does not parse, including empty text,
                    // is left alone.
                    if (Integer.parseInt(resourceListActivitySlFilesystemMetronomePlaybackDialog5.valueInput.getText().toString()) > 3000) {
                        resourceListActivitySlFilesystemMetronomePlaybackDialog5.valueInput.setText(String.valueOf(3000));
                    }
                } catch (NumberFormatException ignored) {
                }
                return;
            case 10:
                PageFragment resourceListActivitySlFilesystemPageFragment2 = (PageFragment) this.target;
                Pattern pagePattern = text.length() > 0 ? Pattern.compile(text, 18) : null;
                resourceListActivitySlFilesystemPageFragment2.searchMatcher = pagePattern != null ? pagePattern.matcher("") : null;
                resourceListActivitySlFilesystemPageFragment2.refresh();
                return;
            case 11:
                NumericEditText numericEditText = (NumericEditText) this.target;
                if (text.length() != 0) {
                    int oldValue = numericEditText.value;
                    int parsedInt = AppUtils.parseIntOr(oldValue, text);
                    numericEditText.value = parsedInt;
                    // Same clamp and rewrite as the float branch, using the plain integer form.
                    int clampedValue = Math.max(numericEditText.minValue, Math.min(parsedInt, numericEditText.maxValue));
                    numericEditText.value = clampedValue;
                    if (oldValue != clampedValue) {
                        ValueChangeListener listener = numericEditText.listener;
                        if (listener != null) {
                            boolean notify = numericEditText.notifyEnabled;
                            if (notify) {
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
                SetlistSongFilter resourceListActivitySetlistsSetlistSongFilter = (SetlistSongFilter) this.target;
                ArrayList list = resourceListActivitySetlistsSetlistSongFilter.patterns;
                ArrayList list2 = resourceListActivitySetlistsSetlistSongFilter.matchers;
                BeatCounter beatCounter = resourceListActivitySetlistsSetlistSongFilter.numbers;
                list.clear();
                list2.clear();
                if (text != null && text.length() != 0) {
                    String[] split = text.split(" ");
                    // Numeric mode stays on only while every term starts with a digit and parses;
                    // the first term that fails clears the collected numbers and turns it off.
                    resourceListActivitySetlistsSetlistSongFilter.numericSearch = true;
                    int n = 0;
                    beatCounter.size = 0;
                    int i = 0;
                    for (String str : split) {
                        String term;
                        if (str.length() > 0) {
                            term = AppUtils.normalizeSearchText(resourceListActivitySetlistsSetlistSongFilter.searchOptions, str, AppFlags.normalizeCharacters);
                        } else {
                            term = null;
                        }
                        if (term != null && term.length() > 0) {
                            if (resourceListActivitySetlistsSetlistSongFilter.numericSearch) {
                                try {
                                    if (Character.isDigit(term.charAt(0))) {
                                        beatCounter.add(Integer.parseInt(term));
                                    } else {
                                        resourceListActivitySetlistsSetlistSongFilter.numericSearch = false;
                                        beatCounter.size = 0;
                                    }
                                } catch (Exception ignored) {
                                    resourceListActivitySetlistsSetlistSongFilter.numericSearch = false;
                                    beatCounter.size = 0;
                                }
                            }
                            // A trailing space is added to every term except the last, so earlier
                            // terms must match as whole words followed by a space while the last
                            // can be a prefix.
                            String pattern = i < split.length - 1 ? term.concat(" ") : term;
                            list.add(Pattern.compile(pattern, 18));
                        }
                        i++;
                    }
                    while (n < list.size()) {
                        list2.add(((Pattern) list.get(n)).matcher(""));
                        n++;
                    }
                }
                resourceListActivitySetlistsSetlistSongFilter.refresh();
                return;
            case 13:
                SelectionDialog selectionDialog = (SelectionDialog) this.target;
                ListAdapterFactory simpleListAdapter = selectionDialog.adapterFactory;
                ArrayList list3 = selectionDialog.allItems;
                ArrayList list4 = selectionDialog.filteredItems;
                Pattern itemPattern = text.length() > 0 ? Pattern.compile(AppUtils.removeDiacritics(text), 18) : null;
                selectionDialog.searchMatcher = itemPattern != null ? itemPattern.matcher("") : null;
                // Empty text restores the full list instead of filtering.
                if (selectionDialog.searchMatcher != null) {
                    list4.clear();
                    int size = list3.size();
                    for (int i = 0; i < size; i++) {
                        ListItem2 item = (ListItem2) list3.get(i);
                        if (selectionDialog.searchMatcher.reset(AppUtils.removeDiacritics(item.title)).find()) {
                            list4.add(item);
                        }
                    }
                    selectionDialog.listView.setAdapter(simpleListAdapter.createAdapter(list4));
                    selectionDialog.indexer.setItems(list4, false, true);
                } else {
                    selectionDialog.listView.setAdapter(simpleListAdapter.createAdapter(list3));
                    selectionDialog.indexer.setItems(list3, false, true);
                }
                return;
            default:
                FormatEditDialog formatEditDialog = (FormatEditDialog) this.target;
                TemplateFormatter templateFormatter = formatEditDialog.formatter;
                templateFormatter.parse(text);
                formatEditDialog.exampleOutput.setText(templateFormatter.render(formatEditDialog.sample));
                return;
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only kind 0 clamps the page right away, before the debounce. Other kinds just schedule
        // the delayed call.
        if (this.kind != 0) {
            super.afterTextChanged(editable);
            return;
        }
        PageSnapshot resourceListActivity3PageSnapshot = (PageSnapshot) this.target;
        Song song = resourceListActivity3PageSnapshot.song;
        int page = AppUtils.parseIntOr(1, editable.toString());
        DebounceRunnable runnable = this.pendingRunnable;
        Handler handler = this.handler;
        if (page == 0) {
            // The clamped text is written back, the pending debounce is cancelled, and lastText is
            // synced, so the delayed call does not handle the same edit twice.
            editable.clear();
            editable.append("1");
            resourceListActivity3PageSnapshot.pageSeekBar.setProgress(0);
            handler.removeCallbacks(runnable);
            lastText = "1";
            resourceListActivity3PageSnapshot.onPageChanged(resourceListActivity3PageSnapshot.pageSeekBar.getProgress());
            return;
        }
        if (page > song.pageCount) {
            editable.clear();
            editable.append(String.valueOf(song.pageCount));
            resourceListActivity3PageSnapshot.pageSeekBar.setProgress(song.pageCount - 1);
            handler.removeCallbacks(runnable);
            lastText = editable.toString();
            resourceListActivity3PageSnapshot.onPageChanged(resourceListActivity3PageSnapshot.pageSeekBar.getProgress());
            return;
        }
        super.afterTextChanged(editable);
    }

    public InputSyncWatcher(Object o, int i) {
        super(500L);
        this.kind = i;
        this.target = o;
    }

    /**
     * The boolean is ignored; it only makes this signature distinct and picks the 250 ms delay.
     */
    public InputSyncWatcher(int i, Object o, boolean z) {
        super(250L);
        this.kind = i;
        this.target = o;
    }

    public InputSyncWatcher(TextValueHolder holder) {
        super(100L);
        this.kind = 2;
        this.target = holder;
    }

    public InputSyncWatcher(FilterPanel adapter, long delay) {
        super(delay);
        this.kind = 5;
        this.target = adapter;
    }

    public InputSyncWatcher(ChordProSettingsActivity ChordProSettingsActivity) {
        super(1000L);
        this.kind = 3;
        this.target = ChordProSettingsActivity;
    }

    public InputSyncWatcher(FilterPanel libraryAdapter) {
        super(650L);
        this.kind = 8;
        this.target = libraryAdapter;
    }
}
