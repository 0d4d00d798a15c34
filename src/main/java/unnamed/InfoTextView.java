package unnamed;

import android.content.Context;
import android.widget.TextView;

/**
 * The reader's info text: a text view shown in a corner over the pages while the info setting is
 * on (ReaderToolbar.applyInfoSettings sets its size, colour, typeface and corner).
 */
public final class InfoTextView extends TextView {
    public InfoTextView(Context context) {
        super(context);
    }
}
