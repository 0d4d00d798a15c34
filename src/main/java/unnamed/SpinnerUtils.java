/*
 * Static helper, never instantiated, that backs a spinner with an adapter over a string-array
 * resource.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;

/**
 * Fills spinners from string-array resources.
 */
public final class SpinnerUtils {
    private SpinnerUtils() {
    }

    public static void fillFromArray(Context context, Spinner spinner, int arrayId) {
        // The closed spinner uses the app's ms_spinner_item layout, and the open list uses the
        // platform's standard dropdown item.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, arrayId, R.layout.ms_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }
}
