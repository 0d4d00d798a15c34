// Library role moved out of MultiTypeWrapper (appcompat decor window-insets listener); no app code creates this kind.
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

final class MultiTypeWrapperInsetsRole {
    public int kind;
    /**
     * Cast to DecorDelegate, whose views, rects and flags this method reads and changes.
     */
    public Object wrapped;

    /**
     * Places the action mode view below the top inset, then sizes the status guard view and shows
     * or hides it. When the guard covers the top inset, it returns insets with a top of 0. The
     * result then goes through the view's own insets handling.
     */
    public InsetsSnapshot onApplyInsets(View v, InsetsSnapshot insets) {
        InsetsSnapshot result = insets;
        // Original top, compared at the end with adjustedTopInset to decide whether new insets
        // must be built.
        int topInsets = insets.getTop();
        DecorDelegate d = (DecorDelegate) wrapped;
        Context context = d.context;

        int adjustedTopInset = insets.getTop();
        boolean showStatusGuard = false;
        boolean removeTopMarginView = false;

        // Without an action mode view that has margin params, showStatusGuard stays false and an
        // existing guard is hidden below.
        if (d.actionModeView != null && d.actionModeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) d.actionModeView.getLayoutParams();
            boolean lpChanged = false;
            // The guard and margin logic runs only while the action mode view is shown.
            if (d.actionModeView.isShown()) {
                // The two rects are allocated once and reused on later inset passes.
                if (d.insetsRect == null) {
                    d.insetsRect = new Rect();
                    d.localInsetsRect = new Rect();
                }
                Rect baseRect = d.insetsRect;
                Rect insetsRect = d.localInsetsRect;
                int left = insets.getLeft();
                // baseRect starts as the raw insets and computeFitSystemWindows adjusts it in
                // place; the margins below are read from it afterwards.
                baseRect.set(left, insets.getTop(), insets.getRight(), insets.getBottom());
                ViewGroup viewGroup = d.subDecor;
                Method method;
                if (Build.VERSION.SDK_INT >= 29) {
                    boolean alreadyInitialized = ReflectionCompat.initialized;
                    FitWindowsHelper.computeFitSystemWindows(viewGroup, baseRect, insetsRect);
                } else {
                    // Before API 29 the hidden method is looked up by reflection only once. If it
                    // is missing, the rect keeps the raw insets.
                    if (!ReflectionCompat.initialized) {
                        ReflectionCompat.initialized = true;
                        try {
                            method = View.class.getDeclaredMethod("computeFitSystemWindows", Rect.class, Rect.class);
                            ReflectionCompat.method = method;
                            if (!method.isAccessible()) {
                                ReflectionCompat.method.setAccessible(true);
                            }
                        } catch (NoSuchMethodException ignored) {
                            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.");
                        }
                    }
                    method = ReflectionCompat.method;
                    if (method != null) {
                        try {
                            // A failed call is only logged; the rects keep whatever values they
                            // had.
                            method.invoke(viewGroup, baseRect, insetsRect);
                        } catch (Exception e) {
                            Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e);
                        }
                    }
                }
                int insetTop = baseRect.top;
                int insetLeft = baseRect.left;
                int insetRight = baseRect.right;
                ViewGroup viewGroup2 = d.subDecor;
                WeakHashMap viewTransitionNames = ViewCompatUtils.transitionNames;
                InsetsSnapshot rootInsets = RootInsetsHelper.getRootInsets(viewGroup2);
                // Side insets of the root window default to 0 when no root insets are available;
                // they set the guard's left and right margins.
                int systemStartInset = rootInsets == null ? 0 : rootInsets.getLeft();
                int systemEndInset = rootInsets == null ? 0 : rootInsets.getRight();
                // Only a real change sets lpChanged, so setLayoutParams and the layout pass it
                // triggers run only when a margin moved.
                if (lp.topMargin != insetTop || lp.leftMargin != insetLeft || lp.rightMargin != insetRight) {
                    lpChanged = true;
                    lp.topMargin = insetTop;
                    lp.leftMargin = insetLeft;
                    lp.rightMargin = insetRight;
                }
                // The status guard is created only when there is a top inset. Later passes resize
                // it to the current margin and the system side insets.
                if (insetTop > 0 && d.statusGuard == null) {
                    d.statusGuard = new View(context);
                    d.statusGuard.setVisibility(View.GONE);
                    // A new guard starts hidden with the current top margin as its height; its
                    // visibility is set at the end of the method.
                    FrameLayout.LayoutParams topLayoutParams = new FrameLayout.LayoutParams(-1, lp.topMargin, 51);
                    topLayoutParams.leftMargin = systemStartInset;
                    topLayoutParams.rightMargin = systemEndInset;
                    d.subDecor.addView(d.statusGuard, -1, topLayoutParams);
                } else if (d.statusGuard != null) {
                    ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) d.statusGuard.getLayoutParams();
                    if (vlp.height != lp.topMargin || vlp.leftMargin != systemStartInset || vlp.rightMargin != systemEndInset) {
                        vlp.height = lp.topMargin;
                        vlp.leftMargin = systemStartInset;
                        vlp.rightMargin = systemEndInset;
                        d.statusGuard.setLayoutParams(vlp);
                    }
                }
                // True whenever a guard exists, even on a pass with no top inset, in which case
                // the guard was just sized to a zero margin.
                boolean topRemoved = d.statusGuard != null;
                // The color is chosen only while the guard is not visible, so it is picked before
                // the guard is shown and not changed while it stays visible.
                if (topRemoved && d.statusGuard.getVisibility() != View.VISIBLE) {
                    View topGuard = d.statusGuard;
                    // Flag 8192 selects the light status bar color variant.
                    topGuard.setBackgroundColor((topGuard.getWindowSystemUiVisibility() & 8192) != 0
                        ? context.getColor(R.color.abc_decor_view_status_guard_light)
                        : context.getColor(R.color.abc_decor_view_status_guard));
                }
                // Without overlay action mode the guard covers the top inset, so the inset is
                // consumed and content does not offset a second time.
                if (!d.overlayActionMode && topRemoved) {
                    // Example: with a fitted top of 63 and no overlay action mode, the guard is 63
                    // high and shown, and adjustedTopInset becomes 0, so new insets are built
                    // below.
                    adjustedTopInset = 0;
                }
                removeTopMarginView = topRemoved;
            } else if (lp.topMargin != 0) {
                // When the action mode view is hidden, only its top margin is reset; side margins
                // and the guard's size stay as they were.
                lp.topMargin = 0;
                lpChanged = true;
            }

            if (lpChanged) {
                d.actionModeView.setLayoutParams(lp);
            }
            // Shows the guard only when the action mode view is shown and a guard exists.
            showStatusGuard = removeTopMarginView;
        }

        if (d.statusGuard != null) {
            d.statusGuard.setVisibility(!showStatusGuard ? View.GONE : View.VISIBLE);
        }
        // New insets are built only when the top inset was consumed. The builder class is chosen
        // by API level.
        if (topInsets != adjustedTopInset) {
            int insetLeft = insets.getLeft();
            int insetRight = insets.getRight();
            int insetBottom = insets.getBottom();
            int sdkInt = Build.VERSION.SDK_INT;
            // Builders are tested from the highest API level down, so a device on API 33 uses the
            // API 31 builder.
            InsetsBuilderImpl builder = sdkInt >= 34 ? new InsetsBuilderApi34(insets) : sdkInt >= 31 ? new InsetsBuilderApi31(insets) : sdkInt >= 30 ? new InsetsBuilderApi30(insets) : sdkInt >= 29 ? new InsetsBuilderApi29(insets) : new InsetsBuilderLegacy(insets);
            // Only the system window insets are replaced, with the top set to adjustedTopInset.
            // Example: left 0, top 63, right 0, bottom 126 becomes 0, 0, 0, 126.
            builder.setSystemWindowInsets(InsetValues.of(insetLeft, adjustedTopInset, insetRight, insetBottom));
            result = builder.build();
        }
        WeakHashMap viewTransitionNames = ViewCompatUtils.transitionNames;
        WindowInsets platformInsets = result.toWindowInsets();
        // If the snapshot has no platform form, the view's own handling is skipped and result is
        // returned as built.
        if (platformInsets != null) {
            // Lets the view run its own platform insets handling on the possibly consumed insets.
            WindowInsets windowInsets = InsetsDispatchHelper.onApplyWindowInsets(v, platformInsets);
            // The platform dispatch result replaces the insets only when it differs from what was
            // passed in.
            if (!windowInsets.equals(platformInsets)) {
                result = InsetsSnapshot.fromWindowInsets(v, windowInsets);
            }
        }
        return result;
    }


}
