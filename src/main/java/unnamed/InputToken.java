/*
 * A chip view inside an AutoCompleteMultiInputBox that can be selected, moved between with the
 * arrow keys, and removed either by key or by its remove button. The selected flag and the
 * container background always change together: select sets focusedBackground and requests focus
 * and the soft keyboard, while losing focus or moving to a neighbour restores normalBackground.
 * The order of parentBox.tokens drives left and right navigation, and parentBox.removeToken
 * carries out removal.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;

import java.util.ArrayList;

public final class InputToken extends LinearLayout implements View.OnTouchListener, View.OnFocusChangeListener {
    public AutoCompleteMultiInputBox parentBox;
    public TextView removeButton;
    public Drawable focusedBackground;
    public Drawable normalBackground;
    public boolean selected;
    public TextView label;
    public LinearLayout container;

    public InputToken(Context context) {
        super(context);
    }

    /**
     * Returns early when the chip is already selected, so repeated calls do not request focus or
     * the keyboard again.
     */
    public final void select() {
        if (selected) {
            return;
        }

        selected = true;
        container.setBackground(focusedBackground);

        this.requestFocus();
        InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService("input_method");
        // Without an input method service the method stops here, and the chip stays selected.
        if (imm == null) {
            return;
        }

        // Flag value 2 is InputMethodManager.SHOW_FORCED.
        imm.showSoftInput(this, 2);
    }

    public String getText() {
        return label.getText().toString();
    }

    @Override
    public final void onFocusChange(View v, boolean focused) {
        // Only the change from selected to unfocused has an effect; gaining focus does not select
        // the chip.
        if (selected && !focused) {
            if (selected) {
                container.setBackground(normalBackground);
                selected = false;
            }
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keys are handled only while the chip is selected and attached to a box; otherwise the
        // default handling runs.
        if (selected && parentBox != null) {
            ArrayList chips = parentBox.tokens;

            // The key codes are 21 for DPAD_LEFT, 22 for DPAD_RIGHT, 67 for DEL, 112 for
            // FORWARD_DEL and 66 for ENTER; any other key goes to the default handler.
            if (keyCode != 21) {
                if (keyCode != 22) {
                    if (keyCode != 67 && keyCode != 112 && keyCode != 66) {
                        return super.onKeyUp(keyCode, event);
                    } else {
                        parentBox.removeToken(this, true);
                        return true;
                    }
                }

                // Right arrow on the last chip hands focus to inputField; a chip that is not in
                // tokens still consumes the key.
                int index = chips.indexOf(this);
                if (index >= 0) {
                    if (index == chips.size() - 1) {
                        parentBox.inputField.requestFocus();
                        return true;
                    }

                    InputToken nextChip = (InputToken)chips.get(index + 1);
                    if (selected) {
                        container.setBackground(normalBackground);
                        selected = false;
                    }

                    nextChip.select();
                    return true;
                }
            } else {
                int index = chips.indexOf(this);
                // Left arrow on the first chip, or on a chip that is not in tokens, does nothing
                // but still consumes the key.
                if (index > 0) {
                    InputToken prevChip = (InputToken)chips.get(index - 1);
                    if (selected) {
                        container.setBackground(normalBackground);
                        selected = false;
                    }

                    prevChip.select();
                    return true;
                }
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (v == removeButton) {
            // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL; the button turns red
            // while pressed and reverts on release or cancel, but only a release removes the chip.
            if (action == 0) {
                removeButton.setTextColor(0xFFFF0000);
            } else if (action == 1) {
                removeButton.setTextColor(0xFF3D6788);
                if (parentBox != null)
                    parentBox.removeToken(this, false);
            } else if (action == 3) {
                    removeButton.setTextColor(0xFF3D6788);
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
