/*
 * Keeps the context, an on/off flag that starts true, and a list of entries; everything is public
 * and nothing in this class changes them.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * The application's image cache for the current activity; a severe memory trim switches it off and
 * drops its entries.
 */
public final class CameraStateHandler {
    public final Context context;
    public boolean active = true;
    public final ArrayList entries = new ArrayList();

    public CameraStateHandler(Context context) {
        this.context = context;
    }
}
