/*
 * Lays out a song's lines onto a page of one or more columns, moving a vertical cursor (cursorY)
 * toward pageBottom and adding rows, text blocks, images and chord diagrams to the inherited lines
 * list. layoutPage drives it: it reserves header and footer space, places titles and items carried
 * from the previous page, then reads lines one by one. For each line it expands %{...} variables,
 * transposes chords, and either runs a directive's registered handler or lays the line out as
 * lyrics, chords, tab or grid text. Handlers talk to that loop through currentDirective,
 * currentLine2, nextLine and status. When space runs out, methods try nextColumn and otherwise
 * hand back the unplaced rest of a line.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Fields and helpers used here but not declared here, such as cursorY, pageBottom, availableWidth,
 * lines, currentLine, carryLine, addTextLine, breakLine and nextColumn, are inherited. An instance
 * keeps its layout state in plain fields between calls, so overlapping calls on one instance would
 * share that state.
 */
public final class ChordProLayoutEngine extends ChordLayoutEngine {

    /**
     * The renderer passed to the constructor; here only its contextRef is read, to find fonts by
     * family name in measureWithTypeface.
     */
    public final ChordProRenderer host;
    /**
     * The song being laid out. layoutPage sets it on entry and its finally block sets it back to
     * null, so it is non-null only while layoutPage runs.
     */
    public SongRenderer document;
    /**
     * The same renderer object as the inherited settings field, cast to PageState. The constructor
     * does not set it; layoutPage assigns it before anything here reads it.
     */
    public PageState page;
    /**
     * Code of the most recent known directive, as returned by Directive.codeOf. layoutPage uses it
     * to pick the handler from directiveHandlers and to track nesting while a section is skipped.
     */
    public int currentDirectiveCode;
    /**
     * Copy of layoutPage's prepared flag for the current directive line, true only for a line
     * fresh from the source. layoutGridLine records the line for prefix replay only when it is
     * set.
     */
    public boolean allowSplit;
    /**
     * Handler output. layoutPage sets it to the directive line before running a handler and then
     * continues with, or returns, whatever the handler left here. A null together with status 2
     * makes layoutPage return null.
     */
    public TextLine nextLine;
    /**
     * Parsed directive for the handler now running; layoutGridLine reads its value as the grid
     * title.
     */
    public Directive currentDirective;
    /**
     * Set by layoutLine: false on entry and true only after the line was fully placed. While it
     * stays false, layoutPage returns layoutLine's result as the page's leftover line.
     */
    public boolean placedLine = false;
    /**
     * Handler result read by layoutPage, which resets it to 0 before each handler. A value of 1
     * re-enters the loop with nextLine as the line to process, and 2 ends layoutPage, returning
     * nextLine. Any other value, 0 included, carries on with the line marked handled.
     */
    public int status;
    /**
     * The directive line as it was read, kept for handlers that need the whole line rather than
     * the parsed directive.
     */
    public TextLine currentLine2;
    /**
     * Sum of measureChordRun heights for the tab lines waiting in pendingLines. cursorY plus this
     * sum is compared with pageBottom to decide when the buffered group must be placed; it goes
     * back to 0 once the group is placed.
     */
    public float pendingWidth = 0.0F;
    /**
     * True while chord diagrams or images are being placed side by side. Each placement puts the
     * cursor back to the run's top, and flushImageRun moves it below the run.
     */
    public boolean inImageRun = false;
    /**
     * Height of the tallest item in the current side-by-side run, added to cursorY when the run
     * ends; it is 0 when no run is open.
     */
    public float imageRunWidth = 0.0F;
    // directive codes that open a nested section
    public static SparseBooleanArray directiveKeys;
    /**
     * Maps a directive code to the Runnable that handles it. A code with no entry leaves status at
     * 0, so its line is marked handled and is not laid out as text.
     */
    public final SparseArray directiveHandlers = new SparseArray<>();
    /**
     * Tab lines that layoutPage collects so that placeLineGroup can place them as one group.
     * layoutPage clears it on entry and again in its finally block.
     */
    public final ArrayList pendingLines = new ArrayList<>();
    /**
     * When set, layoutPage places the buffered tab group before going on with the next line
     * outside tab buffering, directive lines handled with status 0 included. It is cleared on
     * entry to layoutPage and when acted on.
     */
    public boolean pendingFlush = false;
    /**
     * Stack of opener codes seen while a section is skipped. A directive whose code is one above
     * the top entry closes that section. Only size and add are used, so lowering size directly
     * pops the top entry.
     */
    public final BeatCounter repeatStack = new BeatCounter();

    /**
     * Builds the shared directiveKeys set on first use and registers one handler per directive
     * code. markChordPositions is switched off for this engine.
     */
    public ChordProLayoutEngine(ChordProRenderer host, int maxWidth) {
        super(host, maxWidth);
        this.host = host;
        this.markChordPositions = false;
        if (directiveKeys == null) {
            // Filled before it is shared, as readers on other threads may build engines at once.
            SparseBooleanArray keys = new SparseBooleanArray();
            // Each code listed here counts as a section opener while layoutPage is skipping, and
            // the code one higher is taken as its closer.
            keys.append(0x2C, true);
            keys.append(0x44, true);
            keys.append(0xC, true);
            keys.append(0x2A, true);
            keys.append(0x26, true);
            keys.append(0x3F, true);
            keys.append(0xE, true);
            keys.append(0x42, true);
            keys.append(0x28, true);
            directiveKeys = keys;
        }
        // Each handler is a RenderStepTask bound to this engine and a step number. Several codes
        // share a step: 0x25 and 0x24 both use 10, and the long run of codes below all use 8.
        // layoutPage fills currentDirective, currentLine2, allowSplit and nextLine before running
        // a handler and reads nextLine and status after.
        this.directiveHandlers.append(0x19, new RenderStepTask(this, 0));
        this.directiveHandlers.append(0xB, new RenderStepTask(this, 2));
        this.directiveHandlers.append(0x1D, new RenderStepTask(this, 9));
        this.directiveHandlers.append(0x25, new RenderStepTask(this, 10));
        this.directiveHandlers.append(0x24, new RenderStepTask(this, 10));
        this.directiveHandlers.append(0xC, new RenderStepTask(this, 12));
        this.directiveHandlers.append(0xD, new RenderStepTask(this, 13));
        this.directiveHandlers.append(0x26, new RenderStepTask(this, 14));
        this.directiveHandlers.append(0x28, new RenderStepTask(this, 14));
        this.directiveHandlers.append(0xE, new RenderStepTask(this, 15));
        this.directiveHandlers.append(0xF, new RenderStepTask(this, 11));
        this.directiveHandlers.append(0x2A, new RenderStepTask(this, 16));
        this.directiveHandlers.append(0x2B, new RenderStepTask(this, 17));
        this.directiveHandlers.append(0x2C, new RenderStepTask(this, 18));
        this.directiveHandlers.append(0x2D, new RenderStepTask(this, 19));
        this.directiveHandlers.append(0x1A, new RenderStepTask(this, 20));
        this.directiveHandlers.append(0x23, new RenderStepTask(this, 21));
        this.directiveHandlers.append(0x41, new RenderStepTask(this, 22));
        this.directiveHandlers.append(0x3F, new RenderStepTask(this, 23));
        this.directiveHandlers.append(0x40, new RenderStepTask(this, 1));
        this.directiveHandlers.append(0x42, new RenderStepTask(this, 3));
        this.directiveHandlers.append(0x43, new RenderStepTask(this, 4));
        this.directiveHandlers.append(0x44, new RenderStepTask(this, 5));
        this.directiveHandlers.append(0x3D, new RenderStepTask(this, 6));
        this.directiveHandlers.append(0x3E, new RenderStepTask(this, 7));
        this.directiveHandlers.append(0x14, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x15, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x39, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x17, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x16, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x2E, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x2F, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x1C, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x30, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x31, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x32, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x33, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x34, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x1B, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x35, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x36, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x37, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x38, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x3A, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x3B, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x3C, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x46, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x47, new RenderStepTask(this, 8));
        this.directiveHandlers.append(0x48, new RenderStepTask(this, 8));
    }

    /**
     * Builds an ImageRequest from a directive's key=value arguments, starting from defaultAlign.
     * Length values default to points. Keys are matched exactly and case-sensitively, and unknown
     * keys are ignored unless they look like a file name. A value that fails to parse drops only
     * that key. If no source was found, the directive's own value, with quotes removed, is used.
     */
    public static ImageRequest parseBoxAttributes(Directive directive, int defaultAlign) {
        ImageRequest box = new ImageRequest();
        box.align = defaultAlign;
        // Keys are visited in the argument map's own order. When two file-name-like keys appear,
        // whichever is accepted first wins, because later ones find src already set.
        for (String key : (Set<String>) directive.args.keySet()) {
            try {
                TextLine line = (TextLine) directive.args.get(key);
                String value = line != null ? line.getText() : null;
                // An argument with no value is skipped entirely, so it cannot supply a file name
                // either.
                if (value == null) continue;
                switch (key) {
                    case "anchor": {
                        // Anchor words map to 1 through 4 and float maps to 0; any other word
                        // leaves the anchor as it was.
                        if (value.equals("paper")) { box.anchor = 1; continue; }
                        if (value.equals("page")) { box.anchor = 2; continue; }
                        if (value.equals("column")) { box.anchor = 3; continue; }
                        if (value.equals("line")) { box.anchor = 4; continue; }
                        if (value.equals("float")) {
                            box.anchor = 0;
                        }
                        continue;
                    }
                    case "border": {
                        // A bare border with an empty value means a 1-point border.
                        if (value.length() == 0) {
                            box.border = new Dimension(1.0F, DimensionUnit.pt);
                            continue;
                        }
                        box.border = LengthParser.parse(value, DimensionUnit.pt);
                        continue;
                    }
                    case "height": {
                        box.height = LengthParser.parse(value, DimensionUnit.pt);
                        continue;
                    }
                    case "spread": {
                        box.spread = LengthParser.parse(value, DimensionUnit.pt);
                        continue;
                    }
                    case "x": {
                        box.x = LengthParser.parse(value, DimensionUnit.pt);
                        continue;
                    }
                    case "y": {
                        box.y = LengthParser.parse(value, DimensionUnit.pt);
                        continue;
                    }
                    case "id": {
                        box.id = value;
                        continue;
                    }
                    case "src": {
                        box.src = value;
                        continue;
                    }
                    case "align": {
                        // Anything other than left or right, including a misspelt value, sets
                        // align to 1.
                        if (value.equals("left")) { box.align = 0; continue; }
                        if (value.equals("right")) { box.align = 2; continue; }
                        box.align = 1;
                        continue;
                    }
                    case "chord": {
                        box.chord = value;
                        continue;
                    }
                    case "scale": {
                        // One number scales both axes, and two comma-separated numbers set x then
                        // y. With "50%," the split drops the trailing empty string, leaving one
                        // entry, so both axes use 50%.
                        if (value.contains(",")) {
                            String[] scales = value.split(",");
                            if (scales.length > 1) {
                                box.scaleX = AppUtils.parsePercentOrFloat(scales[0]);
                                box.scaleY = AppUtils.parsePercentOrFloat(scales[1]);
                                continue;
                            }
                            box.scaleX = box.scaleY = AppUtils.parsePercentOrFloat(scales[0]);
                            continue;
                        }
                        box.scaleX = box.scaleY = AppUtils.parsePercentOrFloat(value);
                        continue;
                    }
                    case "width": {
                        box.width = LengthParser.parse(value, DimensionUnit.pt);
                        continue;
                    }
                    default:
                        break;
                }
                // an unknown key that looks like a file name is taken as the source
                if ((box.src != null) && (box.src.length() != 0) || !key.contains(".")) continue;
                // Quotes are stripped from the key, so a key written as "logo.png" in quotes
                // becomes logo.png. It becomes the source only when FileEntry.getFileType gives 0.
                String src = key.replace("\"", "");
                if (FileEntry.getFileType(src) == 0) {
                    box.src = src;
                }
            }
            catch (ParseFailureException parseException) {}
        }
        // needsResolve and resolve run once, after every key has been read, so they see all parsed
        // values together.
        if (box.needsResolve()) {
            box.resolve();
        }
        // The directive's own value is the fallback source, with every double quote removed. A
        // directive with neither a source key nor a value keeps src as it was.
        if ((box.src == null) || (box.src.length() == 0)) {
            TextLine value = directive.value;
            if (value != null) {
                box.src = value.getText().replace("\"", "");
            }
        }
        return box;
    }

