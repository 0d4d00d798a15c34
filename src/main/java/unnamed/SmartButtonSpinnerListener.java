/*
 * One listener per spinner of the smart button dialog. kind picks which field of editedData the
 * chosen position sets, and kinds other than 0, 4 and 5 do nothing.
 */
package unnamed;

/**
 * Stores a smart button dialog's spinner choice in its edited button: kind 0 the size spinner
 * (offset by 2 from order), 4 the audio file spinner (the file starts at 0:00), 5 the action
 * spinner, which also shows the views of the chosen action.
 */
public final class SmartButtonSpinnerListener implements ItemEventListener {
    public final SmartButtonDialog dialog;
    public final int kind;

    public SmartButtonSpinnerListener(SmartButtonDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onItemEvent(SpinnerHelper helper, int position) {
        SmartButtonDialog dialog = this.dialog;
        ElementData data = dialog.editedData;
        switch (kind) {
            case 0:
                // Position 0 stores order -2, and position 2 stores 0.
                data.order = position - 2;
                break;
            case 4:
                // The position indexes the current page info's audio files, so the spinner must
                // list them in the same order.
                data.text = ((AudioFile) dialog.currentPageInfo.audioFiles.get(position)).path;
                // A new file resets the start time both in the data (valueA 0) and in the text
                // field, keeping the two in step.
                data.valueA = 0;
                dialog.startTimeEdit.setText("0:00");
                break;
            case 5:
                data.mode = position;
                // Each action shows its own panel (VISIBLE, 0) and hides the rest (GONE, 8).
                // Position 0 shows MIDI, 9 the file, 13 both audio rows, 14 the URL and 7 load
                // song; any other position shows none of them.
                dialog.midiLayout.setVisibility(position == 0 ? 0 : 8);
                dialog.fileLayout.setVisibility(position == 9 ? 0 : 8);
                dialog.audioFileLayout.setVisibility(position == 13 ? 0 : 8);
                dialog.audioFileLayout2.setVisibility(position == 13 ? 0 : 8);
                dialog.urlLayout.setVisibility(position == 14 ? 0 : 8);
                dialog.loadSongLayout.setVisibility(position == 7 ? 0 : 8);
                if (position == 7) {
                    // Choosing 7 also opens page selection straight away.
                    dialog.showPageSelection();
                }
                break;
        }
    }
}
