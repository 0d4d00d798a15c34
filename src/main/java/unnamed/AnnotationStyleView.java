/*
 * Pen style popup that passes the user's edits to an AnnotationEditor and mirrors them in a live
 * AnnotationPreview. While a seek bar is dragged, the preview and the matching numeric field
 * follow it. The width or opacity goes to the editor only when the drag ends. Check boxes toggle
 * dashed strokes and pressure sensitivity, and an adapter selection sets smoothing. Lifting a
 * touch on the color button opens a color picker seeded from the pen color. Every callback reads
 * the public view and editor fields, so these must be assigned before any listener fires.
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

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.annotations.AnnotationPreview;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;

public final class AnnotationStyleView
  extends PopupBase
  implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener
{
  public AnnotationPreview preview;
  public SeekBar sizeBar;
  public SeekBar opacityBar;
  public NumericEditText sizeEdit;
  public NumericEditText opacityEdit;
  public ImageView colorButton;
  public CheckBox optionCheckBox;
  public CheckBox dashedCheckBox;
  public AnnotationEditor editor;
  
  public AnnotationStyleView(Context context, int theme)
  {
    super(context, theme);
  }
  
  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked)
  {
    AnnotationEditor editor = this.editor;
    if (button == this.dashedCheckBox)
    {
      // Dashing changes the drawn stroke shape, so both the editor and the preview are told.
      editor.setPenDashed(checked);
      this.preview.setDashed(checked);
      return;
    }
    if (button == this.optionCheckBox) {
      // Pressure sensitivity has no preview counterpart, so only the editor changes.
      editor.setPressureSensitivity(checked);
    }
  }
  
  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id)
  {
    // The selected adapter position is passed straight through as the smoothing level.
    this.editor.setPenSmoothing(position);
  }
  
  @Override
  public final void onNothingSelected(AdapterView parent) {}
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    AnnotationPreview preview = this.preview;
    // Only user drags are mirrored; progress set from code leaves the preview and edit fields as
    // they are.
    if (fromUser)
    {
      // seek bars are zero based, the values start at 1
      if (seekBar == this.sizeBar)
      {
        progress += 1;
        preview.setSize(progress);
        this.sizeEdit.setValue(progress);
        return;
      }
      if (seekBar == this.opacityBar)
      {
        progress += 1;
        preview.setOpacity(progress);
        this.opacityEdit.setValue(progress);
      }
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
    AnnotationEditor editor = this.editor;
    if (seekBar == this.sizeBar)
    {
      // The same +1 offset as in onProgressChanged keeps the committed width equal to the value
      // shown, e.g. progress 9 gives width 10.
      editor.setPenWidth(seekBar.getProgress() + 1);
      return;
    }
    if (seekBar == this.opacityBar) {
      editor.setPenOpacity(seekBar.getProgress() + 1);
    }
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    AnnotationEditor editor = this.editor;
    // Action 1 is MotionEvent.ACTION_UP; returning true for every other action keeps the gesture
    // coming to this listener until the finger lifts.
    if (event.getAction() != 1) {
      return true;
    }
    if (view == this.colorButton)
    {
      PenSettings style = editor.penTool;
      SheetsApplication application = editor.activity;
      // Alpha is forced to 255 because the picker hides its alpha control; opacity is set with its
      // own bar.
      int color = AppUtils.setColorAlpha(style.color, 255);
      ColorPickerBuilder builder = ColorPickerFactory.create();
      builder.initialColor = color;
      builder.showAlpha = false;
      builder.listener = new ColorChangeListener2(this, 4);
      // The picker shows the fixed palette together with the user's saved custom colors.
      int[] presets = Settings.customColors.toArray();
      builder.setPresets(ColorAttrs.colorPalette, presets);
      builder.cancelText = application.activity.getString(R.string.cancelText);
      builder.show(application.activity);
    }
    return true;
  }
}
