package unnamed;

/**
 * The old single-number keys (0..16: C, C#, Db, D, D#, Eb, E, F, F#, Gb, G, G#, Ab, A, A#, Bb, B,
 * the order of Key.names) and their semitones, as the database upgrade converts them.
 */
public final class ChordRef {
    /** Semitone (0..11) of each old key number. */
    public static final byte[] KEY_OFFSETS = {0, 1, 1, 2, 3, 3, 4, 5, 6, 6, 7, 8, 8, 9, 10, 10, 11};
    /** Old key number of each semitone, spelled with sharps. */
    public static final int[] SHARP_KEY_INDEXES = {0, 1, 3, 4, 6, 7, 8, 10, 11, 13, 14, 16};
    /** Old key number of each semitone, spelled with flats. */
    public static final int[] FLAT_KEY_INDEXES = {0, 2, 3, 5, 6, 7, 9, 10, 12, 13, 15, 16};
}
