/*
 * Builds the pedal settings screen around six PedalAction slots held in pedalActions, which every
 * step reads and writes. onCreate fills the slots from the "pedal_actions" preferences. It then
 * wires each slot's spinner and keys button through bindSlot, and fills each label from the slot's
 * keyCodes. Spinner choices go through a MultiListener, and key edits go through a PedalKeyDialog
 * given a PedalTarget. saveActions writes all six slots back together, both from onActionsChanged
 * and on every pause.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import unnamed.AppUtils;
import unnamed.BeatCounter;
import unnamed.HostActivity;
import unnamed.MultiListener;
import unnamed.PedalAction;
import unnamed.PedalKeyDialog;
import unnamed.PedalTarget;

/**
 * Pedal settings screen: six pedal slots, each with an action and the keys that trigger it. The
 * label of each slot lists its keys (see describeKeys). Every change is stored at once in the
 * "pedal_actions" preferences (pedal_N_keys, pedal_N_action) that the reader's pedal handler
 * loads; the screen answers RESULT_OK so the reader takes them up.
 */
public class PedalActionActivity extends HostActivity {
    /**
     * Static, so it is shared by every instance and outlives the screen; only the keys buttons set
     * it, to the tapped slot's index.
     */
    public static int selectedPedal;
    /**
     * Index 0 is pedal 1. The slots are filled in onCreate before bindSlot runs, because bindSlot
     * reads each slot's selection and keyCodes.
     */
    public final PedalAction[] pedalActions = new PedalAction[6];
    // The same slots, as the action spinners' listener names them.
    public final PedalAction[] actions = pedalActions;
    /**
     * Each label shows its slot's keys as text from describeKeys; the labels are set once in
     * onCreate.
     */
    public TextView actionLabel1;
    public TextView actionLabel2;
    public TextView actionLabel3;
    public TextView actionLabel4;
    public TextView actionLabel5;
    public TextView actionLabel6;
    /**
     * The spinners are returned by bindSlot and kept here, one per slot in order.
     */
    public Spinner firstSpinner;
    public Spinner secondSpinner;
    public Spinner thirdSpinner;
    public Spinner fourthSpinner;
    public Spinner fifthSpinner;
    public Spinner sixthSpinner;
    // The action number of each entry of the action list (R.array.pedal_action_values).
    public int[] actionValues;

