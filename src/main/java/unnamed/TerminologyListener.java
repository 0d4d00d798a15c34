/*
 * Sets the preferred-terminology flag in AppSettings when one of the prompt's radio buttons
 * becomes checked.
 */
package unnamed;

import android.widget.CompoundButton;

/**
 * Radio button listener of the preferred-terminology prompt: kind 0 is the modern button, kind 1
 * the classical one. The choice is saved when the prompt is dismissed.
 */
public final class TerminologyListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;

    public TerminologyListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Unchecking is ignored; the button that becomes checked sets the value.
        if (checked) {
            AppSettings.preferClassicalTerminology = this.kind == 1;
        }
    }
}
