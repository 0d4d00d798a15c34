/*
 * Process-wide pedal options read from static fields. Each field keeps the default shown until
 * PreferenceLoader overwrites it, and the fields with no initializer start at false or 0.
 */
package unnamed;

/**
 * Pedal settings, held in static fields; PreferenceLoader fills the stored ones.
 */
public abstract class PedalSettings {
    /** 0 none, 1 quarter, 2 half, 3 one, 4 two seconds between pedal presses. */
    public static int throttleLevel = 2;
    /** Index into the scroll durations; 8 uses customDistance. */
    public static int pedalSpeed = 3;
    /** Percent of the page a pedal scroll moves. */
    public static int scrollPercent = 20;
    public static int customDistance = 1000;
    public static boolean preventPedalChangeSong;
    public static int scrollMode;
    public static boolean edgeTurn;
    public static boolean limitScrollPastEnds;
    public static int defaultDelayMs;
}
