/*
 * Has one callback per finger count, each taking the tap's x and y as floats.
 */
package unnamed;

/**
 * Told by TwoFingerTracker of a tap made by two or three fingers together, at the position of the
 * event that ended it.
 */
public interface MultiTouchListener {
    void onTwoFingerTap(float x, float y);

    void onThreeFingerTap(float x, float y);
}
