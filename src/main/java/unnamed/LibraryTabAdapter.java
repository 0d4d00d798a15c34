/*
 * Connects TabPagerController's tab lists to ViewPager2: positions index visibleTabs, while stable
 * item ids are indices into tabStates. createFragment records each new fragment both on its tab
 * and in fragmentTabs, so the controller can map a fragment back to its tab. getItemId and
 * containsItem must agree on these ids so the pager can tell which saved fragments still belong to
 * a visible tab.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Pages the library's visible tabs: each page is a fragment of its tab's class, made when the
 * pager first needs it and remembered on the tab. A page's id is its tab's slot in tabStates, so
 * hiding or reordering tabs keeps each fragment with its own tab.
 */
public final class LibraryTabAdapter extends FragmentStateAdapter implements com.quabevel.mobilesheetspro.ui.common.TabPageIndicator.TitleSource {
    public final TabPagerController controller;
    public final FragmentManager fragmentStore;

    public LibraryTabAdapter(TabPagerController controller, FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        this.controller = controller;
        this.fragmentStore = fragmentManager;
    }

    @Override
    public Fragment createFragment(int position) {
        TitledItem tab = this.controller.visibleTabs.get(position);
        Fragment fragment;
        try {
            // The tab's fragment class needs an accessible no-argument constructor; any reflection
            // failure becomes an IllegalStateException, which stops page creation.
            fragment = (Fragment) tab.descriptor.fragmentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        tab.fragment = fragment;
        this.controller.fragmentTabs.put(fragment, tab);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return this.controller.visibleTabs.size();
    }

    @Override
    public long getItemId(int position) {
        TitledItem tab = this.controller.visibleTabs.get(position);
        TitledItem[] tabs = this.controller.tabStates;
        // Searches by identity; with tabStates [A, B, C] and B hidden, C sits at position 1 but
        // gets id 2.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == tab) {
                return i;
            }
        }
        // A tab that is not in tabStates falls back to its position as its id.
        return position;
    }

    @Override
    public boolean containsItem(long itemId) {
        TitledItem[] tabs = this.controller.tabStates;
        // An id counts as live only if it indexes tabStates and that tab is currently visible, so
        // ids of hidden tabs return false and the pager drops their fragments.
        return tabs != null && itemId >= 0 && itemId < tabs.length && this.controller.visibleTabs.contains(tabs[(int) itemId]);
    }

    /** The tab strip shows each visible tab under its displayed name. */
    @Override
    public CharSequence getPageTitle(int position) {
        return this.controller.visibleTabs.get(position).displayName;
    }
}
