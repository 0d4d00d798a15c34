/*
 * Drives the app's dialogs under Robolectric and idles the main looper after every click, so that
 * any work the click posts, such as closing the dialog, runs before the checks. Some tests build
 * an AlertDialogInstance by setting its controller's fields directly. One subclasses BaseDialog to
 * record which hooks run. The last starts the real main screen and follows a chain of dialogs,
 * reading each new one through ShadowDialog.getLatestDialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's alert dialog: a button click reaches its listener and closes the dialog; a plain item
 * list closes on a pick, a single-choice list stays open. A BaseDialog's OK, Cancel and extra
 * buttons run onConfirm, onCancel and onExtraClick, and each closes it. From the main screen:
 * the connect-devices button's warning, OK opening Connect Devices, its connection settings and
 * the device name box's clear icon and the name stored by OK.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonuiDialogTest {

    /**
     * Each dialog is built on the application wrapped in AppTheme, so its views inflate with the
     * app's theme rather than the bare application context.
     */
    private Context context() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    @Test
    public void positiveButtonRunsListenerAndCloses() {
        AlertDialogInstance dialog = new AlertDialogInstance(context(), 0);
        ArrayList<Integer> clicks = new ArrayList<>();
        dialog.controller.message = "Delete?";
        // Both buttons add to the same list, so the recorded which value shows which listener ran
        // and that only one did.
        dialog.controller.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (d, which) -> clicks.add(which));
        dialog.controller.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (d, which) -> clicks.add(which));
        dialog.show();
        assertEquals("Delete?", dialog.controller.messageView.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    /**
     * Wires a list dialog by hand. It inflates the controller's list layout, backs it with a
     * ChoiceItemAdapter using the single-choice or plain row layout, and routes row clicks through
     * a ListItemClickListener. That listener holds both the params and the controller, so
     * isSingleChoice can decide whether a pick closes the dialog, as the two tests below show.
     */
    private AlertDialogInstance listDialog(boolean singleChoice, ArrayList<Integer> picks) {
        Context context = context();
        AlertDialogInstance dialog = new AlertDialogInstance(context, 0);
        DialogParams params = new DialogParams(dialog.getContext());
        params.items = new CharSequence[] {"A", "B", "C"};
        params.isSingleChoice = singleChoice;
        params.itemClickListener = (d, which) -> picks.add(which);
        ListView listView = (ListView) params.inflater.inflate(dialog.controller.listLayout, null);
        dialog.controller.adapter = new ChoiceItemAdapter(params.context,
                singleChoice ? dialog.controller.singleChoiceItemLayout : dialog.controller.listItemLayout,
                android.R.id.text1, params.items);
        listView.setOnItemClickListener(new ListItemClickListener(params, dialog.controller));
        dialog.controller.listView = listView;
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void plainListClosesOnPick() {
        ArrayList<Integer> picks = new ArrayList<>();
        AlertDialogInstance dialog = listDialog(false, picks);
        ListView list = dialog.controller.listView;
        // The click passes no row view, with position 2 and id 2. The recorded value shows that
        // the listener receives the position.
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, (int) picks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void singleChoiceListStaysOpen() {
        ArrayList<Integer> picks = new ArrayList<>();
        AlertDialogInstance dialog = listDialog(true, picks);
        dialog.controller.listView.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, (int) picks.get(0));
        assertTrue(dialog.isShowing());
    }

    /**
     * Records the name of each hook in the order it runs. hasExtraButton returning true is what
     * gives the dialog its neutral button. Passing simple_list_item_1 as the layout and leaving
     * bindViews empty means no views need binding.
     */
    static class ThreeButtonDialog extends BaseDialog {
        final ArrayList<String> calls = new ArrayList<>();

        ThreeButtonDialog(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        public String getTitle() {
            return "Rename";
        }

        @Override
        public void bindViews(android.view.View view, DialogBuilder builder) {
        }

        @Override
        public boolean hasExtraButton() {
            return true;
        }

        @Override
        public void onConfirm() {
            calls.add("confirm");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onExtraClick() {
            calls.add("extra");
        }

        @Override
        public void onDismissed() {
            calls.add("dismissed");
        }
    }

    @Test
    public void baseDialogButtonsRunTheirHooksAndClose() {
        // The buttons and the hook names are paired by index: positive runs confirm, negative runs
        // cancel and neutral runs extra.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        String[] hooks = {"confirm", "cancel", "extra"};
        for (int i = 0; i < buttons.length; i++) {
            // Each round needs a fresh dialog because every click closes the one it is on.
            ThreeButtonDialog dialog = new ThreeButtonDialog(context());
            dialog.showDialog();
            shadowOf(Looper.getMainLooper()).idle();
            dialog.dialog.getButton(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The button's own hook is recorded before onDismissed, and no other hook runs.
            assertEquals(java.util.Arrays.asList(hooks[i], "dismissed"), dialog.calls);
            assertFalse(dialog.dialog.isShowing());
        }
    }

    @Test
    public void connectDevicesDialogsFromMainScreen() {
        // Starts the app through its launch intent, so the main screen comes up as it would on a
        // device.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.songController.connectDevicesButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each click here opens a new dialog, so getLatestDialog always returns the one the
        // previous step opened.
        AlertDialogInstance warning = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.free_version_warning), warning.controller.messageView.getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(warning.isShowing());

        // OK on the warning both closed it and opened Connect Devices, which is now the latest
        // dialog.
        AlertDialogInstance connect = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.connect_devices_title), connect.controller.titleView.getText().toString());
        connect.findViewById(R.id.btnConnectionSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogInstance settings = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        ClearableEditText name = settings.findViewById(R.id.editDeviceName);
        assertTrue(name.length() > 0);
        // The name box starts filled but unfocused, and the clear icon only shows once it has
        // focus.
        assertFalse(name.isClearIconVisible());
        name.requestFocus();
        assertTrue(name.isClearIconVisible());
        long t = SystemClock.uptimeMillis();
        // The touch is an ACTION_UP 2 pixels inside the right edge at half the height, which lands
        // on the clear icon and empties the text.
        name.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, name.getWidth() - 2, name.getHeight() / 2f, 0));
        assertEquals("", name.getText().toString());

        name.setText("Stage tablet");
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK stores the name under the key device_name in the preferences file
        // connect_devices_settings.
        assertEquals("Stage tablet", activity.getSharedPreferences("connect_devices_settings", 0).getString("device_name", null));
        // Settings was already closed by its own OK. Cancel then closes Connect Devices, so no
        // dialog from the chain is left showing.
        connect.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isShowing());
        assertFalse(connect.isShowing());
    }
}
