/*
 * Click handler for three buttons of a TransposeDialog, chosen by mode: 0 resets the head key to
 * the body key, 1 steps it back, and any other mode steps it forward. The settings' mode field
 * counts the net steps, and the dialog is redrawn after every click.
 */
package unnamed;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {

    public final int mode;
    public final TransposeDialog owner;

    public DialogClickListener(TransposeDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        RenderState originalSettings;
        int key;
        int pkValue;
        switch (mode) {
            case 0:
                originalSettings = (RenderState) owner.originalSettings;
                // A reset copies letter and accidental from body to head and sets the step count
                // back to zero.
                originalSettings.head.letter = originalSettings.body.letter;
                originalSettings.head.accidental = originalSettings.body.accidental;
                originalSettings.mode = 0;
                owner.refreshDisplay();
                break;
            case 1:
                originalSettings = (RenderState) owner.originalSettings;
                KeyInfo headBefore = originalSettings.head;
                int packedBefore = KeyInfo.pack(headBefore.letter, headBefore.accidental);

                originalSettings.head.stepBack();
                KeyInfo headAfter = originalSettings.head;
                int packedAfter = KeyInfo.pack(headAfter.letter, headAfter.accidental);

                // The key is packed before and after the step so that the count moves only when
                // the key really changed; if stepBack leaves the key as it was, the count stays.
                if (packedBefore != packedAfter) {
                    --originalSettings.mode;
                }

                owner.refreshDisplay();
                break;
            default:
                originalSettings = (RenderState) owner.originalSettings;
                KeyInfo previousHead = originalSettings.head;
                pkValue = KeyInfo.pack(previousHead.letter, previousHead.accidental);
                originalSettings.head.stepForward();
                KeyInfo nextHead = originalSettings.head;
                key = KeyInfo.pack(nextHead.letter, nextHead.accidental);

                // Same guard as stepping back, but raising the count by one.
                if (pkValue != key)
                    originalSettings.mode = 1 + originalSettings.mode;

                owner.refreshDisplay();
        }

    }
}
