/*
 * Holds a text or chord file's display format as plain public fields: one SettingValue per part of
 * the text, plus spacing, grid, diagram and key, transpose and capo values. It also holds
 * runtime-only flags such as zoom, selection and the key-line styles that no column stores. The
 * constructor fills the defaults, and copyFrom and clone copy into objects of their own, so two
 * formats never share a style or KeyInfo object. The static imageCorrectionEnabled and
 * playerVisibility hold app-wide values, and only the first is loaded, from preferences, by load.
 */
package unnamed;

/**
 * The display format of a text or chord file, as kept in TextDisplaySettings: the font family,
 * a style for each part of the text, spacing, grid and diagram settings, key, transpose and capo.
 */
public final class DisplaySettings {
    // Whether image correction is offered for a song's files; the editor's file menu reads it
    // after load.
    public static boolean imageCorrectionEnabled;

    /**
     * Reads the preference once, with false when the key is absent; later changes take effect only
     * after another call.
     */
    public static void load(android.content.Context context) {
        imageCorrectionEnabled = PreferencesProvider.getPreferences(context).getBoolean("image_correction_enabled", false);
    }

    /**
     * Row id of the stored format; copyFrom never changes it.
     */
    public int id;
    public String fontFamily;
    public final SettingValue titleStyle = new SettingValue();
    public final SettingValue subtitleStyle = new SettingValue();
    public final SettingValue metaStyle = new SettingValue();
    public final SettingValue lyricsStyle = new SettingValue();
    public final SettingValue chordsStyle = new SettingValue();
    public final SettingValue chorusStyle = new SettingValue();
    public final SettingValue tabStyle = new SettingValue();
    public final SettingValue gridStyle = new SettingValue();
    public final SettingValue gridCommentsStyle = new SettingValue();
    public final SettingValue commentsStyle = new SettingValue();
    public final SettingValue commentsItalicStyle = new SettingValue();
    public final SettingValue commentBoxStyle = new SettingValue();
    public final SettingValue footerStyle = new SettingValue();
    public final SettingValue labelsStyle = new SettingValue();
    public final SettingValue diagramTextStyle = new SettingValue();
    public float lineSpacing;
    public float chordLineSpacing;
    public boolean useImprovedSpacing;
    public int gridLineColor;
    public float gridLineThickness;
    public boolean showDiagrams;
    public boolean showChorusLabel;
    public int sectionIndent;
    public float diagramScale;
    public String instrument;
    /** The key the chords are written in, as a major key: what transposing starts from. */
    public KeyInfo originalKey = new KeyInfo(0, 0, false);
    /** The key the chords are transposed to; letter -1 when none is set. */
    public KeyInfo targetKey = new KeyInfo(-1, 0, false);
    /** The song's key as its text or chords give it, a minor key kept minor. */
    public KeyInfo currentKeyInfo = new KeyInfo(0, 0, false);
    public int capo;
    public int numberChords;
    public boolean enableTranspose;
    public boolean enableCapo;
    public String structure = "";
    public int parsedStructure;
    public int encoding;
    public boolean rtl;
    /** Steps the transposed key lies from the original one, as the transpose dialog counts them. */
    public int numberOfSteps;
    /** Set when the key settings were edited, so the stored copy carries it. */
    public boolean changed;

    /** A format with the given row id (-1 for one not stored yet). */
    public DisplaySettings(int id) {
        this.id = id;
        // A new format starts from the default look: black text in the default font, the part
        // sizes the schema upgrades give, single line spacing.
        fontFamily = "";
        // The styles and sizes arrays are matched by position, so both must list the fifteen parts
        // in the same order as styles(); for example titleStyle gets 20 and footerStyle 10.
        SettingValue[] styles = {titleStyle, subtitleStyle, metaStyle, lyricsStyle, chordsStyle, chorusStyle, tabStyle, gridStyle,
                gridCommentsStyle, commentsStyle, commentsItalicStyle, commentBoxStyle, footerStyle, labelsStyle, diagramTextStyle};
        int[] sizes = {20, AppFileTypes.SUBTITLE_SIZE, 14, 14, 14, AppFileTypes.CHORUS_SIZE, AppFileTypes.TAB_SIZE, 13,
                AppFileTypes.GRID_COMMENTS_SIZE, AppFileTypes.COMMENTS_SIZE, AppFileTypes.COMMENTS_SIZE, AppFileTypes.COMMENTS_SIZE, 10, 14, 12};
        for (int i = 0; i < styles.length; i++) {
            styles[i].size = sizes[i];
            styles[i].fontName = "";
            styles[i].color = -16777216;
        }
        lineSpacing = 1.0f;
        chordLineSpacing = AppFileTypes.CHORD_LINE_SPACING;
        gridLineColor = -16776961;
        gridLineThickness = 1.0f;
        diagramScale = 1.0f;
        instrument = "guitar";
    }

