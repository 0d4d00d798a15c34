/*
 * Maps each storage target to a fixed int code and back, so the choice can be stored as a number.
 */
package unnamed;

/** Where files are read from or written to: this device, a document provider, or a cloud service. */
public enum ExportTarget {
    None(-1), Local(0), Dropbox(1), Drive(2), OneDrive(3), Nextcloud(4), SAF(5);

    private final int value;

    ExportTarget(int value) {
        this.value = value;
    }

    /**
     * Returns the code given in the declaration, not ordinal(), so reordering the constants does
     * not change it.
     */
    public int toInt() {
        return value;
    }

    public static ExportTarget fromInt(int value) {
        for (ExportTarget t : values()) {
            if (t.value == value)
                return t;
        }
        // Unknown codes fall back to None, e.g. fromInt(9) returns None, as does fromInt(-1).
        return None;
    }
}
