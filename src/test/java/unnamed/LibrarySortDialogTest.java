/*
 * Checks the sort dialog in both of its forms. In one, the constructor is given the current order,
 * the direction and a listener, and a confirmed pick must reach that listener. In the other, a
 * layout-only dialog gets its order through the sortType field before show. Each test shows the
 * dialog and idles the main looper before reading its radio buttons.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.RadioButton;

import com.quabevel.mobilesheetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The library's sort dialog: it opens on the list's current order and direction, and a confirmed
 * pick hands the order's position and the direction to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrarySortDialogTest {

    private Context context() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light);
    }

    @Test
    public void groupSortPickReachesListener() {
        // One-element arrays let the lambda record the pick, because a lambda can only capture
        // effectively final locals.
        int[] chosen = {-1};
        boolean[] ascending = {true};
        SortDialog dialog = new SortDialog(context(), 3, false, (mode, asc) -> {
            chosen[0] = mode;
            ascending[0] = asc;
        }, 0);
        dialog.show();
        // show posts work to the main looper, so the test idles it before the radio buttons are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // Kind 0 lists manual, A-Z, shuffle, created, modified, numerically; the current one is checked.
        assertEquals(6, dialog.modeGroup.getChildCount());
        assertTrue(((RadioButton) dialog.modeGroup.getChildAt(3)).isChecked());
        assertFalse(dialog.ascendingButton.isChecked());

        ((RadioButton) dialog.modeGroup.getChildAt(2)).setChecked(true);
        dialog.ascendingButton.setChecked(true);
        // Confirming passes the checked button's position (2) and the ascending state (true) to
        // the listener.
        dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, chosen[0]);
        assertTrue(ascending[0]);
    }

    @Test
    public void songListOffersFieldOrders() {
        SortDialog dialog = new SortDialog(context(), R.layout.sort_dialog);
        // sortType is set between construction and show; after show, the button at that same
        // position (9) is the checked one.
        dialog.sortType = 9;
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(10, dialog.modeGroup.getChildCount());
        RadioButton rating = (RadioButton) dialog.modeGroup.getChildAt(9);
        assertTrue(rating.isChecked());
        assertEquals("Sort by Rating", rating.getText().toString());
    }
}
