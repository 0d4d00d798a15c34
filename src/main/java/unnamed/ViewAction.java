/*
 * One listener object serves several editor openers, told apart by kind. Dismissing kind 0 or 1
 * clears the editor's refreshCancelled and isDragging flags. isEnabled is true only for kind 2
 * while fontSizeChanged is set.
 */
package unnamed;

import android.widget.PopupWindow;

/**
 * Told when a menu or popup opened from the annotation editor closes, for the kind of opener:
 * 0 a pie menu's favourite menu, 1 a popup of the pie. The page refresh that was held off while
 * it was open may run again, and the editor no longer counts a popup as open. Kind 2 asks for the
 * annotation export whether it was cancelled (the editor's fontSizeChanged flag).
 */
public final class ViewAction implements PopupWindow.OnDismissListener, ValueListener {
    public final AnnotationEditor host;
    public final int kind;

    public ViewAction(AnnotationEditor host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onDismiss() {
        // Kind 2, or any other kind, changes nothing on dismiss.
        switch (kind) {
            case 0:
            case 1:
                host.refreshCancelled = false;
                host.isDragging = false;
                break;
        }
    }

    @Override
    public boolean isEnabled() {
        return kind == 2 && host.fontSizeChanged;
    }
}
