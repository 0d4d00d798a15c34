/*
 * Runs a custom action bar with a title, a primary action menu and a contextual action mode that
 * has its own menu view and close button. populateMenu measures each item and splits a menu
 * between visible buttons and an overflow button whose popup lists the rest. rebalanceMenu then
 * moves items between the two to match the menu view's real width. actionModeCallback is the
 * shared switch: it is non-null between startActionMode and resetToDefaultMenu, and while it is
 * set, refreshMenu, item clicks and width calculation all use the contextual menu. startActionMode
 * saves the current title and its visibility, and resetToDefaultMenu puts them back and installs a
 * fresh empty contextMenu.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.core.FancyActionMenuView;
import com.quabevel.mobilesheetspro.ui.common.TabPageIndicator;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import com.quabevel.ui.NineLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class ActionBarController implements ActionBarListener {
    public final ActionMenu primaryMenu;
    public final LinearLayout actionBarLayout;
    public final LinearLayout actionBarTopLayout;
    public final TextView titleText;
    public final TintableImageButton backButton;
    public final TabPageIndicator tabIndicator;
    public final ImageView tabLeftArrow;
    public final ImageView tabRightArrow;
    public final FancyActionMenuView actionsMenuView;
    public final FancyActionMenuView cabActionsMenuView;
    public final NineLinearLayout closeButton;
    public final RelativeLayout tabsContainerBottom;

    public final ViewPager2 viewPager;
    /**
     * Held weakly, so getContext and every activityRef.get() call return null once the host
     * activity has been collected.
     */
    public final WeakReference<HostActivity> activityRef;
    public final MenuCallback listener;

    /**
     * Non-null only while a contextual action mode is active; resetToDefaultMenu calls its onClose
     * and then clears it.
     */
    public ActionMenuCallback actionModeCallback;
    /**
     * Snapshot taken by startActionMode and restored by resetToDefaultMenu, because action mode
     * empties and forces visible the shared titleText.
     */
    public boolean titleVisible = false;
    public String title;
    /**
     * Caches each fragment's prepared menu, keyed by the fragment instance, so its onPrepareMenu
     * runs only until it first returns true.
     */
    public final HashMap<Object, ActionMenu> fragmentMenus = new HashMap<>();

    /**
     * Replaced by a new empty ActionMenu each time an action mode ends, so items from one mode
     * never carry into the next.
     */
    public ActionMenu contextMenu;

    /**
     * Caps the number of visible children: populateMenu's important-item pass and rebalanceMenu's
     * growth both stop around this count, and more than this many items reserves an overflow
     * button up front.
     */
    public final int maxVisibleItems = 5;
    public final LayoutInflater inflater;
    public boolean isLandscape;
    /**
     * Remembered so onOrientationChanged can hide the bottom tab container again after the new
     * layout.
     */
    public boolean bottomBarShown = true;

    public final View rootView;
    /**
     * Guard used by scheduleLayout so that changes arriving close together post layoutRunnable
     * only once.
     */
    public boolean layoutScheduled = false;

    /**
     * Set on the first populateMenu call and never cleared in this class, so only the first call
     * registers the next-layout overflow runnable.
     */
    public boolean overflowListenerAttached = false;

    /**
     * Half of this dimension is always reserved for the title when it is visible, or during action
     * mode even when it is hidden.
     */
    public int titleMaxWidth = 0;

    /**
     * Used with lastClickTime to drop a repeat click on the same item.
     */
    public ActionMenuItem lastClickedItem;

    public long lastClickTime;

    public Runnable pendingLayoutRunnable = null;

    public final ActionBarLayoutRunnable layoutRunnable = new ActionBarLayoutRunnable(this, 0);

    public ValueHolder headerBinding;

    public ActionBarExtension extension;

    /**
     * Width left for menu buttons: the top layout width (or the display width before the first
     * layout, when getWidth is 0), minus padding, the close button in action mode, the title and
     * its margins. For example, width 1080, padding 16+16, a title measuring 150 and titleMaxWidth
     * 400 give 1080-32-max(150,200)=848 before margins.
     */
    public int computeAvailableWidth() {
        int maxWidth = actionBarTopLayout.getWidth();
        if (maxWidth == 0) {
            maxWidth = DisplayUtils.getDisplaySize(activityRef.get(), false).x;
        }

        maxWidth -= actionBarLayout.getPaddingLeft() + actionBarLayout.getPaddingRight();

        if(actionModeCallback != null)
        {
            int w = closeButton.getMeasuredWidth();

            if(w == 0)
            {
                // measure(0,0) is an UNSPECIFIED spec, so the view reports its natural size even
                // though it has not been laid out yet.
                closeButton.measure(0,0);
                w = closeButton.getMeasuredWidth();
            }

            maxWidth -= w;
        }

        if(titleText.getVisibility() == View.VISIBLE)
        {
            int w = 0;
            if(titleText.getText().length() > 0) {
                titleText.measure(0,0);
                w = titleText.getMeasuredWidth();
            }
            // Reserves at least half of titleMaxWidth, so a short or empty title still keeps the
            // buttons from shifting when text arrives.
            maxWidth -= Math.max(w, titleMaxWidth / 2);
        }
        else if(actionModeCallback != null)
            maxWidth -= titleMaxWidth / 2;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)titleText.getLayoutParams();
        maxWidth -= params.leftMargin + params.rightMargin;
        return maxWidth;
    }

    @Override
    public void onSelectionChanged(DialogHost selection) {
    }

    @Override
    public void onOrientationChanged(boolean landscape) {
        if (isLandscape != landscape) {

            final ActionMenuItem[] itemShowingPopup = new ActionMenuItem[] { null };
            final boolean[] popupCallback = new boolean[] { false };
            // check if a popup is currently visible
            for (ActionMenuItem item : primaryMenu.items) {
                // Only the first primary item with a live popup is recorded; its popup is
                // dismissed before the orientation changes.
                if (item.hasPopup && item.popupRef.get() != null) {
                    itemShowingPopup[0] = item;
                    final PopupListMenu menu = (PopupListMenu)itemShowingPopup[0].popupRef.get();
                    if (menu != null) {
                        menu.dismiss();
                    }
                    break;
                }
            }

            // The overflow button's popup is checked only when no ordinary item had one open, and
            // a hit is recorded through popupCallback instead of the item.
            if (itemShowingPopup[0] == null && primaryMenu.overflowItem != null && primaryMenu.overflowItem.hasPopup) {
                if (primaryMenu.overflowItem.popupRef.get() != null) {
                    popupCallback[0] = true;
                    final PopupListMenu menu = (PopupListMenu)primaryMenu.overflowItem.popupRef.get();
                    if (menu != null) {
                        menu.dismiss();
                    }
                }
            }

            isLandscape = landscape;
            titleText.requestLayout();

            // Reapplies the hidden state to tabsContainerBottom, which the new layout may
            // otherwise show again.
            if (!bottomBarShown)
                hideBottomBar();

            actionBarLayout.requestLayout();
            scheduleLayout();

            if (popupCallback[0]) {
                // The 250 ms follow-up runs after the layout that scheduleLayout posts with a 50
                // ms delay. Kind 1 is bound to this controller for the overflow case, and kind 17
                // to the item whose popup was dismissed.
                actionBarLayout.postDelayed(new ActionBarLayoutRunnable(this, 1), 250L);
            } else if (itemShowingPopup[0] != null) {
                actionBarLayout.postDelayed(new ScanTimeoutTask(itemShowingPopup[0], 17), 250L);
            }
        }
    }

    /**
     * Rebuilds menuView from scratch for menu. Visible submenu items are placed first, then
     * important visible items while fewer than maxVisibleItems have been added; anything that does
     * not fit strictly inside computeAvailableWidth goes to overflow. Visible items without flag
     * bit 1 always go to overflow, and invisible items are dropped. Placement happens in sorted
     * order, but buttons are inserted at each item's original position.
     */
    public void populateMenu(FancyActionMenuView menuView, ActionMenu menu) {
        menuView.removeAllViews();
        menuView.setMenu(menu);

        menu.overflowItem = null;
        ArrayList<ActionMenuItem> toShow = new ArrayList<>();
        ArrayList<ActionMenuItem> overflowItems = new ArrayList<>();

        // add indices to the menu
        int i = 0;
        // order records each item's position in menu.items; it is used later as the insertion
        // index, so buttons keep their declared left-to-right order.
        for (ActionMenuItem item : menu.items) {
            item.order = i++;
        }

        // sort copy of the array
        ArrayList<ActionMenuItem> sortedList = new ArrayList<>(menu.items);
        Collections.sort(sortedList);

        int availableSpace = computeAvailableWidth();
        int requiredSpace = 0;

        int cntActionsAdded = 0;

        if (menu.items.size() > maxVisibleItems) {
            // With more than maxVisibleItems items an overflow is certain, so its button width is
            // charged before any item is measured.
            ActionMenuItem overflow = new ActionMenuItem(this, 999, "", R.drawable.ab_overflow, 2, Integer.MAX_VALUE,true);

            overflow.prepare();

            overflow.subItems = overflowItems;
            menu.overflowItem = overflow;
            overflow.view.measure(0,0);
            requiredSpace += overflow.view.getMeasuredWidth();
        }

        // first pass, add visible submenu items
        for (ActionMenuItem item : sortedList) {
            if (!item.isSubmenuItem())
                continue;

            if (!item.visible)
                continue;

            // Once the budget is used up, the remaining items skip measuring and go straight to
            // overflow.
            if(requiredSpace >= availableSpace)
            {
                overflowItems.add(item);
                continue;
            }

            // measure the view
            item.view.measure(0,0);

            int w = item.view.getMeasuredWidth();
            // The test is strict, so an item that would fill the width exactly is overflowed.
            if((requiredSpace + w) < availableSpace) {
                item.prepare();
                toShow.add(item);
                ++cntActionsAdded;
                requiredSpace += w;
            } else {
                overflowItems.add(item);
            }
        }

        // are there any items bound to show?
        for (ActionMenuItem item : sortedList) {
            if (item.isSubmenuItem())
                continue;

            // Bit 1 of flags marks an item that may appear as a button. Items without it never get
            // a button here, however much room is left.
            boolean isImportant = (item.flags & 1) == 1;
            if(!isImportant)
            {
                if(item.visible)
                    overflowItems.add(item);
                continue;
            }

            if (!item.visible)
                continue;

            if(cntActionsAdded < maxVisibleItems && requiredSpace < availableSpace) {
                // measure the view
                item.view.measure(0,0);

                int w = item.view.getMeasuredWidth();
                if((requiredSpace + w) < availableSpace) {
                    item.prepare();
                    toShow.add(item);
                    ++cntActionsAdded;
                    requiredSpace += w;
                }
                else
                    overflowItems.add(item);
            }
            else
                overflowItems.add(item);
        }

        Collections.sort(toShow);

        // Overflow items found during the passes need a button too. Its width is added after
        // placement, so the total can now exceed the budget, which the two trimming loops below
        // repair.
        if (overflowItems.size() > 0 && menu.overflowItem == null) {
            ActionMenuItem overflow = new ActionMenuItem(this, 999, "", R.drawable.ab_overflow, 2, Integer.MAX_VALUE, true);

            overflow.prepare();
            overflow.subItems = overflowItems;
            menu.overflowItem = overflow;
            overflow.view.measure(0,0);
            requiredSpace += overflow.view.getMeasuredWidth();
        }

        if(requiredSpace > availableSpace && toShow.size() > 0) {
            // attempt to remove non-submenu items
            for(int j = toShow.size() - 1; j >= 0; --j) {
                // First pass trims from the end but skips submenu items. Example: budget 400,
                // three 120-wide items (360), then an 80-wide overflow button gives 440; removing
                // the last item leaves 320, which fits, so trimming stops.
                ActionMenuItem item = toShow.get(j);
                if(item.isSubmenuItem())
                    continue;

                int w = item.view.getMeasuredWidth();
                overflowItems.add(0, item);
                toShow.remove(j);
                requiredSpace -= w;
                if(requiredSpace <= availableSpace)
                    break;
            }
        }

        // If removing every non-submenu item was not enough, items are taken from the end
        // regardless of kind.
        while(requiredSpace > availableSpace && toShow.size() > 0) {
            ActionMenuItem item = (ActionMenuItem) ListUtils.getFromEnd(toShow, 1);
            int w = item.view.getMeasuredWidth();
            overflowItems.add(0, item);
            toShow.remove(toShow.size()-1);
            requiredSpace -= w;
        }

        for (ActionMenuItem item : toShow) {
            item.prepare();
            // Math.min keeps the index within the current child count, since items placed earlier
            // may have been moved to overflow.
            menuView.addView(item.view, Math.min(item.order, menuView.getChildCount()));
        }
        // add overflow button at the end
        if (menu.overflowItem != null) {
            menuView.addView(menu.overflowItem.view);
            // The overflow button is added last so that it sits after every action button.
            menu.overflowItem.attach();
        }

        if (!overflowListenerAttached) {
            overflowListenerAttached = true;
            DisplayUtils.runOnNextLayout(menuView, new OverflowLayoutRunnable(this, menuView, menu, overflowItems, 6));
        }
    }

    public void resetToDefaultMenu() {
        if(actionModeCallback != null) {

            if (headerBinding != null) {
                ListHeader header = (ListHeader) headerBinding.value;
                View filterButton = header.filterButton;
                if (!AppSettings.alwaysShowSeparator) {
                    View separator = header.separator;
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                }
                filterButton.setVisibility(View.VISIBLE);
                header.filterLabel.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.VISIBLE);
                header.sortButton.setVisibility(View.VISIBLE);
                header.groupButton.setVisibility(View.VISIBLE);
                header.searchButton.setVisibility(View.VISIBLE);
                header.selectAllButton.setVisibility(View.GONE);
                header.selectionLabel.setVisibility(View.GONE);
            }

            titleText.setText(title);
            titleText.setVisibility((titleVisible) ? View.VISIBLE : View.GONE);
            cabActionsMenuView.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            cabActionsMenuView.removeAllViews();
            actionsMenuView.setVisibility(View.VISIBLE);
            actionModeCallback.onClose();

            actionModeCallback = null;

            contextMenu = new ActionMenu(this, activityRef.get());
        }
    }

    public Context getContext() {
        return activityRef.get();
    }

    // add any overflow items to the menu if there is space, or move items to the overflow if there is not
    public void rebalanceMenu(FancyActionMenuView menuView, ActionMenu menu, ArrayList<ActionMenuItem> overflowItems) {
        // visibleItems starts as every menu item, not only those with buttons; the removal pass
        // below skips items whose view has no parent.
        ArrayList<ActionMenuItem> visibleItems = new ArrayList<>(menu.items);
        int availableSpace = computeAvailableWidth();
        // The menu view's current width stands for the space already used, so this method must run
        // after menuView has been laid out.
        int requiredSpace = menuView.getWidth();

        if(requiredSpace < availableSpace) {
            // is there space for more?
            int menuCount = menuView.getChildCount();
            // Growth is tried only while there is spare width, at most maxVisibleItems children
            // and something in overflow.
            if(menuCount <= maxVisibleItems && overflowItems.size() > 0) {

                ArrayList<ActionMenuItem> sortedList = new ArrayList<>(overflowItems);
                Collections.sort(sortedList);

                int oCount = sortedList.size();

                // Only important or submenu items may come back from overflow. After one is taken
                // out of both lists, i and oCount are decremented so that the next entry is not
                // skipped.
                for (int i = 0; i < oCount; ++i) {

                    ActionMenuItem item = sortedList.get(i);

                    boolean isImportant = (item.flags & 1) == 1;

                    if(!isImportant && !item.isSubmenuItem())
                        continue;

                    View v = item.view;
                    int w = v.getMeasuredWidth();
                    if(w == 0) {
                        v.measure(0, 0);
                        w = v.getMeasuredWidth();
                    }
                    int total = requiredSpace + w;
                    if(total < availableSpace) {
                        requiredSpace = total;
                        sortedList.remove(i);
                        overflowItems.remove(item);

                        // decrement count
                        --i;
                        --oCount;

                        item.prepare();

                        // insert before the first visible item with an equal or higher order
                        menuCount = menuView.getChildCount();
                        // The insertion index starts at the last child and moves to the first
                        // child whose item's order is equal or higher, which keeps buttons in
                        // declared order.
                        int index = menuCount - 1, vCount = visibleItems.size();
                        boolean isFinished = false;

                        for(int j = 0; j < menuCount; ++j) {
                            for(int k = 0; k < vCount; ++k)
                                if(visibleItems.get(k).view == menuView.getChildAt(j) && visibleItems.get(k).order >= item.order) {
                                    index = j;
                                    isFinished = true;
                                    break;
                                }
                            if(isFinished)
                                break;
                        }

                        // if there is an overflow item, is it the one of the final positions?
                        if (overflowItems.size() > 0 && menu.overflowItem != null) {
                            // While overflow still has entries, an index at or past the last child
                            // is pulled back by one so that the new button is not placed at the
                            // overflow button's end slot.
                            if (index >= menuView.getChildCount()-1 && index > 0)
                                --index;
                            else if (index < 0)
                                index = 0;
                        }

                        menuView.addView(v, Math.min(menuCount, index));
                        visibleItems.add(item);
                    }

                    // Growth stops as soon as the view holds more than maxVisibleItems children.
                    if(menuView.getChildCount() > maxVisibleItems)
                        break;
                }

                // no items left? disable overflow
                if (overflowItems.size() == 0 && menu.overflowItem != null) {
                    // Once everything has been promoted, the overflow button is removed and the
                    // menu's reference to it is dropped.
                    menuView.removeView(menu.overflowItem.view);
                    menu.overflowItem = null;
                }
            }
        }

        // Shrinking removes buttons from the end of the sorted order. A first pass skips submenu
        // items; when cnt runs out, it restarts from the end with submenu items allowed, until the
        // width fits or nothing remains.
        if(requiredSpace > availableSpace) {

            boolean lookForSubmenu = false;

            ArrayList<ActionMenuItem> sortedList = new ArrayList<>(visibleItems);
            Collections.sort(sortedList);

            int cnt = sortedList.size() - 1;
            ActionMenuItem item;

            while(requiredSpace > availableSpace && cnt >= 0) {
                try {
                    item = sortedList.get(cnt);

                    if (!lookForSubmenu && item.isSubmenuItem()) {
                        cnt--;
                        continue;
                    }

                    View v = item.view;
                    if (v.getParent() == null) {
                        cnt--;
                        continue;
                    }
                    if (v.getMeasuredWidth() == 0)
                        v.measure(0, 0);
                    requiredSpace -= v.getMeasuredWidth();
                    menuView.removeView(v);

                    // remove the item from the visible lists
                    visibleItems.remove(item);
                    sortedList.remove(cnt);

                    int insertIndex = 0;
                    // The removed item is inserted before the first overflow entry with a higher
                    // order.
                    for (int i = 0, l = overflowItems.size(); i < l; i++) {
                        if (overflowItems.get(i).order <= item.order) {
                            continue;
                        }
                        insertIndex = i;
                        break;
                    }

                    overflowItems.add(insertIndex, item);

                    if (menu.overflowItem == null) {
                        // Creating the overflow button here takes its width out of availableSpace
                        // rather than adding it to requiredSpace, which has the same effect on the
                        // loop test.
                        ActionMenuItem overflow = new ActionMenuItem(this, 999, "", R.drawable.ab_overflow, 2, Integer.MAX_VALUE, true);
                        View overflowView = overflow.view;
                        overflow.prepare();
                        overflow.subItems = overflowItems;
                        menu.overflowItem = overflow;
                        menuView.addView(overflowView);
                        overflow.attach();

                        if (overflowView.getMeasuredWidth() == 0)
                            overflowView.measure(0, 0);
                        availableSpace -= overflowView.getMeasuredWidth();
                    }

                    cnt--;

                    if (cnt < 0 && !lookForSubmenu) {
                        cnt = sortedList.size() - 1;
                        lookForSubmenu = true;
                    }
                } catch(Exception e) {
                    break;
                }
            }
        }

        if(menu.overflowItem != null) {
            // set the items to the popup
            menu.overflowItem.subItems = overflowItems;
        }
    }

    /**
     * Switches the bar into contextual mode. The list header swaps its filter, sort, group and
     * search controls for select-all and a selection label. The title is saved and then blanked,
     * and the main actions give way to the close button and the contextual menu view.
     */
    public void startActionMode(final ActionMenuCallback mode) {

        if (headerBinding != null) {
            ListHeader header = (ListHeader) headerBinding.value;
            View filterButton = header.filterButton;
            filterButton.setVisibility(View.GONE);
            header.filterLabel.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
            header.sortButton.setVisibility(View.GONE);
            header.groupButton.setVisibility(View.GONE);
            header.searchButton.setVisibility(View.GONE);
            header.selectAllButton.setVisibility(View.VISIBLE);
            header.selectionLabel.setVisibility(View.VISIBLE);
            header.separator.setVisibility(View.VISIBLE);
        }

        actionModeCallback = mode;
        // Saved before the text is cleared so that resetToDefaultMenu can restore it exactly.
        title = titleText.getText().toString();
        titleVisible = titleText.getVisibility() == View.VISIBLE;
        if(titleText.getText().length() > 0)
            titleText.setText("");
        titleText.setVisibility(View.VISIBLE);
        actionsMenuView.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        cabActionsMenuView.setVisibility(View.VISIBLE);


        // onCreateActionMenu runs before populateMenu so that the items the mode adds get placed.
        actionModeCallback.onCreateActionMenu(contextMenu);
        // Lays out with the close button counted, since actionModeCallback is already set when
        // computeAvailableWidth runs.
        populateMenu(cabActionsMenuView, contextMenu);
    }

    /**
     * Only fragments that implement MenuCallback contribute. Their menu is registered once and
     * cached, and every call prepends its items to primaryMenu. When onPrepareMenu returns false,
     * nothing is cached and the next call tries again.
     */
    public void addFragmentMenu(Fragment fragment) {
        if(fragment instanceof MenuCallback) {
            ActionMenu sub = fragmentMenus.get(fragment);
            ActionMenu main = primaryMenu;
            if(sub == null) {
                sub = new ActionMenu(this, activityRef.get());
                MenuCallback cb = (MenuCallback)fragment;
                if(cb.onPrepareMenu(sub)) {
                    fragmentMenus.put(fragment, sub);
                    main.items.addAll(0, sub.items);
                }
            }
            else
                main.items.addAll(0, sub.items);
        }
    }

    public boolean isTitleVisible()
    {
        return titleText.getVisibility() == View.VISIBLE;
    }

    /**
     * Changes visibility only when it actually differs. During action mode no relayout is
     * scheduled, because resetToDefaultMenu restores visibility from its own snapshot.
     */
    public void setTitleVisible(boolean isVisible)
    {
        if ((titleText.getVisibility()== View.VISIBLE && !isVisible) || (titleText.getVisibility() != View.VISIBLE && isVisible)) {
            titleText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if(actionModeCallback != null)
                return;
            scheduleLayout();
        }
    }

    public void setTitle(String newTitle) {
        // An unchanged title does nothing; a new one schedules a relayout unless an action mode is
        // active.
        if(!newTitle.equals(titleText.getText().toString())) {
            titleText.setText(newTitle);
            if(actionModeCallback != null)
                return;
            scheduleLayout();
        }
    }

    public void hideBottomBar() {
        bottomBarShown = false;
        if(tabsContainerBottom.getVisibility() == View.VISIBLE)
            tabsContainerBottom.setVisibility(View.GONE);
    }

    /**
     * Rebuilds whichever menu is on screen, chosen by whether an action mode is active.
     */
    public void refreshMenu() {
        if(actionModeCallback == null)
            populateMenu(actionsMenuView, primaryMenu);
        else
            populateMenu(cabActionsMenuView, contextMenu);
    }

    /**
     * Finds every bar view in ablContainer and disables swiping on the pager. If a listener is
     * given, it fills primaryMenu and lays it out. That first populateMenu normally runs before
     * layout, so computeAvailableWidth falls back to the display width.
     */
    public ActionBarController(HostActivity host, View ablContainer, ViewPager2 viewPager, MenuCallback listener) {
        this.listener = listener;
        this.activityRef = new WeakReference<>(host);
        this.viewPager = viewPager;

        if (this.viewPager != null) {
            this.viewPager.setUserInputEnabled(false);
        }

        primaryMenu = new ActionMenu(this, host);
        contextMenu = new ActionMenu(this, host);

        this.rootView = ablContainer;
        inflater = LayoutInflater.from(host);

        titleMaxWidth = host.getResources().getDimensionPixelSize(R.dimen.action_title_max_width);
        int fiveDp = host.getResources().getDimensionPixelSize(R.dimen.five_pixels);
        int tenDp = host.getResources().getDimensionPixelSize(R.dimen.ten_pixels);
        isLandscape = host.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        actionBarLayout = (LinearLayout)ablContainer.findViewById(R.id.action_bar_layout);
        actionBarTopLayout = (LinearLayout)ablContainer.findViewById(R.id.action_bar_top);

        // find our views
        tabIndicator = ablContainer.findViewById(R.id.ab_tabs);
        titleText = (TextView)ablContainer.findViewById(R.id.ab_text);
        actionsMenuView = ablContainer.findViewById(R.id.ab_actions);
        cabActionsMenuView = ablContainer.findViewById(R.id.ab_cab_actions);
        closeButton = (NineLinearLayout)ablContainer.findViewById(R.id.ab_close_button);
        tabLeftArrow = ablContainer.findViewById(R.id.ab_tab_left_arrow);
        tabRightArrow = ablContainer.findViewById(R.id.ab_tab_right_arrow);
        // The arrows are handed to the indicator and start at half alpha.
        tabIndicator.leftArrow = tabLeftArrow;
        tabIndicator.rightArrow = tabRightArrow;
        tabIndicator.arrowsEnabled = true;
        ViewConfiguration vc = ViewConfiguration.get(tabIndicator.getContext());
        int touchSlop = vc.getScaledTouchSlop();

        tabsContainerBottom = (RelativeLayout)actionBarLayout.findViewById(R.id.ab_tabs_container_bottom);

        backButton = ablContainer.findViewById(R.id.btnBack);

        titleText.setOnTouchListener(new TouchDispatcher(this, 6));

        if(tabLeftArrow != null)
            tabLeftArrow.setAlpha(0.5f);

        if(tabRightArrow != null)
            tabRightArrow.setAlpha(0.5f);

        closeButton.setOnClickListener(new CloseClickListener(this, 0));

        if(listener != null) {
            listener.onPrepareMenu(primaryMenu);
            populateMenu(actionsMenuView, primaryMenu);
        }
    }

    /**
     * Posts layoutRunnable 50 ms later unless a post is already pending, so several title or
     * visibility changes in that window cause one layout pass. Without rootView nothing is posted
     * and the flag stays false.
     */
    public void scheduleLayout() {
        if (layoutScheduled)
            return;

        if (rootView != null) {
            layoutScheduled = true;
            rootView.postDelayed(layoutRunnable, 50L);
        }
    }

    /**
     * Runs the action on the UI thread after the current work, through the action bar's root
     * view. Without rootView nothing is posted.
     */
    public void post(Runnable action) {
        if (rootView != null) {
            rootView.post(action);
        }
    }

    /**
     * Handles a click after dropping a repeat of the same item less than 400 apart by Clock.now().
     * The last accepted time is not moved by a dropped click, so clicks at 1000, 1300 and 1450 run
     * at 1000 and 1450. Share and export items are checked first; otherwise the action mode gets
     * the click, or the listener if no mode is active.
     */
    public void onItemClicked(ActionMenuItem item) {
        long now = Clock.now();
        if (lastClickedItem == item && now - lastClickTime < 400L)
            return;

        lastClickedItem = item;
        lastClickTime = now;

        // A share item goes to the selection's share controller; an export item first asks where
        // to, then its owner list exports there (the list ends its action mode).
        if (item instanceof ActionHost && ((ActionHost) item).controller instanceof BluetoothSessionController) {
            ((BluetoothSessionController) ((ActionHost) item).controller).share(item.id);
            // Sharing ends any action mode; resetToDefaultMenu does nothing when no mode is
            // active.
            resetToDefaultMenu();
            return;
        }
        if (item instanceof ActionHost && ((ActionHost) item).owner != null) {
            ActionHost host = (ActionHost) item;
            FilePicker.show(activityRef.get(), host.title, value -> {
                host.owner.onItemSelected(host, value, ExportTarget.fromInt(value));
                resetToDefaultMenu();
            });
            return;
        }
        if(actionModeCallback != null) {
            actionModeCallback.onActionItemClicked(item);
            // Every contextual action click ends the mode, after the callback has handled the
            // item.
            resetToDefaultMenu();
            return;
        }
        if(listener != null)
            listener.onMenuItemClick(item);
    }

    // Run when the title is tapped while no menu pop-up is open (see TouchDispatcher kind 6).
    public Runnable pendingAction;
    public PopupListMenu activeMenu;
}
