/*
 * Holds a line of song text as an ordered list of styled segments and offers editing, slicing and
 * measuring that keep each character with its segment's style. Every method that changes the
 * segments ends with reindex, which recomputes the running end offsets and the per-character
 * segment lookup. subLine and transform return new lines. A transformed copy keeps a link to its
 * source line, and mapIndex follows those links to turn positions back into the first line's
 * positions. The width methods add up per-segment measurements, and breakRange uses them to find
 * how many characters fit in a width.
 */
package unnamed;

import android.graphics.Paint;

import java.util.ArrayList;

/**
 * One line of a text song as a run of styled segments (TextSegment). The line's text is the
 * segments' texts in order; charSegments and segmentEnds (rebuilt by reindex) map a character
 * index to its segment and give each segment's end offset in the line.
 */
public class TextLine {
    /**
     * Raw list; every reader casts its elements to TextSegment, so nothing else may be added.
     */
    public final ArrayList segments = new ArrayList();
    /**
     * Given to segments created here (the text constructor, insertText on an empty line) and
     * copied to lines made by subLine.
     */
    public float scale;
    /**
     * charSegments[pos] is the segment index of character pos, and its length is the total plus
     * one; e.g. texts "ab" and "c" give segmentEnds {2, 3} and charSegments {0, 0, 1, 1}.
     */
    public int[] charSegments = new int[0];
    public int[] segmentEnds = new int[0];
    /** More than one segment: the line carries its own styling runs. */
    public boolean hasSegments;
    /** A piece cut from a longer line (by subLine). */
    public boolean truncated;
    /** The wrapped rest of a line, after the first piece. */
    public boolean continuation;
    /** For a transformed copy, the line it was made from; mapIndex maps back into it. */
    public TextLine source;

    public TextLine(float scale) {
        this.scale = scale;
    }

    public TextLine(String text, float scale) {
        this.scale = scale;
        segments.add(new TextSegment(text, scale));
        reindex();
    }

    public TextLine(TextSegment segment) {
        this.scale = segment.scale;
        // Copied so the line does not share the caller's segment object.
        segments.add(segment.copy());
        reindex();
    }

    /**
     * Deep copy of the segments plus the truncated and continuation flags; source is not copied,
     * and hasSegments is recomputed by reindex.
     */
    public TextLine(TextLine other) {
        this.scale = other.scale;
        this.truncated = other.truncated;
        this.continuation = other.continuation;
        for (int i = 0; i < other.segments.size(); i++) {
            segments.add(((TextSegment) other.segments.get(i)).copy());
        }
        reindex();
    }

