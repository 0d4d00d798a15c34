/*
 * Keeps the shapes popup in step with the editor for whichever shape host.lastSimpleShape names.
 * settings, fillColor, dashed and rounded read that shape's state from the host objects. update
 * pushes it all into the tiles, preview, seek bars and check boxes. The listeners send user
 * changes to the matching host setter and then call update. Seek bars only preview while dragging;
 * they write to the host when the drag ends.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.quabevel.mobilesheetspro.ui.annotations.AnnotationPreview;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;

/**
 * The shapes tool's settings popup. The four tiles pick the shape (line 0, rectangle 1, ellipse 2,
 * arrow 3, the editor's lastSimpleShape); the other controls edit that shape's settings: size,
 * opacity, colour, fill (rectangle and ellipse), dashed (not ellipse) and rounded (line).
 */
public final class ShapeSettingsPopup extends ToolSettingsPopup implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    public AnnotationPreview preview;
    public FrameLayout lineLayout;
    public FrameLayout rectLayout;
    public FrameLayout ellipseLayout;
    public FrameLayout arrowLayout;
    public SeekBar sizeSeekBar;
    public NumericEditText sizeValue;
    public SeekBar opacitySeekBar;
    public NumericEditText opacityValue;
    public ImageView colorView;
    public View fillLayout;
    public ImageView fillView;
    public CheckBox dashedCheck;
    public CheckBox roundedCheck;
    // Framed around the tile of the current shape.
    public Drawable borderDrawable;

    public ShapeSettingsPopup(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    /**
     * The rectangle's settings live in host.eraseOptions. The line, and any value other than 1 to
     * 3, uses host.colorSettings.
     */
    public ToolSettings settings() {
        switch (host.lastSimpleShape) {
            case 1:
                return host.eraseOptions;
            case 2:
                return host.ellipseTool;
            case 3:
                return host.arrowTool;
            default:
                return host.colorSettings;
        }
    }

    public int fillColor() {
        int shape = host.lastSimpleShape;
        // Only rectangles and ellipses have a fill; the ellipse's fill colour is held in
        // ellipseTool.option. Any other shape gives 0.
        return shape == 1 ? host.eraseOptions.fillColor : shape == 2 ? host.ellipseTool.option : 0;
    }

    public boolean dashed() {
        int shape = host.lastSimpleShape;
        // An ellipse never counts as dashed, which matches its hidden dashed box.
        return shape == 1 ? host.eraseOptions.isDashed() : shape == 3 ? host.arrowTool.dashed : shape == 0 && host.colorSettings.isDashed();
    }

    public boolean rounded() {
        int option = host.colorSettings.option;
        // Only a line can be rounded, and only when its option is 1 or 4.
        return host.lastSimpleShape == 0 && (option == 1 || option == 4);
    }

    /** Shows the current shape's tile, settings and preview, without telling the listeners. */
    public void update() {
        int shape = host.lastSimpleShape;
        lineLayout.setBackground(shape == 0 ? borderDrawable : null);
        rectLayout.setBackground(shape == 1 ? borderDrawable : null);
        ellipseLayout.setBackground(shape == 2 ? borderDrawable : null);
        arrowLayout.setBackground(shape == 3 ? borderDrawable : null);
        ToolSettings s = settings();
        // The preview is redrawn at the host's current zoom from the same values the controls
        // show.
        preview.update(6, shape, s.size, null, s.color, fillColor(), s.opacity, dashed(), rounded(), 0, 0, 0, false, false, 0, host.getCurrentZoom());
        // Seek bars count from 0 while values count from 1, so size 12 sits at progress 11.
        // onProgressChanged adds the 1 back.
        sizeSeekBar.setProgress(s.size - 1);
        sizeValue.setValue(s.size);
        opacitySeekBar.setProgress(s.opacity - 1);
        opacityValue.setValue(s.opacity);
        colorView.setBackgroundColor(s.color);
        fillLayout.setVisibility(shape == 1 || shape == 2 ? View.VISIBLE : View.GONE);
        fillView.setBackgroundColor(fillColor());
        // The dashed box is hidden only for the ellipse; the rounded box is shown only for the
        // line.
        dashedCheck.setVisibility(shape == 2 ? View.GONE : View.VISIBLE);
        roundedCheck.setVisibility(shape == 0 ? View.VISIBLE : View.GONE);
        // The listeners are off while the boxes are set, so nothing is written back.
        dashedCheck.setOnCheckedChangeListener(null);
        roundedCheck.setOnCheckedChangeListener(null);
        dashedCheck.setChecked(dashed());
        roundedCheck.setChecked(rounded());
        dashedCheck.setOnCheckedChangeListener(this);
        roundedCheck.setOnCheckedChangeListener(this);
    }

    public void applySize(int size) {
        switch (host.lastSimpleShape) {
            case 1:
                // Each shape has its own width setter; the line (0) and any unknown value use
                // setLineSize.
                host.setRectStrokeWidth(size);
                break;
            case 2:
                host.setShapeStrokeWidth(size);
                break;
            case 3:
                host.setArrowWidth(size);
                break;
            default:
                host.setLineSize(size);
        }
    }

    public void applyOpacity(int opacity) {
        int shape = host.lastSimpleShape;
        if (shape == 0) {
            host.setLineOpacity(opacity);
        } else if (shape == 2) {
            host.setShapeOpacity(opacity);
        } else {
            // Rectangles and arrows have no setter of their own: their paints take the new alpha.
            host.refreshPendingItem();
            ToolSettings s = settings();
            s.opacity = opacity;
            s.paint.setAlpha(s.getAlpha());
            if (shape == 1) {
                // The rectangle's fill paint takes the same alpha as its outline, so both fade
                // together.
                host.eraseOptions.fillPaint.setAlpha(s.getAlpha());
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by setProgress in update are not from the user, so they skip this path.
        if (!fromUser) {
            return;
        }
        if (seekBar == sizeSeekBar) {
            preview.setSize(progress + 1);
            sizeValue.setValue(progress + 1);
        } else if (seekBar == opacitySeekBar) {
            preview.setOpacity(progress + 1);
            opacityValue.setValue(progress + 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == sizeSeekBar) {
            // The host gets one change when the drag ends, not one for every step.
            applySize(seekBar.getProgress() + 1);
        } else if (seekBar == opacitySeekBar) {
            applyOpacity(seekBar.getProgress() + 1);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch is consumed; returning true on ACTION_DOWN is what lets ACTION_UP arrive,
        // and only the UP acts.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (view == colorView) {
            // pickColor hands the colour back through onColorPicked along with this same target
            // view.
            pickColor(settings().color, colorView);
        } else if (view == fillView) {
            pickColor(fillColor(), fillView);
        } else {
            // Views that are not shape tiles map to -1 and are ignored.
            int shape = view == lineLayout ? 0 : view == rectLayout ? 1 : view == ellipseLayout ? 2 : view == arrowLayout ? 3 : -1;
            if (shape >= 0) {
                host.setCurrentMode(shape);
                // Redraws the tiles and controls from host.lastSimpleShape after the mode change.
                update();
            }
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        int shape = host.lastSimpleShape;
        // The rounded box only shows for lines. The other box sets dashed for the current shape;
        // the ellipse has no dashed setter, and its box is hidden.
        if (button == roundedCheck) {
            host.setLineAltStyle(checked);
        } else if (shape == 0) {
            host.setLineDashed(checked);
        } else if (shape == 1) {
            host.setStrokeDashed(checked);
        } else if (shape == 3) {
            host.setArrowDashed(checked);
        }
        // Re-reads the host so the boxes show what it now holds. update detaches the listeners
        // while setting the boxes, so this does not loop.
        update();
    }

    @Override
    public void onColorPicked(View target, int color) {
        int shape = host.lastSimpleShape;
        // A fill picked for a line or an arrow is ignored; their fill row is hidden.
        if (target == fillView) {
            if (shape == 1) {
                host.setFillColor(color);
            } else if (shape == 2) {
                host.setShapeFillColor(color);
            }
        } else if (shape == 1) {
            host.setRectColor(color);
        } else if (shape == 2) {
            host.setShapeStrokeColor(color);
        } else if (shape == 3) {
            host.setArrowColor(color);
        } else {
            // Lines and any value other than 1 to 3 take the line colour.
            host.setLineColor(color);
        }
        update();
    }
}
