/*
 * Plain holder passed to PedalKeyDialog; the caller sets its fields.
 */
package unnamed;

import android.view.View;

/**
 * The pedal slot a PedalKeyDialog edits: the screen that owns it, the slot index and the slot's
 * action spinner.
 */
public final class PedalTarget {
    public Object owner;
    public int index;
    public View view;
}
