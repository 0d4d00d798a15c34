/*
 * Carries what a filter spinner needs to look its groups up again later. All fields are fixed at
 * construction.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * What a filter spinner keeps to look its groups up again: the library, the group type (as in
 * ItemAdapter) and the step (a SpinnerCallback) its screen runs once the groups change.
 */
public final class FontLookup {
    public final WeakReference<Context> contextRef;
    public final int groupType;
    public final SongLibrary database;
    public final Runnable onChanged;

    public FontLookup(Context context, int groupType, SongLibrary database, Runnable onChanged) {
        // The context is held weakly, so this object does not keep a screen alive. Users must
        // expect get() to return null once the context is gone.
        this.contextRef = new WeakReference<>(context);
        this.groupType = groupType;
        this.database = database;
        this.onChanged = onChanged;
    }
}
