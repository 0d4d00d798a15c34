/*
 * Handles key events for an owner chosen by mode. Mode 0 drives token selection in an
 * AutoCompleteMultiInputBox and never consumes the event; any other mode treats the owner as a
 * FormatEditDialog and types Tab as a literal tab character.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;

import java.util.ArrayList;

public final class InputKeyListener implements View.OnKeyListener {
    public final int mode;
    public final Object target;

    public InputKeyListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = true;
        boolean consumed = false;
        switch (this.mode) {
            case 0:
                AutoCompleteMultiInputBox box = (AutoCompleteMultiInputBox) this.target;
                int state = AutoCompleteMultiInputBox.sharedState;
                ArrayList arrayList = box.tokens;
                int eventKeyCode = keyEvent.getKeyCode();
                // Action 1 is ACTION_UP, 0 ACTION_DOWN, 67 KEYCODE_DEL and 21 KEYCODE_DPAD_LEFT.
                // Selection on a delete release needs deleteArmed, which the press sets only when
                // the input is already empty at that moment.
                if (keyEvent.getAction() != 1 || !box.deleteArmed || eventKeyCode != 67) {
                    if (keyEvent.getAction() == 0) {
                        if (eventKeyCode == 21) {
                            if (box.inputField.getText().length() == 0 && arrayList.size() > 0) {
                                ((InputToken) ListUtils.getFromEnd(arrayList, 1)).select();
                            }
                        } else if (eventKeyCode == 67) {
                            // a delete released on an empty input removes the last token
                            box.deleteArmed = box.inputField.getText().length() != 0 ? false : handled;
                        }
                    }
                } else if (arrayList.size() > 0) {
                    ((InputToken) ListUtils.getFromEnd(arrayList, 1)).select();
                }
                return false;
            default:
                FormatEditDialog formatEditDialog = (FormatEditDialog) this.target;
                if (keyCode == 61) {
                    if (keyEvent.getAction() == 1) {
                        formatEditDialog.formatEditText.append("\t");
                    }
                    // Tab (61) returns true on both press and release, so the view's own Tab
                    // handling does not run; only the release appends, giving one tab per
                    // keystroke.
                    consumed = true;
                }
                return consumed;
        }
    }
}
