/*
 * RecyclerView adapter for a year picker. The item count comes from the calendar, and each
 * position maps to a year as the start year plus the position. Each bound year gets its number, an
 * accessibility description and a style; the current year gets the today style and the
 * navigate-to-current-year wording.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.util.Locale;

public final class YearAdapter extends androidx.recyclerview.widget.h {
   public final CalendarHost provider;

   public YearAdapter(CalendarHost provider) {
      this.provider = provider;
   }

   @Override
   public final int getItemCount() {
      return this.provider.calendar.itemCount;
   }

   @Override
   public final void onBindViewHolder(androidx.recyclerview.widget.o holder, int position) {
      YearViewHolder viewHolder = (YearViewHolder) holder;
      CalendarHost host = this.provider;
      // For example, a start year Y at position 5 gives Y + 5.
      int year = host.calendar.start.year + position;
      TextView textView = viewHolder.textView;
      // The number is formatted with the default locale, so its digits follow the user's locale.
      textView.setText(String.format(Locale.getDefault(), "%d", year));
      View yearView = viewHolder.textView;
      Context context = yearView.getContext();
      // Matching the current year's field selects the current-year description; any other year
      // uses the plain navigate-to-year text.
      yearView.setContentDescription(CurrentDate.fields().get(1) == year
            ? String.format(context.getString(R.string.mtrl_picker_navigate_to_current_year_description),
            Integer.valueOf(year))
            : String.format(context.getString(R.string.mtrl_picker_navigate_to_year_description),
            Integer.valueOf(year)));
      CalendarStyle styles = host.callback;
      CalendarItemStyle style;
      if (CurrentDate.fields().get(1) == year) {
         style = styles.todayYearStyle;
      } else {
         style = styles.yearStyle;
      }
      // The chosen style is applied on every bind, so recycled views never keep an earlier year's
      // style.
      style.styleItem(textView);
   }

   @Override
   public final androidx.recyclerview.widget.o onCreateViewHolder(ViewGroup parent, int viewType) {
      // Each holder wraps a TextView inflated from mtrl_calendar_year and not attached to the
      // parent, as RecyclerView requires.
      TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.mtrl_calendar_year, parent, false);
      return new YearViewHolder(view);
   }
}