    /** A copy with its own styles and key values. */
    @Override
    public DisplaySettings clone() {
        // The copy keeps this row id, because copyFrom skips id.
        DisplaySettings copy = new DisplaySettings(id);
        copy.copyFrom(this);
        return copy;
    }

    /** Takes every value of other but the row id, with styles and keys of its own. */
    public void copyFrom(DisplaySettings other) {
        fontFamily = other.fontFamily;
        // Both arrays come from styles() in the same order, so index i pairs matching parts; each
        // SettingValue is copied in place because the style fields are final.
        SettingValue[] from = other.styles();
        SettingValue[] to = styles();
        for (int i = 0; i < from.length; i++) {
            to[i].copyFrom(from[i]);
        }
        lineSpacing = other.lineSpacing;
        chordLineSpacing = other.chordLineSpacing;
        useImprovedSpacing = other.useImprovedSpacing;
        gridLineColor = other.gridLineColor;
        gridLineThickness = other.gridLineThickness;
        showDiagrams = other.showDiagrams;
        showChorusLabel = other.showChorusLabel;
        sectionIndent = other.sectionIndent;
        diagramScale = other.diagramScale;
        instrument = other.instrument;
        // Each key goes into a new KeyInfo, so changing the copy's key object never alters the
        // source's.
        originalKey = new KeyInfo(other.originalKey);
        targetKey = new KeyInfo(other.targetKey);
        currentKeyInfo = new KeyInfo(other.currentKeyInfo);
        capo = other.capo;
        numberChords = other.numberChords;
        enableTranspose = other.enableTranspose;
        enableCapo = other.enableCapo;
        structure = other.structure;
        parsedStructure = other.parsedStructure;
        encoding = other.encoding;
        rtl = other.rtl;
        numberOfSteps = other.numberOfSteps;
        changed = other.changed;
    }

    /**
     * Builds a fresh array on each call, listing the fifteen part styles in constructor order;
     * copyFrom relies on that order matching between two instances.
     */
    private SettingValue[] styles() {
        return new SettingValue[]{titleStyle, subtitleStyle, metaStyle, lyricsStyle, chordsStyle, chorusStyle, tabStyle,
                gridStyle, gridCommentsStyle, commentsStyle, commentsItalicStyle, commentBoxStyle, footerStyle, labelsStyle,
                diagramTextStyle};
    }

    /** Set while laying out when the chords are shown transposed (a letter or semitone shift). */
    public boolean transposed;

    // When the audio player may show over the pages: 0 always, 1 not while the bars are hidden, 2 never
    public static int playerVisibility;

    /** Colour scheme of the rendered text: 0 draws with whole-pixel text sizes on the plain scheme. */
    public int colorIndex;
    /**
     * This field and the others from transposed onward are outside copyFrom, so a clone starts
     * them at their declared defaults rather than at this object's values.
     */
    public float zoom = 1.0f;
    /** Text may be selected while reading. */
    public boolean selectable;
    /** Columns of a page are packed together after layout. */
    public boolean packLines;
    /**
     * Headings and blank lines start enabled, unlike the other flags here, which start false.
     */
    public boolean showHeadings = true;
    public boolean keepBlankLines = true;
    /** Chord definitions ({define}) of the song are loaded into the page's chord list. */
    public boolean defineChords;

    /** Style of the key line; no column stores it, so it starts as plain black text sized by the layout. */
    public final SettingValue keySetting = blackText();
    /** Style of the chord names over diagrams; not stored, black text on the highlight fill. */
    public final SettingValue chordNameSetting = blackText();
    /** Pages are clipped to each block's own top when laid out. */
    public boolean clipping;
    /** Comments are drawn underlined. */
    public boolean underline;
    /** Width of the lines drawn around boxes and grids (their colour is gridLineColor). */
    public float strokeWidth = 1.0f;
    /** ABC staves are shifted by offsetStep lines when hasOffset is set. */
    public boolean hasOffset;
    public int offsetStep;

    /**
     * Only the colour is set; size and font name keep whatever SettingValue's constructor gives.
     */
    private static SettingValue blackText() {
        SettingValue value = new SettingValue();
        value.color = 0xFF000000;
        return value;
    }

    // Layout read from a ChordPro file's directives: the value and the mode it is taken in.
    public float layoutValue;
    /**
     * Both start at zero until something assigns them.
     */
    public int layoutMode;
}
