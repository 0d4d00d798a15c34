/*
 * Holds a row's state with no methods or logic. Its three public fields are read and written
 * directly.
 */
package unnamed;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The views of one row of the song editor's file list and the row's position, which the row's
 * menu button reads when it is tapped (ViewClickDispatcher kind 11).
 */
public final class SongFileHolder {
    public int position;
    public TextView nameText;
    public ImageButton menuButton;
}
