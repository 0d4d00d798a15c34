package com.quabevel.mobilesheetspro.ui.activities;

import android.view.KeyEvent;
import android.widget.TextView;

import unnamed.BeatCounter;
import unnamed.HostActivity;
import unnamed.PedalAction;

/**
 * Pedal settings screen: six pedal slots, each with an action and the keys that trigger it. The
 * label of each slot lists its keys (see describeKeys).
 */
public class PedalActionActivity extends HostActivity {
    public static int selectedPedal;
    public final PedalAction[] pedalActions = new PedalAction[6];
    public TextView actionLabel1;
    public TextView actionLabel2;
    public TextView actionLabel3;
    public TextView actionLabel4;
    public TextView actionLabel5;
    public TextView actionLabel6;

    /**
     * Key names without the KEYCODE_ prefix, separated by ", " (e.g. "DPAD_LEFT, PAGE_UP").
     */
    public static String describeKeys(BeatCounter keys) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(KeyEvent.keyCodeToString(keys.get(i)).replace("KEYCODE_", ""));
        }
        return sb.toString();
    }
}
