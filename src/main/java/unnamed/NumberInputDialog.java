/*
 * A dialog for choosing an integer in [minValue, maxValue] through a slider, a text field and
 * minus and plus buttons. currentValue is the single source of truth: the slider shows
 * currentValue - minValue, and the text shows currentValue + valueOffset, scaled by valueScale and
 * formatted with valueFormat when the scale is not 1. Each input path updates the other two, with
 * updatingText set while text is written from code so afterTextChanged does not react to it. A
 * live ValueChangeListener is told of typed changes and finished drags and gets initialValue back
 * on cancel. Confirming passes currentValue and the anchor view to the NumberSetListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.quabevel.mobilesheetsfree.R;

public class NumberInputDialog extends BaseDialog implements SeekBar.OnSeekBarChangeListener, TextWatcher {
    public final View anchorView;
    public final NumberSetListener dialogCallback;
    public final String dialogTitle;
    public final int initialValue;

    /**
     * Lower bound of currentValue; the slider's zero position.
     */
    public final int minValue;

    /**
     * Upper bound of currentValue; the slider's maximum is maxValue - minValue.
     */
    public final int maxValue;

    public ValueChangeListener valueListener = null;

    public SeekBar slider = null;

    public EditText valueEdit = null;

    public ImageButton minusButton = null;

    public ImageButton plusButton = null;

    /**
     * The chosen value without valueOffset or scale; the value reported to both listeners.
     */
    public int currentValue = 0;

    /**
     * True while code writes the text field, so afterTextChanged ignores that change.
     */
    public boolean updatingText = false;

    /**
     * Display multiplier; at exactly 1 the text is a plain integer, otherwise it is formatted with
     * valueFormat.
     */
    public float valueScale = 1.0f;

    public String valueFormat = "%.2f";

    public boolean smallScreen = false;

    /**
     * Added to currentValue for display and taken away again when typed text is parsed.
     */
    public int valueOffset = 0;

    @Override
    public final void afterTextChanged(Editable value) {
        // Example with min 10, max 20, offset 0 and scale 0.5: typing "7.5" gives 7.5 / 0.5 +
        // 0.0001, which truncates to 15. That is inside the range, so the slider position is 5 and
        // the value is 15. Empty or unparsable text leaves offset at 0, which resets the value to
        // minValue.
        if (!this.updatingText) {
            int offset = 0;
            if (value.length() > 0) {
                try {
                    if (this.valueScale == 1.0f) {
                        offset = Integer.parseInt(value.toString()) - this.valueOffset;
                    } else {
                        // A comma is read as a decimal point, so "7,5" parses the same as "7.5".
                        float floatVal = Float.parseFloat(value.toString().replace(',', '.'));
                        // Nudge away from zero so float error does not truncate to the next lower step
                        if (floatVal < 0.0f) {
                            floatVal = floatVal / this.valueScale - 1.0E-4f;
                        } else {
                            floatVal = floatVal / this.valueScale + 1.0E-4f;
                        }
                        offset = ((int) floatVal) - this.valueOffset;
                    }
                    int min = this.minValue;
                    if (offset < min) {
                        offset = min;
                    } else {
                        int max = this.maxValue;
                        if (offset > max) {
                            offset = max;
                        }
                    }
                    // Converts the clamped value into a slider position relative to minValue; val below
                    // adds minValue back.
                    offset -= min;
                } catch (Exception e) {
                }
            }
            int val = this.minValue + offset;
            // The listener hears only real changes; the slider is moved even when the value is
            // unchanged.
            if (val != this.currentValue) {
                this.currentValue = val;
                ValueChangeListener valueChangeListener = this.valueListener;
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChanged(val);
                }
            }
            ProgressBar progressBar = this.slider;
            if (progressBar != null) {
                progressBar.setProgress(offset);
            }
        }
    }

    /**
     * Called when a slider drag ends; onProgressChanged itself never notifies the listener.
     */
    public final void notifyCurrentValue() {
        ValueChangeListener valueChangeListener = this.valueListener;
        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(this.currentValue);
        }
    }

    @Override
    public final void onCancel() {
        ValueChangeListener valueChangeListener = this.valueListener;
        if (valueChangeListener != null) {
            // Reverting to initialValue undoes any live preview made through the listener.
            valueChangeListener.onValueChanged(this.initialValue);
        }
    }

    @Override
    public final void onDialogShown() {
        // Only large screens focus the field and select its text when shown; small screens select
        // it in bindViews instead.
        if (!this.smallScreen) {
            this.valueEdit.requestFocus();
            EditText editText = this.valueEdit;
            editText.setSelection(editText.length());
            this.valueEdit.selectAll();
        }
    }

    @Override
    public void onConfirm() {
        NumberSetListener numberSetListener = this.dialogCallback;
        if (numberSetListener != null) {
            numberSetListener.onNumberSet(this.anchorView, this.currentValue);
        }
    }

    @Override
    public final void configureDialog(AlertDialogInstance dialog) {
        // Dismissal is handled by ActionCallback with code 13.
        dialog.setOnDismissListener(new ActionCallback(this, 13));
    }

    @Override
    public final boolean hasExtraButton() {
        return false;
    }

    @Override
    public final String getTitle() {
        return this.dialogTitle;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // Only user drags count; setProgress calls from this class arrive with fromUser false.
        // Example with min 10, progress 5 and offset 1 at scale 1: currentValue becomes 15 and the
        // text reads "16".
        if (fromUser) {
            this.updatingText = true;
            this.currentValue = this.minValue + value;
            String newText = this.valueScale != 1.0f ? String.format(LocaleSettings.getLocale(), this.valueFormat, new Object[]{Float.valueOf(((float) (this.currentValue + this.valueOffset)) * this.valueScale)}) : String.valueOf(this.currentValue + this.valueOffset);
            // Text is written only when it differs, which avoids a needless text change while
            // dragging.
            if (!newText.equals(this.valueEdit.getText().toString())) {
                this.valueEdit.setText(newText);
            }
            this.updatingText = false;
        }
    }

    public final void onRepeatButtonClick(ImageButton button) {
        onValueButtonClick(button);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        notifyCurrentValue();
    }

    @Override
    public final void beforeTextChanged(CharSequence cs, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence cs, int start, int before, int count) {
    }

    /**
     * Steps currentValue by one within [minValue, maxValue] and moves the slider and text to
     * match; at a bound it does nothing. The listener is not notified here.
     */
    public final void onValueButtonClick(ImageButton button) {
        int min = this.minValue;
        if (button == this.minusButton) {
            this.updatingText = true;
            int current = this.currentValue;
            if (current > min) {
                this.currentValue = current - 1;
                ProgressBar progressBar = this.slider;
                if (progressBar != null) {
                    progressBar.setProgress(this.currentValue - min);
                }
                if (this.valueScale != 1.0f) {
                    this.valueEdit.setText(String.format(LocaleSettings.getLocale(), this.valueFormat, new Object[]{Float.valueOf(((float) (this.currentValue + this.valueOffset)) * this.valueScale)}));
                } else {
                    this.valueEdit.setText(String.valueOf(this.currentValue + this.valueOffset));
                }
            }
            this.updatingText = false;
        } else if (button == this.plusButton) {
            this.updatingText = true;
            int current = this.currentValue;
            if (current < this.maxValue) {
                this.currentValue = current + 1;
                if (this.valueScale != 1.0f) {
                    this.valueEdit.setText(String.format(LocaleSettings.getLocale(), this.valueFormat, new Object[]{Float.valueOf(((float) (this.currentValue + this.valueOffset)) * this.valueScale)}));
                } else {
                    this.valueEdit.setText(String.valueOf(this.currentValue + this.valueOffset));
                }
                ProgressBar progressBar = this.slider;
                if (progressBar != null) {
                    progressBar.setProgress(this.currentValue - min);
                }
            }
            this.updatingText = false;
        }
    }

    @Override
    public void bindViews(View dialogView, DialogBuilder builder) {
        // The view must contain valueEdit and both step buttons; the slider is optional and every
        // use of it is null-checked.
        builder.setCancelable();
        this.slider = (SeekBar) dialogView.findViewById(R.id.valueSlider);
        this.valueEdit = (EditText) dialogView.findViewById(R.id.valueEdit);
        this.minusButton = (ImageButton) dialogView.findViewById(R.id.minusValueButton);
        this.plusButton = (ImageButton) dialogView.findViewById(R.id.plusValueButton);
        ProgressBar progressBar = this.slider;
        if (progressBar != null) {
            // Slider range 0 to maxValue - minValue; for example min -5 and max 5 give 10 steps,
            // with 0 at progress 5.
            progressBar.setMax(this.maxValue - this.minValue);
            this.slider.setProgress(this.initialValue - this.minValue);
            this.slider.setOnSeekBarChangeListener(this);
        }
        this.currentValue = this.initialValue;
        if (this.valueScale != 1.0f) {
            this.valueEdit.setText(String.format(LocaleSettings.getLocale(), this.valueFormat, new Object[]{Float.valueOf(((float) (this.currentValue + this.valueOffset)) * this.valueScale)}));
        } else {
            this.valueEdit.setText(String.valueOf(this.initialValue + this.valueOffset));
        }
        if (this.smallScreen) {
            this.valueEdit.selectAll();
        }
        // The watcher is added after the initial setText, so filling the field does not pass
        // through afterTextChanged.
        this.valueEdit.addTextChangedListener(this);
        new HeartbeatThread(this, this.minusButton);
        new HeartbeatThread(this, this.plusButton);
        // Allow a sign when negative values are possible and a decimal point when the format has one
        int i = this.minValue;
        // With no decimal point in the format and a non-negative minimum, the field keeps the
        // input type from the layout.
        if (this.valueFormat.length() <= 0 || !this.valueFormat.contains(".")) {
            if (i < 0) {
                this.valueEdit.setInputType(4098);
                return;
            }
            return;
        }
        if (i < 0) {
            this.valueEdit.setInputType(12290);
        } else {
            this.valueEdit.setInputType(8194);
        }
    }

    /**
     * Must be called before bindViews to affect the first text shown. An empty format keeps the
     * current one, but the scale is always replaced.
     */
    public final void setValueFormat(String valueFormat, float valueScale) {
        this.valueScale = valueScale;
        if (valueFormat.length() > 0) {
            this.valueFormat = valueFormat;
        }
    }

    public NumberInputDialog(Context context, String title, int initialValue, int minValue, int maxValue, NumberSetListener callback, View anchorView, int layoutResourceId) {
        super(context, layoutResourceId);
        this.dialogCallback = callback;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.anchorView = anchorView;
        this.dialogTitle = title;
        this.initialValue = initialValue;
        // If the display size is unknown, smallScreen stays false.
        Point size = DisplayUtils.getDisplaySize(context, false);
        if (size != null) {
            // The screen counts as small when either side is under 640 dp (pixels divided by
            // density); onDialogShown then does nothing, and bindViews selects the text instead.
            this.smallScreen = ((float) size.x) / AppSettings.displayDensity < 640.0f || ((float) size.y) / AppSettings.displayDensity < 640.0f;
        }
    }

    /**
     * Uses the standard number-input layout.
     */
    public NumberInputDialog(Context context, String title, int initialValue, int minValue, int maxValue, NumberSetListener callback, View anchorView) {
        this(context, title, initialValue, minValue, maxValue, callback, anchorView, R.layout.input_number_dialog);
    }
}
