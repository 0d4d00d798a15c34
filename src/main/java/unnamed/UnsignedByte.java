/*
 * Wraps a byte that orders and prints as an unsigned value from 0 to 255.
 */
package unnamed;

public final class UnsignedByte implements Comparable {
    public final byte value;

    public UnsignedByte(byte value) {
        this.value = value;
    }

    @Override
    public final int compareTo(Object o) {
        byte other = ((UnsignedByte) o).value;
        // Masking with 0xff makes (byte) -1 compare as 255, so it sorts above 1. equals compares
        // the raw bytes, which agrees with this ordering.
        return NumberComparison.compare(this.value & 0xff, other & 0xff);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof UnsignedByte) {
            byte other = ((UnsignedByte) obj).value;
            if (this.value == other) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Byte.hashCode(this.value);
    }

    @Override
    public final String toString() {
        // For example, (byte) -128 prints as 128.
        return String.valueOf(this.value & 0xff);
    }
}