    /**
     * Replaces %{...} references in each segment of line using variables, then resets the line's
     * layout so its widths are measured again. result is a one-element array that expandVariable
     * fills with each expansion. The search restarts where the expansion was inserted, so a value
     * that itself contains %{...} is expanded in turn.
     */
    public static void substituteVariables(TextLine line, HashMap variables) {
        String[] result = {""};
        ArrayList segments = line.segments;
        int size = segments.size();
        for (int i = 0; i < size; i++) {
            TextSegment segment = (TextSegment) segments.get(i);
            String text = segment.getText();
            boolean changed = false;
            int pos = text.indexOf('%');
            // A reference needs '%', '{' and at least one more character. The scan stops at the
            // first '%' that does not start a reference, so any reference after it in the same
            // segment stays as written.
            while (pos >= 0 && pos + 2 < text.length() && text.charAt(pos + 1) == '{') {
                result[0] = "";
                int end = expandVariable(text, pos + 2, result, variables);
                // Joins the text before the reference, the expansion (null counts as empty) and
                // the text from end onward. For an unterminated reference, end equals the text
                // length, so everything from the '%' onward is removed.
                text = new StringBuilder(text.substring(0, pos)).append(result[0] != null ? result[0] : "").append(end < text.length() ? text.substring(end) : "").toString();
                changed = true;
                pos = text.indexOf('%', pos);
            }
            if (changed) {
                segment.setText(text);
            }
        }
        // Runs even when no segment changed, so cached measurements are dropped for every line
        // passed in.
        line.resetLayout();
    }

    // Expands a %{name=...|expected|replacement|otherwise} reference starting at start; returns the index after it.
    public static int expandVariable(String text, int start, String[] result, HashMap variables) {
        StringBuilder builder = new StringBuilder();
        int pos = start;
        String name = "";
        boolean escaped = false;
        int part = 0;
        String expected = null;
        String replacement = null;
        // A reference has up to four '|'-separated parts: name, expected value, replacement and
        // fallback. For "%{key|C|in C|other}", a key of "C" gives "in C", and another value or
        // none gives "other". Without an expected part, as in "%{artist}", the result is the
        // variable's value, or "" when it is missing.
        while (pos < text.length()) {
            char c = text.charAt(pos);
            // A backslash makes the next character literal in the gathered text, so "\|" or "\}"
            // can sit inside a part. A name ended by '|' or '}' is cut straight from the text, so
            // any backslashes stay in the name.
            if (c == '\\') {
                pos++;
                escaped = true;
                continue;
            }
            if (escaped) {
                builder.append(c);
                pos++;
                escaped = false;
                continue;
            }
            // "name=..." stops the name at '='. The text after it is gathered in the builder, and
            // each later part is taken from it.
            if (part == 0 && c == '=') {
                // A name ended by '=' is trimmed, and the gathered text after the '=' becomes the
                // expected value. So "%{key=C|in C|other}" behaves like "%{key|C|in C|other}".
                name = text.substring(start, pos).trim();
                builder.setLength(0);
                part = 1;
            } else if (c == '%' && pos + 1 < text.length() && text.charAt(pos + 1) == '{') {
                // A nested reference is expanded recursively and its result appended to the
                // current part. When the nested call leaves null, the value of the name read so
                // far is appended instead.
                pos = expandVariable(text, pos + 2, result, variables);
                String nested = result[0];
                if (nested == null) {
                    if (name.length() > 0) {
                        String value = (String) variables.get(name);
                        if (value != null) {
                            builder.append(value);
                        }
                    }
                } else {
                    builder.append(nested);
                }
                result[0] = "";
            } else if (c == '|' && part <= 2) {
                if (part == 0) {
                    name = text.substring(start, pos);
                } else if (part == 1) {
                    expected = builder.toString();
                } else if (part == 2) {
                    replacement = builder.toString();
                }
                builder.setLength(0);
                part++;
            } else {
                if (c == '}') {
                    String otherwise;
                    // For "%{}" the name stays empty.
                    if (part == 0 && pos != start) {
                        name = text.substring(start, pos);
                        otherwise = null;
                    } else if (part == 1) {
                        expected = builder.toString();
                        otherwise = null;
                    } else if (part == 2) {
                        replacement = builder.toString();
                        otherwise = null;
                    } else if (part == 3) {
                        otherwise = builder.toString();
                    } else {
                        otherwise = null;
                    }
                    int next = pos + 1;
                    // An empty name gives "" whatever the other parts hold.
                    if (name.length() > 0) {
                        String value = (String) variables.get(name);
                        if (value != null && (expected == null || expected.equals(value))) {
                            result[0] = replacement == null ? value : replacement;
                            return next;
                        }
                        result[0] = otherwise != null ? otherwise : "";
                        return next;
                    }
                    if (next == start) {
                        result[0] = null;
                        return next;
                    }
                    result[0] = "";
                    return next;
                }
                builder.append(c);
            }
            pos++;
        }
        // Reached when no closing '}' is found: the text length is returned, and result is left as
        // the caller set it.
        return pos;
    }

    /**
     * Saves and switches a colour across two paints: paint keeps paint2's previous colour, and
     * paint2 takes the parsed colour. An empty string copies the saved colour back, undoing one
     * change. A colour that fails to parse leaves both paints unchanged, because parsing happens
     * before either paint is set.
     */
    public static void applyColor(Paint paint, Paint paint2, String string) {
        try {
            if (string.length() == 0) {
                paint2.setColor(paint.getColor());
                return;
            }
            int color = LengthParser.parseColor(string);
            paint.setColor(paint2.getColor());
            paint2.setColor(color);
        }
        catch (Exception exception) {}
    }

    /**
     * Decides whether a line is mostly chords. When outChords is given, it clears the list, fills
     * it with the chords found and adds each to settings.chordCount. Segments that are only "[",
     * "[*", "]", "-", "|" or empty are not counted. Each other segment counts once, and each
     * bracketed name in it that Chord.parse accepts counts as a match. The result is true when
     * matches reach 65% of counted segments: with 4 counted segments, 3 matches gives 3 ≥ 2.6 and
     * true, while 2 matches gives false.
     */
    @Override
    public final boolean isChordLine(TextLine line, ArrayList outChords) {
        if (outChords != null) {
            outChords.clear();
        }
        ArrayList segments = line.segments;
        int n = segments.size();
        int textSegments = 0;
        int matched = 0;
        boolean inBracket = false;
        for (int i = 0; i < n; ++i) {
            String segText = ((TextSegment) segments.get(i)).getText();
            if (segText.equals("[") || segText.equals("[*")) {
                inBracket = true;
                continue;
            }
            if (segText.equals("]")) {
                inBracket = false;
                continue;
            }
            if (segText.equals("-") || segText.equals("|") || segText.length() <= 0) continue;
            textSegments++;
            // Each "[name]" in the segment is tried in turn. After a standalone "[" or "[*"
            // segment, a segment with no ']' is read whole as a chord name, its end taking the
            // place of the closing bracket.
            int openBracket = segText.indexOf('[');
            do {
                int nameStart = openBracket + 1;
                int closeBracket = segText.indexOf(']', nameStart);
                if (closeBracket < 0 && inBracket) {
                    closeBracket = segText.length();
                }
                openBracket = -1;
                if (closeBracket >= 0) {
                    String chordName = segText.substring(nameStart, closeBracket);
                    GraphRenderer state = this.settings;
                    Chord chord = Chord.parse(state.notation, chordName, true, state.notationKey);
                    if (chord != null) {
                        if (outChords != null) {
                            outChords.add(chord);
                            // chordCount grows only when the chords are being collected.
                            this.settings.chordCount++;
                        }
                        matched++;
                    }
                    closeBracket++;
                    if (closeBracket < segText.length()) {
                        openBracket = segText.indexOf('[', closeBracket);
                    }
                } else if (nameStart >= segText.length()) {
                    openBracket = segText.indexOf('[', nameStart);
                }
            } while (openBracket >= 0);
        }
        // A single segment "[C][G]" counts once but matches twice, so 2 ≥ 0.65 and the line
        // passes.
        return textSegments > 0 && matched >= textSegments * 0.65F;
    }

    /**
     * After the base reset, moves pageBottom up to leave room for the header and footer that
     * layoutHeaderFooter draws near the bottom. Each needs its line height times the number of
     * rows it wraps to: a header 900 wide with availableWidth 400 needs ceil(2.25) = 3 rows. The
     * header is measured with labelPaint and labelHeight, which are first copied into headerPaint
     * and headerHeight. The footer counts only when its style is visible.
     */
    @Override
    public final void resetLayout() {
        super.resetLayout();
        TextLine header = page.headerLine;
        if (header != null && header.length() > 0) {
            page.headerPaint.set(page.labelPaint);
            page.headerHeight = page.labelHeight;
            float width = page.headerLine.measureWidth(page.headerPaint);
            float height = page.headerLine.lineHeight(page.headerHeight, settings.textSpacing, page.headerPaint);
            int n = (int) Math.ceil(width / this.availableWidth);
            this.pageBottom -= height * n;
        }
        TextLine footer = page.footerLine;
        if (footer != null && footer.length() > 0 && page.display.footerStyle.visible) {
            float width = page.footerLine.measureWidth(page.footerPaint);
            float height = page.footerLine.lineHeight(page.footerHeight, settings.textSpacing, page.footerPaint);
            int n = (int) Math.ceil(width / this.availableWidth);
            this.pageBottom -= height * n;
        }
    }

    /**
     * When prefixes are on, a continuation piece gets linePrefix inserted as its first segment and
     * is rebuilt, so wrapped rows also start with the prefix. Pieces not marked as continuations
     * are returned as the base class made them.
     */
    @Override
    public final TextLine breakLine(Paint textPaint, boolean updateCurrent, TextLine verticalOverride, boolean includeChords, Paint horizontalOverride) {
        TextLine piece = super.breakLine(textPaint, updateCurrent, verticalOverride, includeChords, horizontalOverride);
        if (piece != null && page.usePrefix) {
            TextSegment textSegment = new TextSegment(page.linePrefix, settings.density);
            if (piece.continuation) {
                piece.segments.add(0, textSegment);
                piece.rebuild();
            }
        }
        return piece;
    }

