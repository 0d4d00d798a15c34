/*
 * Runs the main screen as launched from the package's launch intent and follows what its buttons
 * and dialogs lead to. The settings flow starts SettingsActivity for result 105 and picks a
 * language on the Display page. It then delivers the result back and checks that the stored
 * language wins over a value set in the meantime. Other tests press the free version's prompts,
 * fill the library to its song limit, and drive the licence and deauthorise screens. Dialog and
 * background results are awaited by polling, with the main looper idled between checks. Locale and
 * library state live in static holders shared by the process, so the language test puts the locale
 * back when it ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.LicenseActivity;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as the main screen opens it: the reader bar's settings button, laid into
 * the main screen's window, starts it for result 105; a language picked there is applied, stored,
 * and read again when the main screen gets the result. The free version: its upgrade prompts lead
 * to the store page, its song limit holds, and the licence screen refuses a key.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Builds whatever activity the manifest's launch intent names and casts it to HostActivity2;
     * idling after setup lets start-up dialogs and posted work run before a test looks.
     */
    private static HostActivity2 launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstStartShowsGettingStartedOnceThenTerminology() {
        HostActivity2 activity = launch();
        // The new library's set-up ends, then the start-up prompts follow.
        Dialog gettingStarted = ShadowDialog.getLatestDialog();
        // The latest dialog at start must be the getting-started one, identified by its close
        // button.
        assertNotNull(gettingStarted.findViewById(R.id.closeButton));
        gettingStarted.findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rbModern));
        // Reads with fallback true, so false proves the flag was written when the dialog was
        // closed.
        assertFalse(PreferencesProvider.getPreferences(activity).getBoolean("first_time_viewing_library", true));
    }

    @Test
    public void settingsButtonOpensSettingsAndLanguageIsStored() {
        HostActivity2 activity = launch();

        activity.findViewById(R.id.btnSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(105, started.requestCode);
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Fallback true makes a missing "Library" extra fail; the settings must be opened as not
        // from the library.
        assertFalse(started.intent.getBooleanExtra("Library", true));

        // The screen lists its pages; a tap on "Display" opens that page.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        ListView list = settings.getListView();
        // Twelve headers, matching the header count in SettingsPagesTest.
        assertEquals(12, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity.Prefs3Fragment page = (SettingsActivity.Prefs3Fragment)
                settings.getFragmentManager().getFragments().get(0);
        // A tap on "Language" lists the languages; "Deutsch" is picked.
        ListView rows = (ListView) page.getView().findViewById(android.R.id.list);
        // Row 0 of the Display page is Language, whose list dialog becomes the latest dialog.
        rows.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog choices = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The index is looked up by name in the languages array, so the test does not depend on
        // the array's order.
        int deutsch = java.util.Arrays.asList(settings.getResources().getStringArray(R.array.languages)).indexOf("Deutsch");
        choices.getListView().performItemClick(null, deutsch, deutsch);
        shadowOf(Looper.getMainLooper()).idle();

        // The locale must change at once, before the screen is left.
        assertEquals("de", LocaleSettings.getLocale().getLanguage());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("Deutsch", prefs.getString("language", null));

        // Back on the main screen the stored settings are read again: the holders take the stored
        // language even where they were set otherwise meanwhile.
        LocaleSettings.setLanguage(activity, "English");
        settings.finish();
        // A cancelled result for the settings request makes the host reread the stored settings;
        // the test relies on that to reset the locale.
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // English was set after the choice, so "de" here can only come from the stored "Deutsch".
        assertEquals("de", LocaleSettings.getLocale().getLanguage());
        // Other tests run in the same process: the language is put back.
        LocaleSettings.appLocale = LocaleSettings.defaultLocale;
        // Resetting appLocale alone is not enough; refreshLocale applies the default locale again
        // so later tests in the process do not run in German.
        LocaleSettings.refreshLocale(activity, true);
    }

    @Test
    public void freeVersionOffersPurchaseAndLetsNothingPass() {
        HostActivity2 activity = launch();

        // The main screen's connect-devices button: unlicensed, the free version's warning comes
        // instead of the devices dialog, its Purchase button opens the store page.
        activity.findViewById(R.id.btnConnectDevices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cast to AlertDialogInstance so its controller's message view can be read directly.
        AlertDialogInstance warning = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.free_version_warning), warning.controller.messageView.getText().toString());
        // Clears any earlier starts so the next started activity can only be the one the Purchase
        // button starts.
        shadowOf(activity).clearNextStartedActivities();
        // The neutral button is the warning's Purchase button.
        warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page must be the same URI that getStoreIntent builds, opened with ACTION_VIEW.
        assertEquals(LocaleSettings.getStoreIntent(activity).getData(), store.getData());

        // With eight songs the free version's limit holds: an import asks to upgrade and no file
        // picker opens.
        for (int i = 0; i < 8; i++) {
            Song song = new Song();
            song.title = "Song " + i;
            activity.application.database.insertSong(song);
        }
        // Cleared so that the null below shows that openFilePicker started no activity.
        shadowOf(activity).clearNextStartedActivities();
        activity.songController.openFilePicker();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogInstance limit = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        // The limit message is formatted with 8, the number of songs allowed.
        assertEquals(activity.getString(R.string.free_song_limit, 8), limit.controller.messageView.getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void licenceScreenRefusesAKey() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Gives the active network the internet capability, so the licence dialog sees a
        // connection.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
        LicenseActivity screen = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        LicenseDialog dialog = screen.licenseDialog;
        // Before any check, the positive button must be disabled.
        assertFalse(dialog.positiveButton.isEnabled());

        dialog.keyInput.setText("ABCD-EFGH-IJKL-MNOP");
        dialog.nameInput.setText("Name");
        dialog.verifyButton.performClick();
        String refused = screen.getString(R.string.license_key_refused);
        // Polls up to 50 × 100 ms for the refusal text; the answer arrives from outside the main
        // looper, so sleeping and idling alternate.
        for (int i = 0; i < 50 && !refused.equals(dialog.statusText.getText().toString()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(refused, dialog.statusText.getText().toString());
        assertFalse(dialog.positiveButton.isEnabled());
        // After a refusal the key can be checked again, while acceptance stays blocked.
        assertTrue(dialog.verifyButton.isEnabled());
        // The refusal must also leave PdfLibrary.lisl() answering false.
        assertFalse(PdfLibrary.lisl());
    }

    @Test
    public void deauthoriseFindsNoLicenceAndCancels() throws Exception {
        com.quabevel.mobilesheetsfree.DeauthActivity screen =
                Robolectric.buildActivity(com.quabevel.mobilesheetsfree.DeauthActivity.class).setup().get();
        // Polls up to 50 × 100 ms for the screen's first dialog to be shown.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog message = ShadowDialog.getLatestDialog();
        android.widget.TextView text = (android.widget.TextView) message.findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.no_license_found), text.getText().toString());
        ((androidx.appcompat.app.AlertDialog) message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Confirming the message finishes the screen with RESULT_CANCELED, since there was nothing
        // to deauthorise.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
