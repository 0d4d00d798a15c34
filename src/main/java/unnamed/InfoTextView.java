/*
 * Formats the current time with the device's time format and writes it into the view, skipping
 * setText when the shown text already matches.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TextView;

import java.util.Date;

/**
 * The reader's info text: a text view shown in a corner over the pages while the info setting is
 * on (ReaderToolbar.applyInfoSettings sets its size, colour, typeface and corner).
 */
public final class InfoTextView extends TextView {
    public InfoTextView(Context context) {
        super(context);
    }

    /** Shows the current time in the device's time format; unless forced, only a changed time is set. */
    public final void refresh(boolean force) {
        String time = DateFormat.getTimeFormat(getContext()).format(new Date());
        // contentEquals compares against the shown CharSequence without building a String from it;
        // force rewrites the text even when it is equal.
        if (force || !time.contentEquals(getText())) {
            setText(time);
        }
    }
}
