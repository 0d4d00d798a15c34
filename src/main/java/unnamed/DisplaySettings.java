package unnamed;

/**
 * The display format of a text or chord file, as kept in TextDisplaySettings: the font family,
 * a style for each part of the text, spacing, grid and diagram settings, key, transpose and capo.
 */
public final class DisplaySettings {
    public int id;
    public String fontFamily;
    public String defaultFont;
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
    /** The key and the key it is transposed to; -1 when none is set. */
    public KeyTransposition key = new KeyTransposition(-1, -1, false);
    /** The transpose step and whether sharps are used. */
    public KeyTransposition transpose = new KeyTransposition(0, 0, false);
    public int capo;
    public int numberChords;
    public boolean enableTranspose;
    public boolean enableCapo;
    public String structure = "";
    public int parsedStructure;
    public int encoding;
    public boolean rtl;
    public int numberOfSteps;

    /** A format with the given row id (-1 for one not stored yet). */
    public DisplaySettings(int id) {
        this.id = id;
    }

    /** A copy with its own styles and key values. */
    @Override
    public DisplaySettings clone() {
        DisplaySettings copy = new DisplaySettings(id);
        copy.fontFamily = fontFamily;
        copy.defaultFont = defaultFont;
        SettingValue[] from = styles();
        SettingValue[] to = copy.styles();
        for (int i = 0; i < from.length; i++) {
            to[i].copyFrom(from[i]);
        }
        copy.lineSpacing = lineSpacing;
        copy.chordLineSpacing = chordLineSpacing;
        copy.useImprovedSpacing = useImprovedSpacing;
        copy.gridLineColor = gridLineColor;
        copy.gridLineThickness = gridLineThickness;
        copy.showDiagrams = showDiagrams;
        copy.showChorusLabel = showChorusLabel;
        copy.sectionIndent = sectionIndent;
        copy.diagramScale = diagramScale;
        copy.instrument = instrument;
        copy.key = new KeyTransposition(key.value, key.option, key.changed);
        copy.transpose = new KeyTransposition(transpose.value, transpose.option, transpose.changed);
        copy.capo = capo;
        copy.numberChords = numberChords;
        copy.enableTranspose = enableTranspose;
        copy.enableCapo = enableCapo;
        copy.structure = structure;
        copy.parsedStructure = parsedStructure;
        copy.encoding = encoding;
        copy.rtl = rtl;
        copy.numberOfSteps = numberOfSteps;
        return copy;
    }

    private SettingValue[] styles() {
        return new SettingValue[]{titleStyle, subtitleStyle, metaStyle, lyricsStyle, chordsStyle, chorusStyle, tabStyle,
                gridStyle, gridCommentsStyle, commentsStyle, commentsItalicStyle, commentBoxStyle, footerStyle, labelsStyle,
                diagramTextStyle};
    }
}
