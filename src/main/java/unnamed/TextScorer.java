/*
 * Scores how well a byte buffer fits an encoding. Bytes are passed through a byte map, and the
 * mapped stream is fed to an n-gram parser that counts hits. adjustScore separately nudges a score
 * by one character and clamps it to 0..100.
 */
package unnamed;

public abstract class TextScorer extends EncodingRecognizer {
    /**
     * Example: a zero character with score 5 gives -5, clamped to 0; character 65 with score 95
     * gives 105, clamped to 100. Characters 1..31 other than 10, and those above 255, leave the
     * score unchanged.
     */
    public static int adjustScore(int i, int score) {
        if (i == 0) {
            score -= 10;
        } else if ((i >= 32 && i <= 255) || i == 10) {
            score += 10;
        }
        if (score < 0) {
            return 0;
        }
        if (score > 100) {
            return 100;
        }
        return score;
    }

    // Maps every byte through the table, collapses runs of spaces and scores the share of hits.
    public static int scoreCharacters(MimeTypeResolver mimeTypeResolver, int[] ngrams, byte[] byteMap) {
        CrescendoTool parser = new CrescendoTool();

        parser.position = 0;
        parser.ngrams = ngrams;
        parser.byteMap = byteMap;
        parser.ngram = 0;
        parser.hitCount = 0;
        parser.ngramCount = 0;
        int i = 0;
        int value = 0;
        while (true) {
            int position = parser.position;
            if (position >= mimeTypeResolver.bufferLength) {
                break;
            }
            byte[] buffer = mimeTypeResolver.buffer;
            parser.position = position + 1;
            value = buffer[position] & 255;
            if (value >= 0) {
                byte mapped = ((byte[]) parser.byteMap)[value];
                if (mapped != 0) {
                    // i records whether the last kept byte was a space, so a run of spaces becomes
                    // one. Bytes that map to 0 are dropped and do not reset i.
                    if (mapped != 32 || i == 0) {
                        parser.addByte(mapped);
                    }
                    i = mapped == 32 ? 1 : 0;
                }
            }
        }
        // A trailing space flushes the final n-gram into the counts.
        parser.addByte((byte) 32);

        // Example: 20 hits in 100 n-grams gives 0.2, returning 60. A zero ngramCount gives NaN or
        // infinity here rather than an exception.
        double d = (double) parser.hitCount / ((double) parser.ngramCount);
        if (d > 0.33d) {
            return 98;
        }
        return (int) (300.0d * d);
    }
}
