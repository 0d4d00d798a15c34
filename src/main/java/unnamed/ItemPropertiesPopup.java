package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.FloatEditText;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import com.quabevel.mobilesheetspro.ui.views.ReselectSpinner;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Popup that applies property changes from its controls to every item selected in the
 * AnnotationEditor, then repaints each affected page once.
 */
public final class ItemPropertiesPopup extends PopupBase implements AdapterView.OnItemSelectedListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    // Set while the selected items differ in a value; the matching control is shown highlighted until changed
    public boolean sizeMixed;
    public boolean offsetMixed;
    public boolean extraMixed;
    public boolean secondExtraMixed;
    public boolean modeMixed;
    public boolean marginMixed;
    public boolean optionMixed;
    public boolean alignmentMixed;
    public boolean strokeWidthMixed;
    public boolean strokeColorMixed;
    public boolean boldMixed;
    public boolean italicMixed;
    public boolean propertyMixed;
    public boolean secondPropertyMixed;
    public boolean spacingMixed;
    public View firstRow;
    public View secondRow;
    public TextView optionLabel;
    public TextView sizeLabel;
    public TextView extraLabel;
    public TextView secondExtraLabel;
    public TextView marginLabel;
    public TextView offsetLabel;
    public TextView strokeLabel;
    public TextView spacingLabel;
    public SeekBar sizeSeekBar;
    public SeekBar offsetSeekBar;
    public SeekBar strokeWidthSeekBar;
    public SeekBar marginSeekBar;
    public SeekBar spacingSeekBar;
    public NumericEditText sizeEdit;
    public NumericEditText offsetEdit;
    public NumericEditText strokeWidthEdit;
    public NumericEditText marginEdit;
    public FloatEditText spacingEdit;
    public ImageView colorView;
    public ImageView backgroundColorView;
    public ImageView strokeColorView;
    public CheckBox propertyCheckBox;
    public CheckBox secondPropertyCheckBox;
    public ReselectSpinner optionSpinner;
    public AnnotationEditor editor;
    public CheckBox modeCheckBox;
    public TintableImageButton alignLeftButton;
    public TintableImageButton alignCenterButton;
    public TintableImageButton alignRightButton;
    public TintableImageButton boldButton;
    public TintableImageButton italicButton;

    public ItemPropertiesPopup(Context context, int i2) {
        super(context, i2);
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView adapterView, View view, int i2, long j7) {
        // Keys are annotation ids, so each id is invalidated once even when several selected items
        // share it.
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        AnnotationEditor annotationEditor = this.editor;
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        int size = arrayList.size();
        boolean z6 = true;
        for (int i7 = 0; i7 < size; i7++) {
            Annotation2 annotation2 = (Annotation2) arrayList.get(i7);
            this.editor.changeAnnotationProperty(annotation2, 10, i2, z6, false);
            sparseBooleanArray.put(annotation2.id, true);
            z6 = false;
        }
        // With the mixed state gone, the label turns black and the spinner no longer tracks a
        // reselect of the same entry.
        if (this.optionMixed) {
            this.optionMixed = false;
            this.optionLabel.setTextColor(-16777216);
            this.optionSpinner.setTrackReselect(false);
        }
        annotationEditor.updateMenuState();
        for (int i8 = 0; i8 < sparseBooleanArray.size(); i8++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i8));
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView adapterView) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int i2, boolean z6) {
        if (z6) {
            if (seekBar == this.sizeSeekBar) {
                // Progress is zero-based and the value starts at 1, so progress 0 gives 1 and
                // progress 9 gives 10.
                int i7 = i2 + 1;
                applySize(i7, true, false);
                this.sizeEdit.setValue(i7);
            } else if (seekBar == this.offsetSeekBar) {
                int i8 = i2 + 1;
                applyOffset(i8, true, false);
                this.offsetEdit.setValue(i8);
            } else if (seekBar == this.strokeWidthSeekBar) {
                int i9 = i2 + 1;
                // The stroke width bar sends its value through applyIndent, which sets the stroke
                // width on TextLabel items.
                applyIndent(i9, true, false);
                this.strokeWidthEdit.setValue(i9);
            } else if (seekBar == this.marginSeekBar) {
                int i10 = i2 + 1;
                applyMargin(i10, true, false);
                this.marginEdit.setValue(i10);
            } else if (seekBar == this.spacingSeekBar) {
                // Each progress step adds 0.05 to spacing, starting at 0.5: progress 0 gives 0.5,
                // 10 gives 1.0, 30 gives 2.0.
                float f7 = (i2 / 20.0f) + 0.5f;
                applyScale(f7, true, false);
                this.spacingEdit.setValue(f7);
            }
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
        AnnotationEditor annotationEditor = this.editor;
        HashMap hashMap = annotationEditor.annotationMap;
        if (annotationEditor.annotationMode) {
            hashMap.clear();
            ArrayList arrayList = annotationEditor.selectedAnnotations;
            int size = arrayList.size();
            for (int i2 = 0; i2 < size; i2++) {
                Annotation2 next = (Annotation2) arrayList.get(i2);
                hashMap.put(next, next.copy());
            }
        }
        // Turns off the paired edit field's callback during the drag, so setValue in
        // onProgressChanged does not apply the value a second time.
        if (seekBar == this.sizeSeekBar) {
            this.sizeEdit.setEnableCallback(false);
        } else if (seekBar == this.offsetSeekBar) {
            this.offsetEdit.setEnableCallback(false);
        } else if (seekBar == this.strokeWidthSeekBar) {
            this.strokeWidthEdit.setEnableCallback(false);
        } else if (seekBar == this.marginSeekBar) {
            this.marginEdit.setEnableCallback(false);
        } else if (seekBar == this.spacingSeekBar) {
            this.spacingEdit.setEnableCallback(false);
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == this.sizeSeekBar) {
            applySize(seekBar.getProgress() + 1, true, true);
            this.sizeEdit.setEnableCallback(true);
        } else if (seekBar == this.offsetSeekBar) {
            applyOffset(seekBar.getProgress() + 1, true, true);
            this.offsetEdit.setEnableCallback(true);
        } else if (seekBar == this.strokeWidthSeekBar) {
            applyIndent(seekBar.getProgress() + 1, true, true);
            this.strokeWidthEdit.setEnableCallback(true);
        } else if (seekBar == this.marginSeekBar) {
            applyMargin(seekBar.getProgress() + 1, true, true);
            this.marginEdit.setEnableCallback(true);
        } else if (seekBar == this.spacingSeekBar) {
            float progress = (seekBar.getProgress() / 20.0f) + 0.5f;
            applyScale(progress, true, true);
            // Only the spacing field is set again here, with the same float that was just applied.
            this.spacingEdit.setValue(progress);
            this.spacingEdit.setEnableCallback(true);
        }
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean z6;
        AnnotationEditor annotationEditor = this.editor;
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        SheetsApplication sheetsApplication = annotationEditor.activity;
        if (arrayList.size() == 0) {
            return false;
        }
        if (motionEvent.getAction() == 1) {
            if (view == this.colorView) {
                // Alpha is only offered when every selected item is free text outside mode 2
                int size = arrayList.size();
                int i2 = 0;
                while (true) {
                    if (i2 < size) {
                        Annotation2 next = (Annotation2) arrayList.get(i2);
                        i2++;
                        if (next.type != 3 || ((FreeTextAnnotation) next).content.sourceType == 2) {
                            z6 = false;
                            break;
                        }
                    } else {
                        z6 = true;
                        break;
                    }
                }
                // The picker starts from the first selected item's color with alpha forced to 255.
                // The original color, with its alpha, goes to the listener as well.
                int color = ((Annotation2) arrayList.get(0)).getStrokeColor();
                int argb = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
                ColorPickerBuilder create = ColorPickerFactory.create();
                create.initialColor = argb;
                create.showPreview = false;
                create.showAlpha = z6;
                create.listener = new ColorPickListener(this, argb, color, 0);
                create.setPresets(ColorAttrs.fillPalette, Settings.customFills.toArray());
                create.cancelText = sheetsApplication.activity.getString(R.string.cancelText);
                create.show(sheetsApplication.activity);
            } else if (view != this.backgroundColorView) {
                if (view == this.strokeColorView) {
                    // The stroke color picker casts the first item to TextLabel and offers no
                    // alpha option.
                    int strokeColor = ((TextLabel) arrayList.get(0)).strokeColor;
                    ColorPickerBuilder create2 = ColorPickerFactory.create();
                    create2.initialColor = strokeColor;
                    create2.showPreview = false;
                    create2.listener = new ColorChangeListener(strokeColor, 2, this);
                    create2.setPresets(ColorAttrs.fillPalette, Settings.customFills.toArray());
                    create2.cancelText = sheetsApplication.activity.getString(R.string.cancelText);
                    create2.show(sheetsApplication.activity);
                }
            } else {
                int backgroundColor = ((Annotation2) arrayList.get(0)).getFillColor();
                int argb2 = Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
                ColorPickerBuilder create3 = ColorPickerFactory.create();
                create3.initialColor = argb2;
                create3.showPreview = false;
                create3.showAlpha = true;
                create3.listener = new ColorPickListener(this, argb2, backgroundColor, 1);
                int[] resolve = Settings.customColors.toArray();
                create3.setPresets(ColorAttrs.colorPalette, resolve);
                create3.cancelText = sheetsApplication.activity.getString(R.string.cancelText);
                create3.show(sheetsApplication.activity);
            }
        }
        return true;
    }

    /**
     * Sets stroke width on each selected item. If z7 is true it records a transform (type 7);
     * otherwise it sets TextLabel widths directly for live preview.
     */
    public final void applyIndent(int i2, boolean z6, boolean z7) {
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        AnnotationEditor annotationEditor = this.editor;
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        int size = arrayList.size();
        boolean z8 = true;
        for (int i7 = 0; i7 < size; i7++) {
            Annotation2 annotation2 = (Annotation2) arrayList.get(i7);
            if (z7) {
                this.editor.changeAnnotationProperty(annotation2, 7, i2, z8, z6);
            } else {
                TextLabel textLabel = (TextLabel) annotation2;
                textLabel.setStrokeWidth(i2);
                annotation2.updatePoints();
            }
            sparseBooleanArray.put(annotation2.id, true);
            z8 = false;
        }
        // Mixed flags are worked out again from the items instead of simply cleared, since the
        // stroke label stays highlighted while color or width still differs.
        if (this.strokeWidthMixed) {
            updateChangeFlags();
            if (!this.strokeColorMixed && !this.strokeWidthMixed) {
                this.strokeLabel.setTextColor(-16777216);
            }
        }
        annotationEditor.updateMenuState();
        for (int i8 = 0; i8 < sparseBooleanArray.size(); i8++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i8));
        }
    }

    /**
     * Sets margin on LineShape items. In the direct path the value is divided by the shape's
     * scale, so margin 10 at scale 2 is stored as 5. A scale of zero keeps the raw value, which
     * avoids a division by zero.
     */
    public final void applyMargin(int i2, boolean z6, boolean z7) {
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        AnnotationEditor annotationEditor = this.editor;
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        int size = arrayList.size();
        boolean z8 = true;
        for (int i7 = 0; i7 < size; i7++) {
            Annotation2 annotation2 = (Annotation2) arrayList.get(i7);
            if (z7) {
                this.editor.changeAnnotationProperty(annotation2, 12, i2, z8, z6);
            } else {
                LineShape lineShape = (LineShape) annotation2;
                float f7 = lineShape.scale;
                if (f7 != 0.0f) {
                    lineShape.margin = i2 / f7;
                } else {
                    lineShape.margin = i2;
                }
                annotation2.updatePoints();
            }
            sparseBooleanArray.put(annotation2.id, true);
            z8 = false;
        }
        // The mixed state and the pre-drag copies in annotationMap are cleared only when the edit
        // is committed, not during a live preview.
        if (z7) {
            if (this.marginMixed) {
                this.marginMixed = false;
                this.marginLabel.setTextColor(-16777216);
            }
            annotationEditor.annotationMap.clear();
            annotationEditor.updateMenuState();
        }
        for (int i8 = 0; i8 < sparseBooleanArray.size(); i8++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i8));
        }
    }

    /**
     * Only items that report supportsOffset are changed or invalidated. The first-edit flag moves
     * past the first item that is changed, not past index 0.
     */
    public final void applyOffset(int i2, boolean z6, boolean z7) {
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        AnnotationEditor annotationEditor = this.editor;
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        int size = arrayList.size();
        boolean z8 = true;
        for (int i7 = 0; i7 < size; i7++) {
            Annotation2 annotation2 = (Annotation2) arrayList.get(i7);
            if (annotation2.supportsOffset()) {
                if (z7) {
                    this.editor.changeAnnotationProperty(annotation2, 3, i2, z8, z6);
                } else {
                    annotation2.setOpacity(i2);
                }
                sparseBooleanArray.put(annotation2.id, true);
                z8 = false;
            }
        }
        if (z7) {
            if (this.offsetMixed) {
                this.offsetMixed = false;
                this.offsetLabel.setTextColor(-16777216);
            }
            annotationEditor.annotationMap.clear();
            annotationEditor.updateMenuState();
        }
        for (int i8 = 0; i8 < sparseBooleanArray.size(); i8++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i8));
        }
    }

    /**
     * Line spacing for TextLabel items. The preview path clamps to the range 0.5 to 5.0 before
     * updating the layout.
     */
    public final void applyScale(float f7, boolean z6, boolean z7) {
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        AnnotationEditor annotationEditor = this.editor;
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        int size = arrayList.size();
        boolean z8 = true;
        for (int i2 = 0; i2 < size; i2++) {
            Annotation2 annotation2 = (Annotation2) arrayList.get(i2);
            if (z7) {
                this.editor.changeAnnotationProperty(annotation2, 13, f7, z8, z6);
            } else {
                TextLabel textLabel = (TextLabel) annotation2;
                textLabel.lineSpacing = Math.max(0.5f, Math.min(f7, 5.0f));
                textLabel.updateLayout(true, false);
            }
            sparseBooleanArray.put(annotation2.id, true);
            z8 = false;
        }
        if (z7) {
            if (this.spacingMixed) {
                this.spacingMixed = false;
                this.spacingLabel.setTextColor(-16777216);
            }
            annotationEditor.annotationMap.clear();
            annotationEditor.updateMenuState();
        }
        for (int i7 = 0; i7 < sparseBooleanArray.size(); i7++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i7));
        }
        // A layout change can resize the items, so the popup is moved back to its anchor. A
        // failure from update is ignored.
        if (z7) {
            Point popupPosition = annotationEditor.getPopupPosition(this.contentView);
            int i8 = popupPosition.x;
            int i9 = popupPosition.y;
            PopupWindow popupWindow = this.popupWindow;
            try {
                popupWindow.update(i8, i9, popupWindow.getWidth(), popupWindow.getHeight());
            } catch (Exception unused) {
            }
            annotationEditor.updateEditBar();
        }
    }

    /**
     * Changes size by item type. PianoStaff items are skipped. Free text (kind 3) is sized through
     * its data scale. Kind 0 uses transform 4 and every other kind uses transform 0.
     */
    public final void applySize(int i2, boolean z6, boolean z7) {
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        AnnotationEditor annotationEditor = this.editor;
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        int size = arrayList.size();
        boolean z8 = true;
        for (int i7 = 0; i7 < size; i7++) {
            Annotation2 annotation2 = (Annotation2) arrayList.get(i7);
            if (annotation2 instanceof PianoStaff) {
                continue;
            }
            int i8 = annotation2.type;
            if (i8 == 3) {
                FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation) annotation2;
                AnnotationData annotationData = freeTextAnnotation.content;
                int i9 = annotationData.sourceType;
                // Free text in mode 2 adds 16 to the requested size, and that sum is then
                // multiplied by AppSettings.unitScale.
                int i10 = i9 == 2 ? 16 : 0;
                if (z7) {
                    int i11 = i2 + i10;
                    // For a drag (z6), the "before" state is the copy saved in
                    // onStartTrackingTouch. Otherwise a fresh copy is taken before the change.
                    Annotation2 copy2 = z6 ? (Annotation2) annotationEditor.annotationMap.get(freeTextAnnotation) : freeTextAnnotation.copy();
                    AnnotationData annotationData2 = freeTextAnnotation.content;
                    if (annotationData2.sourceType == 2) {
                        // Scale is size divided by the smaller side of the item, so size 20 on a
                        // 40x100 item gives 0.5.
                        annotationData2.setScale((i11 * AppSettings.unitScale) / Math.min(freeTextAnnotation.content.width, freeTextAnnotation.content.height));
                    } else {
                        annotationData2.setScale(i11 / Math.min(freeTextAnnotation.content.width, freeTextAnnotation.content.height));
                    }
                    freeTextAnnotation.updatePoints();
                    annotationEditor.recordEdit(copy2, freeTextAnnotation.copy(), z8);
                    annotationEditor.updateAnnotation(freeTextAnnotation);
                    for (int i12 = 0; i12 < annotationEditor.colorPalette.size; i12++) {
                        annotationEditor.invalidatePageAnnotations(annotationEditor.colorPalette.get(i12));
                    }
                } else if (i9 == 2) {
                    annotationData.setScale(((i2 + i10) * AppSettings.unitScale) / Math.min(freeTextAnnotation.content.width, freeTextAnnotation.content.height));
                    freeTextAnnotation.updatePoints();
                }
            } else {
                int i13 = i8 != 0 ? 0 : 4;
                if (z7) {
                    annotationEditor.changeAnnotationProperty(annotation2, i13, i2, z8, z6);
                } else if (annotationEditor.normalizeSize(annotation2, i13, i2)) {
                    AnnotationEditor.applyProperty(annotation2, i13, annotationEditor.propertyValue[0]);
                }
            }
            sparseBooleanArray.put(annotation2.id, true);
            z8 = false;
        }
        if (this.sizeMixed) {
            this.sizeMixed = false;
            this.sizeLabel.setTextColor(-16777216);
        }
        annotationEditor.updateMenuState();
        for (int i14 = 0; i14 < sparseBooleanArray.size(); i14++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i14));
        }
        if (z7) {
            Point popupPosition = annotationEditor.getPopupPosition(this.contentView);
            int i15 = popupPosition.x;
            int i16 = popupPosition.y;
            PopupWindow popupWindow = this.popupWindow;
            try {
                popupWindow.update(i15, i16, popupWindow.getWidth(), popupWindow.getHeight());
            } catch (Exception unused) {
            }
            annotationEditor.updateEditBar();
        }
    }

    /**
     * Compares each selected TextLabel with the first one. The flags show only the result for the
     * last item checked, and they stay unchanged when fewer than two items are selected.
     */
    public final void updateChangeFlags() {
        ArrayList arrayList = this.editor.selectedAnnotations;
        int size = arrayList.size();
        int i2 = 0;
        int i3 = 0;
        boolean z6 = true;
        for (int i7 = 0; i7 < size; i7++) {
            TextLabel textLabel = (TextLabel) arrayList.get(i7);
            if (z6) {
                i2 = textLabel.getStrokeWidthPx();
                i3 = textLabel.strokeColor;
                z6 = false;
            } else {
                this.strokeWidthMixed = i2 != textLabel.getStrokeWidthPx();
                this.strokeColorMixed = i3 != textLabel.strokeColor;
            }
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        AnnotationEditor annotationEditor = this.editor;
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        BeatCounter beatCounter = annotationEditor.colorPalette;
        if (arrayList.size() == 0) {
            return;
        }
        TintableImageButton tintableImageButton = this.alignLeftButton;
        TintableImageButton tintableImageButton2 = this.alignRightButton;
        if (view == tintableImageButton || view == this.alignCenterButton || view == tintableImageButton2) {
            if (this.alignmentMixed) {
                this.alignmentMixed = false;
                // Only buttons still tinted red (-65536), the mixed marker, are reset to black.
                if (tintableImageButton.getLastColor() == -65536) {
                    tintableImageButton.setTintColor(-16777216);
                }
                if (this.alignCenterButton.getLastColor() == -65536) {
                    this.alignCenterButton.setTintColor(-16777216);
                }
                if (tintableImageButton2.getLastColor() == -65536) {
                    tintableImageButton2.setTintColor(-16777216);
                }
            }
        }
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        if (view == tintableImageButton) {
            tintableImageButton.select();
            this.alignCenterButton.setToggled(false);
            tintableImageButton2.setToggled(false);
            int size = arrayList.size();
            boolean z6 = true;
            for (int i2 = 0; i2 < size; i2++) {
                Annotation2 annotation2 = (Annotation2) arrayList.get(i2);
                this.editor.changeAnnotationProperty(annotation2, 8, 0.0f, z6, false);
                sparseBooleanArray.put(annotation2.id, true);
                z6 = false;
            }
        } else if (view == this.alignCenterButton) {
            tintableImageButton.setToggled(false);
            this.alignCenterButton.select();
            tintableImageButton2.setToggled(false);
            int size2 = arrayList.size();
            boolean z7 = true;
            for (int i2 = 0; i2 < size2; i2++) {
                Annotation2 annotation22 = (Annotation2) arrayList.get(i2);
                this.editor.changeAnnotationProperty(annotation22, 8, 1.0f, z7, false);
                sparseBooleanArray.put(annotation22.id, true);
                z7 = false;
            }
        } else if (view == tintableImageButton2) {
            tintableImageButton.setToggled(false);
            this.alignCenterButton.setToggled(false);
            tintableImageButton2.select();
            int size3 = arrayList.size();
            boolean z8 = true;
            for (int i2 = 0; i2 < size3; i2++) {
                Annotation2 annotation23 = (Annotation2) arrayList.get(i2);
                this.editor.changeAnnotationProperty(annotation23, 8, 2.0f, z8, false);
                sparseBooleanArray.put(annotation23.id, true);
                z8 = false;
            }
        } else if (view == this.boldButton) {
            // When bold is mixed, the first click applies the first item's current state to all
            // items instead of toggling it.
            boolean isBold = ((TextLabel) arrayList.get(0)).typeface.isBold();
            boolean z9 = !isBold;
            if (this.boldMixed) {
                this.boldMixed = false;
                this.boldButton.setTintColor(-16777216);
            } else {
                isBold = z9;
            }
            this.boldButton.setToggled(isBold);
            int size4 = arrayList.size();
            boolean z10 = true;
            for (int i2 = 0; i2 < size4; i2++) {
                Annotation2 annotation24 = (Annotation2) arrayList.get(i2);
                TextLabel textLabel = (TextLabel) annotation24;
                // Font style changes are recorded only in annotation mode. Otherwise the ids are
                // still invalidated but no item changes.
                if (annotationEditor.annotationMode) {
                    int combineFlags = TextLabel.combineFlags(isBold, textLabel.typeface.isItalic());
                    Annotation2 copy2 = textLabel.copy();
                    textLabel.setFontStyle(combineFlags);
                    textLabel.updateLayout(true, false);
                    annotationEditor.recordEdit(copy2, textLabel.copy(), z10);
                    annotationEditor.updateAnnotation(textLabel);
                    for (int i7 = 0; i7 < beatCounter.size; i7++) {
                        annotationEditor.invalidatePageAnnotations(beatCounter.get(i7));
                    }
                }
                sparseBooleanArray.put(annotation24.id, true);
                z10 = false;
            }
        } else if (view == this.italicButton) {
            boolean isItalic = ((TextLabel) arrayList.get(0)).typeface.isItalic();
            boolean z11 = !isItalic;
            if (this.italicMixed) {
                this.italicMixed = false;
                this.italicButton.setTintColor(-16777216);
            } else {
                isItalic = z11;
            }
            this.italicButton.setToggled(isItalic);
            int size5 = arrayList.size();
            boolean z12 = true;
            for (int i2 = 0; i2 < size5; i2++) {
                Annotation2 annotation25 = (Annotation2) arrayList.get(i2);
                TextLabel textLabel2 = (TextLabel) annotation25;
                if (annotationEditor.annotationMode) {
                    int combineFlags2 = TextLabel.combineFlags(textLabel2.typeface.isBold(), isItalic);
                    Annotation2 copy22 = textLabel2.copy();
                    textLabel2.setFontStyle(combineFlags2);
                    textLabel2.updateLayout(true, false);
                    annotationEditor.recordEdit(copy22, textLabel2.copy(), z12);
                    annotationEditor.updateAnnotation(textLabel2);
                    for (int i7 = 0; i7 < beatCounter.size; i7++) {
                        annotationEditor.invalidatePageAnnotations(beatCounter.get(i7));
                    }
                }
                sparseBooleanArray.put(annotation25.id, true);
                z12 = false;
            }
        }
        annotationEditor.updateMenuState();
        for (int i9 = 0; i9 < sparseBooleanArray.size(); i9++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i9));
        }
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean z6) {
        AnnotationEditor annotationEditor = this.editor;
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        if (compoundButton == this.secondPropertyCheckBox) {
            int size = arrayList.size();
            boolean z7 = true;
            for (int i2 = 0; i2 < size; i2++) {
                Annotation2 annotation2 = (Annotation2) arrayList.get(i2);
                this.editor.changeAnnotationProperty(annotation2, 9, z6 ? 1.0f : 0.0f, z7, false);
                sparseBooleanArray.put(annotation2.id, true);
                z7 = false;
            }
            if (this.secondPropertyMixed) {
                this.secondPropertyMixed = false;
                this.secondPropertyCheckBox.setTextColor(-16777216);
            }
        } else if (compoundButton == this.propertyCheckBox) {
            int size2 = arrayList.size();
            boolean z8 = true;
            for (int i2 = 0; i2 < size2; i2++) {
                Annotation2 annotation22 = (Annotation2) arrayList.get(i2);
                this.editor.changeAnnotationProperty(annotation22, 5, z6 ? 1.0f : 0.0f, z8, false);
                sparseBooleanArray.put(annotation22.id, true);
                z8 = false;
            }
            if (this.propertyMixed) {
                this.propertyMixed = false;
                this.propertyCheckBox.setTextColor(-16777216);
            }
        } else if (compoundButton == this.modeCheckBox) {
            int size3 = arrayList.size();
            boolean z9 = true;
            for (int i2 = 0; i2 < size3; i2++) {
                Annotation2 annotation23 = (Annotation2) arrayList.get(i2);
                int i7 = annotation23.type;
                if (i7 == 1) {
                    annotationEditor.setShapeStyle(annotation23, z6, 1, z9);
                } else if (i7 == 2) {
                    annotationEditor.setShapeStyle(annotation23, z6, annotation23.drawMode == 2 ? 1 : 0, z9);
                } else if (i7 == 6 && annotation23.drawMode == 0) {
                    this.editor.changeAnnotationProperty(annotation23, 11, z6 ? 1.0f : 0.0f, z9, false);
                } else if (i7 == 6 && annotation23.drawMode == 1) {
                    this.editor.changeAnnotationProperty(annotation23, 14, z6 ? 1.0f : 0.0f, z9, false);
                }
                sparseBooleanArray.put(annotation23.id, true);
                z9 = false;
            }
            if (this.modeMixed) {
                this.modeMixed = false;
                this.modeCheckBox.setTextColor(-16777216);
            }
        }
        annotationEditor.updateMenuState();
        for (int i8 = 0; i8 < sparseBooleanArray.size(); i8++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i8));
        }
    }
}
