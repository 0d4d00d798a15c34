/*
 * Converts between UTF-8 bytes and Java strings in two ways chosen by kind. Kind 0 decodes and
 * encodes by hand over plain array indices. Any other kind decodes through the String constructor
 * with a validity check and encodes through ByteWriter.putByte at long positions. Both reject
 * malformed byte sequences with Utf8Exceptions.invalidUtf8 and lone surrogates with
 * UnpairedSurrogateException, and decode rethrows whatever it catches unchanged through rethrow.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.Arrays;

public final class Utf8Codec {

    public final int kind;

    public Utf8Codec(int kind) {
        this.kind = kind;
    }

    /**
     * Decodes length bytes starting at offset and returns a new String; supplementary characters
     * become surrogate pairs.
     */
    public final String decode(byte[] bytes, int offset, int length) {
        try {
            switch (this.kind) {
                case 0:
                    // ORing offset, length and the bytes left after the range goes negative if any
                    // of them is negative. With 10 bytes, offset 8 and length 4, 10 - 8 - 4 = -2,
                    // so the range is rejected.
                    if ((offset | length | bytes.length - offset - length) >= 0) {
                        int end = offset + length;
                        // Sized by byte count, which is enough because each byte yields at most
                        // one char and a four-byte sequence yields only two.
                        char[] chars = new char[length];
                        int outIndex = 0;
                        // ASCII fast path
                        while (offset < end) {
                            byte b = bytes[offset];
                            // Bytes are signed, so a negative value is a non-ASCII byte and ends
                            // the fast path; the general loop resumes at that offset.
                            if (b < 0) {
                                break;
                            }
                            offset++;
                            chars[outIndex] = (char) b;
                            outIndex++;
                        }
                        // Classifies each lead byte by signed value: 0 or more is ASCII, below -32
                        // (up to 0xDF) starts two bytes, below -16 (up to 0xEF) three, and
                        // anything else four.
                        while (offset < end) {
                            int next = offset + 1;
                            byte b = bytes[offset];
                            // Copies a whole ASCII run at once before returning to classification.
                            if (b >= 0) {
                                int out = outIndex + 1;
                                chars[outIndex] = (char) b;
                                while (next < end) {
                                    byte b1 = bytes[next];
                                    if (b1 < 0) {
                                        break;
                                    }
                                    next++;
                                    chars[out] = (char) b1;
                                    out++;
                                }
                                outIndex = out;
                                offset = next;
                                continue;
                            }
                            // b < -62 rejects continuation bytes used as a lead and the overlong
                            // leads 0xC0 and 0xC1. Example: C3 A9 gives 0x29 | 0x03 << 6 = 0xE9.
                            if (b < -32) {
                                // two-byte sequence
                                if (next >= end) {
                                    throw Utf8Exceptions.invalidUtf8();
                                }
                                offset += 2;
                                byte b1 = bytes[next];
                                int out = outIndex + 1;
                                if (b < -62 || Utf8Checks.isUtf8LeadByte(b1)) {
                                    throw Utf8Exceptions.invalidUtf8();
                                }
                                chars[outIndex] = (char) (b1 & 0x3f | (b & 0x1f) << 6);
                                outIndex = out;
                                continue;
                            }
                            if (b < -16) {
                                // three-byte sequence
                                if (next >= end - 1) {
                                    throw Utf8Exceptions.invalidUtf8();
                                }
                                int third = offset + 2;
                                byte b1 = bytes[next];
                                offset += 3;
                                byte b2 = bytes[third];
                                int out = outIndex + 1;
                                // Rejects E0 followed by a byte below 0xA0 as overlong, and ED
                                // followed by 0xA0 or above, which would encode a surrogate.
                                // Example: E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                                if (Utf8Checks.isUtf8LeadByte(b1) || b == -32 && b1 < -96 || b == -19 && b1 >= -96
                                        || Utf8Checks.isUtf8LeadByte(b2)) {
                                    throw Utf8Exceptions.invalidUtf8();
                                }
                                chars[outIndex] = (char) ((b1 & 0x3f) << 6 | (b & 0xf) << 12 | b2 & 0x3f);
                                outIndex = out;
                                continue;
                            }
                            // four-byte sequence, written as a surrogate pair
                            if (next >= end - 2) {
                                throw Utf8Exceptions.invalidUtf8();
                            }
                            byte b1 = bytes[next];
                            int fourth = offset + 3;
                            byte b2 = bytes[offset + 2];
                            offset += 4;
                            byte b3 = bytes[fourth];
                            int low = outIndex + 1;
                            // Since + binds tighter than >>, the sum shifted right by 30 is
                            // nonzero for leads above F4, for F0 followed by a byte below 0x90
                            // (overlong) and for F4 followed by 0x90 or more (past U+10FFFF).
                            if (Utf8Checks.isUtf8LeadByte(b1) || b1 + 112 + (b << 28) >> 30 != 0
                                    || Utf8Checks.isUtf8LeadByte(b2) || Utf8Checks.isUtf8LeadByte(b3)) {
                                throw Utf8Exceptions.invalidUtf8();
                            }
                            int codePoint = (b1 & 0x3f) << 12 | (b & 7) << 18 | (b2 & 0x3f) << 6 | b3 & 0x3f;
                            // 55232 is 0xD800 - 0x40, which folds the 0x10000 offset into the high
                            // surrogate, and 56320 is 0xDC00. Example: U+1F600 gives 0xD83D then
                            // 0xDE00.
                            chars[outIndex] = (char) ((codePoint >>> 10) + 55232);
                            chars[low] = (char) ((codePoint & 0x3ff) + 56320);
                            outIndex += 2;
                        }
                        return new String(chars, 0, outIndex);
                    }
                    // Out-of-range arguments are reported through reportBounds; null is returned
                    // if that call returns.
                    TransitionPolicy.reportBounds("buffer length=%d, index=%d, size=%d",
                            new Object[]{bytes.length, offset, length});
                    return null;
                default:
                    Charset charset = Charsets.UTF_8;
                    String str = new String(bytes, offset, length, charset);
                    // The String constructor replaces malformed input with U+FFFD. If that char
                    // appears, the text is re-encoded and compared with the source bytes, so a
                    // real U+FFFD in the input passes while a replacement fails.
                    if (str.indexOf(65533) < 0 || Arrays.equals(str.getBytes(charset), Arrays.copyOfRange(bytes, offset, length + offset))) {
                        return str;
                    }
                    throw Utf8Exceptions.invalidUtf8();
            }
        } catch (Throwable thrown) {
            // Whatever is caught, checked or not, is rethrown unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * Writes into bytes from offset up to offset + length and returns the index just past the last
     * byte written, not a count.
     */
    public final int encodeUtf8(String text, byte[] bytes, int offset, int length) {
        switch (this.kind) {
            case 0:
                {
                    int textLength = text.length();
                    int limit = length + offset;
                    int index;
                    // ASCII fast path
                    for (index = 0; index < textLength; index++) {
                        int position = index + offset;
                        if (position >= limit) {
                            break;
                        }
                        char ch = text.charAt(index);
                        if (ch >= '\u0080') {
                            break;
                        }
                        bytes[position] = (byte) ch;
                    }
                    int out;
                    // Every char was ASCII and fit, so the end is offset plus the char count.
                    if (index == textLength) {
                        out = offset + textLength;
                    } else {
                        out = offset + index;
                        for (; index < textLength; index++) {
                            char ch = text.charAt(index);
                            // Each branch checks its own room, so a char that does not fit falls
                            // to the error path below.
                            if (ch < '\u0080' && out < limit) {
                                bytes[out] = (byte) ch;
                                out++;
                            } else if (ch < '\u0800' && out <= limit - 2) {
                                int second = out + 1;
                                bytes[out] = (byte) (ch >>> 6 | 0x3c0);
                                out += 2;
                                bytes[second] = (byte) (ch & 0x3f | 0x80);
                            } else {
                                // Reached for any surrogate and for a BMP char with fewer than
                                // three bytes of room. With four bytes free, a valid high-low pair
                                // is written; an unmatched surrogate throws
                                // UnpairedSurrogateException.
                                if (ch >= '\ud800' && '\udfff' >= ch || out > limit - 3) {
                                    if (out <= limit - 4) {
                                        int next = index + 1;
                                        if (next != text.length()) {
                                            char low = text.charAt(next);
                                            if (Character.isSurrogatePair(ch, low)) {
                                                int codePoint = Character.toCodePoint(ch, low);
                                                // Example: U+1F600 is written as F0 9F 98 80.
                                                bytes[out] = (byte) (codePoint >>> 18 | 0xf0);
                                                bytes[out + 1] = (byte) (codePoint >>> 12 & 0x3f | 0x80);
                                                int fourth = out + 3;
                                                bytes[out + 2] = (byte) (codePoint >>> 6 & 0x3f | 0x80);
                                                out += 4;
                                                bytes[fourth] = (byte) (codePoint & 0x3f | 0x80);
                                                // Moves to the low surrogate so the loop's increment
                                                // steps past the whole pair.
                                                index = next;
                                                continue;
                                            }
                                            index = next;
                                        }
                                        throw new UnpairedSurrogateException(--index, textLength);
                                    }
                                    // Out of room: a lone surrogate is reported as unpaired rather
                                    // than as an overflow, and anything else throws
                                    // ArrayIndexOutOfBoundsException naming the char and position.
                                    if ('\ud800' <= ch && ch <= '\udfff') {
                                        int next = index + 1;
                                        if (next == text.length() || !Character.isSurrogatePair(ch, text.charAt(next))) {
                                            throw new UnpairedSurrogateException(index, textLength);
                                        }
                                    }
                                    throw new ArrayIndexOutOfBoundsException("Failed writing " + ch + " at index "
                                            + out);
                                }
                                // 0x1E0 supplies the 0xE0 marker after the byte cast. Example:
                                // U+20AC gives E2 82 AC.
                                bytes[out] = (byte) (ch >>> 12 | 0x1e0);
                                int third = out + 2;
                                bytes[out + 1] = (byte) (ch >>> 6 & 0x3f | 0x80);
                                out += 3;
                                bytes[third] = (byte) (ch & 0x3f | 0x80);
                            }
                        }
                    }
                    return out;
                }
            default:
                {
                    // Positions are long because ByteWriter.putByte takes long positions; limit is
                    // the exclusive end.
                    long position = offset;
                    long limit = length + position;
                    int textLength = text.length();
                    // Requires one byte of room per char and offset + length within the array; the
                    // ASCII fast path relies on this and has no limit check of its own.
                    if (textLength <= length && bytes.length - length >= offset) {
                        int index = 0;
                        // ASCII fast path
                        while (index < textLength) {
                            char ch = text.charAt(index);
                            if (ch >= '\u0080') {
                                break;
                            }
                            ByteWriter.putByte(bytes, position, (byte) ch);
                            index++;
                            position = 1L + position;
                        }
                        written: {
                            if (index != textLength) {
                                for (; index < textLength; index++) {
                                    char ch = text.charAt(index);
                                    // The same per-char encoding as kind 0, with each byte written
                                    // through ByteWriter.putByte.
                                    if (ch < '\u0080' && position < limit) {
                                        ByteWriter.putByte(bytes, position, (byte) ch);
                                        position += 1L;
                                    } else if (ch < '\u0800' && position <= limit - 2L) {
                                        long second = position + 1L;
                                        ByteWriter.putByte(bytes, position, (byte) (ch >>> 6 | 0x3c0));
                                        position += 2L;
                                        ByteWriter.putByte(bytes, second, (byte) (ch & 0x3f | 0x80));
                                    } else {
                                        if (ch >= '\ud800' && '\udfff' >= ch || position > limit - 3L) {
                                            if (position <= limit - 4L) {
                                                int next = index + 1;
                                                if (next != textLength) {
                                                    char low = text.charAt(next);
                                                    if (Character.isSurrogatePair(ch, low)) {
                                                        int codePoint = Character.toCodePoint(ch, low);
                                                        ByteWriter.putByte(bytes, position, (byte) (codePoint >>> 18 | 0xf0));
                                                        ByteWriter.putByte(bytes, position + 1L, (byte) (codePoint >>> 12 & 0x3f | 0x80));
                                                        long fourth = position + 3L;
                                                        ByteWriter.putByte(bytes, position + 2L, (byte) (codePoint >>> 6 & 0x3f | 0x80));
                                                        position += 4L;
                                                        ByteWriter.putByte(bytes, fourth, (byte) (codePoint & 0x3f | 0x80));
                                                        index = next;
                                                        continue;
                                                    }
                                                    index = next;
                                                }
                                                throw new UnpairedSurrogateException(--index, textLength);
                                            }
                                            if ('\ud800' <= ch && ch <= '\udfff') {
                                                int next = index + 1;
                                                if (next == textLength || !Character.isSurrogatePair(ch, text.charAt(next))) {
                                                    throw new UnpairedSurrogateException(index, textLength);
                                                }
                                            }
                                            // If writeFailed returns, leaving the labelled block
                                            // skips the position return, and the method returns 0.
                                            Preconditions2.writeFailed(ch, position);
                                            break written;
                                        }
                                        ByteWriter.putByte(bytes, position, (byte) (ch >>> 12 | 0x1e0));
                                        long third = position + 2L;
                                        ByteWriter.putByte(bytes, position + 1L, (byte) (ch >>> 6 & 0x3f | 0x80));
                                        position += 3L;
                                        ByteWriter.putByte(bytes, third, (byte) (ch & 0x3f | 0x80));
                                    }
                                }
                            }
                            // Returns the absolute end position cast back to int.
                            return (int) position;
                        }
                    } else {
                        // When the up-front check fails, the last char and the range end are
                        // passed to reportWriteFailure; 0 is returned if that call returns.
                        textLength--;
                        TransitionPolicy.reportWriteFailure(text.charAt(textLength), offset + length);
                    }
                    return 0;
                }
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the throwable propagates as-is without a throws
        // clause; the RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
