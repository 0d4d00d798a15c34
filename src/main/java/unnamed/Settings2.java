/*
 * Holds further reader flags as static fields, plus helpers that keep the recent colours and
 * colour-picker state in the annotation_settings preferences. addRecentColor and moveRecentColor
 * edit Settings.customColors in place and then rewrite the whole list. resetOrientation turns
 * AppSettings.forceOrientation into an Android orientation request.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import com.quabevel.mobilesheetsfree.R;

/**
 * Reader-wide settings held in static fields, read by the annotation editor.
 */
public final class Settings2 {
    // Annotations of the whole setlist are saved when the editor closes.
    public static boolean syncSetlistAnnotations;
    // A text edit is copied to the other members of its annotation group.
    public static boolean syncGroupText;
    // Text annotations are drawn without outlines.
    public static boolean noOutlines;
    // Annotations are scaled to the page's fitted size.
    public static boolean fitAnnotationScale;
    // An action queued for when the editor is ready; 0 means none.
    public static int pendingAction;
    // The reader's display mode; 1 centres the pages.
    public static int displayMode;
    // Pages are shown on an external display.
    public static boolean externalDisplay;

    // Most custom (recent) colours kept, as AnnotationEditor reads them back.
    private static final int MAX_RECENT_COLORS = 10;

    // A finger touch larger than the size filter's limit is rejected as a palm.
    public static boolean sizeFilterEnabled;
    // Scale of a page in two-page mode, against its single-page size.
    public static float dualPageScale = 1.0F;
    // Smart buttons don't react to a long press.
    public static boolean disableLongPress;
    // Scrolls jump without animation.
    public static boolean animationsDisabled;
    // Zoom resets in modes 0 and 3 as with fixed zoom.
    public static boolean modernLayout;
    // Annotations are refreshed while the reader is active.
    public static boolean liveAnnotations;
    // Zoom of text files.
    public static float textZoom = 1.0F;
    // Setlist pages of songs are combined in vertical mode; combineMode 2 always marks them combined.
    public static boolean combinePages;
    public static int combineMode;
    // Whether the pointer capture is released (it is until the reader requests it).
    public static boolean pointerReleased = true;
    // The page number in the overlay follows page changes within song notes.
    public static boolean showPageInfo;
    // 1 and 2: content continues past the current page into the next song or page.
    public static int adapterMode;
    // Switching to or from vertical mode drops the cached page data.
    public static boolean clearOnSwitch;
    // The playback caption is drawn in white rather than black.
    public static boolean lightText;
    // Scale of links placed in unscaled page units of a split file.
    public static float pageScaleFactor = 1.0F;
    // Text annotations use the older text settings (no auto size).
    public static boolean legacyTextMode;

    /** The speed icon for the annotation nudge speed (Settings.nudgeSpeed). */
    public static int getNudgeSpeedIcon() {
        // 0 gives pie_smoothing and 1 the medium icon; every other value gives the fast icon.
        switch (Settings.nudgeSpeed) {
            case 0:
                return R.drawable.pie_smoothing;
            case 1:
                return R.drawable.nudge_speed_medium;
            default:
                return R.drawable.nudge_speed_fast;
        }
    }

    /**
     * Puts a picked colour first in the custom colours (moving it there if present, dropping the
     * oldest past the limit) and stores the list.
     */
    public static void addRecentColor(int color) {
        BeatCounter colors = Settings.customColors;
        // Removing before inserting keeps each colour in the list once. Example: [5, 7, 9] and a
        // pick of 9 give [5, 7] and then [9, 5, 7]. An eleventh distinct colour pushes the last
        // one out.
        colors.remove(color);
        colors.insert(0, color);
        // A loop rather than a single check, so a list already longer than ten is also trimmed.
        while (colors.size > MAX_RECENT_COLORS) {
            colors.removeAt(colors.size - 1);
        }
        saveRecentColors();
    }

    /** Moves one custom colour to another place in the list and stores the list. */
    public static void moveRecentColor(int fromIndex, int toIndex) {
        BeatCounter colors = Settings.customColors;
        // Out-of-range indices leave the list unchanged and nothing is written.
        if (fromIndex < 0 || fromIndex >= colors.size || toIndex < 0 || toIndex >= colors.size) {
            return;
        }
        // to counts positions in the list after the removal. Example: [a, b, c] with move(0, 2)
        // becomes [b, c] and then [b, c, a].
        colors.insert(toIndex, colors.removeAt(fromIndex));
        saveRecentColors();
    }

    private static void saveRecentColors() {
        BeatCounter colors = Settings.customColors;
        SharedPreferences.Editor editor = preferences().edit();
        // The count tells a reader how many custom_color_ keys to read. Keys past it, left from a
        // longer list, stay stored but fall outside the count.
        editor.putInt("custom_color_count", colors.size);
        for (int i = 0; i < colors.size; i++) {
            editor.putInt("custom_color_" + i, colors.get(i));
        }
        editor.apply();
        Settings.modified = true;
    }

    /** Stores the saturation and brightness range last used in the colour picker. */
    public static void saveRange(int saturation, int brightness) {
        // Unlike the colour list, this does not raise Settings.modified.
        preferences().edit().putInt("color_picker_saturation", saturation)
                .putInt("color_picker_brightness", brightness).apply();
    }

    /** Stores the colour picker's size. */
    public static void setSize(int width, int height) {
        preferences().edit().putInt("color_picker_width", width)
                .putInt("color_picker_height", height).apply();
    }

    /**
     * Goes back to the orientation the user forces (AppSettings.forceOrientation: 1 portrait,
     * 2 landscape, 3 flipped portrait, 4 flipped landscape), or to none. A failure is ignored.
     */
    public static void resetOrientation(Activity activity) {
        int requested;
        switch (AppSettings.forceOrientation) {
            case 1:
                // These are the ActivityInfo constants: 1 portrait, 0 landscape, 9 reverse
                // portrait, 8 reverse landscape, and -1 unspecified, which releases the lock.
                requested = 1;
                break;
            case 2:
                requested = 0;
                break;
            case 3:
                requested = 9;
                break;
            case 4:
                requested = 8;
                break;
            default:
                requested = -1;
        }
        // Any exception is swallowed, leaving the orientation as it was.
        try {
            activity.setRequestedOrientation(requested);
        } catch (Exception ignored) {
        }
    }

    private static SharedPreferences preferences() {
        // SheetsApplication.instance must be set before any of these helpers runs.
        return SheetsApplication.instance.getSharedPreferences(Settings.PREFS_NAME, 0);
    }
}
