/*
 * Keeps the context and the path given at construction and copies them only when clicked. The
 * handler does not check which button was pressed.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The "copy to clipboard" button of a dialog that shows a file's path: the path is put on the
 * clipboard as plain text. kind tells which list the path came from (0 an audio file, 1 a song
 * file); both copy the same way.
 */
public final class CopyToClipboardListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final String text;
    public final int kind;

    public CopyToClipboardListener(Context context, String text, int kind) {
        this.context = context;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied.
        if (clipboard != null) {
            // "Path" is only the clip's label. The new clip replaces whatever was on the clipboard
            // before.
            clipboard.setPrimaryClip(ClipData.newPlainText("Path", this.text));
        }
    }
}
