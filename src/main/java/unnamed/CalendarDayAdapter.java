/*
 * Backs a month grid of day cells. getFirstDayOffset works out which weekday column day 1 falls
 * in, using the constraints' first day of week. getView and getItem both subtract that offset to
 * turn a grid position back into a day of the month. Positions before day 1 or after the last day
 * are hidden and have no item. Days in range show their number and resolve to the millis of that
 * date, built by copyDay from the month's first day.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.util.Calendar;
import java.util.Locale;

public final class CalendarDayAdapter extends BaseAdapter {
    /**
     * Calendar field 4 is WEEK_OF_MONTH, so this is the calendar's maximum number of week rows a
     * month can touch.
     */
    public static final int MAX_WEEKS_IN_MONTH = UtcCalendarUtils.getCalendar((Calendar) null).getMaximum(4);
    /**
     * Field 5 is DAY_OF_MONTH and field 7 is DAY_OF_WEEK. With maxima of 31 and 7 this gives 37
     * cells, enough for a 31-day month that starts in the last column: offset 6 plus days 0 to 30
     * reaches index 36.
     */
    public static final int TOTAL_CELLS = (UtcCalendarUtils.getCalendar((Calendar) null).getMaximum(5) + UtcCalendarUtils.getCalendar((Calendar) null).getMaximum(7) - 1);
    /**
     * Created on the first getView call from the parent's context, then reused for every later
     * cell.
     */
    public ClosureTask cellDrawable;
    public final DateConstraints dateSelector;
    public final CalendarMonth month;

    public CalendarDayAdapter(CalendarMonth calendarMonth, DateConstraints dateConstraints) {
        this.month = calendarMonth;
        this.dateSelector = dateConstraints;
    }

    public final int getFirstDayOffset() {
        int firstDayOfWeek = this.dateSelector.firstDayOfWeek;
        CalendarMonth calendarMonth = this.month;
        Calendar calendar = calendarMonth.firstOfMonth;
        // A firstDayOfWeek of 0 or less falls back to the calendar's own start day. Example: the
        // 1st is a Wednesday (DAY_OF_WEEK 4) and weeks start on Sunday (1), giving an offset of 3.
        int i = calendar.get(7) - (firstDayOfWeek <= 0 ? calendar.getFirstDayOfWeek() : firstDayOfWeek);
        // A negative difference wraps by one week. Example: the 1st is a Sunday (1) and weeks
        // start on Monday (2), so -1 + 7 = 6 and day 1 lands in the last column.
        return i < 0 ? i + calendarMonth.daysInWeek : i;
    }

    public final int getLastDayIndex() {
        // Example: an offset of 3 in a 30-day month puts the last day at index 3 + 30 - 1 = 32.
        return getFirstDayOffset() + this.month.daysInMonth - 1;
    }

    @Override
    public final int getCount() {
        return TOTAL_CELLS;
    }

    @Override
    public final long getItemId(int i) {
        // All cells in the same week row share an id; with 7 days per week, positions 7 to 13 all
        // get id 1.
        return (long) (i / this.month.daysInWeek);
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        if (this.cellDrawable == null) {
            this.cellDrawable = new ClosureTask(context, 16);
        }
        TextView dayView = (TextView) view;
        if (view == null) {
            dayView = (TextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mtrl_calendar_day, viewGroup, false);
        }
        // Zero-based day of the month; it is negative for leading blank cells and at least
        // daysInMonth for trailing ones.
        int day = i - getFirstDayOffset();
        if (day >= 0) {
            CalendarMonth calendarMonth = this.month;
            if (day < calendarMonth.daysInMonth) {
                // The month is stored as the view's tag, but only on cells that show a day.
                dayView.setTag(calendarMonth);
                Locale locale = dayView.getResources().getConfiguration().locale;
                // The number is formatted with the resources' locale, so day index 0 shows as 1 in
                // that locale's digits.
                dayView.setText(String.format(locale, "%d", day + 1));
                dayView.setVisibility(0);
                dayView.setEnabled(true);
            } else {
                // Visibility 8 is View.GONE. Trailing cells are hidden and disabled so they can't
                // be tapped.
                dayView.setVisibility(8);
                dayView.setEnabled(false);
            }
        } else {
            dayView.setVisibility(8);
            dayView.setEnabled(false);
        }
        if (getItem(i) != null && dayView != null) {
            dayView.getContext();
            UtcCalendarUtils.today().getTimeInMillis();
        }
        return dayView;
    }

    @Override
    public final Long getItem(int i) {
        // Both bounds use the same offset as getView, so a cell has an item exactly when it shows
        // a day.
        if (i < getFirstDayOffset()) {
            return null;
        }
        if (i > getLastDayIndex()) {
            return null;
        }
        // Example: with an offset of 3, position 5 becomes day 5 - 3 + 1 = 3 of the month.
        int firstDayOffset = (i - getFirstDayOffset()) + 1;
        Calendar calendar = UtcCalendarUtils.copyDay(this.month.firstOfMonth);
        // Field 5 is DAY_OF_MONTH. Only the day is changed on the copy of firstOfMonth, so the
        // month's own calendar is left untouched.
        calendar.set(5, firstDayOffset);
        return calendar.getTimeInMillis();
    }
}
