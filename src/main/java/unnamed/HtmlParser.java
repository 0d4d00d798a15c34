/*
 * Converts one line of tag markup into a TextLine of styled TextSegment runs, with ImageSegment
 * entries for img tags and comment segments for {ci:}, {highlight:} and {comment_italic:} markers.
 * fromHtml first decides whether the line needs parsing at all, then walks it one character at a
 * time, keeping all progress in a ParseState: pending text, a stack of open styles and two bracket
 * flags. On each '<' it calls parseTag, which expects state.pos just after the '<' and moves that
 * same position while reading the tag and its attributes. Finished segments go straight into the
 * TextLine, because ParseState.output is its segment list, and a nested tag usually starts from
 * copy() of the entry on top of the stack. trimTrailing strips trailing whitespace and control
 * characters from the result.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

/**
 * Holds only static members and, being abstract, is never instantiated itself; the two parsing
 * methods share state solely through the ParseState passed between them.
 */
public abstract class HtmlParser {
    /**
     * Names fromHtml looks for right after a '<' to decide whether full parsing is needed. Only a
     * prefix is compared, so any tag name starting with one of these, such as "strong" through
     * "s", also triggers full parsing. parseTag itself accepts any tag name; names not listed get
     * no built-in style but still take attributes.
     */
    public static final String[] SUPPORTED_TAGS = {"span", "b", "big", "emp", "i", "s", "sub", "sup", "small", "tt", "u", "img"};

