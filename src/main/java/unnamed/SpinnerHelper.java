/*
 * Acts as a Spinner's item-selected listener and reports position changes to an ItemEventListener.
 * selectedPosition keeps the last known position, so the listener fires only on a real change.
 * selectPosition records its target first, so the change it causes is not reported. The
 * two-argument constructor also makes the dropdown popup non-focusable.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;

import java.lang.reflect.Field;

public final class SpinnerHelper implements AdapterView.OnItemSelectedListener {
    public ItemEventListener listener;
    /**
     * -1 matches no valid position, so the first selection callback always reaches the listener.
     */
    public int selectedPosition = -1;
    public final Spinner spinner;

    public SpinnerHelper(int ignored, Spinner spinner) {
        this.spinner = spinner;
        spinner.setOnItemSelectedListener(this);
        disablePopupFocus(spinner);
    }

    public static void disablePopupFocus(Spinner spinner) {
        try {
            // Reads AppCompatSpinner's mPopup field, then ListPopupWindow's own mPopup field, to
            // reach the PopupWindow. A spinner that is not an AppCompatSpinner, or a missing
            // field, ends in the catch, which only prints the trace.
            Field spinnerPopupField = AppCompatSpinner.class.getDeclaredField("mPopup");
            spinnerPopupField.setAccessible(true);
            Object listPopup = spinnerPopupField.get(spinner);
            if (listPopup instanceof ListPopupWindow) {
                Field listPopupField = ListPopupWindow.class.getDeclaredField("mPopup");
                listPopupField.setAccessible(true);
                Object popupWindow = listPopupField.get(listPopup);
                if (popupWindow instanceof PopupWindow) {
                    ((PopupWindow) popupWindow).setFocusable(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void applyAdapter(ArrayAdapter arrayAdapter) {
        this.spinner.setAdapter(arrayAdapter);
    }

    public final void selectIfValid(int position) {
        // Only the upper bound is checked. selectedPosition is not updated here, so the callback
        // this selection triggers is reported to the listener.
        if (position < this.spinner.getCount()) {
            this.spinner.setSelection(position, true);
        }
    }

    public final void selectPosition(int position) {
        if (position >= this.spinner.getCount()) {
            return;
        }
        // Storing the position before setSelection means the callback it triggers sees no change,
        // so the listener is not notified.
        this.selectedPosition = position;
        this.spinner.setSelection(position, true);
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        if (this.selectedPosition != position) {
            ItemEventListener itemEventListener = this.listener;
            if (itemEventListener != null) {
                itemEventListener.onItemEvent(this, position);
            }
        }
        this.selectedPosition = position;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
    }

    public SpinnerHelper(Spinner spinner) {
        this.spinner = spinner;
        spinner.setOnItemSelectedListener(this);
    }
}
