/*
 * Wraps one menu entry together with the view that shows it. The constructor builds an image
 * button when an icon resolves and a padded text view otherwise, and registers the item as the
 * view's click listener. prepare keeps the view in step with the title, icon, enabled and checked
 * fields. A tap goes to the controller unless the item has sub-items; then showPopup lists them,
 * and the picked position is mapped back to a sub-item through shownSubItems.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One entry of the action bar menu. flags are the menu's showAsAction bits (1: show if there is
 * room). priority is the menu order: items are handed space in priority order, while order is the
 * item's place in its menu. An icon item shows as a tintable button, a plain one as its title.
 * An item with sub-items opens them in a pop-up when tapped; the others go to the controller.
 */
public class ActionMenuItem implements Comparable<ActionMenuItem>, View.OnClickListener, PieOptionListener {
    public final ActionBarController owner;
    public final int id;
    public String title;
    public Drawable icon;
    public final int flags;
    public final int priority;
    public int order;
    public boolean enabled;
    public boolean visible = true;
    public boolean checked = false;
    public boolean hasPopup = false;
    public ArrayList<ActionMenuItem> subItems;
    /**
     * Weak, so the item doesn't keep a closed pop-up alive. It points at nothing before any pop-up
     * opens and again after one is dismissed.
     */
    public WeakReference<Object> popupRef = new WeakReference<>(null);
    // The sub-items listed in the open pop-up, by position.
    public ArrayList<ActionMenuItem> shownSubItems;
    /**
     * The view type is fixed at construction: an item built without an icon keeps its text view
     * even if setIcon gives it one later.
     */
    public final View view;

    public ActionMenuItem(ActionBarController owner, int id, String title, int iconResId, int flags, int priority, boolean enabled) {
        this.owner = owner;
        this.id = id;
        this.title = title;
        this.flags = flags;
        this.priority = priority;
        this.enabled = enabled;
        Context context = owner.inflater.getContext();
        // An icon id of 0 means no icon, which makes this a text item.
        this.icon = iconResId != 0 ? context.getDrawable(iconResId) : null;
        if (this.icon != null) {
            TintableImageButton button = new TintableImageButton(context);
            button.setImageDrawable(this.icon);
            this.view = button;
        } else {
            TextView text = new TextView(context);
            int pad = context.getResources().getDimensionPixelSize(R.dimen.ten_pixels);
            text.setPadding(pad, pad, pad, pad);
            this.view = text;
        }
        this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.view.setContentDescription(title);
        this.view.setOnClickListener(this);
        // prepare runs last, so the new view shows the initial title and enabled state.
        prepare();
    }

    public boolean isSubmenuItem() {
        return subItems != null && !subItems.isEmpty();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Takes the view out of any bar it was in and shows the item's current title, icon and state.
     */
    public void prepare() {
        // The view is detached first because adding a view that still has a parent throws
        // IllegalStateException, so the controller can place it in a new bar.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view instanceof TintableImageButton) {
            TintableImageButton button = (TintableImageButton) view;
            button.setImageDrawable(icon);
            button.setToggled(checked);
        } else {
            ((TextView) view).setText(title);
        }
        view.setContentDescription(title);
        view.setEnabled(enabled);
        // Disabled items fade to 40% opacity as well as refusing clicks.
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Marks the item as one that opens its sub-items in a pop-up.
     */
    public void attach() {
        // ActionMenu.inflate sets this when a nested menu follows the item. Taps are routed by
        // isSubmenuItem, not by this flag.
        hasPopup = true;
    }

    public void setTitle(String title) {
        this.title = title;
        prepare();
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        // A text item only stores the new icon, since its view can't show one.
        if (view instanceof TintableImageButton) {
            prepare();
        }
    }

    /**
     * show and hide only change the flag; nothing is redrawn here.
     */
    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    public void enable() {
        enabled = true;
        prepare();
    }

    public void disable() {
        enabled = false;
        prepare();
    }

    @Override
    public int compareTo(ActionMenuItem other) {
        // Orders by priority alone, so items with equal priority compare as equal. Example:
        // priorities 3 and 1 sort the second item first.
        return Integer.compare(priority, other.priority);
    }

    @Override
    public void onClick(View v) {
        // A disabled item does nothing when tapped, whether or not it has sub-items.
        if (!enabled) {
            return;
        }
        if (isSubmenuItem()) {
            showPopup();
        } else {
            owner.onItemClicked(this);
        }
    }

    /**
     * Lists the visible sub-items in a pop-up under the item's view; disabled ones can't be picked.
     */
    public void showPopup() {
        PopupListMenu popup = new PopupListMenu(view.getContext(), false);
        // shown keeps the same order as the pop-up entries, so a pop-up position indexes the
        // matching sub-item. Hidden sub-items are left out of both.
        ArrayList<ActionMenuItem> shown = new ArrayList<>();
        for (ActionMenuItem sub : subItems) {
            if (!sub.visible) {
                continue;
            }
            PopupItem entry = new PopupItem(sub.id, sub.title, sub.icon);
            entry.selectable = sub.enabled;
            if (sub.checked) {
                // Checked sub-items are marked with the active tint colour.
                entry.tintColorId = R.color.button_color_active;
            }
            popup.addItem(entry);
            shown.add(sub);
        }
        popup.listener = this;
        // The dismiss listener clears popupRef, so nothing holds on to the closed pop-up.
        popup.addDismissListener(() -> popupRef = new WeakReference<>(null));
        popupRef = new WeakReference<>(popup);
        shownSubItems = shown;
        popup.show(view, view);
    }

    @Override
    public void onOptionSelected(PopupListMenu menu, int position, int id) {
        // position indexes shownSubItems, not subItems. Example: with sub-items A (hidden), B and
        // C, position 1 picks C.
        owner.onItemClicked(shownSubItems.get(position));
    }
}
