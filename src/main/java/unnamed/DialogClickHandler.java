/*
 * Dispatches a dialog click by kind to the activity or song list fragment held in owner. arg
 * carries the song or song list the dialog was built for.
 */
package unnamed;

import android.content.DialogInterface;

import com.quabevel.mobilesheetsfree.R;

/**
 * Button and list-item handler for the library's confirm dialogs; kind picks what a click does.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public DialogClickHandler(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    /**
     * Shorthand for dialogs that need no argument, leaving arg null.
     */
    public DialogClickHandler(Object owner, int kind) {
        this(kind, owner, null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 10: {
                // The chosen file of the song is the one replaced.
                HostActivity2 host = (HostActivity2) owner;
                Song song = (Song) arg;
                // which is the index of the clicked list item, so the dialog's items must be in
                // the same order as song.files.
                host.fileToReplace = (PdfDocumentState) song.files.get(which);
                // The chosen file is stored on the host before the picker opens, so it is already
                // set when the picker reports back through ReplaceFileCallback.
                FilePicker.pickFile(host, host.getString(R.string.select_file), new ReplaceFileCallback(host));
                break;
            }
            case 13:
                // The randomly picked song was confirmed.
                ((BaseSongListFragment) owner).openSong(arg);
                break;
            case 14:
                // "Try again" picks another song from the same list.
                ((BaseSongListFragment) owner).pickRandomSong((java.util.ArrayList) arg);
                break;
            default:
                // Kind 0 (the annotation editor's clear confirmation) has no behaviour its call
                // site shows, so it does nothing.
                break;
        }
    }
}
