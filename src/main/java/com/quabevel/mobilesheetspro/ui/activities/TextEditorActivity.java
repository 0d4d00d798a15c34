package com.quabevel.mobilesheetspro.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.AppUtils;
import unnamed.CommandBar;
import unnamed.DisplaySettings;
import unnamed.EditorTask;
import unnamed.HostActivity;

/**
 * Edits the text of a song's text file (ChordPro and the like), given by the FilePath extra. The
 * text is written back when the editor is left, and the result tells the caller it changed.
 */
public class TextEditorActivity extends HostActivity {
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
    public ActionMode actionMode = null;
    public boolean popupVisible = false;
    public CommandBar chordPopup = null;
    public EditorTask selectTask = null;
    public EditorTask resetTask = null;
    // Characters that end a word when a chord is looked for around the caret.
    public char[] wordDelimiters = {' ', '\t', '\n', '[', ']'};
    public boolean updatingSelection = false;
    public long lastUpdateTime = 0L;
    public int chordStart = -1;
    public int chordEnd = -1;
    public float lastTouchX = 0.0F;
    public float lastTouchY = 0.0F;
    public float touchStartX = 0.0F;
    public float touchStartY = 0.0F;
    public float textSize = 16.0F;
    public DisplaySettings displaySettings = null;
    public int transposeOffset = 0;
    public String filePath = null;
    public String originalText = "";

    /**
     * Whether token stands in text at index i, within the first length characters.
     */
    public static boolean matchesAt(int i, String text, String token, int length) {
        return i + token.length() <= length && text.startsWith(token, i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_editor);
        this.binding = new Binding();
        this.binding.editText = (EditText) findViewById(R.id.textEditorEdit);
        this.binding.popupView = findViewById(R.id.textEditorPopup);
        this.editText = this.binding.editText;
        this.inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.selectTask = new EditorTask(this, 0);
        this.resetTask = new EditorTask(this, 1);
        this.textSize = getSharedPreferences("editor_fields", 0).getFloat("text_editor_text_size", this.textSize);
        this.editText.setTextSize(this.textSize);
        this.filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        if (this.filePath != null) {
            try {
                this.originalText = new String(Files.readAllBytes(new File(this.filePath).toPath()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                AppUtils.showMessageDialog(this, getString(R.string.text_editor_read_error, this.filePath), null);
            }
        }
        this.editText.setText(this.originalText);
    }

    @Override
    public void onBackPressed() {
        String text = this.editText.getText().toString();
        if (this.filePath != null && !text.equals(this.originalText)) {
            try {
                Files.write(new File(this.filePath).toPath(), text.getBytes(StandardCharsets.UTF_8));
                setResult(RESULT_OK, getIntent());
            } catch (Exception e) {
                AppUtils.showMessageDialog(this, getString(R.string.text_editor_write_error, this.filePath), null);
                return;
            }
        }
        super.onBackPressed();
    }
}
