/*
 * Handles clicks for two kinds of owner. Kinds 0 and 1 move a MonthCalendar back or forward one
 * month from its visible list positions. Kind 2 sends a prebuilt menu item to a toolbar's window
 * callback. The ToolbarWrapper constructor always sets kind 2 and builds that item; the other
 * constructor takes the kind from its caller.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Calendar;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object target;

    /**
     * The item takes the wrapper's title once, here, so assigning a new title to the wrapper later
     * does not change the item.
     */
    public ClickHandler(ToolbarWrapper toolbarWrapper) {
        this.kind = 2;
        this.owner = toolbarWrapper;
        Context context = toolbarWrapper.toolbar.getContext();
        CharSequence charSequence = toolbarWrapper.title;
        MenuActionItem menuItem = new MenuActionItem();
        menuItem.numericModifiers = 4096;
        menuItem.alphabeticModifiers = 4096;
        menuItem.iconTintList = null;
        menuItem.iconTintMode = null;
        menuItem.hasIconTint = false;
        menuItem.hasIconTintMode = false;
        menuItem.flags = 16;
        menuItem.context = context;
        menuItem.title = charSequence;
        this.target = menuItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.target;
        Object obj2 = this.owner;
        switch (i) {
            case 0:
                MonthCalendar calendarView = (MonthCalendar) obj2;
                // The layout manager's position minus one becomes a month offset from the
                // adapter's calendar. For example, 5 moves to that calendar plus 4 months.
                int previousPosition = ((LinearLayoutManager) calendarView.recyclerView.getLayoutManager()).P0() - 1;
                com.google.android.material.datepicker.c adapter = (com.google.android.material.datepicker.c) obj;
                Calendar calendar = UtcDateUtils.getDayCopy(adapter.a.a.a);
                // Calendar field 2 is MONTH, so the offset counts whole months and rolls the year
                // over as needed.
                calendar.add(2, previousPosition);
                calendarView.setCurrentMonth(new CalendarMonth(calendar));
                return;
            case 1:
                MonthCalendar calendarView2 = (MonthCalendar) obj2;
                // Same as the previous case but one past the position, so 5 gives that calendar
                // plus 6 months.
                int nextPosition = ((LinearLayoutManager) calendarView2.recyclerView.getLayoutManager()).O0() + 1;
                com.google.android.material.datepicker.c adapter2 = (com.google.android.material.datepicker.c) obj;
                Calendar calendar2 = UtcDateUtils.getDayCopy(adapter2.a.a.a);
                calendar2.add(2, nextPosition);
                calendarView2.setCurrentMonth(new CalendarMonth(calendar2));
                return;
            default:
                ToolbarWrapper toolbarWrapper = (ToolbarWrapper) obj2;
                Window.Callback callback = toolbarWrapper.windowCallback;
                // The click is dropped when no callback is set or the menu has not been prepared.
                if (callback != null && toolbarWrapper.menuPrepared) {
                    callback.onMenuItemSelected(0, (MenuActionItem) obj);
                    return;
                }
                return;
        }
    }

    public ClickHandler(MonthCalendar monthCalendar, com.google.android.material.datepicker.c adapter, int i) {
        this.kind = i;
        this.owner = monthCalendar;
        this.target = adapter;
    }
}
