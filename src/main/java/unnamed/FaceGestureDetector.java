/*
 * Each detector owns one gesture type and one ActionQueue of counters. process runs detect on
 * every frame: a miss clears the counters, and a run of hits posts the callback at most once until
 * the gesture is released.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.mediapipe.tasks.components.containers.Category;

import java.util.List;

/**
 * Detects one face gesture in each analysed frame and runs its callback on the main thread when the
 * gesture has held for the gesture's window (see ActionQueue). Types: 0 left wink, 1 lips left,
 * 2 lips right, 3 open mouth, 4 raise eyebrows, 5 right wink, 6 smile (from the blend shape
 * scores), 7 tilt head down, 8 tilt head up, 9 turn head left, 10 turn head right (from the
 * calibrated pitch and yaw in degrees).
 */
public final class FaceGestureDetector {
    /**
     * A blend shape score counts as present at 0.5 or above.
     */
    public static final float SCORE_THRESHOLD = 0.5f;
    /**
     * Degrees to either side of the calibrated centre before a tilt or turn counts.
     */
    public static final float ANGLE_THRESHOLD = 15.0f;
    public final ActionQueue gesture;
    public final Runnable callback;
    public final int type;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FaceGestureDetector(ActionQueue gesture, Runnable callback, int type) {
        this.gesture = gesture;
        this.callback = callback;
        this.type = type;
    }

    public void process(List<Category> categories, float pitch, float yaw) {
        ActionQueue st = this.gesture;
        if (!this.detect(categories, pitch, yaw)) {
            // A single frame without the gesture resets both fields, so the hold must be unbroken,
            // and the gesture must be released before it can fire again.
            st.count = 0;
            st.state = 0;
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (st.count == 0) {
            // lastTime records when the current run of hits began.
            st.lastTime = now;
        }
        st.count++;
        // Both the frame count and the time must be reached. E.g. with size 3 and duration 0.5,
        // hits at 0, 200 and 400 ms give a count of 3 but only 400 ms, so a hit at 600 ms is the
        // one that fires; later hits do nothing while state is 1.
        if (st.state == 0 && st.count >= st.size && now - st.lastTime >= (long) (st.duration * 1000.0f)) {
            st.state = 1;
            // Posted rather than called, so the callback always runs on the main looper, whatever
            // thread calls process.
            this.mainHandler.post(this.callback);
        }
    }

    public boolean detect(List<Category> categories, float pitch, float yaw) {
        switch (this.type) {
            case 0:
                // A wink needs the other eye open, so closing both eyes is neither wink.
                return score(categories, "eyeBlinkLeft") >= SCORE_THRESHOLD && score(categories, "eyeBlinkRight") < SCORE_THRESHOLD;
            case 1:
                return score(categories, "mouthLeft") >= SCORE_THRESHOLD;
            case 2:
                return score(categories, "mouthRight") >= SCORE_THRESHOLD;
            case 3:
                return score(categories, "jawOpen") >= SCORE_THRESHOLD;
            case 4:
                return score(categories, "browInnerUp") >= SCORE_THRESHOLD;
            case 5:
                return score(categories, "eyeBlinkRight") >= SCORE_THRESHOLD && score(categories, "eyeBlinkLeft") < SCORE_THRESHOLD;
            case 6:
                // Both mouth corners must smile; a one-sided smile is not reported.
                return score(categories, "mouthSmileLeft") >= SCORE_THRESHOLD && score(categories, "mouthSmileRight") >= SCORE_THRESHOLD;
            case 7:
                // E.g. a pitch of -20 is a tilt down, while -10 is nothing.
                return pitch <= -ANGLE_THRESHOLD;
            case 8:
                return pitch >= ANGLE_THRESHOLD;
            case 9:
                return yaw <= -ANGLE_THRESHOLD;
            // Any other type, including values outside 0 to 10, means turn head right.
            default:
                return yaw >= ANGLE_THRESHOLD;
        }
    }

    /**
     * The score of the named blend shape, or 0 when the frame has none of that name.
     */
    public static float score(List<Category> categories, String name) {
        // The first category with the given name wins; the list must not be null.
        for (Category category : categories) {
            if (name.equals(category.categoryName())) {
                return category.score();
            }
        }
        return 0.0f;
    }
}
