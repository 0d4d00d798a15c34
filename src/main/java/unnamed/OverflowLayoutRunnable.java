/*
 * A deferred layout step that needs laid-out children, because widths read before layout are zero.
 * Only kind 7 does anything; any other kind returns at once. For the icon bar, it sums the child
 * widths and removes trailing icons until the sum fits the width ToolbarViews reports. It then
 * flags the matching buttons as overflowed and asks the group's overflow button to refresh.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Runs once a bar of icons has been laid out, when the real widths are known, for the owner
 * chosen by kind: 7 is the annotation icon bar.
 */
public final class OverflowLayoutRunnable implements Runnable {
    public final Object owner;
    public final Object view;
    public final Object group;
    public final Object overflowItems;
    public final int kind;

    public OverflowLayoutRunnable(Object owner, Object view, Object group, Object overflowItems, int kind) {
        this.owner = owner;
        this.view = view;
        this.group = group;
        this.overflowItems = overflowItems;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (kind) {
            case 7: {
                // Icons that run past the available width move to the front of the overflow list,
                // last icon first.
                ToolbarViews views = (ToolbarViews) owner;
                LinearLayout icons = (LinearLayout) view;
                ButtonGroup buttons = (ButtonGroup) group;
                ArrayList<ToolbarButton> overflown = (ArrayList<ToolbarButton>) overflowItems;
                int available = views.getAvailableWidth();
                int used = 0;
                for (int i = 0; i < icons.getChildCount(); i++) {
                    used += icons.getChildAt(i).getWidth();
                }
                // Example: with 300 available and widths 120, 120 and 120, used is 360. The third
                // icon is removed, used drops to 240 and the loop stops. The child-count check
                // ends the loop if the bar empties.
                while (used > available && icons.getChildCount() > 0) {
                    View last = icons.getChildAt(icons.getChildCount() - 1);
                    used -= last.getWidth();
                    icons.removeView(last);
                    // Every button whose view is the removed icon is flagged; buttons.items itself
                    // is not changed.
                    for (ToolbarButton button : buttons.items) {
                        if (button.view == last) {
                            button.overflowed = true;
                            // Inserting at index 0 while removing from the end keeps the list in
                            // bar order: removing C and then B gives [B, C].
                            overflown.add(0, button);
                        }
                    }
                }
                if (buttons.overflowButton != null) {
                    buttons.overflowButton.update();
                }
                break;
            }
        }
    }
}
