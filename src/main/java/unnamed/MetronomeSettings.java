/*
 * A plain per-song metronome record. Its defaults for a new object are id -1 and 4/4 time with the
 * first beat accented; every other switch is off and counts are zero.
 */
package unnamed;

/**
 * A song's metronome settings (a MetronomeSettings row): time signature sig1/sig2, subdivision,
 * sound and the start, count-in and page-turn switches. tempos is the song's own tempo list.
 */
public final class MetronomeSettings {
    public long id = -1L;
    public int sig1 = 4;
    public int sig2 = 4;
    public int subdivision;
    public int soundFx;
    public boolean accentFirst = true;
    public boolean autoStart;
    public boolean countIn;
    public int numberCount;
    public boolean autoTurn;
    /**
     * Stays null until set.
     */
    public BeatCounter tempos;
}
