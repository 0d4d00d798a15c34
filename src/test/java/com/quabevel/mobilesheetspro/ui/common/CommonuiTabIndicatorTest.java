/*
 * Robolectric tests of TabPageIndicator. The first test builds a bare activity with the indicator
 * above a ViewPager2 fed by a three-title adapter. It wires one listener for both kinds of tab
 * event, then taps tabs and checks the pager position, each tab's selected state and the event
 * log. The second test launches HostActivity2 from the app's launch intent and taps the action
 * bar's tab strip. After most taps the main looper is idled so that posted page changes and
 * callbacks run before the assertions.
 */
package com.quabevel.mobilesheetspro.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.TabSelectionListener;

/**
 * The tab row over a pager: one tab per page titled by the adapter; a tap on another tab shows its
 * page and reports the selection, a tap on the shown page's tab reports a reselection. On the main
 * screen, a tap on the library's second tab shows that page and marks its tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonuiTabIndicatorTest {

    /**
     * A minimal adapter that serves as both the pager's page source and the indicator's title
     * source. The page count and the titles come from the same array, so the indicator should
     * build exactly one tab per page.
     */
    static class Pages extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TabPageIndicator.TitleSource {
        final String[] titles = {"Songs", "Setlists", "Artists"};

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each page is an empty view that fills its parent. ViewPager2 requires its pages to
            // match the parent's size, so leaving out these layout params would make it throw
            // during layout.
            View v = new View(parent.getContext());
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(v) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Test
    public void tabTapsSelectPagesAndReportReselection() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TabPageIndicator indicator = new TabPageIndicator(activity);
        ViewPager2 pager = new ViewPager2(activity);
        root.addView(indicator);
        // The pager gets a fixed size of 400 by 400 so it has room to lay out its pages.
        root.addView(pager, 400, 400);
        activity.setContentView(root);
        pager.setAdapter(new Pages());
        ArrayList<String> events = new ArrayList<>();
        TabSelectionListener listener = new TabSelectionListener() {
            @Override
            public void onTabSelected(int position) {
                events.add("selected " + position);
            }

            @Override
            public void onTabReselected(int position) {
                events.add("reselected " + position);
            }
        };
        // One listener object receives both selections and reselections, so a single list records
        // every event in order.
        indicator.setOnPageChangeListener(listener);
        indicator.setOnTabReselectedListener(listener);
        indicator.setViewPager(pager);
        // Idling runs the layout work posted by setup, so the tabs exist before they are counted.
        ShadowLooper.idleMainLooper();

        // Three titles give three tab children, and child 1 carries the second title.
        assertEquals(3, indicator.tabLayout.getChildCount());
        assertEquals("Setlists", ((TextView) indicator.tabLayout.getChildAt(1)).getText().toString());

        // Events logged during setup are cleared, so only the tap's events are checked.
        events.clear();
        indicator.tabLayout.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        // The test uses contains rather than an exact match, so other events logged alongside the
        // selection do not fail it.
        assertTrue(events.contains("selected 2"));
        assertTrue(indicator.tabLayout.getChildAt(2).isSelected());

        events.clear();
        indicator.tabLayout.getChildAt(2).performClick();
        // No looper idle comes before this check, so the reselection must be reported during
        // performClick itself, and it must be the first event logged.
        assertEquals("reselected 2", events.get(0));
    }

    @Test
    public void libraryTabTapShowsItsPage() {
        // The activity is started with the package's own launch intent, the way the launcher would
        // start it.
        android.content.Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        unnamed.HostActivity2 activity = Robolectric.buildActivity(unnamed.HostActivity2.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        TabPageIndicator strip = activity.actionBarController.tabIndicator;
        assertTrue(strip.tabLayout.getChildCount() > 1);
        // On launch the first tab is already marked as selected.
        assertTrue(strip.tabLayout.getChildAt(0).isSelected());

        strip.tabLayout.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, strip.getViewPager().getCurrentItem());
        assertTrue(strip.tabLayout.getChildAt(1).isSelected());
        assertTrue(!strip.tabLayout.getChildAt(0).isSelected());
        // Besides the pager position, the tab controller's current fragment must be the fragment
        // of visible tab 1, so the strip and the controller agree.
        assertEquals(activity.tabController.visibleTabs.get(1).fragment, activity.tabController.currentFragment);
    }
}
