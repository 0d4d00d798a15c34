/*
 * Edits the font name, bold, italic and size of one ChordPro settings row. The caller fills
 * fontName, size, bold, italic and callback, bindViews copies them into the fields, and onConfirm
 * writes the edited values into the row's SettingValue. callback.target must be a MidiValueControl
 * and callback.anchorView a ChordProSettingsActivity, or the casts throw ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.ChordProSettingsActivity;

/**
 * Font properties of one row of the ChordPro settings (MidiValueControl's edit button): font file
 * or family, bold, italic and size. OK hands them to the row's setting and redraws the preview;
 * callback is the AnnotationAction (kind 10) holding the row and the settings screen.
 */
public final class ChordProPropertiesDialog extends BaseDialog {
    public boolean hasActiveDialog;
    public boolean dialogFlag;
    public AnnotationAction callback;
    public String fontName;
    public boolean italic;
    public boolean bold;
    public int size;
    public boolean chordOption;
    public EditText fontEdit;
    public EditText sizeEdit;
    public CheckBox boldCheck;
    public CheckBox italicCheck;

    public ChordProPropertiesDialog(Context context, int layoutId) {
        super(context, layoutId);
    }

    public final void show() {
        showDialog();
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.cpro_font_properties);
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        fontEdit = (EditText) view.findViewById(R.id.cproPropFont);
        sizeEdit = (EditText) view.findViewById(R.id.cproPropSize);
        boldCheck = (CheckBox) view.findViewById(R.id.cproPropBold);
        italicCheck = (CheckBox) view.findViewById(R.id.cproPropItalic);
        fontEdit.setText(fontName);
        sizeEdit.setText(String.valueOf(size));
        boldCheck.setChecked(bold);
        italicCheck.setChecked(italic);
    }

    @Override
    public void onConfirm() {
        MidiValueControl row = (MidiValueControl) callback.target;
        SettingValue setting = row.settings;
        // Font, bold and italic are written straight into the setting before the size is checked,
        // so they take effect on either branch.
        setting.fontName = fontEdit.getText().toString().trim();
        setting.bold = boldCheck.isChecked();
        setting.italic = italicCheck.isChecked();
        // The typed size is parsed by AppUtils.parseInt, with the dialog's starting size passed in
        // as well.
        int newSize = AppUtils.parseInt(size, sizeEdit.getText().toString().trim());
        // Sizes from 1 to the seek bar's maximum plus one go through the row's onNumberSet; with a
        // maximum of 71 the range is 1 to 72. Any other size leaves the stored size as it was and
        // only redraws the preview.
        if (newSize >= 1 && newSize <= row.seekBar.getMax() + 1) {
            row.onNumberSet(sizeEdit, newSize);
        } else {
            ((ChordProSettingsActivity) callback.anchorView).refreshPreview(false);
        }
    }
}
