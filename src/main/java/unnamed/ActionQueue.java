/*
 * A plain holder for one gesture's settings (id, size, duration, action) and its running detection
 * fields (lastTime, count, state), which detection code updates frame by frame. The no-argument
 * constructor leaves every field at zero.
 */
package unnamed;

/**
 * One face gesture's settings and detection state. A gesture fires once it has been seen in size
 * frames in a row lasting at least duration seconds; it then stays fired (state 1) until a frame
 * without it resets the count.
 */
public final class ActionQueue {
    public int id;
    public int size;
    public float duration;
    public int action;
    public long lastTime;
    public int count;
    public int state;

    public ActionQueue() {
    }

    public ActionQueue(int id, int size, float duration, int action) {
        this.id = id;
        this.size = size;
        this.duration = duration;
        this.action = action;
    }
}
