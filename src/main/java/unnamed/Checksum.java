/*
 * Wraps an int checksum. equals compares only the values and hashCode returns the value, so equal
 * checksums hash alike.
 */
package unnamed;

/** A file's checksum value, compared to tell whether two files hold the same bytes. */
public class Checksum {
    public final int value;

    public Checksum(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Checksum && ((Checksum) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
