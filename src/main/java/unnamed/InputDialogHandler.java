/*
 * Callbacks for attaching and detaching an ImageButton, plus a reset.
 */
package unnamed;

import android.widget.ImageButton;

public interface InputDialogHandler {
    void attachButton(ImageButton button);
    void detachButton(ImageButton button);
    void reset();
}
