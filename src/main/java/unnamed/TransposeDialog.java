/*
 * Dialog for changing the key a song file is transposed to, in one of two variants fixed by the
 * constructor: variant 1 edits the file's DisplaySettings and reports to a TransposeCallback,
 * variant 0 edits a RenderState and reports to a SongUpdateNotifier. originalSettings is the
 * object whose target key and step count are shown, and workingSettings is a snapshot of it
 * (variant 1 takes it in the constructor). onCancel copies the snapshot back into the shown
 * object, while onConfirm normalizes an unchanged key, hands a clone to the file and saves it
 * through the song library. Each of these paths ends by notifying the callback.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

public class TransposeDialog extends BaseDialog {
    public SongLibrary editor;
    public Song song;
    public PdfDocumentState selection;
    /**
     * Either a TransposeCallback (variant 1) or a SongUpdateNotifier (variant 0); the variant 1
     * paths call it without a null check, so that variant needs a non-null callback.
     */
    public Object callback;
    /**
     * The settings object being edited and displayed; in variant 1 it is the file's own format
     * object when the file has one.
     */
    public Object originalSettings;
    /**
     * Snapshot used by onCancel to restore originalSettings and by onConfirm as the reference
     * original key.
     */
    public Object workingSettings;
    public ImageButton backButton;
    public TextView keyText;
    public TextView minorKeyText;
    public Button resetButton;
    public TextView stepsText;
    /**
     * Format string with one slot, filled with the original key's text in bindViews.
     */
    public String originalKeyLabel;
    public ImageButton forwardButton;
    public TextView originalKeyText;
    /**
     * 0 or 1, fixed by the constructor; every method switches on it to pick the settings and
     * callback types.
     */
    public final int variant;

    /**
     * Variant 1 needs a non-null selection. If the file already has a format, that object is
     * edited in place and a clone kept as the snapshot; otherwise a new DisplaySettings(-1) is
     * edited and reaches the file only when onConfirm stores a clone of it.
     */
    public TransposeDialog(Context context, Song song, PdfDocumentState selection, SongLibrary fragment, TransposeCallback callback) {
        super(context, R.layout.transpose_dialog);
        this.variant = 1;
        this.editor = fragment;
        this.song = song;
        this.selection = selection;
        this.callback = callback;
        this.originalKeyLabel = context.getString(R.string.original_key);
        DisplaySettings format = selection.format;
        if (format != null) {
            this.workingSettings = format.clone();
            this.originalSettings = format;
            return;
        }
        DisplaySettings defaults = new DisplaySettings(-1);
        this.originalSettings = defaults;
        this.workingSettings = defaults.clone();
    }

    /**
     * Both variants give the transpose label with every colon removed.
     */
    @Override
    public final String getTitle() {
        switch (this.variant) {
            case 0:
                return this.context.getString(R.string.labelTranspose).replace(":", "");
            default:
                return this.context.getString(R.string.labelTranspose).replace(":", "");
        }
    }

    /**
     * Looks up the views, shows the target key, step count, its chord name and the original key,
     * then attaches reset, back and forward listeners tagged 0, 1 and 2. Both branches do the same
     * work on their own settings type.
     */
    @Override
    public final void bindViews(View view, DialogBuilder builder) {
        switch (this.variant) {
            case 0:
                RenderState abcSettings = (RenderState) this.workingSettings;
                this.backButton = (ImageButton) view.findViewById(R.id.btnTransposeBack);
                this.forwardButton = (ImageButton) view.findViewById(R.id.btnTransposeForward);
                this.keyText = (TextView) view.findViewById(R.id.tvKey);
                this.minorKeyText = (TextView) view.findViewById(R.id.tvMinorKey);
                this.originalKeyText = (TextView) view.findViewById(R.id.tvOriginalKey);
                this.stepsText = (TextView) view.findViewById(R.id.tvSteps);
                this.resetButton = (Button) view.findViewById(R.id.btnReset);
                KeyInfo currentKey = ((RenderState) this.originalSettings).head;
                int keyIndex = currentKey.letter;
                // A letter of -1 is what onConfirm stores when the target equals the original key;
                // here the target is copied from the base key, changing the live settings, so the
                // display starts at the original key.
                if (keyIndex == -1) {
                    KeyInfo baseKey = ((RenderState) this.originalSettings).body;
                    int baseKeyIndex = baseKey.letter;
                    currentKey.letter = baseKeyIndex;
                    currentKey.accidental = baseKey.accidental;
                    keyIndex = baseKeyIndex;
                }
                this.keyText.setText(KeyInfo.format(keyIndex, currentKey.accidental, currentKey.minor, false, false, AppFileTypes.noteNaming));
                updateStepsText();
                // The chord name comes from parsing the target key; when parsing returns null the
                // label is blanked.
                Chord minorChord = Chord.parse(currentKey, AppFileTypes.chordNotation, AppFileTypes.noteNaming);
                if (minorChord != null) {
                    this.minorKeyText.setText(minorChord.name);
                } else {
                    this.minorKeyText.setText("");
                }
                KeyInfo originalKey = abcSettings.body;
                // A minor original key is turned into its major form via toMajor and written back
                // into the snapshot's key, so both the label and onConfirm's comparison use the
                // major form.
                if (originalKey.minor) {
                    Chord normalized = new Chord(originalKey.letter, originalKey.accidental, 3, "", null, "", false, AppFileTypes.chordNotation, AppFileTypes.noteNaming, false, false).toMajor();
                    originalKey = abcSettings.body;
                    originalKey.letter = normalized.letter;
                    originalKey.accidental = normalized.accidental;
                    originalKey.minor = false;
                }
                this.originalKeyText.setText(String.format(this.originalKeyLabel, originalKey.toString()));
                this.resetButton.setOnClickListener(new DialogClickListener(this, 0));
                this.backButton.setOnClickListener(new DialogClickListener(this, 1));
                this.forwardButton.setOnClickListener(new DialogClickListener(this, 2));
                return;
            default:
                DisplaySettings displaySettings = (DisplaySettings) this.workingSettings;
                this.backButton = (ImageButton) view.findViewById(R.id.btnTransposeBack);
                this.forwardButton = (ImageButton) view.findViewById(R.id.btnTransposeForward);
                this.keyText = (TextView) view.findViewById(R.id.tvKey);
                this.minorKeyText = (TextView) view.findViewById(R.id.tvMinorKey);
                this.originalKeyText = (TextView) view.findViewById(R.id.tvOriginalKey);
                this.stepsText = (TextView) view.findViewById(R.id.tvSteps);
                this.resetButton = (Button) view.findViewById(R.id.btnReset);
                KeyInfo displayKey = ((DisplaySettings) this.originalSettings).targetKey;
                int displayKeyIndex = displayKey.letter;
                // Same seeding of an unset target from the original key as in the variant 0
                // branch.
                if (displayKeyIndex == -1) {
                    KeyInfo baseKey = ((DisplaySettings) this.originalSettings).originalKey;
                    int baseKeyIndex = baseKey.letter;
                    displayKey.letter = baseKeyIndex;
                    displayKey.accidental = baseKey.accidental;
                    displayKeyIndex = baseKeyIndex;
                }
                this.keyText.setText(KeyInfo.format(displayKeyIndex, displayKey.accidental, displayKey.minor, false, false, AppFileTypes.noteNaming));
                updateStepsText();
                Chord displayChord = Chord.parse(displayKey, AppFileTypes.chordNotation, AppFileTypes.noteNaming);
                if (displayChord != null) {
                    this.minorKeyText.setText(displayChord.name);
                } else {
                    this.minorKeyText.setText("");
                }
                KeyInfo displayOriginalKey = displaySettings.originalKey;
                // Same minor-to-major rewrite of the snapshot's original key as in the variant 0
                // branch.
                if (displayOriginalKey.minor) {
                    Chord normalized = new Chord(displayOriginalKey.letter, displayOriginalKey.accidental, 3, "", null, "", false, AppFileTypes.chordNotation, AppFileTypes.noteNaming, false, false).toMajor();
                    displayOriginalKey = displaySettings.originalKey;
                    displayOriginalKey.letter = normalized.letter;
                    displayOriginalKey.accidental = normalized.accidental;
                    displayOriginalKey.minor = false;
                }
                this.originalKeyText.setText(String.format(this.originalKeyLabel, displayOriginalKey.toString()));
                this.resetButton.setOnClickListener(new TransposeClickListener(this, 0));
                this.backButton.setOnClickListener(new TransposeClickListener(this, 1));
                this.forwardButton.setOnClickListener(new TransposeClickListener(this, 2));
                return;
        }
    }

    /**
     * Redraws the steps, key and chord name from the live settings and tells the callback; variant
     * 1 passes false here, whereas onCancel and onConfirm pass true.
     */
    public final void refreshDisplay() {
        switch (this.variant) {
            case 0:
                KeyInfo currentKey = ((RenderState) this.originalSettings).head;
                updateStepsText();
                this.keyText.setText(KeyInfo.format(currentKey.letter, currentKey.accidental, currentKey.minor, false, false, AppFileTypes.noteNaming));
                Chord minorChord = Chord.parse(currentKey, AppFileTypes.chordNotation, AppFileTypes.noteNaming);
                if (minorChord != null) {
                    this.minorKeyText.setText(minorChord.name);
                } else {
                    this.minorKeyText.setText("");
                }
                SongUpdateNotifier callback = (SongUpdateNotifier) this.callback;
                if (callback != null) {
                    callback.onSongUpdated(this.selection);
                    return;
                }
                return;
            default:
                KeyInfo displayKey = ((DisplaySettings) this.originalSettings).targetKey;
                updateStepsText();
                this.keyText.setText(KeyInfo.format(displayKey.letter, displayKey.accidental, displayKey.minor, false, false, AppFileTypes.noteNaming));
                Chord displayChord = Chord.parse(displayKey, AppFileTypes.chordNotation, AppFileTypes.noteNaming);
                if (displayChord != null) {
                    this.minorKeyText.setText(displayChord.name);
                } else {
                    this.minorKeyText.setText("");
                }
                ((TransposeCallback) this.callback).onTransposeChanged(this.selection, false);
                return;
        }
    }

    /**
     * Picks the string by sign: an offset of 2 uses step_offset_positive, while 0 or -3 use
     * step_offset.
     */
    public final void updateStepsText() {
        int variant = this.variant;
        Context context = this.context;
        switch (variant) {
            case 0:
                int offset = ((RenderState) this.originalSettings).mode;
                if (offset > 0) {
                    this.stepsText.setText(context.getString(R.string.step_offset_positive, new Object[] { Integer.valueOf(offset) }));
                    return;
                } else {
                    this.stepsText.setText(context.getString(R.string.step_offset, new Object[] { Integer.valueOf(offset) }));
                    return;
                }
            default:
                int displayOffset = ((DisplaySettings) this.originalSettings).numberOfSteps;
                if (displayOffset > 0) {
                    this.stepsText.setText(context.getString(R.string.step_offset_positive, new Object[] { Integer.valueOf(displayOffset) }));
                    return;
                } else {
                    this.stepsText.setText(context.getString(R.string.step_offset, new Object[] { Integer.valueOf(displayOffset) }));
                    return;
                }
        }
    }

    /**
     * Restores the live settings from the snapshot with copyFrom, undoing changes on the same
     * object the file holds when it had a format, then notifies the callback.
     */
    @Override
    public void onCancel() {
        switch (this.variant) {
            case 0:
                ((RenderState) this.originalSettings).copyFrom((RenderState) this.workingSettings);
                SongUpdateNotifier callback = (SongUpdateNotifier) this.callback;
                if (callback != null) {
                    callback.onSongUpdated(this.selection);
                    return;
                }
                return;
            default:
                ((DisplaySettings) this.originalSettings).copyFrom((DisplaySettings) this.workingSettings);
                ((TransposeCallback) this.callback).onTransposeChanged(this.selection, true);
                return;
        }
    }

    /**
     * Saves the live settings to the file. When the chosen target equals the snapshot's original
     * key in letter and accidental, the target is reset to letter -1, accidental 0 and a step
     * count of 0, so an untransposed file is stored with no target. The file then receives a clone
     * of the settings, and the song is saved and marked modified.
     */
    @Override
    public void onConfirm() {
        switch (this.variant) {
            case 0:
                SongRepository abcController = this.editor;
                Song song = this.song;
                PdfDocumentState songFile = this.selection;
                if (songFile != null) {
                    RenderState abcSettings = (RenderState) this.originalSettings;
                    KeyInfo currentKey = abcSettings.head;
                    int keyIndex = currentKey.letter;
                    KeyInfo baseKey = ((RenderState) this.workingSettings).body;
                    if (keyIndex == baseKey.letter && currentKey.accidental == baseKey.accidental) {
                        currentKey.letter = -1;
                        currentKey.accidental = 0;
                        abcSettings.mode = 0;
                    }
                    // Variant 0 stores its clone in pageBounds rather than format and saves
                    // through saveAbcSettings.
                    songFile.pageBounds = abcSettings.clone();
                    abcController.saveAbcSettings(song.id, songFile, true);
                    abcController.touchSongModified(song);
                }
                SongUpdateNotifier callback = (SongUpdateNotifier) this.callback;
                if (callback != null) {
                    callback.onSongUpdated(this.selection);
                    return;
                }
                return;
            default:
                SongRepository songEditor = this.editor;
                Song displaySong = this.song;
                PdfDocumentState displayFile = this.selection;
                if (displayFile != null) {
                    DisplaySettings format = (DisplaySettings) this.originalSettings;
                    KeyInfo currentKey = format.targetKey;
                    int keyIndex = currentKey.letter;
                    KeyInfo baseKey = ((DisplaySettings) this.workingSettings).originalKey;
                    if (keyIndex == baseKey.letter && currentKey.accidental == baseKey.accidental) {
                        currentKey.letter = -1;
                        currentKey.accidental = 0;
                        format.numberOfSteps = 0;
                    }
                    format.changed = true;
                    displayFile.format = format.clone();
                    songEditor.saveDisplaySettings(displaySong.id, displayFile, true);
                    songEditor.touchSongModified(displaySong);
                }
                ((TransposeCallback) this.callback).onTransposeChanged(this.selection, true);
                return;
        }
    }


    /**
     * Variant 0 constructor: sets only the layout and the variant, so the settings, selection,
     * editor and callback used by the variant 0 paths are not assigned here.
     */
    public TransposeDialog(Context context, int resId) {
        super(context, resId);
        this.variant = 0;
    }
}
