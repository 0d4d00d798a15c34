/*
 * Implements an action mode on top of a DecorActionBar: title, subtitle and custom view calls are
 * forwarded to the bar's context view, while item clicks and mode changes from the mode's own
 * ActionMenu come back through the MenuCallback methods to the wrapped callback. finish and
 * invalidate act only while the bar's actionMode field points at this instance. finish drops the
 * callback, after which menu item selections return false and menu mode changes are ignored.
 */
package unnamed;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public final class ActionModeImpl extends BaseActionMode implements MenuCallback {
    public final Context context;
    public WeakReference customViewRef;
    public final DecorActionBar actionBar;
    public ActionModeCallbackWrapper callback;

    public final ActionMenu menu;

    public ActionModeImpl(DecorActionBar actionBar, Context context, ActionModeCallbackWrapper callback) {
        this.actionBar = actionBar;
        this.context = context;
        this.callback = callback;
        // The menu reports back to this object, so selections and mode changes in it arrive at
        // onMenuItemSelected and onMenuModeChange.
        ActionMenu actionMenu = new ActionMenu(context);
        actionMenu.defaultShowAsAction = 1;
        this.menu = actionMenu;
        actionMenu.callback = this;
    }

    @Override
    public final void finish() {
        boolean destroyNow;
        DecorActionBar bar = this.actionBar;
        // Only the bar's current mode may finish; since the last step clears actionMode, a second
        // call or a call on a replaced mode returns here.
        if (bar.actionMode != this) {
            return;
        }
        // The destroy callback runs right away only when the bar is hidden neither by the app nor
        // by the system.
        if (bar.hiddenByApp || bar.hiddenBySystem) {
            destroyNow = false;
        } else {
            destroyNow = true;
        }
        if (destroyNow) {
            this.callback.onDestroyActionMode(this);
        } else {
            // destruction is deferred until the bar is shown again
            bar.deferredDestroyActionMode = this;
            bar.deferredModeDestroyCallback = this.callback;
        }
        // Dropping the callback means menu events arriving during the exit animation find null and
        // do nothing.
        this.callback = null;
        bar.animateToMode(false);
        ActionBarContextView actionBarContextView = bar.contextView;
        if (actionBarContextView.k == null) {
            actionBarContextView.e();
        }
        // Reapplies the bar's own hide-on-scroll setting to the overlay layout as the mode ends.
        bar.overlayLayout.setHideOnContentScrollEnabled(bar.hideOnContentScroll);
        bar.actionMode = null;
    }

    @Override
    public final View getCustomView() {
        // Held weakly, so this returns null when no view was set or when the view has been
        // collected.
        WeakReference weakReference = this.customViewRef;
        if (weakReference != null) {
            return (View) weakReference.get();
        }
        return null;
    }

    @Override
    public final ActionMenu getMenu() {
        return this.menu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return new ActionMenuInflater(this.context);
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.actionBar.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.actionBar.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        if (this.actionBar.actionMode != this) {
            return;
        }
        ActionMenu actionMenu = this.menu;
        // Item-change dispatch is paused while the callback prepares the menu, so its edits are
        // reported together; the finally block resumes dispatch even if onPrepareActionMode
        // throws.
        actionMenu.stopDispatchingItemsChanged();
        try {
            this.callback.onPrepareActionMode(this, actionMenu);
        } finally {
            actionMenu.startDispatchingItemsChanged();
        }
    }

    @Override
    public final boolean isTitleOptional() {
        return this.actionBar.contextView.t;
    }

    @Override
    public final void setCustomView(View customView) {
        this.actionBar.contextView.setCustomView(customView);
        this.customViewRef = new WeakReference(customView);
    }

    @Override
    public final void onMenuModeChange(ActionMenu actionMenu) {
        // After finish the callback is null, so a late mode change neither re-prepares the menu
        // nor opens the overflow.
        if (this.callback != null) {
            invalidate();
            OverflowPresenter presenter = this.actionBar.contextView.d;
            if (presenter != null) {
                presenter.showOverflowMenu();
            }
        }
    }

    @Override
    public final void setSubtitle(int resId) {
        setSubtitle(this.actionBar.context.getResources().getString(resId));
    }

    @Override
    public final void setSubtitle(CharSequence subtitle) {
        this.actionBar.contextView.setSubtitle(subtitle);
    }

    @Override
    public final void setTitle(int resId) {
        setTitle(this.actionBar.context.getResources().getString(resId));
    }

    @Override
    public final void setTitle(CharSequence title) {
        this.actionBar.contextView.setTitle(title);
    }

    @Override
    public final void setTitleOptionalHint(boolean titleOptional) {
        this.titleOptionalHint = titleOptional;
        this.actionBar.contextView.setTitleOptional(titleOptional);
    }

    @Override
    public final boolean onMenuItemSelected(ActionMenu actionMenu, MenuItem menuItem) {
        ActionModeCallbackWrapper wrapper = this.callback;
        if (wrapper != null) {
            return ((ActionModeCallback) wrapper.wrapped).onActionItemClicked(this, menuItem);
        }
        return false;
    }
}
