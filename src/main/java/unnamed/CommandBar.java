/*
 * The base class of the floating bars. The constructor finds the optional move handle inside
 * contentView and reads the starting shown state from its visibility. showPanel and hidePanel keep
 * shown and the view's visibility in step. Subclasses override shouldKeepVisible to refuse
 * tryHide, and override onTouch and updateMaxSize to add behaviour. The base touch handler
 * consumes no touch. shown should change only through these methods, because showControls relies
 * on it to decide whether to show.
 */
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
    public final View moveButton;
    public final PopupAlignment alignment;
    public final int backgroundLayout;
    public final ArrayList<View> touchViews = new ArrayList<>();
    public boolean shown;
    public boolean touchEnabled;

    public CommandBar(Activity activity, View contentView, int moveButtonId, PopupAlignment alignment, int backgroundLayout) {
        this.activityRef = new WeakReference<>(activity);
        this.contentView = contentView;
        this.alignment = alignment;
        this.backgroundLayout = backgroundLayout;
        // A zero id or null content gives no move handle, so moveButton may be null.
        this.moveButton = moveButtonId != 0 && contentView != null ? contentView.findViewById(moveButtonId) : null;
        // A null contentView starts out hidden, but showPanel, hidePanel and showAt dereference
        // it, so content is needed before any of them is called.
        this.shown = contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    public void showPanel() {
        shown = true;
        contentView.setVisibility(View.VISIBLE);
    }

    public void hidePanel() {
        shown = false;
        // GONE rather than INVISIBLE, so the hidden bar takes up no layout space.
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
            // When hiding is refused, the result reports the current state: true only if the bar
            // was already hidden.
            return !shown;
        }
        hidePanel();
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /** Lowest y the bar is placed at, so it stays below a shown toolbar. */
    public int topOffset;

    /** Places the bar at (x, y), not above topOffset, and shows it. */
    public void showAt(int x, int y) {
        contentView.setX(x);
        // Only y is clamped. For example, topOffset 120 and y 40 place the bar at y 120, while x
        // is used as given.
        contentView.setY(Math.max(y, topOffset));
        showPanel();
    }

    /**
     * Recomputes the size limits of the bar from its parent; the plain bar has none.
     */
    public void updateMaxSize() {
    }

    /** Set to swallow the next click on the bar's close button (one click only). */
    public boolean ignoreNextClick;

    /** The bar's close button was clicked: the bar hides. */
    public void onGuardedClick() {
        hidePanel();
    }

    /** Size of the bar's icons, taken from the toolbar (0 while the toolbar is hidden). */
    public float iconSize;
}
