/*
 * Listener that discards every scroll, scroll-state and selection event, for places that need a
 * page-change listener but want no reaction.
 */
package unnamed;

/**
 * Overrides {@link BasePageChangeListener} with empty method implementations.
 */
public final class EmptyPageChangeListener extends BasePageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

}
