/*
 * Single callback through which the format editor returns the confirmed format.
 */
package unnamed;

/** Told the list-line format the user confirmed in the format editor (trimmed). */
public interface FormatListener {
    void onFormatChanged(String format);
}
