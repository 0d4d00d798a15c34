/*
 * A mutable bag of fields that a ChordPro layout fills and reads while it walks a song line by
 * line. It has no methods of its own beyond the instance initializer that builds the bar-token
 * table, so every rule about when a field is set or reset lives in the code that uses it. The
 * collection fields are created with the object and are final: they can be emptied but never
 * replaced, so references to them held elsewhere stay valid.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The layout state of a ChordPro song across its pages: the part paints built from the format,
 * header, footer and label lines, the sections open (chorus, tab, grid, repeat), lines kept for
 * replaying a section, pending images and the song's metadata directives.
 */
public class PageState extends GraphRenderer {
    /**
     * The collections here are raw types, so their elements are untyped and readers must cast
     * them.
     */
    public final ArrayList albums = new ArrayList();
    public float altOffset;
    public Paint altPaint;
    public Paint artistPaint;
    public float baseWidth;
    public BeatCounter beatCounter;
    public boolean bitmapFlag;
    public boolean bitmapPending;
    public ImageRequest blockImageRequest;
    public TextLine blockLabel;
    public Paint boxFillPaint;
    public float boxHeight;
    public Paint boxPaint;
    public int bpm;
    public Paint chordBasePaint;
    public int chordMode;
    public Paint chordNameFillPaint;
    public Paint chordNamePaint;
    public int chordTable;
    /**
     * Keys are grid tokens and values are boxed Integer marker types, filled by the initializer
     * below.
     */
    public final HashMap chordTypes = new HashMap();
    {
        // The grid's bar-line tokens and the marker types ScoreRow.drawDecoration draws for them:
        // bar, double bar, end bar, repeat start, repeat end, both, and volta "|1" / "|2." (7), one
        // aligned with the volta above "|2>" (8).
        String[] bars = {"|", "||", "|.", "|:", ":|", ":|:"};
        // The type is the index plus one, so "|" maps to 1, "||" to 2 and ":|:" to 6.
        for (int i = 0; i < bars.length; i++) {
            chordTypes.put(bars[i], i + 1);
        }
        // Only single digits are added: "|3" and "|3." map to 7 and "|3>" to 8, while "|10" has no
        // entry at all.
        for (int n = 1; n <= 9; n++) {
            chordTypes.put("|" + n, 7);
            chordTypes.put("|" + n + ".", 7);
            chordTypes.put("|" + n + ">", 8);
        }
    }
    public Paint chorusBasePaint;
    public float chorusHeight;
    public String chorusLabel;
    public float chorusLineHeight;
    public final ArrayList chorusLines = new ArrayList();
    public Paint chorusPaint;
    public String chorusText;
    public Paint commentBackgroundPaint;
    public Paint commentBasePaint;
    public float commentHeight;
    public TextLine copyrightLine;
    public String customText;
    public int defaultGridCells;
    public Paint defaultPaint;
    public Paint diagramBasePaint;
    public Paint diagramPaint;
    public final HashMap directiveLists = new HashMap();
    public int duration;
    public int durationSeconds;
    public final HashMap fontCache = new HashMap();
    public Paint footerBasePaint;
    public float footerHeight;
    public TextLine footerLine;
    public Paint footerPaint;
    public boolean gridActive;
    public Paint gridBackgroundPaint;
    public boolean gridBreak;
    public int gridCells;
    public float gridHeight;
    /**
     * Starts as an empty string rather than null, as do songLabel and pendingText.
     */
    public String gridLabel = "";
    public float gridLabelHeight;
    public Paint gridLabelPaint;
    public final ArrayList gridRows = new ArrayList();
    public boolean gridShapeChanged;
    public boolean hasHeaderSpacing;
    public float headerGap;
    public float headerHeight;
    public TextLine headerLine;
    public Paint headerPaint;
    public final ArrayList headings = new ArrayList();
    public boolean hideLines;
    public Paint imageOptions;
    public ImageRequest imageRequest;
    public Paint imageSpacing;
    public ImageRequest imageStyle;
    public boolean inChorus;
    public boolean inTab;
    public boolean keepChords;
    public float labelHeight;
    public TextLine labelLine;
    public boolean labelOverride;
    public boolean layoutStarted;
    public float layoutValue;
    public float leftPadding;
    public Paint lineBasePaint;
    public int lineMode;
    public String linePrefix;
    public Paint lineStrokePaint;
    public final ArrayList lines = new ArrayList();
    public final HashMap metadata = new HashMap();
    public Paint offsetPaint;
    public Paint outlinePaint;
    public float paintA;
    public Paint paintB;
    public float paintC;
    public Paint paintD;
    public Bitmap pendingBitmap;
    public final ArrayList pendingBitmapLines = new ArrayList();
    public ImageRequest pendingBitmapRequest;
    public LayoutBlock pendingBlock;
    public final ArrayList pendingImages = new ArrayList();
    public TextLine pendingLabel;
    public final ArrayList pendingPageLines = new ArrayList();
    public String pendingText = "";
    public final ArrayList recordedLines = new ArrayList();
    public Paint renderPaint;
    public Paint repeatPaint;
    public float repeatScale;
    public Paint repeatSlotA;
    public Paint repeatSlotB;
    public Paint repeatSlotC;
    public Paint repeatSlotD;
    public Paint repeatSlotE;
    public Paint repeatSlotF;
    public Paint repeatSlotG;
    public Paint repeatSlotH;
    public boolean replaying;
    public float rightPadding;
    public String selection;
    public boolean settingsFlag;
    /** The text line height kept while a chorus is laid out in its own paint. */
    public float savedTextHeight;
    public int shapeColumns;
    public int shapeLead;
    public int shapeTrail;
    public final ArrayList signatures = new ArrayList();
    /**
     * A counter rather than a flag, so it can track nested levels of skipping.
     */
    public int skipDepth;
    public boolean skipLines;
    public String songLabel = "";
    public Paint spacingA;
    public float spacingB;
    public Paint spacingC;
    public Paint symbolPaint;
    public Paint tabBasePaint;
    public float tabHeight;
    public float tabLineHeight;
    public Paint tabPaint;
    public int tempo;
    public Paint textBasePaint;
    public TextSegment textStyle;
    public Paint titleBasePaint;
    public float unitSize;
    public boolean usePrefix;
    public final HashMap variables = new HashMap();
    public float width;
    /** The box style of the text block being collected, applied when the block is rendered. */
    public TextStyle blockStyle;
}
