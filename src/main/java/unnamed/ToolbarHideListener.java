/*
 * Runs when an action bar animation ends and finishes hide or reset work on the shared
 * ToolbarHost; kind chooses which.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import java.util.WeakHashMap;

public final class ToolbarHideListener extends NoOpListener2 {
    public final int kind;
    public final ToolbarHost host;

    public ToolbarHideListener(ToolbarHost host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onAnimationEnd() {
        switch (this.kind) {
            case 0: {
                ToolbarHost owner = host;
                View view;
                // In overlay mode the content and container translations are reset to 0, so
                // nothing stays shifted after the hide.
                if (owner.overlayMode && (view = owner.contentView) != null) {
                    view.setTranslationY(0.0f);
                    owner.actionBarContainer.setTranslationY(0.0f);
                }
                // 8 is View.GONE. The action mode is cleared, and any callback is destroyed with
                // the host's actionModeHost before both references are dropped.
                owner.actionBarContainer.setVisibility(8);
                owner.actionBarContainer.setTransitioning(false);
                owner.actionMode = null;
                ClosureTask callback = owner.actionModeCallback;
                if (callback != null) {
                    callback.destroy(owner.actionModeHost);
                    owner.actionModeHost = null;
                    owner.actionModeCallback = null;
                }
                ActionBarOverlayLayout overlay = owner.overlayLayout;
                if (overlay != null) {
                    WeakHashMap viewMap = ViewCompatUtils.viewMap;
                    // Asks the overlay layout to apply window insets again now that the bar is
                    // gone.
                    ViewInsetsHelper.requestApplyInsets(overlay);
                    return;
                }

                return;
            }
            default: {
                // Other kinds only clear actionMode and request a new layout of the container.
                this.host.actionMode = null;
                this.host.actionBarContainer.requestLayout();
            }
        }
    }
}
