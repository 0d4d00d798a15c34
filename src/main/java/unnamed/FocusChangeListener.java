/*
 * Passes focus changes of the reader's view on to the reader controller. Only kind 3 reacts, and
 * only when focus is gained; every other kind and every focus loss does nothing.
 */
package unnamed;

import android.view.View;

/**
 * Focus listener of the reader's main view. Kind 3: pointer capture only holds while the view has
 * focus, so it is requested again (or released) when the view gains focus.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final ReaderController reader;
    public final int kind;

    public FocusChangeListener(ReaderController reader, int kind) {
        this.reader = reader;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (kind == 3 && hasFocus) {
            reader.updatePointerCaptureHelper();
        }
    }
}
