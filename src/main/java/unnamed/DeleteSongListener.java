/*
 * Handles range changes from the audio tab's bar; the change is applied only when a valid audio
 * file is selected. Example: values 12 and 95 store startPos 12000 and endPos 95000 and show both
 * as durations.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.common.RangeSeekBar;

/**
 * The audio tab's start/end range bar: the selected audio file takes the new range (the bar is in
 * seconds, the file in milliseconds), the labels show it, and the editor is marked changed.
 */
public final class DeleteSongListener implements RangeSeekBar.OnRangeSeekBarChangeListener {
    public final AudioTabFragment tab;
    public final int kind;

    public DeleteSongListener(AudioTabFragment tab, int kind) {
        this.tab = tab;
        this.kind = kind;
    }

    @Override
    public final void onRangeSeekBarValuesChanged(RangeSeekBar bar, int startValue, int endValue) {
        // With no adapter the selection counts as -1, so the next check returns and nothing
        // changes.
        int selected = tab.adapter == null ? -1 : tab.adapter.selected;
        if (selected < 0 || selected >= tab.editorData.song.audioFiles.size()) {
            return;
        }
        AudioFile file = (AudioFile) tab.editorData.song.audioFiles.get(selected);
        file.startPos = startValue * 1000;
        file.endPos = endValue * 1000;
        tab.startValueView.setText(Clock.formatDuration(startValue));
        tab.endValueView.setText(Clock.formatDuration(endValue));
        tab.editorData.dirty = true;
    }
}