    /**
     * Adds textLine as one or more rows starting at rowY, each centred across the full pageWidth:
     * a 200-wide row on a 600-wide page starts at x = 200. A row wider than availableWidth is
     * broken, and the rest is laid out below it, with rowY growing by each row's height.
     * currentLine is the working line and is null on return.
     */
    public final void layoutOverflowLines(TextLine textLine, float rowY, Paint paint) {
        this.currentLine = textLine;
        TextLine rest;
        do {
            rest = null;
            if (this.currentLine.measureWidth(paint) > this.availableWidth) {
                this.overflowed = true;
                rest = this.breakLine(paint, false, null, false, null);
            }
            float rowWidth = this.currentLine.measureWidth(paint);
            float rowX = (this.settings.pageWidth - rowWidth) / 2.0f;
            this.prepareImages(this.currentLine);
            this.lines.add(new LayoutRow(this.currentLine, rowX, rowY, paint));
            rowY += this.currentLine.measureHeight(paint);
            this.currentLine = rest;
        } while (rest != null);
    }

    /**
     * Places the tab lines buffered in lines, preceded by any pending section label, and returns
     * false when they do not fit. If the tab style is hidden, it returns true at once without
     * placing anything. On failure, lines is cut down to the lines not yet placed, so the caller
     * can retry in the next column or keep them for the next page.
     */
    public final boolean placeLineGroup(ArrayList lines) {
        PageState state = this.page;
        if (!state.display.tabStyle.visible) {
            return true;
        }
        measure:
        {
            // A dry run when lyrics are shown: heights are added up from cursorY, using breakLine
            // on over-wide lines, to see whether the group reaches past pageBottom before any row
            // is added. currentLine is borrowed for breakLine and restored after the pass.
            if (this.settings.display.lyricsStyle.visible) {
                TextLine saved = this.currentLine;
                Paint paint = state.tabPaint;
                float y = this.cursorY;
                int n = lines.size();
                group:
                for (int i = 0; i < n; ++i) {
                    TextLine textLine = (TextLine) lines.get(i);
                    float width = textLine.measureWidth(paint);
                    if (width > this.availableWidth) {
                        this.overflowed = true;
                        this.currentLine = textLine;
                        while (true) {
                            TextLine rest = this.breakLine(paint, false, null, false, null);
                            // A non-blank piece whose text equals the whole line is taken as the
                            // next line to break instead of being measured.
                            if (rest != null && rest.getText().equals(textLine.getText()) && !rest.isBlank()) {
                                this.currentLine = rest;
                            } else {
                                y += this.currentLine != null ? this.currentLine.lineHeight(this.page.tabLineHeight, this.settings.textSpacing, paint) : this.page.tabLineHeight;
                                this.currentLine = rest;
                                float next = rest != null ? rest.lineHeight(this.page.tabLineHeight, this.settings.textSpacing, paint) : this.page.tabLineHeight;
                                if (next + y > this.pageBottom) {
                                    break;
                                }
                                if (this.currentLine != null) {
                                    width = this.currentLine.measureWidth(paint);
                                }
                                rest = this.currentLine;
                                if (rest != null && width > this.availableWidth) {
                                    continue;
                                }
                            }
                            if (rest != null) {
                                y = rest.lineHeight(this.page.tabLineHeight, this.settings.textSpacing, paint) + y;
                            }
                            continue group;
                        }
                    } else {
                        float height = this.currentLine != null ? this.currentLine.lineHeight(this.page.tabLineHeight, this.settings.textSpacing, paint) : this.page.tabLineHeight;
                        y += height;
                        if (!(height + y > this.pageBottom)) continue;
                        this.currentLine = saved;
                    }
                    // When nothing has been laid out on the page yet, a group that would overflow
                    // is placed anyway instead of being refused. Otherwise false sends the caller
                    // to the next column.
                    if (this.lines.size() == 0) {
                        break measure;
                    }
                    return false;
                }
                this.currentLine = saved;
            }
        }
        int n = lines.size();
        // The pending label is copied and normalised before placement, leaving the stored original
        // unchanged. With no room and no next column the copy stays pending; if addTextLine
        // refuses it, it is dropped.
        TextLine label = this.page.pendingLabel;
        if (label != null && label.length() > 0) {
            this.page.pendingLabel = new TextLine(this.page.pendingLabel);
            this.page.pendingLabel.normalize();
            float labelLineHeight = this.page.pendingLabel.lineHeight(this.page.labelHeight, this.settings.textSpacing, this.page.labelPaint);
            if (this.cursorY + labelLineHeight > this.pageBottom && !this.nextColumn()) {
                return false;
            }
            if (this.page.pendingLabel.length() > 0 && !this.addTextLine(this.page.pendingLabel, this.page.labelPaint, labelLineHeight, true)) {
                this.page.pendingLabel = null;
                return false;
            }
        }
        for (int i = 0; i < n; ++i) {
            TextLine textLine = (TextLine) lines.get(i);
            float rowHeight = textLine.lineHeight(this.page.tabLineHeight, this.settings.textSpacing, this.page.tabPaint);
            if (this.addTextLine(textLine, this.page.tabPaint, rowHeight, true)) continue;
            // The failing line and every line after it replace the list's contents, so the
            // caller's buffer keeps exactly the unplaced lines.
            ArrayList arrayList = new ArrayList<>();
            for (; i < n; ++i) {
                arrayList.add((TextLine) lines.get(i));
            }
            lines.clear();
            lines.addAll(arrayList);
            return false;
        }
        return true;
    }

    /**
     * Ends a side-by-side image run for any code other than 62 (0x3E): the cursor drops by the
     * run's tallest height, and the shared ImageRequest.current x offset goes back to 0. With no
     * open run, imageRunWidth is 0, so the cursor does not move. layoutPage passes -1 for plain
     * lines and unknown directives.
     */
    public final void flushImageRun(int directiveCode) {
        if (directiveCode != 62) {
            this.cursorY += this.imageRunWidth;
            this.imageRunWidth = 0.0f;
            this.inImageRun = false;
            ImageRequest.current.x.value = 0.0f;
        }
    }

    /**
     * Draws a chord diagram as a bitmap at the current image-run position. A diagram with neither
     * frets nor keys is looked up by name, and a defined entry is used as is. Otherwise the name
     * is parsed, transposed by the settings' letter and semitone shifts, and looked up again; if
     * that name is unknown, nothing is drawn. The renamed name stays on the passed-in diagram even
     * when the lookup fails.
     */
    public final void placeChordDiagram(ChordDiagram chordDiagram) {
        ChordDiagram diagram = chordDiagram;
        BeatCounter frets = diagram.frets;
        if (frets == null || frets.size == 0) {
            BeatCounter keys = diagram.keys;
            if (keys == null || keys.size == 0) {
                ChordDiagram defined = (ChordDiagram) page.chordDiagrams.get(diagram.name);
                if (defined != null && defined.defined) {
                    diagram = defined;
                } else {
                    // Notation 0 parses with key 0; other notations use the page's notationKey.
                    int n = this.page.notation == 0 ? 0 : this.page.notationKey;
                    Chord ref = Chord.parse(this.settings.notation, diagram.name, false, n);
                    if (ref != null) {
                        ref.transpose(this.settings.letterShift, this.settings.semitoneShift);
                        diagram.name = ref.name;
                    }
                    diagram = (ChordDiagram) page.chordDiagrams.get(diagram.name);
                }
            }
        }
        if (diagram != null) {
            Bitmap bitmap = this.renderChordDiagram(diagram, false);
            // Wraps the run onto a new row when this bitmap would pass availableWidth. The x
            // offset is kept in density-independent units, so it is multiplied by density before
            // being added to lineStartX and the bitmap width.
            if (this.inImageRun && bitmap != null && ImageRequest.current.x.value * this.page.density + this.lineStartX + bitmap.getWidth() > this.availableWidth) {
                this.cursorY += this.imageRunWidth;
                this.imageRunWidth = 0.0f;
                this.inImageRun = false;
                ImageRequest.current.x.value = 0.0f;
            }
            float startY = this.cursorY;
            // On failure the run restarts at x = 0 and one more try is made in the next column. If
            // that also fails, status 2 with a null nextLine makes layoutPage stop and return
            // null.
            if (bitmap != null && !this.placeImage(bitmap, ImageRequest.current, this.page.imageSpacing)) {
                ImageRequest.current.x.value = 0.0f;
                if (!this.nextColumn() || !this.placeImage(bitmap, ImageRequest.current, this.page.imageSpacing)) {
                    this.nextLine = null;
                    this.status = 2;
                    return;
                }
            }
            if (bitmap != null) {
                this.inImageRun = true;
                Dimension offset = ImageRequest.current.x;
                // The next item starts 10 pixels past this one, converted back to
                // density-independent units: a 190-pixel bitmap at density 2 moves the offset by
                // 100. The cursor goes back to the run's top so the next item sits beside this
                // one, while imageRunWidth keeps the tallest height for flushImageRun.
                offset.value = (bitmap.getWidth() + 10.0f) / this.settings.density + offset.value;
                float runHeight = this.cursorY - startY;
                if (runHeight > this.imageRunWidth) {
                    this.imageRunWidth = runHeight;
                }
                this.cursorY = startY;
            }
        }
    }

    /**
     * Returns the height, not the width, that a tab line needs with tabPaint and tabLineHeight,
     * adding each piece's height when the line is wider than availableWidth and has to be broken.
     * Returns 0 when lyrics are hidden. It stops early, returning the height so far, once that
     * height plus the next piece passes pageBottom. It borrows currentLine for breakLine and
     * restores it before the final return.
     */
    public final float measureChordRun(TextLine line) {
        if (!this.settings.display.lyricsStyle.visible) {
            return 0.0f;
        }
        float totalHeight = 0.0f;
        TextLine savedCurrentLine = this.currentLine;
        Paint paint = this.page.tabPaint;
        float lineWidth = line.measureWidth(paint);
        if (lineWidth > this.availableWidth) {
            this.overflowed = true;
            this.currentLine = line;
            TextLine broken;
            do {
                broken = this.breakLine(paint, false, null, false, null);
                if (broken != null && broken.getText().equals(line.getText()) && !broken.isBlank()) {
                    this.currentLine = broken;
                    break;
                }
                totalHeight += this.currentLine != null ? this.currentLine.lineHeight(this.page.tabLineHeight, this.settings.textSpacing, paint) : this.page.tabLineHeight;
                this.currentLine = broken;
                float segH = broken != null ? broken.lineHeight(this.page.tabLineHeight, this.settings.textSpacing, paint) : this.page.tabLineHeight;
                if (segH + totalHeight > this.pageBottom) {
                    return totalHeight;
                }
                if (this.currentLine != null) {
                    lineWidth = this.currentLine.measureWidth(paint);
                }
                broken = this.currentLine;
            } while (broken != null && lineWidth > this.availableWidth);
            if (broken != null) {
                totalHeight += broken.lineHeight(this.page.tabLineHeight, this.settings.textSpacing, paint);
            }
        } else {
            totalHeight += this.currentLine != null ? this.currentLine.lineHeight(this.page.tabLineHeight, this.settings.textSpacing, paint) : this.page.tabLineHeight;
        }
        this.currentLine = savedCurrentLine;
        return totalHeight;
    }

