/*
 * A month-of-year date field for a CalendarChronology, with values from 1 to 12; every computation
 * goes through the chronology's year, month and day lookups. set and add split an instant into
 * year, month, day and millis of day. They rebuild it with getYearMonthDayMillis after clamping
 * the day to the target month's length, then add the millis of day back. roundFloor gives the
 * start of the month, and remainder and getDifferenceAsLong work from such month-start offsets.
 * Month names come from the locale's LocaleSymbols.
 */
package unnamed;

import java.util.Locale;

public final class MonthOfYearField extends ApproximateDateTimeField {
    /**
     * The month number of February; read only by isLeap.
     */
    public final int februaryMonth;
    public final CalendarChronology chronology;
    /**
     * Always 12: the upper bound for set, the maximum value, and the divisor in the add and
     * addLong month arithmetic.
     */
    public final int monthsPerYear;

    /**
     * Hands the field type and the chronology's average millis per month to the superclass.
     */
    public MonthOfYearField(CalendarChronology chronology) {
        super(DateFieldType.MONTH_OF_YEAR, chronology.getAverageMillisPerMonth());

        this.chronology = chronology;
        this.monthsPerYear = 12;
        this.februaryMonth = 2;
    }

    /**
     * Rejects months outside 1..12 through verifyValueBounds, keeps the year and time of day, and
     * clamps the day to the new month's length: 31 January set to month 2 in a non-leap year gives
     * 28 February.
     */
    @Override
    public final long set(int month, long instant) {
        FieldChecks.verifyValueBounds(this, month, 1, this.monthsPerYear);
        CalendarChronology chronology = this.chronology;
        int year = chronology.getYear(instant);
        int day = chronology.getDayOfMonth(instant, year, chronology.getMonthOfYear(year, instant));
        int maxDay = chronology.getDaysInYearMonth(year, month);
        return chronology.getYearMonthDayMillis(year, month, day > maxDay ? maxDay : day) + CalendarChronology.getMillisOfDay(instant);
    }

    /**
     * Parses a month name through the locale's monthsByName map; text with no entry raises
     * InvalidFieldValueException instead of returning a default.
     */
    @Override
    public final int convertText(String text, Locale locale) {
        Integer month = (Integer) LocaleSymbols.forLocale(locale).monthsByName.get(text);
        if (month != null) {
            return month;
        } else {
            throw new InvalidFieldValueException(DateFieldType.MONTH_OF_YEAR, text);
        }
    }

    /**
     * Zero months returns the instant unchanged. Otherwise the method works on a zero-based month
     * index and moves the year when the index leaves 0..11. It then keeps the original day of
     * month, clamped to the target month's length, and adds back the time of day.
     */
    @Override
    public final long add(int months, long instant) {
        if(months == 0) {
            return instant;
        } else {
            CalendarChronology chronology = this.chronology;
            long timePart = CalendarChronology.getMillisOfDay(instant);
            int thisYear = chronology.getYear(instant);
            int thisMonth = chronology.getMonthOfYear(thisYear, instant);
            int monthToUse = thisMonth - 1;
            int monthIndex = monthToUse + months;
            int yearToUse;
            // Step over the year boundary when subtracting past January
            if (thisMonth > 0 && monthIndex < 0) {
                // Example: March (monthToUse 2) minus 5 months gives index -3. Here months + 12 =
                // 7 has a different sign, so the index becomes -17 + 2 = -15 with yearToUse one
                // above this year. Minus 14 from March keeps the sign instead, giving index -2 + 2
                // = 0 in the previous year, which is January.
                int adjustedMonths = months + this.monthsPerYear;
                if (Math.signum(adjustedMonths) == Math.signum(months)) {
                    yearToUse = thisYear - 1;
                } else {
                    adjustedMonths = months - this.monthsPerYear;
                    yearToUse = thisYear + 1;
                }
                monthIndex = adjustedMonths + monthToUse;
            } else {
                yearToUse = thisYear;
            }

            int newYear;
            int newMonth;
            if (monthIndex >= 0) {
                newYear = monthIndex / this.monthsPerYear + yearToUse;
                newMonth = monthIndex % this.monthsPerYear + 1;
            } else {
                // Integer division truncates toward zero, so the year comes from the quotient and
                // then drops by one unless the month lands on January. For index -15 with
                // yearToUse Y+1: -15 / 12 = -1 gives Y; remainder 3 gives month 12 - 3 + 1 = 10;
                // and since that is not 1, the result is October of Y-1.
                newYear = monthIndex / this.monthsPerYear + yearToUse;
                int previousYear = newYear - 1;
                int remainder = Math.abs(monthIndex) % this.monthsPerYear;
                newMonth = this.monthsPerYear - (remainder == 0 ? this.monthsPerYear : remainder) + 1;
                if (newMonth != 1) {
                    newYear = previousYear;
                }
            }

            // The day is read from the original year and month; clamping to maxDay turns 31 March
            // minus 1 month into the last day of February.
            int day = chronology.getDayOfMonth(instant, thisYear, thisMonth);
            int maxDay = chronology.getDaysInYearMonth(newYear, newMonth);
            return chronology.getYearMonthDayMillis(newYear, newMonth, day > maxDay ? maxDay : day) + timePart;
        }
    }

