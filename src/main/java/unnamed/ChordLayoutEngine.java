/*
 * Lays out the lines of a song into positioned rows, chord placements and images for one page,
 * tracking a vertical cursor and moving to a new column or stopping when the page bottom is
 * reached. layoutPage drives the process: it sets settings, calls resetLayout, optionally places
 * the title and subtitle, then classifies each line from the SongRenderer as a chord-only line, a
 * line with bracketed chords, or plain text, and hands it to the matching add or layout method.
 * Those methods share mutable state on this object (cursorY, availableWidth, lineStartX,
 * usedWidth, currentLine and the lines list), and breakLine rewrites currentLine while returning
 * the wrapped tail. Chords are transposed with the shifts that computeTranspose stores in settings
 * and are registered for diagrams loaded from bundled JSON. When space runs out, layoutPage
 * returns the line to resume from, and carryLine and deferredLine hold partial lines that nextLine
 * hands back first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChordLayoutEngine {
    /**
     * Splits text on runs of whitespace; layoutPage uses it to turn each segment into one segment
     * per word before it classifies a line.
     */
    public static final Pattern whiteSpaceRegex = Pattern.compile("\\s+");
    /**
     * These matchers are created once over an empty string and keep match state between uses, so
     * each use must reset them onto its own input.
     */
    public static final Matcher removeWhiteSpace = whiteSpaceRegex.matcher("");
    /**
     * Matches each bracketed run such as "[Am]"; the lazy quantifier keeps "[G] la [C]" as two
     * matches rather than one long one.
     */
    public static final Matcher findEscapedChars = Pattern.compile("(\\[.*?\\])").matcher("");
    /**
     * Matches a single '[' or ']' and is passed to AppUtils.replaceAll to strip chord brackets
     * while the chord name itself stays in the text.
     */
    public static final Matcher removeBraces = Pattern.compile("[\\[\\]]").matcher("");
    /**
     * Rows of the column currently being filled; resetLayout and nextColumn each add the new list
     * to lineGroups, so after resetLayout this is the last entry of lineGroups.
     */
    public ArrayList lines;
    /**
     * Page metrics, paints and display options; layoutPage assigns it and every layout method
     * reads it, so none of them can run before layoutPage.
     */
    public GraphRenderer settings;
    /**
     * Line being wrapped: breakLine reads it, replaces it with the part that fits, and returns the
     * rest; several add methods also set it to the lyric line just laid out.
     */
    public TextLine currentLine;
    /**
     * Default gaps in unscaled pixels; layoutPage replaces them with values multiplied by
     * settings.scale before any layout starts.
     */
    public float leadingInset = 4.0F;
    /**
     * Minimum horizontal space kept between neighbouring chords; a chord that would start closer
     * to the previous item is pushed right to keep this gap.
     */
    public float itemGap = 8.0F;
    public float segmentGap = 8.0F;
    /**
     * Zero lays out the title and subtitle header and starts the cursor at marginTop; a nonzero
     * mode combined with flowLayout starts the cursor at minus the scroll offset instead.
     */
    public int mode;
    /**
     * Set when a later column turns out too wide for the space beside the earlier ones, so its
     * rows stay in lines instead of moving to columns.
     */
    public boolean pendingBreak;
    /**
     * Widest right edge reached in the current column; wrapping sets it straight to
     * availableWidth, after which updateUsedWidth no longer changes it.
     */
    public float usedWidth;
    public float availableWidth;
    /**
     * Left x for new rows: marginLeft at first, then 0 for every later column, whose rows are
     * shifted right by lineTop when that column is closed.
     */
    public float lineStartX;
    /**
     * Vertical layout position; methods advance it by a row's height and then create the row at
     * the new value.
     */
    public float cursorY;
    /**
     * Lyric or chord line that did not fit on this page; nextLine returns it after any
     * deferredLine.
     */
    public TextLine carryLine;
    /**
     * Remaining chord text of a split chord/lyric pair; nextLine returns it before carryLine, so
     * the chord part comes back first and the pair is formed again in order.
     */
    public TextLine deferredLine;
    /**
     * Padding around chord and comment blocks; resetLayout sets it to leadingInset.
     */
    public float chordSpacing;
    public float minLineHeight;
    /**
     * Lowest y that rows may use: pageHeight, or pageHeight minus marginBottom, then reduced by
     * one diagram height for each diagram row reserved at the bottom.
     */
    public float pageBottom;
    /**
     * Cursor position at the top of the song body, after the header; images with anchor 2 or 3
     * take it as their y.
     */
    public float lastCursorY;
    /**
     * Horizontal offset of the current column: it starts at marginLeft and grows by each closed
     * column's usedWidth plus columnGap.
     */
    public float lineTop;
    /**
     * Set once any line has to wrap, or in chords-above mode when a break is forced and
     * wrapOverflow is on.
     */
    public boolean overflowed;
    /**
     * When true, chords are transposed as they are placed, using the letter and semitone shifts
     * stored in settings.
     */
    public boolean markChordPositions;
    public boolean breakEndsPage;
    /**
     * Copied from the source at construction; it gates whether image segments are loaded and
     * placed.
     */
    public boolean imagesEnabled;
    /**
     * Set once updateDiagramColumns has computed how many diagrams fit per row; addChordDiagrams
     * does nothing before that.
     */
    public boolean columnsLaidOut;
    /**
     * itemsPerColumn is the number of diagrams in one bottom row, columnCount the number of such
     * rows reserved, and pageCount the number of diagram sections added.
     */
    public int itemsPerColumn;
    public int columnCount;
    public int pageCount;
    /**
     * Diagrams already committed, keyed by chord name; in the first column registerChordDiagram
     * checks this map so each name is added once.
     */
    public final HashMap placedChords;
    /**
     * Diagrams registered while a later column is open; commitPendingChords merges them into
     * placedChords and firstColumnChords when that column closes.
     */
    public final HashMap pendingChords;
    /**
     * Ordered list of diagrams drawn by addChordDiagrams, in order of first use.
     */
    public final ArrayList firstColumnChords;
    public final ArrayList pendingChordList;
    /**
     * Finished layout blocks: the rows of closed columns plus the diagram sections added by
     * addChordDiagrams.
     */
    public final ArrayList columns;
    /**
     * One row list per column; a size of 1 means the first column is still open, which decides
     * between the placed and pending diagram collections.
     */
    public final ArrayList lineGroups;
    /**
     * Supplies the lines, queues and flags this engine reads and writes; the constructor reads
     * imagesEnabled from it, so it must be non-null.
     */
    public final SongRenderer source;

    /**
     * Resets every layout field to its default; mode is written twice and ends with the argument.
     * Scaled gaps and page geometry are set later by layoutPage and resetLayout, not here.
     */
    public ChordLayoutEngine(SongRenderer source, int mode) {
        this.mode = 0;
        pendingBreak = false;
        usedWidth = 0.0F;
        availableWidth = 0.0F;
        lineStartX = 0.0F;
        cursorY = 0.0F;
        carryLine = null;
        deferredLine = null;
        chordSpacing = 3.0F;
        minLineHeight = 10.0F;
        pageBottom = 0.0F;
        lastCursorY = 0.0F;
        lineTop = 0.0F;
        overflowed = false;
        markChordPositions = true;
        breakEndsPage = false;
        imagesEnabled = false;
        columnsLaidOut = false;
        itemsPerColumn = 0;
        columnCount = 0;
        pageCount = 0;
        placedChords = new HashMap<>();
        pendingChords = new HashMap<>();
        firstColumnChords = new ArrayList<>();
        pendingChordList = new ArrayList<>();
        columns = new ArrayList<>();
        lineGroups = new ArrayList<>();
        this.source = source;
        this.mode = mode;
        imagesEnabled = source.imagesEnabled;
    }

    /**
     * Widens the lyric at index j so a chord placed there no longer overlaps the previous chord,
     * inserting into both the plain StringBuilder and the styled TextLine (when non-null) so their
     * indices stay in step. It returns the width added, which callers add to the chord's x. Inside
     * a word, a box-drawing line or a hyphen flanked by thin spaces keeps the word visibly joined;
     * between words, plain spaces are used.
     */
    public static float insertWordBreak(StringBuilder line, TextLine t, int j, int lineLength, float maxWidth, float spaceWidth, float outerSpaceWidth, float outerHyphenWidth, float innerHyphenWidth) {
        boolean isWord;
        // j counts as inside a word only when a letter or digit sits on each side of it; at either
        // end of the line the space branch is used.
        if (j <= 0 || !Character.isLetterOrDigit(line.charAt(j - 1)) || j >= lineLength || !Character.isLetterOrDigit(line.charAt(j))) {
            isWord = false;
        }
        else {
            isWord = true;
        }

        int k;
        // Number of plain spaces whose total width is closest to maxWidth, rounding to nearest:
        // maxWidth 20 and spaceWidth 4 give (int)(5 + 0.5) = 5.
        int outerSpaces = (int)(maxWidth / spaceWidth + 0.5f);
        if (isWord) {
            float doubleSpace = outerSpaceWidth * 2.0f;
            if (maxWidth >= innerHyphenWidth + doubleSpace) {
                // The joining line uses as many line characters as fit in maxWidth, and the thin
                // spaces are added on top of that width.
                int repeats = (int)(maxWidth / innerHyphenWidth);
                float lineWidth = innerHyphenWidth * repeats;
                // Thin spaces per side, at least one. Example: maxWidth 30, line character 6, thin
                // space 2, space 4: repeats 5, lineWidth 30, (int)((30 - 34) / 4 + 0.5) is 0, so
                // (0 + 2) / 2 = 1 thin space each side, and the method returns 2 * 1 * 2 + 30 =
                // 34.
                int skipRemains = ((int)((maxWidth - (doubleSpace + lineWidth)) / spaceWidth + 0.5f) + 2) / 2;

                // Each insert goes at j and pushes earlier inserts right, so the three loops yield
                // thin spaces, the line, then thin spaces in reading order; both sides get the
                // same count.
                for (k = 0; k < skipRemains; ++k) {
                    line.insert(j, "\u2009");
                    if (t != null) {
                        t.insertText(j, "\u2009");
                    }
                }

                for (k = 0; k < repeats; ++k) {
                    line.insert(j, "\u2500");
                    if (t != null) {
                        t.insertText(j, "\u2500");
                    }
                }

                for (k = 0; k < skipRemains; ++k) {
                    line.insert(j, "\u2009");
                    if (t != null) {
                        t.insertText(j, "\u2009");
                    }
                }

                return outerSpaceWidth * skipRemains * 2.0f + lineWidth;
            }

            // Too narrow for the line characters: one hyphen flanked by thin spaces is tried.
            // Example: maxWidth 12, hyphen 4, thin space 2, space 4: hyphenSpace 8, ((int)(4 / 4 +
            // 0.5) + 2) / 2 = 1 thin space each side, returning 2 * 1 * 2 + 4 = 8.
            float hyphenSpace = doubleSpace + outerHyphenWidth;
            if (maxWidth >= hyphenSpace) {
                int skipRemains = ((int)((maxWidth - hyphenSpace) / spaceWidth + 0.5f) + 2) / 2;

                for (k = 0; k < skipRemains; ++k) {
                    line.insert(j, "\u2009");
                    if (t != null) {
                        t.insertText(j, "\u2009");
                    }
                }

                line.insert(j, "-");
                if (t != null) {
                    t.insertText(j, "-");
                }

                for (k = 0; k < skipRemains; ++k) {
                    line.insert(j, "\u2009");
                    if (t != null) {
                        t.insertText(j, "\u2009");
                    }
                }

                return outerSpaceWidth * skipRemains * 2.0f + outerHyphenWidth;
            }

            if (maxWidth >= outerHyphenWidth) {
                line.insert(j, "-");
                if (t != null) {
                    t.insertText(j, "-");
                }

                return outerHyphenWidth;
            }

            // Nothing is inserted here, but maxWidth is still returned, so the caller moves the
            // chord right by the full gap anyway.
            return maxWidth;
        }
        else {
            // An empty TextLine has no segment to insert into, so the first space becomes a new
            // segment and the remaining spaces are inserted into it.
            boolean addFirst = t != null && t.segments.size() == 0;

            for (k = 0; k < outerSpaces; ++k) {
                line.insert(j, " ");
                if (t != null) {
                    if (addFirst) {
                        t.addSegment(new TextSegment(" ", t.scale));
                        addFirst = false;
                    }
                    else {
                        t.insertText(j, " ");
                    }
                }
            }

            return spaceWidth * outerSpaces;
        }
    }

    /**
     * Measures a line whose bracketed chord names are drawn with the bold paint and all other text
     * with p. The '[' is measured with the text run before it and the ']' with the run after it; a
     * '[' without a later ']' ends the walk and the rest is measured as plain text. Example:
     * "a[G]b" is measured as "a[" with p, "G" with bold, then "]b" with p.
     */
    public static float measureChordLine(TextLine t, Paint p, Paint bold) {
        // 91 is the character code of '[', and 93 below is ']'.
        int open = t.getText().indexOf(91);
        if (open < 0) {
            return t.measureWidth(p);
        }

        float width = 0.0F;
        int start = 0;
        while (true) {
            float rest;
            if (open >= 0) {
                int close = t.getText().indexOf(93, open);
                if (close >= 0) {
                    open++;
                    float textWidth = t.subLine(start, open).measure(p) + width;
                    width = t.subLine(open, close).measure(bold) + textWidth;
                    open = t.getText().indexOf(91, close + 1);
                    // start is set to the ']' itself, so that bracket is counted at the beginning
                    // of the next text run.
                    start = close;
                    continue;
                }
                rest = t.subLine(start, -1).measureWidth(p);
            } else {
                rest = t.subLine(start, -1).measureWidth(p);
            }
            return rest + width;
        }
    }

    /**
     * Copies a raw resource to path through the caller's buffer, so one allocation can serve
     * several copies. The loop ends when read returns -1 at the end of the stream, or 0, which
     * happens only with an empty buffer.
     */
    public static void copyResource(Context context, int resId, String path, byte[] buffer) throws IOException {
        InputStream in = context.getResources().openRawResource(resId);
        OutputStream out = FileOpener.openOutputStreamForPath(context, path);
        while (true) {
            int read = in.read(buffer);
            if (read <= 0) {
                break;
            }
            out.write(buffer, 0, read);
        }
        out.close();
        in.close();
    }

    /**
     * Reads an integer array at key into a new BeatCounter. A missing key or an empty array
     * returns cb as passed, so an existing value survives; entries that are not integers become 0,
     * so [0, 2, "x"] yields 0, 2, 0.
     */
    public static BeatCounter parseBeats(JSONObject dia, String key, BeatCounter cb) throws JSONException {
        JSONArray items = dia.has(key) ? dia.getJSONArray(key) : null;
        if (items != null) {
            int val = items.length();
            if (val > 0) {
                cb = new BeatCounter();
                int i = 0;
                int b;
                while (i < val) {
                    try {
                        b = items.getInt(i);
                        cb.add(b);
                    } catch (JSONException e) {
                        cb.add(0);
                    }

                    i++;
                }
            }
        }

        return cb;
    }

    /**
     * Returns how many characters of t fit into maxWidth when chord names are measured with
     * chordPaint and other text with p. Lines without brackets use Paint.breakText directly;
     * otherwise the walk alternates text runs and chord names and breaks inside whichever one
     * crosses maxWidth. outCount tracks the characters counted so far, and results go through
     * t.mapIndex except when the break falls inside a chord name.
     */
    public static int measureFit(TextLine t, float maxWidth, Paint p, Paint chordPaint) {
        String s = t.getText();
        ArrayList segments = t.segments;
        int open = s.indexOf(91);
        if (open < 0) {
            return t.mapIndex(p.breakText(s, true, maxWidth, null));
        }

        // reindex rebuilds the charSegments and segmentEnds tables read below, so it has to run
        // before the loop.
        t.reindex();
        int pos = 0;
        int outCount = 0;
        float width = 0.0F;
        // Each search for the next '[' starts just after the previous chord's ']', because pos is
        // left on that ']'.
        for (; open >= 0; open = s.indexOf(91, pos + 1)) {
            int close = s.indexOf(93, open);
            int segIndex = t.charSegments[pos];
            if (close < 0) {
                // No closing bracket: measure the remaining segments one by one
                int seg = segIndex;
                // Each segment's text from pos to its end is measured with the segment's own paint
                // when it has one, after applyStyle has configured p; a segment with empty text or
                // an out-of-range span counts as zero width.
                while (seg < segments.size()) {
                    int segEnd = t.segmentEnds[seg];
                    TextSegment style = (TextSegment) segments.get(seg);
                    String raw = style.text;
                    float segWidth;
                    if (raw != null && raw.length() != 0) {
                        style.applyStyle(p);
                        int length = style.getText().length();
                        if (pos < length && segEnd <= length) {
                            Paint stylePaint = style.textPaint;
                            segWidth = stylePaint == null ? p.measureText(style.getText().substring(pos, segEnd))
                                    : stylePaint.measureText(style.getText().substring(pos, segEnd));
                        } else {
                            segWidth = 0.0F;
                        }
                    } else {
                        segWidth = 0.0F;
                    }
                    // When a segment pushes the total past maxWidth, the break is computed inside
                    // that segment with the width that remains; otherwise width accumulates and
                    // pos moves to the segment's end.
                    float total = width + segWidth;
                    if (total > maxWidth) {
                        float remaining = maxWidth - width;
                        Paint stylePaint = style.textPaint;
                        Paint breakPaint = stylePaint == null ? p : stylePaint;
                        // pos is turned into an offset from the start of the segment where the
                        // walk began, found from the end index of the segment before it, or 0 for
                        // the first segment.
                        int offset = pos - (segIndex > 0 ? t.segmentEnds[segIndex - 1] : 0);
                        return t.mapIndex(breakPaint.breakText(style.getText().substring(offset), true, remaining, null) + outCount);
                    }
                    seg++;
                    pos = segEnd;
                    width = total;
                }
                // Every remaining segment fits, so the whole text counts.
                return s.length();
            }
            // Moving past '[' makes the bracket part of the text run measured before the chord.
            open++;
            String before = s.substring(pos, open);
            float beforeWidth;
            // When brackets are stripped inline, the run is measured through SegmentFilter 2 and
            // the counted length leaves out the removed bracket characters.
            if (AppFileTypes.stripChordBrackets && !AppFileTypes.chordsAboveText) {
                before = AppUtils.replaceAll(removeBraces, before, "");
                beforeWidth = t.measureRange(pos, open, p, new SegmentFilter(2));
            } else {
                beforeWidth = t.measureRange(pos, open, p, null);
            }
            float textEnd = beforeWidth + width;
            // A break inside the text run uses only the width left after the text and chords
            // already counted.
            if (textEnd > maxWidth) {
                return t.mapIndex(t.breakRange(pos, open, maxWidth - width, p, new SegmentFilter(3)) + outCount);
            }
            // count covers everything up to and including this text run; it is the prefix returned
            // if the chord name itself crosses the limit.
            int count = before.length() + outCount;
            String chord = s.substring(open, close);
            width = chordPaint.measureText(chord) + textEnd;
            if (width > maxWidth) {
                // The break falls inside the chord name, measured with chordPaint, and this result
                // is not passed through mapIndex.
                return count + t.breakRange(open, close, maxWidth - textEnd, chordPaint, null);
            }
            // pos stays on the ']' so it belongs to the next text run, and outCount adds the chord
            // name's characters.
            pos = close;
            outCount = count + chord.length();
        }
        // Text after the last chord: if it overflows, the break is placed inside it; otherwise
        // every character counted so far fits.
        if ((AppFileTypes.stripChordBrackets && !AppFileTypes.chordsAboveText ? t.measureRange(pos, s.length(), p, new SegmentFilter(4))
                : t.measureRange(pos, s.length(), p, null)) + width > maxWidth) {
            return t.mapIndex(t.breakRange(pos, s.length(), maxWidth - width, p, new SegmentFilter(5)) + outCount);
        }
        return outCount;
    }

    /**
     * Parses a "{name: value}" or "{name value}" directive that starts at braceStart, with nested
     * braces balanced. Returns null for an unterminated, empty or blank body.
     */
    public static Directive parseDirective(TextLine t, int braceStart) {
        // The body starts after the '{' at braceStart; depth starts at 1 for that brace, and
        // nested pairs must close before the matching '}' counts.
        String text = t.getText();
        int start = braceStart + 1;
        HashMap directives = Directive.codes;
        int length = text.length();
        int braceEnd = start;
        int depth = 1;
        while (true) {
            // Reaching the end of the text while depth is above zero marks the directive
            // unterminated.
            if (braceEnd >= length) {
                braceEnd = -1;
                break;
            }
            char ch = text.charAt(braceEnd);
            if (ch == '{') {
                depth++;
            }
            else if (ch == '}') {
                depth--;
            }

            if (depth == 0) {
                break;
            }

            braceEnd++;
        }

        // start equal to braceEnd means "{}" with an empty body, which returns null like the
        // unterminated case.
        if (braceEnd >= 0 && start != braceEnd) {
            TextLine body = t.subLine(start, braceEnd);
            // 58 is the code of ':'; the name ends at the colon when there is one, otherwise at
            // the first whitespace.
            int colon = body.getText().indexOf(58);
            int nameStart = DirectiveParser.skipWhitespace(0, body.getText());
            // A body made only of whitespace has no name start and returns null.
            if (nameStart < 0) {
                return null;
            }
            int nameEnd = DirectiveParser.findNextWhitespace(nameStart, body.getText());
            if (nameEnd < 0) {
                nameEnd = body.length();
            }
            // Example: "{title: My Song}" has body "title: My Song" and colon 5, so the name is
            // "title"; "{c Hello}" has no colon, so the name ends at the space and is "c". The
            // name is lowercased with the app's locale and trimmed.
            String name = body.getText().substring(nameStart, colon >= 0 ? colon : nameEnd).toLowerCase(LocaleSettings.getLocale()).trim();
            int valueStart;
            // The colon must come at or after the name's length; the value then starts at the
            // first non-space after it, giving "My Song" in the example.
            if (colon >= name.length() && colon < braceEnd) {
                valueStart = DirectiveParser.skipWhitespace(colon + 1, body.getText());
            }
            else if (nameEnd < body.length() - 1) {
                valueStart = nameEnd + 1;
            }
            else {
                valueStart = -1;
            }

            TextLine directiveValue;
            if (valueStart >= 0) {
                directiveValue = body.subLine(valueStart, -1);
                directiveValue.trimStart();
            } else {
                directiveValue = new TextLine(t.scale);
            }

            // A name made of "meta", a separator and a key is normalised: "meta-artist: X" becomes
            // name "meta" with value "artist X", the key taken from index 5 on.
            if (name.startsWith("meta") && name.length() > 6) {
                directiveValue.prependText(name.substring(5).concat(" "));
                directiveValue.reindex();
                name = "meta";
            }

            return new Directive(name, directiveValue);
        }
        else {
            return null;
        }
    }

    /**
     * Resolves a referenced file. An absolute path that exists is returned directly; otherwise
     * only its file name is searched in the song's folder, that folder's subDir, the storage
     * directory and its subDir, and the first existing candidate wins. If none exists, the result
     * is the missing absolute File or, for a relative path, null.
     */
    public static File findFile(String path, String subDir, String songPath) {
        File file;
        if (path.startsWith("/")) {
            file = new File(path);
            path = FileHelper.getFileNameFromPath(path);
        } else {
            file = null;
        }
        if (file == null || !file.exists()) {
            ArrayList dirs = new ArrayList<>();
            if (songPath != null && songPath.length() > 0) {
                String parent = FileHelper.getParentPath(songPath);
                // When the song sits directly in the storage directory, its folder is skipped
                // because the two entries added below already cover it.
                if (!parent.equals(StoragePaths.storageDir)) {
                    dirs.add(parent);
                    dirs.add(new StringBuilder(parent).append("/").append(subDir).toString());
                }
            }
            dirs.add(StoragePaths.storageDir);
            dirs.add(StoragePaths.storageDir + "/" + subDir);
            int size = dirs.size();
            int i = 0;
            while (i < size) {
                String dir = (String) dirs.get(i);
                i++;
                File candidate = new File(dir + "/" + path);
                if (candidate.exists()) {
                    return candidate;
                }
            }
        }
        return file;
    }

    /**
     * Returns a new line without the comment segments when comments are hidden; every other
     * segment is kept. The input is returned unchanged when it has no comments.
     */
    public final TextLine filterComments(TextLine t) {
        if (!t.hasComments()) {
            return t;
        }
        // The result holds segments made with TextSegment.copy, and reindex rebuilds its position
        // tables; when comments are visible every segment is copied and only the line object
        // differs.
        TextLine result = new TextLine(settings.scale);
        ArrayList segments = t.segments;
        int size = segments.size();
        int i = 0;
        while (i < size) {
            TextSegment style = (TextSegment) segments.get(i);
            i++;
            if (!style.comment || settings.display.commentsStyle.visible) {
                result.segments.add(style.copy());
            }
        }
        result.reindex();
        return result;
    }

    /**
     * A negative amount asks for default spacing, and the cursor moves by textLineSpacing alone.
     * Example: cursorY 100 and spacing 6 give 106 for amount -1, and 120 for amount 20.
     */
    public final void advanceCursor(float amount) {
        if (amount < 0.0f) {
            cursorY = 0.0f + settings.textLineSpacing + cursorY;
        }
        else {
            cursorY += amount;
        }
    }

    /**
     * Adds a chord's diagram to the bottom list, once per chord name. Ignored chords, hidden
     * diagrams and names without a visible diagram in settings.chordDiagrams are skipped. In the
     * first column diagrams go straight to placedChords and firstColumnChords; in later columns
     * they wait in the pending collections until commitPendingChords runs. Every accepted chord
     * calls updateDiagramColumns, which may reserve another diagram row and lower pageBottom.
     */
    public final void registerChordDiagram(Chord chord) {
        if (chord.ignored || !settings.display.showDiagrams) {
            return;
        }
        if (lineGroups.size() == 1 && !placedChords.containsKey(chord.name) || lineGroups.size() > 1 && !pendingChords.containsKey(chord.name)) {
            ChordDiagram r = (ChordDiagram) settings.chordDiagrams.get(chord.name);
            if (r != null && r.visible) {
                if (lineGroups.size() > 1) {
                    pendingChords.put(chord.name, r);
                    pendingChordList.add(r);
                }
                else {
                    placedChords.put(chord.name, r);
                    firstColumnChords.add(r);
                }

                updateDiagramColumns();
            }
        }
    }

    /**
     * Decides whether a line consists mostly of chords; t is expected to hold one word per
     * segment, as layoutPage builds it. Empty tokens, "-" and "|" are ignored, as are "Chorus" and
     * "Bridge" in any case, and an "x" followed by a number is not counted. The line is a chord
     * line when at least 65% of counted words parse as chords. Example: "G C D x2" gives 3 of 3,
     * true; "G and C go" gives 2 of 4, false.
     */
    public boolean isChordLine(TextLine t, ArrayList chords) {
        if (chords != null) {
            chords.clear();
        }
        ArrayList segments = t.segments;
        int size = segments.size();
        int wordCount = 0;
        int chordCount = 0;
        int i = 0;
        while (i < size) {
            String step = ((TextSegment) segments.get(i)).getText();
            i++;
            // Tokens of five characters or fewer skip the Chorus/Bridge comparison, since both
            // words are six characters long.
            if (step.length() > 0 && !step.equals("-") && !step.equals("|")
                    && (step.length() <= 5 || !step.equalsIgnoreCase("Chorus") && !step.equalsIgnoreCase("Bridge"))) {
                int nextWordCount = wordCount + 1;
                Chord chord = Chord.parse(settings.noteNaming, step, false, settings.strictMatch);
                if (chord != null) {
                    if (chords != null) {
                        chords.add(chord);
                    }
                    chordCount++;
                    // settings.chordCount rises for every parsed chord, including chords on lines
                    // that end up not classed as chord lines.
                    settings.chordCount++;
                } else if (step.startsWith("x")) {
                    // Repeat markers such as "x2" are not counted as words
                    try {
                        // Only a successful parse reaches continue, which skips the word count;
                        // "x" alone or "xy" throws and is counted as a word.
                        Integer.parseInt(step.substring(1), 10);
                        continue;
                    } catch (Exception e) {}
                }
                wordCount = nextWordCount;
            }
        }

        return wordCount > 0 && chordCount >= wordCount * 0.65F;
    }

    /**
     * Parses a diagram JSON file whose "chords" array holds objects with a name, an optional copy
     * source, and either base, frets and fingers or, for instrument 1, keys. Results go into out
     * keyed by name, and a later entry with the same name replaces an earlier one. An IOException
     * is printed and leaves whatever was loaded; a JSONException from the structure propagates to
     * the caller.
     */
    public final void loadChordDiagrams(int instrument, String fileStr, HashMap out) throws JSONException {
        try {
            InputStream is = new FileInputStream(fileStr);
            // For a file stream, available() reports the bytes left to read, so the whole file
            // goes into one buffer and is decoded as UTF-8.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONObject dia = new JSONObject(json);
            JSONArray diagrams = dia.getJSONArray("chords");
            int len = diagrams.length();

            int i;
            for (i = 0; i < len; ++i) {
                ChordDiagram v = new ChordDiagram();
                JSONObject chordObj = diagrams.getJSONObject(i);
                // Entries without a name are skipped entirely.
                if (chordObj.has("name")) {
                    String name = chordObj.getString("name");
                    String cName = null;
                    if (chordObj.has("copy")) {
                        cName = chordObj.getString("copy");
                    }

                    // A copy source is looked up in settings.chordDiagrams first, then among
                    // entries already loaded from this file, so a copied-from entry must appear
                    // earlier in the array; the entry's own fields then override what was copied.
                    if (cName != null && cName.length() > 0) {
                        ChordDiagram r = (ChordDiagram) settings.chordDiagrams.get(cName);
                        if (r == null) {
                            r = (ChordDiagram) out.get(cName);
                        }

                        if (r != null) {
                            v.copyFrom(r, false);
                        }
                    }

                    if (instrument != 1) {
                        int base = -1;
                        if (chordObj.has("base")) {
                            base = chordObj.getInt("base");
                        }

                        // A missing base or a negative one leaves the copied or default baseFret
                        // in place.
                        if (base >= 0) {
                            v.baseFret = base;
                        }

                        v.frets = parseBeats(chordObj, "frets", v.frets);
                        v.fingers = parseBeats(chordObj, "fingers", v.fingers);
                    } else {
                        v.keys = parseBeats(chordObj, "keys", v.keys);
                    }

                    v.instrument = instrument;
                    v.name = name;
                    out.put(name, v);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares page geometry for a layout: paddings, left edge, usable width and page bottom,
     * where flowLayout without keepBottomMargin uses the full page height. It derives shifts from
     * the original and target keys and sets display.transposed, then computeTranspose recomputes
     * both shifts including steps and capo. The first column's row list and the starting cursor
     * are created only when lineGroups is empty.
     */
    public void resetLayout() {
        this.overflowed = false;
        this.chordSpacing = this.leadingInset;
        this.minLineHeight = this.segmentGap;
        float marginLeft = this.settings.marginLeft;
        this.lineStartX = marginLeft;
        this.availableWidth = this.settings.pageWidth - marginLeft - this.settings.marginRight;
        if (this.settings.flowLayout && !this.settings.keepBottomMargin) {
            this.pageBottom = this.settings.pageHeight;
        }
        else {
            this.pageBottom = this.settings.pageHeight - this.settings.marginBottom;
        }

        this.carryLine = null;
        this.deferredLine = null;
        // lineTop is a horizontal offset and starts at the left margin.
        this.lineTop = marginLeft;
        DisplaySettings display = this.settings.display;
        KeyInfo target = display.targetKey;
        int targetNote = target.letter;
        // A negative target letter means no target key is set, and the shifts are left to
        // computeTranspose.
        if (targetNote >= 0) {
            KeyInfo original = display.originalKey;
            int originalNote = original.letter;
            int letterShift = this.settings.letterShift = targetNote - originalNote;
            int[] offsets = Chord.letterSemitones;
            // Absolute semitone value of a key: (letter + 7) / 7 - 1 equals letter / 7, the
            // octave, times 12, plus the letter's semitone position from Chord.letterSemitones,
            // plus the accidental. The semitone shift is the target's value minus the original's.
            int originalSemitones = ((originalNote + 7) / 7 - 1) * 12 + offsets[originalNote % 7] + original.accidental;
            int targetOffset = offsets[targetNote % 7];
            targetNote += 7;
            int semitoneShift = this.settings.semitoneShift = (targetNote / 7 - 1) * 12 + targetOffset + target.accidental - originalSemitones;
            // transposed is true when either the letter shift or the semitone shift is nonzero.
            display.transposed = letterShift != 0 || semitoneShift != 0;
        }

        computeTranspose();
        if (this.lineGroups.size() == 0) {
            this.lineGroups.add(this.lines = new ArrayList());
            // A nonzero mode with flowLayout starts above the page top by the scroll offset;
            // otherwise layout begins at the top margin.
            if (this.settings.flowLayout && this.mode != 0) {
                this.cursorY = -this.settings.scrollOffset;
            }
            else {
                this.cursorY = this.settings.marginTop;
            }
        }
    }

    /**
     * Closes the current column at the end of layout. In a later column of a multi-column layout,
     * rows are shifted by lineTop (for right-to-left, x moves by marginLeft minus lineTop) and
     * moved to columns only if the column fits beside the earlier ones; otherwise pendingBreak and
     * breakEndsPage record the break and the rows stay in lines. In every other case rows move to
     * columns directly and pending chords are committed.
     */
    public final void finishLayout(boolean endsPage) {
        ArrayList allItems = columns;
        if (AppFileTypes.multiColumn && this.lineGroups.size() > 1 && this.lines.size() > 0) {
            // The column fits when its used width is at most the page width minus the column's
            // offset and the right margin. Example: pageWidth 800, lineTop 400 and marginRight 20
            // leave 380.
            if (this.usedWidth <= this.settings.pageWidth - this.lineTop - this.settings.marginRight) {
                int lineCount = this.lines.size();

                for (int jj = 0; jj < lineCount; ++jj) {
                    LayoutBlock breakResult = (LayoutBlock) this.lines.get(jj);
                    if (this.settings.display.rtl) {
                        breakResult.setX(breakResult.getX() - this.lineTop + this.settings.marginLeft);
                        continue;
                    }
                    breakResult.translate(this.lineTop, 0.0F);
                }

                // The next column starts after this column's width plus columnGap.
                this.lineTop = this.usedWidth + this.settings.columnGap + this.lineTop;
                allItems.addAll(this.lines);
                this.lines.clear();
                commitPendingChords();
                return;
            }
            this.pendingBreak = true;
            this.breakEndsPage = endsPage;
            return;
        }
        allItems.addAll(this.lines);
        this.lines.clear();
        commitPendingChords();
    }

    /**
     * Draws one diagram into a new ARGB bitmap sized from ChordDiagramRenderer's width and height
     * for the diagram's instrument; when settings.instrument is 1 the bitmap gets 8 scaled pixels
     * of extra width. A failure returns null, or the bitmap if it was created before the failure.
     */
    public final Bitmap renderChordDiagram(ChordDiagram r, boolean showBase) {
        Bitmap bmp = null;

        try {
            ChordDiagramRenderer renderer = new ChordDiagramRenderer(r, showBase);
            boolean start = renderer.small;
            ChordDiagram diagram = renderer.chord;
            int w = (int) Math.ceil(ChordDiagramRenderer.computeWidth(this.settings, diagram.instrument, start));
            bmp = Bitmap.createBitmap(this.settings.instrument == 1 ? w + (int) (this.settings.scale * 8.0F) : w,
                    (int) Math.ceil(ChordDiagramRenderer.computeHeight(this.settings, diagram.instrument, start, true)),
                    Bitmap.Config.ARGB_8888);
            renderer.drawDiagram(new Canvas(bmp), this.settings, true);
        } catch (Exception e) {}

        return bmp;
    }

    /**
     * Wraps currentLine at a word boundary so the head fits availableWidth. currentLine becomes
     * the head; the tail is returned when wrapOverflow is on, otherwise null is returned and the
     * tail is dropped. With updateCurrent false the measured line is currentLine itself; with it
     * true, verticalOverride is a bracket-stripped copy used only for measuring, and the index
     * found is shifted back onto currentLine's text.
     */
    public TextLine breakLine(Paint textPaint, boolean updateCurrent, TextLine verticalOverride, boolean includeChords, Paint horizontalOverride) {
        if (!updateCurrent) {
            verticalOverride = this.currentLine;
        }
        // Comment segments are removed before measuring; if brackets remain, filter 7 is applied
        // and updateCurrent is forced so the index is corrected for the removed characters.
        boolean segmented = verticalOverride.hasComments();
        TextLine measured;
        if (segmented && (verticalOverride = filterComments(verticalOverride)).getText().indexOf(91) >= 0) {
            measured = verticalOverride.transform(new SegmentFilter(7));
            updateCurrent = true;
        }
        else {
            measured = verticalOverride;
        }

        int maxPos;
        // A measured line with chords counted uses measureFit on that line; a line without
        // comments uses measureFit on currentLine; otherwise breakRange on the measured text gives
        // the fit position.
        if (!updateCurrent && includeChords && horizontalOverride != null) {
            maxPos = measureFit(measured, this.availableWidth, textPaint, horizontalOverride);
        } else if (!segmented && includeChords && horizontalOverride != null) {
            maxPos = measureFit(this.currentLine, this.availableWidth, textPaint, horizontalOverride);
        } else {
            maxPos = measured.mapIndex(measured.breakRange(0, measured.getText().length(), this.availableWidth, textPaint, null));
        }
        String text = this.currentLine.getText();
        // The break moves back to the end of the previous word; when there is none (-1), the raw
        // fit position is kept.
        int i = DirectiveParser.findPrevWordEnd(maxPos, text);
        if (i < 0) {
            i = maxPos;
        }
        else if (updateCurrent) {
            // Skip over the bracket characters that were removed before measuring
            int brackLen = text.length();
            boolean inChord = false;

            // Each '[' and ']' before the break, and each chord character when chords are hidden,
            // was absent from the measured text, so each moves the index one character right;
            // since i grows while the loop runs, characters reached by the shift are inspected
            // too.
            for (int idx = 0; idx < i && idx < brackLen; ++idx) {
                char ch = text.charAt(idx);
                if (!inChord && ch == '[') {
                    i += 1;
                    inChord = true;
                }
                else if (ch == ']') {
                    i += 1;
                    inChord = false;
                }
                else if (inChord && !this.settings.display.chordsStyle.visible) {
                    i += 1;
                }
            }
        }

        // An index at or past the end is clamped to the last character; an empty line resets
        // currentLine to an empty line and returns null.
        if (i >= text.length()) {
            i = text.length() - 1;
            if (i < 0) {
                this.currentLine = new TextLine(settings.scale);
                return null;
            }
        }

        if (updateCurrent) {
            // After the bracket shift, the index is moved back to a word end once more.
            i = DirectiveParser.findPrevWordEnd(i, text);
        }

        if (i >= 0) {
            maxPos = i;
        }

        if (maxPos >= text.length()) {
            maxPos = text.length() - 1;
            if (maxPos < 0) {
                this.currentLine = new TextLine(settings.scale);
                return null;
            }
        }

        // A space at the break is left out of the tail so the next line does not begin with it.
        int nextLineStart = text.charAt(maxPos) == ' ' ? maxPos + 1 : maxPos;
        TextLine newLine = this.currentLine.subLine(nextLineStart, -1);
        // currentLine is cut only when the break lies inside it.
        if (maxPos < this.currentLine.length()) {
            text = (this.currentLine = this.currentLine.subLine(0, maxPos)).getText();
        }

        // A single comment segment that still overflows is split at a word end: the first part
        // stays on this line and the rest becomes a new comment segment at the start of the tail,
        // when the tail has segments.
        if (segmented && this.currentLine.segments.size() == 1 && AppFileTypes.wrapOverflow) {
            TextSegment first = (TextSegment) this.currentLine.segments.get(0);
            if (textPaint.measureText(text) > this.availableWidth) {
                int commentBreak = DirectiveParser.findPrevWordEnd(textPaint.breakText(first.getText(), true, this.availableWidth, null), text);
                String remainder = first.getText().substring(commentBreak);
                first.setText(first.getText().substring(0, commentBreak));
                TextSegment continuation = new TextSegment(this.settings.scale);
                continuation.setText(remainder);
                continuation.comment = true;
                if (newLine.hasSegments) {
                    newLine.segments.add(0, continuation);
                    newLine.reindex();
                }
            }

            if (this.currentLine != null) {
                this.currentLine.reindex();
            }

            if (AppFileTypes.wrapOverflow) {
                newLine.reindex();
            }
        }

        if (AppFileTypes.wrapOverflow) {
            return newLine;
        }
        return null;
    }

    /**
     * Applies the letter and semitone shifts from settings to the chord, except when there is no
     * transposition, capo is disabled and source.lineCount is zero, in which case the chord is
     * left as parsed.
     */
    public final void transposeChord(Chord chord) {
        GraphRenderer renderer = this.settings;
        DisplaySettings display = renderer.display;
        if (!display.transposed && !display.enableCapo && this.source.lineCount == 0) {
            return;
        }
        chord.transpose(renderer.letterShift, renderer.semitoneShift);
    }

    /**
     * Lays out a line holding only chords, with no lyrics under it. Hidden chords place nothing
     * and report success. A line wider than availableWidth is broken with chordPaint and each head
     * is placed by layoutChordRow, which consumes chords in order and returns the next one to
     * match. When the next piece does not fit and no column is left, the remaining text goes to
     * carryLine and false is returned.
     */
    public final boolean layoutChordLine(TextLine t, ArrayList chords) {
        if (!settings.display.chordsStyle.visible) {
            return true;
        }

        // A copy is consumed, so the caller's chord list keeps every entry.
        ArrayList localChords = new ArrayList<>(chords);
        TextLine chordLine = t.transform(new SegmentFilter(1));
        float lineWidth = chordLine.measure(settings.chordPaint);
        float maxWidth = this.availableWidth;
        Chord nChord = null;
        if (lineWidth > maxWidth) {
            this.overflowed = true;
            this.usedWidth = maxWidth;
            this.currentLine = chordLine;
            if (localChords.size() > 0) {
                nChord = (Chord) localChords.remove(0);
            }

            TextLine bk;
            do {
                bk = breakLine(settings.chordPaint, false, null, false, null);
                // A break that returns the whole line untruncated made no progress, so the loop
                // stops and that line is placed below.
                if (bk != null && bk.getText().equals(chordLine.getText()) && !bk.isTruncated()) {
                    currentLine = bk;
                    break;
                }

                nChord = layoutChordRow(currentLine, localChords, nChord);
                currentLine = bk;
                float lineHeight = bk != null ? bk.lineHeight(settings.chordLineHeight, settings.chordLineSpacing, settings.chordPaint) : settings.chordLineHeight;
                // The next piece's height is checked before continuing; a null tail uses
                // chordLineHeight.
                if (cursorY + lineHeight > pageBottom && !nextColumn()) {
                    this.carryLine = currentLine;
                    return false;
                }

                currentLine = bk;
                if (bk != null) {
                    lineWidth = bk.measure(settings.chordPaint);
                }
                bk = currentLine;
            } while (bk != null && lineWidth > availableWidth);

            if (bk != null) {
                layoutChordRow(bk, localChords, nChord);
            }
            return true;
        }

        layoutChordRow(chordLine, localChords, localChords.size() > 0 ? (Chord) localChords.remove(0) : nChord);
        return true;
    }

    /**
     * Places chord diagrams along the bottom in rows of itemsPerColumn, starting at pageBottom,
     * which updateDiagramColumns already lowered to reserve the space. It applies only when
     * diagrams are shown, their geometry is computed and diagramPosition is 0. Example: 7 diagrams
     * with 3 per row and 3 rows give sublists [0,3), [3,6) and [6,7).
     */
    public final void addChordDiagrams() {
        if (this.settings.display.showDiagrams && columnsLaidOut && AppFileTypes.diagramPosition == 0) {
            if (firstColumnChords.size() > 0) {
                updateDiagramColumns();
                float diagramHeight = ChordDiagramRenderer.computeHeight(this.settings, this.settings.instrument, false, true);
                float y = this.pageBottom;
                // When text already reached the diagram area and more than one row is needed, the
                // first row moves down by one row height and each later row goes to
                // source.pendingItems instead of this page.
                boolean pageFull = y <= this.cursorY;
                if (pageFull && this.columnCount > 1) {
                    y += this.settings.scale * 10.0F + diagramHeight;
                }

                for (int j = 0; j < columnCount; j++) {
                    int perColumn = this.itemsPerColumn;
                    int start = j * perColumn;
                    List si = firstColumnChords.subList(start, Math.min(perColumn + start, firstColumnChords.size()));
                    if (j > 0 && pageFull) {
                        source.pendingItems.addAll(si);
                    } else {
                        ArrayList lists = new ArrayList<>();
                        for (ChordDiagram r : (List<ChordDiagram>) si) {
                            lists.add(new ChordDiagramRenderer(r, false));
                        }

                        ChordSection section = new ChordSection(lists, this.settings.marginLeft, y, this.settings);
                        columns.add(section);
                        // Rows stack downward by one diagram height plus 10 scaled pixels each.
                        y = this.settings.scale * 10.0F + diagramHeight + y;
                        ++pageCount;
                    }
                }
            }
        }
    }

    /**
     * Builds one row for t at the current cursor and appends it to lines; callers advance the
     * cursor before calling. Lines with comments go through buildSpans; others get one
     * PositionedItem per segment, with image segments placed through placeImageSpan when images
     * are enabled, each segment starting where the previous one's width ended.
     */
    public final LayoutRow addRow(TextLine t, float lHeight) {
        ArrayList spans = new ArrayList<>();
        float cx = this.lineStartX;
        float cy = this.cursorY;
        if (t.hasComments()) {
            buildSpans(spans, t, cx, cy, false, this.settings.textPaint, this.settings.chordPaint);
        } else {
            int segCount = t.segments.size();

            int idx;
            float segX = 0.0F;
            for (idx = 0; idx < segCount; ++idx) {
                TextSegment style = (TextSegment) t.segments.get(idx);
                style.applyStyle(this.settings.textPaint);
                float advance;
                if (style instanceof ImageSegment && this.imagesEnabled) {
                    advance = placeImageSpan(style, spans, cx + segX, cy);
                } else {
                    spans.add(new PositionedItem(style, cx + segX, cy, this.settings.textPaint));
                    advance = style.measureWidth(this.settings.textPaint);
                }

                segX = advance + segX;
            }
        }
        if (spans.size() > 0) {
            ((PositionedItem) spans.get(0)).getWidth();
        }

        LayoutRow row = new LayoutRow(spans, cy);
        row.height = lHeight;
        this.lines.add(row);
        return row;
    }

    /**
     * Places a block image. A null bitmap is ignored and a definition is only stored in
     * settings.valueMap under its id; both return true. False comes only from a flowing image
     * (anchor 0) that would pass the page bottom, after storing it in settings.pendingImage for a
     * later attempt. Anchor 1 starts from the page origin, anchors 2 and 3 use lastCursorY (2 also
     * starts at marginLeft), and the rest start at the line start below the cursor.
     */
    public final boolean placeImage(Bitmap bmp, ImageRequest style, Paint paint) {
        ArrayList allItems = source.overflowItems;
        if (bmp == null) {
            return true;
        }
        if (style.isDefinition()) {
            this.settings.valueMap.put(style.id, bmp);
            return true;
        }
        int pos = style.anchor;
        boolean overlay = pos == 4;
        boolean absPos = pos == 1;
        boolean isFixed = pos == 2 || pos == 3;
        boolean flow = pos == 0;
        float x = absPos ? 0.0F : this.lineStartX;
        float y = absPos ? 0.0F : this.cursorY + this.settings.textLineSpacing;
        // Only images that are neither absolute nor fixed can be moved later, and a spread image
        // is never movable.
        boolean inFlow = !absPos && !isFixed;
        if (pos == 2) {
            x = this.settings.marginLeft;
        }
        if (isFixed) {
            y = this.lastCursorY;
        }

        // Align 1 centres and 2 right-aligns: within availableWidth for normal anchors, around the
        // x point for anchor 4, and left of the origin for absolute images. Example:
        // availableWidth 400, image width 100, lineStartX 20, align 1, anchor 0 gives x = 20 + 150
        // = 170.
        int al = style.align;
        if (al == 1) {
            if (absPos) {
                x = -bmp.getWidth() / 2.0F;
            } else if (!overlay) {
                x += (this.availableWidth - bmp.getWidth()) / 2.0F;
            } else {
                x -= bmp.getWidth() / 2.0F;
            }
        } else if (al == 2) {
            if (absPos) {
                x = -bmp.getWidth();
            } else if (!overlay) {
                x += this.availableWidth - bmp.getWidth();
            } else {
                x -= bmp.getWidth();
            }
        }
        if (style.spread != null) {
            y = this.settings.marginTop;
            inFlow = false;
        }

        // posX is the room to the right of the image, widened by half or all of the image width
        // for centred or right-aligned images and by both margins for absolute images; it is the
        // reference passed to toPixels.
        if (style.x != null) {
            float posX = this.availableWidth - x - bmp.getWidth();
            int alignment = style.align;
            if (alignment == 1) {
                posX += bmp.getWidth() / 2.0F;
            } else if (alignment == 2) {
                posX += (float) bmp.getWidth();
            }

            if (absPos) {
                posX += this.settings.marginLeft + this.settings.marginRight;
            }

            float offset = style.x.toPixels(posX, this.settings.scale, this.settings.textPaint);
            // For percent units the offset is applied from the unaligned start point rather than
            // the aligned x.
            if ((DimensionUnit) style.x.unit == DimensionUnit.percent) {
                x = absPos ? 0.0F : this.lineStartX;
                if (pos == 2) {
                    x = this.settings.marginLeft;
                }
            }

            // A negative offset on an absolute image counts from posX instead of x.
            x = (!absPos || !(offset < 0.0F) ? x : posX) + offset;
        }

        // The vertical offset works the same way, with posY as the room below the image down to
        // pageBottom.
        if (style.y != null) {
            float posY = this.pageBottom - y - bmp.getHeight();
            if (pos == 1) {
                posY += this.settings.marginTop + this.settings.marginBottom + y;
            }

            float offset = style.y.toPixels(posY, this.settings.scale, this.settings.textPaint);
            if ((DimensionUnit) style.y.unit == DimensionUnit.percent) {
                y = absPos ? 0.0F : this.cursorY + this.settings.textLineSpacing;
            }

            y = (!absPos || !(offset < 0.0F) ? y : posY) + offset;
        }

        BitmapOverlayElement tSpan = new BitmapOverlayElement(bmp, x, y, style.border, paint);
        tSpan.movable = inFlow;
        updateUsedWidth(bmp.getWidth() + x);
        // A spread image reserves its height plus the spread amount: the cursor moves down by that
        // shift, rows and, in later columns, finished blocks move down with it, and blocks whose
        // bottom passes pageBottom move to source.overflowItems.
        if (style.spread != null) {
            float imageHeight = bmp.getHeight();
            float available = this.pageBottom - this.cursorY - bmp.getHeight() - this.settings.textLineSpacing;
            float shift = style.spread.toPixels(available, this.settings.scale, this.settings.textPaint) + imageHeight;
            this.cursorY = this.settings.textLineSpacing + shift + this.cursorY;
            ArrayList moved = null;
            if (this.lineGroups.size() > 1) {
                ArrayList movedFirst = null;
                int count = this.columns.size();
                for (int k = 0; k < count; k++) {
                    LayoutBlock layoutx = (LayoutBlock) this.columns.get(k);
                    layoutx.translate(0.0F, shift);
                    if (layoutx.getBottom() > this.pageBottom) {
                        if (movedFirst == null) {
                            movedFirst = new ArrayList<>();
                        }
                        movedFirst.add(layoutx);
                    }
                }

                if (movedFirst != null) {
                    int movedCount = movedFirst.size();
                    for (int k = 0; k < movedCount; k++) {
                        LayoutBlock layoutx = (LayoutBlock) movedFirst.get(k);
                        this.columns.remove(layoutx);
                        allItems.add(layoutx);
                    }
                }
            }

            int count = this.lines.size();
            for (int k = 0; k < count; k++) {
                LayoutBlock layoutx = (LayoutBlock) this.lines.get(k);
                layoutx.translate(0.0F, shift);
                if (layoutx.getBottom() > this.pageBottom) {
                    if (moved == null) {
                        moved = new ArrayList<>();
                    }
                    moved.add(layoutx);
                }
            }

            if (moved != null) {
                int movedCount = moved.size();
                for (int k = 0; k < movedCount; k++) {
                    LayoutBlock layoutx = (LayoutBlock) moved.get(k);
                    this.lines.remove(layoutx);
                    allItems.add(layoutx);
                }
            }
            float negX = -x;
            // The translation cancels the computed position, so the image lands at x = (pageWidth
            // - width) / 2, centred on the page, and at y = lastCursorY.
            tSpan.translate((this.settings.pageWidth - bmp.getWidth()) / 2.0F + negX, -y + this.lastCursorY);
        } else if (flow) {
            float bottom = this.cursorY + bmp.getHeight();
            GraphRenderer renderer = this.settings;
            // Example: cursorY 700, image height 80, spacing 6 and pageBottom 780 give 786 > 780,
            // so the image waits for the next page.
            if (bottom + renderer.textLineSpacing > this.pageBottom) {
                renderer.pendingImage = bmp;
                renderer.pendingImageStyle = style;
                return false;
            }
            this.cursorY = bmp.getHeight() + this.settings.textLineSpacing + this.cursorY;
        }

        this.lines.add(tSpan);
        return true;
    }

    /**
     * Places one inline image segment at left with its bottom at y and returns its width, or 0 for
     * definitions and images that cannot be loaded. After a failed load, loadFailed stops further
     * attempts.
     */
    public final float placeImageSpan(TextSegment span, ArrayList vec, float left, float y) {
        ImageSegment iSpan = (ImageSegment) span;
        if (iSpan.spec.isDefinition()) {
            return 0.0F;
        }

        boolean b = iSpan.bitmap == null && !iSpan.loadFailed;
        if (b) {
            iSpan.loadImage(this.settings.valueMap, this.availableWidth, this.pageBottom, this.source, this.settings, this.settings.textPaint);
        }

        Bitmap bmpt = iSpan.bitmap;
        if (bmpt == null) {
            return 0.0F;
        }

        PositionedItem iTextSpan = new ImageItem(iSpan, bmpt, left, y - bmpt.getHeight(), this.settings.textPaint);
        vec.add(iTextSpan);
        return iTextSpan.getWidth();
    }

    /**
     * Adds a line with inline bracketed chords, using the larger of the text and chord line
     * heights. Chord names count toward the width only when brackets are kept and chords are not
     * drawn above the text.
     */
    public final boolean addInlineChordLine(TextLine addMe) {
        float lHeightReg = addMe.lineHeight(this.settings.textLineHeight, this.settings.textLineSpacing, this.settings.textPaint);
        float lHeightChord = addMe.lineHeight(this.settings.chordLineHeight, this.settings.chordLineSpacing, this.settings.chordPaint);
        float lHeight = Math.max(lHeightReg, lHeightChord);
        return addTextWithChords(addMe, this.settings.textPaint, lHeight, !AppFileTypes.stripChordBrackets && !AppFileTypes.chordsAboveText, this.settings.chordPaint);
    }

    /**
     * Adds a line whose chords stay inline. Hidden chords lose their names together with their
     * brackets; when chord names do not count toward width, only bracket characters are removed.
     * The line is then measured and, if it fits, built as one row; otherwise breakLine splits it
     * repeatedly, one row per piece, moving to the next column as needed. False means the page is
     * full and no column is left.
     */
    public final boolean addTextWithChords(TextLine addMe, Paint p, float lHeight, boolean includeChords, Paint chordPaint) {
        // With both chords and lyrics hidden, nothing is placed and the line counts as done.
        if (!this.settings.display.chordsStyle.visible && !this.settings.display.lyricsStyle.visible) {
            return true;
        }
        ArrayList vec = new ArrayList<>();
        TextLine filteredLine = filterComments(addMe);
        if (!this.settings.display.chordsStyle.visible && !AppFileTypes.chordsAboveText) {
            // Chords hidden: drop everything between brackets
            filteredLine = new TextLine(addMe);
            int len = filteredLine.segments.size();
            // inChord carries across segments, so a chord name split over two segments is still
            // removed.
            int inChord = 0;
            for (int segIndex = 0; segIndex < len; segIndex++) {
                TextSegment span = (TextSegment) filteredLine.segments.get(segIndex);
                StringBuilder buffer = new StringBuilder();
                int len2 = span.text != null ? span.text.length() : 0;
                for (int j = 0; j < len2; j++) {
                    char nChar = span.getText().charAt(j);
                    if (inChord == 0 && nChar == '[') {
                        inChord = 1;
                    } else if (nChar == ']') {
                        inChord = 0;
                    } else if (inChord == 0) {
                        buffer.append(nChar);
                    }
                }
                span.setText(buffer.toString());
            }
            filteredLine.reindex();
        } else if (!includeChords && addMe.getText().indexOf(91) >= 0) {
            filteredLine = new TextLine(addMe);
            int len3 = filteredLine.segments.size();
            for (int segIndex = 0; segIndex < len3; segIndex++) {
                TextSegment span2 = (TextSegment) filteredLine.segments.get(segIndex);
                span2.setText(AppUtils.replaceAll(removeBraces, span2.getText(), ""));
            }
            filteredLine.reindex();
        }
        float fullWidth = includeChords ? measureChordLine(filteredLine, p, chordPaint) : filteredLine.measureWidth(p);
        float tHeight = filteredLine.lineHeight(lHeight, this.settings.textLineSpacing, p);
        // The cursor moves first, and rows are created at the new value.
        advanceCursor(tHeight);
        if (fullWidth > this.availableWidth) {
            this.overflowed = true;
            this.usedWidth = this.availableWidth;
            this.currentLine = addMe;
            while (true) {
                TextLine bk;
                // Three ways to break: chords measured inline through measureFit; brackets removed
                // but chords still measured; or brackets removed and plain text breaking when
                // chords sit above the text.
                if (includeChords) {
                    bk = breakLine(p, false, null, true, chordPaint);
                }
                else if (!AppFileTypes.chordsAboveText) {
                    TextLine noBraces = new TextLine(this.currentLine);
                    int len4 = noBraces.segments.size();
                    for (int segIndex = 0; segIndex < len4; segIndex++) {
                        TextSegment span3 = (TextSegment) noBraces.segments.get(segIndex);
                        span3.setText(AppUtils.replaceAll(removeBraces, span3.getText(), ""));
                    }
                    noBraces.reindex();
                    bk = breakLine(p, true, noBraces, true, chordPaint);
                }
                else {
                    TextLine stripped = new TextLine(this.currentLine);
                    int len5 = stripped.segments.size();
                    for (int segIndex = 0; segIndex < len5; segIndex++) {
                        TextSegment span4 = (TextSegment) stripped.segments.get(segIndex);
                        span4.setText(AppUtils.replaceAll(removeBraces, span4.getText(), ""));
                    }
                    stripped.reindex();
                    bk = breakLine(p, true, stripped, false, null);
                }
                // A tail equal to the whole untruncated line means no progress, so that line is
                // taken whole as the last row.
                if (bk != null && bk.getText().equals(addMe.getText()) && !bk.isTruncated()) {
                    this.currentLine = bk;
                }
                else {
                    buildSpans(vec, this.currentLine, this.lineStartX, this.cursorY, includeChords, p, chordPaint);
                    LayoutRow layout = new LayoutRow(vec, this.cursorY);
                    layout.height = tHeight;
                    this.lines.add(layout);
                    if (this.settings.display.rtl) {
                        // For right-to-left text the row is offset so its right edge meets the
                        // right side of the usable width.
                        layout.offsetX = this.availableWidth - this.lineStartX - layout.getWidth() + this.settings.marginLeft;
                    }
                    vec.clear();
                    this.currentLine = bk;
                    tHeight = bk != null ? bk.lineHeight(lHeight, this.settings.textLineSpacing, p) : lHeight;
                    advanceCursor(tHeight);
                    // The next piece's height is checked against pageBottom; rows already added
                    // stay in lines when false is returned.
                    if (this.cursorY + tHeight > this.pageBottom && !nextColumn()) {
                        return false;
                    }
                    if (this.currentLine != null) {
                        fullWidth = includeChords ? measureChordLine(filterComments(this.currentLine), p, chordPaint) : filterComments(this.currentLine).measureWidth(p);
                    }
                    bk = this.currentLine;
                    // The loop continues while the remaining piece is still wider than
                    // availableWidth; otherwise the last piece's spans are built and added below.
                    if (bk != null && fullWidth > this.availableWidth) {
                        continue;
                    }
                }
                if (bk != null) {
                    buildSpans(vec, bk, this.lineStartX, this.cursorY, includeChords, p, chordPaint);
                }
                break;
            }
        }
        else {
            buildSpans(vec, addMe, this.lineStartX, this.cursorY, includeChords, p, chordPaint);
            updateUsedWidth(fullWidth);
        }
        LayoutRow layout2 = new LayoutRow(vec, this.cursorY);
        layout2.height = tHeight;
        this.lines.add(layout2);
        if (this.settings.display.rtl) {
            layout2.offsetX = this.availableWidth - this.lineStartX - layout2.getWidth() + this.settings.marginLeft;
        }
        return true;
    }

    /**
     * Lays out lyrics with their bracketed chords on a row above. A first pass on a copy finds
     * each chord's x and where the line must break, mapping chords back to indices in t through
     * chordIdxMap. The head is then processed again to build the chord row and the lyric row, and
     * the tail goes to source.addPendingLine when wrapOverflow is on. Where two chords would
     * overlap, insertWordBreak pads the lyric under the later chord.
     */
    public final void addChordsAboveLyrics(TextLine t) {
        this.currentLine = t;
        ArrayList vec = new ArrayList<>();
        float cx = this.lineStartX;
        HashMap chordIdxMap = new HashMap<>();
        TextLine t2 = new TextLine(t);
        ArrayList segments = t2.segments;
        int len = segments.size();
        // absNo counts characters of the original text consumed so far, including removed chord
        // brackets, so a chord's entry in chordIdxMap is its index in t.
        int absNo = 0;
        int idx = 0;
        while (idx < len) {
            TextSegment style = (TextSegment) segments.get(idx);
            idx++;
            if (style.comment) {
                if (this.settings.display.commentsStyle.visible) {
                    float bWidth = style.measureWidth(this.settings.commentPaint);
                    // Visible comments take their width plus chordSpacing padding on each side.
                    cx += this.chordSpacing * 2.0f + bWidth;
                    absNo = style.getText().length() + absNo;
                }
            } else {
                if (!(style instanceof ImageSegment)) {
                    TextLine bk = new TextLine(style);
                    String buffer = bk.getText();
                    int ll = buffer.length();
                    bk.reindex();
                    StringBuilder line = new StringBuilder(buffer);
                    int pos = 0;
                    while (pos < ll) {
                        if (line.charAt(pos) == '[') {
                            int nameStart = pos + 1;
                            int nameEnd = DirectiveParser.indexOfCloseBracket(nameStart, line);
                            if (nameEnd < 0) {
                                break;
                            }
                            String chordName = line.substring(nameStart, nameEnd);
                            Chord chord = Chord.parse(this.settings.noteNaming, chordName, true, this.settings.strictMatch);
                            if (chord != null) {
                                int chordEnd = nameEnd + 1;
                                // The chord is removed from both the StringBuilder and the
                                // TextLine so their indices keep matching the remaining lyric.
                                line.delete(pos, chordEnd);
                                TextLine nBK = bk.subLine(nameStart, nameEnd);
                                bk.removeRange(pos, chordEnd);
                                if (this.settings.display.chordsStyle.visible) {
                                    // The chord's x is the width of the lyric before it plus the x
                                    // where this segment starts.
                                    float tLen = this.settings.textPaint.measureText(line.substring(0, pos)) + cx;
                                    if (vec.size() > 0) {
                                        PositionedItem last = (PositionedItem) ListUtils.getFromEnd(vec, 1);
                                        float minX = last.getWidth() + last.x + this.itemGap;
                                        // Overlap means the chord would start at or before the
                                        // previous item's right edge plus itemGap; nWidth is the
                                        // gap to fill.
                                        if (tLen <= minX) {
                                            // Chords would overlap: pad the lyrics to make room
                                            float nWidth = minX - tLen;
                                            // The width settings start at -1 and are measured on
                                            // first need; the 0.1 floor keeps insertWordBreak from
                                            // dividing by zero.
                                            if (this.settings.spaceWidth == -1.0f) {
                                                this.settings.spaceWidth = Math.max(this.settings.textPaint.measureText(" "), 0.1f);
                                                this.settings.thinSpaceWidth = Math.max(this.settings.textPaint.measureText("\u2009"), 0.1f);
                                                this.settings.hyphenWidth = Math.max(this.settings.textPaint.measureText("-"), 0.1f);
                                                this.settings.lineCharWidth = Math.max(this.settings.textPaint.measureText("\u2500"), 0.1f);
                                            }
                                            // Lyric length after the chord's characters were
                                            // removed, used to tell whether pos lies inside a
                                            // word.
                                            int lineLength = ll - (chordEnd - pos);
                                            tLen += insertWordBreak(line, bk, pos, lineLength, nWidth, this.settings.spaceWidth, this.settings.thinSpaceWidth, this.settings.hyphenWidth, this.settings.lineCharWidth);
                                        }
                                    }
                                    if (markChordPositions) {
                                        transposeChord(chord);
                                    }
                                    if (!chordName.equals(chord.name)) {
                                        nBK = nBK.transform(new StringReplacer(chordName, chord, 2));
                                    }
                                    ChordPlacement cSpan = new ChordPlacement(nBK, chord, tLen, this.cursorY, this.settings.chordPaint, this.settings.chordBackgroundPaint, this.chordSpacing, this.settings.scale);
                                    vec.add(cSpan);
                                    chordIdxMap.put(cSpan, absNo);
                                }
                                ll = line.length();
                                // absNo advances by the removed chord's length; pos stays put
                                // because the next character has moved into it.
                                absNo = chordEnd - pos + absNo;
                            } else {
                                // A bracket that does not hold a chord stays as text, and scanning
                                // resumes just after the '['.
                                absNo++;
                                pos = nameStart;
                            }
                        } else {
                            pos++;
                            absNo++;
                        }
                    }
                    if (bk.segments.size() > 0) {
                        style.setText(((TextSegment) bk.segments.get(0)).getText());
                        cx = bk.measure(this.settings.textPaint) + cx;
                    } else {
                        style.setText("");
                    }
                    continue;
                }
                cx += style.measureWidth(null);
            }
        }
        boolean removed = false;
        // Segments emptied by chord removal are dropped; idx2 steps back so the following segment
        // is not skipped.
        for (int idx2 = 0; idx2 < segments.size(); idx2++) {
            if (((TextSegment) segments.get(idx2)).getText().length() == 0) {
                segments.remove(idx2);
                idx2--;
                removed = true;
            }
        }
        if (removed) {
            t2.reindex();
        }
        int overshoot;
        TextLine overshootLine;
        float overshootWidth;
        if (this.settings.display.lyricsStyle.visible) {
            TextLine nText = new TextLine(this.settings.scale);
            int len2 = segments.size();
            for (int segIndex = 0; segIndex < len2; segIndex++) {
                TextSegment style2 = (TextSegment) segments.get(segIndex);
                if (style2.comment) {
                    if (style2.getText().length() > 0 && this.settings.display.commentsStyle.visible) {
                        TextSegment comment = style2.copy();
                        // Visible comments are wrapped as "{ci:...}" so the width check sees them
                        // in that form.
                        comment.setText("{ci:" + comment.getText() + "}");
                        nText.segments.add(comment);
                    }
                    continue;
                }
                nText.segments.add(style2.copy());
            }
            nText.reindex();
            overshootWidth = filterComments(nText).measure(this.settings.textPaint);
            // Lyrics wider than the usable width are broken with breakLine, and the head's length
            // must then be mapped back onto t, which still contains brackets and braces.
            if (overshootWidth > this.availableWidth) {
                this.currentLine = nText;
                overshootLine = breakLine(this.settings.textPaint, false, null, false, null);
                TextLine head = this.currentLine;
                int headLength = head.getText().length();
                overshoot = t.getText().length();
                String s2 = head.getText();
                // Map the break position back into the original text, skipping markup
                int s1i = 0;
                int s2i = 0;
                while (true) {
                    if (s2i >= headLength) {
                        overshoot = s1i;
                        break;
                    }
                    char sChar = s2.charAt(s2i);
                    // Markup characters in the head are skipped; for other characters, s1i moves
                    // through t until it finds the same character, jumping over whole {...} and
                    // [...] runs and stopping at t's last index. When s1i reaches the end,
                    // overshoot is reduced by one and the scan stops.
                    if (sChar != '{' && sChar != '}' && sChar != '[' && sChar != ']') {
                        String s1 = t.getText();
                        char tChar = s1.charAt(s1i);
                        if (tChar != sChar) {
                            for (; tChar != sChar; tChar = s1.charAt(s1i)) {
                                if (tChar == '{') {
                                    int nextEnd = s1.indexOf(125, s1i);
                                    if (nextEnd >= 0) {
                                        s1i = nextEnd;
                                    }
                                } else if (tChar == '[') {
                                    int nextEnd2 = s1.indexOf(93, s1i);
                                    if (nextEnd2 >= 0) {
                                        s1i = nextEnd2;
                                    }
                                }
                                if (++s1i >= overshoot) {
                                    s1i = overshoot - 1;
                                    break;
                                }
                            }
                            s1i++;
                        } else {
                            s1i++;
                        }
                        if (s1i >= overshoot) {
                            overshoot--;
                            break;
                        }
                    }
                    s2i++;
                }
                overshootWidth = filterComments(head).measure(this.settings.textPaint);
            } else {
                overshoot = -1;
                overshootLine = null;
            }
        } else {
            overshootWidth = 0.0f;
            overshoot = -1;
            overshootLine = null;
        }
        if (this.settings.display.chordsStyle.visible && AppFileTypes.wrapOverflow) {
            int len3 = vec.size();
            int chordIndex = 0;
            while (chordIndex < len3) {
                PositionedItem span2 = (PositionedItem) vec.get(chordIndex);
                // A chord whose right edge passes the usable width minus the right margin, or that
                // starts past the head's width when the lyrics were broken, forces a break at that
                // chord's original position if it is earlier.
                if (!(span2.getWidth() + span2.x > this.availableWidth - this.settings.marginRight) && (overshootLine == null || !(span2.x > overshootWidth))) {
                    chordIndex++;
                    continue;
                }
                Integer position = (Integer) chordIdxMap.get(span2);
                if (position != null && (overshoot == -1 || position.intValue() < overshoot)) {
                    overshoot = position;
                }
                break;
            }
        }
        // The break is clamped to the last index, then moved back to the whitespace before it, but
        // only when non-space text comes before that whitespace. Example: "Hello big world" with
        // overshoot 11 moves back to the space at 9; with no earlier whitespace the break stays.
        if (overshoot >= t.getText().length()) {
            overshoot = t.getText().length() - 1;
        }
        if (overshoot >= 0) {
            int wsIndex;
            for (wsIndex = overshoot; wsIndex >= 0 && !Character.isWhitespace(t.getText().charAt(wsIndex)); wsIndex--) {}
            String text = t.getText();
            for (int charIndex = 0; charIndex < wsIndex; charIndex++) {
                if (!Character.isWhitespace(text.charAt(charIndex))) {
                    overshoot = wsIndex;
                    break;
                }
            }
        }
        int overshoot3 = t.mapIndex(overshoot);
        this.currentLine = t;
        // A mapped break above 0 splits t there and sets usedWidth to the full width; otherwise
        // the whole line stays.
        if (overshoot3 > 0) {
            this.overflowed = AppFileTypes.wrapOverflow;
            this.usedWidth = this.availableWidth;
            TextLine overshootLine2 = t.subLine(overshoot3, -1);
            this.currentLine = t.subLine(0, overshoot3);
            if (AppFileTypes.wrapOverflow) {
                this.source.addPendingLine(overshootLine2, false);
            }
        }
        ArrayList vec2 = new ArrayList<>();
        float cx2 = this.lineStartX;
        float cy = this.cursorY;
        if (this.settings.display.chordsStyle.visible) {
            // With chords shown, the cursor first moves down by the chord row height so chords get
            // their own band above the lyric.
            this.cursorY = this.settings.chordLineHeight + cy;
        }
        ArrayList fragV = new TextLine(this.currentLine).segments;
        int fragCount = fragV.size();
        int idx3 = 0;
        while (idx3 < fragCount) {
            TextSegment style3 = (TextSegment) fragV.get(idx3);
            idx3++;
            if (style3.comment) {
                if (this.settings.display.commentsStyle.visible) {
                    float bWidth3 = style3.measureWidth(this.settings.textPaint);
                    cx2 += this.chordSpacing * 2.0f + bWidth3;
                }
                continue;
            }
            TextLine bk3 = new TextLine(style3);
            StringBuilder line2 = new StringBuilder(bk3.getText());
            int len4 = bk3.getText().length();
            int charPos = 0;
            while (charPos < len4) {
                if (line2.charAt(charPos) == '[') {
                    int chordNameStart = charPos + 1;
                    int closePos = DirectiveParser.indexOfCloseBracket(chordNameStart, line2);
                    if (closePos < 0) {
                        break;
                    }
                    String chordName2 = line2.substring(chordNameStart, closePos);
                    Chord parsedChord = Chord.parse(this.settings.noteNaming, chordName2, true, this.settings.strictMatch);
                    if (parsedChord != null) {
                        int afterClose = closePos + 1;
                        line2.delete(charPos, afterClose);
                        TextLine tL;
                        if (chordName2.startsWith("*")) {
                            // A leading '*' inside the brackets is left out of the displayed text;
                            // the chord still parses with it.
                            tL = bk3.subLine(charPos + 2, closePos);
                        } else {
                            tL = bk3.subLine(chordNameStart, closePos);
                        }
                        bk3.removeRange(charPos, afterClose);
                        if (this.settings.display.chordsStyle.visible) {
                            // x is the width of the lyric remaining before the chord, after
                            // earlier chords and padding were applied.
                            float tLen3 = bk3.measureRange(0, charPos, this.settings.textPaint, null) + cx2;
                            if (vec2.size() > 0) {
                                PositionedItem last2 = (PositionedItem) ListUtils.getFromEnd(vec2, 1);
                                float tLen4 = last2.getWidth() + last2.x + this.itemGap;
                                if (tLen3 <= tLen4) {
                                    float nWidth = tLen4 - tLen3;
                                    if (this.settings.spaceWidth == -1.0f) {
                                        this.settings.spaceWidth = Math.max(this.settings.textPaint.measureText(" "), 0.1f);
                                        this.settings.thinSpaceWidth = Math.max(this.settings.textPaint.measureText("\u2009"), 0.1f);
                                        this.settings.hyphenWidth = Math.max(this.settings.textPaint.measureText("-"), 0.1f);
                                        this.settings.lineCharWidth = Math.max(this.settings.textPaint.measureText("\u2500"), 0.1f);
                                    }
                                    int lineLength = len4 - (afterClose - charPos);
                                    tLen3 += insertWordBreak(line2, bk3, charPos, lineLength, nWidth, this.settings.spaceWidth, this.settings.thinSpaceWidth, this.settings.hyphenWidth, this.settings.lineCharWidth);
                                }
                            }
                            if (markChordPositions) {
                                transposeChord(parsedChord);
                            }
                            if (!chordName2.equals(parsedChord.name)) {
                                tL = tL.transform(new StringReplacer(chordName2, parsedChord, 1));
                            }
                            vec2.add(new ChordPlacement(tL, parsedChord, tLen3, this.cursorY, this.settings.chordPaint, this.settings.chordBackgroundPaint, this.chordSpacing, this.settings.scale));
                            // Only this second pass registers diagrams, so chords that end up in
                            // the tail are registered when the tail is laid out.
                            registerChordDiagram(parsedChord);
                        }
                        len4 = line2.length();
                    } else {
                        charPos = chordNameStart;
                    }
                } else {
                    charPos++;
                }
            }
            if (bk3.segments.size() > 0) {
                style3.setText(((TextSegment) bk3.segments.get(0)).getText());
                cx2 = bk3.measure(this.settings.textPaint) + cx2;
            } else {
                style3.setText("");
            }
        }
        TextLine textLine2;
        if (this.settings.display.lyricsStyle.visible) {
            textLine2 = new TextLine(this.settings.scale);
            int len5 = fragV.size();
            for (int fragIndex = 0; fragIndex < len5; fragIndex++) {
                TextSegment st = (TextSegment) fragV.get(fragIndex);
                textLine2.segments.add(st.copy());
            }
            textLine2.reindex();
        } else {
            textLine2 = null;
        }
        LayoutRow layout3;
        if (this.settings.display.chordsStyle.visible) {
            layout3 = new LayoutRow(vec2, this.cursorY);
            layout3.height = this.settings.chordLineHeight;
            this.lines.add(layout3);
            if (vec2.size() > 0) {
                PositionedItem last3 = (PositionedItem) ListUtils.getFromEnd(vec2, 1);
                updateUsedWidth(last3.getWidth() + last3.x);
            }
            if (this.settings.display.rtl && !this.settings.display.lyricsStyle.visible) {
                layout3.offsetX = this.availableWidth - this.lineStartX - layout3.getWidth() + this.settings.marginLeft;
            }
        }
        else {
            layout3 = null;
        }

        if (this.settings.display.lyricsStyle.visible && textLine2 != null) {
            ArrayList txSegments = textLine2.segments;
            int len6 = txSegments.size();
            int idx4 = 0;
            float tHeight;
            // A segment with a nonzero offset makes the lyric height come from a base of 0 instead
            // of textLineHeight.
            while (true) {
                if (idx4 >= len6) {
                    tHeight = textLine2.lineHeight(this.settings.textLineHeight, this.settings.textLineSpacing, this.settings.textPaint);
                    break;
                }
                TextSegment txS = (TextSegment) txSegments.get(idx4);
                idx4++;
                if (txS.offsetX != 0.0 || txS.offsetY != 0.0) {
                    tHeight = textLine2.lineHeight(0.0f, this.settings.textLineSpacing, this.settings.textPaint);
                    break;
                }
            }
            this.cursorY += tHeight;
            this.currentLine = textLine2;
            float tWidth2 = textLine2.measure(this.settings.textPaint);
            LayoutRow layout;
            if (this.currentLine.hasComments()) {
                layout = addRow(this.currentLine, tHeight);
            }
            else {
                prepareImages(this.currentLine);
                layout = new LayoutRow(this.currentLine, this.lineStartX, this.cursorY, this.settings.textPaint);
                this.lines.add(layout);
            }
            layout.height = tHeight;
            if (this.settings.display.rtl) {
                layout.offsetX = this.availableWidth - this.lineStartX - tWidth2 + this.settings.marginLeft;
                // In right-to-left mode the chord row is mirrored to match the lyric row.
                if (this.settings.display.chordsStyle.visible && layout3 != null) {
                    alignChordRow(tWidth2, layout, layout3);
                }
            }
            updateUsedWidth(tWidth2);
        }
        float endY = this.cursorY;
        // If the net movement is negative, cursorY becomes endY - advance, which equals cy, so the
        // cursor never ends above where this line began.
        float advance = endY - cy;
        if (advance < 0.0f) {
            this.cursorY = 0.0f - advance + endY;
        }
    }

    /**
     * Adds a line of plain text. With includeChords true and lyrics hidden, nothing is placed.
     * Comment segments are filtered before measuring; lines containing comments are built through
     * addRow, others become a LayoutRow directly after their images are loaded. Wrapping works as
     * in addTextWithChords: each head is placed, and false is returned when the next piece will
     * not fit and no column is left.
     */
    public final boolean addTextLine(TextLine addMe, Paint p, float lHeight, boolean includeChords) {
        if (!includeChords || this.settings.display.lyricsStyle.visible) {
            TextLine addMe2 = filterComments(addMe);
            boolean segmented = addMe.hasComments();
            if (segmented && addMe2.getText().indexOf(91) >= 0) {
                addMe2 = addMe2.transform(new SegmentFilter(9));
            }
            // The chord paint selects chordLineSpacing and any other paint textLineSpacing,
            // compared by reference.
            float spacing = p == this.settings.chordPaint ? this.settings.chordLineSpacing : this.settings.textLineSpacing;
            float fullWidth = addMe2.measureWidth(p);
            float maxWidth = this.availableWidth;
            if (fullWidth > maxWidth) {
                this.overflowed = true;
                this.usedWidth = maxWidth;
                this.currentLine = addMe;
                TextLine bk;
                while (true) {
                    bk = breakLine(p, false, null, false, null);
                    if (bk != null && bk.getText().equals(addMe.getText()) && !bk.isTruncated()) {
                        this.currentLine = bk;
                        break;
                    }
                    // An empty head means breakLine could not place any text, so the tail is taken
                    // whole and the loop ends instead of repeating.
                    if (this.currentLine.getText().length() == 0) {
                        this.currentLine = bk;
                        break;
                    }
                    float tHeight = this.currentLine != null ? this.currentLine.lineHeight(lHeight, spacing, p) : lHeight;
                    advanceCursor(tHeight);
                    if (this.currentLine != null) {
                        LayoutRow layout;
                        if (segmented) {
                            layout = addRow(this.currentLine, tHeight);
                        }
                        else {
                            prepareImages(this.currentLine);
                            layout = new LayoutRow(this.currentLine, this.lineStartX, this.cursorY, p);
                            this.lines.add(layout);
                        }
                        layout.height = tHeight;
                        if (this.settings.display.rtl) {
                            layout.offsetX = this.availableWidth - this.lineStartX - layout.getWidth() + this.settings.marginLeft;
                        }
                    }
                    this.currentLine = bk;
                    float nextHeight = bk != null ? bk.lineHeight(lHeight, spacing, p) : lHeight;
                    if (this.cursorY + nextHeight > this.pageBottom && !nextColumn()) {
                        return false;
                    }
                    if (this.currentLine != null) {
                        fullWidth = filterComments(this.currentLine).measureWidth(p);
                    }
                    bk = this.currentLine;
                    if (bk == null || !(fullWidth > this.availableWidth)) {
                        break;
                    }
                }
                if (bk != null) {
                    float tHeight2 = bk.lineHeight(lHeight, spacing, p);
                    advanceCursor(tHeight2);
                    LayoutRow layout;
                    if (segmented) {
                        layout = addRow(this.currentLine, tHeight2);
                    }
                    else {
                        prepareImages(this.currentLine);
                        layout = new LayoutRow(this.currentLine, this.lineStartX, this.cursorY, p);
                        this.lines.add(layout);
                    }
                    layout.height = tHeight2;
                    if (this.settings.display.rtl) {
                        layout.offsetX = this.availableWidth - this.lineStartX - layout.getWidth() + this.settings.marginLeft;
                    }
                }
                return true;
            }
            updateUsedWidth(fullWidth);
            lHeight = addMe.lineHeight(lHeight, spacing, p);
            advanceCursor(lHeight);
            LayoutRow layout2;
            if (segmented) {
                layout2 = addRow(addMe, lHeight);
            }
            else {
                prepareImages(addMe);
                layout2 = new LayoutRow(addMe, this.lineStartX, this.cursorY, p);
                this.lines.add(layout2);
            }
            layout2.height = lHeight;
            if (this.settings.display.rtl) {
                layout2.offsetX = this.availableWidth - this.lineStartX - layout2.getWidth() + this.settings.marginLeft;
            }
        }
        return true;
    }

    /**
     * Converts a line into positioned spans starting at xPos. Chords are split out only when
     * chords are visible and includeChords is set. Visible comments become one ChordBlock with the
     * comment box paint and take chordSpacing padding on each side; hidden comments add nothing
     * and leave x unchanged.
     */
    public final void buildSpans(ArrayList vec, TextLine t, float xPos, float yPos, boolean includeChords, Paint p, Paint bold) {
        boolean splitChords = !settings.display.chordsStyle.visible ? false : includeChords;
        ArrayList segments = t.segments;
        int size = segments.size();
        int i = 0;
        while (i < size) {
            TextSegment currentSpan = (TextSegment) segments.get(i);
            i++;
            if (currentSpan.comment) {
                if (this.settings.display.commentsStyle.visible) {
                    ArrayList cVec = new ArrayList<>();
                    float cpos = buildSegmentSpans(cVec, currentSpan, xPos, false, settings.commentPaint, bold);
                    if (cVec.size() > 0) {
                        vec.add(new ChordBlock(cVec, xPos, yPos, this.settings.commentPaint, this.settings.commentBoxPaint, this.chordSpacing, this.settings.scale));
                        xPos = this.chordSpacing * 2.0f + cpos;
                    } else {
                        xPos = cpos;
                    }
                }
            } else {
                xPos = buildSegmentSpans(vec, currentSpan, xPos, splitChords, p, bold);
            }
        }
    }

    /**
     * Turns one segment into text, chord and image spans, starting at xPos. Returns the x after
     * the last span. When splitEscapeChord is true, the bracket characters stay in the text runs.
     */
    public final float buildSegmentSpans(ArrayList vec, TextSegment currentSpan, float xPos, boolean splitEscapeChord, Paint p, Paint bold) {
        // The segment is wrapped in a one-segment line so subLine can split it by character index.
        TextLine bk = new TextLine(this.settings.scale);
        bk.addSegment(currentSpan);
        String s = bk.getText();
        int idx0 = DirectiveParser.skipWhitespace(0, s);
        // A segment of only whitespace (skipWhitespace gives -1) is scanned from index 0 so it
        // still produces spans.
        if (idx0 < 0 && s.length() > 0) {
            idx0 = 0;
        }
        boolean images = this.imagesEnabled;
        float cpos = xPos;
        // Leading whitespace is placed as its own spans before the scan.
        if (idx0 > 0) {
            ArrayList vecNew = bk.subLine(0, idx0).segments;
            int nVLen = vecNew.size();
            for (int segIndex = 0; segIndex < nVLen; segIndex++) {
                TextSegment style = (TextSegment) vecNew.get(segIndex);
                float advance;
                if (style instanceof ImageSegment && images) {
                    advance = placeImageSpan(style, vec, cpos, this.cursorY);
                } else {
                    PositionedItem tSpan = new PositionedItem(style, cpos, this.cursorY, p);
                    vec.add(tSpan);
                    advance = tSpan.getWidth();
                }
                cpos = advance + cpos;
            }
        }
        int len = s.length();
        // Runs are split at the first space after non-space text, so each word becomes a span that
        // begins with the spaces before it.
        boolean afterSpace = false;
        int pos = idx0;
        int runStart = pos;
        for (; pos >= 0 && pos < len; pos++) {
            if (s.charAt(pos) == '[') {
                // The run before '[' is emitted when it is non-empty or when the '[' is the first
                // scanned character; with splitEscapeChord the '[' is included in the run.
                if (runStart != pos || pos == idx0) {
                    ArrayList nStyleV = bk.subLine(runStart, splitEscapeChord ? pos + 1 : pos).segments;
                    int k = nStyleV.size();
                    for (int segIndex = 0; segIndex < k; segIndex++) {
                        TextSegment style2 = (TextSegment) nStyleV.get(segIndex);
                        if (style2 instanceof ImageSegment && images) {
                            cpos = placeImageSpan(style2, vec, cpos, this.cursorY) + cpos;
                        } else {
                            // With lyrics hidden, a copy whose text is passed through
                            // DirectiveParser.blankText is placed, leaving the segment itself
                            // untouched.
                            if (!settings.display.lyricsStyle.visible) {
                                style2 = style2.copy();
                                style2.setText(DirectiveParser.blankText(style2.getText()));
                            }
                            float tWidth = style2.measureWidth(p);
                            vec.add(new PositionedItem(style2, cpos, this.cursorY, p));
                            cpos += tWidth;
                        }
                    }
                }
                int chordStart = pos + 1;
                int close = s.indexOf(93, chordStart);
                // An unterminated '[' ends the segment: with lyrics visible the text up to the
                // next whitespace is placed, and anything after it is not laid out.
                if (close < 0) {
                    // Unterminated chord: show the remainder as plain text
                    int rIdx = DirectiveParser.findNextWhitespace(chordStart, s);
                    if (!splitEscapeChord) {
                        pos = chordStart;
                    }
                    if (rIdx < 0) {
                        rIdx = s.length() - 1;
                    }
                    if (rIdx > pos) {
                        TextLine nBK2 = bk.subLine(pos, rIdx);
                        if (settings.display.lyricsStyle.visible) {
                            ArrayList nStyleV = nBK2.segments;
                            int nVLen = nStyleV.size();
                            for (int segIndex = 0; segIndex < nVLen; segIndex++) {
                                TextSegment style22 = (TextSegment) nStyleV.get(segIndex);
                                if (style22 instanceof ImageSegment && images) {
                                    cpos = placeImageSpan(style22, vec, cpos, this.cursorY) + cpos;
                                    continue;
                                }
                                float tWidth22 = style22.measureWidth(p);
                                vec.add(new PositionedItem(style22, cpos, this.cursorY, p));
                                cpos += tWidth22;
                            }
                            return cpos;
                        }
                    }
                    return cpos;
                }
                TextLine chordLine = bk.subLine(chordStart, close);
                String cName = chordLine.getText();
                Chord r = Chord.parse(this.settings.noteNaming, cName, true, this.settings.strictMatch);
                if (r != null) {
                    if (settings.display.chordsStyle.visible) {
                        if (markChordPositions) {
                            transposeChord(r);
                        }
                        if (!cName.equals(r.name)) {
                            chordLine = chordLine.transform(new StringReplacer(cName, r, 0));
                        }
                        // x advances by the width of the chord name in the bold paint.
                        float chordWidth = bold.measureText(r.name);
                        if (chordLine.getText().startsWith("*")) {
                            vec.add(new ChordPlacement(chordLine.subLine(1, -1), r, cpos, this.cursorY, bold, settings.chordBackgroundPaint, chordSpacing, settings.scale));
                        } else {
                            vec.add(new ChordPlacement(chordLine, r, cpos, this.cursorY, bold, settings.chordBackgroundPaint, chordSpacing, settings.scale));
                        }
                        cpos += chordWidth;
                    }
                    // The next run starts after the ']' or, with splitEscapeChord, at it, so the
                    // bracket stays in the text.
                    runStart = splitEscapeChord ? close : close + 1;
                    // Diagrams are registered even when chords are hidden.
                    registerChordDiagram(r);
                    pos = close;
                }
                // A bracket that does not parse as a chord is left inside the current text run.
                afterSpace = false;
            } else if (s.charAt(pos) == ' ' && !afterSpace) {
                if (runStart != pos) {
                    ArrayList nStyleV2 = bk.subLine(runStart, pos).segments;
                    int nVLen = nStyleV2.size();
                    for (int segIndex = 0; segIndex < nVLen; segIndex++) {
                        TextSegment style3 = (TextSegment) nStyleV2.get(segIndex);
                        if (style3 instanceof ImageSegment && images) {
                            cpos = placeImageSpan(style3, vec, cpos, this.cursorY) + cpos;
                            continue;
                        }
                        TextSegment shown;
                        if (!this.settings.display.lyricsStyle.visible) {
                            shown = style3.copy();
                            shown.setText(DirectiveParser.blankText(shown.getText()));
                        } else {
                            shown = style3;
                        }
                        float tWidth3 = style3.measureWidth(p);
                        vec.add(new PositionedItem(shown, cpos, this.cursorY, p));
                        cpos += tWidth3;
                    }
                }
                runStart = pos;
                afterSpace = true;
            } else {
                afterSpace = false;
            }
        }
        // The final run is placed only when lyrics are visible.
        if (runStart != pos && settings.display.lyricsStyle.visible) {
            ArrayList nStyleV3 = bk.subLine(runStart, pos).segments;
            int nVLen2 = nStyleV3.size();
            for (int segIndex = 0; segIndex < nVLen2; segIndex++) {
                TextSegment style4 = (TextSegment) nStyleV3.get(segIndex);
                if (style4 instanceof ImageSegment && images) {
                    cpos = placeImageSpan(style4, vec, cpos, this.cursorY) + cpos;
                    continue;
                }
                float tWidth4 = style4.measureWidth(p);
                vec.add(new PositionedItem(style4, cpos, this.cursorY, p));
                cpos += tWidth4;
            }
        }
        return cpos;
    }

    /**
     * Lays out as much of the song as fits on one page. It scales the gaps, resets the layout,
     * places the title and subtitle in mode 0, loads diagrams, then processes lines until the
     * source runs out or space does. The result is the line to start the next page with (a source
     * line, a tail, or carryLine); null comes back directly if the header cannot be placed, and
     * through carryLine when every line fit.
     */
    public TextLine layoutPage(SongRenderer w, GraphRenderer e) {
        ArrayList queued = w.queuedLines;
        this.settings = e;
        float scale = e.scale;
        // Gaps become 8 and 4 scaled pixels; segmentGap also feeds minLineHeight in resetLayout.
        float gap = this.itemGap = 8.0f * scale;
        this.leadingInset = scale * 4.0f;
        this.segmentGap = gap;
        resetLayout();
        if (this.mode == 0) {
            DisplaySettings display = e.display;
            ArrayList titles = e.titleLines;
            boolean needOffset;
            if (display.titleStyle.visible && titles.size() > 0 && ((TextLine) titles.get(0)).length() > 0) {
                TextLine title = (TextLine) titles.get(0);
                float titleHeight = title.lineHeight(this.settings.titleLineHeight, this.settings.textLineSpacing, this.settings.titlePaint);
                if (!addTextLine((TextLine) titles.get(0), e.titlePaint, titleHeight, true)) {
                    return null;
                }
                needOffset = true;
            } else {
                needOffset = false;
            }
            if (e.display.subtitleStyle.visible && e.subtitleValues.size() > 0) {
                // Subtitle values are joined with ", " into one line; an empty join adds nothing.
                String bpStr = AppUtils.join(", ", this.settings.subtitleValues);
                if (bpStr.length() > 0) {
                    if (!addTextLine(new TextLine(bpStr, this.settings.scale), e.subtitlePaint, this.settings.subtitleLineHeight, true)) {
                        return null;
                    }
                    needOffset = true;
                }
            }
            // After a header, the cursor moves down by marginTop, less source.headerOffset when
            // that is nonzero.
            if (needOffset) {
                float old = this.cursorY += e.marginTop;
                float headerOffset = this.source.headerOffset;
                if (headerOffset != 0.0F) {
                    this.cursorY = old - headerOffset;
                }
            }
        }
        if (this.firstColumnChords.size() > 0) {
            updateDiagramColumns();
        }
        if (this.settings.display.showDiagrams) {
            loadDiagrams();
        }
        // lastCursorY marks the top of the song body for fixed-position images.
        this.lastCursorY = this.cursorY;
        TextLine songLine = w.nextLine();
        ArrayList vec = new ArrayList<>();
        while (songLine != null) {
            TextLine nText = new TextLine(this.settings.scale);
            ArrayList wordSegments = nText.segments;
            ArrayList lineSegments = songLine.segments;
            int len2 = lineSegments.size();
            for (int segIndex = 0; segIndex < len2; segIndex++) {
                TextSegment style = (TextSegment) lineSegments.get(segIndex);
                // Adjacent chords such as "[G][C]" get a space between them so the split gives
                // each chord its own word.
                String text = style.getText().trim().replace("][", "] [");
                for (String part : whiteSpaceRegex.split(text)) {
                    TextSegment newStyle = style.copy();
                    newStyle.setText(part);
                    wordSegments.add(newStyle);
                }
            }
            nText.reindex();
            // vec receives the chords parsed from a chord line, later matched in order against its
            // tokens.
            if (!isChordLine(nText, vec)) {
                int open = songLine.getText().indexOf(91);
                boolean handled;
                if (open >= 0) {
                    String text = songLine.getText();
                    open++;
                    // Only a '[' followed somewhere by ']' makes a bracketed-chord line; otherwise
                    // the line is plain text.
                    if (text.indexOf(93, open) >= 0) {
                        if (AppFileTypes.chordsAboveText) {
                            DisplaySettings display = e.display;
                            float tHeight;
                            if (display.chordsStyle.visible) {
                                tHeight = e.chordLineHeight + 0.0F;
                            } else {
                                tHeight = 0.0F;
                            }
                            if (display.lyricsStyle.visible) {
                                tHeight += songLine.lineHeight(this.settings.textLineHeight, this.settings.textLineSpacing, this.settings.textPaint);
                            }
                            // In chords-above mode the chord band plus the lyric height must fit;
                            // otherwise the line is returned unchanged for the next page.
                            if (this.cursorY + tHeight > this.pageBottom && !nextColumn()) {
                                return songLine;
                            }
                            addChordsAboveLyrics(songLine);
                        } else if (!addInlineChordLine(songLine)) {
                            return this.currentLine;
                        }
                        handled = true;
                    } else {
                        handled = false;
                    }
                } else {
                    handled = false;
                }
                float tHeight = songLine.lineHeight(this.settings.textLineHeight, this.settings.textLineSpacing, this.settings.textPaint);
                if (!handled && !addTextLine(songLine, this.settings.textPaint, tHeight, true)) {
                    return this.currentLine;
                }
            } else {
                DisplaySettings display = e.display;
                chordBlock: {
                    if (display.lyricsStyle.visible) {
                        float tHeight = (display.chordsStyle.visible ? e.chordLineHeight + 0.0F : 0.0F) + e.textLineHeight;
                        if (this.cursorY + tHeight > this.pageBottom && !nextColumn()) {
                            return songLine;
                        }
                        // A chord line is paired with the line after it: the carried lyric line if
                        // there is one, else the source's next line.
                        TextLine rLine = this.carryLine;
                        if (rLine == null) {
                            rLine = w.nextLine();
                        }
                        if (rLine != null) {
                            float rHeight = rLine.lineHeight(this.settings.textLineHeight, this.settings.textLineSpacing, this.settings.textPaint);
                            if (this.cursorY + rHeight > this.pageBottom && !nextColumn()) {
                                // A line taken from the source is pushed back to the front of the
                                // queue; a carried line stays in carryLine.
                                if (this.carryLine == null) {
                                    queued.add(0, rLine);
                                    return songLine;
                                }
                                return songLine;
                            }
                        }
                        this.carryLine = null;
                        lyricsCheck: {
                            if (rLine != null && rLine.getText().trim().length() != 0) {
                                // A following line that starts with a chord is not treated as lyrics
                                int cIdx = rLine.getText().indexOf(91);
                                // The check uses the first bracket pair anywhere in the line; if
                                // its content parses as a chord, the line is not used as lyrics
                                // here.
                                if (cIdx >= 0) {
                                    String rText = rLine.getText();
                                    cIdx++;
                                    int cEnd = rText.indexOf(93, cIdx);
                                    if (cEnd >= 0) {
                                        String cName = rLine.getText().substring(cIdx, cEnd);
                                        if (Chord.parse(this.settings.noteNaming, cName, true, this.settings.strictMatch) != null) {
                                            break lyricsCheck;
                                        }
                                    }
                                }
                                TextLine nRLine = new TextLine(rLine.scale);
                                ArrayList rVec = rLine.segments;
                                int len3 = rVec.size();
                                for (int lyricSegIndex = 0; lyricSegIndex < len3; lyricSegIndex++) {
                                    TextSegment style3 = (TextSegment) rVec.get(lyricSegIndex);
                                    for (String part2 : style3.getText().trim().split("\\s+")) {
                                        TextSegment newStyle2 = style3.copy();
                                        newStyle2.setText(part2);
                                        nRLine.segments.add(newStyle2);
                                    }
                                }
                                nRLine.reindex();
                                // The following line is used as lyrics only when it is not itself
                                // mostly chords.
                                if (!isChordLine(nRLine, null)) {
                                    ArrayList cRVec = new ArrayList<>(vec);
                                    float nLeftOver = filterComments(rLine).measure(this.settings.textPaint);
                                    float chordsEnd;
                                    // When the lyrics fit but the chord line is longer, chord
                                    // positions are simulated against the lyrics to find where the
                                    // chord row ends.
                                    if (nLeftOver < this.availableWidth && songLine.getText().length() > rLine.getText().length()) {
                                        // Lay the chords out against the lyrics to find where they end
                                        ArrayList cRVec2 = new ArrayList<>();
                                        int cVecLen = vec.size();
                                        for (int chordIndex = 0; chordIndex < cVecLen; chordIndex++) {
                                            cRVec2.add(new Chord((Chord) vec.get(chordIndex)));
                                        }
                                        ArrayList sVec = new ArrayList<>();
                                        TextLine nS2 = songLine.transform(new SegmentFilter(8));
                                        Chord cStored;
                                        if (cRVec2.size() > 0) {
                                            cStored = (Chord) cRVec2.remove(0);
                                        } else {
                                            cStored = null;
                                        }
                                        int tokenStart = DirectiveParser.skipWhitespace(0, nS2.getText());
                                        int lyricsLength = rLine.getText().length();
                                        while (tokenStart >= 0) {
                                            int tokenEnd = DirectiveParser.findNextWhitespace(tokenStart, nS2.getText());
                                            TextLine token;
                                            if (tokenEnd >= 0) {
                                                token = nS2.subLine(tokenStart, tokenEnd);
                                            } else {
                                                token = nS2.subLine(tokenStart, -1);
                                            }
                                            int tLen = token.getText().length();
                                            float startX = this.lineStartX;
                                            float offset;
                                            // A token's x comes from the lyric width up to the
                                            // token's column; past the end of the lyrics, each
                                            // missing column adds one space width in the paint of
                                            // the segment at that column. Example: lyrics of
                                            // length 10 and width 200, a token at column 14, space
                                            // width 5 give 200 + 20.
                                            if (lyricsLength > tokenStart) {
                                                offset = tokenStart > 0 ? rLine.subLine(0, tokenStart).measure(this.settings.textPaint) : 0.0F;
                                            } else {
                                                float lyricsWidth = rLine.measure(this.settings.textPaint);
                                                TextSegment nSpan2 = rLine.segmentAt(tokenStart);
                                                Paint pp = this.settings.textPaint;
                                                Paint segmentPaint = nSpan2.textPaint;
                                                if (segmentPaint != null) {
                                                    pp = segmentPaint;
                                                }
                                                offset = pp.measureText(" ") * (tokenStart - lyricsLength) + lyricsWidth;
                                            }
                                            float x = startX + offset;
                                            float cXPos;
                                            if (sVec.size() > 0) {
                                                PositionedItem last = (PositionedItem) ListUtils.getFromEnd(sVec, 1);
                                                cXPos = last.getWidth() + last.x + this.itemGap;
                                                if (!(x <= cXPos)) {
                                                    cXPos = x;
                                                }
                                            } else {
                                                cXPos = x;
                                            }
                                            String cName2 = token.getText();
                                            Chord tChord = Chord.parse(this.settings.noteNaming, cName2, true, this.settings.strictMatch);
                                            // A token matches when its parsed name equals the next
                                            // expected chord; matched chords advance through the
                                            // list, and other tokens are placed as plain text.
                                            if (cStored != null && tChord != null && tChord.name.equals(cStored.name)) {
                                                if (markChordPositions) {
                                                    transposeChord(cStored);
                                                }
                                                String original = token.getText();
                                                if (!token.getText().equals(cStored.name)) {
                                                    token = token.transform(new StringReplacer(original, cStored, 2));
                                                }
                                                float cHeight = token.lineHeight(this.settings.chordLineHeight, this.settings.chordLineSpacing, this.settings.chordPaint);
                                                if (token.getText().startsWith("*")) {
                                                    sVec.add(new ChordPlacement(token.subLine(1, -1), cStored, cXPos, this.cursorY + cHeight, this.settings.chordPaint, this.settings.chordBackgroundPaint, this.chordSpacing, this.settings.scale));
                                                } else {
                                                    sVec.add(new ChordPlacement(token, cStored, cXPos, this.cursorY + cHeight, this.settings.chordPaint, this.settings.chordBackgroundPaint, this.chordSpacing, this.settings.scale));
                                                }
                                                cStored = cRVec2.size() > 0 ? (Chord) cRVec2.remove(0) : null;
                                                tokenStart = DirectiveParser.skipWhitespace(tokenStart + tLen, nS2.getText());
                                            } else {
                                                float cHeight = token.lineHeight(this.settings.textLineHeight, this.settings.textLineSpacing, this.settings.textPaint);
                                                ArrayList sVec2 = token.segments;
                                                int sVecLen = sVec2.size();
                                                for (int tokenSegIndex = 0; tokenSegIndex < sVecLen; tokenSegIndex++) {
                                                    TextSegment style4 = (TextSegment) sVec2.get(tokenSegIndex);
                                                    sVec.add(new PositionedItem(style4, cXPos, this.cursorY + cHeight, this.settings.textPaint));
                                                }
                                                tokenStart = DirectiveParser.skipWhitespace(tokenStart + tLen, nS2.getText());
                                            }
                                        }
                                        if (sVec.size() > 0) {
                                            PositionedItem last3 = (PositionedItem) ListUtils.getFromEnd(sVec, 1);
                                            chordsEnd = last3.getWidth() + last3.x;
                                        } else {
                                            chordsEnd = 0.0F;
                                        }
                                    } else {
                                        chordsEnd = 0.0F;
                                    }
                                    float maxWidth = this.availableWidth;
                                    if (nLeftOver > maxWidth) {
                                        // Lyrics too wide: break lyrics and chords together
                                        this.overflowed = true;
                                        this.usedWidth = maxWidth;
                                        this.currentLine = rLine;
                                        // Chords are taken from cRVec, a separate copy of vec,
                                        // since the simulation above consumed its own copy.
                                        Chord cStored2 = cRVec.size() > 0 ? (Chord) cRVec.remove(0) : null;
                                        TextLine bk2;
                                        while (true) {
                                            bk2 = breakLine(this.settings.textPaint, false, null, false, null);
                                            if (bk2 != null && bk2.getText().equals(rLine.getText()) && !bk2.isTruncated()) {
                                                this.currentLine = bk2;
                                                break;
                                            }
                                            rLine = this.currentLine;
                                            TextLine nS3;
                                            if (songLine != null) {
                                                // The chord line is cut at the column where the
                                                // lyric head ends; inside a word, the cut moves to
                                                // the next whitespace so no chord name is split. A
                                                // chord line no longer than the head is cut where
                                                // its chordPaint width matches the head's width.
                                                if (songLine.length() > rLine.length()) {
                                                    int idx;
                                                    if (Character.isWhitespace(songLine.getText().charAt(rLine.length()))) {
                                                        idx = rLine.length();
                                                    } else {
                                                        String chordText = songLine.getText();
                                                        idx = DirectiveParser.findNextWhitespace(rLine.length(), chordText);
                                                    }
                                                    if (idx < 0) {
                                                        idx = rLine.length();
                                                    }
                                                    if (idx >= 0 && idx < songLine.length()) {
                                                        nS3 = songLine.subLine(idx, -1);
                                                        songLine = songLine.subLine(0, idx);
                                                        // Without wrapOverflow the chord tail is dropped.
                                                        if (!AppFileTypes.wrapOverflow) {
                                                            nS3 = null;
                                                        }
                                                    } else {
                                                        nS3 = null;
                                                    }
                                                } else {
                                                    int idx = songLine.breakRange(0, songLine.length(), rLine.measure(this.settings.textPaint), this.settings.chordPaint, null);
                                                    if (idx < 0) {
                                                        idx = rLine.length();
                                                    }
                                                    if (idx >= 0 && idx < songLine.length()) {
                                                        nS3 = songLine.subLine(idx, -1);
                                                        songLine = songLine.subLine(0, idx);
                                                        if (!AppFileTypes.wrapOverflow) {
                                                            nS3 = null;
                                                        }
                                                    } else {
                                                        nS3 = null;
                                                    }
                                                }
                                            } else {
                                                nS3 = null;
                                            }
                                            if (songLine != null) {
                                                cStored2 = layoutChordAndLyricLines(songLine, rLine, cRVec, cStored2);
                                            }
                                            boolean chordsShown = this.settings.display.chordsStyle.visible;
                                            float chordHeight = chordsShown ? this.settings.chordLineHeight : 0.0F;
                                            float needed;
                                            if (chordsShown && nS3 != null) {
                                                needed = nS3.lineHeight(chordHeight, this.settings.textLineSpacing, this.settings.textPaint);
                                            } else {
                                                needed = 0.0F;
                                            }
                                            if (this.settings.display.lyricsStyle.visible) {
                                                needed += rLine.lineHeight(this.settings.textLineHeight, this.settings.textLineSpacing, this.settings.textPaint);
                                            }
                                            // When the next pair cannot fit, the lyric tail goes
                                            // to carryLine and the chord tail to deferredLine;
                                            // nextLine returns the chord tail first, so the pair
                                            // forms again on the next page.
                                            if (this.cursorY + needed > this.pageBottom && !nextColumn()) {
                                                this.carryLine = bk2;
                                                this.deferredLine = nS3;
                                                return nS3;
                                            }
                                            this.currentLine = bk2;
                                            if (bk2 != null) {
                                                nLeftOver = filterComments(bk2).measure(this.settings.textPaint);
                                            }
                                            bk2 = this.currentLine;
                                            // Wrapping stops when no lyric tail remains or the
                                            // tail fits.
                                            if (bk2 == null || !(nLeftOver > this.availableWidth)) {
                                                songLine = nS3;
                                                break;
                                            }
                                            songLine = nS3;
                                        }
                                        if (bk2 != null) {
                                            if (songLine != null) {
                                                layoutChordAndLyricLines(songLine, bk2, cRVec, cStored2);
                                            } else {
                                                float tHeight3 = bk2.lineHeight(this.settings.textLineHeight, this.settings.textLineSpacing, this.settings.textPaint);
                                                addTextLine(this.currentLine, this.settings.textPaint, tHeight3, true);
                                            }
                                        }
                                        break chordBlock;
                                    }
                                    if (chordsEnd > maxWidth) {
                                        // Chords too wide: break at the width the lyrics take
                                        String nS4 = rLine.getText();
                                        // Lyrics fit but chords do not: the lyric is broken at its
                                        // last word end, and the width up to there becomes a
                                        // narrower limit.
                                        int breakPos = DirectiveParser.findPrevWordEnd(nS4.length() - 1, nS4);
                                        float fitWidth = rLine.subLine(0, breakPos).measure(this.settings.textPaint);
                                        this.overflowed = true;
                                        if (fitWidth > this.usedWidth) {
                                            this.usedWidth = fitWidth;
                                        }
                                        this.currentLine = rLine;
                                        Chord cStored4;
                                        if (cRVec.size() > 0) {
                                            cStored4 = (Chord) cRVec.remove(0);
                                        } else {
                                            cStored4 = null;
                                        }
                                        float op = this.availableWidth;
                                        fitBlock: {
                                            TextLine chordRest;
                                            try {
                                                // availableWidth is narrowed temporarily, and the
                                                // finally block restores it on every path out of
                                                // this block.
                                                this.availableWidth = fitWidth;
                                                TextLine bk3 = breakLine(this.settings.textPaint, false, null, false, null);
                                                // A tail equal to the untruncated lyric line means
                                                // no break was possible, so the line is laid out
                                                // whole below.
                                                if (bk3 != null && bk3.getText().equals(rLine.getText()) && !bk3.isTruncated()) {
                                                    this.currentLine = bk3;
                                                    break fitBlock;
                                                }
                                                TextLine head = this.currentLine;
                                                int idx2;
                                                // songLine is assumed to reach breakPos. A chord line
                                                // shorter than the lyrics would fail here.
                                                if (breakPos >= 0 && !Character.isWhitespace(songLine.getText().charAt(breakPos))) {
                                                    idx2 = DirectiveParser.findNextWhitespace(breakPos, songLine.getText());
                                                } else {
                                                    idx2 = breakPos;
                                                }
                                                if (idx2 >= 0) {
                                                    breakPos = idx2;
                                                }
                                                if (breakPos >= 0 && breakPos < songLine.length()) {
                                                    chordRest = songLine.subLine(breakPos, -1);
                                                    songLine = songLine.subLine(0, breakPos);
                                                    if (!AppFileTypes.wrapOverflow) {
                                                        chordRest = null;
                                                    }
                                                } else {
                                                    chordRest = null;
                                                }
                                                cStored4 = layoutChordAndLyricLines(songLine, head, cRVec, cStored4);
                                                boolean chordsShown = this.settings.display.chordsStyle.visible;
                                                float chordHeight = chordsShown ? this.settings.chordLineHeight : 0.0F;
                                                float needed;
                                                if (chordsShown && chordRest != null) {
                                                    needed = chordRest.lineHeight(chordHeight, this.settings.textLineSpacing, this.settings.textPaint);
                                                } else {
                                                    needed = 0.0F;
                                                }
                                                if (this.settings.display.lyricsStyle.visible) {
                                                    needed += head.lineHeight(this.settings.textLineHeight, this.settings.textLineSpacing, this.settings.textPaint);
                                                }
                                                // When the head and the chord tail fit, or a new
                                                // column opens, layout continues with the chord
                                                // tail; otherwise both tails are carried and
                                                // chordRest is returned.
                                                if (!(this.cursorY + needed > this.pageBottom) || nextColumn()) {
                                                    this.currentLine = bk3;
                                                    if (bk3 != null) {
                                                        filterComments(bk3).measure(this.settings.textPaint);
                                                    }
                                                    songLine = chordRest;
                                                    break fitBlock;
                                                }
                                                this.carryLine = head;
                                                this.deferredLine = chordRest;
                                            } finally {
                                                this.availableWidth = op;
                                            }
                                            return chordRest;
                                        }
                                        TextLine current = this.currentLine;
                                        if (current != null) {
                                            if (songLine != null) {
                                                layoutChordAndLyricLines(songLine, current, cRVec, cStored4);
                                            } else {
                                                float y4 = current.lineHeight(this.settings.textLineHeight, this.settings.textLineSpacing, this.settings.textPaint);
                                                addTextLine(this.currentLine, this.settings.textPaint, y4, true);
                                            }
                                        }
                                        break chordBlock;
                                    }
                                    // Lyrics and chords both fit, so they are laid out as a pair.
                                    layoutChordAndLyricLines(songLine, rLine, cRVec, cRVec.size() > 0 ? (Chord) cRVec.remove(0) : null);
                                    break chordBlock;
                                }
                            }
                        }
                        if (rLine != null) {
                            // The following line was not lyrics, so it goes back to the queue and
                            // the chord line is laid out alone.
                            queued.add(0, rLine);
                        }
                        if (!layoutChordLine(songLine, vec)) {
                            return this.carryLine;
                        }
                    } else {
                        if (this.cursorY + this.settings.chordLineHeight > this.pageBottom && !nextColumn()) {
                            return songLine;
                        }
                        // With lyrics hidden, every word gets a trailing space before the chord
                        // row is built.
                        int len = wordSegments.size();
                        for (int i = 0; i < len; i++) {
                            TextSegment st = (TextSegment) wordSegments.get(i);
                            st.setText(st.getText() + " ");
                        }
                        nText.reindex();
                        if (!layoutChordLine(nText, vec)) {
                            return this.deferredLine;
                        }
                    }
                }
            }
            // After each line, layout stops when not even a plain text line fits and no column is
            // left.
            if (this.cursorY + this.settings.textLineHeight > this.pageBottom && !nextColumn()) {
                return this.carryLine;
            }
            songLine = nextLine(w);
            if (songLine != null) {
                float spHeight = songLine.lineHeight(this.settings.textLineHeight, this.settings.textLineSpacing, this.settings.textPaint);
                // The next line's height is checked early; a line that will not fit is pushed back
                // for the next page.
                if (this.cursorY + spHeight > this.pageBottom && !nextColumn()) {
                    queued.add(0, songLine);
                    return this.carryLine;
                }
            }
        }
        // Every line fit, so the last column is closed.
        finishLayout(false);
        return this.carryLine;
    }

    /**
     * Sets letterShift and semitoneShift in settings from the original key to the effective key.
     * Without steps (source.lineCount) and without an active capo, the effective key is the target
     * key, or the original one when no target is set, which gives zero shifts. Otherwise the
     * effective key is transposed by the steps plus the capo, or minus it when
     * AppFileTypes.invertCapo is set. Example: 0 steps and capo 2 give an offset of 2, or -2
     * inverted.
     */
    public final void computeTranspose() {
        this.settings.letterShift = 0;
        this.settings.semitoneShift = 0;
        int steps = this.source.lineCount;
        int[] offsets = Chord.letterSemitones;
        if (steps == 0 && (!this.settings.display.enableCapo || this.settings.display.capo == 0)) {
            DisplaySettings p = this.settings.display;
            KeyInfo dv = p.targetKey.letter >= 0 ? p.targetKey : p.originalKey;
            GraphRenderer renderer = this.settings;
            renderer.letterShift = dv.letter - p.originalKey.letter;
            // Same absolute semitone formula as in resetLayout: octave times 12, plus the letter's
            // semitone position, plus the accidental.
            int p2 = ((p.originalKey.letter + 7) / 7 - 1) * 12 + offsets[p.originalKey.letter % 7] + p.originalKey.accidental;
            renderer.semitoneShift = ((dv.letter + 7) / 7 - 1) * 12 + offsets[dv.letter % 7] + dv.accidental - p2;
            return;
        }
        DisplaySettings p3 = this.settings.display;
        KeyInfo dv2 = p3.targetKey.letter >= 0 ? p3.targetKey : p3.originalKey;
        int linesOffset = steps;
        if (p3.enableCapo && p3.capo != 0) {
            if (AppFileTypes.invertCapo) {
                linesOffset -= p3.capo;
            } else {
                linesOffset += p3.capo;
            }
        }
        if (linesOffset != 0) {
            dv2 = new KeyInfo(dv2.transpose(0, 0, linesOffset, dv2.getMode()));
        }
        GraphRenderer renderer2 = this.settings;
        KeyInfo original = renderer2.display.originalKey;
        renderer2.letterShift = dv2.letter - original.letter;
        int p22 = ((original.letter + 7) / 7 - 1) * 12 + offsets[original.letter % 7] + original.accidental;
        renderer2.semitoneShift = ((dv2.letter + 7) / 7 - 1) * 12 + offsets[dv2.letter % 7] + dv2.accidental - p22;
    }

    /**
     * Reserves space for chord diagrams along the bottom when diagramPosition is 0. The first time
     * diagrams exist, it sets how many fit in a row from the diagram width plus 15 scaled pixels,
     * reserves one row and lowers pageBottom by one diagram height. Later calls add a row,
     * lowering pageBottom again, whenever placedChords outnumbers the reserved slots. Example:
     * availableWidth 600, diagram width 85 and scale 1 give (int)(600 / 100) = 6 per row.
     */
    public final void updateDiagramColumns() {
        if (this.settings.display.showDiagrams) {
            if (!this.columnsLaidOut && (this.pendingChordList.size() > 0 || this.firstColumnChords.size() > 0)) {
                this.columnsLaidOut = true;
                if (AppFileTypes.diagramPosition == 0) {
                    float maxHeight = ChordDiagramRenderer.computeWidth(this.settings, this.settings.instrument, false);
                    float fullHeight = this.settings.scale * 15.0f + maxHeight;
                    this.itemsPerColumn = (int) (this.availableWidth / fullHeight);
                    this.columnCount = 1;
                    this.pageBottom -= ChordDiagramRenderer.computeHeight(this.settings, this.settings.instrument, false, true);
                }
            }
            if (AppFileTypes.diagramPosition == 0 && this.placedChords.size() > this.itemsPerColumn * this.columnCount) {
                this.columnCount++;
                this.pageBottom -= ChordDiagramRenderer.computeHeight(this.settings, this.settings.instrument, false, true);
            }
        }
    }

    /**
     * Fills settings.chordDiagrams for the current instrument. Each instrument has its own static
     * cache; an empty cache is filled by copying the bundled JSON resource into the cache
     * directory and parsing it. Any failure is ignored and leaves the cache empty, so the next
     * call tries again. The settings map is rebuilt from the cache when the instrument changed or
     * the map is empty, using new ChordDiagram objects and new BeatCounter objects rather than the
     * cached ones.
     */
    public final void loadDiagrams() {
        HashMap map;
        if (imagesEnabled || settings.display.showDiagrams) {
            // Instruments 1, 2 and 3 use their own caches; any other value shares the default
            // cache with instrument 0.
            switch (settings.instrument) {
                case 1:
                    map = GraphRenderer.cacheTwo;
                    break;
                case 2:
                    map = GraphRenderer.cacheThree;
                    break;
                case 3:
                    map = GraphRenderer.cacheFour;
                    break;
                default:
                    map = GraphRenderer.cacheOne;
                    break;
            }
            if (map.size() == 0) {
                try {
                    Context ctx = (Context) this.source.contextRef.get();
                    byte[] buffer = new byte[4096];
                    File prefsDir = FileHelper.getCacheDirectory(ctx, false);
                    int i = settings.instrument;
                    // Instruments outside 0 to 3 load no resource here.
                    if (i == 0) {
                        File outFile = new File(prefsDir, "guitar.json");
                        copyResource(ctx, R.raw.guitar, outFile.getAbsolutePath(), buffer);
                        loadChordDiagrams(0, outFile.getAbsolutePath(), map);
                    } else if (i == 1) {
                        File keyboardFile = new File(prefsDir, "keyboard.json");
                        copyResource(ctx, R.raw.keyboard, keyboardFile.getAbsolutePath(), buffer);
                        loadChordDiagrams(1, keyboardFile.getAbsolutePath(), map);
                    } else if (i == 2) {
                        File mandolinFile = new File(prefsDir, "mandolin.json");
                        copyResource(ctx, R.raw.mandolin, mandolinFile.getAbsolutePath(), buffer);
                        loadChordDiagrams(2, mandolinFile.getAbsolutePath(), map);
                    } else if (i == 3) {
                        File ukuleleFile = new File(prefsDir, "ukulele.json");
                        copyResource(ctx, R.raw.ukulele, ukuleleFile.getAbsolutePath(), buffer);
                        loadChordDiagrams(3, ukuleleFile.getAbsolutePath(), map);
                    }
                } catch (Exception e) {
                }
            }
            if (this.settings.loadedInstrument != this.settings.instrument) {
                this.settings.chordDiagrams.clear();
            }
            if (this.settings.chordDiagrams.size() == 0) {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    Object defaultDiagram = ChordDiagram.defaultDiagram;
                    ChordDiagram v = (ChordDiagram) entry.getValue();
                    ChordDiagram r = new ChordDiagram(0);
                    r.visible = true;
                    r.instrument = 0;
                    r.userDefined = false;
                    r.name = v.name;
                    r.altName = v.altName;
                    r.baseFret = v.baseFret;
                    r.frets = v.frets != null ? new BeatCounter(v.frets) : null;
                    r.fingers = v.fingers != null ? new BeatCounter(v.fingers) : null;
                    r.keys = v.keys != null ? new BeatCounter(v.keys) : null;
                    r.visible = v.visible;
                    r.instrument = v.instrument;
                    r.userDefined = v.userDefined;
                    this.settings.chordDiagrams.put((String) entry.getKey(), r);
                }
                this.settings.loadedInstrument = this.settings.instrument;
            }
        }
    }

    /**
     * Tries to move layout to a new column. In multi-column mode a column too wide to sit beside
     * the earlier ones ends the page: in the first column its rows are flushed to columns, in a
     * later one pendingBreak is set and its rows stay. Otherwise the cursor returns to the top,
     * rows move to columns and lineTop advances past this column. True is returned only in
     * multi-column mode, with a new empty row list starting at x 0.
     */
    public final boolean nextColumn() {
        if (AppFileTypes.multiColumn) {
            if (!(this.usedWidth <= this.settings.pageWidth - this.settings.marginRight - this.lineTop)) {
                if (this.lineGroups.size() == 1) {
                    this.columns.addAll(this.lines);
                    commitPendingChords();
                    return false;
                }
                this.pendingBreak = true;
                this.breakEndsPage = false;
                return false;
            }
        }
        this.cursorY = this.settings.flowLayout && this.mode != 0 ? 0.0f : this.settings.marginTop;
        // First-column rows were already placed at marginLeft, so only later columns, laid out
        // from x 0, need the lineTop shift.
        if (this.lineGroups.size() > 1) {
            int lineCount = this.lines.size();
            for (int jj = 0; jj < lineCount; jj++) {
                LayoutBlock breakResult = (LayoutBlock) this.lines.get(jj);
                if (this.settings.display.rtl) {
                    breakResult.setX(breakResult.getX() - this.lineTop + this.settings.marginLeft);
                    continue;
                }
                breakResult.translate(this.lineTop, 0.0f);
            }
        }
        // Example: lineTop 20, usedWidth 250 and columnGap 30 make the next column start at 300.
        this.lineTop = this.usedWidth + this.settings.columnGap + this.lineTop;
        this.usedWidth = 0.0f;
        commitPendingChords();
        this.columns.addAll(this.lines);
        if (AppFileTypes.multiColumn) {
            this.lineStartX = 0.0f;
            this.lineGroups.add(this.lines = new ArrayList());
            // A pending image from the old column is dropped when a new column starts.
            this.settings.pendingImage = null;
            this.settings.pendingImageStyle = null;
            return true;
        }
        return false;
    }

    /**
     * In right-to-left mode, mirrors a chord row to match its lyric row: tLay is the lyric row and
     * chLay the chord row, so chVec holds lyric spans and textVec chord spans. Each chord's
     * distance from the first lyric span becomes its distance back from sWidth, the lyric width.
     * If the first chord, now the rightmost, passes the right margin, it is pinned there and later
     * chords touching their right neighbour move left by twice 5 scaled pixels.
     */
    public final void alignChordRow(float sWidth, LayoutRow tLay, LayoutRow chLay) {
        ArrayList chVec = tLay.spans;
        chLay.offsetX = tLay.offsetX;
        ArrayList textVec = chLay.spans;
        int textVecLen = textVec.size();
        for (int i = 0; i < textVecLen; i++) {
            PositionedItem span = (PositionedItem) textVec.get(i);
            if (chVec.size() > 0) {
                // Example: sWidth 300, first lyric span at 20, a chord at 70 and lineStartX 20
                // give 300 - 50 + 20 = 270.
                span.x = sWidth - (span.x - ((PositionedItem) chVec.get(0)).x) + this.lineStartX;
            }
        }
        if (textVec.size() > 0) {
            PositionedItem last = (PositionedItem) textVec.get(0);
            float w = last.getWidth() + last.x + chLay.offsetX;
            float limit = this.settings.pageWidth - this.settings.marginRight;
            if (w > limit) {
                // When the lyric offset cannot absorb the overflow, both row offsets are reset to
                // 0.
                if (tLay.offsetX - (w - limit) <= 0.0f) {
                    tLay.offsetX = 0.0f;
                    chLay.offsetX = 0.0f;
                }
                last.x = limit - last.getWidth() - tLay.offsetX;
                float chSpacing = this.settings.scale * 5.0f;
                for (int idx2 = 1; idx2 < textVec.size(); idx2++) {
                    PositionedItem span2 = (PositionedItem) textVec.get(idx2);
                    if (span2.getWidth() + span2.x >= ((PositionedItem) textVec.get(idx2 - 1)).x - chSpacing) {
                        span2.x -= 2.0f * chSpacing;
                    }
                }
            }
        }
    }

    /**
     * Raises usedWidth to itemWidth while usedWidth is still below availableWidth; once wrapping
     * has set it to availableWidth it stays there. Example: usedWidth 100, availableWidth 400 and
     * item 150 give 150.
     */
    public final void updateUsedWidth(float itemWidth) {
        float currentWidth = this.usedWidth;
        if (currentWidth < this.availableWidth && itemWidth > currentWidth) {
            this.usedWidth = itemWidth;
        }
    }

    /**
     * Moves diagrams registered in a later column into the drawn list, skipping ones already
     * there, and merges their names into placedChords; both pending collections end empty.
     */
    public void commitPendingChords() {
        if (this.pendingChordList.size() > 0) {
            int pendingCount = this.pendingChordList.size();
            for (int i = 0; i < pendingCount; i++) {
                ChordDiagram r = (ChordDiagram) this.pendingChordList.get(i);
                if (!this.firstColumnChords.contains(r)) {
                    this.firstColumnChords.add(r);
                }
            }
            this.pendingChordList.clear();
        }
        if (this.pendingChords.size() > 0) {
            this.placedChords.putAll(this.pendingChords);
            this.pendingChords.clear();
        }
    }

    /**
     * Lays out a chord row aligned over lyricLine, then the lyric row. Chords are matched
     * in order against the chords list. Returns the next unmatched chord so the caller can
     * continue on the following wrapped part.
     */
    public final Chord layoutChordAndLyricLines(TextLine chordLine, TextLine lyricLine, ArrayList chords, Chord nChord) {
        // After filter 6, the chord line is walked token by token; each token's x comes from the
        // lyric text at the same column, or from space widths past the lyric's end, and is pushed
        // right to keep itemGap from the previous item.
        Chord nextChord;
        LayoutRow chLay;
        if (this.settings.display.chordsStyle.visible) {
            TextLine nLine = chordLine.transform(new SegmentFilter(6));
            int outerISt = DirectiveParser.skipWhitespace(0, nLine.getText());
            int outerS2Len = lyricLine.getText().length();
            ArrayList chVec = new ArrayList<>();
            float chHeight = nLine.lineHeight(this.settings.chordLineHeight, this.settings.chordLineSpacing, this.settings.chordPaint);
            nextChord = nChord;
            float maxH;
            while (true) {
                // maxH first holds the token's x offset; it is reset to 0 when the loop ends and
                // reused as the largest span y, which becomes the row's y.
                maxH = 0.0f;
                if (outerISt < 0) {
                    break;
                }
                int chTimeStart = DirectiveParser.findNextWhitespace(outerISt, nLine.getText());
                TextLine plainText;
                if (chTimeStart >= 0) {
                    plainText = nLine.subLine(outerISt, chTimeStart);
                } else {
                    plainText = nLine.subLine(outerISt, -1);
                }
                int chvEnd = plainText.getText().length();
                float startX = this.lineStartX;
                if (outerS2Len > outerISt) {
                    if (outerISt > 0) {
                        maxH = lyricLine.subLine(0, outerISt).measure(this.settings.textPaint);
                    }
                } else {
                    float plainWidth = lyricLine.measure(this.settings.textPaint);
                    TextSegment a = lyricLine.segmentAt(outerISt);
                    Paint pp = this.settings.textPaint;
                    Paint segmentPaint = a.textPaint;
                    if (segmentPaint != null) {
                        pp = segmentPaint;
                    }
                    maxH = plainWidth + pp.measureText(" ") * (outerISt - outerS2Len);
                }
                float cXPos = startX + maxH;
                if (chVec.size() > 0) {
                    PositionedItem last = (PositionedItem) ListUtils.getFromEnd(chVec, 1);
                    float minOP = last.getWidth() + last.x + this.itemGap;
                    if (cXPos <= minOP) {
                        cXPos = minOP;
                    }
                }
                String chName = plainText.getText();
                Chord tL = Chord.parse(this.settings.noteNaming, chName, true, this.settings.strictMatch);
                // Matched tokens become chord placements and take the next chord from the list;
                // other tokens are placed as text and may raise the row height above
                // chordLineHeight.
                if (nextChord != null && tL != null && tL.name.equals(nextChord.name)) {
                    if (markChordPositions) {
                        transposeChord(nextChord);
                    }
                    String tLine = plainText.getText();
                    if (!plainText.getText().equals(nextChord.name)) {
                        plainText = plainText.transform(new StringReplacer(tLine, nextChord, 1));
                    }
                    // Chords are placed at cursorY plus their height, which matches the cursor
                    // after advanceCursor below when the heights agree.
                    float cHeight = plainText.lineHeight(this.settings.chordLineHeight, this.settings.chordLineSpacing, this.settings.chordPaint);
                    if (plainText.getText().startsWith("*")) {
                        chVec.add(new ChordPlacement(plainText.subLine(1, -1), nextChord, cXPos, this.cursorY + cHeight, this.settings.chordPaint, this.settings.chordBackgroundPaint, this.chordSpacing, this.settings.scale));
                    } else {
                        chVec.add(new ChordPlacement(plainText, nextChord, cXPos, this.cursorY + cHeight, this.settings.chordPaint, this.settings.chordBackgroundPaint, this.chordSpacing, this.settings.scale));
                    }
                    registerChordDiagram(nextChord);
                    nextChord = chords.size() > 0 ? (Chord) chords.remove(0) : null;
                    outerISt = DirectiveParser.skipWhitespace(outerISt + chvEnd, nLine.getText());
                }
                else {
                    float textHeight = plainText.lineHeight(this.settings.textLineHeight, this.settings.textLineSpacing, this.settings.textPaint);
                    ArrayList vec = plainText.segments;
                    int vecLen = vec.size();
                    for (int i = 0; i < vecLen; i++) {
                        chVec.add(new PositionedItem((TextSegment) vec.get(i), cXPos, this.cursorY + textHeight, this.settings.textPaint));
                    }
                    if (textHeight > this.settings.chordLineHeight) {
                        chHeight = textHeight;
                    }
                    outerISt = DirectiveParser.skipWhitespace(outerISt + chvEnd, nLine.getText());
                }
            }
            if (chVec.size() > 0) {
                advanceCursor(chHeight);
                int chVecLen = chVec.size();
                for (int spanIndex = 0; spanIndex < chVecLen; spanIndex++) {
                    float spanY = ((PositionedItem) chVec.get(spanIndex)).y;
                    if (spanY > maxH) {
                        maxH = spanY;
                    }
                }
                chLay = new LayoutRow(chVec, maxH);
                chLay.height = chHeight;
                this.lines.add(chLay);
                if (this.settings.display.rtl && !this.settings.display.lyricsStyle.visible) {
                    chLay.offsetX = this.availableWidth - this.lineStartX - chLay.getWidth() + this.settings.marginLeft;
                }
                // usedWidth grows to the right edge of the last span, measured with chordPaint.
                if (this.usedWidth < this.availableWidth) {
                    PositionedItem last2 = (PositionedItem) ListUtils.getFromEnd(chLay.spans, 1);
                    float tWidth = last2.segment.measureWidth(this.settings.chordPaint) + last2.x;
                    if (tWidth > this.usedWidth) {
                        this.usedWidth = tWidth;
                    }
                }
            } else {
                chLay = null;
            }
        } else {
            nextChord = nChord;
            chLay = null;
        }
        // The lyric row follows, measured without hidden comments, and in right-to-left mode it is
        // offset to the right and its chord row mirrored to match.
        if (this.settings.display.lyricsStyle.visible) {
            TextLine s2s = filterComments(lyricLine);
            float tWidth2 = s2s.measure(this.settings.textPaint);
            updateUsedWidth(tWidth2);
            float tHeight = s2s.lineHeight(this.settings.textLineHeight, this.settings.textLineSpacing, this.settings.textPaint);
            advanceCursor(tHeight);
            LayoutRow s3s;
            if (lyricLine.hasComments()) {
                s3s = addRow(lyricLine, tHeight);
            }
            else {
                prepareImages(lyricLine);
                s3s = new LayoutRow(lyricLine, this.lineStartX, this.cursorY, this.settings.textPaint);
                this.lines.add(s3s);
            }
            s3s.height = tHeight;
            if (this.settings.display.rtl) {
                s3s.offsetX = this.availableWidth - this.lineStartX - tWidth2 + this.settings.marginLeft;
                if (this.settings.display.chordsStyle.visible && chLay != null) {
                    alignChordRow(tWidth2, s3s, chLay);
                }
            }
        }
        return nextChord;
    }

    /**
     * Builds one row for a chord-only line. Each token's x is the chordPaint width of the line
     * text before it, pushed right to keep itemGap from the previous item. Tokens matching the
     * next expected chord become chord placements and advance the list; other tokens are placed as
     * text. Returns the next unmatched chord, or nChord unchanged when chords are hidden.
     */
    public final Chord layoutChordRow(TextLine addMe, ArrayList chords, Chord nChord) {
        if (this.settings.display.chordsStyle.visible) {
            int tokenStart = DirectiveParser.skipWhitespace(0, addMe.getText());
            ArrayList chVec = new ArrayList<>();
            float chHeight = addMe.lineHeight(this.settings.chordLineHeight, this.settings.chordLineSpacing, this.settings.chordPaint);
            Chord nChord3 = nChord;
            while (tokenStart >= 0) {
                int tokenEnd = DirectiveParser.findNextWhitespace(tokenStart, addMe.getText());
                TextLine token;
                if (tokenEnd >= 0) {
                    token = addMe.subLine(tokenStart, tokenEnd);
                } else {
                    token = addMe.subLine(tokenStart, -1);
                }
                int tLen = token.getText().length();
                float startX = this.lineStartX;
                float cXPos = addMe.subLine(0, tokenStart).measure(this.settings.chordPaint) + startX;
                if (chVec.size() > 0) {
                    PositionedItem last = (PositionedItem) ListUtils.getFromEnd(chVec, 1);
                    float tLeft = last.getWidth() + last.x + this.itemGap;
                    if (cXPos <= tLeft) {
                        cXPos = tLeft;
                    }
                }
                String chName = token.getText();
                Chord tL = Chord.parse(this.settings.noteNaming, chName, true, this.settings.strictMatch);
                if (nChord3 != null && tL != null && tL.name.equals(nChord3.name)) {
                    if (markChordPositions) {
                        transposeChord(nChord3);
                    }
                    String chName2 = token.getText();
                    if (!token.getText().equals(nChord3.name)) {
                        token = token.transform(new StringReplacer(chName2, nChord3, 0));
                    }
                    float cHeight = token.lineHeight(this.settings.chordLineHeight, this.settings.chordLineSpacing, this.settings.chordPaint);
                    if (token.getText().startsWith("*")) {
                        chVec.add(new ChordPlacement(token.subLine(1, -1), nChord3, cXPos, cHeight + this.cursorY, this.settings.chordPaint, this.settings.chordBackgroundPaint, this.chordSpacing, this.settings.scale));
                    } else {
                        chVec.add(new ChordPlacement(token, nChord3, cXPos, cHeight + this.cursorY, this.settings.chordPaint, this.settings.chordBackgroundPaint, this.chordSpacing, this.settings.scale));
                    }
                    registerChordDiagram(nChord3);
                    nChord3 = chords.size() > 0 ? (Chord) chords.remove(0) : null;
                    tokenStart = DirectiveParser.skipWhitespace(tokenStart + tLen, addMe.getText());
                    continue;
                }
                float textHeight = token.lineHeight(this.settings.textLineHeight, this.settings.textLineSpacing, this.settings.textPaint);
                ArrayList segments = token.segments;
                int size = segments.size();
                for (int segIndex = 0; segIndex < size; segIndex++) {
                    chVec.add(new PositionedItem((TextSegment) segments.get(segIndex), cXPos, this.cursorY + textHeight, this.settings.textPaint));
                }
                if (textHeight > this.settings.chordLineHeight) {
                    chHeight = textHeight;
                }
                tokenStart = DirectiveParser.skipWhitespace(tokenStart + tLen, addMe.getText());
            }
            if (chVec.size() > 0) {
                advanceCursor(chHeight);
                float maxH = 0.0f;
                int chVecLen = chVec.size();
                for (int i = 0; i < chVecLen; i++) {
                    float f = ((PositionedItem) chVec.get(i)).y;
                    if (f > maxH) {
                        maxH = f;
                    }
                }
                LayoutRow tLay = new LayoutRow(chVec, maxH);
                tLay.height = chHeight;
                this.lines.add(tLay);
                if (this.settings.display.rtl) {
                    tLay.offsetX = this.availableWidth - this.lineStartX - tLay.getWidth() + this.settings.marginLeft;
                }
                if (this.usedWidth < this.availableWidth) {
                    PositionedItem last2 = (PositionedItem) ListUtils.getFromEnd(tLay.spans, 1);
                    float tWidth3 = last2.segment.measureWidth(this.settings.chordPaint) + last2.x;
                    if (tWidth3 > this.usedWidth) {
                        this.usedWidth = tWidth3;
                    }
                }
            }
            return nChord3;
        }
        return nChord;
    }

    /**
     * Returns the next line to lay out: a deferred chord tail first, then a carried lyric line,
     * then the source's next line. Returning a held line clears source.exhausted so the source is
     * not treated as finished while these remain.
     */
    public final TextLine nextLine(SongRenderer w) {
        TextLine nLine = this.deferredLine;
        if (nLine != null) {
            this.deferredLine = null;
            w.exhausted = false;
            return nLine;
        }
        TextLine nLine2 = this.carryLine;
        if (nLine2 != null) {
            this.carryLine = null;
            w.exhausted = false;
            return nLine2;
        }
        return w.nextLine();
    }

    /**
     * Loads each image segment's bitmap before a row is built from the line, calling loadDiagrams
     * first; segments already loaded or marked as failed are skipped.
     */
    public final void prepareImages(TextLine t) {
        if (imagesEnabled) {
            ArrayList vec = t.segments;
            int len = vec.size();
            for (int i = 0; i < len; i++) {
                TextSegment span = (TextSegment) vec.get(i);
                if (span instanceof ImageSegment) {
                    loadDiagrams();
                    ImageSegment iSpan = (ImageSegment) span;
                    if (iSpan.bitmap == null && !iSpan.loadFailed) {
                        iSpan.loadImage(this.settings.valueMap, this.availableWidth, this.pageBottom, this.source, this.settings, this.settings.textPaint);
                    }
                }
            }
        }
    }

    /** Releases what a page layout holds; engines without such state keep nothing. */
    public void dispose() {}
}
