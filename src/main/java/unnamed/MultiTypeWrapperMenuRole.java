// Library role moved out of MultiTypeWrapper (appcompat cascading popup menu hover callbacks); no app code creates this kind.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import com.google.common.base.Preconditions;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

/**
 * Wraps a CascadingPopup in wrapped and uses that popup's handler to schedule and cancel delayed
 * actions for each menu. Each action is posted with its menu as the token, so the actions for one
 * menu can be removed without touching the others.
 */
final class MultiTypeWrapperMenuRole {
    public int kind;
    public Object wrapped;

    /**
     * Removes only the messages posted with fakeMenu as their token, which is the action
     * dispatchDelayed queued for that menu. Actions queued for other menus stay pending.
     */
    public void onItemAction(MenuModel fakeMenu, MenuItem item) {
        ((CascadingPopup)this.wrapped).handler.removeCallbacksAndMessages(fakeMenu);
    }


    /**
     * Example: menuInfos holds three entries and rootMenu is the menu of the second. The loop
     * stops at idx 1, next becomes the third entry, and a DelayedMenuAction for the third entry
     * runs 200 ms later. If rootMenu belongs to the third entry, next is null and the action is
     * still posted.
     */
    public void dispatchDelayed(MenuModel rootMenu, final MenuEntry rateLimiter) {
        // wrapped must hold a CascadingPopup; any other object fails here with a
        // ClassCastException.
        CascadingPopup b = (CascadingPopup)wrapped;
        // Clears every pending menu action, for all menus, before scheduling the new one.
        b.handler.removeCallbacksAndMessages(null);
        // idx is declared outside the loop because its final value tells whether a match was
        // found.
        int idx;
        // Finds the position of rootMenu. When it is absent, idx equals the size and nothing is
        // posted.
        for (idx = 0; idx < b.menuInfos.size() && rootMenu != ((PopupMenuInfo) b.menuInfos.get(idx)).menu; idx += 1);
        if (idx == b.menuInfos.size()) return;
        // The next entry is the submenu opened after this one; it is null for the last menu.
        final PopupMenuInfo next = idx + 1 < b.menuInfos.size() ? (PopupMenuInfo) b.menuInfos.get(idx + 1) : null;
        // The action is posted with rootMenu as its token, 200 ms from now, so onItemAction can
        // cancel it for that menu.
        b.handler.postAtTime(new DelayedMenuAction(this, next, rateLimiter, rootMenu), rootMenu, SystemClock.uptimeMillis() + 200L);
    }


}
