package unnamed;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

/** Switches the settings popup between its two pages when a tab is picked. */
public final class TabChangeListener implements TabLayout.OnTabSelectedListener {
    public final SettingsPopup popup;
    public final int kind;

    public TabChangeListener(SettingsPopup popup, int kind) {
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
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
