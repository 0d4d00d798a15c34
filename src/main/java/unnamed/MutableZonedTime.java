/*
 * A time value that can be cloned and whose zone can be changed in place. setZone treats a null
 * zone, whether requested or current, as Upstream.getDefault(). It does nothing when both zones
 * are the same instance. Otherwise it converts millis and swaps in a calendar for the new zone.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class MutableZonedTime extends ZonedTimeBase implements Cloneable {

    @Override
    public final Object clone() {
        // The checked CloneNotSupportedException is turned into an unchecked InternalError, so
        // callers of clone need no catch.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError("Clone error");
        }
    }

    public final void setZone(Upstream zone) {
        Upstream current;
        AtomicReference provider = TimeSource.current;
        if (zone == null) {
            zone = Upstream.getDefault();
        }
        current = getCalendar().getZone();

        current = current == null ? Upstream.getDefault() : current;
        if (zone == current) {
            return;
        }
        long millis = this.millis;
        if (zone == null) {
            zone = Upstream.getDefault();
        }
        // Keep the same local time while switching zones.
        long newMillis = zone != current ? zone.localToUtc(current.utcToLocal(millis), millis) : millis;
        // If the calendar gives no copy for the new zone, DefaultCalendar.getInstance() is used
        // instead. millis is only assigned after the calendar has been replaced.
        ColumnSet zonedCalendar = this.calendar.withZone(zone);
        if (zonedCalendar != null) {
            this.calendar = zonedCalendar;
        } else {
            this.calendar = DefaultCalendar.getInstance();
        }
        this.millis = newMillis;
    }

    public MutableZonedTime(long millis, Upstream zone) {
        super(millis, zone);
    }
}
