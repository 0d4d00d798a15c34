/*
 * Mirrors a ViewPager2 as a scrolling row of text tabs held in tabLayout. setViewPager registers
 * pageCallback on the pager and builds the tabs. From then on, the pager's page changes flow
 * through pageCallback into setCurrentItem, which restyles the tabs, records selectedIndex,
 * scrolls and updates the arrows, and then on to pageChangeListener. A tab tap goes the other way:
 * onTabClicked moves the pager, and the pager's callback then marks the tab. Tabs are built only
 * in refreshTabs, so it must be called again whenever the adapter's page count or titles change.
 */
package com.quabevel.mobilesheetspro.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.quabevel.mobilesheetsfree.R;

import unnamed.TabSelectionListener;

/**
 * A row of tabs, one per page of a ViewPager2, that scrolls sideways when they don't fit. The
 * current page's tab is marked; a tap on a tab shows its page, or reports a reselection when it is
 * already shown. Titles come from the pager's adapter when it is a TitleSource. With arrowsEnabled,
 * leftArrow and rightArrow are drawn faint when there are no more tabs on their side.
 */
public class TabPageIndicator extends HorizontalScrollView {
    public interface TitleSource {
        CharSequence getPageTitle(int position);
    }

    public final LinearLayout tabLayout;
    public ViewPager2 viewPager;
    public TabSelectionListener pageChangeListener;
    public TabSelectionListener tabReselectedListener;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public boolean arrowsEnabled = false;
    public int selectedIndex = -1;

    /**
     * Kept in a field so the same object can be unregistered when the indicator is moved to
     * another pager.
     */
    public final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The tab is marked before the listener hears of the change, so the listener sees the
            // indicator already updated. One selection reaches it as both onPageSelected and
            // onTabSelected.
            setCurrentItem(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
                pageChangeListener.onTabSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeListener(TabSelectionListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(TabSelectionListener listener) {
        this.tabReselectedListener = listener;
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager2 pager) {
        // Returning early for the same pager avoids registering pageCallback twice, which would
        // deliver every page event twice.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            // Unregistering from the old pager stops it from driving this indicator's tabs.
            viewPager.unregisterOnPageChangeCallback(pageCallback);
        }
        viewPager = pager;
        pager.registerOnPageChangeCallback(pageCallback);
        refreshTabs();
    }

    /**
     * Builds the tabs again from the adapter's page count and titles.
     */
    public void refreshTabs() {
        // Every tab is recreated, so per-tab state is lost. The selection is restored from the
        // pager's current item at the end.
        tabLayout.removeAllViews();
        RecyclerView.Adapter<?> adapter = viewPager != null ? viewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getItemCount() : 0;
        int pad = getResources().getDimensionPixelSize(R.dimen.ten_pixels);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            // A null title, or an adapter that isn't a TitleSource, gives an empty tab.
            CharSequence title = adapter instanceof TitleSource ? ((TitleSource) adapter).getPageTitle(i) : null;
            tab.setText(title != null ? title : "");
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(pad, pad, pad, pad);
            final int index = i;
            // The loop index is copied into a final local so that each lambda keeps its own tab's
            // position.
            tab.setOnClickListener(v -> onTabClicked(index));
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        selectedIndex = -1;
        // With no pager, index 0 is marked, which matches nothing because no tabs were built.
        setCurrentItem(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    public void onTabClicked(int index) {
        // A tap on the tab already shown doesn't move the pager. It goes only to
        // tabReselectedListener, if one is set.
        if (viewPager != null && viewPager.getCurrentItem() == index) {
            if (tabReselectedListener != null) {
                tabReselectedListener.onTabReselected(index);
            }
        } else if (viewPager != null) {
            // The pager's onPageSelected then calls back into setCurrentItem, so the tab isn't
            // marked here.
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Marks the tab of this page and scrolls it into view.
     */
    public void setCurrentItem(int index) {
        // An index outside the tabs, such as -1, unmarks every tab and skips scrolling, but is
        // still stored in selectedIndex.
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setTextColor(getContext().getColor(selected ? R.color.button_color_active : R.color.button_color));
        }
        selectedIndex = index;
        if (index >= 0 && index < count) {
            final TextView tab = (TextView) tabLayout.getChildAt(index);
            // Centres the tab. With tab left 300, tab width 100 and a 400-wide view, the target is
            // 300 − 150 = 150. The scroll view clamps a target below zero, as happens for the
            // first tab. The scroll is posted, so it runs later on the UI thread rather than
            // inside this call.
            post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
        }
        updateArrows();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll, including the smooth scroll started in setCurrentItem, refreshes the
        // arrows.
        updateArrows();
    }

    public void updateArrows() {
        if (!arrowsEnabled) {
            return;
        }
        if (leftArrow != null) {
            // Arrows are dimmed, not hidden, at the ends of the row. canScrollHorizontally(-1) is
            // true while tabs lie off to the left.
            leftArrow.setAlpha(canScrollHorizontally(-1) ? 1f : 0.5f);
        }
        if (rightArrow != null) {
            rightArrow.setAlpha(canScrollHorizontally(1) ? 1f : 0.5f);
        }
    }
}
