/*
 * Handles clicks for the notes editor dialog. Indexes 0 to 2 set editMode to the index, mark the
 * matching option as selected and the other two as not selected, then refresh the mode. Any other
 * index opens a result dialog with the entered text, the spinner position and the two settings
 * values.
 */
package unnamed;

import android.view.View;

public final class ModeClickListener implements View.OnClickListener {
	public final int index;
	public final NotesEditorDialog owner;

	public ModeClickListener(final NotesEditorDialog notesEditorDialog, final int index) {
		this.index = index;
		owner = notesEditorDialog;
	}

	@Override
	public final void onClick(final View v) {
		switch (index) {
		case 0 -> {
			owner.editMode = 0;
			owner.firstOption.select();
			owner.secondOption.deselect();
			owner.thirdOption.deselect();
			owner.refreshMode();
		}
		case 1 -> {
			owner.editMode = 1;
			owner.firstOption.deselect();
			owner.secondOption.select();
			owner.thirdOption.deselect();
			owner.refreshMode();
		}
		case 2 -> {
			owner.editMode = 2;
			owner.firstOption.deselect();
			owner.secondOption.deselect();
			owner.thirdOption.select();
			owner.refreshMode();
		}
		default -> new NotesResultDialog(owner.activity, owner.textInput.getText().toString(),
				owner.selectionSpinner.getSelectedItemPosition(),
				owner.settings.primaryValue, owner.settings.secondaryValue).showDialog();
		}
	}
}
