/*
 * Parses a chord grid, given as a label with an optional shape plus a list of text lines, into
 * rows of cells, and draws it on an Android Canvas as bar lines, chord names and side labels.
 * parseRow splits each line into tokens with findTokenEnd and findWordEnd. It maps bar-line tokens
 * to integer marker types through settings.chordTypes and pads every line to one cell count. draw
 * walks the lines top to bottom: it calls drawDecoration for the marker before each cell and
 * drawCell for the lead and trail labels, while hasOverflow uses the same insets to check whether
 * names and labels fit. Pen position and marker positions live in mutable fields shared by draw
 * and drawDecoration, so those calls depend on the order draw makes them in.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Each entry of columns is one horizontal line of the grid, holding a ScoreColumn's lead label,
 * cells and trail label. The usable page width is split evenly into leadCount + cells + trailCount
 * slots of columnWidth. The LayoutBlock methods expose position and height to the caller.
 */
public final class ScoreRow implements LayoutBlock {
    public final String text;
    /**
     * Holds ScoreColumn entries; after parseRow every one has the same number of cells, and the
     * constructor reads the first one's cell count to size columnWidth.
     */
    public final ArrayList columns;
    /**
     * Number of columnWidth slots reserved left of the cells for the lead label; with 0 the lead
     * label is neither drawn nor checked by hasOverflow.
     */
    public int leadCount = 1;
    public int trailCount = 1;
    /**
     * Width of one slot, set by the constructor; cells, lead slots and trail slots all use it.
     */
    public float columnWidth = 0.0F;
    /**
     * Line spacing of textPaint measured at 1.05 times its size; every bar line is this tall, and
     * each grid line takes 3 * unitSize + fontHeight.
     */
    public final float fontHeight;
    /**
     * markX as it stood after the previous cell's first decoration; a type 8 marker can jump
     * forward to it. draw resets it to 0.
     */
    public float savedX = 0.0F;
    /**
     * x of the first type 7 or 8 marker in the current grid line, or -1 until one is drawn; draw
     * resets it for each line.
     */
    public float markX = -1.0F;
    /**
     * x of the last drawn marker of any type except 0 and 9; type 9 glyphs are placed relative to
     * it.
     */
    public float anchorX = 0.0F;
    /**
     * originX and originY are the top-left, moved by translate. startY is only stored by setX and
     * returned by getX. cursorX and cursorY are the pen position while draw runs, and shiftX is a
     * per-stroke offset in drawDecoration.
     */
    public float originX, originY, startY, cursorX, cursorY, shiftX;
    /**
     * Index of the cell being drawn in the current line; drawDecoration reads 0 as the line start
     * and cells.size() as the line end, reached when an extraType is drawn after the last cell.
     */
    public int itemIndex;
    /**
     * Added to the bottom edge in getBottom and carried over by clone.
     */
    public float extraHeight = 0.0F;
    /**
     * This row's own copy of settings.gridPaint, used for chord names and the labels of type 7 and
     * 8 markers.
     */
    public final Paint textPaint;
    public final PageState settings;

    /**
     * columnWidth = usable width / (cells of the first line + leadCount + trailCount). Example:
     * page 600, margins 50 and 50, 16 cells, 1 lead, 1 trail gives 500 / 18, about 27.8.
     */
    public ScoreRow(float originX, float originY, String text, int leadCount, int trailCount, ArrayList columns, PageState settings) {
        this.originX = originX;
        this.originY = originY;
        this.textPaint = new Paint(settings.gridPaint);
        this.text = text;
        this.leadCount = leadCount;
        this.trailCount = trailCount;
        this.columns = columns;
        // With no lines d is 0, and the divisor is leadCount + trailCount alone.
        int d = columns.size() > 0 ? ((ScoreColumn) columns.get(0)).cells.size() : 0;
        this.settings = settings;
        columnWidth = (settings.pageWidth - settings.marginLeft - settings.marginRight) / (float) (d + leadCount + trailCount);
        // The size is raised by 5% only to measure fontHeight and then set back, so textPaint
        // draws at gridPaint's size.
        float a = textPaint.getTextSize();
        textPaint.setTextSize(1.05F * a);
        // Paint.getFontMetrics with a null argument returns the recommended line spacing as a
        // float.
        fontHeight = textPaint.getFontMetrics((Paint.FontMetrics) null);
        textPaint.setTextSize(a);
    }

    // Index just past the bar-line token that starts at start, or -1 if it runs to the end.
    public static int findTokenEnd(int start, String s) {
        int length = s.length();
        if (start >= 0) {
            int i;
            for (i = start; i < length; i++) {
                // A token keeps '|' and ':' anywhere. If it starts with '|', it also keeps digits
                // and '.' after its first character, and '>' after its second when that second
                // character is a digit. Example: in "|2> C" from 0 the scan passes '|', '2' and
                // '>', stops at the space and returns 3.
                if (s.charAt(i) != '|' && s.charAt(i) != ':'
                        && (i <= start || s.charAt(start) != '|' || s.charAt(i) != '.' && !Character.isDigit(s.charAt(i)))) {
                    int next = start + 1;
                    if (i <= next || s.charAt(start) != '|' || !Character.isDigit(s.charAt(next)) || s.charAt(i) != '>') {
                        break;
                    }
                }
            }
            // A token that reaches the end of s, or a start at or past the end, gives -1; callers
            // then take the token to the end of the line.
            if (i < length) {
                return i;
            }
            return -1;
        }
        return -1;
    }

