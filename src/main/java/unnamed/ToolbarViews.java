/*
 * Holds the bar's views and button group between builds; controller.inflated tells whether a bar
 * is built, and relayout empties everything and asks for a fresh build. getAvailableWidth gives
 * the width the tool icons may use when deciding which buttons overflow.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The views of the annotation editor's icon bar: the inflated bar, its row of tool icons and the
 * row of icons that always stay (pinned buttons and the overflow button), with the buttons read
 * from the toolbar menu.
 */
public final class ToolbarViews {
    public final AnnotationToolbar controller;
    public final LayoutInflater inflater;
    public final ButtonGroup buttons;
    public View inflatedView;
    public LinearLayout toolbarLayout;
    public LinearLayout iconsLayout;
    public LinearLayout requiredIconsLayout;
    // Set once the follow-up layout pass is posted.
    public boolean layoutPosted;

    public ToolbarViews(HostActivity activity, AnnotationToolbar controller) {
        this.controller = controller;
        this.inflater = LayoutInflater.from(activity);
        this.buttons = new ButtonGroup(this, activity);
    }

    /**
     * The width left for the tool icons: the bar's width (the screen's before the bar is laid
     * out) less the width of the always-shown icons.
     */
    public int getAvailableWidth() {
        // Before the first layout pass getWidth is 0, so the screen width stands in.
        int width = toolbarLayout != null ? toolbarLayout.getWidth() : 0;
        if (width <= 0) {
            width = inflater.getContext().getResources().getDisplayMetrics().widthPixels;
        }
        if (requiredIconsLayout != null) {
            // measure(0, 0) is an unspecified measure spec, giving the row's natural width; a 1080
            // px bar with a 240 px row leaves 840.
            requiredIconsLayout.measure(0, 0);
            width -= requiredIconsLayout.getMeasuredWidth();
        }
        return width;
    }

    /**
     * Lays the bar out again from the menu (after a size change): the old bar is taken down and,
     * if it was shown, built and fitted anew.
     */
    public void relayout() {
        boolean shown = controller.inflated;
        // Detached first, so the rebuilt bar can be added to the same parent without a leftover
        // copy.
        if (toolbarLayout != null && toolbarLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) toolbarLayout.getParent()).removeView(toolbarLayout);
        }
        // Every cached view, the buttons, the posted flag and inflated are reset, so the rebuild
        // starts from nothing.
        toolbarLayout = null;
        inflatedView = null;
        buttons.items.clear();
        buttons.overflowButton = null;
        layoutPosted = false;
        controller.inflated = false;
        if (shown) {
            controller.inflateToolbar();
        }
    }
}
