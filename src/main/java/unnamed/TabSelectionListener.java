/*
 * Every callback has an empty default, so an implementer overrides only the events it uses. The
 * three page methods mirror a pager's scroll and selection reports, and the two tab methods take
 * the tapped tab's position.
 */
package unnamed;

/**
 * Told about the pages and tabs of a TabPageIndicator: page scrolling and selection as the pager
 * reports them, and taps on tabs. Each method does nothing unless a listener needs it.
 */
public interface TabSelectionListener {
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    default void onPageSelected(int position) {
    }

    default void onPageScrollStateChanged(int state) {
    }

    // A page became the current one, from a swipe or a tap on its tab.
    default void onTabSelected(int position) {
    }

    // The tab of the page already shown was tapped again.
    default void onTabReselected(int position) {
    }
}