    // Index of the first whitespace, '|' or ':' from start on, or -1 if there is none.
    public static int findWordEnd(int start, String s) {
        int length = s.length();
        if (start >= 0) {
            // Example: in "Am7 |" from 0 the scan stops at the space and returns 3; from 4 it
            // stops at once on '|' and returns 4.
            for (; start < length && !Character.isWhitespace(s.charAt(start)) && s.charAt(start) != '|' && s.charAt(start) != ':'; start++) {}
            if (start < length) {
                return start;
            }
        }
        return -1;
    }

    /**
     * Builds a row from settings.gridLabel (an optional shape followed by the title) and
     * settings.gridRows. A shape that is parsed here is written back to settings, so a later row
     * without a shape reuses the last one.
     */
    public static ScoreRow parseRow(float originX, float originY, PageState settings, ChordProLayoutEngine layoutEngine) {
        // When gridLabel is empty the title stays empty, and lead, trail and column counts come
        // from the shape stored by an earlier row.
        String title = "";
        int leadCount = settings.shapeLead;
        int trailCount = settings.shapeTrail;
        int colCount = settings.shapeColumns;
        if (settings.gridLabel.length() > 0) {
            title = settings.gridLabel.trim();
            // The first whitespace-separated word is the shape candidate; the rest of the label
            // becomes the title.
            int span = DirectiveParser.findNextWhitespace(0, title);
            String shapeString = span >= 0 ? title.substring(0, span) : title;
            title = span >= 0 ? title.substring(span) : "";
            boolean shape = false;
            // With the shape=" prefix the word counts as an explicit shape, so an unknown
            // character ends parsing instead of turning the word into title text.
            if (shapeString.startsWith("shape=\"")) {
                shapeString = AppUtils.substringBetween(1, 7, shapeString);
                shape = true;
            }
            // A plain number is the cell count with no label slots: "8" gives 8 cells, lead 0,
            // trail 0.
            colCount = AppUtils.parseIntOr(-1, shapeString);
            if (colCount >= 0) {
                trailCount = leadCount = 0;
            } else {
                // shape like "lead+columns+trail", where columns may be written as "beats*bars"
                StringBuilder buffer = new StringBuilder();
                // b is the state: 0 before any separator, 1 after the lead count or a first '*', 2
                // after the beats factor, 3 after the column count. k keeps the beats factor, l
                // the last number and m the read position. Trace of "1+4x4+1": '+' sets leadCount
                // 1 (b 1); 'x' stores k = 4 (b 2); the next '+' sets colCount 16 (b 3); the end of
                // the string leaves "1" in the buffer, which becomes trailCount below.
                int b, c, k, l, m;
                b = 0;
                c = shapeString.length();
                k = -1;
                l = m = 0;
                leadCount = 0;
                P:
                while (true) {
                    if (m < c) {
                        char ch = shapeString.charAt(m);
                        if (Character.isDigit(ch)) {
                            buffer.append(ch);
                            m++;
                            continue;
                        }
                        switch (ch) {
                            case '*':
                            case 'x':
                                // A '*' as the first separator means there is no lead part, so
                                // leadCount is cleared and the buffer is the beats factor; a
                                // second '*' (b already 2 or 3) ends parsing.
                                if (b == 0) {
                                    b = 1;
                                    leadCount = 0;
                                }
                                if (b == 1) {
                                    k = AppUtils.parseIntOr(-1, buffer.toString());
                                    buffer.setLength(0);
                                    b = 2;
                                    m++;
                                    continue;
                                }
                                break;
                            case '+':
                                l = AppUtils.parseIntOr(-1, buffer.toString());
                                buffer.setLength(0);
                                // When the buffer does not give a count of at least 0, parsing
                                // ends through the break below the switch.
                                if (l >= 0) {
                                    if (b == 0) {
                                        b = 1;
                                        leadCount = l;
                                    } else if (b == 1) {
                                        b = 3;
                                        colCount = l;
                                    } else if (b == 2) {
                                        b = 3;
                                        colCount = k * l;
                                    } else {
                                        trailCount = l;
                                        buffer.setLength(0);
                                        break P;
                                    }
                                    m++;
                                    continue;
                                }
                                break;
                            default:
                                // An unknown character in a word without shape=" means the word
                                // was no shape. It is joined back onto the title, and the grid
                                // falls back to 16 cells and no trail slot; leadCount keeps a
                                // value already read before a '+'.
                                if (!shape) {
                                    buffer.setLength(0);
                                    title = title.length() == 0 ? shapeString : ListUtils.join(shapeString, " ", title);
                                    colCount = 16;
                                    trailCount = 0;
                                    break P;
                                }
                                break;
                        }
                    }
                    // Reached at the end of the string or on a character that ends parsing.
                    // trailCount is cleared here, so it is only set again from the leftover buffer
                    // below, like the final "1" of "1+4x4+1".
                    trailCount = 0;
                    break;
                }
                // Leftover digits complete the field of the current state: "1+8" ends in state 1
                // with "8", giving 8 cells; "4x4" ends in state 2, giving 4 * 4 = 16.
                if (buffer.length() > 0) {
                    l = AppUtils.parseIntOr(-1, buffer.toString());
                    if (b == 1) {
                        colCount = l;
                    } else if (b == 2) {
                        colCount = k * l;
                    } else if (b == 3) {
                        trailCount = l;
                    }
                }
            }
            // A zero or unparsed column count falls back to 16 cells.
            if (colCount <= 0) {
                colCount = 16;
            }
            settings.shapeLead = leadCount;
            settings.shapeTrail = trailCount;
            settings.shapeColumns = colCount;
        }
        ArrayList columns = new ArrayList();
        // A grid with no shape is laid out with the count its rows give: read without a limit,
        // each row is then padded to the longest.
        int limit = colCount > 0 ? colCount : Integer.MAX_VALUE;
        // Each TextLine of gridRows becomes one ScoreColumn: note is its lead label, cells its
        // beats and line2 its trail label.
        Iterator it = settings.gridRows.iterator();
        while (it.hasNext()) {
            TextLine l = (TextLine) it.next();
            ArrayList cells = new ArrayList();
            // i is the read position, j the token start, k the token end and m the line length
            // from getLength. type2 is the marker waiting for the next cell, s1 the label text
            // waiting for a type 7 or 8 cell, and c is 1 after "%%" until the next type 1 marker.
            int i, j, k, len, m;
            TextLine note, line2;
            int type2;
            String s, s1;
            Chord chord1, chord2;
            note = null;
            i = 0;
            m = l.getLength();
            s1 = "";
            s = l.getText();
            len = s.length();
            type2 = 0;
            int c = 0;
            while (true) {
                // When no more non-whitespace follows, or i has passed the line, the line ends
                // with no trail label.
                if (i >= m || (j = DirectiveParser.skipWhitespace(i, s)) < 0) {
                    line2 = null;
                    break;
                }
                // At the very start of the line, a word that runs into a bar character is split:
                // the text before it becomes the lead label and the bar token is read from there.
                // Example: "A|C" gives lead "A" and token "|".
                if (j == 0) {
                    for (k = j; k < len; ++k) {
                        char ch = s.charAt(k);
                        if (ch == '|' || ch == ':' || Character.isWhitespace(ch)) {
                            break;
                        }
                    }
                    if (k < len) {
                        if ((s.charAt(k) == '|' || s.charAt(k) == ':') && k > 0) {
                            // text before the first bar line is the lead label
                            note = l.subLine(0, k);
                            note.finish();
                            int end = (s.charAt(k) == '|' || s.charAt(k) == ':') ? findTokenEnd(k, s) : findWordEnd(k, s);
                            j = k;
                            k = end;
                        } else if (s.charAt(k) == '|' || s.charAt(k) == ':') {
                            k = findTokenEnd(j, s);
                        } else {
                            k = findWordEnd(j, s);
                        }
                    }
                } else {
                    if (s.charAt(j) == '|' || s.charAt(j) == ':') {
                        k = findTokenEnd(j, s);
                    } else {
                        k = findWordEnd(j, s);
                    }
                }
                // A token with no delimiter after it runs to the line's getLength end.
                if (k >= len) {
                    k = -1;
                }
                if (k < 0) {
                    k = m;
                }
                i = k;
                String token = l.subLine(j, k).getText();
                // chordTypes maps bar-line tokens to marker types; any token not in it is treated
                // as a beat.
                Integer member = (Integer) settings.chordTypes.get(token);
                if (member != null) {
                    // On a full row a closing marker has no cell of its own, so it is stored as
                    // the extraType of the last cell and drawn after
                    // that cell.
                    if (cells.size() == limit) {
                        if (cells.size() > 0) {
                            ((ScoreCell) ListUtils.getFromEnd(cells, 1)).extraType = member.intValue();
                        }
                    } else if (cells.size() == 0 && j > 0) {
                        note = l.subLine(0, j);
                        note.finish();
                    }
                    // A type 1 marker right after "%%" becomes type 10, which draws a "‘" glyph at
                    // the bar position instead of a line; c is cleared, so only one marker
                    // changes.
                    if (member.intValue() == 1) {
                        if (c != 0) {
                            type2 = 10;
                            c = 0;
                        } else {
                            type2 = member.intValue();
                        }
                    } else {
                        type2 = member.intValue();
                        // For types 7 and 8 the token without '|' and '>' is kept as label text
                        // for the next cell; a token "|2>" would give "2".
                        if (member.intValue() == 7 || member.intValue() == 8) {
                            s1 = token.replace("|", "").replace(">", "");
                        }
                    }
                } else if (cells.size() != 0 || type2 != 0) {
                    if (cells.size() == limit) {
                        // everything after a full row is the trail label
                        line2 = l.subLine(j, -1);
                        line2.finish();
                        break;
                    }
                    chord1 = null;
                    chord2 = null;
                    if (token.equals(".")) {
                        // an empty beat carries no chord
                    } else if (token.equals("/")) {
                        // "/" is a beat whose Chord is built from the token itself instead of
                        // parsed from the chord table.
                        chord1 = new Chord(-1, 0, 0, "", null, token, false, 0, 0, false, false);
                    } else if (token.equals("%")) {
                        ScoreCell cell = new ScoreCell(type2, null, null);
                        cells.add(cell);
                        if (type2 == 7 || type2 == 8) {
                            cell.text = s1;
                            s1 = "";
                        }
                        type2 = 9;
                        continue;
                    } else if (token.equals("%%")) {
                        ScoreCell cell2 = new ScoreCell(type2, null, null);
                        cells.add(cell2);
                        if (type2 == 7 || type2 == 8) {
                            cell2.text = s1;
                            s1 = "";
                        }
                        type2 = 0;
                        c = 1;
                        continue;
                    } else {
                        // "A~B" yields two chords drawn in one cell. Each parsed chord is
                        // registered with layoutEngine only when one is given, since parseRow
                        // accepts null.
                        String transposition[] = token.split("~");
                        chord1 = Chord.parse(settings.chordTable, transposition[0], true, settings.chordMode);
                        if (chord1 != null && layoutEngine != null) {
                            layoutEngine.registerChordDiagram(chord1);
                        }
                        if (transposition.length > 1) {
                            chord2 = Chord.parse(settings.chordTable, transposition[1], true, settings.chordMode);
                            if (chord2 != null && layoutEngine != null) {
                                layoutEngine.registerChordDiagram(chord2);
                            }
                        }
                    }
                    // The cell takes the pending marker as its type, which is drawn at the cell's
                    // left edge.
                    ScoreCell cell3 = new ScoreCell(type2, chord1, chord2);
                    if (type2 == 7 || type2 == 8) {
                        cell3.text = s1;
                        s1 = "";
                    }
                    cells.add(cell3);
                    type2 = 0;
                }
            }
            // A row of a grid with no shape has no full length: its closing bar line is drawn
            // after its last cell.
            if (limit == Integer.MAX_VALUE && type2 != 0 && cells.size() > 0) {
                ((ScoreCell) ListUtils.getFromEnd(cells, 1)).extraType = type2;
                type2 = 0;
            }
            // The first pad cell takes a still pending marker, and each later one gets type 0
            // through the loop update. In a grid with no shape colCount is not positive here, so
            // padding waits for the final loop.
            for (; cells.size() < colCount; type2 = 0) {
                cells.add(new ScoreCell(type2, null, null));
            }
            columns.add(new ScoreColumn(note, cells, line2));
            // colCount grows to the longest line so far; with a shape it already equals limit.
            colCount = Math.max(colCount, cells.size());
        }
        // Pads every line to the final count; this only changes lines of a grid with no shape.
        for (Object column : columns) {
            while (((ScoreColumn) column).cells.size() < colCount) {
                ((ScoreColumn) column).cells.add(new ScoreCell(0, null, null));
            }
        }
        // leadCount and trailCount are the parsed ones, or the stored shape's when gridLabel is
        // empty.
        return new ScoreRow(originX, originY, title, leadCount, trailCount, columns, settings);
    }