    /**
     * Reports whether str occurs in state.chars starting at index. The match must end before
     * state.end with at least one character after it, otherwise false is returned even when the
     * characters match. Used to check the rest of a {highlight: or {comment_italic: marker once
     * its first two letters are known.
     */
    public static boolean matchesAt(ParseState state, String str, int index) {
        int len = str.length();
        if (index + len < state.end) {
            for (int i = 0; i < len; i++) {
                if (state.chars[index + i] != str.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Turns one line of markup into a TextLine of styled segments at baseSize. A line with no
     * supported tag and no {ci:, {highlight: or {comment_italic: marker, or one containing an svg
     * tag, is returned as a single span with trailing whitespace and control characters removed.
     */
    public static TextLine fromHtml(String html, float baseSize) {
        // baseSize is both the TextLine's size and the size of every segment created here without
        // an enclosing style.
        TextLine result = new TextLine(baseSize);
        int length = html.length();
        // hasMarkup chooses between the fast path, which returns the whole line as one segment,
        // and the full character-by-character parse below.
        boolean hasMarkup = false;
        int lt = html.indexOf(60);
        // look for one of the supported tags right after a '<'
        while (lt >= 0 && !hasMarkup) {
            for (int i = 0; i < SUPPORTED_TAGS.length && !hasMarkup; i++) {
                String tagName = SUPPORTED_TAGS[i];
                int nameStart = lt + 1;
                int len = tagName.length();
                // The bound keeps charAt inside the string and also requires one more character
                // after the name, so "<b" at the very end of the line does not count as markup.
                if (nameStart + len < length) {
                    int j = 0;
                    while (true) {
                        if (j >= len) {
                            hasMarkup = true;
                            break;
                        }
                        if (html.charAt(nameStart + j) != tagName.charAt(j)) {
                            break;
                        }
                        j++;
                    }
                }
            }
            if (!hasMarkup) {
                // The next '<' is tried only after every listed tag failed at this one.
                lt = html.indexOf(60, lt + 1);
            }
        }
        if (!hasMarkup) {
            // otherwise look for an inline {ci:...}, {highlight:...} or {comment_italic:...} marker
            int tag = html.indexOf(123);
            while (tag >= 0) {
                // Three characters must follow the '{' so charAt(tag + 3) stays in range;
                // startsWith checks the longer suffixes and returns false itself if the string
                // ends too soon.
                if (tag + 3 < length) {
                    char first = html.charAt(tag + 1);
                    char second = html.charAt(tag + 2);
                    if ((first == 'c' && second == 'i' && html.charAt(tag + 3) == ':') || ((first == 'h' && second == 'i' && html.startsWith("ghlight:", tag + 3)) || (first == 'c' && second == 'o' && html.startsWith("mment_italic:", tag + 3)))) {
                        hasMarkup = true;
                        break;
                    }
                }
                tag = html.indexOf(123, tag + 1);
            }
        }
        // An svg tag, opening or closing, forces the single-segment path even when other markup is
        // present, so the whole line, tags included, becomes one segment changed only by
        // trimTrailing.
        if (!hasMarkup || html.contains("<svg") || html.contains("</svg")) {
            result.add(new TextSegment(trimTrailing(html), baseSize));
            return result;
        }
        char[] chars = html.toCharArray();
        // All parse progress lives in ps so that parseTag can read and move the same position,
        // pending text and style stack. Because output is result.segments itself, every segment
        // added by either method lands directly in the returned TextLine.
        ParseState ps = new ParseState();
        ps.text = new StringBuilder();
        ps.tagStack = new Stack<>();
        ps.inBracket = false;
        ps.starBracket = false;
        ps.pos = 0;
        ps.chars = chars;
        ps.end = chars.length;
        // plain receives the '<' or '{' of a tag or marker that failed to parse; it is kept apart
        // from text, which is what feeds the segments.
        ps.plain = new StringBuilder(ps.end);
        ps.output = result.segments;
        // Each pass handles the character at ps.pos and most branches end at the shared ps.pos++
        // at the bottom; branches that have already placed ps.pos on the next character to read
        // use continue to skip that increment.
        while (ps.pos < ps.end) {
            char c = ps.current();
            // A '<' needs one more character to start a tag; a lone '<' at the very end falls
            // through to the last branch and is kept as text. parseTag starts on the character
            // after '<' and, on success, usually leaves ps.pos on the closing '>', which the
            // bottom increment steps past.
            if (c == '<' && ps.pos + 1 < ps.end) {
                ps.pos++;
                int afterOpen = ps.pos;
                // On failure ps.pos returns to just after the '<', so whatever parseTag read is
                // scanned again as ordinary characters, while the '<' itself goes into plain
                // rather than text.
                if (!parseTag(ps, baseSize)) {
                    ps.pos = afterOpen;
                    ps.plain.append(c);
                    continue;
                }
                // parseTag can return true with leftover attribute text in the buffer: for "<span
                // foo>" the unknown bare name "foo" is still in text, and clearing it here keeps
                // it out of the next segment.
                ps.text.setLength(0);
            } else if (c == '[') {
                // A '[' is acted on only when a character follows it; a '[' that ends the line
                // adds nothing to text and the bottom increment moves past it.
                if (ps.pos + 1 < ps.end) {
                    ps.pos++;
                    ps.inBracket = true;
                    // starBracket is set when the character right after '[' is '*'. It decides
                    // whether the bracket span starts from the enclosing style and whether tags
                    // and markers inside the bracket open styles of their own or write into the
                    // bracket span itself.
                    ps.starBracket = ps.current() == '*';
                    TextSegment bracketSpan;
                    // Before the bracket span is opened, pending text is flushed as its own
                    // segment in the current style, so text before the '[' keeps its formatting;
                    // an empty flush is not added.
                    if (ps.tagStack.size() > 0) {
                        TextSegment previous = ps.tagStack.peek().copy();
                        previous.setText(ps.text.toString());
                        if (previous.getText().length() > 0) {
                            ps.output.add(previous);
                        }
                        // Only a star bracket copies the current style. A plain bracket inside a
                        // tag still gets a fresh TextSegment at baseSize.
                        if (ps.starBracket) {
                            bracketSpan = previous.copy();
                            bracketSpan.setText("");
                        } else {
                            bracketSpan = new TextSegment(baseSize);
                        }
                    } else {
                        // With nothing open, both the bracket span and the flushed text use
                        // baseSize.
                        bracketSpan = new TextSegment(baseSize);
                        String pending = ps.text.toString();
                        if (pending.length() > 0) {
                            ps.output.add(new TextSegment(pending, baseSize));
                        }
                    }
                    // enabled marks this stack entry as a bracket span; when a ']' later pops back
                    // to it, its enabled flag restores inBracket.
                    bracketSpan.enabled = true;
                    ps.text.setLength(0);
                    ps.tagStack.add(bracketSpan);
                    // The '[' itself stays in the text, so a closed bracket's segment reads with
                    // both brackets, for example "[Am]".
                    ps.text.append(c);
                    // If a tag starts right after '[', continue skips the bottom increment so the
                    // '<' is parsed as a tag on the next pass; otherwise that character, for
                    // example the '*' of "[*", is added now and the increment moves past it.
                    if (ps.current() == '<') {
                        continue;
                    }
                    ps.text.append(ps.current());
                }
            } else if (c == ']') {
                // The ']' is appended before the bracket check, so outside a bracket it simply
                // stays as ordinary text.
                ps.text.append(c);
                if (ps.inBracket) {
                    ps.inBracket = false;
                    if (ps.text.length() > 0) {
                        String bracketText = ps.text.toString();
                        if (bracketText.length() > 0) {
                            // The collected text, from '[' through ']', is added to the bracket
                            // span, which is then popped. For "[Am]" the span is pushed at '[',
                            // text collects "[Am]", and one segment with that text is output here.
                            ps.tagStack.peek().appendText(bracketText);
                            TextSegment closed = ps.tagStack.pop();
                            // Inside a plain bracket, parseTag pushes the bracket span itself a
                            // second time for each tag, and that tag's closing can already pop and
                            // output the same object; comparing with
                            // ListUtils.getFromEnd(ps.output, 1) by identity keeps it from being
                            // added again.
                            if (ps.output.size() == 0 || ListUtils.getFromEnd(ps.output, 1) != closed) {
                                ps.output.add(closed);
                            }
                            ps.text.setLength(0);
                        } else {
                            ps.tagStack.pop();
                        }
                    } else {
                        ps.tagStack.pop();
                    }
                    // After closing a nested bracket, bracket mode resumes if the entry now on top
                    // is itself a bracket span.
                    if (ps.tagStack.size() > 0) {
                        ps.inBracket = ps.tagStack.peek().enabled;
                    }
                    ps.text.setLength(0);
                }
            } else if (c == '{') {
                int start = ps.pos;
                // A '{' is a marker candidate only when three more characters follow and the
                // character before it is not '%', so "%{ci:x}" stays literal; a '{' at the start
                // of the line is treated as if a space came before it.
                if (start + 1 < ps.end && (start > 0 ? ps.chars[start - 1] : ' ') != '%' && start + 3 < ps.end) {
                    char first = ps.chars[start + 1];
                    char second = ps.chars[start + 2];
                    // The same three-way name test as the fast-path scan, run on the char array;
                    // ps.pos + 3 equals start + 3 here.
                    if ((first == 'c' && second == 'i' && ps.chars[start + 3] == ':') || (first == 'h' && second == 'i' && matchesAt(ps, "ghlight:", start + 3)) || (first == 'c' && second == 'o' && matchesAt(ps, "mment_italic:", ps.pos + 3))) {
                        int markerStart = ++ps.pos;
                        if (ps.atEnd()) {
                            ps.pos = markerStart;
                            ps.plain.append(c);
                            continue;
                        }
                        char ch = ps.current();
                        // Pending text is flushed before the marker: into the bracket span inside
                        // a plain bracket, as a copy of the top style when a tag or star bracket
                        // is open, or as a baseSize segment. The copy is added even when text is
                        // empty; the final sweep removes empty segments unless keepEmpty is set on
                        // them.
                        if (ps.inBracket && !ps.starBracket) {
                            ps.tagStack.peek().appendText(ps.text.toString());
                        } else if (ps.tagStack.size() > 0) {
                            TextSegment copy = ps.tagStack.peek().copy();
                            copy.setText(ps.text.toString());
                            ps.output.add(copy);
                        } else if (ps.text.length() > 0) {
                            ps.output.add(new TextSegment(ps.text.toString(), baseSize));
                        }
                        ps.text.setLength(0);
                        // Skips the marker name, already checked, up to ':' and then past it.
                        // Leading spaces of the body are skipped next, but spaces before the '}'
                        // stay, so "{ci: Am7 }" gives "Am7 ".
                        while (!ps.atEnd() && ps.current() != ':') {
                            ps.pos++;
                        }
                        ps.pos++;
                        while (!ps.atEnd() && Character.isSpaceChar(ps.current())) {
                            ps.pos++;
                        }
                        if (!ps.atEnd()) {
                            ch = ps.current();
                        }
                        // The body runs to the first '}', so a '{', '<' or '[' inside it is taken
                        // literally and never parsed.
                        while (!ps.atEnd() && ps.current() != '}') {
                            ps.text.append(ch);
                            ps.pos++;
                            if (!ps.atEnd()) {
                                ch = ps.current();
                            }
                        }
                        // Without a closing '}' the marker is abandoned: parsing resumes right
                        // after the '{', so the name and body are scanned again as ordinary text,
                        // while the text flushed above stays flushed and the '{' goes into plain.
                        if (ps.atEnd()) {
                            ps.pos = markerStart;
                            ps.plain.append(c);
                            continue;
                        }
                        // The marker becomes its own comment span whose tag and text both hold
                        // the body. For example "{ci: Am7}" gives tag "Am7". keepEmpty keeps it
                        // even when the body is empty.
                        TextSegment marker = new TextSegment(baseSize);
                        marker.tag = ps.text.toString();
                        marker.setText(marker.tag);
                        marker.keepEmpty = true;
                        marker.comment = true;
                        ps.text.setLength(0);
                        ps.output.add(marker);
                        // This skips the '}'. continue then bypasses the shared increment at the
                        // bottom, so the next character is read on the next pass.
                        ps.pos++;
                        ps.text.setLength(0);
                        continue;
                    } else {
                        // A '{' followed by any other name, such as "{x:", is ordinary text.
                        ps.text.append(c);
                    }
                } else {
                    // A '{' too near the end of the line or preceded by '%' is ordinary text as
                    // well.
                    ps.text.append(c);
                }
            } else {
                ps.text.append(c);
            }
            ps.pos++;
        }
        // Text left after the last character becomes a final segment in the style on top of the
        // stack, so a tag that is never closed still styles the rest of the line.
        if (ps.text.length() > 0) {
            if (ps.tagStack.size() > 0) {
                TextSegment rest = ps.tagStack.peek().copy();
                rest.setText(ps.text.toString());
                if (rest.getText().length() > 0) {
                    result.segments.add(rest);
                }
            } else {
                result.segments.add(new TextSegment(ps.text.toString(), baseSize));
            }
        }
        // Only the final segment is trimmed, and this happens before the sweep, so a final segment
        // made only of whitespace becomes empty and is removed as well.
        if (result.segments.size() > 0) {
            ((TextSegment) ListUtils.getFromEnd(result.segments, 1)).setText(trimTrailing(((TextSegment) ListUtils.getFromEnd(result.segments, 1)).getText()));
            for (int segIndex = 0; segIndex < result.segments.size(); segIndex++) {
                TextSegment segment = (TextSegment) result.segments.get(segIndex);
                // Empty segments are removed unless marked keepEmpty or an image. segIndex-- compensates
                // for the shift after remove so no element is skipped.
                if (!segment.keepEmpty && !(segment instanceof ImageSegment) && segment.getText().length() == 0) {
                    result.segments.remove(segIndex);
                    segIndex--;
                }
            }
            // finish() runs only on this path, when at least one segment survived; the fallback
            // below adds its segment without calling it.
            result.finish();
            return result;
        }
        // Reached when every segment was dropped, for example a line such as "<b></b>" with
        // nothing between the tags; the whole line, tags included, is then returned as one trimmed
        // segment.
        result.add(new TextSegment(trimTrailing(html), baseSize));
        return result;
    }

    /**
     * Parses one tag starting at state.pos, which fromHtml places just after the '<'. Returns
     * true, normally with state.pos on the '>', once a closing tag has popped its style or an
     * opening tag has pushed a new one; returns false when the line ends inside the tag, a closing
     * tag does not match or an attribute cannot be read, and fromHtml then rescans from after the
     * '<'. Flushed text and pushed spans are not undone on a false return. originalSize is the
     * size for spans and images created with nothing open.
     */
    public static boolean parseTag(ParseState state, float originalSize) {
        int end = state.end;
        boolean atEnd = state.atEnd();
        Stack<TextSegment> tagStack = state.tagStack;
        StringBuilder text = state.text;
        boolean handled = false;
        if (!atEnd) {
            char ch = state.current();
            // A '/' opens a closing tag only when another character follows; otherwise it falls
            // through and is read as the first character of an opening tag name.
            if (ch == '/') {
                int pos = state.pos;
                if (pos + 1 < end) {
                    state.pos = pos + 1;
                    StringBuilder sb = new StringBuilder();
                    while (state.pos < end && state.current() != '>') {
                        sb.append(state.current());
                        state.pos++;
                    }
                    // No '>' before the end of the line, so this is not a tag.
                    if (state.atEnd()) {
                        return false;
                    }
                    String closingTag = sb.toString();
                    // Inside a plain bracket any closing name is accepted and pops whatever is on
                    // top. Elsewhere the name must equal the top entry's tag exactly, so
                    // "<b><i>x</b>" fails at "</b>" because "i" is on top, and that text is
                    // rescanned as plain characters.
                    if (tagStack.size() > 0 && (state.inBracket && !state.starBracket || tagStack.peek().tag.equals(closingTag))) {
                        // Pending text takes the style being closed: it is appended to the top
                        // entry, which is popped and output; with no pending text the entry is
                        // popped without producing a segment.
                        if (text.length() > 0) {
                            tagStack.peek().appendText(text.toString());
                            state.output.add((TextSegment) tagStack.pop());
                        } else {
                            tagStack.pop();
                        }
                        text.setLength(0);
                        return true;
                    }
                    return false;
                }
            }
            // Pending text before an opening tag is flushed in the surrounding style: appended to
            // the bracket span inside a plain bracket, emitted as a copy of the top style (even
            // when empty) when something is open, or as an originalSize segment when it is not
            // empty.
            if (state.inBracket && !state.starBracket) {
                tagStack.peek().appendText(text.toString());
            } else if (tagStack.size() > 0) {
                TextSegment segment = tagStack.peek().copy();
                segment.setText(text.toString());
                state.output.add(segment);
            } else if (text.length() > 0) {
                state.output.add(new TextSegment(text.toString(), originalSize));
            }
            text.setLength(0);
            // Reads the tag name up to the first space or '>'; if the line ends inside the name,
            // the method falls through to return false.
            while (!state.atEnd() && !Character.isSpaceChar(state.current()) && state.current() != '>') {
                text.append(ch);
                state.pos++;
                if (!state.atEnd()) {
                    ch = state.current();
                }
            }
            if (!state.atEnd()) {
                TextSegment span;
                // Inside a plain bracket no copy is made: the bracket span itself is restyled and
                // pushed a second time below, so styles from tags inside the brackets apply to the
                // whole bracket text, and the tag's closing pops only that second reference.
                if (state.inBracket && !state.starBracket) {
                    span = tagStack.peek();
                } else if (tagStack.size() > 0) {
                    span = (TextSegment) tagStack.peek().copy();
                } else {
                    span = new TextSegment(originalSize);
                }
                // tag is what a later closing tag is compared against; in the in-place bracket
                // case this overwrites the bracket span's own tag.
                span.tag = text.toString();
                // spanScale is the span's own base size. Point sizes and line widths below
                // scale from it, not from the parser argument.
                float spanScale = span.scale;
                text.setLength(0);
                // Built-in styles per tag name; any name without a case here, such as span, gets
                // no built-in style but still collects attributes below.
                switch (span.tag) {
                    case "b":
                        span.setFontWeight(FontWeight.Bold);
                        break;
                    case "i":
                    case "emp":
                        span.setFontStyle(FontStyle.Italic);
                        break;
                    case "s":
                        span.setStrikethrough(true);
                        break;
                    case "u":
                        span.setUnderlineStyle(UnderlineStyle.Single);
                        break;
                    case "tt":
                        span.setFontFamily("monospace");
                        break;
                    case "big":
                        span.setSizeScale(1.25F);
                        break;
                    case "img": {
                        // An image is not pushed on the stack; it is added to the output at once,
                        // after the text flushed above and before whatever follows the tag.
                        ImageSegment image = new ImageSegment(originalSize);
                        state.output.add(image);
                        attributes:
                        {
                            // Attribute loop for img: break attributes leaves without setting
                            // handled, so the method returns false, while break tagEnd, reaching
                            // '>' or running to the end of the line sets handled to true. "<img>"
                            // with no attributes returns true straight away.
                            if (!state.atEnd()) {
                                if (state.current() != '>') {
                                    state.pos++;
                                    tagEnd:
                                    while (!state.atEnd() && state.current() != '>') {
                                        text.setLength(0);
                                        while (!state.atEnd() && Character.isSpaceChar(state.current())) {
                                            state.pos++;
                                        }
                                        if (state.atEnd()) {
                                            break attributes;
                                        }
                                        // The attribute name ends at '=' or a space; a '>' inside
                                        // a name ends the tag, and a name followed by a space
                                        // instead of '=' makes the tag fail.
                                        while (!state.atEnd() && state.current() != '=' && !Character.isSpaceChar(state.current())) {
                                            if (state.current() == '>') {
                                                break tagEnd;
                                            }
                                            text.append(state.current());
                                            state.pos++;
                                        }
                                        if (state.atEnd() || state.current() != '=') {
                                            break attributes;
                                        }
                                        String name = text.toString();
                                        text.setLength(0);
                                        state.pos++;
                                        while (!state.atEnd() && Character.isSpaceChar(state.current())) {
                                            state.pos++;
                                        }
                                        if (state.atEnd()) {
                                            break attributes;
                                        }
                                        // Unquoted values end at a space or '>'. Quoted values
                                        // start after either quote character and end at the next
                                        // quote of either kind, which is then skipped; src="a.png"
                                        // gives a.png.
                                        if (state.current() != '\"' && state.current() != '\'') {
                                            while (!state.atEnd() && !Character.isSpaceChar(state.current()) && state.current() != '>') {
                                                text.append(state.current());
                                                state.pos++;
                                            }
                                        } else {
                                            state.pos++;
                                            while (!state.atEnd() && state.current() != '\"' && state.current() != '\'') {
                                                text.append(state.current());
                                                state.pos++;
                                            }
                                            if (!state.atEnd()) {
                                                state.pos++;
                                            }
                                        }
                                        // Unlike span attributes, img values keep their original
                                        // case.
                                        String value = text.toString();
                                        text.setLength(0);
                                        try {
                                            // Length attributes are parsed by LengthParser with
                                            // DimensionUnit.pt passed in; a ParseFailureException
                                            // leaves that field as it was and the loop moves on to
                                            // the next attribute.
                                            switch (name) {
                                                case "height":
                                                    image.spec.height = LengthParser.parse(value, DimensionUnit.pt);
                                                    break;
                                                case "h":
                                                    image.spec.h = LengthParser.parse(value, DimensionUnit.pt);
                                                    break;
                                                case "w":
                                                    image.spec.w = LengthParser.parse(value, DimensionUnit.pt);
                                                    break;
                                                case "dx":
                                                    image.spec.dx = LengthParser.parse(value, DimensionUnit.pt);
                                                    break;
                                                case "dy":
                                                    image.spec.dy = LengthParser.parse(value, DimensionUnit.pt);
                                                    break;
                                                case "id":
                                                    image.spec.id = value;
                                                    break;
                                                case "src":
                                                    image.spec.src = value;
                                                    break;
                                                // align is stored as a number: "left" gives 0,
                                                // "right" gives 2, and every other value, including
                                                // "center" or a typo, gives 1.
                                                case "align":
                                                    if (value.equals("left")) {
                                                        image.spec.align = 0;
                                                    } else if (value.equals("right")) {
                                                        image.spec.align = 2;
                                                    } else {
                                                        image.spec.align = 1;
                                                    }
                                                    break;
                                                case "chord":
                                                    image.spec.chord = value;
                                                    break;
                                                case "scale":
                                                    // scale takes one number for both axes or "x,y". For
                                                    // "2," String.split drops the trailing empty piece,
                                                    // leaving one piece, so both axes get 2; pieces
                                                    // after the second are ignored.
                                                    if (value.contains(",")) {
                                                        String[] scales = value.split(",");
                                                        if (scales.length > 1) {
                                                            image.spec.scaleX = AppUtils.parseFloat(scales[0]);
                                                            image.spec.scaleY = AppUtils.parseFloat(scales[1]);
                                                        } else {
                                                            image.spec.scaleX = image.spec.scaleY = AppUtils.parseFloat(scales[0]);
                                                        }
                                                    } else {
                                                        image.spec.scaleX = image.spec.scaleY = AppUtils.parseFloat(value);
                                                    }
                                                    break;
                                                case "width":
                                                    image.spec.width = LengthParser.parse(value, DimensionUnit.pt);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } catch (ParseFailureException e) {
                                            // an unparsable length leaves the attribute unset
                                        }
                                    }
                                }
                                handled = true;
                            }
                        }
                        // Every exit from the img case reaches this, so the spec is resolved
                        // whether or not all attributes were read.
                        if (image.spec.needsResolve()) {
                            image.spec.resolve();
                        }
                        return handled;
                    }
                    case "sub":
                        // sub and sup share the 0.8 size scale and differ only in the sign of the
                        // height scale, -0.3 for sub and 0.3 for sup.
                        span.setSizeScale(0.8F);
                        span.setHeightScale(-0.3F);
                        break;
                    case "sup":
                        span.setSizeScale(0.8F);
                        span.setHeightScale(0.3F);
                        break;
                    case "small":
                        span.setSizeScale(0.8F);
                        break;
                    default:
                        break;
                }
                // The span is pushed before its attributes are read, so the attributes below
                // modify the pushed entry, and it stays pushed even if a later attribute makes the
                // method return false.
                tagStack.add(span);
                if (!state.atEnd()) {
                    if (state.current() == '>') {
                        return true;
                    }
                    // Steps over the space that ended the tag name.
                    state.pos++;
                    while (!state.atEnd() && state.current() != '>') {
                        text.setLength(0);
                        while (!state.atEnd() && Character.isSpaceChar(state.current())) {
                            state.pos++;
                        }
                        if (state.atEnd()) {
                            return handled;
                        }
                        String value;
                        boolean flagOnly;
                        // Reads one attribute name. A name that runs straight into '>' is accepted
                        // only as a bare strikethrough; any other such name is ignored and the tag
                        // ends successfully, as in "<span foo>".
                        while (true) {
                            if (state.atEnd() || state.current() == '=' || Character.isSpaceChar(state.current())) {
                                flagOnly = false;
                                value = "";
                                break;
                            }
                            if (state.current() != '>') {
                                text.append(state.current());
                                state.pos++;
                                continue;
                            }
                            if (!text.toString().equals("strikethrough")) {
                                return true;
                            }
                            value = "true";
                            flagOnly = true;
                            break;
                        }
                        // The line ending right after a name fails the tag, and so does a name
                        // followed by a space instead of '=' unless it is strikethrough.
                        if (state.atEnd()) {
                            return handled;
                        }
                        // a bare "strikethrough" attribute needs no value
                        if (state.current() != '=') {
                            if (!text.toString().equals("strikethrough")) {
                                return handled;
                            }
                            value = "true";
                            flagOnly = true;
                        }
                        String name = text.toString();
                        text.setLength(0);
                        // Without flagOnly, the '=' and following spaces are skipped and the value
                        // is read unquoted or quoted exactly as for img; a line ending right after
                        // '=' fails the tag.
                        if (!flagOnly) {
                            state.pos++;
                            while (!state.atEnd() && Character.isSpaceChar(state.current())) {
                                state.pos++;
                            }
                            if (state.atEnd()) {
                                return false;
                            }
                            if (state.current() != '\"' && state.current() != '\'') {
                                while (!state.atEnd() && !Character.isSpaceChar(state.current()) && state.current() != '>') {
                                    text.append(state.current());
                                    state.pos++;
                                }
                            } else {
                                state.pos++;
                                while (!state.atEnd() && state.current() != '\"' && state.current() != '\'') {
                                    text.append(state.current());
                                    state.pos++;
                                }
                                if (!state.atEnd()) {
                                    state.pos++;
                                }
                            }
                            // Every span value except href is lowercased with Locale.US, so the
                            // comparisons below see lowercase and "#FF0000" reaches
                            // Color.parseColor as "#ff0000".
                            value = name.equals("href") ? text.toString() : text.toString().toLowerCase(Locale.US);
                        }
                        switch (name) {
                            case "stretch":
                            case "font_stretch": {
                                // Only a fontKeywords entry that is a FontStretch is used; paint
                                // and measures are reset only when the stretch actually changes.
                                Object fontStretch = TextSegment.fontKeywords.get(value);
                                if (fontStretch instanceof FontStretch) {
                                    FontStretch stretch = (FontStretch) fontStretch;
                                    if (stretch != span.fontStretch) {
                                        span.fontStretch = stretch;
                                        span.invalidatePaint();
                                        span.resetMeasures();
                                    }
                                }
                                break;
                            }
                            case "font_desc":
                            case "font": {
                                HashMap keywords = TextSegment.fontKeywords;
                                // A font description is split on spaces and then on commas. For
                                // "serif bold 12" the family is "serif", bold applies through its
                                // fontKeywords entry, and 12 sets the font size to 12 times
                                // spanScale.
                                String[] parts = value.split(" ");
                                StringBuilder family = new StringBuilder();
                                boolean familyDone = false;
                                boolean sizeDone = false;
                                for (String part : parts) {
                                    for (String token : part.split(",")) {
                                        if (!familyDone) {
                                            // leading tokens that are neither numbers nor keywords form the family name
                                            if (AppUtils.parseIntOr(-999, token.replace("%", "")) == -999 && !token.startsWith("\\'")) {
                                                String lower = token.toLowerCase(Locale.US);
                                                if (keywords.get(lower) == null && TextSegment.sizeKeywords.get(lower) == null) {
                                                    family.append(token);
                                                    continue;
                                                }
                                            }
                                            // The family is applied only after Typeface.create
                                            // returns a typeface for it.
                                            if (family.length() > 0) {
                                                String familyName = family.toString();
                                                Typeface typeface = Typeface.create(familyName, Typeface.NORMAL);
                                                if (typeface != null
                                                        && (typeface != Typeface.DEFAULT || !familyName.equals("Roboto"))) {
                                                    span.setFontFamily(familyName);
                                                }
                                            }
                                            familyDone = true;
                                        }
                                        String lower = token.toLowerCase(Locale.US);
                                        Object keyword = keywords.get(lower);
                                        if (keyword == null) {
                                            // Only the first size-like token counts: a positive
                                            // percentage sets sizeScale, and a positive number
                                            // sets the font size in points times spanScale, with
                                            // "px" and "pt" removed first, so "12px" and "12pt"
                                            // both give 12. Size keywords scale without ending the
                                            // search.
                                            if (!sizeDone) {
                                                if (lower.contains("px")) {
                                                    lower = lower.replace("px", "");
                                                }
                                                String size = lower.replace("pt", "");
                                                if (size.contains("%")) {
                                                    float percent = AppUtils.parseFloatOr(size.replace("%", ""), -999.0F);
                                                    if (percent > 0.0F) {
                                                        span.setSizeScale(percent / 100.0F);
                                                        sizeDone = true;
                                                        continue;
                                                    }
                                                }
                                                switch (size) {
                                                    case "smaller":
                                                    case "larger":
                                                    case "xx-large":
                                                    case "xx-small":
                                                    case "large":
                                                    case "small":
                                                    case "x-large":
                                                    case "x-small": {
                                                        // A size keyword multiplies an existing positive
                                                        // sizeScale by keywordScale and otherwise sets it
                                                        // outright, so keywords stack across nested spans.
                                                        float scale = span.sizeScale;
                                                        if (scale > 0.0F) {
                                                            span.setSizeScale(TextSegment.keywordScale(size) * scale);
                                                            break;
                                                        }
                                                        span.setSizeScale(TextSegment.keywordScale(size));
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                                float points = AppUtils.parseFloatOr(size, -999.0F);
                                                if (points > 0.0F) {
                                                    span.setFontSize(points * spanScale);
                                                    sizeDone = true;
                                                }
                                            }
                                        } else if (keyword instanceof FontStyle) {
                                            span.setFontStyle((FontStyle) keyword);
                                        } else if (keyword instanceof FontWeight) {
                                            span.setFontWeight((FontWeight) keyword);
                                        } else if (keyword instanceof FontStretch) {
                                            FontStretch stretch = (FontStretch) keyword;
                                            if (stretch != span.fontStretch) {
                                                span.fontStretch = stretch;
                                                span.invalidatePaint();
                                                span.resetMeasures();
                                            }
                                        } else if (!lower.startsWith("\\'")) {
                                            String variation = lower.substring(2).replace("'", "");
                                            if (variation.startsWith("wght=")) {
                                                int weight = AppUtils.parseIntOr(-999, variation.substring(5));
                                                if (weight > 0) {
                                                    span.numericWeight = weight;
                                                    span.fontWeight = FontWeight.Normal;
                                                    span.typeface = null;
                                                    span.invalidatePaint();
                                                    span.resetMeasures();
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            case "font_size":
                            case "size": {
                                // Unlike the font branch, only "pt" is removed from the value
                                // here.
                                String size = value.replace("pt", "");
                                switch (size) {
                                    case "smaller":
                                    case "larger":
                                    case "xx-large":
                                    case "xx-small":
                                    case "large":
                                    case "small":
                                    case "x-large":
                                    case "x-small": {
                                        // As in the font branch, a keyword multiplies a positive
                                        // sizeScale and otherwise replaces it.
                                        float scale = span.sizeScale;
                                        if (scale > 0.0F) {
                                            span.setSizeScale(TextSegment.keywordScale(size) * scale);
                                            break;
                                        }
                                        span.setSizeScale(TextSegment.keywordScale(size));
                                        break;
                                    }
                                    default: {
                                        // A percentage multiplies an existing positive sizeScale,
                                        // so 150% on a span already at 0.8 gives 1.2; zero or
                                        // negative percentages change nothing.
                                        if (size.contains("%")) {
                                            float percent = AppUtils.parseFloatOr(size.replace("%", ""), -999.0F);
                                            if (percent > 0.0F) {
                                                float scale = span.sizeScale;
                                                if (scale > 0.0F) {
                                                    span.setSizeScale(scale * percent / 100.0F);
                                                } else {
                                                    span.setSizeScale(percent / 100.0F);
                                                }
                                            }
                                            break;
                                        }
                                        float points = AppUtils.parseFloatOr(size, -999.0F);
                                        // large values are in 1/1024 points
                                        if (points >= 512.0F) {
                                            span.setFontSize(points / 1024.0F * spanScale);
                                            break;
                                        }
                                        // Values below 512 are plain points, so 12 gives 12 times
                                        // spanScale, the same size as 12288 in the branch above,
                                        // since 12288 / 1024 = 12.
                                        if (points > 0.0F) {
                                            span.setFontSize(points * spanScale);
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            case "underline_color":
                                try {
                                    // The underline paint is created once with a stroke width of
                                    // 1.5 times spanScale and later colors only recolor it.
                                    // Color.parseColor throws IllegalArgumentException for an
                                    // unknown color, which leaves the span unchanged.
                                    int color = Color.parseColor(value);
                                    if (span.underlineColor != color) {
                                        span.underlineColor = color;
                                        if (span.underlinePaint == null) {
                                            span.underlinePaint = new Paint();
                                            span.underlinePaint.setStrokeWidth(spanScale * 1.5F);
                                            span.underlinePaint.setStyle(Paint.Style.STROKE);
                                        }
                                        span.underlinePaint.setColor(color);
                                    }
                                } catch (IllegalArgumentException e) {
                                    // unknown color
                                }
                                break;
                            case "allow_breaks":
                                // Breaks are disallowed only for exactly "false"; any other value
                                // allows them.
                                span.disallowBreaks = value.equals("false");
                                break;
                            case "background":
                            case "bgcolor":
                                try {
                                    int color = Color.parseColor(value);
                                    if (color != span.backgroundColor) {
                                        span.backgroundColor = color;
                                        // A color of 0 is stored in backgroundColor without
                                        // creating or recoloring backgroundPaint.
                                        if (color != 0) {
                                            if (span.backgroundPaint == null) {
                                                span.backgroundPaint = new Paint();
                                                span.backgroundPaint.setStyle(Paint.Style.FILL);
                                                span.backgroundPaint.setAntiAlias(false);
                                            }
                                            span.backgroundPaint.setColor(color);
                                        }
                                    }
                                } catch (IllegalArgumentException e) {
                                    // unknown color
                                }
                                break;
                            case "strikethrough_color":
                                try {
                                    int color = Color.parseColor(value);
                                    // Same pattern as underline_color: the strike paint is created
                                    // once at 1.5 times spanScale and then only recolored.
                                    if (span.strikeColor != color) {
                                        span.strikeColor = color;
                                        if (span.strikePaint == null) {
                                            span.strikePaint = new Paint();
                                            span.strikePaint.setStrokeWidth(spanScale * 1.5F);
                                            span.strikePaint.setStyle(Paint.Style.STROKE);
                                        }
                                        span.strikePaint.setColor(color);
                                    }
                                } catch (IllegalArgumentException e) {
                                    // unknown color
                                }
                                break;
                            case "underline": {
                                // The value is already lowercase here; an unknown style leaves the
                                // underline unchanged.
                                String style = value.toLowerCase(Locale.US);
                                switch (style) {
                                    case "double":
                                        span.setUnderlineStyle(UnderlineStyle.Double);
                                        break;
                                    case "single":
                                        span.setUnderlineStyle(UnderlineStyle.Single);
                                        break;
                                    case "low":
                                        span.setUnderlineStyle(UnderlineStyle.Low);
                                        break;
                                    case "none":
                                        span.setUnderlineStyle(UnderlineStyle.None);
                                        break;
                                    case "error":
                                        span.setUnderlineStyle(UnderlineStyle.Error);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            case "strikethrough":
                                // Only "true" turns strikethrough on, and the bare flag form
                                // arrives here as "true"; any other value turns it off.
                                span.setStrikethrough(value.equals("true"));
                                break;
                            case "fgalpha":
                            case "alpha": {
                                // alpha is given in 1/65536 units or as a percentage
                                if (value.contains("%")) {
                                    float alpha = AppUtils.parseFloatOr(value.replace("%", ""), -1.0F);
                                    if (alpha > 0.0F) {
                                        // A percentage is first converted to 1/65536 units, then
                                        // mapped to 0..255: 50% gives 32768, and 32768 / 65536 *
                                        // 255 = 127.5 rounds to 128; 100% gives 65536 and so 255.
                                        // Results of 0 or above 65536, such as 150%, are ignored.
                                        int number = Math.round(alpha * 65536.0F / 100.0F);
                                        if (number != 0 && number <= 65536) {
                                            span.alpha = Math.round(number / 65536.0F * 255.0F);
                                            span.needsPaintRebuild = true;
                                        }
                                    }
                                    break;
                                }
                                // Plain numbers must lie between 1 and 65536; 65535 gives 254.996,
                                // which rounds to 255.
                                int number = AppUtils.parseIntOr(-1, value);
                                if (number > 0 && number != 0 && number <= 65536) {
                                    span.alpha = Math.round(number / 65536.0F * 255.0F);
                                    span.needsPaintRebuild = true;
                                }
                                break;
                            }
                            case "fgcolor":
                            case "color":
                            case "foreground":
                                try {
                                    // The parsed color is stored even when it is 0, but only a
                                    // nonzero color sets needsPaintRebuild.
                                    if ((span.color = Color.parseColor(value)) != 0) {
                                        span.needsPaintRebuild = true;
                                    }
                                } catch (IllegalArgumentException e) {
                                    // unknown color
                                }
                                break;
                            case "weight":
                            case "font_weight": {
                                // Accepts "normal", a FontWeight keyword, or a positive number
                                // such as "600"; a number sets numericWeight, resets fontWeight to
                                // Normal and clears the typeface so paint and measures are rebuilt
                                // from the numeric weight.
                                if (value.equalsIgnoreCase("normal")) {
                                    span.setFontWeight(FontWeight.Normal);
                                    break;
                                }
                                Object keyword = TextSegment.fontKeywords.get(value);
                                if (keyword instanceof FontWeight) {
                                    span.setFontWeight((FontWeight) keyword);
                                    break;
                                }
                                int weight = AppUtils.parseIntOr(-999, value);
                                if (weight > 0) {
                                    span.numericWeight = weight;
                                    span.fontWeight = FontWeight.Normal;
                                    span.typeface = null;
                                    span.invalidatePaint();
                                    span.resetMeasures();
                                }
                                break;
                            }
                            case "letter_spacing": {
                                int number = AppUtils.parseIntOr(-1, value);
                                if (number > 0) {
                                    // letter_spacing is given in 1/1024 units, so 2048 gives 2.0.
                                    // Zero or negative values are ignored, and a value
                                    // equalsWithPrecision finds equal to the current spacing at 4
                                    // digits causes no reset.
                                    float spacing = number / 1024.0F;
                                    if (!AppUtils.equalsWithPrecision(span.letterSpacing, spacing, 4)) {
                                        span.letterSpacing = spacing;
                                        span.invalidatePaint();
                                        span.resetMeasures();
                                    }
                                }
                                break;
                            }
                            case "font_scale":
                                // Both keywords set sizeScale 0.8 and pass a percentage to
                                // applySize, "-30%" for superscript and "30%" for subscript; any
                                // other value changes nothing.
                                if (value.equals("superscript")) {
                                    span.setSizeScale(0.8F);
                                    span.applySize("-30%", false);
                                    break;
                                }
                                if (value.equals("subscript")) {
                                    span.setSizeScale(0.8F);
                                    span.applySize("30%", false);
                                }
                                break;
                            case "font_style":
                            case "style": {
                                Object keyword = TextSegment.fontKeywords.get(value);
                                if (keyword instanceof FontStyle) {
                                    span.setFontStyle((FontStyle) keyword);
                                }
                                break;
                            }
                            case "bgalpha":
                            case "background_alpha": {
                                // Same conversion as alpha, stored in backgroundAlpha: 25% gives
                                // 16384 and then 63.75, which rounds to 64.
                                if (value.contains("%")) {
                                    float background = AppUtils.parseFloatOr(value.replace("%", ""), -1.0F);
                                    if (background > 0.0F) {
                                        int number = Math.round(background * 65536.0F / 100.0F);
                                        if (number != 0 && number <= 65536) {
                                            span.backgroundAlpha = Math.round(number / 65536.0F * 255.0F);
                                            span.needsPaintRebuild = true;
                                        }
                                    }
                                    break;
                                }
                                int number = AppUtils.parseIntOr(-1, value);
                                if (number > 0 && number != 0 && number <= 65536) {
                                    span.backgroundAlpha = Math.round(number / 65536.0F * 255.0F);
                                    span.needsPaintRebuild = true;
                                }
                                break;
                            }
                            case "font_features":
                                // Compared with equalNullable, so repeating the current features
                                // string causes no paint reset.
                                if (!AppUtils.equalNullable(value, span.fontFeatures)) {
                                    span.fontFeatures = value;
                                    span.invalidatePaint();
                                    span.resetMeasures();
                                }
                                break;
                            case "face":
                            case "font_family":
                                // The family name arrives lowercased, like every value except
                                // href.
                                span.setFontFamily(value);
                                break;
                            case "href":
                                // href is the one value kept in its original case by the
                                // lowercasing step above.
                                span.href = value;
                                break;
                            case "rise":
                                // rise and baseline_shift both go through applySize and differ
                                // only in its second argument.
                                span.applySize(value, false);
                                break;
                            case "baseline_shift":
                                span.applySize(value, true);
                                break;
                            case "overline":
                                // Only "single" turns the overline on, creating its paint once at
                                // 1.5 times spanScale; no overline value here turns an existing
                                // overline off.
                                if (value.equals("single") && !span.overline) {
                                    span.overline = true;
                                    if (span.overlinePaint == null) {
                                        span.overlinePaint = new Paint();
                                        span.overlinePaint.setStrokeWidth(spanScale * 1.5F);
                                        span.overlinePaint.setColor(-16777216);
                                        span.overlinePaint.setStyle(Paint.Style.STROKE);
                                    }
                                }
                                break;
                            case "overline_color":
                                try {
                                    // The paint may already exist from the overline attribute; in
                                    // either order of the two attributes, this color ends up on
                                    // the paint, since overline does not recolor an existing one.
                                    int color = Color.parseColor(value);
                                    if (span.overlineColor != color) {
                                        span.overlineColor = color;
                                        if (span.overlinePaint == null) {
                                            span.overlinePaint = new Paint();
                                            span.overlinePaint.setStrokeWidth(spanScale * 1.5F);
                                            span.overlinePaint.setStyle(Paint.Style.STROKE);
                                        }
                                        span.overlinePaint.setColor(color);
                                    }
                                } catch (IllegalArgumentException e) {
                                    // unknown color
                                }
                                break;
                            case "text_transform":
                                // A known transform that differs from the current one zeroes
                                // cachedWidth, cachedHeight, boundsTop and boundsBottom; an
                                // unknown value or the current one leaves them as they are.
                                switch (value) {
                                    case "capitalize":
                                        if (TextTransform.Capitalize != span.textTransform) {
                                            span.textTransform = TextTransform.Capitalize;
                                            span.cachedWidth = 0.0F;
                                            span.cachedHeight = 0.0F;
                                            span.boundsTop = 0.0F;
                                            span.boundsBottom = 0.0F;
                                        }
                                        break;
                                    case "lowercase":
                                        if (TextTransform.Lowercase != span.textTransform) {
                                            span.textTransform = TextTransform.Lowercase;
                                            span.cachedWidth = 0.0F;
                                            span.cachedHeight = 0.0F;
                                            span.boundsTop = 0.0F;
                                            span.boundsBottom = 0.0F;
                                        }
                                        break;
                                    case "none":
                                        if (TextTransform.None != span.textTransform) {
                                            span.textTransform = TextTransform.None;
                                            span.cachedWidth = 0.0F;
                                            span.cachedHeight = 0.0F;
                                            span.boundsTop = 0.0F;
                                            span.boundsBottom = 0.0F;
                                        }
                                        break;
                                    case "uppercase":
                                        if (TextTransform.Uppercase != span.textTransform) {
                                            span.textTransform = TextTransform.Uppercase;
                                            span.cachedWidth = 0.0F;
                                            span.cachedHeight = 0.0F;
                                            span.boundsTop = 0.0F;
                                            span.boundsBottom = 0.0F;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        // A bare strikethrough ends attribute reading and the method returns true
                        // at the current position, which is the '>' when it was the last
                        // attribute.
                        if (flagOnly) {
                            break;
                        }
                        // handled is never set true for non-image tags, so every return handled on
                        // this path returns false.
                        handled = false;
                    }
                    // Reached when the loop stops at '>' or when the line ends right after a
                    // value.
                    return true;
                }
            }
        }
        // Also reached when parseTag is entered at the end of the line or the tag name runs to the
        // end.
        return false;
    }

    /**
     * Removes trailing characters whose code is at most a space, which covers spaces, tabs,
     * newlines and other control characters, and keeps leading ones. "Am7 \t\n" gives "Am7", and
     * an empty or all-whitespace string gives "".
     */
    public static String trimTrailing(String text) {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) <= ' ') {
            end--;
        }
        if (text.length() <= 0 || end <= 0) {
            return "";
        }
        return text.substring(0, end);
    }
}