    public final String getText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < segments.size(); i++) {
            String text = ((TextSegment) segments.get(i)).getText();
            // A null segment text counts as empty.
            if (text != null) {
                sb.append(text);
            }
        }
        return sb.toString();
    }

    public final String text() {
        return getText();
    }

    public final int length() {
        // The full text is rebuilt on every call, so length costs one concatenation of all
        // segments.
        return getText().length();
    }

    public final int getLength() {
        return length();
    }

    public final boolean isEmpty() {
        return length() == 0;
    }

    public final boolean isBlank() {
        return getText().trim().length() == 0;
    }

    public final boolean isTruncated() {
        return truncated;
    }

    public final void add(TextSegment segment) {
        // Unlike the segment constructor, the segment is kept as given, not copied.
        segments.add(segment);
        reindex();
    }

    public final void addSegment(TextSegment segment) {
        add(segment);
    }

    public final boolean hasComments() {
        for (int i = 0; i < segments.size(); i++) {
            if (((TextSegment) segments.get(i)).comment) {
                return true;
            }
        }
        return false;
    }

    /** Rebuilds charSegments and segmentEnds from the segments' current texts. */
    public final void reindex() {
        int count = segments.size();
        segmentEnds = new int[count];
        int total = 0;
        for (int i = 0; i < count; i++) {
            String text = ((TextSegment) segments.get(i)).getText();
            total += text != null ? text.length() : 0;
            segmentEnds[i] = total;
        }
        // One extra slot so that the index one past the last character still names a segment.
        charSegments = new int[total + 1];
        int seg = 0;
        for (int pos = 0; pos <= total; pos++) {
            // Moves on once pos reaches the current segment's end, so a boundary character belongs
            // to the following segment and empty segments are skipped. The last segment is never
            // passed, so it owns the extra end slot even when it is empty.
            while (seg < count - 1 && pos >= segmentEnds[seg]) {
                seg++;
            }
            charSegments[pos] = seg;
        }
        // A line with zero or one segment reports no segments.
        hasSegments = count > 1;
    }

    /** After the segments were changed from outside: drops cached measures and reindexes. */
    public final void rebuild() {
        for (int i = 0; i < segments.size(); i++) {
            ((TextSegment) segments.get(i)).resetMeasures();
        }
        reindex();
    }

    public final void refresh() {
        rebuild();
    }

    public final void resetLayout() {
        rebuild();
    }

    /** Drops empty segments (one is kept so the line keeps a style) and reindexes. */
    public final void normalize() {
        // Walks backward so removals do not shift unvisited indices, and stops when one segment is
        // left even if it is empty; e.g. "", "x", "" becomes just "x".
        for (int i = segments.size() - 1; i >= 0 && segments.size() > 1; i--) {
            String text = ((TextSegment) segments.get(i)).getText();
            if (text == null || text.length() == 0) {
                segments.remove(i);
            }
        }
        reindex();
    }

    /** Called once a line is assembled: empty segments go and the index is built. */
    public final void finish() {
        normalize();
    }

    public final TextSegment segmentAt(int pos) {
        if (segments.size() == 0) {
            return null;
        }
        // Reindexes first, so the lookup matches the current texts even after direct segment
        // edits.
        reindex();
        // Negative positions map to slot 0 and positions past the end map to the last slot.
        int index = pos < 0 ? 0 : Math.min(pos, charSegments.length - 1);
        return (TextSegment) segments.get(charSegments[index]);
    }

    public final String substring(int start, int end) {
        return getText().substring(start, end);
    }

    /** The characters from start to end (end -1: to the end of the line), with their styles. */
    public final TextLine subLine(int start, int end) {
        int length = length();
        if (end < 0 || end > length) {
            end = length;
        }
        if (start < 0) {
            start = 0;
        }
        TextLine line = new TextLine(scale);
        // A piece that starts after 0 is both truncated and a continuation; a piece cut only at
        // the end is truncated but not a continuation.
        line.truncated = start > 0 || end < length;
        line.continuation = start > 0;
        int segStart = 0;
        for (int i = 0; i < segments.size(); i++) {
            TextSegment segment = (TextSegment) segments.get(i);
            String text = segment.getText() != null ? segment.getText() : "";
            int segEnd = segStart + text.length();
            int from = Math.max(start, segStart);
            int to = Math.min(end, segEnd);
            // Keeps segments that overlap the range, and also empty segments whose position lies
            // inside it, so segments without text keep their style in the piece.
            if (from < to || (text.length() == 0 && segStart >= start && segStart <= end)) {
                TextSegment piece = segment.copy();
                piece.setText(from < to ? text.substring(from - segStart, to - segStart) : "");
                line.segments.add(piece);
            }
            segStart = segEnd;
        }
        // When nothing was kept, e.g. an empty range with no empty segment inside it, an empty
        // copy of the last segment gives the piece a style.
        if (line.segments.size() == 0 && segments.size() > 0) {
            TextSegment piece = ((TextSegment) segments.get(segments.size() - 1)).copy();
            piece.setText("");
            line.segments.add(piece);
        }
        line.reindex();
        return line;
    }

    /** Inserts text at pos, into the segment holding pos (the last one at the end of the line). */
    public final void insertText(int pos, String text) {
        if (segments.size() == 0) {
            segments.add(new TextSegment(text, scale));
            reindex();
            return;
        }
        int segStart = 0;
        for (int i = 0; i < segments.size(); i++) {
            TextSegment segment = (TextSegment) segments.get(i);
            String current = segment.getText() != null ? segment.getText() : "";
            int segEnd = segStart + current.length();
            // A pos equal to a segment's end goes into that earlier segment, so text typed at a
            // boundary takes the style of the text before it; a pos past the line goes to the last
            // segment.
            if (pos <= segEnd || i == segments.size() - 1) {
                // Clamped inside the segment, so a negative pos inserts at its start.
                int offset = Math.max(0, Math.min(pos - segStart, current.length()));
                segment.setText(current.substring(0, offset) + text + current.substring(offset));
                break;
            }
            segStart = segEnd;
        }
        reindex();
    }

    public final void prependText(String text) {
        insertText(0, text);
    }

    public final void appendText(String text) {
        insertText(length(), text);
    }

    /** Removes the characters from start to end. */
    public final void removeRange(int start, int end) {
        int segStart = 0;
        for (int i = 0; i < segments.size(); i++) {
            TextSegment segment = (TextSegment) segments.get(i);
            String text = segment.getText() != null ? segment.getText() : "";
            int segEnd = segStart + text.length();
            // Each segment loses only its overlap with the range; segments left empty stay in the
            // list until normalize removes them.
            int from = Math.max(start, segStart);
            int to = Math.min(end, segEnd);
            if (from < to) {
                segment.setText(text.substring(0, from - segStart) + text.substring(to - segStart));
            }
            segStart = segEnd;
        }
        reindex();
    }

    public final void trimStart() {
        String text = getText();
        int i = 0;
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        if (i > 0) {
            removeRange(0, i);
        }
    }

    /**
     * Trailing whitespace is removed first so the end offset taken from the untrimmed text still
     * holds; trimStart then reads the text again.
     */
    public final void trimEdges() {
        String text = getText();
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        if (end < text.length()) {
            removeRange(end, text.length());
        }
        trimStart();
    }

    /** A copy whose segment texts went through the transformer; mapIndex maps back into this line. */
    public final TextLine transform(Transformer transformer) {
        // Works on a deep copy, so this line's segments are left unchanged.
        TextLine line = new TextLine(this);
        for (int i = 0; i < line.segments.size(); i++) {
            TextSegment segment = (TextSegment) line.segments.get(i);
            if (segment.getText() != null) {
                segment.setText(transformer.applyReplacement(segment.getText()));
            }
        }
        line.source = this;
        line.reindex();
        return line;
    }

    /**
     * Maps a character index of this (transformed) line to the index in the line it was made
     * from. The transforms only take characters out, so the texts are walked side by side and the
     * characters missing here are skipped over in the source.
     */
    public final int mapIndex(int index) {
        if (source == null) {
            return index;
        }
        String mine = getText();
        String original = source.getText();
        int i = 0;
        int j = 0;
        // e.g. this text "ac" made from "abc": for index 2 the walk matches 'a', skips 'b',
        // matches 'c' and returns 3.
        while (i < index && j < original.length()) {
            if (i < mine.length() && mine.charAt(i) == original.charAt(j)) {
                i++;
            }
            j++;
        }
        // Recurses so that a copy of a transformed copy still maps to the first line.
        return source.mapIndex(j);
    }

    public final float measure(Paint paint) {
        float width = 0.0F;
        for (int i = 0; i < segments.size(); i++) {
            width += ((TextSegment) segments.get(i)).measureWidth(paint);
        }
        return width;
    }

    public final float measureWidth(Paint paint) {
        return measure(paint);
    }

    /** Width of the characters from start to end, after the transformer when one is given. */
    public final float measureRange(int start, int end, Paint paint, Transformer transformer) {
        TextLine range = subLine(start, end);
        return (transformer != null ? range.transform(transformer) : range).measure(paint);
    }

    /**
     * How many characters from start (up to end) fit into maxWidth, each segment measured with
     * its own style. With a transformer the count is of the transformed text.
     */
    public final int breakRange(int start, int end, float maxWidth, Paint paint, Transformer transformer) {
        TextLine range = subLine(start, end);
        if (transformer != null) {
            range = range.transform(transformer);
        }
        int count = 0;
        float remaining = maxWidth;
        for (int i = 0; i < range.segments.size(); i++) {
            TextSegment segment = (TextSegment) range.segments.get(i);
            String text = segment.getText();
            if (text == null || text.length() == 0) {
                continue;
            }
            float width = segment.measureWidth(paint);
            // Segments that fit are taken whole. The first segment that does not fit is broken by
            // character with its own paint, and the segments after it are not counted. E.g. with
            // maxWidth 100 and widths 60 and 80, the second segment is broken within the 40 that
            // remain.
            if (width <= remaining) {
                remaining -= width;
                count += text.length();
                continue;
            }
            Paint segmentPaint = segment.textPaint != null ? segment.textPaint : paint;
            return count + segmentPaint.breakText(text, true, remaining, null);
        }
        return count;
    }

    /** Tallest segment height. */
    public final float measureHeight(Paint paint) {
        float height = 0.0F;
        for (int i = 0; i < segments.size(); i++) {
            height = Math.max(height, ((TextSegment) segments.get(i)).measureHeight(paint));
        }
        return height;
    }

    /**
     * Height this line takes: the tallest segment plus the gap below it, at least the given line
     * height (as a block's measureHeight(minimum, offset, paint)).
     */
    public final float lineHeight(float lineHeight, float spacing, Paint paint) {
        // e.g. a tallest segment of 14 plus spacing 4 gives 18, but a line height of 20 wins.
        return Math.max(lineHeight, measureHeight(paint) + spacing);
    }
}