    @Override
    public final boolean isFixed() {
        return false;
    }

    @Override
    public final float getY() {
        return originY;
    }

    @Override
    public final float getX() {
        // Returns startY, the value stored by setX; originX and originY are not involved.
        return startY;
    }

    @Override
    public final float getAnchorY() {
        return originY;
    }

    @Override
    public final void setX(float startY) {
        this.startY = startY;
    }

    @Override
    public final float getTop() {
        return originY;
    }

    @Override
    public final void translate(float x, float y) {
        originX += x;
        originY += y;
    }

    @Override
    public final float getBottom() {
        // originY + extraHeight, less bottomMargin and half a line spacing of textPaint at its
        // current size.
        return originY + extraHeight - settings.bottomMargin - 0.5F * textPaint.getFontMetrics((Paint.FontMetrics) null);
    }

    @Override
    public final float measureHeight(float totalHeight, float y, Paint paint) {
        // Each line takes 3 * unitSize + fontHeight, as draw advances cursorY, plus 0.6 *
        // fontHeight once; never less than totalHeight. Example: 4 lines, unitSize 2, fontHeight
        // 20 give 4 * 26 + y + 12.
        return Math.max(totalHeight, (float) columns.size() * (3.0F * settings.unitSize + fontHeight) + y + 0.6F * fontHeight);
    }

