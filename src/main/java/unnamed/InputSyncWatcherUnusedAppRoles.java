// App roles moved out of InputSyncWatcher (kinds 0-2, 4 and 10: page number box, batch edit field, text value holder, search filter, page name filter) that no code in the tree creates; they need classes the tree lacks. Out of the build.
package unnamed;

import android.os.Handler;
import android.text.Editable;
import com.quabevel.mobilesheetspro.ui.activities.BatchEditActivity;
import com.quabevel.mobilesheetspro.ui.common.FloatEditText;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A debounced text watcher that applies the entered text to one of several targets. The delay
 * given to the superclass sets the wait after the last keystroke.
 */
final class InputSyncWatcherUnusedAppRoles extends DebouncedTextWatcher {
    /**
     * Set once by the constructor; applyInput casts target by this value, so kind and target must
     * match.
     */
    public final int kind;
    public final Object target;

    // from constructors:
    public InputSyncWatcher(PageFragment pageFragment) {
        // Kind 10 filters page names, waiting 330 ms after the last keystroke.
        super(330L);
        this.kind = 10;
        this.target = pageFragment;
    }

    // from applyInput:
            case 0:
                /**
                 * Kind 0 is a page number box kept in step with a zero-based seek bar over
                 * song.pageCount pages.
                 */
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

    // from applyInput:
            case 1:
                /**
                 * Kind 1 does not read the text; any edit only flags the field's batch change.
                 */
                BatchEditActivity activity = (BatchEditActivity) this.target;
                // Editing a batch field marks its checkbox and clears any highlight on it, so the
                // change is applied.
                if (activity.checkBoxHighlighted) {
                    activity.checkBox.setTextColor(activity.defaultTextColor);
                    activity.checkBoxHighlighted = false;
                }
                activity.checkBox.setChecked(true);
                /**
                 * changed is set on every edit, even when the checkbox was already checked.
                 */
                activity.changed = true;
                return;

    // from applyInput:
            case 2:
                ((TextValueHolder) this.target).entry.value = text;
                /**
                 * Kind 2 stores the raw text with no parsing.
                 */
                return;

    // from applyInput:
            case 4:
                SearchFilter holder = (SearchFilter) this.target;
                // Flag 18 is CASE_INSENSITIVE | UNICODE_CASE. Diacritics are removed before
                // compiling, and the text is used as a regex, so characters such as "(" can make
                // compile throw.
                Pattern searchPattern = text.length() > 0 ? Pattern.compile(AppUtils.removeDiacritics(text), 18) : null;
                holder.searchPattern = searchPattern;
                /**
                 * Empty text leaves both pattern and matcher null.
                 */
                holder.searchMatcher = searchPattern != null ? searchPattern.matcher("") : null;
                /**
                 * Empty text never reaches charAt(0), because its null pattern ends the test
                 * first; "42" sets searchNumber to 42 with numericSearch on.
                 */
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
                    // searchNumber keeps its previous value here; only numericSearch says whether
                    // it counts.
                    holder.numericSearch = false;
                }
                /**
                 * The refresh runs after pattern, matcher and numeric mode are all set, so it sees
                 * one consistent search.
                 */
                holder.refresh();
                return;

    // from applyInput:
            case 10:
                PageFragment resourceListActivitySlFilesystemPageFragment2 = (PageFragment) this.target;
                /**
                 * Unlike kind 4, page names are matched without removing diacritics and have no
                 * numeric mode.
                 */
                Pattern pagePattern = text.length() > 0 ? Pattern.compile(text, 18) : null;
                resourceListActivitySlFilesystemPageFragment2.searchMatcher = pagePattern != null ? pagePattern.matcher("") : null;
                /**
                 * Empty text sets the matcher to null before the refresh.
                 */
                resourceListActivitySlFilesystemPageFragment2.refresh();
                return;

    // from afterTextChanged:
        PageSnapshot resourceListActivity3PageSnapshot = (PageSnapshot) this.target;
        /**
         * This check on the page box runs on every change, before the debounce fires, so
         * out-of-range input is corrected as it is typed.
         */
        Song song = resourceListActivity3PageSnapshot.song;
        int page = AppUtils.parseIntOr(1, editable.toString());
        DebounceRunnable runnable = this.pendingRunnable;
        Handler handler = this.handler;
        /**
         * Text that does not parse counts as 1, so an empty box does not take this path; "0" and
         * "00" do.
         */
        if (page == 0) {
            // The clamped text is written back, the pending debounce is cancelled, and lastText is
            // synced, so the delayed call does not handle the same edit twice.
            editable.clear();
            // Changing the Editable inside afterTextChanged calls the watcher again, and that
            // second pass sees "1", which passes both checks.
            editable.append("1");
            resourceListActivity3PageSnapshot.pageSeekBar.setProgress(0);
            handler.removeCallbacks(runnable);
            lastText = "1";
            resourceListActivity3PageSnapshot.onPageChanged(resourceListActivity3PageSnapshot.pageSeekBar.getProgress());
            return;
        }
        /**
         * With 5 pages, typing "12" rewrites the text to "5", sets progress 4 and reports progress
         * 4.
         */
        if (page > song.pageCount) {
            editable.clear();
            editable.append(String.valueOf(song.pageCount));
            resourceListActivity3PageSnapshot.pageSeekBar.setProgress(song.pageCount - 1);
            handler.removeCallbacks(runnable);
            // lastText is read back from the Editable, so it matches the text exactly as written.
            lastText = editable.toString();
            resourceListActivity3PageSnapshot.onPageChanged(resourceListActivity3PageSnapshot.pageSeekBar.getProgress());
            return;
        }

    // from constructors:
    public InputSyncWatcher(TextValueHolder holder) {
        // Kind 2 uses the shortest wait, 100 ms.
        super(100L);
        this.kind = 2;
        this.target = holder;
    }
}
