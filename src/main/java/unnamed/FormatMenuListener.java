/*
 * A popup menu listener tied to one format editor. On each pick it copies the editor's text,
 * inserts the chosen piece at the cursor (or at the end when there is no cursor), and hands the
 * new text back through updateText.
 */
package unnamed;

/**
 * Inserts what was picked in one of the format editor's popup menus at the cursor: kind 0 the
 * extra separators (<, > or a tab), kind 1 the less common tokens, kind 2 the rating forms.
 * Tokens are wrapped in percent signs and set off by a space, as the editor's own buttons do.
 */
public final class FormatMenuListener implements PieOptionListener {
    /** Kind 1's tokens in menu order; the last five are offered only with capo. */
    private static final String[] MORE_TOKENS = {"DURATION", "PAGE_ORDER", "FILE_NAMES", "FILE_PATHS",
            "AUDIO_NAMES", "AUDIO_PATHS", "AUDIO_TITLES", "AUDIO_DURATIONS", "CREATION_DATE", "SONG_LAST_MOD",
            "FILES_LAST_MOD", "SONG_ID", "SORT_TITLE", "CAPO", "SETLIST_NOTES", "SONG_NOTES", "MIDI_COMMANDS", "INDEX"};
    /**
     * Kind 2's tokens, in menu order. The menu position indexes this array directly.
     */
    private static final String[] RATING_TOKENS = {"RATING", "RATING_STARS", "RATING_EMPTY_STARS"};
    /**
     * Kind 0's inserts. These go in bare, without percent signs or a leading space.
     */
    private static final String[] SEPARATORS = {"<", ">", "\t"};

    public final FormatEditDialog dialog;
    public final int kind;

    public FormatMenuListener(FormatEditDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onOptionSelected(PopupListMenu menu, int position, int id) {
        FormatEditDialog dialog = this.dialog;
        // Nothing is inserted when the editor has no text object.
        if (dialog.formatEditText.getText() == null) {
            return;
        }
        // Any kind other than 0 or 1 uses the rating tokens.
        String[] choices = this.kind == 0 ? SEPARATORS : this.kind == 1 ? MORE_TOKENS : RATING_TOKENS;
        // A position outside the chosen array is ignored rather than throwing.
        if (position < 0 || position >= choices.length) {
            return;
        }
        StringBuilder sb = new StringBuilder(dialog.formatEditText.getText().toString());
        int selectionStart = dialog.formatEditText.getSelectionStart();
        int length = dialog.formatEditText.length();
        // A negative selection start means there is no cursor, so the insert goes at the end of
        // the text.
        int i = selectionStart >= 0 ? selectionStart : length;
        if (this.kind == 0) {
            dialog.insertText(sb, i, choices[position]);
        } else {
            // A token is set off from the text before it unless a group or line was just opened.
            if (length != 0 && i != 0) {
                // Safe because i is at least 1 here.
                char before = sb.charAt(i - 1);
                if (before != '(' && before != '[' && before != '{' && before != ';' && before != '\n') {
                    dialog.insertText(sb, i, " ");
                    // The token must follow the space just added, so the index moves past it.
                    i++;
                }
            }
            // All three pieces go in at the same index, so each later piece lands before the
            // earlier ones. Example: "%", then "TITLE" before it, then "%" before that gives
            // "%TITLE%".
            dialog.insertText(sb, i, "%");
            dialog.insertText(sb, i, choices[position]);
            dialog.insertText(sb, i, "%");
        }
        // The selection start and length passed here are the ones read before any insert.
        dialog.updateText(sb, selectionStart, length);
    }
}