    @Override
    public final LayoutBlock clone() {
        // Each ScoreColumn is copied through its own clone. The constructor recomputes columnWidth
        // and fontHeight from current settings, and the cursor, marker fields and startY start
        // from their defaults.
        ArrayList columns = new ArrayList();
        Iterator je = this.columns.iterator();
        while (je.hasNext()) {
            columns.add(((ScoreColumn) je.next()).clone());
        }
        // The constructor copies gridPaint into textPaint. gridPaint is swapped for this row's
        // paint so that the clone gets the same text paint. The finally restores the shared
        // setting even if construction throws.
        Paint paint = settings.gridPaint;
        settings.gridPaint = textPaint;
        ScoreRow result;
        try {
            result = new ScoreRow(originX, originY, text, leadCount, trailCount, columns, settings);
            result.extraHeight = extraHeight;
        } finally {
            settings.gridPaint = paint;
        }
        return result;
    }

    /**
     * Draws a lead or trail label: a settings.fillPaint box padded by 2 * unitSize around the
     * segments' bounds, then the segments, all shifted right by xOffset. A null or empty line
     * draws nothing, and a non-empty one must have at least one segment.
     */
    public final void drawCell(Canvas canvas, float x, float y, float xOffset, TextLine line) {
        if (line != null) {
            ArrayList segments = line.segments;
            if (line.getLength() > 0) {
                float gsize = 2.0F * settings.unitSize;
                float fontAscender = 0.8F * fontHeight;
                float originY = fontAscender + y;
                line.measure(settings.chordPaint);
                // The box starts at the first segment's left bound minus the padding; hMin starts
                // at 999 so any real top bound replaces it.
                float breite = ((TextSegment) segments.get(0)).boundsLeft;
                float hMin = 999.0F;
                float hMax = 0.0F;
                float wMax = 0.0F;
                int l = segments.size();
                for (int i = 0; i < l; ++i) {
                    TextSegment segment = (TextSegment) segments.get(i);
                    if (segment.boundsTop < hMin) {
                        hMin = segment.boundsTop;
                    }
                    if (segment.boundsBottom > hMax) {
                        hMax = segment.boundsBottom;
                    }
                    wMax += segment.measureWidth(settings.chordPaint);
                }
                // Horizontally the box runs to the summed segment widths; vertically it spans the
                // extreme top and bottom bounds around originY plus padding.
                canvas.drawRect(
                        x + breite - gsize + xOffset,
                        originY + hMin - gsize,
                        x + wMax + xOffset,
                        originY + hMax + gsize,
                        settings.fillPaint);
                float h = line.measureHeight(settings.chordPaint);
                float w = 0.0F;
                // All backgrounds are drawn before any text, so no segment's background covers an
                // earlier segment's text; each pass advances w by the segment widths.
                for (int i = 0, l1 = segments.size(); i < l1; ++i) {
                    TextSegment segment = (TextSegment) segments.get(i);
                    segment.drawBackground(canvas, x + xOffset + w, y + h + 0.0F + fontAscender, Float.MAX_VALUE, Float.MIN_VALUE, settings.chordPaint);
                    w += segment.measureWidth(settings.chordPaint);
                }
                w = 0.0F;
                for (int i = 0, l1 = segments.size(); i < l1; ++i) {
                    TextSegment segment = (TextSegment) segments.get(i);
                    segment.drawText(canvas, x + xOffset + w, y + h + 0.0F + fontAscender, settings.chordPaint);
                    w += segment.measureWidth(settings.chordPaint);
                }
            }
        }
    }