    /**
     * Handles a directive line whose value is a grid title: when the title is non-empty and grids
     * are visible, it draws the title as a block on the grid background. If the title does not fit
     * and there is no next column, status 2 hands the line back through nextLine, without its
     * leading prefix when prefixes are on. Otherwise nextLine stays the directive line and status
     * is unchanged, so layoutPage marks the line handled and moves on.
     */
    public final void layoutGridLine() {
        TextLine fullLine = this.currentLine2;
        if (this.currentDirective.value.length() > 0 && this.page.display.gridStyle.visible) {
            float titleHeight = fullLine.lineHeight(this.page.gridLabelHeight, this.settings.textSpacing, this.page.gridLabelPaint);
            if (this.cursorY + titleHeight > this.pageBottom && !this.nextColumn()) {
                this.nextLine = this.page.usePrefix && this.page.linePrefix.length() < fullLine.length()
                        ? fullLine.subLine(this.page.linePrefix.length(), -1) : fullLine;
                this.status = 2;
                return;
            }
            // Records a copy for prefix replay only for a line fresh from the source, and only
            // when not already replaying, so replayed lines are not recorded a second time.
            if (this.page.usePrefix && !this.page.replaying && this.allowSplit) {
                this.page.recordedLines.add(new TextLine(fullLine));
            }
            TextLine titleLine = new TextLine(this.currentDirective.value);
            Paint paint = this.page.gridLabelPaint;
            Paint bgPaint = this.page.gridBackgroundPaint;
            Paint fgPaint = this.page.chordPaint;
            DisplaySettings ds = this.settings.display;
            if (ds.chordsStyle.visible || ds.lyricsStyle.visible) {
                ArrayList blocks = new ArrayList<>();
                float titleW = titleLine.measureWidth(paint);
                float headerH = titleLine.lineHeight(titleHeight, this.settings.textSpacing, paint);
                // The cursor moves down by the title height plus 1.4 times chordSpacing before the
                // spans are built at the new position, and the title width counts toward the used
                // width.
                this.advanceCursor(this.chordSpacing * 1.4f + headerH);
                this.buildSpans(blocks, titleLine, this.lineStartX, this.cursorY, false, paint, fgPaint);
                this.updateUsedWidth(titleW);
                ChordBlock bgBlock = new ChordBlock(blocks, this.lineStartX, this.cursorY, paint, bgPaint, this.chordSpacing, this.settings.density);
                ArrayList singleList = new ArrayList<>();
                singleList.add(bgBlock);
                LayoutRow sec = new LayoutRow(singleList, this.cursorY);
                sec.height = headerH;
                this.lines.add(sec);
                // In right-to-left layout the block is shifted so that its right edge lines up
                // with the right side of the text area.
                if (this.settings.display.rtl) {
                    sec.offsetX = this.availableWidth - this.lineStartX - bgBlock.getWidth() + this.settings.marginLeft;
                }
            }
        }
        this.nextLine = this.currentLine2;
    }

    /**
     * Lays out the header and footer rows near the page bottom and then adds the chord diagrams;
     * in continuous mode with isLast set, only the diagrams are added. The base y is pageHeight
     * minus 10 density units. A header that wraps starts higher by its extra rows: with pageHeight
     * 1000, density 2 and a header of two 30-high rows, it starts at 980 - 30 = 950. When a header
     * is present, a one-row footer 30 high sits above it at 920.
     */
    public final void layoutHeaderFooter(boolean isLast) {
        if (!this.settings.continuous || !isLast) {
            float yAdvance = this.page.pageHeight - this.page.density * 10.0f;
            boolean hasHeader;
            TextLine header = this.page.headerLine;
            if (header != null && header.length() > 0) {
                float headerWidth = this.page.headerLine.measureWidth(this.page.headerPaint);
                float headerHeight = this.page.headerLine.lineHeight(this.page.headerHeight, this.settings.textSpacing, this.page.headerPaint)
                        * ((int) Math.ceil(headerWidth / this.availableWidth) - 1);
                yAdvance -= headerHeight;
                this.layoutOverflowLines(this.page.headerLine, yAdvance, this.page.headerPaint);
                hasHeader = true;
            } else {
                hasHeader = false;
            }
            TextLine footer = this.page.footerLine;
            if (footer != null && footer.length() > 0 && this.page.display.footerStyle.visible) {
                float footerHeight = this.page.footerLine.lineHeight(this.page.footerHeight, this.settings.textSpacing, this.page.footerPaint);
                float footerY = hasHeader ? yAdvance - footerHeight : yAdvance;
                float extraHeight = footerHeight * ((int) Math.ceil(this.page.footerLine.measureWidth(this.page.footerPaint) / this.availableWidth) - 1);
                this.layoutOverflowLines(this.page.footerLine, footerY - extraHeight, this.page.footerPaint);
            }
        }
        this.addChordDiagrams();
    }

    /**
     * Reads a chord definition from directive tokens: the first token is the chord name, and the
     * rest are case-insensitive keywords, each followed by its value. "frets", "fingers" and
     * "keys" start a list that takes every following integer, storing any token starting with 'x'
     * as -1, until a token that is neither; that token is then read as a keyword. Tokens Am
     * base-fret 1 frets x 0 2 2 1 0 give baseFret 1 and frets -1, 0, 2, 2, 1, 0. With no tokens
     * the result is null.
     */
    public final ChordDiagram parseChordDiagram(Directive directive) {
        ArrayList tokens = directive.tokens;
        if (tokens == null || tokens.size() == 0) return null;
        ChordDiagram chord = new ChordDiagram();
        chord.instrument = this.page.instrument;
        chord.name = (String) tokens.get(0);
        int n = tokens.size();
        BeatCounter currentArr = null;
        boolean valuesMode = false;
        for (int valIdx = 1; valIdx < n; valIdx++) {
            String token = (String) tokens.get(valIdx);
            if (token == null) continue;
            try {
                if (token.length() == 0) continue;
                if (valuesMode) {
                    try {
                        if (token.charAt(0) == 'x') {
                            currentArr.add(-1);
                            continue;
                        }
                        // Negative numbers are accepted. A token such as "5a" makes parseInt
                        // throw, which ends the list and lets the token be read as a keyword.
                        if (token.charAt(0) == '-' && token.length() > 1 && Character.isDigit(token.charAt(1))
                                || Character.isDigit(token.charAt(0))) {
                            currentArr.add(Integer.parseInt(token));
                            continue;
                        }
                    } catch (Exception exception) {}
                    currentArr = null;
                    valuesMode = false;
                }
                if (token.equalsIgnoreCase("frets") && valIdx + 1 < n) {
                    currentArr = new BeatCounter();
                    chord.frets = currentArr;
                    valuesMode = true;
                    continue;
                }
                // Both base-fret and base_fret work. The next token is consumed even when it is
                // not a number, and a non-numeric value leaves baseFret as it was.
                if ((token.equalsIgnoreCase("base-fret") || token.equalsIgnoreCase("base_fret")) && valIdx + 1 < n) {
                    try {
                        String bf = (String) tokens.get(valIdx + 1);
                        if (Character.isDigit(bf.charAt(0))) {
                            chord.baseFret = Integer.parseInt(bf);
                        }
                    } catch (Exception exception) {}
                    ++valIdx;
                    continue;
                }
                if (token.equalsIgnoreCase("fingers") && valIdx + 1 < n) {
                    currentArr = new BeatCounter();
                    chord.fingers = currentArr;
                    valuesMode = true;
                    continue;
                }
                if (token.equalsIgnoreCase("keys") && valIdx + 1 < n) {
                    currentArr = new BeatCounter();
                    chord.keys = currentArr;
                    valuesMode = true;
                    continue;
                }
                // copy and copyall take a chord already defined on the page, differing only in the
                // flag passed to applyCopy; an unknown name is ignored. Keywords after them can
                // replace what was copied, since tokens are applied in order.
                if (token.equalsIgnoreCase("copy") && valIdx + 1 < n) {
                    try {
                        String copyName = (String) tokens.get(valIdx + 1);
                        ChordDiagram other = (ChordDiagram) this.page.chordDiagrams.get(copyName);
                        if (other != null) {
                            chord.applyCopy(other, false);
                        }
                    } catch (Exception exception) {}
                    ++valIdx;
                    continue;
                }
                if (token.equalsIgnoreCase("copyall") && valIdx + 1 < n) {
                    try {
                        String copyName = (String) tokens.get(valIdx + 1);
                        ChordDiagram other = (ChordDiagram) this.page.chordDiagrams.get(copyName);
                        if (other != null) {
                            chord.applyCopy(other, true);
                        }
                    } catch (Exception exception) {}
                    ++valIdx;
                    continue;
                }
                if (token.equalsIgnoreCase("diagram") && valIdx + 1 < n) {
                    try {
                        String disp = (String) tokens.get(valIdx + 1);
                        if (disp.equalsIgnoreCase("on")) {
                            chord.showDiagram = true;
                        } else if (disp.equalsIgnoreCase("off")) {
                            chord.showDiagram = false;
                        }
                    } catch (Exception exception) {}
                    ++valIdx;
                    continue;
                }
                // Any other token, or a keyword with nothing after it, is ignored.
                if (!token.equalsIgnoreCase("display") || valIdx + 1 >= n) continue;
                try {
                    chord.display = (String) tokens.get(valIdx + 1);
                } catch (Exception exception) {}
                ++valIdx;
            }
            catch (Exception exception) {
                continue;
            }
        }
        return chord;
    }

