/*
 * Drives the song editor's four tabs (fields, files, audio and MIDI) on a ViewPager2 with a
 * TabPageIndicator. The constructor builds one TabInfo per tab, removes fragments the activity
 * still holds and installs the pager adapter. It then matches fragments the adapter's manager
 * already has to tabs by class name. On each page change, onPageSelected swaps the action bar's
 * fragment menu, deactivates the previous BaseFragment and activates the new one as the activity's
 * active fragment. fragmentManager and selectedIndex keep the current tab's fragment and position
 * between calls.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TabPageIndicator;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SongEditorTabsController extends ViewPager2.OnPageChangeCallback implements TabSelectionListener {
    public final WeakReference activityRef;
    /**
     * Holds the selected tab's fragment, compared by identity in onPageSelected; null until a tab
     * with an attached fragment is first selected.
     */
    public Fragment fragmentManager;
    public final HashMap fragmentTabs = new HashMap<>();
    public ActionBarController editor;
    public int selectedIndex = -1;
    public TabHelper tabHelper = new TabHelper();
    /**
     * Index order is fields, files, audio, MIDI; tabList holds the same objects in the same order
     * and is what page positions index.
     */
    public TabInfo[] tabs = new TabInfo[4];
    public final ArrayList tabList = new ArrayList<>();
    public TabPageIndicator tabIndicator;
    public TabPagerAdapter adapter;
    public TaskCallbackAdapter listener;

    public SongEditorTabsController(SongEditorActivity songEditorActivity, ActionBarController actionBarController, TabPageIndicator tabPageIndicator, ViewPager2 viewPager2) {
        this.activityRef = new WeakReference<>(songEditorActivity);
        this.editor = actionBarController;
        this.tabIndicator = tabPageIndicator;
        // Each builder pairs a title string resource, read back through getIndex, with the
        // fragment class that is later matched by name.
        DialogBuilder[] dialogBuilderArr = {new DialogBuilder(R.string.fieldsTab, FieldsTabFragment.class), new DialogBuilder(R.string.filesTab, SongEditorFilesFragment.class), new DialogBuilder(R.string.audioTab, AudioTabFragment.class), new DialogBuilder(R.string.midiTab, MidiTabFragment.class)};
        for (int i = 0; i < this.tabs.length; i++) {
            DialogBuilder dialogBuilder = dialogBuilderArr[i];
            TabInfo tabInfo = new TabInfo();
            tabInfo.definition = dialogBuilder;
            tabInfo.title = songEditorActivity.getString(dialogBuilder.getIndex());
            this.tabs[i] = tabInfo;
            this.tabList.add(tabInfo);
        }
        // The pager saves no state of its own, so, together with clearFragments, the tabs start
        // from fresh fragments rather than restored ones.
        viewPager2.setSaveEnabled(false);
        clearFragments(songEditorActivity);
        this.adapter = new TabPagerAdapter(this, songEditorActivity.getSupportFragmentManager(), songEditorActivity.getLifecycle());
        try {
            viewPager2.setAdapter(this.adapter);
        } catch (Exception e) {
            // Once state is saved, fragment transactions are not allowed, so the constructor
            // returns here without wiring the indicator. Otherwise it clears fragments again and
            // retries with a fresh adapter, ignoring a second failure.
            if (songEditorActivity.getSupportFragmentManager().isStateSaved()) {
                return;
            }
            clearFragments(songEditorActivity);
            try {
                viewPager2.setAdapter(null);
                viewPager2.setAdapter(this.adapter);
            } catch (Exception e2) {
            }
        }
        this.tabIndicator.setOnPageChangeListener(this);
        this.tabIndicator.setOnTabReselectedListener(this);
        this.tabIndicator.setViewPager(viewPager2);
        // A limit equal to the tab count keeps every tab's page alive, so fragments and their
        // state survive tab switches.
        viewPager2.setOffscreenPageLimit(this.tabs.length);
        List fragments = this.adapter.adapterFragmentManager.getFragments();
        // Reattach fragments that the manager already restored to their tabs.
        for (TabInfo tab : this.tabs) {
            if (tab.fragment == null) {
                for (Fragment fragment : (List<Fragment>) fragments) {
                    try {
                        // Compared by class name with the tab's fragment class; only the first
                        // match is kept, and a fragment that throws during the check is skipped.
                        if (fragment.getClass().getName().equals(((Class) tab.definition.target).getName())) {
                            tab.fragment = fragment;
                            this.fragmentTabs.put(fragment, tab);
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override // unnamed.TabSelectionListener
    public final void onTabReselected(int position) {
        TabInfo tabInfo = (TabInfo) this.tabList.get(position);
        TaskCallbackAdapter taskCallbackAdapter = this.listener;
        if (taskCallbackAdapter != null) {
            taskCallbackAdapter.getClass();
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Positions outside the tab list, and tabs whose fragment is not attached yet, are
        // ignored.
        if (position >= 0) {
            ArrayList arrayList = this.tabList;
            if (position < arrayList.size()) {
                boolean changed = false;
                TabInfo tabInfo = (TabInfo) arrayList.get(position);
                if (tabInfo.fragment != null) {
                    Fragment current = this.fragmentManager;
                    // On leaving another fragment, the action bar returns to its default menu and
                    // the previous fragment's own items are removed if it is a MenuCallback. The
                    // previous BaseFragment is then deactivated and the activity's active fragment
                    // cleared. Example: moving from audio to fields calls setActive(false) on the
                    // audio tab, which hides its player panel.
                    if (current != null && current != tabInfo.fragment) {
                        this.editor.resetToDefaultMenu();
                        ActionBarController actionBarController = this.editor;
                        Fragment previous = this.fragmentManager;
                        if (previous instanceof MenuCallback) {
                            ActionMenu fragmentActions = actionBarController.fragmentMenus.get(previous);
                            if (fragmentActions != null) {
                                actionBarController.primaryMenu.items.removeAll(fragmentActions.items);
                            }
                        } else {
                            actionBarController.getClass();
                        }
                        // Deactivation needs a listener and a selectedIndex inside the tab list;
                        // -1 before the first selection skips it.
                        if (this.listener != null && this.selectedIndex >= 0 && this.selectedIndex < arrayList.size()) {
                            TaskCallbackAdapter taskCallbackAdapter = this.listener;
                            TabInfo previousTab = (TabInfo) arrayList.get(this.selectedIndex);
                            taskCallbackAdapter.getClass();
                            Fragment previousFragment = previousTab.fragment;
                            if (previousFragment instanceof BaseFragment) {
                                ((BaseFragment) previousFragment).setActive(false);
                                ((SongEditorActivity) taskCallbackAdapter.target).activeFragment = null;
                            }
                        }
                        changed = true;
                    }
                    if (this.fragmentManager != tabInfo.fragment) {
                        this.fragmentManager = tabInfo.fragment;
                        this.selectedIndex = position;
                        this.editor.addFragmentMenu(this.fragmentManager);
                        changed = true;
                    }
                    if (changed) {
                        // The menu is rebuilt only when the selection changed, but the activation
                        // below runs on every call, even when the same page is selected again.
                        this.editor.refreshMenu();
                    }
                    if (this.listener != null) {
                        Fragment selectedFragment = tabInfo.fragment;
                        if (selectedFragment instanceof BaseFragment) {
                            TaskCallbackAdapter taskCallbackAdapter2 = this.listener;
                            BaseFragment baseFragment = (BaseFragment) selectedFragment;
                            SongEditorActivity songEditorActivity = (SongEditorActivity) taskCallbackAdapter2.target;
                            baseFragment.setActive(true);
                            songEditorActivity.activeFragment = baseFragment;
                        }
                    }
                }
            }
        }
    }

    public final void clearFragments(HostActivity activity) {
        // Each fragment is removed in its own transaction committed at once; a failure on one is
        // swallowed, so the rest are still removed.
        for (Fragment fragment : (List<Fragment>) activity.getSupportFragmentManager().getFragments()) {
            try {
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                supportFragmentManager.getClass();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commitNow();
            } catch (Exception e) {
            }
        }
    }
}
