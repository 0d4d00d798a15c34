/*
 * BaseDialog drives it: bindViews fills the three pickers from file.format, onConfirm copies them
 * back, and onExtraClick hands off. All reads and writes go to the same DisplaySettings object, so
 * the file's format must be present before the dialog opens.
 */
package unnamed;

import android.view.View;
import android.widget.NumberPicker;

import com.quabevel.mobilesheetsfree.R;

/**
 * The reader's text display settings (the text menu's first entry): the text sizes of the title,
 * lyrics and chords of the song's text file shown. OK saves them with the file's display settings
 * and the reader lays the song out again; the extra button leaves for the full (advanced) settings
 * screen, posted through SwitchRunnable case 0 once the dialog is gone.
 */
public final class ToolbarHolder extends BaseDialog {
    /**
     * Kept as Object and cast back to ReaderToolbar where used; the constructor only accepts a
     * ReaderToolbar, so the casts hold.
     */
    public final Object owner;
    public final Song song;
    public final PdfDocumentState file;
    public NumberPicker titleSize;
    public NumberPicker lyricsSize;
    public NumberPicker chordsSize;

    public ToolbarHolder(ReaderToolbar owner, Song song, PdfDocumentState file) {
        super(owner.controller.getActivity(), R.layout.text_display_dialog);
        this.owner = owner;
        this.song = song;
        this.file = file;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.text_display_settings);
    }

    private static NumberPicker picker(View view, int id, int value) {
        NumberPicker picker = (NumberPicker) view.findViewById(id);
        // The range is set before the value so the value is not clamped to the picker's default
        // range; sizes run from 6 to 100.
        picker.setMinValue(6);
        picker.setMaxValue(100);
        picker.setValue(value);
        return picker;
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        DisplaySettings settings = file.format;
        titleSize = picker(view, R.id.textDisplayTitleSize, settings.titleStyle.size);
        lyricsSize = picker(view, R.id.textDisplayLyricsSize, settings.lyricsStyle.size);
        chordsSize = picker(view, R.id.textDisplayChordsSize, settings.chordsStyle.size);
    }

    @Override
    public boolean hasExtraButton() {
        return true;
    }

    @Override
    public String getExtraText() {
        return context.getString(R.string.advanced_settings);
    }

    @Override
    public void onConfirm() {
        DisplaySettings settings = file.format;
        settings.titleStyle.size = titleSize.getValue();
        settings.lyricsStyle.size = lyricsSize.getValue();
        settings.chordsStyle.size = chordsSize.getValue();
        ReaderController rc = ((ReaderToolbar) owner).controller;
        // The new sizes are already in file.format, so the database gets them together with the
        // file's other display settings.
        rc.activityHost.database.saveDisplaySettings(song.id, file, true);
        rc.reloadCurrentSong();
        rc.notifyRedraw();
    }

    /**
     * The switch is posted to the toolbar's root view instead of run at once, so it runs on a
     * later pass of the main loop, after the dialog's own click handling finishes.
     */
    @Override
    public void onExtraClick() {
        ((ReaderToolbar) owner).rootLayout.post(new SwitchRunnable(this, 0));
    }
}
