/*
 * Drives a ViewPager2 of library tabs, where fourteen fixed descriptors become TitledItem states
 * whose order and visibility are kept in the "tab_states" shared preferences. The constructor
 * loads those states, builds the sorted visible list, removes leftover fragments, attaches the
 * adapter and page indicator, then matches the adapter's existing fragments to visible tabs by
 * class name. Selecting a tab swaps the outgoing fragment's action-bar menu items for the incoming
 * one's and notifies tabCallbacks when it is set. After release, tabStates is null: getTab then
 * returns null, while resetCustomGroupTitle and rebuildVisibleTabs index it directly and need it
 * non-null.
 */
package unnamed;

import androidx.viewpager2.widget.ViewPager2;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TabPageIndicator;

import java.lang.ref.WeakReference;
import java.util.List;

public final class TabPagerController extends ViewPager2.OnPageChangeCallback implements TabSelectionListener {
    /**
     * Index in this array is the default tab order and matches tabStates indices; only the first
     * seven default to visible. The custom groups entry has no string resource (0);
     * resetCustomGroupTitle sets its title from AppFlags.customGroupName.
     */
    public static final ItemDescriptor[] TABS = {
        new ItemDescriptor("recent_tab_index", "recent_tab_visible", R.string.recent, LibraryRecentFragment.class, true),
        new ItemDescriptor("songs_tab_index", "songs_tab_visible", R.string.songs, SongListFragment.class, true),
        new ItemDescriptor("setlists_tab_index", "setlists_tab_visible", R.string.setlists, SetlistLibraryFragment.class, true),
        new ItemDescriptor("collections_tab_index", "collections_tab_visible", R.string.collections, CollectionsFragment.class, true),
        new ItemDescriptor("artists_tab_index", "artists_tab_visible", R.string.artists, ArtistsFragment.class, true),
        new ItemDescriptor("albums_tab_index", "albums_tab_visible", R.string.albums, AlbumsFragment.class, true),
        new ItemDescriptor("genres_tab_index", "genres_tab_visible", R.string.genres, GenresFragment.class, true),
        new ItemDescriptor("composers_tab_index", "composers_tab_visible", R.string.composers, ComposersFragment.class, false),
        new ItemDescriptor("source_types_tab_index", "source_types_tab_visible", R.string.source_types, SourceTypesFragment.class, false),
        new ItemDescriptor("custom_groups_tab_index", "custom_groups_tab_visible", 0, CustomGroupsFragment.class, false),
        new ItemDescriptor("keys_tab_index", "keys_tab_visible", R.string.keys, KeysFragment.class, false),
        new ItemDescriptor("signatures_tab_index", "signatures_tab_visible", R.string.signatures, SignaturesFragment.class, false),
        new ItemDescriptor("bookmarks_tab_index", "bookmarks_tab_visible", R.string.bookmarks, BookmarkSongFragment.class, false),
        new ItemDescriptor("years_tab_index", "years_tab_visible", R.string.years, YearsFragment.class, false)
    };

    /**
     * Held weakly so this controller does not keep the activity alive.
     */
    public final WeakReference<HostActivity2> activityRef;
    public LibraryTabAdapter pagerAdapter;
    /**
     * One state per TABS entry in TABS order; the constructor reads TABS by this array's indices,
     * so the two lengths must match.
     */
    public TitledItem[] tabStates = new TitledItem[14];

    /**
     * Highlighted tabs in sorted order, with positions renumbered from 0; pager and indicator
     * positions index into this list.
     */
    public final java.util.ArrayList<TitledItem> visibleTabs = new java.util.ArrayList<>();
    public ActionBarController visibilityHelper;
    public TabPageIndicator tabIndicator;
    public androidx.fragment.app.Fragment currentFragment;
    /**
     * Index into visibleTabs of currentFragment, or -1 before any selection and after release.
     */
    public int selectedIndex = -1;
    /**
     * Reverse lookup from a fragment to its tab for updateTabTitle; only the constructor's
     * class-name matching fills it.
     */
    public final java.util.HashMap<androidx.fragment.app.Fragment, TitledItem> fragmentTabs = new java.util.HashMap<>();

    public SongActivityController tabCallbacks;
    public FragmentHolder fragmentHolder;

