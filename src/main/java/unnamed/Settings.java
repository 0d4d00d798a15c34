/*
 * Keeps annotation settings as mutable static fields for the whole process, with defaults in their
 * initialisers. Each persist overload writes one key to the annotation_settings preferences with
 * apply, which updates memory at once and disk in the background, and then raises modified.
 * persist leaves the static fields themselves unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The annotation editor's settings, held in static fields. AnnotationEditor reads the stored ones
 * from the "annotation_settings" preferences when it is built; the settings popup writes each
 * change back through persist.
 */
public final class Settings {
    public static final String PREFS_NAME = "annotation_settings";

    /**
     * The recent-colour list that Settings2 reorders, trims to ten entries and stores under
     * custom_color_ keys.
     */
    public static final BeatCounter customColors = new BeatCounter();
    public static final BeatCounter customFills = new BeatCounter();
    /**
     * Raised by persist and by Settings2's colour-list saving; nothing shown here clears it.
     */
    public static boolean modified;
    public static boolean stylusMode;
    public static boolean enableTouchSmoothing;
    public static boolean einkMode;
    public static boolean drawGrid;
    public static boolean snapToGrid;
    public static int gridSize = 20;
    public static int stampLayoutType;
    public static boolean showStampPreview = true;
    public static boolean showStampSettings = true;
    public static int favoriteLayoutType;
    public static boolean enablePressureSensitivity;
    public static boolean showMiniToolbar;
    public static boolean combineFreeform;
    public static boolean editPdfAnnotations;
    public static boolean autoExitWithoutInput;
    public static int autoExitTimeout = 60;
    public static boolean hideRadialMenu;
    public static boolean forceSinglePage;
    // -1 uses the display settings' scale mode.
    public static int singlePageScaleMode = -1;
    public static boolean autoSaveChanges;
    public static int autoSaveInterval = 60;
    public static boolean linkLayers;
    public static boolean autoExpandLayers;
    public static int primaryButtonTool;
    public static boolean showPageArrows;
    public static int twoFingerTapTool;
    public static int threeFingerTapTool;
    public static boolean nudgeWindowWasShown;
    public static boolean selectAfterCreation;
    public static boolean resetZoomAfterExit;
    public static boolean enableStylusEraserDetection;
    public static boolean enablePalmRejection;
    public static boolean movePageBelowToolbar;
    public static int nudgeSpeed;
    public static boolean scaleToolsLandscape;
    public static boolean createLayerAll;
    public static boolean deleteLayerAll;
    public static boolean warnPdfModified = true;
    public static boolean autoEmbed;
    public static boolean simplifyPenStrokes;
    public static boolean restoreOnReady;

    /** Stores one boolean setting and marks the settings as changed. */
    public static void persist(Context context, String key, boolean value) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putBoolean(key, value);
        editor.apply();
        // Raised right after apply; write errors on disk are not reported back here.
        modified = true;
    }

    public static boolean lockOrientation;

    /** Stores one int setting and marks the settings as changed. */
    public static void persist(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt(key, value);
        editor.apply();
        // Raised the same way as for boolean settings.
        modified = true;
    }
}
