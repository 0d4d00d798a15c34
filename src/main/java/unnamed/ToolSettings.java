/*
 * Keeps a tool's color, size and opacity in fields and mirrors them into one anti-aliased stroke
 * paint. The constructor and load end in updateColors so the paint matches the fields; code that
 * sets the public fields directly must call updateColors itself.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Paint;

/**
 * The stored settings of one annotation tool: color, size and opacity (a percentage), kept under
 * keys that start with the tool's prefix, and the paint that draws with them.
 */
public class ToolSettings {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Opaque black in ARGB.
     */
    public int color = -16777216;
    public int size = 4;
    public int opacity = 100;

    public ToolSettings() {
        paint.setStyle(Paint.Style.STROKE);
        updateColors();
    }

    /** Opacity as a 0 to 255 alpha: 100 gives 255, 50 gives 127. */
    public int getAlpha() {
        return (int) (opacity * 2.55f);
    }

    /** Puts color (flipped when colors are inverted), alpha and size into the paint. */
    public void updateColors() {
        // XOR with 0xFFFFFF flips red, green and blue and leaves alpha, so black becomes white;
        // setAlpha then replaces the alpha anyway.
        paint.setColor(AppSettings.invertColors ? color ^ 16777215 : color);
        paint.setAlpha(getAlpha());
        paint.setStrokeWidth(size);
    }

    /**
     * Each stored value falls back to the current field when its key is absent, so a first load
     * keeps the defaults.
     */
    public void load(SharedPreferences prefs, String prefix) {
        color = prefs.getInt(prefix + "_color", color);
        size = prefs.getInt(prefix + "_size", size);
        opacity = prefs.getInt(prefix + "_opacity", opacity);
        updateColors();
    }

    /**
     * Only puts the values into the editor; the caller must commit or apply it.
     */
    public void save(SharedPreferences.Editor editor, String prefix) {
        editor.putInt(prefix + "_color", color);
        editor.putInt(prefix + "_size", size);
        editor.putInt(prefix + "_opacity", opacity);
    }
}
