package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Watches a spinner and tells listener when the user picks another position. Positions set from
 * code are remembered, so the selection event the spinner sends for them later is not passed on.
 */
public final class SpinnerSelector implements AdapterView.OnItemSelectedListener {
    public interface Listener {
        void onSelected(SpinnerSelector selector, int position);
    }

    public final Spinner spinner;
    public Listener listener;
    public int selection = -1;

    public SpinnerSelector(Spinner spinner) {
        this.spinner = spinner;
        spinner.setOnItemSelectedListener(this);
    }

    /** Selects position and tells the listener, if one is set. */
    public void setSelection(int position) {
        setSelectionSilently(position);
        if (listener != null) {
            listener.onSelected(this, position);
        }
    }

    /** Selects position without telling the listener. */
    public void setSelectionSilently(int position) {
        selection = position;
        spinner.setSelection(position);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == selection) {
            return;
        }
        selection = position;
        if (listener != null) {
            listener.onSelected(this, position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
