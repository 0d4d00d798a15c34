/*
 * Stores an orientation code and applies it to the activity behind a ReaderController. Code 0
 * unlocks orientation through Settings2.resetOrientation. Codes 3, 1 and 4 request 9, 1 and 8
 * respectively, and every other code requests 0.
 */
package unnamed;

public final class OrientationController {
    public Object activity;
    public int orientation;
    public int requestedOrientation;
    public boolean locked;

    public void applyOrientation(int orientation) {
        this.orientation = orientation;
        int lockTo;
        // Starts as locked; only code 0 clears it.
        locked = true;
        if (orientation == 0) {
            lockTo = -1;
            requestedOrientation = -1;
            locked = false;
        } else if (orientation == 3) {
            lockTo = 9;
            requestedOrientation = 9;
        } else if (orientation == 1) {
            lockTo = 1;
            requestedOrientation = 1;
        } else if (orientation == 4) {
            lockTo = 8;
            requestedOrientation = 8;
        } else {
            // Fallback for every unmapped code; for example, 2 or 5 both request 0.
            lockTo = 0;
            requestedOrientation = 0;
        }

        // activity must hold a ReaderController, or the cast throws.
        ReaderController readerInstance = (ReaderController) this.activity;
        if (lockTo == -1) {
            Settings2.resetOrientation(readerInstance.getActivity());
        } else {
            // Any exception from the request is swallowed; the fields above already hold the new
            // values.
            try {
                readerInstance.getActivity().setRequestedOrientation(requestedOrientation);
            } catch (Exception ignored) {
            }
        }
    }
}
