/*
 * Connects the text tool's popup controls to the host. While a seek bar is dragged, its value
 * field (and for size and opacity, the preview) follows it, but the host receives the value only
 * when the drag stops. Buttons, the font spinner, check boxes and color views call host setters
 * right away. Seek bar progress is offset so that 0 means 1, except line spacing. After a change
 * that affects the preview, refreshPreview redraws it from the host's stored TextSettings rather
 * than from the control values.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.quabevel.mobilesheetspro.ui.annotations.AnnotationPreview;
import com.quabevel.mobilesheetspro.ui.common.FloatEditText;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

/**
 * The text tool's settings popup: font, alignment, bold, italic, size, opacity, line spacing,
 * colour, fill, border (on/off, width, colour) and auto size, with a preview drawn at twice the
 * text size. Line spacing moves in 0.05 steps from 0.5.
 */
public final class TextSettingsPopup extends ToolSettingsPopup implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public AnnotationPreview preview;
    public TintableImageButton leftAlignButton;
    public TintableImageButton centerAlignButton;
    public TintableImageButton rightAlignButton;
    public TintableImageButton boldButton;
    public TintableImageButton italicButton;
    public SeekBar sizeSeekBar;
    public NumericEditText sizeValue;
    public SeekBar opacitySeekBar;
    public NumericEditText opacityValue;
    public SeekBar lineSpacingSeekBar;
    public FloatEditText lineSpacingValue;
    public ImageView colorView;
    public ImageView fillView;
    public SeekBar borderSeekBar;
    public NumericEditText borderValue;
    public ImageView borderColorView;
    public CheckBox borderCheck;
    public CheckBox autoSizeCheck;

    public TextSettingsPopup(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    /** Draws the preview again from the text tool's settings. */
    public void refreshPreview() {
        // The size is doubled to match the text paint, and the border width is passed as 0 when
        // the border is off so none is drawn.
        TextSettings t = host.textTool;
        preview.update(0, 0, t.size * 2.0f, null, t.color, t.fillColor, t.opacity, false, false,
                t.hasBorder ? t.borderWidth : 0, t.borderColor, t.fontFamily, t.bold, t.italic, 0, host.getCurrentZoom());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled; setProgress calls made in code do not change the fields or
        // the preview.
        if (!fromUser) {
            return;
        }
        if (seekBar == sizeSeekBar) {
            // Progress runs from 0, so progress 11 gives size 12 and a preview drawn at 24.
            preview.setSize((progress + 1) * 2.0f);
            sizeValue.setValue(progress + 1);
        } else if (seekBar == opacitySeekBar) {
            preview.setOpacity(progress + 1);
            opacityValue.setValue(progress + 1);
        } else if (seekBar == borderSeekBar) {
            borderValue.setValue(progress + 1);
        } else if (seekBar == lineSpacingSeekBar) {
            // e.g. progress 10 gives 0.5 + 0.5 = 1.0 line spacing.
            lineSpacingValue.setValue(0.5f + progress * 0.05f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The host is updated once per drag, on release, using the same mapping as while dragging.
        int progress = seekBar.getProgress();
        if (seekBar == sizeSeekBar) {
            host.setTextSize(progress + 1);
        } else if (seekBar == opacitySeekBar) {
            host.setTextOpacity(progress + 1);
        } else if (seekBar == borderSeekBar) {
            host.setTextBorderWidth(progress + 1);
            // Only the border needs a redraw here; size and opacity already updated the preview
            // while dragging.
            refreshPreview();
        } else if (seekBar == lineSpacingSeekBar) {
            host.setLineSpacing(0.5f + progress * 0.05f);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A spinner also reports its initial selection, so picking the current font is skipped as
        // a no-op.
        if (position != host.textTool.fontFamily) {
            host.setTextFont(position);
            refreshPreview();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View view) {
        if (view == leftAlignButton || view == centerAlignButton || view == rightAlignButton) {
            // 0 is left, 1 center and 2 right; all three buttons are reset so that exactly one
            // shows as toggled.
            int alignment = view == leftAlignButton ? 0 : view == centerAlignButton ? 1 : 2;
            host.setTextAlignment(alignment);
            leftAlignButton.setToggled(alignment == 0);
            centerAlignButton.setToggled(alignment == 1);
            rightAlignButton.setToggled(alignment == 2);
        } else if (view == boldButton) {
            // Flips the host's stored value, then shows whatever value the host ended with.
            host.setBold(!host.textTool.bold);
            boldButton.setToggled(host.textTool.bold);
            refreshPreview();
        } else if (view == italicButton) {
            host.setItalic(!host.textTool.italic);
            italicButton.setToggled(host.textTool.italic);
            refreshPreview();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The color picker opens only on finger up, starting at the current color; returning true
        // consumes every touch on these views.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            TextSettings t = host.textTool;
            if (view == colorView) {
                pickColor(t.color, colorView);
            } else if (view == fillView) {
                pickColor(t.fillColor, fillView);
            } else if (view == borderColorView) {
                pickColor(t.borderColor, borderColorView);
            }
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button == borderCheck) {
            host.setTextBorder(checked);
            refreshPreview();
        } else if (button == autoSizeCheck) {
            // Auto size does not affect the preview, so it is not redrawn.
            host.setTextAutoSize(checked);
        }
    }

    @Override
    public void onColorPicked(View target, int color) {
        // target is the view given to pickColor, and any view other than the text and fill views
        // counts as the border color.
        if (target == colorView) {
            host.setTextColor(color);
        } else if (target == fillView) {
            // A picked fill replaces the "none" image shown for no fill.
            fillView.setImageDrawable(null);
            host.setTextBackgroundColor(color);
        } else {
            host.setTextBorderColor(color);
        }
        refreshPreview();
    }
}
