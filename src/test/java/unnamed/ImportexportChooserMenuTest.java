/*
 * Two Robolectric checks on the launched host activity. First, FileHelper.launchFileChooser must
 * hand its file pattern and default name to FileChooserActivity as intent extras. Second, a popup
 * opened from the action bar's quick import item must still exist after the bar handles an
 * orientation change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The file chooser started for an export gets the callers' file pattern as its filter and their
 * name as the default; a menu open on the main bar opens again after the device turns.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportexportChooserMenuTest {

    @Test
    public void exportChooserFiltersByThePatternAndOffersTheName() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        // The pattern is a case-insensitive, dot-all regex matching names that end in ".mss"; only
        // the default-name and extensions extras of the started intent are checked.
        FileHelper.launchFileChooser(activity, 127, null, "Export", "(?si).*\\.(mss)$", "Friday Gig.mss", ExportTarget.Local);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Friday Gig.mss", chooser.getStringExtra(FileChooserActivity.EXTRA_DEFAULT_NAME));
        assertEquals("(?si).*\\.(mss)$", chooser.getStringExtra(FileChooserActivity.EXTRA_EXTENSIONS));
    }

    @Test
    public void importMenuOpensAgainAfterATurn() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ActionBarController bar = activity.actionBarController;
        ActionMenuItem importItem = bar.primaryMenu.findItem(com.quabevel.mobilesheetsfree.R.id.ab_quick_import);
        // popupRef.get() returning a value is how both assertions tell that the popup exists.
        importItem.showPopup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.junit.Assert.assertNotNull(importItem.popupRef.get());

        // Passing the opposite of isLandscape imitates a turn to the other orientation; the 500 ms
        // idle lets delayed work from the turn run before the popup is checked again.
        bar.onOrientationChanged(!bar.isLandscape);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        org.junit.Assert.assertNotNull(importItem.popupRef.get());
    }
}