    /**
     * Places the page's queued images in order and returns true once the queue is empty. An image
     * that would pass pageBottom, allowing two textSpacing gaps, is split at a light band when one
     * is found: the lower part is queued next, the upper part placed, and layout moves to the next
     * column, returning false. With no split point and includeInline false, an image no taller
     * than pageBottom waits for the next column, and a taller one is scaled to fit. With
     * includeInline true, the image is placed whole and the column changes.
     */
    public final boolean placeImages(boolean includeInline) {
        while (this.page.pendingImages.size() > 0) {
            Bitmap bitmap = (Bitmap) this.page.pendingImages.get(0);
            boolean overflows;
            float clearanceY = this.cursorY + bitmap.getHeight();
            if (this.page.textSpacing * 2.0f + clearanceY > this.pageBottom) {
                // The search runs along the middle column of pixels, upward from the last row that
                // still fits above pageBottom.
                int verticalMid = (int) (bitmap.getWidth() / 2.0);
                int clearY = (int) (this.pageBottom - this.cursorY);
                if (clearY >= bitmap.getHeight()) {
                    clearY = bitmap.getHeight() - 1;
                }
                if (clearY > 0) {
                    // scan upwards for a band of light rows to split the image at
                    int whiteRows = 0;
                    do {
                        int pixel = bitmap.getPixel(verticalMid, clearY);
                        // A near-black pixel, with every channel at most 32, resets the count. A
                        // near-white one, with every channel at least 217, counts only if no
                        // near-black pixel lies anywhere in its row. Pixels between those levels
                        // neither count nor reset. At density 2 the split needs 30 counted rows,
                        // and clearY is left at the top row of the band.
                        if (Color.blue(pixel) <= 32 && Color.green(pixel) <= 32 && Color.red(pixel) <= 32) {
                            whiteRows = 0;
                        } else if (Color.blue(pixel) >= 217 && Color.green(pixel) >= 217 && Color.red(pixel) >= 217) {
                            ++whiteRows;
                            int width = bitmap.getWidth();
                            for (int x = 0; x < width; ++x) {
                                int rowPixel = bitmap.getPixel(x, clearY);
                                if (Color.blue(rowPixel) <= 32 && Color.green(rowPixel) <= 32 && Color.red(rowPixel) <= 32) {
                                    whiteRows = 0;
                                    break;
                                }
                            }
                            if (whiteRows >= (int) (this.page.density * 15.0f)) {
                                break;
                            }
                        }
                    } while (--clearY >= 0);
                }
                // The do-while leaves clearY at -1 when no band is found, so clearY <= 0 means
                // there is no split point.
                if (clearY <= 0 && !includeInline) {
                    if (bitmap.getHeight() <= this.pageBottom) {
                        this.nextColumn();
                        return false;
                    }
                    float fillHeight = this.pageBottom - this.cursorY - this.settings.textSpacing;
                    float fillScale = fillHeight / bitmap.getHeight();
                    // Scaling keeps the aspect ratio: with 300 pixels left after textSpacing, a
                    // 400-wide, 600-high image becomes 200 by 300. The original bitmap is
                    // recycled.
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * fillScale), (int) fillHeight, true);
                    bitmap.recycle();
                    bitmap = scaled;
                    overflows = false;
                } else {
                    overflows = true;
                }
                if (clearY > 0) {
                    try {
                        // The lower part is inserted right after the current image so that it is
                        // placed next; if a cut throws, the current image is placed uncut.
                        Bitmap lower = Bitmap.createBitmap(bitmap, 0, clearY, bitmap.getWidth(), bitmap.getHeight() - clearY);
                        this.page.pendingImages.add(1, lower);
                        Bitmap upper = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), clearY);
                        bitmap.recycle();
                        bitmap = upper;
                    }
                    catch (Exception exception) {}
                }
            } else {
                overflows = false;
            }
            this.placeImage(bitmap, this.page.blockImageRequest, this.page.imageSpacing);
            this.page.pendingImages.remove(0);
            // After an overflowing placement, layout continues in the next column and the caller
            // is told to stop for now.
            if (overflows) {
                this.nextColumn();
                return false;
            }
        }
        return true;
    }

    /**
     * Lays out one lyrics line in one of three ways, returning null when the line is fully placed
     * or the part still to lay out. chordLine, the same text split into one token per segment,
     * tells isChordLine whether the line is mostly chords, and chords receives the chords found.
     * Before adding, each path checks that the line's height fits below cursorY and otherwise
     * tries nextColumn. If that fails, the whole line is returned, minus the leading prefix when
     * prefixes are on and the line is longer than it.
     */
    public final TextLine layoutLine(TextLine line, TextLine chordLine, ArrayList chords, GraphRenderer renderer) {
        ArrayList segments = line.segments;
        boolean hasInlineBr = false;
        this.placedLine = false;
        boolean chordOnly = this.isChordLine(chordLine, chords);
        boolean isInline = false;
        if (chordOnly) {
            // A chord line still counts as inline when something is left after findEscapedChars
            // and removeWhiteSpace matches are removed from the whole line's text. The result
            // comes from the first segment that is not literal, so a line of only literal segments
            // is never inline.
            int count = segments.size();
            for (int i = 0; i < count; i++) {
                TextSegment seg = (TextSegment) segments.get(i);
                if (seg.literal) continue;
                String noBrackets = AppUtils.replaceAllMatches(ChordLayoutEngine.findEscapedChars, line.getText(), "");
                isInline = AppUtils.replaceAllMatches(ChordLayoutEngine.removeWhiteSpace, noBrackets, "").length() > 0;
                if (isInline) break;
            }
        }
        // A pure chord line with chords shown above the text is laid out as a chord row built with
        // SegmentFilter(3), and its room check uses the chord height and spacing.
        if (chordOnly && !isInline && AppFileTypes.chordsAboveText) {
            float h = line.lineHeight(renderer.chordHeight, renderer.chordSpacing, this.page.chordPaint);
            if (this.cursorY + h > this.pageBottom && !this.nextColumn()) {
                if (this.page.usePrefix && this.page.linePrefix.length() < line.length()) {
                    return line.subLine(this.page.linePrefix.length(), -1);
                }
                return line;
            }
            TextLine chordRow = line.transform(new SegmentFilter(3));
            if (!this.addTextWithChords(chordRow, this.page.textPaint, h, false, this.page.chordPaint)) {
                if (this.page.usePrefix && this.currentLine != null && this.page.linePrefix.length() < this.currentLine.length()) {
                    this.currentLine = this.currentLine.subLine(this.page.linePrefix.length(), -1);
                }
                return this.currentLine;
            }
        } else {
            // hasInlineBr becomes true when at least one segment is not literal and the line's
            // text has a '[' followed later by a ']'.
            int count = segments.size();
            for (int i = 0; i < count; i++) {
                TextSegment segx = (TextSegment) segments.get(i);
                if (segx.literal) continue;
                int brStart = line.getText().indexOf('[');
                if (brStart < 0) continue;
                if (line.getText().indexOf(']', brStart + 1) >= 0) {
                    hasInlineBr = true;
                    break;
                }
            }
            float h = line.lineHeight(renderer.textHeight, renderer.textSpacing, renderer.textPaint);
            if (hasInlineBr) {
                if (AppFileTypes.chordsAboveText) {
                    DisplaySettings display = renderer.display;
                    // The room needed is the chord height when chords are visible plus the text
                    // height when lyrics are visible: chordHeight 20 and a text height of 30, both
                    // visible, need 50.
                    float needed = 0.0f;
                    if (display.chordsStyle.visible) {
                        needed = 0.0f + renderer.chordHeight;
                    }
                    float total = display.lyricsStyle.visible ? needed + h : needed;
                    if (this.cursorY + total > this.pageBottom && !this.nextColumn()) {
                        if (this.page.usePrefix && this.page.linePrefix.length() < line.length()) {
                            return line.subLine(this.page.linePrefix.length(), -1);
                        }
                        return line;
                    }
                    this.addChordsAboveLyrics(line);
                } else {
                    if (this.cursorY + h > this.pageBottom && !this.nextColumn()) {
                        if (this.page.usePrefix && this.page.linePrefix.length() < line.length()) {
                            return line.subLine(this.page.linePrefix.length(), -1);
                        }
                        return line;
                    }
                    // When the add fails, currentLine is returned as what remains, with its prefix
                    // removed in the same way.
                    if (!this.addInlineChordLine(line)) {
                        if (this.page.usePrefix && this.currentLine != null && this.page.linePrefix.length() < this.currentLine.length()) {
                            this.currentLine = this.currentLine.subLine(this.page.linePrefix.length(), -1);
                        }
                        return this.currentLine;
                    }
                }
            } else {
                if (this.cursorY + h > this.pageBottom && !this.nextColumn()) {
                    if (this.page.usePrefix && this.page.linePrefix.length() < line.length()) {
                        return line.subLine(this.page.linePrefix.length(), -1);
                    }
                    return line;
                }
                if (!this.addTextLine(line, this.settings.textPaint, h, true)) {
                    if (this.page.usePrefix && this.currentLine != null && this.page.linePrefix.length() < this.currentLine.length()) {
                        this.currentLine = this.currentLine.subLine(this.page.linePrefix.length(), -1);
                    }
                    return this.currentLine;
                }
            }
        }
        this.placedLine = true;
        return null;
    }

    /**
     * Draws lines of text into a new ARGB bitmap for a text box. The size starts from the text
     * bounds and grows to style.width and style.height when those are larger. It is then
     * multiplied by the request's scale and gets padding on every side. Returns null when the
     * style is omitted or drawing throws, for example for a zero-sized bitmap. It also returns
     * null when the request has an id, storing the bitmap in settings.namedImages under that id
     * instead.
     */
    public final Bitmap renderTextBlock(ArrayList textLines, Paint paint, TextStyle style, ImageRequest request, float maxWidth, float maxHeight) {
        if (style.omit) {
            return null;
        }
        Rect bodyRegion = new Rect();
        ArrayList allRegions = new ArrayList<>();
        // getFontMetricsInt(null) gives the font's recommended line spacing, used both to stack
        // the bounds and to step the baseline when drawing.
        int lineStep = paint.getFontMetricsInt(null);
        int count = textLines.size();
        for (int i = 0; i < count; i++) {
            String line = (String) textLines.get(i);
            Rect lineRegion = new Rect();
            paint.getTextBounds(line, 0, line.length(), lineRegion);
            allRegions.add(lineRegion);
            bodyRegion.left = Math.min(bodyRegion.left, lineRegion.left);
            bodyRegion.right = Math.max(bodyRegion.right, lineRegion.right);
            int bottom = bodyRegion.bottom;
            if (bottom > 0) {
                bottom += lineStep;
                bodyRegion.bottom = bottom;
            }
            bodyRegion.bottom = lineRegion.height() + bottom;
        }
        float contentWidth = bodyRegion.width();
        Dimension fixedWidth = (Dimension) style.width;
        if (fixedWidth != null) {
            float resolved = fixedWidth.toPixels(maxWidth, this.settings.density, paint);
            if (resolved > contentWidth) {
                contentWidth = resolved;
            }
        }
        float contentHeight = bodyRegion.height();
        Dimension fixedHeight = (Dimension) style.height;
        if (fixedHeight != null) {
            float resolved = fixedHeight.toPixels(maxHeight, this.settings.density, paint);
            if (resolved > contentHeight) {
                contentHeight = resolved;
            }
        }
        Dimension padding = (Dimension) style.padding;
        float inset = padding != null ? padding.toPixels(maxWidth, this.settings.density, paint) : 0.0f;
        float doubleInset = inset * 2.0f;
        // Content of 100 by 64 at scale 1 with 5 pixels of padding gives a 110 by 74 bitmap.
        int bitmapW = (int) (request.scaleX * contentWidth + doubleInset);
        int bitmapH = (int) (request.scaleY * contentHeight + doubleInset);
        try {
            Bitmap bitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            float x;
            // flush 1 centres the text block and flush 2 right-aligns it; only flush 0 starts at
            // the padding. vflush works the same way vertically, with 0 starting at the padding.
            if (style.flush == 1) {
                x = (bitmapW - bodyRegion.width()) / 2.0f;
            } else if (style.flush == 2) {
                x = bitmapW - bodyRegion.width();
            } else {
                x = inset;
            }
            float ty = inset;
            if (style.vflush == 1) {
                ty = (bitmapH - bodyRegion.height()) / 2.0f;
            } else if (style.vflush == 2) {
                ty = bitmapH - bodyRegion.height();
            }
            int bgColor = style.background;
            Dimension border = null;
            // The style's text style name swaps in the page paint of that kind, and comment and
            // comment_italic also take the comment background colour. comment_box adds a border
            // density pixels wide, but only when the request sets no border.
            String key = (String) style.textStyle;
            if (key != null) {
                switch (key) {
                    case "subtitle":
                        paint.set(this.page.subtitlePaint);
                        break;
                    case "chorus":
                        paint.set(this.page.chorusPaint);
                        break;
                    case "footer":
                        paint.set(this.page.footerPaint);
                        break;
                    case "comment_italic":
                        paint.set(this.page.textPaint);
                        bgColor = this.page.commentBackgroundPaint.getColor();
                        break;
                    case "tab":
                        paint.set(this.page.tabPaint);
                        break;
                    case "grid":
                        paint.set(this.page.gridPaint);
                        break;
                    case "text":
                        paint.set(this.settings.textPaint);
                        break;
                    case "chord":
                        paint.set(this.page.chordPaint);
                        break;
                    case "title":
                        paint.set(this.settings.titlePaint);
                        break;
                    case "comment":
                        paint.set(this.page.textPaint);
                        bgColor = this.page.commentBackgroundPaint.getColor();
                        break;
                    case "diagram":
                        paint.set(this.page.diagramPaint);
                        break;
                    case "grid_margin":
                        paint.set(this.page.gridPaint);
                        break;
                    case "comment_box":
                        paint.set(this.page.textPaint);
                        if (request.border == null) {
                            border = new Dimension(this.settings.density, DimensionUnit.px);
                        }
                        break;
                    default:
                        break;
                }
            }
            // The text size is set after the paint swap, because Paint.set copies the text size
            // along with everything else and would overwrite it.
            Dimension tSize = (Dimension) style.textSize;
            if (tSize != null) {
                paint.setTextSize(tSize.toPixels(bitmapW, this.settings.density, paint));
            }
            int savedColor = paint.getColor();
            // The background fills the whole bitmap. The paint's own colour is restored afterwards
            // unless a text colour is about to replace it.
            if (bgColor != 0) {
                paint.setColor(bgColor);
                Paint.Style savedStyle = paint.getStyle();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0.0f, 0.0f, bitmapW, bitmapH, paint);
                paint.setStyle(savedStyle);
                if (style.textColor == 0) {
                    paint.setColor(savedColor);
                }
            }
            if (border != null) {
                float borderRight = bitmapW;
                float borderW = border.toPixels(borderRight, this.settings.density, paint);
                Paint.Style savedStyle = paint.getStyle();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(-16777216);
                paint.setStrokeWidth(borderW);
                canvas.drawRect(0.0f, 0.0f, borderRight, bitmapH, paint);
                paint.setStyle(savedStyle);
            }
            if (style.textColor != 0) {
                paint.setColor(style.textColor);
            }
            // The first baseline sits one line step below the top offset, and each further line
            // one step lower; with flush 1 or 2, each line is also centred or right-aligned within
            // the text block's width.
            float step = lineStep;
            float dy = ty + step;
            for (int i = 0; i < textLines.size(); i++) {
                String line = (String) textLines.get(i);
                Rect lineRegion = (Rect) allRegions.get(i);
                int align = style.flush;
                canvas.drawText(line,
                        x + (align == 1 ? (bodyRegion.width() - lineRegion.width()) / 2.0f
                        : align == 2 ? bodyRegion.width() - lineRegion.width() : 0.0f), dy, paint);
                dy += step;
            }
            // Only the colour is put back; the paint keeps any style paint and text size set
            // above.
            if (paint.getColor() != savedColor) {
                paint.setColor(savedColor);
            }
            String id = request.id;
            if (id != null && id.length() > 0) {
                this.settings.namedImages.put(request.id, bitmap);
                return null;
            }
            return bitmap;
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * Applies a size directive: p0 is the paint in use and paint holds the size p0 had before, so
     * an empty string restores that single saved size. The size is parsed relative to p0's current
     * size, rounded and raised to at least 4, so a value that rounds to 3 becomes 4. A value that
     * fails to parse changes nothing. When bl is set and prefixes are on outside replay, line is
     * recorded for replay. Returns the resulting text height plus the page's text spacing.
     */
    public final float measureWithTextSize(Paint paint, Paint p0, String string, TextLine line, boolean bl) {
        if (this.page.usePrefix && !this.page.replaying && bl) {
            this.page.recordedLines.add(new TextLine(line));
        }
        if (string != null && string.length() != 0) {
            try {
                float size = Math.round(LengthParser.parse(string, DimensionUnit.px).toPixels(p0.getTextSize(), this.settings.density, p0));
                float clamped = size < 4.0f ? 4.0f : size;
                paint.setTextSize(p0.getTextSize());
                p0.setTextSize(clamped);
            }
            catch (Exception exception) {}
        } else {
            p0.setTextSize(paint.getTextSize());
        }
        return SongRenderer.getTextHeight(p0, this.page.lineMode == 0) + this.page.textSpacing;
    }

    /**
     * Applies a font directive in the same way: paint2 is the paint in use, paint keeps its
     * previous typeface, and an empty string copies that typeface back. A value starting with "/"
     * or ending in .otf or .ttf is a font file, found through findFile under "fonts" with the
     * song's path when there is a song. Any other value is a family name looked up with
     * FontLoader, at weight 700 or 400 and italic or normal as paint's current typeface is. The
     * first candidate that loads is used; if none loads, nothing changes.
     */
    public final float measureWithTypeface(Paint paint, Paint paint2, String string, TextLine textLine, boolean bl) {
        if (this.page.usePrefix && !this.page.replaying && bl) {
            this.page.recordedLines.add(new TextLine(textLine));
        }
        if (string != null && string.length() != 0) {
            if (!string.startsWith("/") && !string.endsWith(".otf") && !string.endsWith(".ttf")) {
                boolean bold = paint.getTypeface().isBold();
                boolean italic = paint.getTypeface().isItalic();
                Integer weight = bold ? 700 : 400;
                FontStyle fontStyle = italic ? FontStyle.Italic : FontStyle.Normal;
                ArrayList candidates = FontLoader.findFonts((Context) this.host.contextRef.get(), string, this.page.fontCache, weight, fontStyle);
                int size = candidates.size();
                for (int i = 0; i < size; i++) {
                    Typeface typeface = FontLoader.load((String) candidates.get(i), weight, fontStyle, this.page.fontCache);
                    if (typeface != null) {
                        paint.setTypeface(paint2.getTypeface());
                        paint2.setTypeface(typeface);
                        break;
                    }
                }
            } else {
                File file = ChordLayoutEngine.findFile(string, "fonts", this.source.song != null ? this.source.song.path : null);
                if (file != null) {
                    Typeface typeface = Typeface.createFromFile(file);
                    // A file for which createFromFile gives back the default typeface is not
                    // applied.
                    if (typeface != Typeface.DEFAULT) {
                        paint.setTypeface(paint2.getTypeface());
                        paint2.setTypeface(typeface);
                    }
                }
            }
        } else {
            paint2.setTypeface(paint.getTypeface());
        }
        return SongRenderer.getTextHeight(paint2, this.page.lineMode == 0) + this.page.textSpacing;
    }

    /**
     * Transposes the chord names in a line by the settings' letter and semitone shifts, working on
     * a copy when copy is true and on the line itself otherwise, and returns it rebuilt; a null
     * line gives null. In grid mode the bar notation after the first '|' is transposed token by
     * token; otherwise each bracketed chord is. In both modes, notation 0 parses with key 0.
     */
    public final TextLine formatChordLine(TextLine line, boolean copy) {
        if (line == null) {
            return null;
        }
        TextLine textLine2 = copy ? new TextLine(line) : line;
        ArrayList segments = textLine2.segments;
        if (this.page.gridActive) {
            // The cell count is read again from gridLabel only after the grid shape changed;
            // otherwise the stored gridCells is used. With an empty label the default count is
            // used for this call, and the change flag stays set.
            int cells = this.page.gridShapeChanged ? this.page.defaultGridCells : this.page.gridCells;
            if (this.page.gridLabel.length() > 0 && this.page.gridShapeChanged) {
                String shape = this.page.gridLabel.trim();
                int end = DirectiveParser.findNextWhitespace(0, shape);
                if (end >= 0) {
                    shape = shape.substring(0, end);
                }
                boolean quoted;
                if (shape.startsWith("shape=\"")) {
                    shape = AppUtils.substringBetween(1, 7, shape);
                    quoted = true;
                } else {
                    quoted = false;
                }
                // A plain number is used directly, and 0 becomes 16.
                cells = AppUtils.parseIntOr(-1, shape);
                if (cells < 0) {
                    // shape given as e.g. "margin+cells+margin" or "measures x beats"
                    StringBuilder number = new StringBuilder();
                    int length = shape.length();
                    int factor = -1;
                    int stage = 0;
                    // "1+4x4+1" gives 4 x 4 = 16 cells, "4x3" gives 12, and "2+8" gives 8. A first
                    // '+' only marks a left margin; the number before the next '+' or the end is
                    // the count, and '*' or 'x' multiplies. An unexpected character ends the
                    // parse, and a final count of 0 or less becomes 16.
                    for (int i = 0; i < length; i++) {
                        char c = shape.charAt(i);
                        if (Character.isDigit(c)) {
                            number.append(c);
                        } else if (c != '*' && c != 'x') {
                            if (c != '+') {
                                if (quoted) {
                                    break;
                                }
                                number.setLength(0);
                                cells = 16;
                                break;
                            }
                            int value = AppUtils.parseIntOr(-1, number.toString());
                            number.setLength(0);
                            if (value < 0) {
                                break;
                            }
                            if (stage == 0) {
                                stage = 1;
                            } else {
                                if (stage == 1) {
                                    cells = value;
                                } else {
                                    if (stage != 2) {
                                        number.setLength(0);
                                        break;
                                    }
                                    cells = factor * value;
                                }
                                stage = 3;
                            }
                        } else {
                            if (stage == 0) {
                                stage = 1;
                            }
                            if (stage != 1) {
                                break;
                            }
                            factor = AppUtils.parseIntOr(-1, number.toString());
                            number.setLength(0);
                            stage = 2;
                        }
                    }
                    if (number.length() > 0) {
                        int value = AppUtils.parseIntOr(-1, number.toString());
                        if (stage == 1) {
                            cells = value;
                        } else if (stage == 2) {
                            cells = factor * value;
                        }
                    }
                    cells = cells <= 0 ? 16 : cells;
                } else if (cells == 0) {
                    cells = 16;
                }
                this.page.gridCells = cells;
                this.page.gridShapeChanged = false;
            }
            int count = segments.size();
            boolean inBars = false;
            // inBars turns on at the first '|' and stays on for the rest of the line, across
            // segments; before it, characters are copied unchanged. After it, characters other
            // than spaces, '.', '|' and ':' gather into a chord name. When a space, '|' or ':'
            // ends the name, it is parsed, transposed and written out; a name that does not parse
            // is written as it was.
            for (int s = 0; s < count; s++) {
                TextSegment segment = (TextSegment) segments.get(s);
                String segText = segment.getText();
                StringBuilder out = new StringBuilder(segText.length());
                StringBuilder chordNameBuf = new StringBuilder();
                int len = segText.length();
                int ci = 0;
                int nChords = 0;
                while (true) {
                    // Reading one position past the end as a space flushes a chord name that ends
                    // the segment.
                    char c = ci < len ? segText.charAt(ci) : ' ';
                    if (!inBars && c == '|') {
                        inBars = true;
                    }
                    // nChords counts each name written out, plus '.' and '%' placeholders that
                    // follow a space, and is compared with cells below.
                    if (inBars && (c == ' ' || c == '|' || c == ':') && chordNameBuf.length() > 0) {
                        String nm = chordNameBuf.toString();
                        int key = this.page.notationKey;
                        int notation = this.page.notation;
                        if (notation == 0) {
                            key = 0;
                        }
                        Chord ref = Chord.parse(notation, nm, true, key);
                        if (ref != null) {
                            ref.transpose(this.settings.letterShift, this.settings.semitoneShift);
                            out.append(ref.name);
                        } else {
                            out.append(nm);
                        }
                        chordNameBuf.setLength(0);
                        nChords++;
                    }
                    step:
                    {
                        // A grid with no shape (0 cells) has no margin: all its cells are read,
                        // as ScoreRow lays them out.
                        if (c != '.' && c != '|' && c != ':' && (cells == 0 || nChords < cells)) {
                            if (c == '%') {
                                out.append(c);
                                if (ci > 0 && segText.charAt(ci - 1) == ' ') {
                                    nChords++;
                                }
                                break step;
                            }
                        } else {
                            // With a positive cell count, once nChords reaches it every later
                            // character takes this branch and is copied unchanged, so text past
                            // the last cell is not transposed.
                            out.append(c);
                            if (c == '.' && ci > 0 && segText.charAt(ci - 1) == ' ') {
                                nChords++;
                            }
                            if (nChords >= cells && ci >= len) {
                                segment.setText(out.toString());
                                break;
                            }
                            if (ci < len) {
                                break step;
                            }
                        }
                        if (ci >= len) {
                            segment.setText(out.toString());
                            break;
                        }
                        if (c != ' ' && inBars) {
                            chordNameBuf.append(c);
                        } else {
                            out.append(c);
                        }
                    }
                    ci++;
                }
            }
            textLine2.rebuild();
            return textLine2;
        }
        int count = segments.size();
        boolean inBracket = false;
        // In bracket mode each "[name]" is rebuilt with the transposed name while spaces inside
        // the brackets are kept, so "[ Am ]" becomes "[ ", the new name and " ]". A "[*...]", or a
        // name that Chord.parse rejects, is copied unchanged. inBracket carries an opening bracket
        // into the next segment when a chord spans segments.
        for (int i = 0; i < count; i++) {
            TextSegment seg = (TextSegment) segments.get(i);
            String text = seg.getText();
            int pos = text.indexOf('[');
            if (pos < 0 && !inBracket) {
                continue;
            }
            boolean starred;
            boolean opened;
            if (pos >= 0 && !inBracket) {
                starred = text.substring(pos).startsWith("[*");
                opened = true;
            } else if (pos < 0) {
                starred = inBracket;
                pos = 0;
                opened = false;
            } else {
                starred = inBracket;
                opened = true;
            }
            StringBuilder sb = new StringBuilder(text.length());
            if (pos > 0) {
                sb.append(text, 0, pos);
            }
            while (true) {
                int k = text.indexOf(']', opened ? pos + 1 : pos);
                if (k >= 0 || inBracket) {
                    int nameStart;
                    if (opened) {
                        nameStart = pos + 1;
                        // Leading and trailing whitespace inside the brackets is skipped; both
                        // loops stop one character short, so at least one character is kept as the
                        // name.
                        while (nameStart + 1 < k && Character.isWhitespace(text.charAt(nameStart))) {
                            nameStart++;
                        }
                    } else {
                        nameStart = pos;
                    }
                    int nameEnd;
                    if (k > 0) {
                        for (nameEnd = k - 1; nameEnd - 1 > nameStart && Character.isWhitespace(text.charAt(nameEnd)); nameEnd--) {}
                    } else {
                        nameEnd = k;
                    }
                    String removed = nameEnd > 0 ? text.substring(nameStart, nameEnd + 1) : text.substring(nameStart);
                    int key = this.page.notationKey;
                    int notation = this.page.notation;
                    if (notation == 0) {
                        key = 0;
                    }
                    Chord ref = starred ? null : Chord.parse(notation, removed, true, key);
                    if (ref != null) {
                        ref.transpose(this.settings.letterShift, this.settings.semitoneShift);
                        if (!inBracket || opened) {
                            sb.append('[');
                            if (++pos != nameStart) {
                                sb.append(text, pos, nameStart);
                            }
                        }
                        // A name starting with '*' is kept as written even though it parsed.
                        if (removed.startsWith("*")) {
                            sb.append(removed);
                        } else {
                            sb.append(ref.name);
                        }
                        if (nameEnd > 0) {
                            if (k - 1 != nameEnd) {
                                nameEnd++;
                                sb.append(text, nameEnd, k);
                            }
                            sb.append(']');
                        }
                    } else if (k > 0) {
                        sb.append(text, pos, k + 1);
                    } else {
                        sb.append(text, pos, text.length());
                    }
                    if (k > 0) {
                        int kc = k + 1;
                        // Text between one ']' and the next '[' is copied, and the loop goes on
                        // with the next chord in the same segment.
                        pos = text.indexOf('[', kc);
                        if (pos >= 0) {
                            if (pos > kc) {
                                sb.append(text, kc, pos);
                            }
                            starred = false;
                            continue;
                        }
                        if (kc < text.length()) {
                            sb.append(text.substring(kc));
                        }
                        seg.setText(sb.toString());
                        inBracket = false;
                        break;
                    }
                    if (k == 0 && starred) {
                        inBracket = false;
                        break;
                    }
                }
                // On this path the text built in sb is not stored, so the segment keeps its text,
                // and inBracket carries the starred flag into the next segment.
                inBracket = starred;
                break;
            }
        }
        textLine2.rebuild();
        return textLine2;
    }

    /**
     * Lays out as much of song as fits on one page. It returns null when carried blocks, queued
     * images or a status-2 handler without a line stop it. Otherwise it returns the unplaced line
     * or carryLine, and at the end of the song it returns carryLine after finishLayout. settings,
     * document and page are all set from the arguments here, so the other methods rely on this
     * call having run.
     */
    @Override
    public final TextLine layoutPage(SongRenderer song, GraphRenderer renderer) {
        // source holds state carried across pages: overflowLines receives tab lines that did not
        // fit, and pendingBlocks holds blocks still waiting to be placed.
        SongRenderer current = this.source;
        ArrayList overflowLines = current.overflowLines;
        ArrayList pendingGrids = current.pendingBlocks;
        ArrayList chordLineBuffer = this.pendingLines;
        this.settings = renderer;
        this.document = song;
        this.page = (PageState) renderer;
        float density = renderer.density;
        // Gaps scale with density: at density 2, segmentGap and itemGap are 16 and leadingInset is
        // 8.
        float gap = this.segmentGap = 8.0f * density;
        this.leadingInset = density * 4.0f;
        this.itemGap = gap;
        // resetLayout runs only after page is set, because it reads the page's header and footer.
        this.resetLayout();
        header:
        {
            // Mode 0 places titles, headings and a single joined subtitle line at the top. If any
            // of them does not fit, the labelled block is left at once, skipping the rest of the
            // header, the header gap and the update of lastCursorY.
            if (this.mode == 0) {
                boolean placed = false;
                float spacing = 0.0f;
                if (this.settings.display.titleStyle.visible) {
                    int count = this.page.titles.size();
                    for (int i = 0; i < count; ++i) {
                        TextLine title = (TextLine) this.page.titles.get(i);
                        if (title != null && title.length() > 0) {
                            float height = title.lineHeight(this.settings.titleHeight, this.settings.textSpacing, this.settings.titlePaint);
                            // Once a non-empty title is seen, every heading's height gets 5
                            // density units of extra space.
                            spacing = 5.0f * this.settings.density;
                            if (!this.addTextLine(title, this.page.titlePaint, height, false)) {
                                break header;
                            }
                            placed = true;
                        }
                    }
                }
                if (this.settings.display.showHeadings) {
                    int count = this.page.headings.size();
                    for (int i = 0; i < count; ++i) {
                        TextLine heading = (TextLine) this.page.headings.get(i);
                        if (heading != null && heading.length() > 0) {
                            float height = heading.lineHeight(this.settings.headingHeight, this.settings.textSpacing, this.settings.headingPaint) + spacing;
                            if (!this.addTextLine(heading, this.page.headingPaint, height, false)) {
                                break header;
                            }
                            placed = true;
                        }
                    }
                }
                if (this.settings.display.subtitleStyle.visible && this.page.subtitles.size() > 0) {
                    // The check uses the page's subtitle list while the text joins the settings'
                    // list, with ", " between entries; page and settings are the same renderer
                    // object here.
                    String subtitles = AppUtils.joinStrings(", ", this.settings.subtitles);
                    if (subtitles.length() > 0) {
                        if (!this.addTextLine(new TextLine(subtitles, this.settings.density), this.page.subtitlePaint, this.settings.subtitleHeight, false)) {
                            break header;
                        }
                        placed = true;
                    }
                }
                // headerGap separates the header from the body, and a non-zero headerOffset from
                // source pulls the body up by that amount.
                if (placed) {
                    float y = this.cursorY += this.page.headerGap;
                    float offset = current.headerOffset;
                    if (offset != 0.0f) {
                        this.cursorY = y - offset;
                    }
                }
                this.lastCursorY = this.cursorY;
            }
        }
        // A bitmap left from the previous page is placed first. When a side-by-side run is open,
        // it joins the run the way placeChordDiagram's items do, advancing the x offset and
        // putting the cursor back.
        Bitmap pendingBitmap = this.page.pendingBitmap;
        if (pendingBitmap != null) {
            float width = pendingBitmap.getWidth();
            float y = this.cursorY;
            this.placeImage(this.page.pendingBitmap, this.page.pendingBitmapRequest, this.page.imageSpacing);
            this.page.pendingBitmap = null;
            this.page.pendingBitmapRequest = null;
            if (this.inImageRun) {
                Dimension offset = ImageRequest.current.x;
                offset.value = (width + 10.0f) / this.settings.density + offset.value;
                float height = this.cursorY - y;
                if (height > this.imageRunWidth) {
                    this.imageRunWidth = height;
                }
                this.cursorY = y;
            }
        }
        if (this.firstColumnChords.size() > 0) {
            this.updateDiagramColumns();
        }
        if (this.settings.display.showDiagrams) {
            this.loadDiagrams();
        }
        try {
            // Blocks carried from an earlier page are moved so their top sits at cursorY and
            // placed in order. Each is removed only after it is placed, so a block that fits
            // nowhere stays queued when null is returned.
            while (pendingGrids.size() > 0) {
                LayoutBlock layoutBlock = (LayoutBlock) pendingGrids.get(0);
                float height = layoutBlock.measureHeight(renderer.textHeight, renderer.textSpacing, renderer.textPaint);
                if (this.cursorY + height > this.pageBottom && !this.nextColumn()) {
                    return null;
                }
                layoutBlock.translate(0.0f, -layoutBlock.getTop() + this.cursorY);
                this.lines.add(layoutBlock);
                this.cursorY += height;
                pendingGrids.remove(0);
            }
            // Queued images come next. On false, placeImages has already moved to the next column,
            // so null is returned and the remaining images stay queued.
            if (!this.placeImages(true)) {
                return null;
            }
            if (this.page.display.defineChords) {
                this.loadChordDefinitions();
            }
            this.pendingFlush = false;
            chordLineBuffer.clear();
            TextLine textLine = song.nextLine();
            ArrayList songChords = new ArrayList<>();
            while (true) {
                if (textLine == null) {
                    this.finishLayout(false);
                    return this.carryLine;
                }
                // A line starting with '#' after trimming is a comment: it is not expanded or
                // formatted, it ends any image run, and it is skipped without being laid out.
                boolean handled = textLine.getText().trim().startsWith("#");
                if (!handled) {
                    substituteVariables(textLine, this.page.variables);
                }
                // exhausted stays set only for a line read fresh from the source, so only those
                // get chord formatting and prefix recording; lines handed back (carried rests,
                // replayed chorus lines) were formatted already and are not transposed again.
                boolean prepared = song.exhausted;
                song.prepared = true;
                // The copy is taken before chord formatting, so the recorded line keeps the chords
                // as written.
                TextLine original = this.page.usePrefix && !this.page.replaying && prepared ? new TextLine(textLine) : null;
                if (!handled && prepared && !this.page.keepChords) {
                    this.formatChordLine(textLine, false);
                }
                // getBraceIndex looks for a directive, and a line that cannot be parsed into one
                // is dropped.
                int n = DirectiveParser.getBraceIndex(textLine.getText());
                if (n < 0 || handled) {
                    this.flushImageRun(-1);
                } else {
                    Directive directive = ChordLayoutEngine.parseDirective(textLine, n);
                    if (directive == null) {
                        this.flushImageRun(-1);
                        textLine = this.nextLine(song);
                        continue;
                    }
                    String selector = directive.selector;
                    Integer code = Directive.codeOf(directive.name);
                    // An unknown directive name ends the image run, and the line is marked handled
                    // so it is not drawn.
                    if (code == null) {
                        this.flushImageRun(-1);
                    } else {
                        // Skipping starts when a directive's selector differs, ignoring case, from
                        // a non-empty page selection. An opener with a non-matching selector sets
                        // skipDepth to 1 and is pushed; inner directives add and remove one level
                        // each; and the code one above the opener brings the depth to 0 and pops
                        // it. A non-matching directive that opens nothing drops straight back to
                        // 0, so only its own line is skipped.
                        if (this.page.skipDepth > 0) {
                            ++this.page.skipDepth;
                        } else if (selector != null && selector.length() > 0 && this.page.selection.length() > 0
                                && !this.page.selection.equalsIgnoreCase(selector)) {
                            ++this.page.skipDepth;
                        }
                        // The image run is flushed with the directive's code even for directives
                        // that are being skipped.
                        this.flushImageRun(this.currentDirectiveCode = code);
                        if (this.page.skipDepth > 0) {
                            // while skipping, track nested sections so the matching end closes them
                            if (!directiveKeys.get(this.currentDirectiveCode)) {
                                --this.page.skipDepth;
                                int depth = this.repeatStack.size;
                                if (depth > 0 && this.currentDirectiveCode == this.repeatStack.get(depth - 1) + 1) {
                                    --this.page.skipDepth;
                                    --this.repeatStack.size;
                                }
                            } else {
                                this.repeatStack.add(this.currentDirectiveCode);
                            }
                            textLine = this.nextLine(this.document);
                            continue;
                        }
                        this.currentDirective = directive;
                        this.allowSplit = prepared;
                        this.currentLine2 = textLine;
                        this.nextLine = textLine;
                        this.status = 0;
                        // A code without a handler leaves status at 0, so the line is only marked
                        // handled.
                        Runnable r = (Runnable) this.directiveHandlers.get(this.currentDirectiveCode);
                        if (r != null) {
                            r.run();
                        }
                        int result = this.status;
                        textLine = this.nextLine;
                        if (result == 2) {
                            return textLine;
                        }
                        if (result == 1) {
                            continue;
                        }
                    }
                    handled = true;
                }
                // Non-directive lines inside a skipped section are passed over.
                if (this.page.skipDepth > 0) {
                    textLine = this.nextLine(song);
                    continue;
                }
                // Tab lines are buffered, with their total height in pendingWidth, until the next
                // one would pass pageBottom. The buffer is then placed as a group, here or in the
                // next column, and the line that did not fit is queued with addPendingLine before
                // reading on. If the group fits nowhere, the buffer moves to overflowLines for the
                // next page and carryLine is returned.
                if (this.page.inTab && !handled) {
                    float textWidth = this.measureChordRun(textLine);
                    float totalWidth = this.pendingWidth + textWidth;
                    if (this.cursorY + totalWidth > this.pageBottom) {
                        // With an empty buffer there is no group to place, so only a column change
                        // can make room; without one, the line is queued and the page ends.
                        if (chordLineBuffer.size() == 0 && this.pendingWidth == 0.0f && textWidth + this.cursorY > this.pageBottom && !this.nextColumn()) {
                            current.addPendingLine(textLine, true);
                            return this.carryLine;
                        }
                        if (!this.placeLineGroup(chordLineBuffer) && (!this.nextColumn() || !this.placeLineGroup(chordLineBuffer))) {
                            overflowLines.addAll(chordLineBuffer);
                            current.addPendingLine(textLine, true);
                            chordLineBuffer.clear();
                            return this.carryLine;
                        }
                        chordLineBuffer.clear();
                        this.pendingWidth = 0.0f;
                        current.addPendingLine(textLine, true);
                        textLine = song.nextLine();
                        continue;
                    }
                    this.pendingWidth = totalWidth;
                    chordLineBuffer.add(textLine);
                    textLine = song.nextLine();
                    // At the end of the song the remaining buffer is placed before the loop sees
                    // the null line.
                    if (textLine == null && !this.placeLineGroup(chordLineBuffer) && (!this.nextColumn() || !this.placeLineGroup(chordLineBuffer))) {
                        overflowLines.addAll(chordLineBuffer);
                        chordLineBuffer.clear();
                        return this.carryLine;
                    }
                    continue;
                }
                // A pending group is placed before this line. If it fits nowhere, inTab is set
                // again so tab mode stays on for the lines carried over.
                if (this.pendingFlush) {
                    this.pendingFlush = false;
                    this.pendingWidth = 0.0f;
                    if (!this.placeLineGroup(chordLineBuffer) && (!this.nextColumn() || !this.placeLineGroup(chordLineBuffer))) {
                        overflowLines.addAll(chordLineBuffer);
                        current.addPendingLine(textLine, true);
                        chordLineBuffer.clear();
                        this.page.inTab = true;
                        return this.carryLine;
                    }
                }
                // Prefix mode records the unprefixed line for replay and then prepends the prefix
                // for layout.
                if (!handled && this.page.usePrefix) {
                    if (!this.page.replaying && prepared) {
                        this.page.recordedLines.add(original != null ? original : new TextLine(textLine));
                    }
                    textLine.prependText(this.page.linePrefix);
                    textLine.rebuild();
                }
                // Inside a grid, lines are kept as grid rows instead of being laid out; while a
                // bitmap text block is pending, their text is collected for it.
                if (!handled && this.page.gridActive) {
                    this.page.gridRows.add(new TextLine(textLine));
                    handled = true;
                } else if (!handled && this.page.bitmapPending) {
                    this.page.pendingBitmapLines.add(textLine.getText());
                    handled = true;
                }
                if (!handled) {
                    this.prepareImages(textLine);
                }
                if (this.page.inTab && !handled) {
                    float h = textLine.lineHeight(this.page.tabLineHeight, this.settings.textSpacing, this.page.tabPaint);
                    if (!this.addTextLine(textLine, this.page.tabPaint, h, true)) {
                        if (this.page.usePrefix && this.currentLine != null && this.page.linePrefix.length() < this.currentLine.length()) {
                            this.currentLine = this.currentLine.subLine(this.page.linePrefix.length(), -1);
                        }
                        return this.currentLine;
                    }
                } else if (!handled) {
                    // split the line into single-token segments for chord detection
                    TextLine tokens = new TextLine(this.settings.density);
                    ArrayList tokenSegments = tokens.segments;
                    ArrayList segments = textLine.segments;
                    int count = segments.size();
                    for (int i = 0; i < count; i++) {
                        TextSegment segment = (TextSegment) segments.get(i);
                        if (!segment.literal) {
                            // Adjacent chords "][" are spaced apart so each bracket becomes its
                            // own token; literal segments are kept whole.
                            ArrayList words = DirectiveParser.splitBracketTokens(segment.getText().trim().replace("][", "] ["));
                            int wordCount = words.size();
                            for (int w = 0; w < wordCount; w++) {
                                TextSegment word = segment.copy();
                                word.setText((String) words.get(w));
                                tokenSegments.add(word);
                            }
                        } else {
                            tokens.addSegment(segment);
                        }
                    }
                    tokens.rebuild();
                    // With no tokens the line is laid out. Otherwise it is laid out only when its
                    // first token does not start with '#' and the line is non-empty, has several
                    // segments, or blank lines are kept.
                    if (tokenSegments.size() == 0 || !((TextSegment) tokenSegments.get(0)).getText().startsWith("#")
                            && (this.page.display.keepBlankLines || !textLine.isEmpty() || textLine.segments.size() > 1)) {
                        TextLine rest = this.layoutLine(textLine, tokens, songChords, renderer);
                        if (!this.placedLine) {
                            return rest;
                        }
                    }
                }
                // In tab mode, after a handled line, one text line of room is checked against
                // pageBottom. With no room and no next column, carryLine is returned without its
                // prefix.
                float tabHeight = this.page.inTab ? textLine.lineHeight(renderer.textHeight, renderer.textSpacing, renderer.textPaint) : 0.0f;
                if (!this.page.inTab || !(this.cursorY + tabHeight > this.pageBottom) || this.nextColumn()) {
                    textLine = this.nextLine(song);
                    continue;
                }
                if (this.page.usePrefix && this.carryLine != null && this.page.linePrefix.length() < this.carryLine.length()) {
                    this.carryLine = this.carryLine.subLine(this.page.linePrefix.length(), -1);
                }
                return this.carryLine;
            }
        }
        finally {
            // Runs on every exit, including exceptions, so the buffer is empty and document is
            // null between calls.
            chordLineBuffer.clear();
            this.document = null;
        }
    }

    @Override
    public final void dispose() {}

    /** Puts each chord the song defines ({define}) into the page's diagrams, once each. */
    public final void loadChordDefinitions() {
        // Each diagram that is both defined and visible is added once by name to placedChords and
        // queued in firstColumnChords. Names already placed are skipped, so calling this again
        // adds only new definitions.
        for (Object value : this.page.chordDiagrams.values()) {
            ChordDiagram diagram = (ChordDiagram) value;
            if (diagram.defined && diagram.visible && !placedChords.containsKey(diagram.name)) {
                placedChords.put(diagram.name, diagram);
                firstColumnChords.add(diagram);
            }
        }
    }
}
