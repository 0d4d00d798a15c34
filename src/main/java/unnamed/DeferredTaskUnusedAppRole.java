// App roles moved out of DeferredTask (kinds 23, 20, 10, 7, 6, 2) that no code creates; they need classes the tree lacks. Out of the build.
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Choreographer;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.common.io.CharSource;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.quabevel.mobilesheetspro.ui.activities.ClearLibraryActivity;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Runnable that defers one UI or resource action: the constructor stores the target and the type,
 * and run() casts the target to the class that the type expects and acts on it.
 */
final class DeferredTaskUnusedAppRole implements Runnable {
    public final Object target;
    /**
     * Only 23, 20, 10, 7, 6 and 2 have cases; any other value makes run() return without doing
     * anything.
     */
    public final int type;

    public DeferredTaskUnusedAppRole(Object object, int n) {
        this.type = n;
        this.target = object;
    }

    @Override
    public final void run() {
        int n = this.type;
        switch (n) {
            case 23: {
                // The target is unwrapped in two steps: the wrapper's reference field holds a
                // holder whose value field is the renderer.
                PageRenderer renderer = (PageRenderer) ((WeakReferenceHolder) ((ReferenceWrapper) this.target).reference).value;
                // The renderer may already have been garbage-collected through the weak reference.
                // In that case nothing is released.
                if (renderer == null) break;
                renderer.worker.release();
                break;
            }
            case 20: {
                ImageUtils.recycle(((FileMetadataHolder) this.target).bitmap);
                break;
            }
            // Visibility 8 is View.GONE, so the status view is hidden and also takes no layout
            // space.
            case 10: {
                ((StatusView) this.target).setVisibility(8);
                break;
            }
            // Disables every control in the host activity's UI, reached through the view holder
            // context.
            case 7: {
                ((ViewHolderContext) this.target).host.activity.ui.setAllEnabled(false);
                break;
            }
            // Clears the active state of the play button in the toolbar of the auto-scroll
            // activity, through the tintable button's own setter.
            case 6: {
                ((TintableImageButton) ((AutoScroll) this.target).activity.ui.toolbar.playButton).setActive(false);
                break;
            }
            // Clearing the flag is a plain field write with no synchronization around it.
            case 2: {
                ((ScrollFlag) this.target).active = false;
                break;
            }
        }
    }
}
