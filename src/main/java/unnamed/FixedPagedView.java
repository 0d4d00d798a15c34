package unnamed;

import android.content.Context;

/**
 * The page view of display mode 2 (half page). It pages like PagedScrollView; the half-page state
 * its callers read is kept here: halfShown while the next page's half is on screen,
 * secondHalfShown after a half turn, turnLocked while a half turn must finish before links or
 * pedals move on, and fadeMode when half turns fade instead of slide (AppSettings.useHalfPageTurn
 * off).
 * The split drawing of two half pages is not written yet: the view shows whole pages.
 */
public final class FixedPagedView extends PagedScrollView {
    public boolean halfShown;
    public boolean secondHalfShown;
    public boolean turnLocked;
    public boolean fadeMode;

    public FixedPagedView(Context context) {
        super(context);
        fadeMode = !AppSettings.useHalfPageTurn;
    }

    /** Goes back from the second half to the whole current page. */
    public void moveBackward(boolean animate) {
        if (!secondHalfShown) {
            return;
        }
        secondHalfShown = false;
        halfShown = false;
        turnLocked = false;
        requestLayout();
    }
}
