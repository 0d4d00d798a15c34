/*
 * Feeds a ViewPager2 from the controller's tabList: the item count and titles are read live from
 * that list at each call. createFragment builds a new fragment through the no-argument constructor
 * of the Class held in the tab definition's target. It stores the fragment on its TabInfo and maps
 * it back to that tab in fragmentTabs.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Pages the song editor's tabs: each page's fragment is made from its tab's fragment class and
 * kept on the tab.
 */
public final class TabPagerAdapter extends FragmentStateAdapter implements com.quabevel.mobilesheetspro.ui.common.TabPageIndicator.TitleSource {
    public final SongEditorTabsController controller;
    public final FragmentManager adapterFragmentManager;

    public TabPagerAdapter(SongEditorTabsController controller, FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        this.controller = controller;
        this.adapterFragmentManager = fragmentManager;
    }

    @Override
    public Fragment createFragment(int position) {
        TabInfo tab = (TabInfo) controller.tabList.get(position);
        Fragment fragment;
        try {
            // A fragment class with no accessible no-argument constructor fails here. The failure
            // is rethrown wrapped in IllegalStateException.
            fragment = (Fragment) ((Class) tab.definition.target).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        tab.fragment = fragment;
        controller.fragmentTabs.put(fragment, tab);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return controller.tabList.size();
    }

    /** The tab strip shows each tab under its title. */
    @Override
    public CharSequence getPageTitle(int position) {
        return ((TabInfo) controller.tabList.get(position)).title;
    }
}
