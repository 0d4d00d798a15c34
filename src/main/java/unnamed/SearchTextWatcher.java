/*
 * Forwards the finished text of the library search field to its LibraryListAdapter after every
 * edit. The before and during hooks are left empty, so only afterTextChanged acts.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/** Hands each change of the library window's search text to its adapter. */
public final class SearchTextWatcher implements TextWatcher {
    public final LibraryListAdapter adapter;

    public SearchTextWatcher(LibraryListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        adapter.onSearchTextChanged(s.toString());
    }
}
