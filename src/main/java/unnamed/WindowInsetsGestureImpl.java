/*
 * Adds gesture and tappable-element insets to the API 28 compat insets. Each getter converts the
 * platform WindowInsets value into EdgeInsets on first use and caches it in a field, where null
 * means not yet read. inset() wraps the platform's inset result in a new compat object, and stable
 * insets passed in are ignored.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsGestureImpl
        extends WindowInsetsCompatApi28
{
    public EdgeInsets systemGestureInsets = null;
    public EdgeInsets mandatorySystemGestureInsets = null;
    public EdgeInsets tappableElementInsets = null;

    public WindowInsetsGestureImpl(WindowInsetsCompat compat, WindowInsets insets)
    {
        super(compat, insets);
    }

    @Override
    public EdgeInsets getMandatorySystemGestureInsets()
    {
        if (this.mandatorySystemGestureInsets == null) {
            this.mandatorySystemGestureInsets = EdgeInsets.fromPlatform(this.platformInsets.getMandatorySystemGestureInsets());
        }
        return this.mandatorySystemGestureInsets;
    }

    @Override
    public EdgeInsets getSystemGestureInsets()
    {
        if (this.systemGestureInsets == null) {
            this.systemGestureInsets = EdgeInsets.fromPlatform(this.platformInsets.getSystemGestureInsets());
        }
        return this.systemGestureInsets;
    }

    @Override
    public EdgeInsets getTappableElementInsets()
    {
        if (this.tappableElementInsets == null) {
            this.tappableElementInsets = EdgeInsets.fromPlatform(this.platformInsets.getTappableElementInsets());
        }
        return this.tappableElementInsets;
    }

    @Override
    public WindowInsetsCompat inset(int left, int top, int right, int bottom)
    {
        // The new wrapper is built from the platform result, so this instance's cached fields do
        // not carry over.
        return WindowInsetsCompat.g(null, this.platformInsets.inset(left, top, right, bottom));
    }

    @Override
    public void setStableInsets(EdgeInsets stableInsets) {}
}
