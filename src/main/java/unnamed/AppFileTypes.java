/*
 * Keeps the text and chord file settings as static fields that any code can read or assign, next
 * to constants that give a new display format its starting sizes. loadFromPreferences refreshes
 * only six stored values and leaves the rest as they are, so whatever other code has assigned to
 * those survives a reload. getEncodingId turns a charset name back into its position in a fixed
 * table, so the meaning of a stored encoding number depends on that table's order.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * Settings for text and chord files, held in static fields: page size and padding, chord
 * notation, how chords and chord diagrams are laid out, the chord overlay, and the default sizes
 * new text display formats start from. PreferenceLoader fills the stored ones through
 * loadFromPreferences.
 */
public abstract class AppFileTypes {
    // Default text sizes of a display format's styles (TextDisplaySettings columns).
    public static final int TEXT_DEFAULT = 13;
    public static final int STROKE_DEFAULT = 13;
    public static final int SUBTITLE_SIZE = 16;
    public static final int CHORUS_SIZE = 14;
    public static final int TAB_SIZE = 12;
    public static final int COMMENTS_SIZE = 14;
    public static final int GRID_COMMENTS_SIZE = 10;
    public static final float CHORD_LINE_SPACING = 1.0f;
    // Chords in square brackets within a lyric line are read out of the line.
    public static final boolean ENABLE_BRACKET_PARSE = true;

    /** Fixed page size for text files; -1 (or any value up to 0) uses the display size. */
    public static int overrideWidth = -1;
    /**
     * Read together with overrideWidth; both fall back to -1 here and in loadFromPreferences when
     * the key is missing.
     */
    public static int overrideHeight = -1;
    // Page padding at scale 1.
    public static float paddingTop = 10;
    public static float paddingRight = 10;
    public static float paddingBottom = 10;
    public static float paddingLeft = 10;
    public static float paddingInner = 10;

    /** Note names chords are written in and shown in (0 English, 1-3 German, see KeyInfo.format). */
    public static int chordNotation;
    public static int noteNaming;
    /** Fit the text to the page when a text file is added. */
    public static boolean autoRender;
    /** Take title, artist, key and the like from the file when it is added. */
    public static boolean extractMetadata = true;
    public static int defaultLayoutMode;

    public static boolean chordsAboveText = true;
    public static boolean stripChordBrackets;
    public static boolean multiColumn;
    public static boolean wrapOverflow = true;
    public static boolean invertCapo;
    /** Where chord diagrams go: 0 on the page, 1 in the chord overlay. */
    public static int diagramPosition;
    /**
     * A separate variable from AppSettings.defaultZoom; assigning one leaves the other unchanged.
     */
    public static float defaultZoom = 1.0f;
    public static boolean styleDirectivesEnabled = true;
    public static boolean subtractOffset;
    /** How the song's key is found: 0 first chord, 1 last chord, else from all chords. */
    public static int chordSearchMode;

    public static boolean chordOverlayShown;
    public static boolean chordOverlayCollapsed;
    public static float overlayDiagramSize = 1.0f;

    /** 1: a pinch zoom on a text song is saved into its display settings. */
    public static int zoomSaveMode;
    /** 1: pinching a text song changes its font sizes; 0: it does nothing. */
    public static int textZoomMode = 1;
    /** Cleared while a song's text is fitted to its page. */
    public static boolean layoutLocked;
    public static int maxFontSize = 100;
    public static float baseScale = 5;
    public static boolean defaultVisible = true;
    public static boolean defaultHovering;
    public static int selectionMode;
    public static boolean adjustEnabled = true;
    public static boolean skipAdjust;

    /** Families of the bundled fonts, by DirectiveParser.createTypeface's number. */
    public static final String[] fontNames = {"Default", "Monospace", "Roboto", "Noto Serif", "Roboto Light",
            "Roboto Condensed", "Roboto Condensed Light", "Roboto Thin", "Roboto Medium", "Roboto Black",
            "MuseJazz", "Campania"};

    /**
     * Every key falls back to the value its field is initialized with, so on a fresh install this
     * call leaves these six fields as they were. This method never reads any other field from the
     * preferences.
     */
    public static void loadFromPreferences(SharedPreferences prefs) {
        overrideWidth = prefs.getInt("fixed_page_width", -1);
        overrideHeight = prefs.getInt("fixed_page_height", -1);
        overlayDiagramSize = prefs.getFloat("overlay_diagram_size", 1.0f);
        chordOverlayShown = prefs.getBoolean("chord_overlay_shown", false);
        chordOverlayCollapsed = prefs.getBoolean("chord_overlay_collapsed", false);
        diagramPosition = prefs.getInt("chord_diagram_position", 0);
    }

    // Charsets by encoding number, as SongRenderer.getCharsetName gives them (0 is UTF-8).
    private static final String[] CHARSETS = {"UTF-8", "US-ASCII", "ISO-8859-1", "UTF-16BE", "UTF-16LE",
            "windows-1251", "windows-1252", "windows-1256"};

    /** The encoding number of a charset name; 0 (UTF-8) for any other. */
    public static int getEncodingId(String charsetName) {
        // Starts at 1 because index 0, UTF-8, is also the fallback, so skipping it changes no
        // result. For example, "iso-8859-1" matches index 2 case-insensitively and returns 2,
        // while "UTF-8", "Big5" or null fall through to 0, since equalsIgnoreCase is false for
        // null.
        for (int id = 1; id < CHARSETS.length; id++) {
            if (CHARSETS[id].equalsIgnoreCase(charsetName)) {
                return id;
            }
        }
        return 0;
    }
}