    public TabPagerController(HostActivity2 activity, ActionBarController visibilityHelper, TabPageIndicator indicator, ViewPager2 pager) {
        activityRef = new WeakReference<>(activity);
        this.visibilityHelper = visibilityHelper;
        this.tabIndicator = indicator;
        fragmentHolder = new FragmentHolder();

        for (int i = 0; i < tabStates.length; ++i) {
            tabStates[i] = new TitledItem(activity, TABS[i]);
        }

        // Pager state is not saved, so after recreation its pages come from the freshly built
        // adapter rather than restored state.
        pager.setSaveEnabled(false);
        // States must be loaded first, because rebuildVisibleTabs filters on the highlighted flags
        // read here.
        loadTabStates(activity, tabStates);
        rebuildVisibleTabs();

        // Removes every fragment in the activity's manager before the adapter is created.
        removeAllFragments(activity);

        pagerAdapter = new LibraryTabAdapter(this, activity.getSupportFragmentManager(), activity.getLifecycle());

        try {
            pager.setAdapter(pagerAdapter);
        } catch (Exception e) {
            // Leftover fragments can make the adapter fail; clear them and retry once
            if (activity.getSupportFragmentManager().isDestroyed()) return;
            removeAllFragments(activity);
            try {
                // Clearing the adapter first lets the pager drop the failed one before
                // reattaching; a second failure is ignored.
                pager.setAdapter(null);
                pager.setAdapter(pagerAdapter);
            } catch (Exception e2) {
            }
        }

        indicator.setOnPageChangeListener(this);
        indicator.setOnTabReselectedListener(this);
        indicator.setViewPager(pager);
        // With the limit equal to the full tab count (14), every page is kept alive offscreen.
        pager.setOffscreenPageLimit(tabStates.length);

        // Each visible tab still lacking a fragment takes the first stored fragment whose class
        // name equals its descriptor's class, and the pair is recorded in fragmentTabs.
        List<androidx.fragment.app.Fragment> frags = pagerAdapter.fragmentStore.getFragments();
        for (TitledItem item : visibleTabs) {
            TitledItem tab = item;
            if (tab.fragment == null) {
                for (androidx.fragment.app.Fragment f : frags) {
                    try {
                        if (f.getClass().getName().equals(tab.descriptor.fragmentClass.getName())) {
                            tab.fragment = f;
                            fragmentTabs.put(tab.fragment, tab);
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Missing keys fall back to the array index for position and the descriptor's defaultVisible,
     * so first use gives TABS order with the first seven tabs shown.
     */
    public static void loadTabStates(android.content.Context c, TitledItem[] states) {
        android.content.SharedPreferences prefs = c.getSharedPreferences("tab_states", 0);
        for (int i = 0; i < states.length; ++i) {
            TitledItem tab = states[i];
            tab.position = prefs.getInt(tab.descriptor.indexKey, i);
            tab.highlighted = prefs.getBoolean(tab.descriptor.visibleKey, tab.descriptor.defaultVisible);
        }
    }

    /**
     * Writes the same keys loadTabStates reads; apply persists asynchronously. Hidden tabs keep
     * their loaded position, since rebuildVisibleTabs renumbers only visible ones.
     */
    public static void saveTabStates(android.content.Context c, TitledItem[] states) {
        android.content.SharedPreferences.Editor editor = c.getSharedPreferences("tab_states", 0).edit();
        for (TitledItem tab : states) {
            editor.putInt(tab.descriptor.indexKey, tab.position);
            editor.putBoolean(tab.descriptor.visibleKey, tab.highlighted);
        }
        editor.apply();
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Positions past the visible list are ignored; onStartFragment runs only once tabCallbacks
        // is set, and the cast requires the fragment to be a BaseSongListFragment.
        if (position < visibleTabs.size()) {
            TitledItem tab = visibleTabs.get(position);
            if (tabCallbacks != null && tab != null && tab.fragment != null) {
                ((BaseSongListFragment)tab.fragment).onStartFragment();
            }
        }
    }

    public final void removeAllFragments(HostActivity activity) {
        // Each fragment goes in its own immediate transaction that tolerates lost state, so a
        // failure on one does not stop the rest.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            try {
                androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
                fm.getClass();
                androidx.fragment.app.FragmentTransaction a = fm.beginTransaction();
                a.remove(f);
                a.commitNowAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onTabSelected(int index) {
        // Out-of-range indices and tabs with no matched fragment are ignored.
        if (index < 0 || index >= visibleTabs.size()) return;

        TitledItem tab = visibleTabs.get(index);
        if (tab.fragment == null) return;

        boolean needsMenuRefresh = false;
        // On a switch away from another fragment, the menu is reset, that fragment's cached items
        // are removed from the primary menu, and the previously selected tab is reported
        // deselected.
        if (currentFragment != null && currentFragment != tab.fragment) {
            visibilityHelper.resetToDefaultMenu();

            if (currentFragment instanceof MenuCallback) {
                ActionMenu cached = visibilityHelper.fragmentMenus.get(currentFragment);
                if (cached != null) {
                    visibilityHelper.primaryMenu.items.removeAll(cached.items);
                }
            }
            if (tabCallbacks != null && selectedIndex >= 0 && selectedIndex < visibleTabs.size()) {
                tabCallbacks.onTabDeselected(visibleTabs.get(selectedIndex));
            }
        }

        // Reselecting the current tab skips this, so only the title update below runs.
        if (currentFragment != tab.fragment) {
            needsMenuRefresh = true;
            currentFragment = tab.fragment;
            selectedIndex = index;
            visibilityHelper.addFragmentMenu(tab.fragment);
        }

        if (needsMenuRefresh) visibilityHelper.refreshMenu();
        if (tabCallbacks != null) tabCallbacks.updateTabTitle(tab);
    }

    /**
     * Clears list-fragment views and detaches the adapter before dropping every reference; the
     * controller cannot be reused afterwards.
     */
    public final void release() {
        if (tabStates != null) {
            for (TitledItem tab : tabStates) {
                if (tab.fragment instanceof BaseSongListFragment) {
                    ((BaseSongListFragment)tab.fragment).clearViews();
                    tab.fragment = null;
                }
            }
        }

        // The adapter is detached from the indicator's pager, with any exception ignored.
        if (tabIndicator != null && tabIndicator.getViewPager() != null) {
            try {
                tabIndicator.getViewPager().setAdapter(null);
            } catch (Exception bug) {
            }
        }

        tabStates = null;
        visibleTabs.clear();
        pagerAdapter = null;
        tabIndicator = null;
        visibilityHelper = null;
        currentFragment = null;
        selectedIndex = -1;
        fragmentTabs.clear();
        tabCallbacks = null;
        fragmentHolder = null;
    }

    public final TitledItem getTab(int index) {
        // Returns null for an out-of-range index or once release has run.
        return (tabStates != null && index >= 0 && index < tabStates.length) ? tabStates[index] : null;
    }

    // Tab 9 is the custom groups tab; its title follows the configured group name
    public final boolean resetCustomGroupTitle() {
        // Does nothing unless the custom groups tab is visible and its title differs from the
        // configured name.
        if (!tabStates[9].highlighted || tabStates[9].title.equals(AppFlags.customGroupName)) return false;
        tabStates[9].title = AppFlags.customGroupName;
        String cur = tabStates[9].displayName;
        // 40 is the char code of '('. The suffix starts one character before the last '(' to keep
        // the space, e.g. "Old (12)" has '(' at 4, giving suffix " (12)" and new name "New (12)";
        // no '(', or one at index 0, gives an empty suffix.
        int n = cur.lastIndexOf(40);
        String suffix = n >= 1 ? cur.substring(n - 1) : "";
        tabStates[9].displayName = tabStates[9].title + suffix;
        // Notifies the adapter so the pager shows the new title.
        pagerAdapter.notifyDataSetChanged();
        return true;
    }

    public final void rebuildVisibleTabs() {
        visibleTabs.clear();
        for (TitledItem tab : tabStates) {
            if (tab.highlighted) visibleTabs.add(tab);
        }
        java.util.Collections.sort(visibleTabs);
        // Positions are renumbered in sorted order, e.g. three visible tabs get 0, 1 and 2,
        // matching their visibleTabs indices.
        int i = 0;
        for (TitledItem vt : visibleTabs) {
            vt.position = i++;
        }
    }

    public final void updateTabTitle(BaseSongListFragment fragment, int displayed, int total) {
        TitledItem tab = fragmentTabs.get(fragment);
        if (tab != null) {
            String title = tab.title;
            // Equal counts give "Title (12)", while 5 of 20 gives "Title (5/20)". A fragment with
            // no matched tab leaves titles unchanged, but the indicator is refreshed either way.
            if (displayed == total) {
                tab.displayName = title + " (" + displayed + ")";
            } else {
                tab.displayName = title + " (" + displayed + "/" + total + ")";
            }
        }
        tabIndicator.refreshTabs();
    }
}
