/*
 * Checks SpinnerHelper's filtering by calling its onItemSelected directly instead of tapping the
 * spinner. It then reads the spinner's drop-down window through two private mPopup fields to check
 * its focus flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The spinner wrapper of the metronome's tempo and signature pickers: the listener hears only a
 * changed position; a position set through selectPosition stays silent; the drop-down popup is
 * made unfocusable.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonuiSpinnerHelperTest {

    @Test
    public void reportsOnlyChangedSelections() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // AppCompat widgets need an AppCompat theme on the context that builds them.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AppCompatSpinner spinner = new AppCompatSpinner(activity, Spinner.MODE_DROPDOWN);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[] {"60", "90", "120"}));
        // The helper starts at position 0, which is why the first callback for position 1 counts
        // as a change.
        SpinnerHelper helper = new SpinnerHelper(0, spinner);
        ArrayList<Integer> events = new ArrayList<>();
        helper.listener = (h, position) -> events.add(position);

        helper.onItemSelected(spinner, null, 1, 1);
        // A second callback for the same position 1 adds no event.
        helper.onItemSelected(spinner, null, 1, 1);
        assertEquals(1, events.size());
        assertEquals(1, (int) events.get(0));

        // After selectPosition(2), the callback for position 2 that follows adds no event.
        helper.selectPosition(2);
        helper.onItemSelected(spinner, null, 2, 2);
        assertEquals(1, events.size());

        // In drop-down mode the spinner's private mPopup is a ListPopupWindow, whose own private
        // mPopup is the PopupWindow shown on screen.
        Field popupField = AppCompatSpinner.class.getDeclaredField("mPopup");
        popupField.setAccessible(true);
        Field windowField = ListPopupWindow.class.getDeclaredField("mPopup");
        windowField.setAccessible(true);
        PopupWindow window = (PopupWindow) windowField.get(popupField.get(spinner));
        assertFalse(window.isFocusable());
    }
}
