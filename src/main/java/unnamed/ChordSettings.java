package unnamed;

/**
 * How chords of text songs are shown: displayStyle 1 draws them over the lyrics, where the chord
 * overlay can be offered unless it is switched off.
 */
public final class ChordSettings {
    public static boolean overlayDisabled;
    public static int displayStyle;
}
