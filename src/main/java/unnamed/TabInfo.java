/*
 * A plain mutable holder. Its fragment field is filled in by TabPagerAdapter.createFragment when
 * that page's fragment is made.
 */
package unnamed;

import androidx.fragment.app.Fragment;

/**
 * One song editor tab: its definition (title and fragment class), its shown title, and its
 * fragment once made.
 */
public final class TabInfo {
    public DialogBuilder definition;
    public String title;
    public Fragment fragment;
}
