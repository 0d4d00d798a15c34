/*
 * Sets pedal 3 to `VOLUME_DOWN` and "Next page" along two routes: the reader's user button, and
 * the reader's settings screen down to the pedal actions. Either route ends in
 * `setPedal3ToNextPage`, which builds `PedalActionActivity` from the captured intent, records the
 * key in its dialog, picks the action and checks the `pedal_actions` preferences. The reader then
 * gets its activity result, and a single `VOLUME_DOWN` key down must move it to page index 1.
 * Robolectric does not start activities by itself, so each screen is built from the intent the
 * previous one started.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.PedalActionActivity;
import com.quabevel.mobilesheetspro.ui.activities.SettingsActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The reader's user button, set to the pedal settings, opens them: pedal 3 gets VOLUME_DOWN as its
 * key and "Next page" as its action; back in the reader that key turns the page. So does a pedal
 * set up through the reader's settings button (Pedals and input, Pedal actions).
 */
@RunWith(RobolectricTestRunner.class)
public class MidipedalsPedalSettingsTest {

    @Test
    public void pedalSetUpOnItsScreenTurnsTheReadersPage() throws Exception {
        // Committed before launch so the stored value is there when the reader sets up its user
        // button. With `user_action` at 7, that button is expected to start `PedalActionActivity`,
        // which `setPedal3ToNextPage` asserts.
        RuntimeEnvironment.getApplication().getSharedPreferences("tap_actions", 0).edit().putInt("user_action", 7).commit();
        HostActivity2 activity = MidipedalsPedalKeyTest.launch();
        MidipedalsPedalKeyTest.openTwoPageSong(activity);
        activity.findViewById(R.id.btnQabUser).performClick();
        // The button starts its screen for a result; the intent is taken from the shadow so the
        // test can build that screen itself.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        setPedal3ToNextPage(started);
        // The result reaches the reader only after the pedal screen has saved its preferences, so
        // whatever the reader does on the result sees the new pedal.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);

        // Only key down is sent, so the page turn must happen on key down alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, activity.application.sheetView.viewState.currentPage);
    }

    @Test
    public void pedalSetInTheSettingsTurnsTheReadersPage() throws Exception {
        HostActivity2 activity = MidipedalsPedalKeyTest.launch();
        MidipedalsPedalKeyTest.openTwoPageSong(activity);
        activity.findViewById(R.id.btnSettings).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The settings screen is built from the intent the settings button started, since nothing
        // launches it otherwise.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // "Pedals and input", then its "Pedal actions".
        settings.getListView().performItemClick(null, 8, 8);
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped header shows its preference page as a fragment; the first fragment in the
        // manager is taken as that page.
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        ((ListView) page.getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // The preference page starts the pedal screen without asking for a result, so
        // `getNextStartedActivity` is read on the settings activity.
        setPedal3ToNextPage(shadowOf(settings).getNextStartedActivity());
        settings.finish();
        // `RESULT_CANCELED` matches leaving the settings by closing them. The pedal still has to
        // work, because its keys and action live in preferences, not in this result.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, activity.application.sheetView.viewState.currentPage);
    }

    /** On the pedal screen the intent starts, pedal 3 gets VOLUME_DOWN and "Next page"; the screen closes. */
    static void setPedal3ToNextPage(Intent started) {
        // Fails at once if the route reached some other screen than the pedal settings.
        assertEquals(PedalActionActivity.class.getName(), started.getComponent().getClassName());
        // The controller is kept so the screen can be taken through pause, stop and destroy at the
        // end.
        ActivityController<PedalActionActivity> screen = Robolectric.buildActivity(PedalActionActivity.class, started).setup();
        PedalActionActivity pedals = screen.get();
        pedals.findViewById(R.id.btnPedal3Keys).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The key-capture dialog is the latest one shown. The key is sent to the dialog, which
        // records it, and the positive button confirms the choice.
        AlertDialogInstance keys = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        keys.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The key's name as the platform gives it, without KEYCODE_.
        assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_VOLUME_DOWN).replace("KEYCODE_", ""),
                ((TextView) pedals.findViewById(R.id.tvPedal3Keys)).getText().toString());
        // "Next page" in the action list.
        Spinner action = pedals.findViewById(R.id.spinnerPedal3);
        // Idling after `setSelection` lets the spinner's selection listener run and save the
        // choice.
        action.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The stored action is 12 while the spinner position is 2, so the preference holds the
        // action's own value, not its list index.
        assertEquals(12, pedals.getSharedPreferences("pedal_actions", 0).getInt("pedal_3_action", 0));
        // Keys are stored as the decimal key code in a string, not as the key's name shown on
        // screen.
        assertEquals(String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN), pedals.getSharedPreferences("pedal_actions", 0).getString("pedal_3_keys", ""));
        pedals.finish();
        // Runs the screen's pause, stop and destroy steps before control goes back to the reader.
        screen.pause().stop().destroy();
    }
}
