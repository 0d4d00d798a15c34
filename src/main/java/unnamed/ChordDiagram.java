/*
 * Holds one chord shape for an instrument as BeatCounter frets, fingers and keys, together with
 * name fields and visibility flags. The tuning arrays give the open strings as KeyInfo notes, with
 * letter 0 as C. copyFrom moves a shape from one diagram into another.
 */
package unnamed;

/**
 * A chord diagram for one instrument: frets and fingers per string from the base fret (-1 a
 * muted string, 0 an open one), or the pressed keys for the keyboard (instrument 1). Diagrams
 * come from the bundled instrument files or from a song's {define} directives.
 */
public final class ChordDiagram {
    /** Open strings of guitar (instrument 0), mandolin (2) and ukulele (3), low to high. */
    public static final KeyInfo[] defaultTuning = {new KeyInfo(2, 0, false), new KeyInfo(5, 0, false), new KeyInfo(1, 0, false), new KeyInfo(4, 0, false), new KeyInfo(6, 0, false), new KeyInfo(2, 0, false)};
    /**
     * Letters 4, 1, 5 and 2 read G, D, A and E.
     */
    public static final KeyInfo[] secondTuning = {new KeyInfo(4, 0, false), new KeyInfo(1, 0, false), new KeyInfo(5, 0, false), new KeyInfo(2, 0, false)};
    /**
     * Letters 4, 0, 2 and 5 read G, C, E and A.
     */
    public static final KeyInfo[] thirdTuning = {new KeyInfo(4, 0, false), new KeyInfo(0, 0, false), new KeyInfo(2, 0, false), new KeyInfo(5, 0, false)};
    /**
     * Shared by all diagrams and null until it is assigned.
     */
    public static ChordDiagram defaultDiagram = null;

    public String name;
    public String altName;
    /** Name shown above the diagram instead of name ({define ... display X}). */
    public String displayName;
    public String display;
    public int baseFret = 1;
    public BeatCounter frets;
    public BeatCounter fingers;
    public BeatCounter keys;
    public int instrument;
    public boolean visible = true;
    public boolean userDefined;
    /** Has frets or keys of its own (not only a name). */
    public boolean defined;
    public boolean showDiagram = true;

    public ChordDiagram() {
    }

    public ChordDiagram(int instrument) {
        this.instrument = instrument;
    }

    /**
     * Takes other's shape (base fret, frets, fingers, keys); with all set also its name, display
     * name and visibility.
     */
    public final void copyFrom(ChordDiagram other, boolean all) {
        // Each counter is rebuilt as a new BeatCounter made from other's, so the two diagrams hold
        // no counter references in common; a null counter stays null. name is never copied, even
        // with all set, so a diagram keeps its own chord name.
        baseFret = other.baseFret;
        frets = other.frets != null ? new BeatCounter(other.frets) : null;
        fingers = other.fingers != null ? new BeatCounter(other.fingers) : null;
        keys = other.keys != null ? new BeatCounter(other.keys) : null;
        defined = other.defined;
        if (all) {
            altName = other.altName;
            displayName = other.displayName;
            display = other.display;
            showDiagram = other.showDiagram;
            visible = other.visible;
        }
    }

    /**
     * Does exactly what copyFrom does with the same arguments.
     */
    public final void applyCopy(ChordDiagram other, boolean all) {
        copyFrom(other, all);
    }
}
