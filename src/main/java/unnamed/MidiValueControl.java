/*
 * Binds a setting's size to a seek bar, a text label and minus/plus buttons on a ChordPro settings
 * screen, with optional visibility-toggle and properties-edit buttons. Seek bar progress is always
 * the value minus one, so progress 0 shows 1. Buttons, dragging and a number-entry dialog all
 * write settings.size, then call the ValueChangeListener if one is set. Most paths refresh the
 * activity's preview only when no listener exists. The activity is held weakly, and every path
 * that uses it checks for null first.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.ChordProSettingsActivity;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.lang.ref.WeakReference;

public final class MidiValueControl implements NumberSetListener, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	public final SettingValue settings;
	public final WeakReference<ChordProSettingsActivity> activityRef;
	public BaseDialog activeDialog;
	public final boolean chordOption;

	public final TintableImageButton decrementButton;
	public final TintableImageButton incrementButton;
	public final SeekBar seekBar;
	public final TextView valueText;
	public TintableImageButton toggleButton;
	public TintableImageButton editButton;

	/**
	 * When true, onProgressChanged and onStopTrackingTouch return at once; this class itself never
	 * sets it.
	 */
	public boolean suppressListener = false;
	public final ValueChangeListener listener;
	/**
	 * Passed to the properties dialog only when activeDialog is non-null.
	 */
	public boolean dialogFlag;

	public MidiValueControl(ChordProSettingsActivity activity, int decId, int seekId, int incId, int textId, int togId, int editId, SettingValue s, boolean chord, int layoutId, ValueChangeListener listener) {
		settings = s;
		activityRef = new WeakReference<>(activity);
		RelativeLayout layout = activity.findViewById(layoutId);
		decrementButton = activity.findViewById(decId);
		seekBar = activity.findViewById(seekId);
		incrementButton = activity.findViewById(incId);
		valueText = activity.findViewById(textId);
		// An id of 0 means the button is absent and its field stays null; onClick checks for null
		// before comparing against it.
		if(togId != 0) {
			toggleButton = activity.findViewById(togId);
			if(s.visible)
				toggleButton.setToggled(true);
			toggleButton.setOnClickListener(this);
		}
		if(editId != 0) {
			editButton = activity.findViewById(editId);
			editButton.setOnClickListener(this);
		}

		// Progress is zero-based, so a size of 5 becomes progress 4.
		seekBar.setProgress(s.size - 1);
		valueText.setText(String.valueOf(s.size));
		chordOption = chord;
		this.listener = listener;

		decrementButton.setOnClickListener(this);
		incrementButton.setOnClickListener(this);
		valueText.setOnTouchListener(this);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onNumberSet(View vw, int value) {
		// The dialog value is one-based: 7 becomes progress 6, while settings.size and the text
		// stay 7. Unlike the other paths, the preview is refreshed even when a listener exists.
		--value;
		settings.size = value + 1;
		seekBar.setProgress(value);
		valueText.setText(String.valueOf(value + 1));
		if(listener != null)
			listener.onValueChanged(value + 1);
		ChordProSettingsActivity activity = activityRef.get();
		if(activity != null)
			activity.refreshPreview(false);
	}

	/**
	 * Steps only when the new progress stays within 0..max, so minus at value 1 (progress 0) does
	 * nothing. setProgress also triggers onProgressChanged, which writes the same size and updates
	 * the text.
	 */
	public void adjustValue(int adjustment) {
		int progress = seekBar.getProgress() + adjustment;
		if(progress >= 0 && progress <= seekBar.getMax()) {
			settings.size += adjustment;
			seekBar.setProgress(progress);
			if(listener != null)
				listener.onValueChanged(settings.size);
			else {
				ChordProSettingsActivity activity = activityRef.get();
				if(activity != null)
					activity.refreshPreview(false);
			}
		}
	}

	public void onClick(View btn) {
		if(btn == decrementButton)
			adjustValue(-1);
		else if(btn == incrementButton)
			adjustValue(1);
		else if(editButton != null && btn == editButton) {
			ChordProSettingsActivity activity = activityRef.get();
			if(activity != null) {
				String fontName = settings.fontName;
				boolean bold = settings.bold;
				boolean italic = settings.italic;
				int size = settings.size;
				AnnotationAction callback = new AnnotationAction(10, this, activity);
				ChordProPropertiesDialog dialog = new ChordProPropertiesDialog(activity, R.layout.chord_pro_properties_dialog);
				// The dialog starts with no active-dialog state and receives the current font,
				// style and size; if activeDialog is set, it is told so along with dialogFlag.
				dialog.hasActiveDialog = false;
				dialog.dialogFlag = false;
				dialog.callback = callback;
				dialog.fontName = fontName;
				dialog.italic = italic;
				dialog.bold = bold;
				dialog.size = size;
				dialog.chordOption = chordOption;
				if(activeDialog != null) {
					boolean flag = dialogFlag;
					dialog.hasActiveDialog = true;
					dialog.dialogFlag = flag;
				}

				dialog.show();
			}
		} else if(toggleButton != null && btn == toggleButton) {
			// A visibility flip never calls the listener; it refreshes the preview only when no
			// listener is set.
			settings.visible = !settings.visible;
			toggleButton.setToggled(settings.visible);
			if(listener == null) {
				ChordProSettingsActivity activity = activityRef.get();
				if(activity != null)
					activity.refreshPreview(false);
			}
		}
	}

	/**
	 * Maps progress back to a value, e.g. 0 becomes 1, on every change including programmatic
	 * ones; notification is left to onStopTrackingTouch.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(suppressListener) return;

		progress += 1;
		settings.size = progress;
		valueText.setText(String.valueOf(progress));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Notifies only when a drag ends, so sweeping across many values gives one listener call or
	 * refresh.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(suppressListener) return;

		if(listener != null)
			listener.onValueChanged(seekBar.getProgress() + 1);
		else {
			ChordProSettingsActivity activity = activityRef.get();
			if(activity != null)
				activity.refreshPreview(false);
		}
	}

	/**
	 * On finger release, opens a number dialog bounded 1 to max+1, the whole seek range in
	 * one-based terms, with this control receiving onNumberSet. Returning true consumes every
	 * touch on the text.
	 */
	public boolean onTouch(View v, MotionEvent me) {
		if(me.getAction() == MotionEvent.ACTION_UP) {
			ChordProSettingsActivity activity = activityRef.get();
			if(activity != null) {
				NumberInputDialog dlg = new NumberInputDialog(activity, activity.getString(R.string.enterMidiValue), settings.size,
						1, seekBar.getMax() + 1, this, this.valueText);
				dlg.showDialog();
			}
		}

		return true;
	}

	@Override
	public void onDialogDismissed() {
	}
}
