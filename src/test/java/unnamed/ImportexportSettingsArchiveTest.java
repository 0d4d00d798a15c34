/*
 * Checks the archive written by ExportSettingsActivity. The test sets a known storage_dir
 * preference, chooses device storage, answers the document-creation request with an empty cache
 * file, presses OK and waits, then reads the file back. The archive is read as an int header and
 * an int count of preference files. Then, for each preference file, a UTF name and a long length
 * are followed by that many bytes of preference XML.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.ExportSettingsActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The settings export screen writes an archive that holds the app's preferences file. */
@RunWith(RobolectricTestRunner.class)
public class ImportexportSettingsArchiveTest {

    @Test
    public void exportedArchiveHoldsThePreferences() throws Exception {
        // A distinctive storage_dir value is written, so it can be found again in the exported
        // XML.
        String scores = new File(android.os.Environment.getExternalStorageDirectory(), "scores").getAbsolutePath();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("storage_dir", scores).commit();
        ExportSettingsActivity export = Robolectric.buildActivity(ExportSettingsActivity.class).setup().get();
        export.findViewById(R.id.btnSelectFile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The device storage is chosen; the system's document creator asks where.
        AlertDialog storages = (AlertDialog) ShadowDialog.getLatestDialog();
        storages.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult ask = shadowOf(export).getNextStartedActivityForResult();
        // The test pins the request code used for the document-creation request.
        assertEquals(788, ask.requestCode);
        File archive = new File(export.getCacheDir(), "settings.mcf");
        // The target exists but is empty before the result arrives, as a freshly created document
        // would be.
        new FileOutputStream(archive).close();
        shadowOf(export).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(archive)));
        assertTrue(export.okButton.isEnabled());
        export.okButton.performClick();
        // This loop ends when progressDialog becomes null, unlike the other tests, which wait for
        // it to be hidden; it gives up after about 5 seconds.
        for (int i = 0; i < 200 && export.progressDialog != null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Header, then the preference files: the first is the default one, read back as written.
        try (DataInputStream in = new DataInputStream(new FileInputStream(archive))) {
            // The header value is compared exactly as the export writes it.
            assertEquals(-1406897021, in.readInt());
            // One more file than PREF_NAMES lists; the extra one is the default preferences, which
            // come first under the name "default".
            assertEquals(OverrideCache.PREF_NAMES.length + 1, in.readInt());
            assertEquals("default", in.readUTF());
            // The long gives the byte length of the XML that follows; the cast to int holds for a
            // preferences file of ordinary size.
            byte[] xml = new byte[(int) in.readLong()];
            in.readFully(xml);
            // The XML bytes are parsed into a map, so a single key can be checked against the
            // value set at the start.
            HashMap<String, Object> prefs = XmlPrefsReader.readPreferences(new java.io.ByteArrayInputStream(xml));
            assertEquals(scores, prefs.get("storage_dir"));
        }
    }
}