    /**
     * Draws a marker at cursorX, fontHeight tall from cursorY. itemIndex picks the offsets: 0 is
     * the line start, 1 to cells.size() - 1 inside, cells.size() the end, so strokes near an edge
     * move inward. strokeWidth is lineStrokePaint's width, w is columnWidth, and df1 and df2 are
     * the width and height of the "‘" glyph. Type 0 and unhandled values draw nothing.
     */
    public final void drawDecoration(Canvas canvas, ScoreCell cell, int decoration, ScoreColumn column, float strokeWidth, float w, float df1, float df2, float widthAll) {
        ArrayList cells = column.cells;
        float gsize = 0.1F * strokeWidth;
        float linePos, lineSz;
        // Top and height of the upper dot as fractions of fontHeight; the lower dot starts at
        // 0.589947 * fontHeight.
        linePos = 0.227513F * fontHeight;
        lineSz = 0.1815F * fontHeight;
        if (decoration != 9 && decoration != 0) {
            anchorX = cursorX;
        }
        PageState state = settings;
        float x, y;
        if (decoration == 1) {
            x = cursorX;
            y = cursorY;
            canvas.drawLine(x, y, x, fontHeight + y, state.lineStrokePaint);
        } else if (decoration == 2) {
            if (itemIndex == 0) {
                shiftX = 0.0F;
            } else if (itemIndex <= cells.size() - 1) {
                shiftX = -strokeWidth;
            } else {
                shiftX = -2.0F * strokeWidth;
            }
            x = cursorX + shiftX;
            y = cursorY;
            canvas.drawLine(x, y, x, y + fontHeight, state.lineStrokePaint);
            if (itemIndex == 0) {
                shiftX = 2.0F * strokeWidth - gsize;
            } else if (itemIndex <= cells.size() - 1) {
                shiftX = strokeWidth;
            } else {
                shiftX = 0.0F;
            }
            x = cursorX + shiftX;
            y = cursorY;
            canvas.drawLine(x, y, x, y + fontHeight, state.lineStrokePaint);
        } else if (decoration == 3) {
            // Type 3 draws a thick black line. The stroke width and colour are restored
            // afterwards, because lineStrokePaint is shared with everything drawn after it.
            int col1 = state.lineStrokePaint.getColor();
            state.lineStrokePaint.setStrokeWidth(2.0F * strokeWidth);
            state.lineStrokePaint.setColor(Color.BLACK);
            shiftX = -strokeWidth / 2.0F;
            if (itemIndex != 0 && itemIndex <= cells.size() - 1) {
                shiftX += gsize;
            }
            x = cursorX + shiftX;
            y = cursorY;
            canvas.drawLine(x, y, x, y + fontHeight, state.lineStrokePaint);
            state.lineStrokePaint.setStrokeWidth(strokeWidth);
            state.lineStrokePaint.setColor(col1);
        } else if (decoration == 4) {
            if (itemIndex == 0) {
                shiftX = 0.0F;
            } else if (itemIndex <= cells.size() - 1) {
                shiftX = -1.5F * strokeWidth;
            } else {
                shiftX = -0.75F * strokeWidth;
            }
            x = cursorX + shiftX;
            y = cursorY;
            canvas.drawLine(x, y, x, y + fontHeight, state.lineStrokePaint);
            if (itemIndex == 0) {
                shiftX = 1.5F * strokeWidth;
            } else if (itemIndex <= cells.size() - 1) {
                shiftX = 0.0F;
            } else {
                shiftX = 0.75F * strokeWidth;
            }
            // The dots are filled. The style goes back to STROKE afterwards, because lineStrokePaint
            // is shared and its other users expect outlines.
            state.lineStrokePaint.setStyle(Paint.Style.FILL);
            x = cursorX + shiftX;
            y = cursorY;
            canvas.drawRoundRect(
                    x,
                    y + linePos,
                    x + 1.1F * strokeWidth,
                    y + linePos + lineSz,
                    2.0F * strokeWidth,
                    2.0F * strokeWidth,
                    state.lineStrokePaint);
            x = cursorX + shiftX;
            y = cursorY;
            canvas.drawRoundRect(
                    x,
                    y + 0.589947F * fontHeight,
                    x + 1.1F * strokeWidth,
                    y + 0.589947F * fontHeight + lineSz,
                    2.0F * strokeWidth,
                    2.0F * strokeWidth,
                    state.lineStrokePaint);
            state.lineStrokePaint.setStyle(Paint.Style.STROKE);
        } else if (decoration == 5) {
            if (itemIndex == 0) {
                shiftX = 1.75F * strokeWidth;
            } else {
                shiftX = 0.0F;
            }
            x = cursorX + shiftX;
            y = cursorY;
            canvas.drawLine(x, y, x, y + fontHeight, state.lineStrokePaint);
            if (itemIndex == 0) {
                shiftX = 0.0F;
            } else {
                shiftX = -2.5F * strokeWidth;
            }
            state.lineStrokePaint.setStyle(Paint.Style.FILL);
            x = cursorX + shiftX;
            y = cursorY;
            canvas.drawRoundRect(
                    x,
                    y + linePos,
                    x + 1.1F * strokeWidth,
                    y + linePos + lineSz,
                    2.0F * strokeWidth,
                    2.0F * strokeWidth,
                    state.lineStrokePaint);
            x = cursorX + shiftX;
            y = cursorY;
            canvas.drawRoundRect(
                    x,
                    y + 0.589947F * fontHeight,
                    x + 1.1F * strokeWidth,
                    y + 0.589947F * fontHeight + lineSz,
                    2.0F * strokeWidth,
                    2.0F * strokeWidth,
                    state.lineStrokePaint);
            state.lineStrokePaint.setStyle(Paint.Style.STROKE);
        } else if (decoration == 6) {
            if (itemIndex <= cells.size() - 1) {
                shiftX = 0.0F;
            } else {
                shiftX = -1.5F * strokeWidth;
            }
            x = cursorX + shiftX;
            y = cursorY;
            canvas.drawLine(x, y, x, y + fontHeight, state.lineStrokePaint);
            if (itemIndex <= cells.size() - 1) {
                shiftX = -2.5F * strokeWidth;
            } else {
                shiftX = -4.0F * strokeWidth;
            }
            state.lineStrokePaint.setStyle(Paint.Style.FILL);
            x = cursorX;
            x += shiftX;
            y = cursorY;
            canvas.drawRoundRect(
                    x,
                    y + linePos,
                    x + 1.1F * strokeWidth,
                    y + linePos + lineSz,
                    2.0F * strokeWidth,
                    2.0F * strokeWidth,
                    state.lineStrokePaint);
            x = cursorX;
            x += shiftX;
            y = cursorY;
            float innerPos = 0.589947F * fontHeight + y;
            canvas.drawRoundRect(
                    x,
                    innerPos,
                    x + 1.1F * strokeWidth,
                    innerPos + lineSz,
                    2.0F * strokeWidth,
                    2.0F * strokeWidth,
                    state.lineStrokePaint);
            if (itemIndex <= cells.size() - 1) {
                shiftX = 1.5F * strokeWidth;
            } else {
                shiftX = 0.0F;
            }
            x = cursorX + shiftX;
            y = cursorY;
            canvas.drawRoundRect(
                    x,
                    y + linePos,
                    x + 1.1F * strokeWidth,
                    y + linePos + lineSz,
                    2.0F * strokeWidth,
                    2.0F * strokeWidth,
                    state.lineStrokePaint);
            x = cursorX + shiftX;
            y = cursorY;
            canvas.drawRoundRect(
                    x,
                    y + 0.589947F * fontHeight,
                    x + 1.1F * strokeWidth,
                    y + 0.589947F * fontHeight + lineSz,
                    2.0F * strokeWidth,
                    2.0F * strokeWidth,
                    state.lineStrokePaint);
            state.lineStrokePaint.setStyle(Paint.Style.STROKE);
        } else {
            float breite;
            if (decoration != 7 && decoration != 8) {
                // Type 9 places the glyph half of widthAll after anchorX; type 10 places it at
                // cursorX. Both shift left by 0.55 of its width and rise by half its height from
                // the bar's bottom.
                if (decoration == 9) {
                    canvas.drawText(
                            "‘",
                            anchorX + (widthAll / 2.0F - 0.55F * df1), cursorY + fontHeight - df2 / 2.0F,
                            state.textPaint);
                } else if (decoration == 10) {
                    canvas.drawText(
                            "‘",
                            cursorX - 0.55F * df1,
                            cursorY + fontHeight - df2 / 2.0F,
                            state.textPaint);
                }
            } else {
                // markX keeps the first type 7 or 8 position of the line; draw copies it into
                // savedX after each cell.
                if (markX < 0.0F) {
                    markX = cursorX;
                }
                breite = cursorX;
                // type 8 continues from the position remembered after the previous cell
                if (savedX > cursorX && decoration == 8) {
                    // cursorX itself moves, so every later cell of this line is drawn shifted
                    // right as well.
                    cursorX = savedX;
                    savedX = -1.0F;
                    breite = markX = cursorX;
                }
                if (itemIndex == 0) {
                    shiftX = 0.0F;
                } else {
                    shiftX = -strokeWidth;
                }
                x = breite + shiftX;
                y = cursorY;
                canvas.drawLine(x, y, x, y + fontHeight, state.lineStrokePaint);
                float paintWidth = state.lineStrokePaint.getStrokeWidth();
                state.lineStrokePaint.setStrokeWidth(paintWidth / 2.0F);
                // The half-width line along the top spans 0.7 columns when the next cell has a bar
                // marker of its own, otherwise 1.5 columns. Example: w 30 gives 21 or 45 plus the
                // stroke insets.
                if (itemIndex < cells.size() - 1
                        && ((ScoreCell) cells.get(itemIndex + 1)).type != 0
                        && ((ScoreCell) cells.get(itemIndex + 1)).type != 9
                        && ((ScoreCell) cells.get(itemIndex + 1)).type != 10) {
                    widthAll = 0.7F;
                } else {
                    widthAll = 1.5F;
                }
                x = cursorX + shiftX;
                y = cursorY;
                canvas.drawLine(x - strokeWidth / 2.0F, y, x + w * widthAll + strokeWidth, y, state.lineStrokePaint);
                state.lineStrokePaint.setStrokeWidth(paintWidth);
                // The label is drawn at 0.8 times the size in the line colour; size and colour are
                // set back because textPaint then draws chord names.
                df1 = textPaint.getTextSize();
                textPaint.setTextSize(0.8F * df1);
                int col2 = textPaint.getColor();
                textPaint.setColor(state.lineStrokePaint.getColor());
                canvas.drawText(cell.text, cursorX + 1.5F * state.unitSize, cursorY + fontHeight / 1.8F, textPaint);
                textPaint.setTextSize(df1);
                textPaint.setColor(col2);
            }
        }
    }

