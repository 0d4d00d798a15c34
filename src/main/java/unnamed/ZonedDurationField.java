/*
 * Wraps a duration field so its arithmetic runs in a zone's local time. Each operation moves UTC
 * instants to local time by the zone offset, hands them to the wrapped field and converts the
 * result back. For units shorter than 12 hours (43200000 ms), the offset found before the
 * operation is reused. Longer units look up the offset again at the result.
 */
package unnamed;

public final class ZonedDurationField extends BaseDurationField {
    public final BaseChronology chronology;
    public final boolean smallOffset;
    public final TimeZoneInfo zone;

    public ZonedDurationField(BaseChronology baseChronology, TimeZoneInfo tz) {
        super(baseChronology.getType());
        // Construction fails for a wrapped field that is not supported.
        if (!baseChronology.isSupported()) {
            Checks.fail();
            throw null;
        }
        this.chronology = baseChronology;
        this.smallOffset = baseChronology.getUnitMillis() < 43200000;
        this.zone = tz;
    }

    @Override
    public final long add(int amount, long v) {
        int offset = offsetToAdd(v);
        long result = this.chronology.add(amount, v + ((long) offset));
        if (!this.smallOffset) {
            // Long units take the offset again at the result. If adding a day crosses to an offset
            // one hour larger, subtracting that larger offset gives an instant one hour earlier in
            // UTC, which keeps the local wall time.
            offset = offsetToSubtract(result);
        }
        return result - ((long) offset);
    }

    @Override
    public final long addLong(long instant, long value) {
        int offset = offsetToAdd(instant);
        long result = this.chronology.addLong(instant + ((long) offset), value);
        return result - ((long) (this.smallOffset ? offset : offsetToSubtract(result)));
    }

    @Override
    public final int getDifference(long minuend, long subtrahend) {
        int offset = offsetToAdd(subtrahend);
        // Both instants are taken to local time. For short units the subtrahend's offset is used
        // for both, so an offset change between them leaves the count unchanged.
        return this.chronology.getDifference(minuend + ((long) (this.smallOffset ? offset : offsetToAdd(minuend))), subtrahend + ((long) offset));
    }

    @Override
    public final long getDifferenceAsLong(long minuend, long subtrahend) {
        int offset = offsetToAdd(subtrahend);
        return this.chronology.getDifferenceAsLong(minuend + ((long) (this.smallOffset ? offset : offsetToAdd(minuend))), subtrahend + ((long) offset));
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ZonedDurationField) {
            ZonedDurationField zonedDurationField = (ZonedDurationField) object;
            return this.chronology.equals(zonedDurationField.chronology) && this.zone.equals(zonedDurationField.zone);
        }
        return false;
    }

    @Override
    public final long getUnitMillis() {
        return this.chronology.getUnitMillis();
    }

    @Override
    public final boolean isPrecise() {
        // A short-unit field is precise whenever the wrapped one is. A long unit also needs a
        // fixed zone, because offset changes alter its length.
        return this.smallOffset ? this.chronology.isPrecise() : this.chronology.isPrecise() && this.zone.isFixed();
    }

    @Override
    public final int hashCode() {
        return this.chronology.hashCode() ^ this.zone.hashCode();
    }

    public final int offsetToSubtract(long instant) {
        int offset = this.zone.getOffsetFromLocal(instant);
        long offsetLong = (long) offset;
        // Subtraction overflowed if the result's sign differs from the instant's while the instant
        // and offset have opposite signs. Offset 0 is used if the helper returns.
        if (((instant - offsetLong) ^ instant) < 0 && (instant ^ offsetLong) < 0) {
            Logger2.throwArithmetic("Subtracting time zone offset caused overflow");
            offset = 0;
        }
        return offset;
    }

    public final int offsetToAdd(long instant) {
        int offset = this.zone.getOffset(instant);
        long offsetLong = (long) offset;
        // Addition overflowed if the result's sign differs from the instant's while the instant
        // and offset share a sign.
        if (((instant + offsetLong) ^ instant) < 0 && (instant ^ offsetLong) >= 0) {
            Logger2.throwArithmetic("Adding time zone offset caused overflow");
            offset = 0;
        }
        return offset;
    }
}
