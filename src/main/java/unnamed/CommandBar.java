package unnamed;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A floating bar of controls laid over the page. Its content view can be shown and hidden, and it
 * can be dragged by its move handle (when the subclass names one).
 */
public abstract class CommandBar implements View.OnTouchListener {
    public final WeakReference<Activity> activityRef;
    public final View contentView;
    public final View moveHandle;
    public final PopupAlignment alignment;
    public final int backgroundLayout;
    public final ArrayList<View> touchViews = new ArrayList<>();
    public boolean shown;
    public boolean touchEnabled;

    public CommandBar(Activity activity, View contentView, int moveHandleId, PopupAlignment alignment, int backgroundLayout) {
        this.activityRef = new WeakReference<>(activity);
        this.contentView = contentView;
        this.alignment = alignment;
        this.backgroundLayout = backgroundLayout;
        this.moveHandle = moveHandleId != 0 && contentView != null ? contentView.findViewById(moveHandleId) : null;
        this.shown = contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    public void showPanel() {
        shown = true;
        contentView.setVisibility(View.VISIBLE);
    }

    public void hidePanel() {
        shown = false;
        contentView.setVisibility(View.GONE);
    }

    /**
     * Whether the bar must stay up when something asks it to hide; by default it never must.
     */
    public boolean shouldKeepVisible() {
        return false;
    }

    public void showControls() {
        if (!shown) {
            showPanel();
        }
    }

    /**
     * Hides the bar unless keepVisible is set or the bar must stay up. Returns whether the bar is
     * now hidden.
     */
    public boolean tryHide(boolean keepVisible) {
        if (keepVisible || shouldKeepVisible()) {
            return !shown;
        }
        hidePanel();
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
