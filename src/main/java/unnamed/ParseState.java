/*
 * Shared, mutable cursor state that the parser advances as it reads. end is exclusive, and callers
 * must check atEnd before calling current, because current reads chars[pos] without checking
 * bounds.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The markup parser's place in one line (HtmlParser): the characters and the read position, the
 * text collected for the next segment, the open tags, and the segments made so far (output).
 */
public final class ParseState {
    public char[] chars;
    public int pos;
    public int end;
    public StringBuilder text;
    public StringBuilder plain;
    public Stack<TextSegment> tagStack;
    public ArrayList output;
    /** Inside a "[...]" span, and whether it was opened as "[*" (keeping the enclosing style). */
    public boolean inBracket;
    public boolean starBracket;

    /**
     * True once pos reaches or passes end, which is exclusive.
     */
    public final boolean atEnd() {
        return pos >= end;
    }

    public final char current() {
        return chars[pos];
    }
}
