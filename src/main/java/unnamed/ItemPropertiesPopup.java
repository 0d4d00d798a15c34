/*
 * Applies changes from the controls of an annotation properties popup to the items in
 * editor.selectedAnnotations. Seek bars, check boxes, the option spinner, the alignment and font
 * style buttons and the color swatches all lead into AnnotationEditor. Committed changes go
 * through changeAnnotationProperty or recordEdit with a numeric property code, while a drag
 * previews by writing fields on the items directly. A drag runs onStartTrackingTouch, which in
 * annotation mode snapshots the items into annotationMap and mutes the paired edit field, then
 * onProgressChanged previews, then onStopTrackingTouch commits with useOriginal set, which
 * applySize uses to read the before state from that snapshot. Every handler gathers the pages it
 * touched in a SparseBooleanArray and invalidates each of them once at the end, and the *Mixed
 * flags are cleared, with their control's color reset, by the first change to that control.
 */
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
 * Each callback tells controls apart by comparing the incoming view, seek bar or button by
 * reference with the fields below, so those fields must hold the same instances that this listener
 * is attached to.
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
    /**
     * The integer seek bars map progress p to the value p + 1, so progress 0 means 1 and the
     * applied value is never below 1; spacingSeekBar instead maps p to p / 20 + 0.5.
     */
    public SeekBar sizeSeekBar;
    public SeekBar offsetSeekBar;
    public SeekBar strokeWidthSeekBar;
    public SeekBar marginSeekBar;
    public SeekBar spacingSeekBar;
    public NumericEditText sizeEdit;
    public NumericEditText offsetEdit;
    public NumericEditText strokeWidthEdit;
    public NumericEditText marginEdit;
    /**
     * Holds fractional line spacing, so it is a FloatEditText; for example, progress 10 is shown
     * as 1.0.
     */
    public FloatEditText spacingEdit;
    /**
     * The three swatches are handled in onTouch, where releasing one opens a color picker seeded
     * from the first selected item.
     */
    public ImageView colorView;
    public ImageView backgroundColorView;
    public ImageView strokeColorView;
    /**
     * propertyCheckBox sends property code 5 and secondPropertyCheckBox sends code 9, each as 1.0
     * when checked and 0.0 when not.
     */
    public CheckBox propertyCheckBox;
    public CheckBox secondPropertyCheckBox;
    /**
     * The selected position is sent as property code 10; reselect tracking is switched off once a
     * mixed option has been resolved.
     */
    public ReselectSpinner optionSpinner;
    /**
     * Every handler reads the selection, the annotation mode flag and annotationMap from here, so
     * this must be assigned before any control can fire a callback.
     */
    public AnnotationEditor editor;
    /**
     * How its state is applied depends on each item's type and drawMode, as laid out in
     * onCheckedChanged.
     */
    public CheckBox modeCheckBox;
    /**
     * Left, center and right send the alignment values 0, 1 and 2 under property code 8; after a
     * click the chosen button is select()ed and the other two are untoggled.
     */
    public TintableImageButton alignLeftButton;
    public TintableImageButton alignCenterButton;
    public TintableImageButton alignRightButton;
    /**
     * A click on either style button takes the first selected item's style as its basis and, in
     * annotation mode, applies the result to every selected TextLabel.
     */
    public TintableImageButton boldButton;
    public TintableImageButton italicButton;

    /**
     * Only forwards context and layoutRes to PopupBase; the control fields and editor are not set
     * here and must be assigned before the listeners run.
     */
    public ItemPropertiesPopup(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    /**
     * Sends the chosen spinner position as property code 10 to every selected item. newEntry is
     * true only on the first call and false for each later item of the same selection, the same
     * pattern used throughout this class.
     */
    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // Keys are pages, so each page is invalidated once even when several selected items
        // share it.
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        AnnotationEditor annotationEditor = this.editor;
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        int size = arrayList.size();
        boolean newEntry = true;
        for (int i = 0; i < size; i++) {
            Annotation2 annotation2 = (Annotation2) arrayList.get(i);
            this.editor.changeAnnotationProperty(annotation2, 10, position, newEntry, false);
            sparseBooleanArray.put(annotation2.page, true);
            newEntry = false;
        }
        // Once any position is chosen the option is no longer mixed, so the flag, the label color
        // and reselect tracking are reset together.
        if (this.optionMixed) {
            this.optionMixed = false;
            this.optionLabel.setTextColor(-16777216);
            this.optionSpinner.setTrackReselect(false);
        }
        annotationEditor.updateMenuState();
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i));
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView adapterView) {
    }

    /**
     * Only user drags are handled; progress changes with fromUser false are ignored, so values
     * written into the seek bars by code are not applied back to the items. Each branch previews
     * with commit false and useOriginal true, then mirrors the value into the paired edit field.
     */
    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (seekBar == this.sizeSeekBar) {
                int value = progress + 1;
                applySize(value, true, false);
                this.sizeEdit.setValue(value);
            } else if (seekBar == this.offsetSeekBar) {
                int value = progress + 1;
                applyOffset(value, true, false);
                this.offsetEdit.setValue(value);
            } else if (seekBar == this.strokeWidthSeekBar) {
                int value = progress + 1;
                // The stroke width bar drives applyIndent, which sets TextLabel stroke width.
                applyIndent(value, true, false);
                this.strokeWidthEdit.setValue(value);
            } else if (seekBar == this.marginSeekBar) {
                int value = progress + 1;
                applyMargin(value, true, false);
                this.marginEdit.setValue(value);
            } else if (seekBar == this.spacingSeekBar) {
                // Spacing moves in steps of 0.05: progress 0 gives 0.5, 10 gives 1.0 and 90 gives
                // 5.0, which is the upper clamp used by applyScale's preview.
                float spacing = (progress / 20.0f) + 0.5f;
                applyScale(spacing, true, false);
                this.spacingEdit.setValue(spacing);
            }
        }
    }

    /**
     * Runs before the first onProgressChanged of a drag. In annotation mode it fills annotationMap
     * with a copy of each selected item, keyed by the item itself, as the before state for the
     * commit that onStopTrackingTouch makes with useOriginal true.
     */
    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
        AnnotationEditor annotationEditor = this.editor;
        HashMap hashMap = annotationEditor.annotationMap;
        if (annotationEditor.annotationMode) {
            // Cleared first so that copies from an earlier drag or selection are not kept for
            // items that are no longer selected.
            hashMap.clear();
            ArrayList arrayList = annotationEditor.selectedAnnotations;
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                Annotation2 next = (Annotation2) arrayList.get(i);
                hashMap.put(next, next.copy());
            }
        }
        // The paired edit field's callback stays off for the whole drag while onProgressChanged
        // writes into it; onStopTrackingTouch turns it back on.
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

    /**
     * Commits the final position once, with useOriginal and commit both true. Only this call
     * reaches changeAnnotationProperty or recordEdit; the progress steps before it only previewed.
     */
    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == this.sizeSeekBar) {
            // getProgress() + 1 repeats the mapping from onProgressChanged, so the committed value
            // matches the last preview.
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
            // Unlike the integer bars, the spacing edit is written again here before its callback
            // is re-enabled.
            this.spacingEdit.setValue(progress);
            this.spacingEdit.setEnableCallback(true);
        }
    }

    /**
     * Opens a color picker when a swatch is released. With nothing selected it returns false
     * without acting; otherwise it consumes every event but acts only on action 1
     * (MotionEvent.ACTION_UP).
     */
    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean allowAlpha;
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
                int i = 0;
                while (true) {
                    if (i < size) {
                        Annotation2 next = (Annotation2) arrayList.get(i);
                        i++;
                        // The cast to FreeTextAnnotation is reached only after type 3 has been
                        // confirmed, because || short-circuits.
                        if (next.type != 3 || ((FreeTextAnnotation) next).content.sourceType == 2) {
                            allowAlpha = false;
                            break;
                        }
                    } else {
                        allowAlpha = true;
                        break;
                    }
                }
                // The picker starts from the first item's stroke color with its alpha forced to
                // 255, so a translucent color is shown opaque; both that opaque value and the
                // original color go to ColorPickListener with the last argument 0.
                int color = ((Annotation2) arrayList.get(0)).getStrokeColor();
                int argb = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
                ColorPickerBuilder picker = ColorPickerFactory.create();
                picker.initialColor = argb;
                picker.showPreview = false;
                picker.showAlpha = allowAlpha;
                picker.listener = new ColorPickListener(this, argb, color, 0);
                // This picker uses fillPalette and Settings.customFills as presets, while the
                // background picker uses colorPalette and Settings.customColors.
                picker.setPresets(ColorAttrs.fillPalette, Settings.customFills.toArray());
                picker.cancelText = sheetsApplication.activity.getString(R.string.cancelText);
                picker.show(sheetsApplication.activity);
            } else if (view != this.backgroundColorView) {
                if (view == this.strokeColorView) {
                    // Assumes the first selected item is a TextLabel. Its stroke color is passed
                    // without forcing it opaque, and showAlpha is not set for this picker.
                    int strokeColor = ((TextLabel) arrayList.get(0)).strokeColor;
                    ColorPickerBuilder picker = ColorPickerFactory.create();
                    picker.initialColor = strokeColor;
                    picker.showPreview = false;
                    picker.listener = new ColorChangeListener(strokeColor, 2, this);
                    picker.setPresets(ColorAttrs.fillPalette, Settings.customFills.toArray());
                    picker.cancelText = sheetsApplication.activity.getString(R.string.cancelText);
                    picker.show(sheetsApplication.activity);
                }
            } else {
                // The background picker always offers alpha and passes the opaque initial value
                // and the original fill color to ColorPickListener with the last argument 1.
                int backgroundColor = ((Annotation2) arrayList.get(0)).getFillColor();
                int argb = Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
                ColorPickerBuilder picker = ColorPickerFactory.create();
                picker.initialColor = argb;
                picker.showPreview = false;
                picker.showAlpha = true;
                picker.listener = new ColorPickListener(this, argb, backgroundColor, 1);
                picker.setPresets(ColorAttrs.colorPalette, Settings.customColors.toArray());
                picker.cancelText = sheetsApplication.activity.getString(R.string.cancelText);
                picker.show(sheetsApplication.activity);
            }
        }
        return true;
    }

    /**
     * Sets stroke width on each selected item. If commit is true it records a transform (type 7);
     * otherwise it sets TextLabel widths directly for live preview.
     */
    public final void applyIndent(int value, boolean useOriginal, boolean commit) {
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        AnnotationEditor annotationEditor = this.editor;
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        int size = arrayList.size();
        boolean newEntry = true;
        for (int i = 0; i < size; i++) {
            Annotation2 annotation2 = (Annotation2) arrayList.get(i);
            if (commit) {
                this.editor.changeAnnotationProperty(annotation2, 7, value, newEntry, useOriginal);
            } else {
                // Preview assumes every selected item is a TextLabel, and updatePoints follows
                // each width change so the item's geometry matches the new width.
                TextLabel textLabel = (TextLabel) annotation2;
                textLabel.setStrokeWidth(value);
                annotation2.updatePoints();
            }
            sparseBooleanArray.put(annotation2.page, true);
            newEntry = false;
        }
        // The flags are recomputed from the items only while the width is mixed; the shared stroke
        // label is reset only once neither width nor color is mixed.
        if (this.strokeWidthMixed) {
            updateChangeFlags();
            if (!this.strokeColorMixed && !this.strokeWidthMixed) {
                this.strokeLabel.setTextColor(-16777216);
            }
        }
        // Unlike applyMargin, applyOffset and applyScale, this refreshes the menu state on
        // previews as well as on commits.
        annotationEditor.updateMenuState();
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i));
        }
    }

    /**
     * Commits send property code 12 through changeAnnotationProperty, while previews write
     * LineShape.margin directly and assume every item is a LineShape. A commit also clears the
     * mixed flag, empties annotationMap so the drag snapshot is dropped, and refreshes the menu;
     * previews skip all three.
     */
    public final void applyMargin(int value, boolean useOriginal, boolean commit) {
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        AnnotationEditor annotationEditor = this.editor;
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        int size = arrayList.size();
        boolean newEntry = true;
        for (int i = 0; i < size; i++) {
            Annotation2 annotation2 = (Annotation2) arrayList.get(i);
            if (commit) {
                this.editor.changeAnnotationProperty(annotation2, 12, value, newEntry, useOriginal);
            } else {
                LineShape lineShape = (LineShape) annotation2;
                float scale = lineShape.scale;
                // The stored margin is value / scale, so 10 at scale 2 stores 5; a scale of 0
                // stores the value unchanged instead of dividing by zero.
                if (scale != 0.0f) {
                    lineShape.margin = value / scale;
                } else {
                    lineShape.margin = value;
                }
                annotation2.updatePoints();
            }
            sparseBooleanArray.put(annotation2.page, true);
            newEntry = false;
        }
        if (commit) {
            if (this.marginMixed) {
                this.marginMixed = false;
                this.marginLabel.setTextColor(-16777216);
            }
            annotationEditor.annotationMap.clear();
            annotationEditor.updateMenuState();
        }
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i));
        }
    }

    /**
     * Only items whose supportsOffset() is true are changed, through property code 3 on commit or
     * setOpacity on preview. Other items are skipped entirely, including their pages, and newEntry
     * stays true until the first supporting item. If no item supports it, a commit still clears
     * the flag and annotationMap.
     */
    public final void applyOffset(int value, boolean useOriginal, boolean commit) {
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        AnnotationEditor annotationEditor = this.editor;
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        int size = arrayList.size();
        boolean newEntry = true;
        for (int i = 0; i < size; i++) {
            Annotation2 annotation2 = (Annotation2) arrayList.get(i);
            if (annotation2.supportsOffset()) {
                if (commit) {
                    this.editor.changeAnnotationProperty(annotation2, 3, value, newEntry, useOriginal);
                } else {
                    annotation2.setOpacity(value);
                }
                sparseBooleanArray.put(annotation2.page, true);
                newEntry = false;
            }
        }
        if (commit) {
            if (this.offsetMixed) {
                this.offsetMixed = false;
                this.offsetLabel.setTextColor(-16777216);
            }
            annotationEditor.annotationMap.clear();
            annotationEditor.updateMenuState();
        }
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i));
        }
    }

    /**
     * Commits send property code 13. Previews clamp each TextLabel's lineSpacing to [0.5, 5.0] and
     * relayout it.
     */
    public final void applyScale(float value, boolean useOriginal, boolean commit) {
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        AnnotationEditor annotationEditor = this.editor;
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        int size = arrayList.size();
        boolean newEntry = true;
        for (int i = 0; i < size; i++) {
            Annotation2 annotation2 = (Annotation2) arrayList.get(i);
            if (commit) {
                this.editor.changeAnnotationProperty(annotation2, 13, value, newEntry, useOriginal);
            } else {
                TextLabel textLabel = (TextLabel) annotation2;
                // For example, 6.2 is previewed as 5.0 and 0.3 as 0.5.
                textLabel.lineSpacing = Math.max(0.5f, Math.min(value, 5.0f));
                textLabel.updateLayout(true, false);
            }
            sparseBooleanArray.put(annotation2.page, true);
            newEntry = false;
        }
        if (commit) {
            if (this.spacingMixed) {
                this.spacingMixed = false;
                this.spacingLabel.setTextColor(-16777216);
            }
            annotationEditor.annotationMap.clear();
            annotationEditor.updateMenuState();
        }
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i));
        }
        // After a commit the popup is moved to the position getPopupPosition now gives for its
        // content view, keeping its width and height. Any exception from PopupWindow.update is
        // ignored, and the edit bar is then refreshed.
        if (commit) {
            Point popupPosition = annotationEditor.getPopupPosition(this.contentView);
            int x = popupPosition.x;
            int y = popupPosition.y;
            PopupWindow popupWindow = this.popupWindow;
            try {
                popupWindow.update(x, y, popupWindow.getWidth(), popupWindow.getHeight());
            } catch (Exception unused) {
            }
            annotationEditor.updateEditBar();
        }
    }

    /**
     * PianoStaff items are skipped. Free text (type 3) is resized by rescaling its content, and
     * other types go through a property code. sizeMixed is cleared and the menu refreshed on every
     * call, previews included, and a commit also moves the popup as in applyScale.
     */
    public final void applySize(int value, boolean useOriginal, boolean commit) {
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        AnnotationEditor annotationEditor = this.editor;
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        int size = arrayList.size();
        boolean newEntry = true;
        for (int i = 0; i < size; i++) {
            Annotation2 annotation2 = (Annotation2) arrayList.get(i);
            if (annotation2 instanceof PianoStaff) {
                continue;
            }
            int type = annotation2.type;
            if (type == 3) {
                FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation) annotation2;
                AnnotationData annotationData = freeTextAnnotation.content;
                int sourceType = annotationData.sourceType;
                // Content with sourceType 2 gets 16 added to the requested size and is multiplied
                // by AppSettings.unitScale. For example, value 20 gives textSize 36 for sourceType
                // 2 and 20 otherwise. The scale is that size divided by the smaller of the
                // content's width and height.
                int extra = sourceType == 2 ? 16 : 0;
                if (commit) {
                    int textSize = value + extra;
                    // For a drag (useOriginal), the "before" state is the copy saved in
                    // onStartTrackingTouch. Otherwise a fresh copy is taken before the change.
                    Annotation2 previous = useOriginal ? (Annotation2) annotationEditor.annotationMap.get(freeTextAnnotation) : freeTextAnnotation.copy();
                    AnnotationData annotationData2 = freeTextAnnotation.content;
                    if (annotationData2.sourceType == 2) {
                        annotationData2.setScale((textSize * AppSettings.unitScale) / Math.min(freeTextAnnotation.content.width, freeTextAnnotation.content.height));
                    } else {
                        annotationData2.setScale(textSize / Math.min(freeTextAnnotation.content.width, freeTextAnnotation.content.height));
                    }
                    freeTextAnnotation.updatePoints();
                    // The edit is recorded from the before copy to a fresh after copy. Then every
                    // page listed in annotationEditor.colorPalette is invalidated, in addition to
                    // the item's own page collected below.
                    annotationEditor.recordEdit(previous, freeTextAnnotation.copy(), newEntry);
                    annotationEditor.updateAnnotation(freeTextAnnotation);
                    for (int j = 0; j < annotationEditor.colorPalette.size; j++) {
                        annotationEditor.invalidatePageAnnotations(annotationEditor.colorPalette.get(j));
                    }
                } else if (sourceType == 2) {
                    annotationData.setScale(((value + extra) * AppSettings.unitScale) / Math.min(freeTextAnnotation.content.width, freeTextAnnotation.content.height));
                    freeTextAnnotation.updatePoints();
                }
            } else {
                // Type 0 uses property code 4 and every other type uses code 0.
                int property = type != 0 ? 0 : 4;
                if (commit) {
                    annotationEditor.changeAnnotationProperty(annotation2, property, value, newEntry, useOriginal);
                } else if (annotationEditor.normalizeSize(annotation2, property, value)) {
                    AnnotationEditor.applyProperty(annotation2, property, annotationEditor.pointBuffer[0]);
                }
            }
            sparseBooleanArray.put(annotation2.page, true);
            newEntry = false;
        }
        if (this.sizeMixed) {
            this.sizeMixed = false;
            this.sizeLabel.setTextColor(-16777216);
        }
        annotationEditor.updateMenuState();
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i));
        }
        // This does the same popup move and edit bar refresh as a committed applyScale.
        if (commit) {
            Point popupPosition = annotationEditor.getPopupPosition(this.contentView);
            int x = popupPosition.x;
            int y = popupPosition.y;
            PopupWindow popupWindow = this.popupWindow;
            try {
                popupWindow.update(x, y, popupWindow.getWidth(), popupWindow.getHeight());
            } catch (Exception unused) {
            }
            annotationEditor.updateEditBar();
        }
    }

    /**
     * Each later selected item's getStrokeWidthPx() and strokeColor are compared with the first
     * item's, and both flags are assigned from those comparisons. Every item is cast to TextLabel,
     * and with zero or one selected item neither flag is assigned.
     */
    public final void updateChangeFlags() {
        ArrayList arrayList = this.editor.selectedAnnotations;
        int size = arrayList.size();
        int firstWidth = 0;
        int firstColor = 0;
        boolean first = true;
        for (int i = 0; i < size; i++) {
            TextLabel textLabel = (TextLabel) arrayList.get(i);
            if (first) {
                firstWidth = textLabel.getStrokeWidthPx();
                firstColor = textLabel.strokeColor;
                first = false;
            } else {
                this.strokeWidthMixed = firstWidth != textLabel.getStrokeWidthPx();
                this.strokeColorMixed = firstColor != textLabel.strokeColor;
            }
        }
    }

    /**
     * Handles the alignment and bold and italic buttons, returning at once when nothing is
     * selected. For any other view nothing is changed, but updateMenuState still runs.
     */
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
        // Any alignment click resolves a mixed alignment: each alignment button whose last tint is
        // -65536 is retinted to -16777216, the same value used to reset the mixed controls
        // elsewhere in this class.
        if (view == tintableImageButton || view == this.alignCenterButton || view == tintableImageButton2) {
            if (this.alignmentMixed) {
                this.alignmentMixed = false;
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
            boolean newEntry = true;
            for (int i = 0; i < size; i++) {
                Annotation2 annotation2 = (Annotation2) arrayList.get(i);
                this.editor.changeAnnotationProperty(annotation2, 8, 0.0f, newEntry, false);
                sparseBooleanArray.put(annotation2.page, true);
                newEntry = false;
            }
        } else if (view == this.alignCenterButton) {
            tintableImageButton.setToggled(false);
            this.alignCenterButton.select();
            tintableImageButton2.setToggled(false);
            int size = arrayList.size();
            boolean newEntry = true;
            for (int i = 0; i < size; i++) {
                Annotation2 annotation = (Annotation2) arrayList.get(i);
                this.editor.changeAnnotationProperty(annotation, 8, 1.0f, newEntry, false);
                sparseBooleanArray.put(annotation.page, true);
                newEntry = false;
            }
        } else if (view == tintableImageButton2) {
            tintableImageButton.setToggled(false);
            this.alignCenterButton.setToggled(false);
            tintableImageButton2.select();
            int size = arrayList.size();
            boolean newEntry = true;
            for (int i = 0; i < size; i++) {
                Annotation2 annotation = (Annotation2) arrayList.get(i);
                this.editor.changeAnnotationProperty(annotation, 8, 2.0f, newEntry, false);
                sparseBooleanArray.put(annotation.page, true);
                newEntry = false;
            }
        } else if (view == this.boldButton) {
            // The target style comes from the first item. If bold was mixed, that item's current
            // boldness is applied to all and the button tint is reset; otherwise it is flipped.
            // For example, if the first item is bold and bold is not mixed, every item becomes
            // non-bold; if bold is mixed, every item becomes bold.
            boolean isBold = ((TextLabel) arrayList.get(0)).typeface.isBold();
            boolean toggled = !isBold;
            if (this.boldMixed) {
                this.boldMixed = false;
                this.boldButton.setTintColor(-16777216);
            } else {
                isBold = toggled;
            }
            this.boldButton.setToggled(isBold);
            int size = arrayList.size();
            boolean newEntry = true;
            for (int i = 0; i < size; i++) {
                Annotation2 annotation = (Annotation2) arrayList.get(i);
                TextLabel textLabel = (TextLabel) annotation;
                // Font style changes are recorded only in annotation mode. Otherwise the pages are
                // still invalidated but no item changes.
                if (annotationEditor.annotationMode) {
                    // combineFlags pairs the new bold value with each item's own italic state, so
                    // italic is kept item by item.
                    int combineFlags = TextLabel.combineFlags(isBold, textLabel.typeface.isItalic());
                    Annotation2 previous = textLabel.copy();
                    textLabel.setFontStyle(combineFlags);
                    textLabel.updateLayout(true, false);
                    annotationEditor.recordEdit(previous, textLabel.copy(), newEntry);
                    annotationEditor.updateAnnotation(textLabel);
                    // After each recorded edit, every page listed in colorPalette, held here as
                    // beatCounter, is invalidated besides the item's own page.
                    for (int j = 0; j < beatCounter.size; j++) {
                        annotationEditor.invalidatePageAnnotations(beatCounter.get(j));
                    }
                }
                sparseBooleanArray.put(annotation.page, true);
                newEntry = false;
            }
        } else if (view == this.italicButton) {
            // This mirrors the bold branch: the first item's italic state is kept when italic is
            // mixed and flipped otherwise, and combineFlags keeps each item's own bold state.
            boolean isItalic = ((TextLabel) arrayList.get(0)).typeface.isItalic();
            boolean toggled = !isItalic;
            if (this.italicMixed) {
                this.italicMixed = false;
                this.italicButton.setTintColor(-16777216);
            } else {
                isItalic = toggled;
            }
            this.italicButton.setToggled(isItalic);
            int size = arrayList.size();
            boolean newEntry = true;
            for (int i = 0; i < size; i++) {
                Annotation2 annotation = (Annotation2) arrayList.get(i);
                TextLabel textLabel = (TextLabel) annotation;
                if (annotationEditor.annotationMode) {
                    int combineFlags = TextLabel.combineFlags(textLabel.typeface.isBold(), isItalic);
                    Annotation2 previous = textLabel.copy();
                    textLabel.setFontStyle(combineFlags);
                    textLabel.updateLayout(true, false);
                    annotationEditor.recordEdit(previous, textLabel.copy(), newEntry);
                    annotationEditor.updateAnnotation(textLabel);
                    for (int j = 0; j < beatCounter.size; j++) {
                        annotationEditor.invalidatePageAnnotations(beatCounter.get(j));
                    }
                }
                sparseBooleanArray.put(annotation.page, true);
                newEntry = false;
            }
        }
        annotationEditor.updateMenuState();
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i));
        }
    }

    /**
     * Applies a check box change to every selected item and then clears that box's mixed flag and
     * text color. Both property boxes send 1.0 or 0.0, as codes 9 and 5, while the mode box
     * branches by item type.
     */
    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AnnotationEditor annotationEditor = this.editor;
        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        ArrayList arrayList = annotationEditor.selectedAnnotations;
        if (compoundButton == this.secondPropertyCheckBox) {
            int size = arrayList.size();
            boolean newEntry = true;
            for (int i = 0; i < size; i++) {
                Annotation2 annotation2 = (Annotation2) arrayList.get(i);
                this.editor.changeAnnotationProperty(annotation2, 9, isChecked ? 1.0f : 0.0f, newEntry, false);
                sparseBooleanArray.put(annotation2.page, true);
                newEntry = false;
            }
            if (this.secondPropertyMixed) {
                this.secondPropertyMixed = false;
                this.secondPropertyCheckBox.setTextColor(-16777216);
            }
        } else if (compoundButton == this.propertyCheckBox) {
            int size = arrayList.size();
            boolean newEntry = true;
            for (int i = 0; i < size; i++) {
                Annotation2 annotation = (Annotation2) arrayList.get(i);
                this.editor.changeAnnotationProperty(annotation, 5, isChecked ? 1.0f : 0.0f, newEntry, false);
                sparseBooleanArray.put(annotation.page, true);
                newEntry = false;
            }
            if (this.propertyMixed) {
                this.propertyMixed = false;
                this.propertyCheckBox.setTextColor(-16777216);
            }
        } else if (compoundButton == this.modeCheckBox) {
            int size = arrayList.size();
            boolean newEntry = true;
            for (int i = 0; i < size; i++) {
                Annotation2 annotation = (Annotation2) arrayList.get(i);
                // Type 1 always passes the style argument 1 to setShapeStyle, and type 2 passes 1
                // only when drawMode is 2. Type 6 sends code 11 for drawMode 0 and code 14 for
                // drawMode 1. Any other item is left unchanged, yet its page is still marked and
                // newEntry still turns false.
                int type = annotation.type;
                if (type == 1) {
                    annotationEditor.setShapeStyle(annotation, isChecked, 1, newEntry);
                } else if (type == 2) {
                    annotationEditor.setShapeStyle(annotation, isChecked, annotation.drawMode == 2 ? 1 : 0, newEntry);
                } else if (type == 6 && annotation.drawMode == 0) {
                    this.editor.changeAnnotationProperty(annotation, 11, isChecked ? 1.0f : 0.0f, newEntry, false);
                } else if (type == 6 && annotation.drawMode == 1) {
                    this.editor.changeAnnotationProperty(annotation, 14, isChecked ? 1.0f : 0.0f, newEntry, false);
                }
                sparseBooleanArray.put(annotation.page, true);
                newEntry = false;
            }
            if (this.modeMixed) {
                this.modeMixed = false;
                this.modeCheckBox.setTextColor(-16777216);
            }
        }
        // The menu refresh and the redraw run for any compound button, even one that matched no
        // branch.
        annotationEditor.updateMenuState();
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            annotationEditor.invalidatePageAnnotations(sparseBooleanArray.keyAt(i));
        }
    }
}
