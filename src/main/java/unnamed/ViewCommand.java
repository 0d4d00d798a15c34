/*
 * Implementations get the view to act on and return false to leave the action unhandled.
 */
package unnamed;

import android.view.View;

/**
 * An action run on a view; true when it was handled.
 */
public interface ViewCommand {
    boolean perform(View view);
}
