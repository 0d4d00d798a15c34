/*
 * Popup dismiss listener keyed by kind; only kind 0 acts, reaching the annotation editor through
 * the toolbar's host to schedule the delayed hide and clear isDragging, and other kinds do
 * nothing.
 */
package unnamed;

import android.widget.PopupWindow;

/**
 * Told when a popup closes, for the owner chosen by kind: 0 is the annotation toolbar, whose
 * popups hold off the editor's auto exit while open; closing one starts the idle timer again.
 */
public final class DismissCallback implements PopupWindow.OnDismissListener {
    public final Object owner;
    public final int kind;

    public DismissCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onDismiss() {
        switch (kind) {
            case 0: {
                AnnotationEditor host = ((AnnotationToolbar) owner).host;
                host.scheduleDelayedHide();
                host.isDragging = false;
                break;
            }
        }
    }
}
