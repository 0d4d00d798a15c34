/*
 * Each call makes a new encoder, reads only the first inputLength characters of input and
 * overwrites both buffers. output and alternateOutput must already hold StringBuffer objects, and
 * they are reused across calls.
 */
package unnamed;

import org.apache.commons.codec.language.DoubleMetaphone;

/**
 * Encodes a word by how it sounds (Double Metaphone), so spoken phrases can be matched against
 * titles spelled differently. Set input and inputLength, call transform(); the primary code is
 * then in output and the alternate code in alternateOutput.
 */
public final class EmojiMatcher {
    public String input;
    public int inputLength;
    public Object output;
    public Object alternateOutput;

    public final void transform() {
        DoubleMetaphone encoder = new DoubleMetaphone();
        // inputLength must lie between 0 and input.length(), or substring throws; with input
        // "knight rider" and inputLength 6, only "knight" is encoded.
        String word = this.input.substring(0, this.inputLength);
        StringBuffer primary = (StringBuffer) this.output;
        StringBuffer alternate = (StringBuffer) this.alternateOutput;
        primary.setLength(0);
        alternate.setLength(0);
        // An empty or blank word has no code; both buffers then stay empty.
        String code = encoder.doubleMetaphone(word, false);
        if (code != null) {
            primary.append(code);
            // Passing true asks the encoder for the alternate code instead of the primary one.
            alternate.append(encoder.doubleMetaphone(word, true));
        }
    }
}
