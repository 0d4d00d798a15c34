/*
 * All buttons share this one listener class, told apart by mode. It edits the target key in place
 * and then refreshes the dialog.
 */
package unnamed;

import android.view.View;

/**
 * The transpose dialog's buttons for a text file's DisplaySettings: mode 0 resets the key to the
 * original one, mode 1 steps it a semitone down, any other mode a semitone up. The step offset
 * follows only when the key actually moved.
 */
public final class TransposeClickListener implements View.OnClickListener {

    public final int mode;
    public final TransposeDialog owner;

    public TransposeClickListener(TransposeDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        DisplaySettings settings = (DisplaySettings) owner.originalSettings;
        KeyInfo key = settings.targetKey;
        switch (mode) {
            case 0:
                // Copies letter and accidental into the existing target key object rather than
                // replacing the object.
                key.letter = settings.originalKey.letter;
                key.accidental = settings.originalKey.accidental;
                settings.numberOfSteps = 0;
                break;
            case 1: {
                // Packing the key before and after the step shows whether anything changed. If
                // stepBack leaves the key as it was, numberOfSteps is not lowered, so the count
                // stays in line with the key.
                int before = KeyInfo.pack(key.letter, key.accidental);
                key.stepBack();
                if (before != KeyInfo.pack(key.letter, key.accidental)) {
                    settings.numberOfSteps--;
                }
                break;
            }
            default: {
                int before = KeyInfo.pack(key.letter, key.accidental);
                key.stepForward();
                if (before != KeyInfo.pack(key.letter, key.accidental)) {
                    settings.numberOfSteps++;
                }
                break;
            }
        }
        // Runs for every mode, so the dialog always shows the new key.
        owner.refreshDisplay();
    }
}
