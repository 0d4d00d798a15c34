/*
 * Throws an IndexOutOfBoundsException whose message carries the given index text;
 * reportIndexOutOfBounds never returns normally.
 */
package unnamed;

/**
 * Index checks that fail with the index in the message.
 */
public final class Preconditions2 {
    private Preconditions2() {
    }

    public static void reportIndexOutOfBounds(String index) {
        throw new IndexOutOfBoundsException("index: " + index);
    }
}
