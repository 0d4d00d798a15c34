/*
 * Pop-up menu whose row views are rebuilt from items every time it is shown. Callers add entries
 * and dismiss listeners, set listener and an optional width or offsets, then call show. show
 * builds and measures the rows, wraps them in a focusable PopupWindow and registers this object as
 * that window's dismiss listener. A row tap runs onRowClicked, which may close the window before
 * telling listener. Closing clears window and passes the event on to every added dismiss listener.
 * Items changed after show appear only on the next show.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Pop-up list of entries shown by an anchor view or at a point. A tap on an entry closes the menu
 * (unless the entry says otherwise) and tells listener the entry's position and id. The light
 * style draws dark text on a light background; the other style light text on a dark one.
 */
public class PopupListMenu implements PopupWindow.OnDismissListener {
    public final Context context;
    public final boolean lightStyle;
    public final ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Notified from onDismiss, in the order they were added.
     */
    public final ArrayList<PopupWindow.OnDismissListener> dismissListeners = new ArrayList<>();
    /**
     * May stay null; taps still close the menu but nobody hears the pick.
     */
    public PieOptionListener listener;
    // 0 leaves the width to the entries.
    public int maxWidth = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public PopupWindow window;

    public PopupListMenu(Context context, boolean lightStyle) {
        this.context = context;
        this.lightStyle = lightStyle;
    }

    public void addItem(ListItem item) {
        items.add(item);
    }

    public void addDismissListener(PopupWindow.OnDismissListener l) {
        dismissListeners.add(l);
    }

    public void dismiss() {
        // Does nothing when the menu was never shown or is already closed, because window is null
        // or not showing then.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Cleared first so that dismiss() and the listeners called below see no open window.
        window = null;
        // Loops over a copy, so a listener that adds another dismiss listener during the callback
        // does not disturb the iteration.
        for (PopupWindow.OnDismissListener l : new ArrayList<>(dismissListeners)) {
            l.onDismiss();
        }
    }

    /**
     * Shows the menu below the anchor, shifted by offsetX/offsetY, in the window of parent.
     */
    public void show(View anchor, View parent) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        // Example: an anchor at screen (100, 200) that is 48 px tall, with offsets 0 and 8, puts
        // the menu's top left corner at (100, 256).
        show(parent, loc[0] + offsetX, loc[1] + anchor.getHeight() + offsetY);
    }

    /**
     * Shows the menu with its top left corner at x, y (screen coordinates) in the window of parent.
     */
    public void show(View parent, int x, int y) {
        View content = buildContent();
        // AT_MOST lets the rows be narrower than maxWidth but never wider; UNSPECIFIED lets the
        // widest row decide the width.
        int widthSpec = maxWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        content.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The window takes the measured width so it matches the widest row. The height wraps, and
        // the ScrollView scrolls when the list is taller than the room. Focusable true lets the
        // back key close the menu.
        window = new PopupWindow(content, content.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background drawable is what lets outside touches close the window, besides giving
        // the style's colour.
        window.setBackgroundDrawable(new ColorDrawable(lightStyle ? Color.rgb(245, 245, 245) : Color.rgb(48, 48, 48)));
        window.setOutsideTouchable(true);
        // Every way of closing, whether from dismiss() or an outside tap, ends in onDismiss.
        window.setOnDismissListener(this);
        window.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    public View buildContent() {
        float density = context.getResources().getDisplayMetrics().density;
        // 10 dp in pixels, used as row padding and as the gap between icon and text; at density 2
        // that is 20 px.
        int pad = (int) (10 * density);
        int defaultText = lightStyle ? Color.BLACK : Color.WHITE;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            // A plain ListItem has no look, so null here means no tint, default colours, no
            // highlight and closing on tap.
            PopupItem look = item instanceof PopupItem ? (PopupItem) item : null;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            if (item.icon != null) {
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(item.icon);
                // Only a real colour resource id tints the icon.
                if (look != null && look.tintColorId != -1 && look.tintColorId != 0) {
                    icon.setColorFilter(context.getColor(look.tintColorId));
                }
                // Icons are drawn 32 dp square whatever the drawable's own size.
                row.addView(icon, new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density)));
            }
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            // The left padding separates the text from the icon, so it is added only when an icon
            // comes before it.
            texts.setPadding(item.icon != null ? pad : 0, 0, 0, 0);
            TextView title = new TextView(context);
            title.setText(item.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(look != null && look.textColor != 0 ? look.textColor : defaultText);
            texts.addView(title);
            // A null or empty subtitle adds no second line.
            if (item.subtitle != null && item.subtitle.length() > 0) {
                TextView sub = new TextView(context);
                sub.setText(item.subtitle);
                sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // The subtitle always uses the style's default colour; the entry's textColor
                // applies only to the title.
                sub.setTextColor(defaultText);
                texts.addView(sub);
            }
            row.addView(texts);
            if (look != null && look.highlightColor != 0) {
                row.setBackgroundColor(look.highlightColor);
            }
            // Rows that cannot be selected are dimmed to half opacity and get no click listener,
            // so a tap on them does nothing.
            row.setEnabled(item.selectable);
            row.setAlpha(item.selectable ? 1f : 0.5f);
            if (item.selectable) {
                // The position is the index into items at build time, which onRowClicked uses to
                // look the entry up again.
                final int position = i;
                row.setOnClickListener(v -> onRowClicked(position));
            }
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        return scroll;
    }

    public void onRowClicked(int position) {
        ListItem item = items.get(position);
        // A plain ListItem always closes the menu; a PopupItem closes it only when closeOnTap is
        // set. The close is requested before listener is told.
        if (!(item instanceof PopupItem) || ((PopupItem) item).closeOnTap) {
            dismiss();
        }
        if (listener != null) {
            // The menu passes itself along, so one listener can serve several menus and tell them
            // apart.
            listener.onOptionSelected(this, position, item.id);
        }
    }
}
