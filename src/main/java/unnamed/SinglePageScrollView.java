/*
 * A PagedScrollView that shows one page at a time. Page offsets are always 0, updatePageOffsets
 * does nothing, and the scroll methods move whole pages through goToNextPage or scrollPages(-1),
 * ignoring useSmallIncrement.
 */
package unnamed;

import android.content.Context;

public final class SinglePageScrollView extends PagedScrollView {
    @Override
    public final boolean scrollToNextPageStart(boolean useSmallIncrement) {
        return goToNextPage();
    }

    @Override
    public final boolean canScrollForward(boolean useSmallIncrement) {
        PlaybackState pc = controller.viewState;
        // Forward scrolling is possible while index is below the last position: with 5 entries,
        // index 3 can advance and index 4 cannot.
        return pc.index < pc.size() - 1;
    }

    @Override
    public final boolean canScrollBackward(boolean useSmallIncrement) {
        return controller.viewState.currentPage > 0;
    }

    @Override
    public float getViewHeight() {
        float height = getHeight();
        // Before layout the view height is 0, so the controller's screen height is used instead.
        if (height == 0.0f) {
            height = controller.screenSize.y;
        }
        return height;
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // After the base class records the new size, the controller lays out again with false.
        controller.updateLayout(false);
    }

    @Override
    public final int getPageWidthOffset(PageView page) {
        return 0;
    }

    @Override
    public final int getPageTopOffset(PageView page) {
        return 0;
    }

    @Override
    public final boolean scrollToPreviousPageEnd(boolean useSmallIncrement) {
        return scrollPages(-1);
    }

    @Override
    public final void updatePageOffsets(PageView page) {
    }

    public SinglePageScrollView(Context context) {
        super(context);
    }
}
