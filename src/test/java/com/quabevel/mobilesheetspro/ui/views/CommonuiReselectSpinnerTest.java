/*
 * A Robolectric test of ReselectSpinner. It compares how many reports the spinner makes when the
 * already-selected position is set again, first with reselect tracking off and then with it on.
 * The count with tracking off serves as a baseline, so the check does not depend on how many
 * reports the platform spinner makes by itself.
 */
package com.quabevel.mobilesheetspro.ui.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Picking the font already shown is reported while reselect tracking is on, and not once it is off.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonuiReselectSpinnerTest {

    @Test
    public void reselectReportedOnlyWhileTracked() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ReselectSpinner spinner = new ReselectSpinner(activity);
        activity.setContentView(spinner);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[] {"Serif", "Sans"}));
        ArrayList<Integer> picks = new ArrayList<>();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                picks.add(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Whatever the spinner itself reports for a call, tracking adds one report of the item.
        spinner.setTrackReselect(false);
        // Position 1 is selected first, so the later calls pick the item already shown. The
        // reports from this first change are then cleared.
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        picks.clear();
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        int untracked = picks.size();
        picks.clear();

        spinner.setTrackReselect(true);
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        // With tracking on there must be exactly one report more than the baseline, and the last
        // report is for position 1.
        assertEquals(untracked + 1, picks.size());
        assertEquals(1, (int) picks.get(picks.size() - 1));
    }
}
