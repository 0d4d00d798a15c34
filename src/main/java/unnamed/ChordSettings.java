package unnamed;

/**
 * The chord overlay of text songs: it can be offered (when the diagrams go in it,
 * AppFileTypes.diagramPosition 1) unless it is switched off.
 */
public final class ChordSettings {
    public static boolean overlayDisabled;
}
