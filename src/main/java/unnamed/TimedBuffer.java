/*
 * Holds a list of entries with first and last timestamps, both starting at zero.
 */
package unnamed;

import java.util.ArrayList;

public final class TimedBuffer {
    public final ArrayList entries = new ArrayList<>();
    public long firstTimestamp = 0;
    public long lastTimestamp = 0;
}
