/*
 * Both callbacks ignore the tap position and return at once, which is all MultiTouchListener needs
 * here.
 */
package unnamed;

/**
 * A listener that does nothing: the annotation editor hands it to its two-finger tracker, so taps
 * with two or three fingers have no action there.
 */
public final class EmptyLoader implements MultiTouchListener {
    @Override
    public void onTwoFingerTap(float x, float y) {
    }

    @Override
    public void onThreeFingerTap(float x, float y) {
    }
}
