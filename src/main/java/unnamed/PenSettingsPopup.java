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
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;

/**
 * The pen's settings popup: size, opacity, colour, smoothing, dashed and pressure, with a preview.
 * Sizes and opacities start at 1 while seek bars start at 0.
 */
public final class PenSettingsPopup extends ToolSettingsPopup implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    public AnnotationPreview preview;
    public SeekBar sizeSeekBar;
    public NumericEditText sizeValue;
    public SeekBar opacitySeekBar;
    public NumericEditText opacityValue;
    public ImageView colorView;
    public CheckBox pressureCheck;
    public CheckBox dashedCheck;

    public PenSettingsPopup(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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

    /** The pen takes the value when the drag ends. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == sizeSeekBar) {
            host.setStrokeWidth2(seekBar.getProgress() + 1);
        } else if (seekBar == opacitySeekBar) {
            host.setPenAlpha(seekBar.getProgress() + 1);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != host.penTool.smoothing) {
            host.setPenSmoothing(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && view == colorView) {
            pickColor(host.penTool.color, colorView);
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button == dashedCheck) {
            host.setPenDashed(checked);
            preview.setDashed(checked);
        } else if (button == pressureCheck) {
            host.setPressureSensitivity(checked);
        }
    }

    @Override
    public void onColorPicked(View target, int color) {
        if (color != host.penTool.color) {
            host.setPenColor(color);
            preview.setColor(color);
        }
    }
}
