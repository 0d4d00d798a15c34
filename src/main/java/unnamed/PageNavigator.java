/*
 * Runs a second page display inside the fast seek layout by reusing the page layout manager, and
 * adds three views that are looked up after the base attach. jumpToSong and showPage forward to
 * the base class's song and page display; showPage first makes the page area visible again.
 * showPanel makes the whole layer visible. The view fields stay null until attachToView has run,
 * and showPage and showPanel skip the visibility change while they are null.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.quabevel.mobilesheetsfree.R;

/**
 * The fast-seek preview: a second page layout over the reader that shows the song and page the
 * page bar is dragged to. overlayView is the preview layer, seekPanel its page area (hidden while
 * the thumb moves) and pageIndicator its page label.
 */
public class PageNavigator extends PageLayoutManager {
    public View overlayView;
    public View seekPanel;
    public View pageIndicator;

    public PageNavigator(SheetsApplication host, Context context) {
        super(host, context);
    }

    @Override
    public int getLayoutId() {
        return R.id.fastSeekLayout;
    }

    @Override
    public void attachToView(View view, boolean createPageView) {
        super.attachToView(view, createPageView);
        overlayView = view.findViewById(R.id.fastSeekOverlay);
        // seekPanel is the same view as the base class's container, read after the base attach has
        // run.
        seekPanel = container;
        pageIndicator = view.findViewById(R.id.fastSeekPage);
    }

    /** Shows the page of another song than the one in the preview. */
    public final void jumpToSong(int page, Song song) {
        showUnnamedSong(page, song);
    }

    /** Shows a page of the song in the preview and brings its page area back. */
    public final void showPage(int page, boolean smooth) {
        if (seekPanel != null) {
            seekPanel.setVisibility(View.VISIBLE);
        }
        goToPage(page, smooth);
    }

    /** Whether the navigator follows the reader's current page. */
    public boolean followsPage;

    /** Shows the navigator's layer again. */
    public final void showPanel() {
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
    }
}
