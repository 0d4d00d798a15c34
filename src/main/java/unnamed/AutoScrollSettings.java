/*
 * Stores one row's values in public fields; the nine-argument constructor puts the duration into
 * songLengthDuration or fixedDuration by behavior, and clone gives a field-for-field copy that,
 * holding only primitives, can be edited without touching the original.
 */
package unnamed;

/**
 * A song's auto-scroll settings (an AutoScroll row). With behavior 3 the scroll lasts the song's
 * length, kept in songLengthDuration and stored in the FixedDuration column.
 */
public final class AutoScrollSettings implements Cloneable {
    public int id = -1;
    public int songId = -1;
    public int behavior;
    public int pauseDuration;
    public int speed;
    public int fixedDuration;
    public int songLengthDuration;
    public int scrollPercent;
    public boolean scrollOnLoad;
    public int timeBeforeScroll;

    public AutoScrollSettings() {
    }

    public AutoScrollSettings(int id, int songId, int behavior, int pauseDuration, int speed, int fixedDuration,
            int scrollPercent, boolean scrollOnLoad, int timeBeforeScroll) {
        this.id = id;
        this.songId = songId;
        this.behavior = behavior;
        this.pauseDuration = pauseDuration;
        this.speed = speed;
        // Example: behavior 3 with a duration of 180 sets songLengthDuration to 180 and leaves
        // fixedDuration 0; any other behavior does the reverse.
        if (behavior == 3) {
            this.songLengthDuration = fixedDuration;
        } else {
            this.fixedDuration = fixedDuration;
        }
        this.scrollPercent = scrollPercent;
        this.scrollOnLoad = scrollOnLoad;
        this.timeBeforeScroll = timeBeforeScroll;
    }

    @Override
    public final AutoScrollSettings clone() {
        try {
            return (AutoScrollSettings) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
