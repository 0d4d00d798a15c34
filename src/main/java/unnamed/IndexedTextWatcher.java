/*
 * Abstract TextWatcher that carries an index fixed at construction. The before-change and
 * on-change callbacks read that index and then return, and the private helpers have empty bodies.
 * onTextChanged is final, so subclasses can only override beforeTextChanged and must supply
 * afterTextChanged themselves.
 */
package unnamed;

import android.text.TextWatcher;

public abstract class IndexedTextWatcher implements TextWatcher {
    public final int index;

    public IndexedTextWatcher(int index) {
        this.index = index;
    }

    private final void afterInsert(int start, int before, int count, CharSequence s) {
    }

    private void afterDelete(int start, int before, int count, CharSequence s) {
    }

    private final void onReplaced(int start, int before, int count, CharSequence s) {
    }

    private final void onCleared(int start, int before, int count, CharSequence s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int index = this.index;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int count, int after) {
        int index = this.index;
    }
}
