/*
 * Unit-tests FaceGestureDetector on the timing of gestures, on single-frame detection, and on
 * PedalAction's key parsing. The detector receives frames through process(), and the timer-driven
 * part runs only when the test advances the main looper, so each frame is followed by a fixed
 * slice of looper time. One test then goes through the reader's user button with a stored action
 * preference and answers the camera request by hand. The static faceGesturesEnabled flag that this
 * test turns on is reset in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.mediapipe.tasks.components.containers.Category;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Face gestures: a gesture fires once it has held for its window (frames and duration), fires
 * only once per hold, and a wink needs the other eye open. Pedal slots read their stored keys. The
 * reader's user button, set to face gestures, turns them on and asks for the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesFaceGestureTest {
    /**
     * Counts the action callbacks. JUnit makes a new instance for each test method, so the count
     * starts at 0 every time.
     */
    private int fired;

    /**
     * Two blendshape categories scoring 0.8 and 0.7. Every test feeds this list when the gesture
     * should count as present.
     */
    private static List<Category> smile() {
        return Arrays.asList(new Category("mouthSmileLeft", 0.8f), new Category("mouthSmileRight", 0.7f));
    }

    @Test
    public void smileFiresOnceAfterItsWindowAndAgainAfterRelease() {
        // The ActionQueue arguments are passed as given. With them, five frames 100 ms apart fire
        // exactly once, while three frames 50 ms apart do not.
        FaceGestureDetector detector = new FaceGestureDetector(new ActionQueue(1, 3, 0.25f, 12), () -> fired++, 6);
        for (int i = 0; i < 5; i++) {
            detector.process(smile(), 0.0f, 0.0f);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Five frames over about 500 ms of looper time reach the window once. The later frames of
        // the same hold do not fire again.
        assertEquals(1, fired);
        // A low left score with no right score ends the hold, so the next run of smile frames
        // counts as a new hold.
        detector.process(Arrays.asList(new Category("mouthSmileLeft", 0.1f)), 0.0f, 0.0f);
        for (int i = 0; i < 4; i++) {
            // A new hold of four frames 100 ms apart, about 400 ms, is enough to fire a second
            // time.
            detector.process(smile(), 0.0f, 0.0f);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, fired);
    }

    @Test
    public void shortHoldDoesNotFire() {
        FaceGestureDetector detector = new FaceGestureDetector(new ActionQueue(1, 3, 0.25f, 12), () -> fired++, 6);
        // Three frames 50 ms apart cover only about 150 ms of looper time, which stays under the
        // window, so nothing fires.
        for (int i = 0; i < 3; i++) {
            detector.process(smile(), 0.0f, 0.0f);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, fired);
    }

    @Test
    public void winkNeedsTheOtherEyeOpenAndHeadTurnUsesYaw() {
        // detect judges a single frame and returns the result directly, with no looper time
        // passing. The last constructor argument picks which gesture is tested.
        FaceGestureDetector leftWink = new FaceGestureDetector(new ActionQueue(), () -> fired++, 0);
        // Both eyes at 0.9 is a blink of both eyes, not a wink, so it is refused.
        assertFalse(leftWink.detect(Arrays.asList(new Category("eyeBlinkLeft", 0.9f), new Category("eyeBlinkRight", 0.9f)), 0.0f, 0.0f));
        assertTrue(leftWink.detect(Arrays.asList(new Category("eyeBlinkLeft", 0.9f), new Category("eyeBlinkRight", 0.1f)), 0.0f, 0.0f));
        FaceGestureDetector turnLeft = new FaceGestureDetector(new ActionQueue(), () -> fired++, 9);
        // The smile list only fills the category argument here. The result depends on the third
        // argument: -20 counts as a turn for this gesture and +20 does not.
        assertTrue(turnLeft.detect(smile(), 0.0f, -20.0f));
        assertFalse(turnLeft.detect(smile(), 0.0f, 20.0f));
    }

    @Test
    public void pedalSlotReadsStoredKeys() {
        PedalAction slot = new PedalAction(12);
        // A comma-separated list of key codes; "22,20,93" gives three entries.
        slot.setKeys("22,20,93");
        assertTrue(slot.keyCodes.contains(20));
        assertEquals(3, slot.keyCodes.size);
        // An empty string leaves the key set with size 0.
        slot.setKeys("");
        assertEquals(0, slot.keyCodes.size);
    }

    @Test
    public void userButtonSetToFaceGesturesTurnsThemOnAndAsksForTheCamera() throws Exception {
        // The reader's user button is set to action 12 (face gestures).
        RuntimeEnvironment.getApplication().getSharedPreferences("tap_actions", 0).edit().putInt("user_action", 12).commit();
        HostActivity2 activity = MidipedalsPedalKeyTest.launch();
        MidipedalsPedalKeyTest.openTwoPageSong(activity);
        TintableImageButton user = activity.findViewById(R.id.btnQabUser);
        // try/finally resets the static faceGesturesEnabled flag, which would otherwise carry over
        // into later tests in the same JVM.
        try {
            user.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(LocaleSettings.faceGesturesEnabled);
            assertTrue(user.toggled);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The request code checked here is the one passed back to onRequestPermissionsResult
            // below, so the two must match.
            assertEquals(154321, request.requestCode);
            assertEquals("android.permission.CAMERA", request.requestedPermissions[0]);
            // Granted: detection starts, so no further request is made.
            shadowOf(activity).grantPermissions("android.permission.CAMERA");
            // Robolectric does not answer permission requests, so the result is delivered by hand
            // once the shadow also grants the camera.
            activity.onRequestPermissionsResult(154321, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertFalse(activity.application.callbacks.running);
        } finally {
            LocaleSettings.faceGesturesEnabled = false;
        }
    }
}
