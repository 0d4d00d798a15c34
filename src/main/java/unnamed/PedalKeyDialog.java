/*
 * Dialog that records the keys assigned to one pedal action. bindViews lists the current keys as
 * comma-separated names without the KEYCODE_ prefix and makes the text box untypeable. Key events
 * from the dialog, the box and the clear button all go to handleKey, which appends each new key.
 * onConfirm writes the list back to the owning activity's pedal action and its label. keys must be
 * set before bindViews runs; with no target, confirming changes nothing.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.PedalActionActivity;

public final class PedalKeyDialog extends BaseDialog implements View.OnKeyListener, DialogInterface.OnKeyListener {
    public BeatCounter keys;
    public PedalTarget target;
    public EditText editKeys;
    public Button clearButton;
    public boolean backWarningShown;

    public PedalKeyDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.pedal_key_title);
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        int action = keyEvent.getAction();
        if (action == 0 || action == 1) {
            handleKey(keyCode, action);
        }
        return true;
    }

    @Override
    public final void onConfirm() {
        PedalTarget target = this.target;
        if (target != null) {
            BeatCounter keys = this.keys;
            PedalActionActivity activity = (PedalActionActivity) target.owner;
            int index = target.index;
            Spinner spinner = (Spinner) target.view;
            int selectedPedal = PedalActionActivity.selectedPedal;
            activity.pedalActions[index].keyCodes = new BeatCounter(keys);
            BeatCounter copy = (BeatCounter) activity.pedalActions[index].keyCodes;
            if (index == 0) {
                activity.actionLabel1.setText(PedalActionActivity.describeKeys(copy));
            } else if (index == 1) {
                activity.actionLabel2.setText(PedalActionActivity.describeKeys(copy));
            } else if (index == 2) {
                activity.actionLabel3.setText(PedalActionActivity.describeKeys(copy));
            } else if (index == 3) {
                activity.actionLabel4.setText(PedalActionActivity.describeKeys(copy));
            } else if (index == 4) {
                activity.actionLabel5.setText(PedalActionActivity.describeKeys(copy));
            } else if (index == 5) {
                activity.actionLabel6.setText(PedalActionActivity.describeKeys(copy));
            }
            if (spinner != null) {
                spinner.performClick();
            }
        }
    }

    @Override
    public final void configureDialog(AlertDialogInstance alertDialogInstance) {
        alertDialogInstance.setOnKeyListener(this);
    }

    @Override
    public final void bindViews(View view, DialogBuilder builder) {
        this.editKeys = (EditText) view.findViewById(R.id.edit_pedal_keys);
        this.clearButton = (Button) view.findViewById(R.id.btnClear);
        // With no key listener the box can't be edited by typing, so presses reach onKey as raw
        // key codes.
        this.editKeys.setKeyListener(null);
        this.clearButton.setOnClickListener(new ViewClickDispatcher(this, 25));
        StringBuilder sb = new StringBuilder();
        // first keeps the separator off the front, so keys A then B read "A, B".
        boolean first = true;
        for (int i = 0; i < this.keys.size; i++) {
            String s = KeyEvent.keyCodeToString(this.keys.get(i)).replace("KEYCODE_", "");
            if (!first) {
                sb.append(", ");
            }
            sb.append(s);
            first = false;
        }

        this.editKeys.setText(sb.toString());
        this.editKeys.setOnKeyListener(this);
        this.clearButton.setOnKeyListener(this);
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        int action = keyEvent.getAction();
        if (action == 0 || action == 1) {
            handleKey(keyCode, action);
        }
        return true;
    }

    /**
     * A press arrives as a down event and then an up event. The down adds the code, and the
     * contains check drops the up, along with any key already listed.
     */
    public final void handleKey(int keyCode, int action) {
        String keyName = KeyEvent.keyCodeToString(keyCode);
        if (!this.keys.contains(keyCode)) {
            if (keyName.equals("KEYCODE_BACK")) {
                // Instead of recording Back, the first Back down shows a warning; its up event,
                // and further Back presses while backWarningShown stays set, do nothing. The flag
                // is set before show so key repeats can't stack dialogs.
                if (action == 1 || this.backWarningShown) {
                    return;
                }

                Context context = this.context;
                DialogBuilder dialogBuilder = AppUtils.createAlertDialogBuilder(context);
                DialogParams params = (DialogParams) dialogBuilder.target;
                params.title = params.context.getText(R.string.back_button_detected);
                params.message = params.context.getText(R.string.back_button_warn);
                dialogBuilder.setPositiveButtonText(context.getString(R.string.okText), new BackKeyClickListener(keyCode, 1, this));
                dialogBuilder.setNegativeButtonText(context.getString(R.string.cancelText), null);
                params.dismissListener = new ActionCallback(this, 26);
                this.backWarningShown = true;
                dialogBuilder.show();
                return;
            }

            String current = this.editKeys.getText().toString();
            this.keys.add(keyCode);
            String shortName = keyName.replace("KEYCODE_", "");
            // Empty text takes the bare name, so the list never starts with a separator.
            this.editKeys.setText(current.length() <= 0 ? shortName : ListUtils.join(current, ", ", shortName));
        }
    }
}
