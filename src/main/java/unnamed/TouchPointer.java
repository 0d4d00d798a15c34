/*
 * A plain data record with no behaviour: one tracked finger's id, its down and up positions and
 * times, and its slop flag.
 */
package unnamed;

/**
 * One finger slot of TwoFingerTracker: its pointer id (-1 when free), where and when it went down
 * and lifted, and whether it stayed within the tap slop.
 */
public final class TouchPointer {
    public int pointerId;
    public float downX;
    public float downY;
    public float upX;
    public float upY;
    public long downTime;
    public long upTime;
    public boolean withinSlop;
}
