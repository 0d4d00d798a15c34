/*
 * Shows and hides a panel view on the toolbar's root layout. show adds the panel, builds its
 * layout parameters on the first show only, and fades it in over 250 ms. hide fades it out over
 * 250 ms and hands a HideAnimationEnd to the animation. The expanded flag makes show do nothing
 * while the panel is shown and hide do nothing while it is not.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quabevel.mobilesheetsfree.R;

public final class PanelToggleButton implements View.OnClickListener {
    public final View view;
    public RelativeLayout.LayoutParams layoutParams;
    public boolean expanded;
    public int position;
    public final ReaderToolbar owner;

    public PanelToggleButton(ReaderToolbar reader, View panel, int buttonId) {
        this.owner = reader;
        this.layoutParams = null;
        this.expanded = false;
        this.position = 0;
        this.view = panel;
        ImageButton button = (ImageButton)this.view.findViewById(buttonId);
        // A panel without the given button gets no click handling.
        if (button != null) button.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // When this panel is the owner's active tool, the click clears the active tool. Otherwise
        // it hides the panel directly.
        if (this.owner.activeTool == this) this.owner.clearActiveTool();
        else hide();
    }

    public final void hide() {
        if (!expanded) return;
        DisplayUtils.animateAlpha(view, 1.0f, 0.0f, 250L, true, new HideAnimationEnd(this, 0));
    }

    public final void show() {
        ReaderToolbar reader = this.owner;
        PageLayoutManager ctrl = reader.controller;
        if (expanded) {
            return;
        }
        expanded = true;
        // ViewGroup.addView throws if the view still has a parent, so the panel must have been
        // removed from the layout after its previous hide.
        reader.rootLayout.addView(view);
        // The parameters are built and applied once and then reused. Visibility is also set only
        // on this first show.
        if (layoutParams == null) {
            // Large and extra-large screens give the highlight panel a 4% taller height. For
            // example, 500 px becomes 520.
            boolean bigScreen = (ctrl.getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            int height = view.getLayoutParams().height;
            layoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams().width, this == reader.highlightTool && bigScreen ? (int)(height * 1.04) : height);
            layoutParams.addRule(11);  // ALIGN_PARENT_RIGHT
            float density = ctrl.getActivity().getResources().getDisplayMetrics().density;
            // Converts 10 dp to pixels, rounded. At density 2.0 this gives 20 px of bottom margin.
            int n = (int)(density * 10.0f + 0.5f);
            layoutParams.setMargins(0, 0, 0, n);
            // Rule 2 is RelativeLayout.ABOVE, so the panel sits just above the seek layout.
            layoutParams.addRule(2, R.id.seekLayout);
            view.setLayoutParams(this.layoutParams);
            view.setVisibility(View.VISIBLE);
        }

        DisplayUtils.animateAlpha(this.view, 0.0f, 1.0f, 250L, true, null);
    }
}
