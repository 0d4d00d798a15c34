/*
 * Wraps a date-time field so that it reads and writes values in a time zone's local time. Queries
 * convert the UTC instant with toLocal and delegate to the wrapped field; setters and rounding
 * convert back with toUtc, passing the original instant along. When hasFixedOffset is set, add,
 * addLong and rounding instead shift by the one offset at the input instant and subtract it
 * afterward. Text, value ranges and leniency come straight from the wrapped field.
 */
package unnamed;

import java.util.Locale;

public final class ZonedDateTimeField extends BaseTimeField {
    public final TimeField field;
    public final TimeDuration durationField;
    public final boolean hasFixedOffset;
    public final TimeDuration rangeField;
    public final TimeDuration leapField;
    public final TimeZoneInfo zone;

    public ZonedDateTimeField(TimeField field, TimeZoneInfo dateTimeZone, TimeDuration durationField, TimeDuration rangeField, TimeDuration leapField) {
        super(field.getType());
        // An unsupported field is rejected before any state is stored.
        if (!field.isSupported()) {
            ErrorUtil.fail();
            throw null;
        }
        this.field = field;
        this.zone = dateTimeZone;
        this.durationField = durationField;
        boolean z = false;
        // hasFixedOffset is true only for a duration field whose unit is under 43,200,000 ms,
        // which is 12 hours; a null duration field leaves it false.
        if (durationField != null && durationField.getUnitMillis() < 43200000) {
            z = true;
        }
        this.hasFixedOffset = z;
        this.rangeField = rangeField;
        this.leapField = leapField;
    }

    @Override
    public final long set(int value, long instant) {
        TimeZoneInfo zoneInfo = this.zone;
        long localInstant = zoneInfo.toLocal(instant);
        long localResult = this.field.set(value, localInstant);
        long result = zoneInfo.toUtc(localResult, instant);
        // The round trip is checked: if reading result back in local time does not give value, the
        // value did not survive conversion through the zone.
        if (this.get(result) == value) {
            return result;
        }
        InvalidInstantException cause = new InvalidInstantException(localResult, zoneInfo.id);
        InvalidFieldValueException ex = new InvalidFieldValueException(this.field.getType(), Integer.valueOf(value), cause.getMessage());
        // The invalid-instant exception supplies both the message and the cause of the thrown
        // field exception.
        ex.initCause(cause);
        throw ex;
    }

    @Override
    public final long setFromText(long instant, String text, Locale locale) {
        TimeZoneInfo zoneInfo = this.zone;
        return zoneInfo.toUtc(this.field.setFromText(zoneInfo.toLocal(instant), text, locale), instant);
    }

    public final int getZoneOffset(long instant) {
        int offset = this.zone.getOffset(instant);
        long offsetLong = offset;
        // Overflow occurs when both operands share a sign but the sum's sign differs; for example,
        // Long.MAX_VALUE - 1000 plus 3,600,000 wraps negative and fails.
        if (((instant + offsetLong) ^ instant) < 0 && (instant ^ offsetLong) >= 0) {
            ColorFactory.throwArithmetic("Adding time zone offset caused overflow");
            return 0;
        }
        return offset;
    }

    @Override
    public final long add(int value, long instant) {
        if (this.hasFixedOffset) {
            long offset = this.getZoneOffset(instant);
            // With an offset of 3,600,000 ms, the field adds at instant + 3,600,000 and the same
            // amount is subtracted afterward, avoiding a second zone conversion.
            return this.field.add(value, instant + offset) - offset;
        }
        TimeZoneInfo zoneInfo = this.zone;
        return zoneInfo.toUtc(this.field.add(value, zoneInfo.toLocal(instant)), instant);
    }

    @Override
    public final long addLong(long instant, long value) {
        if (this.hasFixedOffset) {
            long offset = this.getZoneOffset(instant);
            return this.field.addLong(instant + offset, value) - offset;
        }
        TimeZoneInfo zoneInfo = this.zone;
        return zoneInfo.toUtc(this.field.addLong(zoneInfo.toLocal(instant), value), instant);
    }

