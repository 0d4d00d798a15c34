/*
 * Wraps a short and treats its 16 bits as an unsigned value from 0 to 65535 for ordering and
 * printing, while equality and hashing use the raw bits.
 */
package unnamed;

public final class UnsignedShort
implements Comparable {
    public final short value;

    public UnsignedShort(short s) {
        this.value = s;
    }

    @Override
    public final int compareTo(Object object) {
        short other = ((UnsignedShort) object).value;
        // Masking widens without sign extension, so (short) -1 becomes 65535 and sorts above 1.
        return NumberUtils.compare(this.value & 0xFFFF, other & 0xFFFF);
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof UnsignedShort) {
            short other = ((UnsignedShort) object).value;
            if (this.value == other) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Short.hashCode(this.value);
    }

    @Override
    public final String toString() {
        return String.valueOf(0xFFFF & this.value);
    }
}
