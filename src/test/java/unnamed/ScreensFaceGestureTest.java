/*
 * Follows a user's path from the main screen to the face gesture settings and back into the
 * gesture code. The settings button's started-for-result intent builds SettingsActivity, header 8
 * opens the input page, and the row keyed face_gesture_actions_screen starts FaceGestureActivity.
 * That screen's two spinners then store an action in the "face_gesture" preferences, and a new
 * FaceGestureController must read it. The main looper is idled after every click and selection, so
 * posted work and listeners run before the next step reads their effect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.FaceGestureActivity;
import com.quabevel.mobilesheetspro.ui.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings, input page, "Face gesture actions": the left wink set to "Next page" is stored as
 * left_wink_action, and the face gesture code binds that action to the gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensFaceGestureTest {

    @Test
    public void actionChosenForAGestureIsStoredAndBoundByTheGestureCode() {
        HostActivity2 activity = AudioPlayerTest.launch();
        activity.findViewById(R.id.btnSettings).performClick();
        // Without idling, the click's posted work has not run yet and no started intent would be
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The settings screen is built from the very intent the host started, so it gets the same
        // extras the host set.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        // The input page (header 8) and its face gesture actions row.
        settings.getListView().performItemClick(null, 8, 8);
        shadowOf(Looper.getMainLooper()).idle();
        // The page's fragment is the first one in the manager; the settings screen is fresh, so no
        // other page fragment comes before it.
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        ListView rows = page.getView().findViewById(android.R.id.list);
        // Rows are matched by preference key rather than by position, so category rows or
        // reordering on the page do not change which row is clicked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof Preference && "face_gesture_actions_screen".equals(((Preference) item).getKey())) {
                rows.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity hands back the intent the row's click started, which names the
        // screen it opens.
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(FaceGestureActivity.class.getName(), opened.getComponent().getClassName());

        FaceGestureActivity screen = Robolectric.buildActivity(FaceGestureActivity.class, opened).setup().get();
        // "Left wink", then "Next page" (action 12).
        ((Spinner) screen.findViewById(R.id.spinnerFaceGesture)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.spinnerFaceGestureAction)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The fallback 0 makes a missing key fail the check instead of passing by chance.
        assertEquals(12, screen.getSharedPreferences("face_gesture", 0).getInt("left_wink_action", 0));

        // The face gesture code binds gesture 2 (left wink) to it.
        FaceGestureController controller = new FaceGestureController(activity);
        // A controller built on the host activity reads the stored setting; index 2 of its pending
        // FaceTracker's gestures is the left wink.
        assertEquals(12, ((FaceTracker) controller.pending).gestures[2].action);
    }
}
