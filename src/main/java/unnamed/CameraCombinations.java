/*
 * Keeps a map from camera id to CameraCapabilities, filled in the constructor and brought in line
 * with each later id list by updateCombinations. An update first finds the missing ids under the
 * lock and builds their capabilities outside it. It then takes the lock again and swaps the map
 * contents, so the map holds exactly the requested ids and keeps existing entries. Every
 * capabilities object gets the same shared StartupTask and CameraDatabase.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public final class CameraCombinations implements CombinationProvider {

    /**
     * Guards combinations; it is held only for the diff and the swap, never while capabilities are
     * being built.
     */
    public final Object lock = new Object();
    public final HashMap<String, CameraCapabilities> combinations;
    public final StartupTask cache;
    public final CameraDatabase database;
    public final Context context;

    public CameraCombinations(Context context, Object databaseObj,
                              LinkedHashSet<String> cameras) throws ProcessingException3 {
        this.combinations = new HashMap<>();
        this.cache = new StartupTask(5);
        this.context = context;
        CameraDatabase db;
        // Any other argument, null included, makes the constructor create a database from the
        // context and the platform.
        if (databaseObj instanceof CameraDatabase) {
            db = (CameraDatabase) databaseObj;
        } else {
            db = CameraDatabase.create(context, Platform.get());
        }
        database = db;
        try {
            updateCombinations(new ArrayList<>(cameras));
        } catch (CombinationException e) {
            // Unwraps the cause so a ProcessingException3 reaches the caller unchanged; any other
            // cause is wrapped in a new one.
            Throwable cause = e.getCause();
            if (cause instanceof ProcessingException3) {
                throw (ProcessingException3) cause;
            } else {
                throw new ProcessingException3(e);
            }
        }
    }

    @Override
    public final void updateCombinations(List<String> cameras) throws CombinationException {
        HashMap<String, CameraCapabilities> newlyCreated = new HashMap<>();
        HashSet<String> toCreate;
        synchronized (lock) {
            toCreate = new HashSet<>(cameras);
            // For example, if the map holds "0" and "1" and the list is ["1", "2"], only "2" is
            // built.
            toCreate.removeAll(combinations.keySet());
        }
        try {
            for (String camera : toCreate) {
                newlyCreated.put(camera, createCombination(camera));
            }
        } catch (ProcessingException3 | RuntimeException exception) {
            throw new CombinationException("Failed to create SupportedSurfaceCombination", exception);
        }
        synchronized (lock) {
            HashMap<String, CameraCapabilities> updated = new HashMap<>();
            // Ids missing from the list are dropped; in the example the map ends as {"1": the
            // existing entry, "2": the new one}.
            for (String camera : cameras) {
                if (combinations.containsKey(camera)) {
                    updated.put(camera, combinations.get(camera));
                } else {
                    updated.put(camera, newlyCreated.get(camera));
                }
            }
            combinations.clear();
            combinations.putAll(updated);
        }
    }

    public final CameraCapabilities createCombination(String camera)
            throws ProcessingException3 {
        // VANILLA_ICE_CREAM or newer gets a Camera2SessionExtension per camera; older releases
        // share SessionExtension.DEFAULT.
        SessionExtension extension = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                ? new Camera2SessionExtension(context, camera, database)
                : SessionExtension.DEFAULT;

        return new CameraCapabilities(context, camera, database, cache, extension);
    }
}
