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

import com.quabevel.mobilesheetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A toggled button shows the active colour and gets back the plain tint set meanwhile; a tap on
 * the clear icon empties the text box, a tap on the text does not.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonuiWidgetTest {

    private Context context() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    @Test
    public void toggleShowsActiveColourAndRestoresTint() {
        Context context = context();
        TintableImageButton button = new TintableImageButton(context);
        assertEquals(context.getColor(R.color.button_color), button.getLastColor());
        button.highlight();
        assertEquals(context.getColor(R.color.button_color_active), button.getLastColor());
        button.setTintColor(Color.WHITE);
        assertEquals(context.getColor(R.color.button_color_active), button.getLastColor());
        button.unhighlight();
        assertEquals(Color.WHITE, button.getLastColor());
    }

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
        edit.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 400, 100);
        assertTrue(edit.isClearIconVisible());

        edit.onTouch(edit, up(20));
        assertEquals("bach", edit.getText().toString());

        edit.onTouch(edit, up(395));
        assertEquals("", edit.getText().toString());
        assertFalse(edit.isClearIconVisible());
    }
}
