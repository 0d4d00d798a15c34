// jsemver parser role moved out of SemverCallbacks (semantic-version lexer internals); no app file calls it; kept out of the build.
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lexer helpers for semantic-version text that read characters from the ArrayHolder in target,
 * whose position advances only through matchToken. readDigits, readAlphanumeric and
 * readNumericIdentifier build tokens on top of matchToken, lookahead and nextMatches.
 */
public final class SemverCallbacksSemverRole {

    /**
     * Must be an ArrayHolder whose elements are Characters, since every method casts it.
     */
    public Object target;

    /**
     * Reads one or more digits, letters or hyphens. If the first character matches none of them,
     * matchToken throws.
     */
    public String readAlphanumeric() {
        StringBuilder stringBuilder = new StringBuilder();
        do {
            // Example: on "rc-1.2" it reads "rc-1" and stops at the dot, leaving position on it.
            stringBuilder.append(matchToken(new CharType[]{CharType.DIGIT, CharType.LETTER, CharType.HYPHEN}));
        } while (((ArrayHolder) this.target).nextMatches(new CharType[]{CharType.DIGIT, CharType.LETTER, CharType.HYPHEN}));
        return stringBuilder.toString();
    }

    /**
     * Rejects an empty identifier, where the next character is a dot, a plus or end of input, with
     * error code 8.
     */
    public void throwEmptyIdentifier() {
        // lookahead(1) is the next unread character. The check consumes nothing, so a non-empty
        // identifier leaves position where it was.
        Character current = (Character) ((ArrayHolder) this.target).lookahead(1);
        if (CharType.DOT.isMatchedBy(current) || CharType.PLUS.isMatchedBy(current) || CharType.EOI.isMatchedBy(current)) {
            UnexpectedCharacterException cause = new UnexpectedCharacterException(current, ((ArrayHolder) this.target).position, new CharType[]{CharType.DIGIT, CharType.LETTER, CharType.HYPHEN});
            SemverParseException error = new SemverParseException("Identifiers MUST NOT be empty", 8);
            // The unexpected-character exception is attached as the cause, so whoever catches the
            // parse error still has the position and the expected types.
            error.initCause(cause);
            throw error;
        }
    }

    /**
     * Consumes the next character only if it matches one of the types. At end of input a matching
     * type, such as EOI, gives null and position does not move. A mismatch is rethrown as
     * UnexpectedCharacterException with the same position and expected types.
     */
    public Character matchToken(CharType... types) {
        try {
            Object next = ((ArrayHolder) this.target).lookahead(1);
            for (CharType type : types) {
                if (type.isMatchedBy(next)) {
                    ArrayHolder arrayHolder = (ArrayHolder) this.target;
                    // Past the last element, only a type that accepts end of input can have
                    // matched, so null is returned instead of reading out of range.
                    if (arrayHolder.position >= ((Object[]) arrayHolder.elements).length) {
                        return null;
                    }
                    arrayHolder.position = arrayHolder.position + 1;
                    // Position moves first, so the element returned is the one at the old
                    // position.
                    return (Character) ((Object[]) arrayHolder.elements)[arrayHolder.position - 1];
                }
            }
            throw new UnexpectedElementException(next, ((ArrayHolder) this.target).position, types);
        } catch (UnexpectedElementException e) {
            // Callers therefore see only UnexpectedCharacterException, never the element exception
            // thrown above.
            throw new UnexpectedCharacterException((Character) e.element, e.position, (CharType[]) e.expected);
        }
    }

    /**
     * Reads one or more digits. A non-digit first character throws.
     */
    public String readDigits() {
        StringBuilder stringBuilder = new StringBuilder();
        // Leaves position on the first non-digit; at least one digit is required.
        do {
            stringBuilder.append(matchToken(new CharType[]{CharType.DIGIT}));
        } while (((ArrayHolder) this.target).nextMatches(new CharType[]{CharType.DIGIT}));
        return stringBuilder.toString();
    }

    /**
     * Scans forward from the current position without consuming anything, skips characters that
     * match none of the types, and returns the first type matched, or EOI if none matches.
     */
    public CharType peekToken(CharType... types) {
        ArrayHolder arrayHolder = (ArrayHolder) this.target;
        // Example: on "ab+1" with DOT and PLUS as the types, it skips a and b and returns PLUS; on
        // "ab" it returns EOI.
        for (int i = arrayHolder.position; i < ((Object[]) arrayHolder.elements).length; i++) {
            if (i >= ((Object[]) arrayHolder.elements).length) {
                Checks2.fail();
                return null;
            }
            Character ch = (Character) ((Object[]) arrayHolder.elements)[i];
            for (CharType type : types) {
                if (type.isMatchedBy(ch)) {
                    return type;
                }
            }
        }
        return CharType.EOI;
    }

    /**
     * "0" alone is accepted, but "01" is rejected. More digits than a long holds, e.g.
     * "9223372036854775808", give the overflow error.
     */
    public long readNumericIdentifier() {
        Character current = (Character) ((ArrayHolder) this.target).lookahead(1);
        Character peek = (Character) ((ArrayHolder) this.target).lookahead(2);
        // Only a 0 followed by another digit counts as a leading zero, so "0" followed by "."
        // passes.
        if (current != null && current == '0' && CharType.DIGIT.isMatchedBy(peek)) {
            throw new SemverParseException("Numeric identifier MUST NOT contain leading zeroes", 8);
        }
        try {
            // Long.parseLong throws NumberFormatException for a value above Long.MAX_VALUE, and
            // that becomes the overflow error with code 8.
            return Long.parseLong(readDigits());
        } catch (NumberFormatException e) {
            throw new SemverParseException("Numeric identifier overflow", 8);
        }
    }

}
