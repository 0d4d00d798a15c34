/*
 * Loads a UTF-8 text file named by the launching intent into an editable field, lets the user
 * place and shift bracketed chords, transpose them and change the text size, and writes the text
 * back. onCreate builds the views and listeners, reads the saved text size, looks up the song and
 * its matching file entry, then reads the file into originalText and the field. originalText is
 * the baseline: saveText writes only when the field differs from it and then moves it forward, and
 * the back key runs saveText first. The chord popup and moveChord share chordStart and chordEnd,
 * the selected chord's range in the field.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.ActionModeCallback;
import unnamed.AppUtils;
import unnamed.BracketEditListener;
import unnamed.ChordProRenderer;
import unnamed.ChordTransposeAction;
import unnamed.CommandBar;
import unnamed.DisplaySettings;
import unnamed.EditorTask;
import unnamed.HostActivity;
import unnamed.NumberInputDialog;
import unnamed.PdfDocumentState;
import unnamed.SelectionEditText;
import unnamed.SheetsApplication;
import unnamed.Song;
import unnamed.SongRenderer;
import unnamed.TaskCallbackAdapter;
import unnamed.TouchDispatcher;
import unnamed.TransposeDialog;

/**
 * Edits the text of a song's text file (ChordPro and the like), given by the FilePath extra. The
 * text is written back on Save or when the editor is left, and the result tells the caller it
 * changed. A tap on a [chord] selects it and shows the chord popup (move it left or right); with
 * Insert chords on, a tap puts [] at the caret. Transpose rewrites the chords of the text, Text
 * size sets the field's size.
 */
public class TextEditorActivity extends HostActivity {
    /**
     * Keys of the launching intent's extras; the song id is read as an int defaulting to -1, and
     * -1 skips the song lookup.
     */
    public static final String EXTRA_SONG_ID = "com.quabevel.mobilesheetspro.SongId";
    public static final String EXTRA_FILE_PATH = "com.quabevel.mobilesheetspro.FilePath";
    // State of the editor's touch handling, shared by its views.
    public static int sState = 0;

    /**
     * The views of the editor's layout.
     */
    public static final class Binding {
        public EditText editText;
        public View popupView;
    }

    public Binding binding = null;
    public EditText editText = null;
    public InputMethodManager inputManager = null;
    /**
     * Latest action mode started in this activity, stored by onActionModeStarted.
     */
    public ActionMode actionMode = null;
    /**
     * Set to true by the chord popup's showPanel override.
     */
    public boolean popupVisible = false;
    public CommandBar chordPopup = null;
    public EditorTask selectTask = null;
    public EditorTask resetTask = null;
    // Characters that end a word when a chord is looked for around the caret.
    public char[] wordDelimiters = {' ', '\t', '\n', '[', ']'};
    public boolean updatingSelection = false;
    public long lastUpdateTime = 0L;
    /**
     * Range of the selected chord in the field, end exclusive; -1 means none, and moveChord does
     * nothing while start is negative or the range is empty.
     */
    public int chordStart = -1;
    public int chordEnd = -1;
    public float lastTouchX = 0.0F;
    public float lastTouchY = 0.0F;
    public float touchStartX = 0.0F;
    public float touchStartY = 0.0F;
    /**
     * Default text size, replaced in onCreate by the saved preference when one exists.
     */
    public float textSize = 16.0F;
    public DisplaySettings displaySettings = null;
    public int transposeOffset = 0;
    public String filePath = null;
    /**
     * Text as last read from or written to the file; saveText compares the field against it. It
     * stays empty when the file could not be read.
     */
    public String originalText = "";
    public Song song = null;
    /**
     * The song's file entry whose path equals filePath, or null; Transpose does nothing while it
     * is null.
     */
    public PdfDocumentState file = null;