    @Override
    public final int get(long instant) {
        return this.field.get(this.zone.toLocal(instant));
    }

    @Override
    public final String getAsText(int value, Locale locale) {
        return this.field.getAsText(value, locale);
    }

    @Override
    public final String getInstantAsText(long instant, Locale locale) {
        return this.field.getInstantAsText(this.zone.toLocal(instant), locale);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ZonedDateTimeField) {
            ZonedDateTimeField other = (ZonedDateTimeField) o;
            // leapField is not compared, and hashCode uses only field and zone, which equal
            // objects always share.
            if (this.field.equals(other.field) && this.zone.equals(other.zone) && this.durationField.equals(other.durationField) && this.rangeField.equals(other.rangeField)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String getAsShortText(int value, Locale locale) {
        return this.field.getAsShortText(value, locale);
    }

    @Override
    public final String getInstantAsShortText(long instant, Locale locale) {
        return this.field.getInstantAsShortText(this.zone.toLocal(instant), locale);
    }

    @Override
    public final int hashCode() {
        return this.field.hashCode() ^ this.zone.hashCode();
    }

    @Override
    public final int getDifference(long instant, long instant2) {
        int offset;
        boolean hasFixedOffset = this.hasFixedOffset;
        // instant2 always uses its own offset; instant reuses that offset when hasFixedOffset is
        // set, and otherwise takes its own.
        int offset2 = this.getZoneOffset(instant2);
        if (hasFixedOffset) {
            offset = offset2;
        }
        else {
            offset = this.getZoneOffset(instant);
        }
        // Both instants are moved to local time before the wrapped field measures the difference.
        return this.field.getDifference(instant + offset, instant2 + offset2);
    }

    @Override
    public final long getDifferenceAsLong(long instant, long instant2) {
        int offset;
        boolean hasFixedOffset = this.hasFixedOffset;
        int offset2 = this.getZoneOffset(instant2);
        if (hasFixedOffset) {
            offset = offset2;
        }
        else {
            offset = this.getZoneOffset(instant);
        }
        // Same offset rules as getDifference, returning the wrapped field's long difference.
        return this.field.getDifferenceAsLong(instant + offset, instant2 + offset2);
    }

    @Override
    public final TimeDuration getDurationField() {
        return this.durationField;
    }

    @Override
    public final TimeDuration getLeapDurationField() {
        return this.leapField;
    }

    @Override
    public final int getMaximumTextLength(Locale locale) {
        return this.field.getMaximumTextLength(locale);
    }

    @Override
    public final int getMaximumValue() {
        return this.field.getMaximumValue();
    }

    @Override
    public final int getMinimumValue() {
        return this.field.getMinimumValue();
    }

    @Override
    public final TimeDuration getRangeDurationField() {
        return this.rangeField;
    }

    @Override
    public final boolean isLeap(long instant) {
        return this.field.isLeap(this.zone.toLocal(instant));
    }

    @Override
    public final boolean isLenient() {
        return this.field.isLenient();
    }

    @Override
    public final long remainder(long instant) {
        // The remainder is taken in local time and returned without converting back.
        return this.field.remainder(this.zone.toLocal(instant));
    }

    @Override
    public final long roundCeiling(long instant) {
        // Rounding follows the same two paths as add, so the bound lands on a local-time boundary.
        if (this.hasFixedOffset) {
            long offset = this.getZoneOffset(instant);
            return this.field.roundCeiling(instant + offset) - offset;
        }
        TimeZoneInfo zoneInfo = this.zone;
        return zoneInfo.toUtc(this.field.roundCeiling(zoneInfo.toLocal(instant)), instant);
    }

    @Override
    public final long roundFloor(long instant) {
        if (this.hasFixedOffset) {
            long offset = this.getZoneOffset(instant);
            return this.field.roundFloor(instant + offset) - offset;
        }
        TimeZoneInfo zoneInfo = this.zone;
        return zoneInfo.toUtc(this.field.roundFloor(zoneInfo.toLocal(instant)), instant);
    }
}