    /**
     * With checkLabels true it checks that each non-blank lead and trail label fits its leadCount
     * or trailCount slots; with false, that each chord name fits. It returns true at the first
     * misfit and false for an empty grid.
     */
    public final boolean hasOverflow(boolean checkLabels) {
        if (columns.size() != 0) {
            Iterator it = columns.iterator();
            while (it.hasNext()) {
                ScoreColumn column = (ScoreColumn) it.next();
                PageState gRenderParams2 = settings;
                float w = columnWidth;
                if (leadCount > 0 && checkLabels) {
                    TextLine lead = column.leadLine;
                    if (lead != null && lead.getText().trim().length() > 0) {
                        lead.measure(gRenderParams2.chordPaint);
                        float breite2 = ((TextSegment) lead.segments.get(0)).boundsLeft;
                        float gsize = gRenderParams2.unitSize * 2.0F;
                        // Label width is the measured width + 3 * gsize - the first segment's left
                        // bound. Example: gsize 2, width 40, left 1 give 45, which overflows one
                        // slot of 40.
                        if (gsize * 2.0F + lead.measure(gRenderParams2.chordPaint) - (breite2 - gsize) > (float) leadCount * w) {
                            return true;
                        }
                    }
                }
                if (!checkLabels) {
                    ArrayList cells = column.cells;
                    int z = 0;
                    Iterator cellIt = cells.iterator();
                    while (cellIt.hasNext()) {
                        ScoreCell cell = (ScoreCell) cellIt.next();
                        Chord chord = cell.chord;
                        if (chord != null) {
                            float width = textPaint.measureText(chord.name);
                            // Uses the same 3.5-stroke inset that draw puts before each chord
                            // name.
                            float needed = gRenderParams2.lineStrokePaint.getStrokeWidth() * 3.5F + width;
                            // a chord wider than its cell may only spill into following empty cells
                            if (needed > w) {
                                int next = z + 1;
                                // A chord in the line's last cell has nothing to spill into.
                                if (next >= cells.size()) {
                                    return true;
                                }
                                ScoreCell following = (ScoreCell) cells.get(next);
                                // The next cell must have no marker and no chord. If it is the
                                // last cell and carries a closing extraType, the chord may also
                                // not need more than two cells.
                                if (following.type != 0 || following.chord != null
                                        || following.extraType != 0 && z + 2 == cells.size() && needed > w * 2.0F) {
                                    return true;
                                }
                                // Example: w 30 and needed 70: after cell z + 1, cell z + 2 is
                                // checked because 70 > 60, then the loop stops because 70 is not
                                // above 90.
                                for (int n = z + 2; n < cells.size() && needed > (n - z) * w; n++) {
                                    ScoreCell later = (ScoreCell) cells.get(n);
                                    if (later.type != 0 || later.chord != null) {
                                        return true;
                                    }
                                }
                            }
                            Chord chord2 = cell.chord2;
                            // A second chord must fit in the same cell beside the first; no
                            // spilling is allowed for it.
                            if (chord2 != null && textPaint.measureText(chord2.name) + needed >= w) {
                                return true;
                            }
                        }
                        z++;
                    }
                }
                if (checkLabels && trailCount > 0) {
                    TextLine trail = column.trailLine;
                    if (trail != null && trail.getText().trim().length() > 0) {
                        trail.measure(gRenderParams2.chordPaint);
                        float breite2 = ((TextSegment) trail.segments.get(0)).boundsLeft;
                        float gsize = gRenderParams2.unitSize * 2.0F;
                        if (gsize * 2.0F + trail.measure(gRenderParams2.chordPaint) - (breite2 - gsize) > w * (float) trailCount) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final void draw(Canvas canvas, GraphRenderer renderer) {
        // The first line starts half a line spacing below originY, the same half line getBottom
        // subtracts.
        cursorY = originY + 0.5F * textPaint.getFontMetrics((Paint.FontMetrics) null);
        Rect bounds = new Rect();
        PageState gRenderParams2 = settings;
        // The stroke width set here stays on the shared paint after draw, and drawDecoration
        // treats it as the base width.
        gRenderParams2.lineStrokePaint.setStrokeWidth(gRenderParams2.scale * renderer.scale);
        float breite = gRenderParams2.scale * renderer.scale;
        savedX = 0.0F;
        gRenderParams2.textPaint.getTextBounds("‘", 0, 1, bounds);
        float quoteWidth = (float) bounds.width();
        float quoteHeight = (float) bounds.height();
        if (columns.size() != 0) {
            ScoreColumn firstColum = (ScoreColumn) columns.get(0);
            // widthAll2 comes from the first line only and is used for type 9 glyphs on every
            // line; it is 0 when that line has fewer than two markers other than types 0, 9 and
            // 10. Example: markers in cells 0 and 4 with columnWidth 25 give 100.
            int secondMarker = -1;
            int firstMarker = -1;
            for (int i = 0; i < firstColum.cells.size(); ++i) {
                int markerType = ((ScoreCell) firstColum.cells.get(i)).type;
                if (markerType != 0 && markerType != 9 && markerType != 10) {
                    if (firstMarker != -1) {
                        secondMarker = i;
                        break;
                    }
                    firstMarker = i;
                }
            }
            // distance between the first two bar markers of the first row
            float widthAll2 = firstMarker >= 0 && secondMarker > firstMarker ? (float) (secondMarker - firstMarker) * columnWidth : 0.0F;

            ScoreColumn column;
            for (Iterator it = columns.iterator(); it.hasNext(); ) {
                column = (ScoreColumn) it.next();
                // Each line restarts at originX with a fresh cell index and no type 7 or 8 mark.
                cursorX = originX;
                itemIndex = 0;
                markX = -1.0F;
                if (leadCount > 0) {
                    if (column.leadLine != null && column.leadLine.getText().trim().length() > 0) {
                        drawCell(canvas, cursorX, cursorY, 0.0F, column.leadLine);
                    }
                    // The lead slots are skipped even when the label is blank, so cells line up
                    // across lines.
                    cursorX += (float) leadCount * columnWidth;
                }
                Iterator cellIt = column.cells.iterator();

                ScoreCell cell;
                int decoration;
                Chord chord1;
                Chord chord2;
                while (cellIt.hasNext()) {
                    cell = (ScoreCell) cellIt.next();
                    shiftX = 0.0F;
                    decoration = cell.type;
                    chord1 = cell.chord;
                    chord2 = cell.chord2;
                    // The marker is drawn before the chord because a type 8 marker can move
                    // cursorX, which the chord position then uses.
                    drawDecoration(canvas, cell, decoration, column, breite, columnWidth, quoteWidth, quoteHeight, widthAll2);
                    savedX = markX;
                    float breite2 = settings.lineStrokePaint.getStrokeWidth() * 3.5F + cursorX;
                    if (chord1 != null) {
                        float textY = fontHeight * 0.8F;
                        canvas.drawText(chord1.name, breite2, textY + cursorY, textPaint);
                        if (chord2 != null) {
                            float x2 = settings.lineStrokePaint.getStrokeWidth() * 3.5F + textPaint.measureText(chord1.name) + breite2;
                            float width2 = textPaint.measureText(chord2.name);
                            float limit = cursorX + columnWidth;
                            // The second chord is pulled left to end at the cell's right edge.
                            // Example: cursorX 100, columnWidth 40, width 25, x2 130: 155 >= 140,
                            // so x2 becomes 115.
                            if (x2 + width2 >= limit) {
                                x2 = limit - width2;
                            }
                            canvas.drawText(chord2.name, x2, textY + cursorY, textPaint);
                        }
                    }
                    ++itemIndex;
                    cursorX += columnWidth;
                    // A closing marker is drawn after cursorX has advanced, at the cell's right
                    // edge with itemIndex one past the cell, which gives the end-of-line offsets
                    // for the last cell.
                    if (cell.extraType != 0) {
                        drawDecoration(canvas, cell, cell.extraType, column, breite, columnWidth, quoteWidth, quoteHeight, widthAll2);
                    }
                }
                if (trailCount > 0 && column.trailLine != null && column.trailLine.getText().trim().length() > 0) {
                    // The trail label starts after the last cell with the same 3.5-stroke inset as
                    // a chord and is shifted right by another 2 stroke widths.
                    drawCell(canvas, settings.lineStrokePaint.getStrokeWidth() * 3.5F + cursorX, cursorY, settings.lineStrokePaint.getStrokeWidth() * 2.0F, column.trailLine);
                }
                // Advances by the line pitch that measureHeight counts for each line.
                cursorY = 3.0F * settings.unitSize + fontHeight + cursorY;
            }
        }
    }
}
