/*
 * Builds a popup from the popup_favorites_pie layout inflated into parent. The close button is
 * wired to a ViewClickDispatcher with code 9, and a ReorderHelper is built over the same content
 * view. setTouchEnabled adds or removes the helper's panel view and the close button in the
 * inherited touchViews list, and sets or clears this popup as their touch listener.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.util.ArrayList;

public final class ReorderPopup extends CommandBar {
    public AnnotationEditor controller;
    public final TintableImageButton closeButton;
    public ReorderHelper favoritesPanel;

    public ReorderPopup(AnnotationEditor controller, ViewGroup parent) {
        // The controller's activity supplies both the context and the inflater; the title id, LEFT
        // alignment and 0 go to CommandBar.
        super(controller.activity.activity,
                controller.activity.activity.getLayoutInflater()
                        .inflate(R.layout.popup_favorites_pie, parent)
                        .findViewById(R.id.favorites_popup_layout),
                R.id.title,
                PopupAlignment.LEFT,
                0);

        this.controller = controller;

        closeButton = (TintableImageButton) contentView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new ViewClickDispatcher(this, 9));

        favoritesPanel = new ReorderHelper(this.controller, contentView);
    }

    public final void setTouchEnabled(boolean enabled) {
        View view = closeButton;
        ArrayList views = touchViews;
        // Only the disable path clears touchEnabled; enabling leaves that inherited flag
        // unchanged.
        if(enabled){
            views.add(favoritesPanel.panelView);
            views.add(view);
            favoritesPanel.panelView.setOnTouchListener(this);
            view.setOnTouchListener(this);
            return;
        }

        // ArrayList.remove(Object) drops only the first occurrence of each view.
        views.remove(favoritesPanel.panelView);
        views.remove(view);
        favoritesPanel.panelView.setOnTouchListener(null);
        view.setOnTouchListener(null);
        touchEnabled = false;
    }
}
