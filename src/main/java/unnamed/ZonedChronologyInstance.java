/*
 * Single shared instance of a BaseTimeZone subclass adding no members.
 */
package unnamed;

public final class ZonedChronologyInstance extends BaseTimeZone {
    public static final ZonedChronologyInstance INSTANCE = new ZonedChronologyInstance();
}