    /**
     * Whether token stands in text at index, within the first length characters.
     */
    public static boolean matchesAt(int index, String text, String token, int length) {
        // The length bound is checked first, so a token that would run past length fails even when
        // text goes on further: index 3, token "[C", length 4 gives 3 + 2 > 4, so false.
        return index + token.length() <= length && text.startsWith(token, index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_editor);
        this.binding = new Binding();
        this.binding.editText = (EditText) findViewById(R.id.textEditorEdit);
        this.binding.popupView = findViewById(R.id.textEditorPopup);
        // editText is the same view as binding.editText; the cast below needs the layout's field
        // to be a SelectionEditText, whose selection listener starts in mode 0, the mode that
        // Insert chords returns to when unchecked.
        this.editText = this.binding.editText;
        ((SelectionEditText) this.editText).selectionListener = new BracketEditListener(this, 0);
        // The selection action mode callback gets a different mode argument when this activity is
        // an AbcEditorActivity.
        this.editText.setCustomSelectionActionModeCallback(new ActionModeCallback(this, this instanceof AbcEditorActivity ? 0 : 1));
        this.editText.setOnTouchListener(new TouchDispatcher(this, 21));
        // showPanel is wrapped only to record popupVisible; the panel itself is binding.popupView.
        this.chordPopup = new CommandBar(this, this.binding.popupView, 0, null, 0) {
            @Override
            public void showPanel() {
                super.showPanel();
                popupVisible = true;
            }
        };
        // Both move buttons share one listener; the button id picks the step, +1 for right and -1
        // for left.
        View.OnClickListener moveChord = v -> moveChord(v.getId() == R.id.chordMoveRight ? 1 : -1);
        findViewById(R.id.chordMoveLeft).setOnClickListener(moveChord);
        findViewById(R.id.chordMoveRight).setOnClickListener(moveChord);
        this.inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.selectTask = new EditorTask(this, 0);
        this.resetTask = new EditorTask(this, 1);
        // Saved size from the editor_fields preferences, falling back to the 16 set above.
        this.textSize = getSharedPreferences("editor_fields", 0).getFloat("text_editor_text_size", this.textSize);
        this.editText.setTextSize(this.textSize);
        this.filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        SheetsApplication app = (SheetsApplication) getApplication();
        int songId = getIntent().getIntExtra(EXTRA_SONG_ID, -1);
        // The song is looked up only for a non-negative id and an existing database; otherwise
        // song and file stay null.
        if (songId >= 0 && app.database != null) {
            this.song = app.database.getSong(songId);
        }
        if (this.song != null) {
            // Every file is scanned without stopping, so if several share the path the last one
            // wins.
            for (Object songFile : this.song.files) {
                if (((PdfDocumentState) songFile).path.equals(this.filePath)) {
                    this.file = (PdfDocumentState) songFile;
                }
            }
        }
        if (this.filePath != null) {
            // Read as UTF-8, the same charset saveText writes with. On failure a message is shown
            // and originalText stays empty, so the field opens empty.
            try {
                this.originalText = new String(Files.readAllBytes(new File(this.filePath).toPath()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                AppUtils.showMessageDialog(this, getString(R.string.text_editor_read_error, this.filePath), null);
            }
        }
        // Runs even without a path, leaving the field empty.
        this.editText.setText(this.originalText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ab_text_editor_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Menu items are not toggled by the framework, so the check mark is flipped here; the
        // selection listener is then replaced, mode 1 while Insert chords is on and mode 0 when it
        // is off.
        if (id == R.id.textEditorInsertChords) {
            item.setChecked(!item.isChecked());
            ((SelectionEditText) this.editText).selectionListener = new BracketEditListener(this, item.isChecked() ? 1 : 0);
            return true;
        } else if (id == R.id.textEditorTranspose) {
            // Transpose needs the song's file entry; ChordPro files get the ChordPro renderer,
            // others the plain one, and the callback receives the current text and its length.
            if (this.file != null) {
                String text = this.editText.getText().toString();
                SongRenderer chordSource = this.file.isChordPro() ? new ChordProRenderer(this, 1.0F) : new SongRenderer(this, 1.0F);
                ChordTransposeAction callback = new ChordTransposeAction(this, true, text.length(), chordSource, text);
                new TransposeDialog(this, this.song, this.file, ((SheetsApplication) getApplication()).database, callback).showDialog();
            }
            return true;
        } else if (id == R.id.textEditorTextSize) {
            // Sizes from 12 to 100 are offered, starting at the current size truncated to an int.
            new NumberInputDialog(this, getString(R.string.text_size_prompt), (int) this.textSize, 12, 100, new TaskCallbackAdapter(this, 1), this.editText, R.layout.notes_text_size_dialog).showDialog();
            return true;
        } else if (id == R.id.textEditorSave) {
            saveText();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Where the last touch ended: the chord popup opens there.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the final release is recorded, in the activity window's coordinates; the event is
        // always passed on unchanged.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.lastTouchX = event.getX();
            this.lastTouchY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        this.actionMode = mode;
    }

    // Moves the selected [chord] one character left or right within its line.
    public final void moveChord(int step) {
        android.text.Editable text = this.editText.getText();
        int start = this.chordStart;
        int end = this.chordEnd;
        // No chord selected (-1), a range past the text's end, or an empty range: nothing to move.
        if (start < 0 || end > text.length() || start >= end) {
            return;
        }
        // The character just outside the chord on the side of travel is the one that jumps over
        // it; a newline or either end of the text stops the move, so a chord never leaves its
        // line.
        int from = step < 0 ? start - 1 : end;
        if (from < 0 || from >= text.length() || text.charAt(from) == '\n') {
            return;
        }
        char moved = text.charAt(from);
        // updatingSelection is true only while this method edits the text and reselects the chord.
        this.updatingSelection = true;
        // Example: "ab[C]de" with the chord at 2..5. Step +1 takes 'd' out at 5 and puts it in at
        // 2, giving "abd[C]e" and range 3..6. Step -1 takes 'b' out at 1, shifting the chord to
        // 1..4, and puts 'b' in at end - 1 = 4, giving "a[C]bde".
        text.delete(from, from + 1);
        text.insert(step < 0 ? end - 1 : start, String.valueOf(moved));
        this.chordStart += step;
        this.chordEnd += step;
        // The chord stays selected at its new place, so the popup buttons can keep moving it.
        this.editText.setSelection(this.chordStart, this.chordEnd);
        this.updatingSelection = false;
    }

    /**
     * Writes a changed text to the file; the result tells the reader to load the song again.
     * Returns false when the file could not be written.
     */
    public final boolean saveText() {
        String text = this.editText.getText().toString();
        // With no path, or text equal to originalText, nothing is written, no result is set, and
        // true is returned.
        if (this.filePath != null && !text.equals(this.originalText)) {
            try {
                Files.write(new File(this.filePath).toPath(), text.getBytes(StandardCharsets.UTF_8));
                // Moving the baseline forward means a second save, or the back press after it,
                // writes nothing.
                this.originalText = text;
                // The launching intent itself is the result data, so the caller gets back the
                // extras it sent.
                setResult(RESULT_OK, getIntent());
            } catch (Exception e) {
                // The result and originalText stay as they were, so the back press below is
                // refused.
                AppUtils.showMessageDialog(this, getString(R.string.text_editor_write_error, this.filePath), null);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // A failed write keeps the editor open with the edited text; otherwise the normal back
        // handling finishes the activity.
        if (!saveText()) {
            return;
        }
        super.onBackPressed();
    }
}
