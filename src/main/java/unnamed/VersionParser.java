/*
 * Parses a dotted version into an int array at construction and compares two parsed versions part
 * by part as numbers, so "3.10" ranks above "3.9".
 */
package unnamed;

/**
 * A dotted version such as "3.1.2", read as numbers; a part that is no number throws
 * NumberFormatException.
 */
public final class VersionParser {
    public final int[] parts;

    public VersionParser(String version) {
        // Trims the whole string and each field; an empty middle field, as in "3..1", reaches
        // parseInt as "" and throws.
        String[] fields = version.trim().split("\\.");
        parts = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            parts[i] = Integer.parseInt(fields[i].trim());
        }
    }

    /** Compares part by part; missing trailing parts count as 0, so "3.1" equals "3.1.0". */
    public int compare(VersionParser other) {
        int n = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < n; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }
}
