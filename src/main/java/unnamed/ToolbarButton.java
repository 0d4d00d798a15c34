/*
 * Each button owns its TintableImageButton and is its click listener, and every state setter ends
 * in update, which pushes icon, description, enabled look and toggle into that view. Clicks either
 * open the sub-button pop-up or go to the AnnotationToolbar controller reached through
 * toolbarViews. setSelected walks toolbarViews.buttons to keep a single active button.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One icon of the annotation editor's icon bar. A checkable button stands for a tool and shows
 * as toggled while its tool is active (only one at a time). A pinned button always stays in the
 * bar; the others move into the overflow button's list when the bar is too narrow. A button with
 * sub-buttons (the overflow button) lists them in a pop-up; any other tap goes to the toolbar.
 */
public final class ToolbarButton implements View.OnClickListener {
    public final ToolbarViews toolbarViews;
    public final int id;
    public final String title;
    public Drawable icon;
    public final TintableImageButton view;
    public boolean visible;
    public final boolean pinned;
    public final boolean checkable;
    public boolean enabled = true;
    public boolean active;
    public boolean overflowed;
    public boolean collapsible;
    // The button's place in the menu.
    public int order;
    public ArrayList<ToolbarButton> subButtons;
    /**
     * Weak, so the button does not keep a dismissed pop-up alive; it holds null when no pop-up is
     * open.
     */
    public WeakReference<ToolbarMenu> menuRef = new WeakReference<>(null);

    public ToolbarButton(ToolbarViews toolbarViews, int id, String title, int iconResId, boolean visible, boolean pinned, boolean checkable) {
        this.toolbarViews = toolbarViews;
        this.id = id;
        this.title = title;
        this.visible = visible;
        this.pinned = pinned;
        this.checkable = checkable;
        Context context = toolbarViews.inflater.getContext();
        // An icon id of 0 leaves no image.
        this.icon = iconResId != 0 ? context.getDrawable(iconResId) : null;
        this.view = new TintableImageButton(context);
        this.view.setOnClickListener(this);
        // update runs last, once the view exists, so a new button shows its initial state.
        update();
    }

    /** Shows the title as the icon's tooltip. */
    public void configure() {
        view.setTooltipText(title);
    }

    /** Takes the view out of any bar it was in and shows the button's current state. */
    public void prepare() {
        // A view may have only one parent, so it is detached from the old bar before being added
        // to another; addView would otherwise throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        update();
    }

    /** Shows the button's current icon, enabled state and toggle. */
    public void update() {
        view.setImageDrawable(icon);
        view.setContentDescription(title);
        view.setEnabled(enabled);
        // A disabled button stays in the bar but is drawn at 40% opacity.
        view.setAlpha(enabled ? 1f : 0.4f);
        view.setToggled(active);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        update();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        update();
    }

    public void setButtonEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setActive(boolean active) {
        this.active = active;
        update();
    }

    /** Marks the button's tool as the active one; the other tool buttons are cleared. */
    public void setSelected(boolean selected) {
        if (selected) {
            // Only buttons that are active get cleared, and before this one is set, so at most one
            // stays toggled; deselecting touches no other button.
            for (ToolbarButton other : toolbarViews.buttons.items) {
                if (other != this && other.active) {
                    other.setActive(false);
                }
            }
        }
        setActive(selected);
    }

    public void setPressedState(boolean pressed) {
        view.setPressed(pressed);
    }

    @Override
    public void onClick(View v) {
        // A disabled button ignores taps entirely, including opening its pop-up.
        if (!enabled) {
            return;
        }
        // A button with a sub-button list never reaches the controller; it only opens the pop-up.
        if (subButtons != null) {
            showMenu();
        } else {
            toolbarViews.controller.onToolbarItemClicked(this);
        }
    }

    /** Lists the visible sub-buttons in a pop-up under the button; a pick taps that sub-button. */
    public void showMenu() {
        ToolbarMenu menu = new ToolbarMenu(view.getContext());
        ArrayList<Integer> shown = new ArrayList<>();
        for (int i = 0; i < subButtons.size(); i++) {
            ToolbarButton sub = subButtons.get(i);
            // Hidden sub-buttons are skipped, so menu positions and subButtons indices can differ.
            if (!sub.visible) {
                continue;
            }
            PopupItem entry = new PopupItem(sub.id, sub.title, sub.icon);
            entry.selectable = sub.enabled;
            entry.selected = sub.active;
            menu.addItem(entry);
            shown.add(i);
        }
        // map[menu position] is the subButtons index: with sub-buttons 0 to 3 and 1 hidden, map is
        // [0, 2, 3], so the second menu row stands for sub-button 2.
        int[] map = new int[shown.size()];
        for (int i = 0; i < map.length; i++) {
            map[i] = shown.get(i);
        }
        menu.listener = new MultiListener(0, this, map);
        // The dismiss listener clears menuRef; it is set to the new menu just after, before show.
        menu.addDismissListener(() -> menuRef = new WeakReference<>(null));
        menuRef = new WeakReference<>(menu);
        menu.show(view, view);
    }
}
