package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quabevel.mobilesheetspro.common.PdfLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The licence check as the licence dialog's verifier runs it: a key goes to the server whose
 * address the native library hides. That address is not given, so activation fails and the key is
 * refused; the app stays unlicensed, with the free version's limits.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLicenseTest {

    @Test
    public void keyIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        LicenseManager license = LicenseManager.create(context, prefs, "ABCD-EFGH-IJKL-MNOP", "device");
        boolean accepted;
        try {
            accepted = license.activate(PdfLibrary.getQlSerUl(), "Name");
        } catch (Exception e) {
            accepted = false;
        }
        assertFalse(accepted);
        assertTrue(prefs.getAll().isEmpty());
        assertFalse(PdfLibrary.lisl());
        assertTrue(PdfLibrary.lnisl());
    }

    @Test
    public void noKeyNoLicence() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(LicenseManager.create(context, PreferenceManager.getDefaultSharedPreferences(context), "", "device"));
    }
}
