/*
 * A bag of public fields with no behaviour beyond its ViewSettings base. Layout and drawing code
 * fill them in and read them. Primitive fields start at 0, false or null until set. The final
 * lists and maps are created with the object and are never replaced, so references to them stay
 * valid; only their contents change.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a text song page is laid out and drawn with: the display format (model / display), page
 * size, margins and paddings, the paints and line heights of each part, transposition and the
 * chord diagrams of the chosen instrument.
 */
public class GraphRenderer extends ViewSettings {
    /**
     * Like the other final lists, this can only be cleared and refilled, never swapped for a new
     * list.
     */
    public final ArrayList artists = new ArrayList();
    public float bottomMargin;
    public Paint chordBackgroundPaint;
    public int chordCount;
    /** The instrument's chord diagrams by name; the song's {define} chords join them, marked defined. */
    public final HashMap chordDiagrams = new HashMap();
    public float chordHeight;
    public float chordLineHeight;
    public float chordLineSpacing;
    public Paint chordPaint;
    public float chordSpacing;
    public float columnGap;
    public Paint commentBoxPaint;
    public Paint commentPaint;
    public final ArrayList composers = new ArrayList();
    public boolean continuous;
    public DisplaySettings display;
    public boolean flowLayout;
    public float fontScale;
    public boolean hasHighlights;
    public float headingHeight;
    public Paint headingPaint;
    public Paint highlightPaint;
    public float hyphenWidth;
    /**
     * Filled by whoever loads images; entries live as long as this object unless they are removed.
     */
    public final HashMap imageCache = new HashMap();
    public int instrument;
    public boolean keepBottomMargin;
    public final ArrayList keys = new ArrayList();
    public int letterShift;
    public float lineCharWidth;
    public int loadedInstrument;
    public final HashMap namedImages = new HashMap();
    public int notation;
    public boolean notationChanged;
    public int notationKey;
    public int notationSecond;
    public boolean notationSecondChanged;
    public int noteNaming;
    public float pageHeight;
    public float pageScale;
    public float pageWidth;
    /**
     * Stays null until an image is loaded.
     */
    public Bitmap pendingImage;
    public ImageRequest pendingImageStyle;
    public float scale;
    public float scrollOffset;
    public int semitoneShift;
    public String sortTitle;
    public float spaceWidth;
    public int strictMatch;
    public float subtitleHeight;
    public float subtitleLineHeight;
    public Paint subtitlePaint;
    public final ArrayList subtitleValues = new ArrayList();
    public final ArrayList subtitles = new ArrayList();
    public float textHeight;
    public float textLineHeight;
    public float textLineSpacing;
    public Paint textPaint;
    public float textSpacing;
    public float thinSpaceWidth;
    public float titleHeight;
    public float titleLineHeight;
    public final ArrayList titleLines = new ArrayList();
    public final ArrayList titles = new ArrayList();
    public int transposeMode;
    public int transposeSteps;
    public final ArrayList years = new ArrayList();
}
