// Library role moved out of RecyclerAdapterBuilder (Joda-Time chronology internals: duration units and date-time fields); no app file runs it; kept out of the build.
package unnamed;

/**
 * Holds a calendar system's duration units and date-time fields in untyped slots whose names do
 * not match what they receive. loadResources is the only code here that fills them. A slot starts
 * as null and keeps its previous value whenever the calendar system reports that unit or field as
 * null or unsupported.
 */
public final class RecyclerAdapterBuilderChronologyRole {
    /**
     * Receives weekOfWeekyear. The six slots after it receive weekyear, weekyearOfCentury,
     * monthOfYear, year, yearOfEra and yearOfCentury, in declaration order.
     */
    public Object labelType34;
    public Object labelType6Three;
    public Object labelType6Four;
    public Object labelType6Five;
    public Object labelType6Six;
    public Object labelType5Special;
    public Object labelType5;
    /**
     * Receives centuryOfEra.
     */
    public Object labelType7;
    /**
     * Receives the era field, which is the last value that loadResources writes.
     */
    public Object drawableFallback;
    /**
     * This slot and the four after it receive the millis, seconds, minutes, hours and halfdays
     * units, in that order.
     */
    public Object annotationEditor;
    public Object groupItems;
    public Object childrenByGroup;
    public Object childrenByItem;
    /**
     * Declared Comparable yet assigned the halfdays unit, so the assignment compiles only because
     * DurationScale is a Comparable type.
     */
    public Comparable titleFormat;
    /**
     * Receives days. The next seven slots receive weeks, weekyears, months, years, centuries and
     * eras, then millisOfSecond.
     */
    public Object recyclerView;
    public Object adapter;
    public Object drawableType6Zero;
    public Object drawableDefault;
    public Object drawableType6Two;
    public Object drawableType1;
    public Object drawableType0;
    public Object drawableType34;
    /**
     * From here to labelType0, the slots receive millisOfDay, secondOfMinute, secondOfDay,
     * minuteOfHour, minuteOfDay, hourOfDay, clockhourOfDay, hourOfHalfday, clockhourOfHalfday,
     * halfdayOfDay, dayOfWeek, dayOfMonth and dayOfYear.
     */
    public Object drawableType2;
    public Object drawableType6Three;
    public Object drawableType6Four;
    public Object drawableType6Five;
    public Object drawableType6Six;
    public Object drawableType5;
    public Object drawableType7;
    public Object labelType2;
    public Object labelType6Zero;
    public Object labelDefault;
    public Object labelType6Two;
    public Object labelType1;
    public Object labelType0;

    /**
     * A null field counts as unsupported, so a calendar system that returns null never overwrites
     * a slot. Any other field decides through its own isSupported.
     */
    public static boolean isSupportedField(CalendarField field) {
        if (field == null) {
            return false;
        }
        return field.isSupported();
    }

    /**
     * This mirrors isSupportedField for duration units: null gives false, and otherwise the unit's
     * own isSupported answers.
     */
    public static boolean isSupportedUnit(DurationScale unit) {
        if (unit == null) {
            return false;
        }
        return unit.isSupported();
    }

