/*
 * Each instance does the one step chosen by kind, and any kind other than 0 or 1 shows the toast.
 */
package unnamed;

import android.widget.Toast;

import com.quabevel.mobilesheetsfree.R;

/**
 * Deferred steps of a page layout manager: kind 0 shows the current page once the page view has
 * its first layout, kind 1 lays the pages out again after the dual-page switch, and kind 2 tells
 * the user that changed files are being reloaded.
 */
public final class Runnable2 implements Runnable {
    public final PageLayoutManager manager;
    public final int kind;

    public Runnable2(PageLayoutManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The current page is read when the step runs, not when it was posted.
                manager.goToPage(manager.viewState.currentPage, false);
                break;
            case 1:
                manager.resetAndPost(false, null);
                break;
            default:
                // The toast uses the manager's activity as its context.
                Toast.makeText(manager.getActivity(), R.string.reloading_changed_files, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
