/*
 * Keeps each activity's floating CommandBar windows in a map with weak activity keys, adding each
 * window at most once.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * The floating windows each activity shows over its content, kept weakly by activity so a closed
 * activity takes its list with it.
 */
public final class WindowRegistry {
    /**
     * Weak keys let a discarded activity and its list be collected.
     */
    public static final WeakHashMap<Activity, ArrayList<CommandBar>> windows = new WeakHashMap<>();

    public static void register(Activity activity, CommandBar window) {
        ArrayList<CommandBar> list = windows.get(activity);
        if (list == null) {
            list = new ArrayList<>();
            windows.put(activity, list);
        }
        // Registering the same window twice leaves one entry; contains compares with equals.
        if (!list.contains(window)) {
            list.add(window);
        }
    }
}
