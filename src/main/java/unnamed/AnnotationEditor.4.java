package unnamed;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import java.util.ArrayList;

/**
 * Editor for the annotation brush state; each setter pushes the change into the shared Paint and
 * then refreshes the pie menu items that mirror it.
 */
public final class AnnotationEditor implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {
    public final DocumentView pageLayout;
    public final TouchInterceptLayout editBarParent;
    public final SheetsApplication activity;
    public final StrokeTouchHandler annotationSource;
    public final HighlightSettings brushState;
    public final ArrayList pageRects;
    public final ActionModeCallback drawableCache;
    public AnnotationCommandBar toolbar;
    public AnnotationPieMenu toolbarController;
    public TextView textView;
    public InkAnnotation selectedShape;
    public View anchorView;
    public View overlayView;
    public TintableImageButton eraserButton;
    public int currentMode;
    public boolean locked;
    public boolean drawingActive;
    public boolean eraseMode;
    public boolean flipped;
    public boolean isSelected;
    public boolean dirty;
    public int handleSize;

    public final void setFilled(final boolean filled) {
        // In mode 4 with shape type 2 the in-progress shape depends on the old fill setting, so it
        // is dropped rather than continued with the new one.
        final boolean polygonWithFill = this.currentMode == 4 && this.brushState.shapeType == 2;
        if (polygonWithFill) {
            this.selectedShape = null;
        }
        this.refreshPendingItem();
        this.brushState.filled = filled;
        // Path effect selector: 3 when filled, otherwise 1 for shape type 2 and 0 for the others.
        final int n = filled ? 3 : ((this.brushState.shapeType == 2) ? 1 : 0);
        final HighlightSettings brushState = this.brushState;
        // The effect is scaled from stroke width, so a width of 2.0 passes 9.4; changing the width
        // later needs this call repeated.
        AnnotationBase.applyPathEffect(n, brushState.paint, brushState.paint.getStrokeWidth() * 4.7f);
        // Shape type 1 always gets a fill style, and FILL_AND_STROKE only when filled; every other
        // type is stroked only.
        if (filled && this.brushState.shapeType == 1) {
            this.brushState.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        else if (this.brushState.shapeType == 1) {
            this.brushState.paint.setStyle(Paint.Style.FILL);
        }
        else {
            this.brushState.paint.setStyle(Paint.Style.STROKE);
        }
        final AnnotationPieMenu toolbarController = this.toolbarController;
        toolbarController.highlighterDashedItem.checked = filled;
        // The pie menu is repainted only while the highlighter submenu is showing, since that is
        // the only place these items are drawn.
        if (toolbarController.pieMenu.getCurrentMenu() == toolbarController.highlighterItem.subMenu) {
            toolbarController.pieMenu.invalidate();
        }
    }

    /**
     * Creates the mini toolbar once and reuses it afterwards; if it was detached from its parent
     * it is added back instead of being inflated again.
     */
    public final void ensureMiniToolbar() {
        if (this.anchorView == null) {
            this.anchorView = this.getActivityContext().getLayoutInflater().inflate(R.layout.mini_toolbar, this.editBarParent).findViewById(R.id.miniToolbarLayout);
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.anchorView.getLayoutParams();
            this.anchorView.setAlpha(0.65f);
            // Left margin of 5 dp, so a density of 2.0 gives 10 px.
            layoutParams.leftMargin = (int)(AppSettings.displayDensity * 5.0f);
            ((TintableImageButton)this.anchorView.findViewById(R.id.btnExit)).setOnClickListener(new ClickAction(this, 2));
            ((TintableImageButton)this.anchorView.findViewById(R.id.btnExpand)).setOnClickListener(new ClickAction(this, 3));
        }
        else if (this.anchorView.getParent() == null) {
            this.editBarParent.addView(this.anchorView);
        }
        // Icon size 0 on the popups and toolbar keeps them small while the mini toolbar is in use;
        // refreshHandleSizes puts the page icon size back.
        final CommandBar favoritesPopup = this.toolbarController.favoritesPopup;
        if (favoritesPopup != null) {
            favoritesPopup.iconSize = 0.0f;
        }
        final CommandBar stampPopup = this.toolbarController.stampPopup;
        if (stampPopup != null) {
            stampPopup.iconSize = 0.0f;
        }
        if (this.toolbar != null) {
            this.toolbar.iconSize = 0.0f;
        }
    }

    public final void setShapeType(final int shapeType) {
        // Runs before the early-out, so a pending item is refreshed even when the shape type is
        // unchanged.
        this.refreshPendingItem();
        if (shapeType != this.brushState.shapeType) {
            if (this.currentMode == 4 && this.brushState.shapeType == 2) {
                this.selectedShape = null;
            }
            this.brushState.shapeType = shapeType;
            // When filled, the fill effect (3) from setFilled stays in place; only unfilled shapes
            // switch between the type 2 effect and the default.
            if (!this.brushState.filled) {
                final int n = (shapeType == 2) ? 1 : 0;
                final HighlightSettings brushState = this.brushState;
                AnnotationBase.applyPathEffect(n, brushState.paint, brushState.paint.getStrokeWidth() * 4.7f);
            }
            if (this.brushState.filled && shapeType == 1) {
                this.brushState.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            else if (shapeType == 1) {
                this.brushState.paint.setStyle(Paint.Style.FILL);
            }
            else {
                this.brushState.paint.setStyle(Paint.Style.STROKE);
            }
            final AnnotationPieMenu toolbarController = this.toolbarController;
            // Smoothing applies only to shape type 2, so it is disabled for the other types.
            toolbarController.highlighterSmoothingItem.enabled = (toolbarController.host.brushState.shapeType == 2);
            final PieItem drawModeItem = toolbarController.drawModeItem;
            if (shapeType == 2) {
                drawModeItem.setIcon(toolbarController.freeformIcon);
            }
            else if (shapeType == 1) {
                drawModeItem.setIcon(toolbarController.rectangleIcon);
            }
            else {
                drawModeItem.setIcon(toolbarController.lineIcon);
            }
            if (toolbarController.pieMenu.getCurrentMenu() == toolbarController.highlighterItem.subMenu) {
                toolbarController.pieMenu.invalidate();
            }
        }
    }

    public final void refreshHandleSizes() {
        final CommandBar favoritesPopup = this.toolbarController.favoritesPopup;
        if (favoritesPopup != null) {
            favoritesPopup.iconSize = this.pageLayout.getIconSize();
        }
        final CommandBar stampPopup = this.toolbarController.stampPopup;
        if (stampPopup != null) {
            stampPopup.iconSize = this.pageLayout.getIconSize();
        }
        if (this.toolbar != null) {
            this.toolbar.iconSize = this.pageLayout.getIconSize();
        }
    }

    /**
     * Null drawables are ignored. Each key keeps a list without duplicates, and access is
     * synchronized on the cache object so concurrent callers do not create two lists for the same
     * key.
     */
    public final void cacheDrawable(final int n, final Drawable drawable) {
        if (drawable != null) {
            final ActionModeCallback drawableCache = this.drawableCache;
            synchronized (drawableCache) {
                ArrayList<Drawable> list = (ArrayList<Drawable>)((SparseArray)drawableCache.items).get(n);
                if (list == null) {
                    list = new ArrayList<Drawable>();
                    ((SparseArray)drawableCache.items).put(n, list);
                }
                if (!list.contains(drawable)) {
                    list.add(drawable);
                }
            }
        }
    }

    public final void setAlphaValue(final int alpha) {
        this.refreshPendingItem();
        this.brushState.alpha = alpha;
        final Paint paint = this.brushState.paint;
        // The paint alpha comes from brushState rather than the raw argument, so it can differ
        // from the value shown in the menu.
        final int paintAlpha = this.brushState.getPaintAlpha();
        paint.setAlpha(paintAlpha);
        final AnnotationPieMenu toolbarController = this.toolbarController;
        toolbarController.highlighterOpacityItem.setText(String.valueOf(alpha));
        if (toolbarController.pieMenu.getCurrentMenu() == toolbarController.highlighterItem.subMenu) {
            toolbarController.pieMenu.invalidate();
        }
        // The selected shape is always cleared, so later strokes never pick up the new opacity
        // from a shape that was already started.
        this.selectedShape = null;
    }

}