    /**
     * Keeps each duration unit and field that the calendar system supports. Unsupported or null
     * ones leave the field as it was.
     */
    public void loadResources(CalendarSystem calendarSystem) {
        // Each lookup is independent, so one unsupported unit does not stop the rest. Calling this
        // again with a second calendar system replaces only the slots that system supports. If it
        // lacks weeks, for example, the adapter slot keeps the first system's weeks unit, leaving
        // a mix of both systems.
        DurationScale millis = calendarSystem.millis();
        if (isSupportedUnit(millis)) {
            this.annotationEditor = millis;
        }
        DurationScale seconds = calendarSystem.seconds();
        if (isSupportedUnit(seconds)) {
            this.groupItems = seconds;
        }
        DurationScale minutes = calendarSystem.minutes();
        if (isSupportedUnit(minutes)) {
            this.childrenByGroup = minutes;
        }
        DurationScale hours = calendarSystem.hours();
        if (isSupportedUnit(hours)) {
            this.childrenByItem = hours;
        }
        DurationScale halfdays = calendarSystem.halfdays();
        if (isSupportedUnit(halfdays)) {
            // This is the one slot with a declared type other than Object, which the Comparable
            // declaration above accepts.
            this.titleFormat = halfdays;
        }
        DurationScale days = calendarSystem.days();
        if (isSupportedUnit(days)) {
            this.recyclerView = days;
        }
        DurationScale weeks = calendarSystem.weeks();
        if (isSupportedUnit(weeks)) {
            this.adapter = weeks;
        }
        DurationScale weekyears = calendarSystem.weekyears();
        if (isSupportedUnit(weekyears)) {
            this.drawableType6Zero = weekyears;
        }
        DurationScale months = calendarSystem.months();
        if (isSupportedUnit(months)) {
            this.drawableDefault = months;
        }
        DurationScale years = calendarSystem.years();
        if (isSupportedUnit(years)) {
            this.drawableType6Two = years;
        }
        DurationScale centuries = calendarSystem.centuries();
        if (isSupportedUnit(centuries)) {
            this.drawableType1 = centuries;
        }
        DurationScale eras = calendarSystem.eras();
        if (isSupportedUnit(eras)) {
            this.drawableType0 = eras;
        }
        // The units are all read before any of the fields. Each slot is written at most once per
        // call, so changing this order does not change the result.
        CalendarField millisOfSecond = calendarSystem.millisOfSecond();
        if (isSupportedField(millisOfSecond)) {
            this.drawableType34 = millisOfSecond;
        }
        CalendarField millisOfDay = calendarSystem.millisOfDay();
        if (isSupportedField(millisOfDay)) {
            this.drawableType2 = millisOfDay;
        }
        CalendarField secondOfMinute = calendarSystem.secondOfMinute();
        if (isSupportedField(secondOfMinute)) {
            this.drawableType6Three = secondOfMinute;
        }
        CalendarField secondOfDay = calendarSystem.secondOfDay();
        if (isSupportedField(secondOfDay)) {
            this.drawableType6Four = secondOfDay;
        }
        CalendarField minuteOfHour = calendarSystem.minuteOfHour();
        if (isSupportedField(minuteOfHour)) {
            this.drawableType6Five = minuteOfHour;
        }
        CalendarField minuteOfDay = calendarSystem.minuteOfDay();
        if (isSupportedField(minuteOfDay)) {
            this.drawableType6Six = minuteOfDay;
        }
        CalendarField hourOfDay = calendarSystem.hourOfDay();
        if (isSupportedField(hourOfDay)) {
            this.drawableType5 = hourOfDay;
        }
        CalendarField clockhourOfDay = calendarSystem.clockhourOfDay();
        if (isSupportedField(clockhourOfDay)) {
            this.drawableType7 = clockhourOfDay;
        }
        CalendarField hourOfHalfday = calendarSystem.hourOfHalfday();
        if (isSupportedField(hourOfHalfday)) {
            this.labelType2 = hourOfHalfday;
        }
        CalendarField clockhourOfHalfday = calendarSystem.clockhourOfHalfday();
        if (isSupportedField(clockhourOfHalfday)) {
            this.labelType6Zero = clockhourOfHalfday;
        }
        CalendarField halfdayOfDay = calendarSystem.halfdayOfDay();
        if (isSupportedField(halfdayOfDay)) {
            this.labelDefault = halfdayOfDay;
        }
        CalendarField dayOfWeek = calendarSystem.dayOfWeek();
        if (isSupportedField(dayOfWeek)) {
            this.labelType6Two = dayOfWeek;
        }
        CalendarField dayOfMonth = calendarSystem.dayOfMonth();
        if (isSupportedField(dayOfMonth)) {
            this.labelType1 = dayOfMonth;
        }
        CalendarField dayOfYear = calendarSystem.dayOfYear();
        if (isSupportedField(dayOfYear)) {
            this.labelType0 = dayOfYear;
        }
        CalendarField weekOfWeekyear = calendarSystem.weekOfWeekyear();
        if (isSupportedField(weekOfWeekyear)) {
            // weekOfWeekyear goes into labelType34 rather than into any slot named after weeks.
            // Match slots by these assignments, not by their names.
            this.labelType34 = weekOfWeekyear;
        }
        CalendarField weekyear = calendarSystem.weekyear();
        if (isSupportedField(weekyear)) {
            this.labelType6Three = weekyear;
        }
        CalendarField weekyearOfCentury = calendarSystem.weekyearOfCentury();
        if (isSupportedField(weekyearOfCentury)) {
            this.labelType6Four = weekyearOfCentury;
        }
        CalendarField monthOfYear = calendarSystem.monthOfYear();
        if (isSupportedField(monthOfYear)) {
            this.labelType6Five = monthOfYear;
        }
        CalendarField year = calendarSystem.year();
        if (isSupportedField(year)) {
            this.labelType6Six = year;
        }
        CalendarField yearOfEra = calendarSystem.yearOfEra();
        if (isSupportedField(yearOfEra)) {
            this.labelType5Special = yearOfEra;
        }
        CalendarField yearOfCentury = calendarSystem.yearOfCentury();
        if (isSupportedField(yearOfCentury)) {
            this.labelType5 = yearOfCentury;
        }
        CalendarField centuryOfEra = calendarSystem.centuryOfEra();
        if (isSupportedField(centuryOfEra)) {
            this.labelType7 = centuryOfEra;
        }
        CalendarField era = calendarSystem.era();
        if (isSupportedField(era)) {
            // era is stored last, in drawableFallback. If era is unsupported, that slot keeps
            // whatever it held before, which is null on a fresh instance.
            this.drawableFallback = era;
        }
    }

}
