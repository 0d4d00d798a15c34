/*
 * Shows a popup for tuning crescendo or decrescendo annotations. Two seek bars, each paired with a
 * numeric field, set stroke thickness and height, and a color swatch opens a color picker. The
 * constructor fills every control and an AnnotationPreview from the host's annotationStore.
 * Dragging a bar updates only the preview and the field. The host gets the value only when the
 * drag ends, in onStopTrackingTouch.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.annotations.AnnotationPreview;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;

public final class CrescendoSettingsPopup extends PopupBase implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
   public final AnnotationPreview preview;
   public final SeekBar thicknessSeekBar;
   public final NumericEditText thicknessValue;
   public final SeekBar heightSeekBar;
   public final NumericEditText heightValue;
   public final ImageView colorView;
   public final AnnotationEditor host;
   /**
    * True when the popup edits the crescendo color and false for decrescendo, the negation of the
    * constructor's useSecondColor. onTouch uses it to pick the same color the constructor showed.
    */
   public final boolean useFirstColor;


   public CrescendoSettingsPopup(AnnotationEditor host, boolean useSecondColor) {
      super(host.activity.activity, R.layout.popup_crescendo_settings);
      this.host = host;
      this.useFirstColor = !useSecondColor;
      this.preview = (AnnotationPreview)this.contentView.findViewById(R.id.preview);
      this.thicknessSeekBar = (SeekBar)this.contentView.findViewById(R.id.seekThickness);
      this.thicknessValue = (NumericEditText)this.contentView.findViewById(R.id.tvThicknessValue);
      this.heightSeekBar = (SeekBar)this.contentView.findViewById(R.id.seekHeight);
      this.heightValue = (NumericEditText)this.contentView.findViewById(R.id.heightValue);
      this.colorView = (ImageView)this.contentView.findViewById(R.id.viewColor);
      CrescendoSettings settings = host.annotationStore;
      int color;
      if(!useSecondColor) {
         color = settings.crescendoColor;
      } else {
         color = settings.decrescendoColor;
      }

      int previewType;
      // Preview type 5 pairs with the second (decrescendo) color and 4 with the first, driven by
      // the same flag as the color choice.
      if(useSecondColor) {
         previewType = 5;
      } else {
         previewType = 4;
      }

      int thickness = settings.strokeSize;
      int height = settings.height;
      float zoom = host.getCurrentZoom();
      this.preview.update(6, previewType, (float)thickness, null, color, 0, 100, false, false, 0, 0, 0, false, false, height, zoom);
      // Seek bars start at 0 while stored values start at 1, so progress is value minus one. A
      // stroke size of 1 shows as progress 0, and every listener below adds 1 back.
      this.thicknessSeekBar.setProgress(settings.strokeSize - 1);
      this.thicknessValue.setValue(settings.strokeSize);
      this.heightSeekBar.setProgress(settings.height - 1);
      this.heightValue.setValue(settings.height);
      this.colorView.setBackgroundColor(color);
      // Listeners are attached after the initial progress is set, so filling in the bars triggers
      // no callbacks.
      this.thicknessSeekBar.setOnSeekBarChangeListener(this);
      this.heightSeekBar.setOnSeekBarChangeListener(this);
      this.colorView.setOnTouchListener(this);
      // Each numeric field gets a SliderBinding holding this popup and an index: 0 for the
      // thickness field, 1 for the height field.
      this.thicknessValue.setOnValueChangedListener(new SliderBinding(this, 0));
      this.heightValue.setOnValueChangedListener(new SliderBinding(this, 1));
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser) {
         if(seekBar == this.thicknessSeekBar) {
            this.preview.setSize(progress + 1);
            this.thicknessValue.setValue(progress + 1);
         } else if(seekBar == this.heightSeekBar) {
            this.preview.setCrescendoHeight(progress + 1);
            this.heightValue.setValue(progress + 1);
         }
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
      // The host is updated once per drag, on release, with the same progress-plus-one value.
      // Unlike onProgressChanged, this does not check fromUser.
      if(seekBar == this.thicknessSeekBar) {
         this.host.setCrescendoStrokeWidth(seekBar.getProgress() + 1);
      } else if(seekBar == this.heightSeekBar) {
         this.host.setLineWidth2(seekBar.getProgress() + 1);
      }

   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      AnnotationEditor host = this.host;
      int color;
      if(!this.useFirstColor) {
         color = this.host.annotationStore.decrescendoColor;
      } else {
         color = this.host.annotationStore.crescendoColor;
      }

      // Action 1 is MotionEvent.ACTION_UP, so the picker opens when the finger lifts over the
      // swatch.
      if(event.getAction() == 1 && view == this.colorView) {
         // The picker starts from the color at full alpha with its alpha control hidden, while the
         // listener receives the stored color unchanged.
         int opaqueColor = AppUtils.setColorAlpha(color, 255);
         ColorPickerBuilder builder = ColorPickerFactory.create();
         builder.initialColor = opaqueColor;
         builder.showAlpha = false;
         builder.listener = new ColorChangeListener(color, 1, this);
         builder.setPresets(ColorAttrs.colorPalette, Settings.customColors.toArray());
         builder.cancelText = host.activity.activity.getString(R.string.cancelText);
         builder.show(host.activity.activity);
      }

      // Returning true consumes every touch, including ACTION_DOWN; without that the later
      // ACTION_UP would not be delivered.
      return true;
   }
}
