/*
 * One static switch that layout code reads and writes directly, with no locking.
 */
package unnamed;

/**
 * Global display flag: useColors lets the text layout draw in the song's colours;
 * CommandHistory.createPdfFromText turns it off while it lays out plain text and restores it.
 */
public final class DisplayPreferences {
    public static boolean useColors;
}
