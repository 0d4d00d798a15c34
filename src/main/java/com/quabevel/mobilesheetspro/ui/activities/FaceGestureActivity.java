/*
 * Maps each face gesture to an app action, stored per gesture in the "face_gesture" shared
 * preferences. Two spinners are bound through SpinnerHelper: picking a gesture loads its saved
 * action into the action spinner, and picking an action writes it for the current gesture. Each
 * spinner's listener first passes the event to a FaceGestureListener and only then calls
 * showAction or saveAction. Those two methods read gestureIndex and scrollBy.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;

import unnamed.FaceGestureListener;
import unnamed.HostActivity;
import unnamed.OptionsDialog;

/**
 * Face gesture settings screen. Its spinners store the chosen gesture index and the position of
 * the action chosen for it (scrollBy, FaceGestureListener kind 0); the action is saved at once in
 * the "face_gesture" preferences as <gesture>_action, which FaceGestureController loads. dialog
 * is the options dialog on show, cleared when it closes.
 */
public class FaceGestureActivity extends HostActivity {
    /** The preference key prefixes of gestures 1 to 11, as FaceGestureController reads them. */
    public static final String[] GESTURE_KEYS = {"smile", "left_wink", "right_wink", "turn_head_left",
            "turn_head_right", "tilt_head_up", "tilt_head_down", "raise_eyebrows", "open_mouth",
            "move_lips_left", "move_lips_right"};
    public int scrollBy;
    public int gestureIndex;
    public OptionsDialog dialog;
    public unnamed.SpinnerHelper gestureSpinner;
    public unnamed.SpinnerHelper actionSpinner;
    // The action number of each entry of the action list (R.array.pedal_action_values).
    public int[] actionValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.face_gesture_actions_title);
        setContentView(R.layout.face_gesture_activity);
        this.actionValues = getResources().getIntArray(R.array.pedal_action_values);
        this.gestureSpinner = bindSpinner(R.id.spinnerFaceGesture, R.array.face_gesture_names);
        this.actionSpinner = bindSpinner(R.id.spinnerFaceGestureAction, R.array.pedal_action_names);
        FaceGestureListener gestureListener = new FaceGestureListener(this, 1);
        FaceGestureListener actionListener = new FaceGestureListener(this, 0);
        // A gesture picked shows its stored action; an action picked is stored for the gesture.
        this.gestureSpinner.listener = (helper, position) -> {
            gestureListener.onItemEvent(helper, position);
            showAction();
        };
        this.actionSpinner.listener = (helper, position) -> {
            actionListener.onItemEvent(helper, position);
            saveAction();
        };
        // Starts on the first gesture, whose key is "smile", and shows its stored action.
        this.gestureSpinner.selectPosition(0);
        showAction();
    }

    public unnamed.SpinnerHelper bindSpinner(int spinnerId, int entriesId) {
        Spinner spinner = findViewById(spinnerId);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(this, entriesId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unnamed.SpinnerHelper helper = new unnamed.SpinnerHelper(spinner);
        helper.applyAdapter(adapter);
        return helper;
    }

    /** Selects the stored action of the current gesture (no action when none is stored). */
    public void showAction() {
        // gestureIndex must stay within 0 to 10, the indices of GESTURE_KEYS; a gesture that was
        // never saved reads as action 0.
        int action = getSharedPreferences("face_gesture", 0).getInt(GESTURE_KEYS[this.gestureIndex] + "_action", 0);
        this.scrollBy = 0;
        // The last position whose value equals the stored action wins; with no match, the spinner
        // falls back to position 0.
        for (int position = 0; position < this.actionValues.length; position++) {
            if (this.actionValues[position] == action) {
                this.scrollBy = position;
            }
        }
        this.actionSpinner.selectPosition(this.scrollBy);
    }

    /** Stores the chosen action as the current gesture's <gesture>_action. */
    public void saveAction() {
        SharedPreferences.Editor editor = getSharedPreferences("face_gesture", 0).edit();
        // If position 3 holds value 12 and gestureIndex is 0, then 12 is stored under
        // smile_action.
        editor.putInt(GESTURE_KEYS[this.gestureIndex] + "_action", this.actionValues[this.scrollBy]);
        // apply writes to disk in the background, but the new value is already returned by the
        // next getInt in showAction.
        editor.apply();
    }
}
