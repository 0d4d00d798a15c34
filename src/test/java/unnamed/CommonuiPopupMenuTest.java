/*
 * Exercises PopupListMenu on a bare activity and on the real main screen. The helpers build a menu
 * anchored in a plain layout, find its row container and read a row's first non-empty text. The
 * main-screen tests find a bar item with sub-items and open its pop-up, then insert a song, switch
 * to the songs tab and long-press the song's row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pop-up menu: a pick reports the entry's position and id and closes the menu (running its
 * dismiss listeners); an entry that keeps the menu open on a tap does so; a disabled entry can't
 * be picked. On the main screen, a bar item with sub-items lists them in a pop-up, and a pick
 * hands the sub-item to the action bar; a long press on a song starts the action mode, whose close
 * button shows and ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonuiPopupMenuTest {

    /**
     * The menu's content view holds one container as its first child, and that container holds one
     * row per entry in the order they were added.
     */
    private static ViewGroup rows(PopupListMenu menu) {
        return (ViewGroup) ((ViewGroup) menu.window.getContentView()).getChildAt(0);
    }

    /**
     * The anchor is a 100 by 50 view inside a FrameLayout that is also passed to show. Every pick
     * is recorded as a pair of position and id.
     */
    private static PopupListMenu shownMenu(ArrayList<int[]> picks, ListItem... items) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, 100, 50);
        activity.setContentView(root);
        PopupListMenu menu = new PopupListMenu(activity, false);
        for (ListItem item : items) {
            menu.addItem(item);
        }
        menu.listener = (m, position, id) -> picks.add(new int[] {position, id});
        menu.show(anchor, root);
        return menu;
    }

    @Test
    public void pickReportsPositionAndIdAndCloses() {
        ArrayList<int[]> picks = new ArrayList<>();
        PopupListMenu menu = shownMenu(picks, new ListItem(7, "Save", null), new ListItem(9, "Save as", null));
        boolean[] dismissed = {false};
        // A dismiss listener added after show still runs when the menu closes.
        menu.addDismissListener(() -> dismissed[0] = true);
        // The window is kept aside because the menu drops its reference on closing, as checked at
        // the end.
        PopupWindow window = menu.window;
        assertEquals(2, rows(menu).getChildCount());

        // The second row holds "Save as", so the pick reports position 1 and id 9.
        rows(menu).getChildAt(1).performClick();

        assertEquals(1, picks.size());
        assertEquals(1, picks.get(0)[0]);
        assertEquals(9, picks.get(0)[1]);
        assertFalse(window.isShowing());
        assertTrue(dismissed[0]);
        assertNull(menu.window);
    }

    @Test
    public void entryThatKeepsMenuOpenAndDisabledEntry() {
        ArrayList<int[]> picks = new ArrayList<>();
        PopupContent help = new PopupContent("Help text");
        help.closeOnTap = false;
        // The entries are made without an id; the pick checked below shows such an entry reporting
        // -1.
        ListItem off = new ListItem("Off");
        off.selectable = false;
        PopupListMenu menu = shownMenu(picks, help, off);

        // The disabled entry is in row 1, and tapping it records nothing.
        rows(menu).getChildAt(1).performClick();
        assertTrue(picks.isEmpty());

        rows(menu).getChildAt(0).performClick();
        assertEquals(1, picks.size());
        assertEquals(-1, picks.get(0)[1]);
        // With closeOnTap false, the pick is still reported but the window stays showing.
        assertTrue(menu.window.isShowing());
    }

    @Test
    public void mainScreenBarItemListsItsSubItemsAndHandsOnThePick() {
        android.content.Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The overflow item is used if the bar has one. Otherwise the first sub-item holder whose
        // view is attached to a parent is used.
        ActionMenuItem opener = activity.actionMenu.overflowItem;
        for (ActionMenuItem item : activity.actionMenu.items) {
            if (opener == null && item.isSubmenuItem() && item.view.getParent() != null) {
                opener = item;
            }
        }
        assertNotNull(opener);
        ArrayList<String> titles = new ArrayList<>();
        // Only visible sub-items are expected as rows, in order.
        for (ActionMenuItem sub : opener.subItems) {
            if (sub.visible) {
                titles.add(sub.title);
            }
        }
        opener.view.performClick();
        // The click leaves the pop-up it showed in popupRef.
        PopupListMenu popup = (PopupListMenu) opener.popupRef.get();
        ViewGroup rows = rows(popup);
        assertEquals(titles.size(), rows.getChildCount());
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(text(rows.getChildAt(i)));
        }
        assertEquals(titles, shown);

        PopupWindow window = popup.window;
        rows.getChildAt(0).performClick();
        assertFalse(window.isShowing());
        // Picking the first row hands the first shown sub-item to the action bar controller as its
        // last clicked item.
        assertEquals(opener.shownSubItems.get(0), activity.actionBarController.lastClickedItem);
    }

    @Test
    public void songActionModeClosesOnItsCloseButton() {
        android.content.Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The sort key is set before insertion, and a non-null result shows the insert succeeded.
        Song song = new Song();
        song.title = "Blue Moon";
        song.updateSortKey();
        assertNotNull(activity.application.database.insertSong(song));
        SongListFragment songsTab = null;
        // Finds the songs tab and clicks its indicator at the same index, which switches to that
        // tab.
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                activity.actionBarController.tabIndicator.tabLayout.getChildAt(i).performClick();
            }
        }
        // The 500 ms idle lets the tab switch finish before the list is refreshed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
        int row = 0;
        // Rows whose data is not a Song are skipped, so the long press lands on the inserted song.
        while (!(((LibraryListItem) songsTab.songAdapter.items.get(row)).data instanceof Song)) {
            row++;
        }

        // The long press starts the action mode. That is shown by a set callback, the edit-song
        // entry in the context menu, and a close button that is visible and laid out with a width.
        songsTab.onItemLongClick(songsTab.listView, row);
        shadowOf(Looper.getMainLooper()).idle();
        ActionBarController bar = activity.actionBarController;
        assertNotNull(bar.actionModeCallback);
        assertNotNull(bar.contextMenu.findItem(com.quabevel.mobilesheetsfree.R.id.ab_edit_song));
        assertEquals(View.VISIBLE, bar.closeButton.getVisibility());
        assertTrue(bar.closeButton.getWidth() > 0);

        // Closing clears the callback, hides the action-mode menu and brings the normal actions
        // menu back.
        bar.closeButton.performClick();
        assertNull(bar.actionModeCallback);
        assertEquals(View.GONE, bar.cabActionsMenuView.getVisibility());
        assertEquals(View.VISIBLE, bar.actionsMenuView.getVisibility());
    }

    /**
     * Searches depth first and returns the first non-empty text found in a row. It returns null if
     * the row has none.
     */
    private static String text(View row) {
        if (row instanceof android.widget.TextView) {
            return ((android.widget.TextView) row).getText().toString();
        }
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                String t = text(((ViewGroup) row).getChildAt(i));
                if (t != null && t.length() > 0) {
                    return t;
                }
            }
        }
        return null;
    }
}
