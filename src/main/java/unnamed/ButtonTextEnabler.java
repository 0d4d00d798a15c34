/*
 * Enables or disables a button after each edit of a watched text field, with the mode choosing the
 * rule. Every mode except 2 enables the button whenever the text is non-empty, so a lone space
 * counts. Mode 2 accepts only trimmed text that is non-empty and free of backslash, slash,
 * question mark, percent, asterisk, colon, bar, quote and angle brackets. Nothing happens before
 * or during a change, only once the edit has been applied.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public final class ButtonTextEnabler implements TextWatcher {
    public final int mode;
    public final Button button;

    public ButtonTextEnabler(Button button, int mode) {
        this.mode = mode;
        this.button = button;
    }

    // Unused per-mode text change hooks.
    private final void beforeTextChangedModeZero(int start, int count, int after, CharSequence text) {
    }

    private final void onTextChangedModeZero(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedModeOne(int start, int count, int after, CharSequence text) {
    }

    private final void onTextChangedModeOne(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedModeTwo(int start, int count, int after, CharSequence text) {
    }

    private final void onTextChangedModeTwo(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedModeThree(int start, int count, int after, CharSequence text) {
    }

    private final void onTextChangedModeThree(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedModeFour(int start, int count, int after, CharSequence text) {
    }

    private final void onTextChangedModeFour(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedModeFive(int start, int count, int after, CharSequence text) {
    }

    private final void onTextChangedModeFive(int start, int count, int after, CharSequence text) {
    }

    private final void beforeTextChangedModeSix(int start, int count, int after, CharSequence text) {
    }

    private final void onTextChangedModeSix(int start, int count, int after, CharSequence text) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        boolean enabled;
        Button button;
        int currentMode = this.mode;
        boolean hasText = false;
        switch (currentMode) {
            default: {
                button = this.button;
                enabled = editable.length() > 0;
                break;
            }
            case 5: {
                button = this.button;
                enabled = editable.length() > 0;
                break;
            }
            case 4: {
                button = this.button;
                enabled = editable.length() > 0;
                break;
            }
            case 3: {
                button = this.button;
                enabled = editable.length() > 0;
                break;
            }
            case 2: {
                button = this.button;
                // Trimming first means surrounding spaces are ignored: "  My Song  " enables the
                // button, while "   " trims to an empty string, fails the one-or-more pattern and
                // disables it, as does "a/b".
                String name = editable.toString().trim();
                // Only names without characters forbidden in file names are accepted.
                enabled = name != null && name.trim().matches("[^\\\\/?%*:|\"<>]+");
                break;
            }
            case 1: {
                button = this.button;
                enabled = editable.length() > 0;
                break;
            }
            // Mode 0 applies the same non-empty rule but sets the button itself and returns before
            // the shared call below.
            case 0: {
                button = this.button;
                if (editable.length() > 0) {
                    hasText = true;
                }
                button.setEnabled(hasText);
                return;
            }
        }
        button.setEnabled(enabled);
    }

    /**
     * Reads the mode and does nothing else; the button state changes only in afterTextChanged.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int currentMode = this.mode;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        int currentMode = this.mode;
    }
}
