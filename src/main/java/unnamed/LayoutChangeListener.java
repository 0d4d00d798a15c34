/*
 * Reacts to global layout passes for one of four popup-style owners; kind picks both the branch
 * and the cast applied to owner. A SpinnerView listener realigns the text only while its popup is
 * closed, then unregisters itself. The other modes keep listening and either refresh the popup or
 * dismiss it when its anchor is no longer usable.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * Global layout listener shared by several popup components; the kind selects the owner type.
 */
public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Any value other than 0, 1 or 2 falls to the default branch, so owner must then be a
     * ListPopup or the cast fails.
     */
    public final int kind;  // Mode: 0=SpinnerView, 1=AnchoredPopup, 2=DropDownPopup, other=ListPopup
    public final Object owner; // the component instance

    public LayoutChangeListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        switch (kind) {
            case 0 -> {
                // SpinnerView
                SpinnerView spinner = (SpinnerView) owner;
                if (!spinner.getInternalPopup().isShowing()) {
                    spinner.textView.updateAlignment(spinner.getTextDirection(), spinner.getTextAlignment());
                }

                ViewTreeObserver observer = spinner.getViewTreeObserver();
                if (observer != null) {
                    // One-shot: stop listening after the first layout
                    observer.removeOnGlobalLayoutListener(this);
                }
            }
            case 1 -> {
                // AnchoredPopup
                AnchoredPopup popup = (AnchoredPopup) owner;
                View anchor = popup.anchor;
                // getGlobalVisibleRect fills popup.visibleRect with the anchor's on-screen bounds
                // before reposition and refresh run; a detached or fully clipped anchor dismisses
                // the popup instead.
                if (anchor.isAttachedToWindow() && anchor.getGlobalVisibleRect(popup.visibleRect)) {
                    popup.reposition();
                    popup.refresh();
                } else {
                    popup.dismiss();
                }
            }
            case 2 -> {
                // DropDownPopup
                DropDownPopup popup = (DropDownPopup) owner;
                ArrayList items = popup.items;
                
                // Nothing happens while the popup is hidden, when items is empty, or when the
                // first entry is locked; only the first entry's lock is checked, yet it gates the
                // update of every entry.
                if (popup.isShowing()) {
                    // Update all entries only when the first entry is not locked
                    if (items.size() > 0) {
                        DropDownEntry first = (DropDownEntry) items.get(0);
                        if (!first.item.locked) {
                             View anchorView = popup.anchor;
                             if (anchorView != null && anchorView.isShown()) {
                                 int size = items.size();
                                 for (int i = 0; i < size; i++) {
                                     ((DropDownEntry) items.get(i)).item.update();
                                 }
                             } else {
                                 popup.dismiss();
                             }
                        }
                    }
                }
            }
            default -> {
                // ListPopup
                ListPopup popup = (ListPopup) owner;
                PopupMenuHelper helper = popup.helper;
                // A locked helper skips both the anchor check and the update, so a hidden anchor
                // does not dismiss the popup in that state.
                if (popup.isShowing()) {
                    if (!helper.locked) {
                        // Check anchor
                        View anchor = popup.anchor;
                        if (anchor == null || !anchor.isShown()) {
                            popup.dismiss();
                        } else {
                            helper.update();
                        }
                    }
                }
            }
        }
    }
}