    /**
     * Amounts that fit in an int go to add. Larger ones use long arithmetic on the zero-based
     * index, with no year-boundary step, and the resulting year is checked against the
     * chronology's minimum and maximum year before the instant is built.
     */
    @Override
    public final long addLong(long instant, long months) {
        int intMonths = (int) months;
        if(intMonths == months) {
            return this.add(intMonths, instant);
        } else {
            CalendarChronology chronology = this.chronology;
            long timePart = CalendarChronology.getMillisOfDay(instant);
            int thisYear = chronology.getYear(instant);
            int thisMonth = chronology.getMonthOfYear(thisYear, instant);
            long monthIndex = thisMonth - 1 + months;
            long yearCandidate;
            long newMonth;
            long newYear;
            if (monthIndex >= 0L) {
                long perYear = this.monthsPerYear;
                yearCandidate = monthIndex / perYear + thisYear;
                newMonth = monthIndex % perYear + 1L;
                newYear = yearCandidate;
            } else {
                long perYear = this.monthsPerYear;
                yearCandidate = monthIndex / perYear + thisYear;
                // This is the same month mapping as in add, but the year is lowered first and
                // restored for January: March of Y minus 17 months gives index -15, quotient -1,
                // year Y-2 and month 12 - 3 + 1 = 10.
                newYear = yearCandidate - 1L;
                int remainder = (int) (Math.abs(monthIndex) % perYear);
                newMonth = this.monthsPerYear - (remainder == 0 ? this.monthsPerYear : remainder) + 1;
                if (newMonth == 1L) {
                    newYear = yearCandidate;
                }
            }

            // Years outside the chronology's range are reported through Log2.fail with the amount,
            // and 0L is returned after that call.
            if (newYear >= chronology.getMinYear() && newYear <= chronology.getMaxYear()) {
                int year = (int) newYear;
                int month = (int) newMonth;
                int day = chronology.getDayOfMonth(instant, thisYear, thisMonth);
                int maxDay = chronology.getDaysInYearMonth(year, month);
                return chronology.getYearMonthDayMillis(year, month, day > maxDay ? maxDay : day) + timePart;
            }
            Log2.fail(ListUtils.formatWithValue(months, "Magnitude of add amount is too large: "));
            return 0L;
        }
    }

    @Override
    public final int get(long instant) {
        CalendarChronology chronology = this.chronology;
        return chronology.getMonthOfYear(chronology.getYear(instant), instant);
    }

    /**
     * The month number is used directly as the index into shortMonthNames; getAsText indexes
     * monthNames the same way.
     */
    @Override
    public final String getAsShortText(int month, Locale locale) {
        return LocaleSymbols.forLocale(locale).shortMonthNames[month];
    }

