/*
 * Routes tab selection by kind. Kind 0 casts owner to StampBoardController and calls onEvent with
 * null. Any other kind treats owner as a SettingsPopup: tab position 0 shows page one and hides
 * page two, and every other position does the reverse. Unselect and reselect do nothing.
 */
package unnamed;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

/**
 * A picked tab; kind says whose: 0 the stamp board (shows the picked stamp set, and the add button
 * on the user set), 1 the settings popup (switches between its two pages).
 */
public final class TabChangeListener implements TabLayout.OnTabSelectedListener {
    public final Object owner;
    public final int kind;

    public TabChangeListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (kind == 0) {
            ((StampBoardController) owner).onEvent(null);
            return;
        }
        SettingsPopup popup = (SettingsPopup) owner;
        boolean first = tab.getPosition() == 0;
        popup.pageOneLayout.setVisibility(first ? View.VISIBLE : View.GONE);
        popup.pageTwoLayout.setVisibility(first ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
