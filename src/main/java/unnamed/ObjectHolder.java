/*
 * Wraps one untyped target, set by whichever constructor is used, and serves several callbacks
 * from it. cancelEdit and clearSelection cast the target to SongEditorFilesFragment, and
 * checkLicense casts it to LicenseActivity. If the stored object is not the type a callback
 * expects, that callback throws ClassCastException. onDragStart, onDismiss and onRefresh do
 * nothing.
 */
package unnamed;

import android.content.Context;

import androidx.core.widget.NestedScrollView;

import com.quabevel.mobilesheetsfree.LicenseActivity;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds a single target object; each callback treats the target as the type it needs.
 */
public final class ObjectHolder implements LicenseCallback {
    public Object target;

    public ObjectHolder() {
    }

    public ObjectHolder(Object obj) {
        this.target = obj;
    }

    /**
     * Type 20 stores an empty ArrayList with initial capacity 20; any other value stores an
     * AtomicInteger starting at 0.
     */
    public ObjectHolder(int type) {
        switch (type) {
            case 20:
                this.target = new ArrayList(20);
                return;
            default:
                this.target = new AtomicInteger(0);
                return;
        }
    }

    public ObjectHolder(String name, int[] values) {
        this.target = values;
    }


    public final void onDragStart() {
    }


    /**
     * Both edit callbacks reset the fragment's page controller the same way, passing false and
     * null.
     */
    public final void cancelEdit() {
        ((SongEditorFilesFragment) this.target).pageController.resetAndPost(false, null);
    }


    public final void clearSelection() {
        ((SongEditorFilesFragment) this.target).pageController.resetAndPost(false, null);
    }


    @Override
    public final void checkLicense() {
        PdfLibrary.cf((LicenseActivity) this.target);
    }


    public final void onDismiss() {
    }

    public final void onRefresh() {
    }


}