    @Override
    public final String getAsText(int month, Locale locale) {
        return LocaleSymbols.forLocale(locale).monthNames[month];
    }

    /**
     * Counts whole months from the subtrahend up to the minuend. A reversed pair goes to
     * getDifference with the arguments swapped, and that result is negated. Otherwise the
     * year-and-month gap drops by one when the minuend's offset into its month is smaller than the
     * subtrahend's, so a month that is not finished is not counted.
     */
    @Override
    public final long getDifferenceAsLong(long minuend, long subtrahend) {
        if(minuend < subtrahend) {
            return -this.getDifference(subtrahend, minuend);
        } else {
            CalendarChronology chronology = this.chronology;
            int minuendYear = chronology.getYear(minuend);
            int minuendMonth = chronology.getMonthOfYear(minuendYear, minuend);
            int subtrahendYear = chronology.getYear(subtrahend);
            int subtrahendMonth = chronology.getMonthOfYear(subtrahendYear, subtrahend);
            long difference = (long) (minuendYear - subtrahendYear) * this.monthsPerYear + minuendMonth - subtrahendMonth;
            int minuendDay = chronology.getDayOfMonth(minuend, minuendYear, minuendMonth);
            // Align the day when the minuend is on the last day of its month
            long adjustedSubtrahend = minuendDay == chronology.getDaysInYearMonth(minuendYear, minuendMonth)
                    && chronology.getDayOfMonth(subtrahend, subtrahendYear, subtrahendMonth) > minuendDay
                    ? chronology.dayOfMonthField.set(minuendDay, subtrahend) : subtrahend;
            // Example: minuend 28 February 00:00 and subtrahend 31 January 00:00 in a non-leap
            // year give a gap of 1. The subtrahend moves to 28 January, both offsets become 27
            // days, and the result stays 1; with the raw 30-day offset it would have dropped to 0.
            long minuendYearMillis = chronology.getYearMillis(minuendYear);
            long minuendRemainder = minuend - (chronology.getTotalMillisByYearMonth(minuendYear, minuendMonth) + minuendYearMillis);
            long subtrahendYearMillis = chronology.getYearMillis(subtrahendYear);
            return minuendRemainder < adjustedSubtrahend - (chronology.getTotalMillisByYearMonth(subtrahendYear, subtrahendMonth) + subtrahendYearMillis) ? difference - 1L : difference;
        }
    }

    @Override
    public final DurationUnit getDurationField() {
        return this.chronology.monthsField;
    }

    @Override
    public final int getMaximumTextLength(Locale locale) {
        return LocaleSymbols.forLocale(locale).maxMonthNameLength;
    }

    @Override
    public final int getMaximumValue() {
        return this.monthsPerYear;
    }

    @Override
    public final int getMinimumValue() {
        return 1;
    }

    @Override
    public final DurationUnit getRangeDurationField() {
        return this.chronology.yearsField;
    }

    /**
     * True only for February in a leap year.
     */
    @Override
    public final boolean isLeap(long instant) {
        CalendarChronology chronology = this.chronology;
        int year = chronology.getYear(instant);
        return chronology.isLeapYear(year) && chronology.getMonthOfYear(year, instant) == this.februaryMonth;
    }

    @Override
    public final boolean isLenient() {
        return false;
    }

    @Override
    public final long remainder(long instant) {
        return instant - this.roundFloor(instant);
    }

    /**
     * The start of the instant's month: the year start plus the millis from that year's start to
     * the month's start. remainder subtracts this to give the millis into the month.
     */
    @Override
    public final long roundFloor(long instant) {
        CalendarChronology chronology = this.chronology;
        int year = chronology.getYear(instant);
        int month = chronology.getMonthOfYear(year, instant);
        long yearMillis = chronology.getYearMillis(year);
        return chronology.getTotalMillisByYearMonth(year, month) + yearMillis;
    }
}
