/*
 * Holds the mutable state for drawing one view as public fields: five lists of drawable elements,
 * value range, selection indices, size, margins, padding, Paint objects and an optional background
 * bitmap. Callers read and write the fields directly, and reset returns the per-draw state to
 * empty between uses.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewSettings {
    public int mode;
    public boolean valid;
    public boolean dirty;

    public boolean clipping;
    /**
     * These five lists are final, so reset empties them in place; any code holding a reference to
     * one of them sees it cleared.
     */
    public final ArrayList pointsList = new ArrayList();
    public final ArrayList barsList = new ArrayList();
    public final ArrayList linesList = new ArrayList();
    public final ArrayList areasList = new ArrayList();
    public final ArrayList labelsList = new ArrayList();

    public float minValue;
    public float maxValue;
    public int colorIndex;
    public int selectedIndex = 0;
    /**
     * pendingIndex starts at -1 while selectedIndex starts at 0, and reset restores neither of
     * them.
     */
    public int pendingIndex = -1;
    public DisplaySettings model;

    public int viewWidth;
    public int viewHeight;

    public String label = null;
    public float progress = 0;
    public float scaleX;
    public float scaleY;
    public float offsetX;
    public float offsetY;
    public float marginLeft;
    public float marginRight;
    public float marginTop;
    public float marginBottom;
    public float gapWidth;
    public float gapHeight;
    public float strokeWidth;
    public String title = "";
    public int textAlign = 0;
    public int defaultStyle = AppFileTypes.chordNotation;
    public int defaultSize = AppFileTypes.noteNaming;
    public int rowIndex = 0;
    public int columnIndex = 0;
    public boolean animating;
    public boolean selected;
    public boolean enabled;
    public final HashMap valueMap = new HashMap();
    public final HashMap colorMap = new HashMap();

    public Paint dotPaint;
    public Paint shadowPaint;
    public Paint glowPaint;
    public Paint strokePaint;
    public Paint selectedPaint;
    public Paint fillPaint;
    public Paint labelPaint;
    public Paint titlePaint;
    public Paint tickPaint;
    public Paint gridPaint;
    public Paint borderPaint;
    public Bitmap backgroundBitmap = null;
    public ImageRequest tooltip = null;

    public float density;
    public float padLeft;
    public float padTop;
    public float padRight;
    public float padBottom;
    public float zoom = 1.0F;
    public boolean visible = true;
    public boolean hovering = false;

    /**
     * Clears only the five element lists, both flags and progress; sizes, margins, paints, maps,
     * selection indices and the bitmap keep their values.
     */
    public void reset() {
        this.pointsList.clear();
        this.barsList.clear();
        this.linesList.clear();
        this.areasList.clear();
        this.labelsList.clear();
        this.valid = false;
        this.dirty = false;
        this.progress = 0.0F;
    }

    /**
     * These four maps are static, so every instance shares them, and reset does not clear them;
     * entries outlive any single view's reset.
     */
    public static final HashMap cacheOne = new HashMap();
    public static final HashMap cacheTwo = new HashMap();
    public static final HashMap cacheThree = new HashMap();
    public static final HashMap cacheFour = new HashMap();

}