    /**
     * Key names without the KEYCODE_ prefix, separated by ", " (e.g. "DPAD_LEFT, PAGE_UP").
     */
    public static String describeKeys(BeatCounter keys) {
        // The separator goes before every key but the first. One key gives just its name, such as
        // PAGE_UP from KEYCODE_PAGE_UP, and an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(KeyEvent.keyCodeToString(keys.get(i)).replace("KEYCODE_", ""));
        }
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pedal_actions_title);
        setContentView(R.layout.pedal_actions);
        // Loaded before the slots are bound, since bindSlot turns each slot's action number into a
        // list position through this array.
        this.actionValues = getResources().getIntArray(R.array.pedal_action_values);
        // The slots start as stored, with the defaults the reader's pedal handler loads them with
        // (pedal 1 page backward on LEFT, UP, PAGE_UP; pedal 2 page forward on RIGHT, DOWN, PAGE_DOWN).
        SharedPreferences prefs = getSharedPreferences("pedal_actions", 0);
        // Keys are kept as comma-separated code strings, the same form saveActions writes, so the
        // defaults go through setKeys exactly like stored values.
        String[] defaultKeys = {"21,19,92", "22,20,93", "", "", "", ""};
        int[] defaultActions = {11, 12, 0, 0, 0, 0};
        for (int i = 0; i < 6; i++) {
            int action = prefs.getInt("pedal_" + (i + 1) + "_action", defaultActions[i]);
            // Any stored action above 55 loads as 0. For example, 60 becomes 0 and 55 stays 55.
            this.pedalActions[i] = new PedalAction(action > 55 ? 0 : action);
            this.pedalActions[i].setKeys(AppUtils.getStringPref(prefs, "pedal_" + (i + 1) + "_keys", defaultKeys[i]));
        }
        // Each call needs actionValues and pedalActions already filled, which is why the binding
        // comes after both loops.
        this.firstSpinner = bindSlot(0, R.id.spinnerPedal1, R.id.btnPedal1Keys);
        this.secondSpinner = bindSlot(1, R.id.spinnerPedal2, R.id.btnPedal2Keys);
        this.thirdSpinner = bindSlot(2, R.id.spinnerPedal3, R.id.btnPedal3Keys);
        this.fourthSpinner = bindSlot(3, R.id.spinnerPedal4, R.id.btnPedal4Keys);
        this.fifthSpinner = bindSlot(4, R.id.spinnerPedal5, R.id.btnPedal5Keys);
        this.sixthSpinner = bindSlot(5, R.id.spinnerPedal6, R.id.btnPedal6Keys);
        this.actionLabel1 = findViewById(R.id.tvPedal1Keys);
        this.actionLabel2 = findViewById(R.id.tvPedal2Keys);
        this.actionLabel3 = findViewById(R.id.tvPedal3Keys);
        this.actionLabel4 = findViewById(R.id.tvPedal4Keys);
        this.actionLabel5 = findViewById(R.id.tvPedal5Keys);
        this.actionLabel6 = findViewById(R.id.tvPedal6Keys);
        // Gathered into an array so that label i gets the text of pedalActions[i].
        TextView[] labels = {actionLabel1, actionLabel2, actionLabel3, actionLabel4, actionLabel5, actionLabel6};
        for (int i = 0; i < 6; i++) {
            labels[i].setText(describeKeys(this.pedalActions[i].keyCodes));
        }
        // The result is set up front, so the screen answers RESULT_OK however it is left.
        setResult(RESULT_OK);
    }

    /**
     * The slot's action spinner shows its action; a choice goes to the slot (MultiListener). Its
     * keys button opens the key capture for the slot, which reopens the spinner once saved.
     */
    public Spinner bindSlot(int index, int spinnerId, int keysButtonId) {
        Spinner spinner = findViewById(spinnerId);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.array.pedal_action_names, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Finds the list position whose action number equals the slot's selection. With no match
        // the spinner shows position 0; if several positions match, the last one wins.
        int shown = 0;
        for (int position = 0; position < this.actionValues.length; position++) {
            if (this.actionValues[position] == this.pedalActions[index].selection) {
                shown = position;
            }
        }
        // The second argument turns off the animation for this first selection.
        spinner.setSelection(shown, false);
        // Kept so the listener can recognize the spinner's first report of this position as the
        // starting state.
        final int initial = shown;
        MultiListener listener = new MultiListener(8, this, spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner reports the entry it starts on once laid out; that is no choice.
            boolean started;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean first = !started;
                started = true;
                // A report is passed on only when it is not the first report of the starting
                // position and its action differs from the slot's. Picking the action the slot
                // already has therefore does nothing.
                if (!(first && position == initial) && actionValues[position] != pedalActions[index].selection) {
                    listener.onSpinnerSelected(position, actionValues[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The PedalTarget carries this screen, the slot index and the spinner, so the dialog knows
        // which slot its keys belong to.
        findViewById(keysButtonId).setOnClickListener(view -> {
            selectedPedal = index;
            PedalKeyDialog dialog = new PedalKeyDialog(this, R.layout.pedal_key_dialog);
            dialog.keys = new BeatCounter(this.pedalActions[index].keyCodes);
            PedalTarget target = new PedalTarget();
            target.owner = this;
            target.index = index;
            target.view = spinner;
            dialog.target = target;
            registerDialog(dialog);
            dialog.showDialog();
        });
        return spinner;
    }

    /** A slot's action changed: the slots are stored. */
    public void onActionsChanged() {
        // All six slots are written, not only the one that changed.
        saveActions();
    }

    @Override
    public void onPause() {
        // Saving before super.onPause keeps the stored slots current whenever the screen is left,
        // even if no change event came.
        saveActions();
        super.onPause();
    }

    /** Writes each slot as pedal_N_keys (key codes, comma separated) and pedal_N_action. */
    public void saveActions() {
        // One editor is used for all slots and applied once at the end, so the twelve values are
        // written together. apply returns before the write reaches disk.
        SharedPreferences.Editor editor = getSharedPreferences("pedal_actions", 0).edit();
        for (int i = 0; i < 6; i++) {
            BeatCounter keys = this.pedalActions[i].keyCodes;
            StringBuilder codes = new StringBuilder();
            // Codes are joined with ',' and no spaces. For example, codes 21, 19 and 92 become
            // "21,19,92", the same form as the defaults in onCreate.
            for (int k = 0; k < keys.size; k++) {
                if (k > 0) {
                    codes.append(',');
                }
                codes.append(keys.get(k));
            }
            editor.putString("pedal_" + (i + 1) + "_keys", codes.toString());
            editor.putInt("pedal_" + (i + 1) + "_action", this.pedalActions[i].selection);
        }
        editor.apply();
    }
}
