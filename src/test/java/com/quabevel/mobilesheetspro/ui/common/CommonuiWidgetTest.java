/*
 * Robolectric tests of the common widgets, each built on a ContextThemeWrapper with the app theme
 * so that theme colours resolve. Each test drives one widget directly: it calls the touch handler,
 * sets text and then advances the looper clock, or fires editor actions. It then checks the value,
 * the shown text and the listener reports. The last test launches HostActivity2 and checks the
 * performance-mode button on the main screen.
 */
package com.quabevel.mobilesheetspro.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * On the main screen, the performance-mode button takes the active colour when the mode is turned on
 * (and a short message says so).
 * A toggled button shows the active colour and gets back the plain tint set meanwhile; a tap on
 * the clear icon empties the text box, a tap on the text does not; the number boxes take typed
 * text once typing pauses, keep their value on text that doesn't parse, clamp into their bounds
 * and show the value taken; the multi-input box turns a finished entry into a chip once and drops
 * it on a tap on its cross.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonuiWidgetTest {

    /**
     * Wraps the application in AppTheme on every call. The expected colours are read through this
     * same context, so they match what the widgets resolve.
     */
    private Context context() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    @Test
    public void toggleShowsActiveColourAndRestoresTint() {
        Context context = context();
        TintableImageButton button = new TintableImageButton(context);
        // A new button starts with the plain button colour.
        assertEquals(context.getColor(R.color.button_color), button.getLastColor());
        button.highlight();
        assertEquals(context.getColor(R.color.button_color_active), button.getLastColor());
        // Setting the tint while the button is highlighted leaves the active colour on show. The
        // tint is held back until unhighlight applies it.
        button.setTintColor(Color.WHITE);
        assertEquals(context.getColor(R.color.button_color_active), button.getLastColor());
        button.unhighlight();
        assertEquals(Color.WHITE, button.getLastColor());
    }

    /**
     * Builds a release event at x, with y fixed at 10. The tests vary only x: 20 lands on the text
     * at the left, and 395 lands within the last 5 pixels of the 400-pixel-wide box.
     */
    private static MotionEvent up(float x) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0);
    }

    @Test
    public void clearIconEmptiesText() {
        ClearableEditText edit = new ClearableEditText(context());
        edit.setClearIsAlwaysVisible(true);
        edit.setText("bach");
        edit.setLayoutParams(new android.view.ViewGroup.LayoutParams(400, 100));
        // Measure and layout give the box a real width of 400. Without them the box would be zero
        // wide and the touch positions would mean nothing.
        edit.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 400, 100);
        assertTrue(edit.isClearIconVisible());

        edit.onTouch(edit, up(20));
        assertEquals("bach", edit.getText().toString());

        edit.onTouch(edit, up(395));
        assertEquals("", edit.getText().toString());
        // Once the text is empty the icon is hidden, even with the always-visible setting on.
        assertFalse(edit.isClearIconVisible());
    }

    /**
     * Sets the text, then advances the main looper clock by 600 ms so that work posted after
     * typing pauses can run. Without the wait the value would not yet reflect the text.
     */
    private static void typeAndPause(android.widget.EditText edit, String text) {
        edit.setText(text);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void numericBoxParsesAndBounds() {
        NumericEditText box = new NumericEditText(context());
        // The bounds are 1 to 100 and the starting value is 10. The minimum is set as a field and
        // the maximum through its setter.
        box.minValue = 1;
        box.setMaximum(100);
        box.setValue(10);
        ArrayList<Integer> heard = new ArrayList<>();
        box.setOnValueChangedListener(heard::add);
        // This idle lets any work queued by setup run. The final list check shows that setup adds
        // no report to the listener.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);

        typeAndPause(box.getEditText(), "42");
        assertEquals(42, box.getValue());
        typeAndPause(box.getEditText(), "500");
        // Trace: 500 is above the maximum of 100, so the value is clamped to 100 and the text is
        // rewritten to "100".
        assertEquals(100, box.getValue());
        assertEquals("100", box.getEditText().getText().toString());
        // Trace: 0 is below the minimum of 1, so the value is clamped to 1.
        typeAndPause(box.getEditText(), "0");
        assertEquals(1, box.getValue());
        // "-" does not parse, so the value stays 1 and the text goes back to "1". The listener
        // list ending at 42, 100, 1 shows this adds no report.
        typeAndPause(box.getEditText(), "-");
        assertEquals(1, box.getValue());
        assertEquals("1", box.getEditText().getText().toString());
        assertEquals(java.util.Arrays.asList(42, 100, 1), heard);

        // With the callback off, the value still changes to 7 but no report is made, so the list
        // stays at three entries.
        box.setEnableCallback(false);
        typeAndPause(box.getEditText(), "7");
        assertEquals(7, box.getValue());
        assertEquals(3, heard.size());
    }

    @Test
    public void floatBoxParsesAndShowsTwoDecimals() {
        // Only the upper bound, 5, is set; the lower bound keeps its default.
        FloatEditText box = new FloatEditText(context());
        box.maxValue = 5f;
        ArrayList<Float> heard = new ArrayList<>();
        box.setOnValueChangedListener(heard::add);

        typeAndPause(box.editText, "1.5");
        assertEquals(1.5f, box.value, 0f);
        // After parsing, the text is shown with two decimals, so "1.5" becomes "1.50".
        assertEquals("1.50", box.editText.getText().toString());
        typeAndPause(box.editText, "9");
        assertEquals(5f, box.value, 0f);
        // "." alone does not parse, so the value stays 5 and the text is rewritten as "5.00". Only
        // the two real changes reach the listener.
        typeAndPause(box.editText, ".");
        assertEquals(5f, box.value, 0f);
        assertEquals("5.00", box.editText.getText().toString());
        assertEquals(java.util.Arrays.asList(1.5f, 5f), heard);
    }

    @Test
    public void finishedEntryBecomesChipOnceAndCrossRemovesIt() {
        AutoCompleteMultiInputBox box = new AutoCompleteMultiInputBox(context());
        // Trace: "Bach " becomes the chip "Bach" without the trailing space, and a second "Bach"
        // adds nothing. "Handel" then adds a second chip, which gives [Bach, Handel] and an empty
        // input field.
        box.inputField.setText("Bach ");
        box.inputField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        box.inputField.setText("Bach");
        box.inputField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        box.inputField.setText("Handel");
        box.inputField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(java.util.Arrays.asList("Bach", "Handel"), box.getValues());
        assertEquals("", box.inputField.getText().toString());

        unnamed.InputToken bach = box.tokens.get(0);
        // The box is measured and laid out at 600 by 100 so the chip and its remove button get
        // positions to hit.
        box.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        box.layout(0, 0, 600, 100);
        // The tap goes through the box, which hands the release only to a view that took the press.
        float x = bach.getLeft() + bach.container.getLeft() + bach.removeButton.getLeft() + bach.removeButton.getWidth() / 2f;
        float y = bach.getTop() + bach.container.getTop() + bach.removeButton.getTop() + bach.removeButton.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up come at the same point, so the button that takes the press also gets the
        // release as a click.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(java.util.Arrays.asList("Handel"), box.getValues());
        // The chip's view is removed from the box's children, not only its value from the list.
        assertEquals(-1, box.indexOfChild(bach));
    }

    @Test
    public void mainScreenPerformanceButtonTintsWithItsState() {
        // The app is launched the way the launcher would launch it, and the performance button is
        // read from the song controller.
        android.content.Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        unnamed.HostActivity2 activity = org.robolectric.Robolectric.buildActivity(unnamed.HostActivity2.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        TintableImageButton perf = activity.songController.perfModeButton;
        int plain = activity.getColor(R.color.button_color);
        int active = activity.getColor(R.color.button_color_active);
        assertEquals(plain, perf.getLastColor());

        perf.performClick();
        ShadowLooper.idleMainLooper();
        // The click turns on the static performanceMode flag in AppSettings as well as changing
        // the button's colour.
        assertTrue(unnamed.AppSettings.performanceMode);
        assertEquals(active, perf.getLastColor());
        // The short message over the screen says so.
        android.widget.PopupWindow message = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(message.isShowing());
        assertEquals(activity.getString(R.string.perf_mode_enabled), ((android.widget.TextView) message.getContentView()).getText().toString());
    }
}
