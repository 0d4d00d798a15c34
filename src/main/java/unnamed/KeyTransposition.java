/*
 * Mutable holder of two ints and a flag that the constructor sets together; callers read and write
 * them directly, and the class does nothing itself.
 */
package unnamed;

/**
 * A pair of stored key values of a display format (a key and its transposed key, or a transpose
 * step and its sharps choice), with whether it was changed.
 */
public final class KeyTransposition {
    public int value;
    public int option;
    public boolean changed;

    public KeyTransposition(int value, int option, boolean changed) {
        this.value = value;
        this.option = option;
        this.changed = changed;
    }
}
