package com.quabevel.mobilesheetspro.ui.activities;

/**
 * The editor for ABC notation files: the text editor's screen, popup and contextual action mode,
 * opened on an ABC file.
 */
public class AbcEditorActivity extends TextEditorActivity {
}
