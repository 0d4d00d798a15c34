/*
 * Adapts one target object to several callback interfaces: each callback casts the stored target
 * to the type it expects and forwards the call, so an instance only works for callbacks matching
 * its target's real type, and a mismatch fails with a ClassCastException. Result callbacks go
 * through an overlay manager's controller, which records the song as recent in the host activity
 * before showing it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.util.concurrent.ListenableFuture;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.RestoreActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.function.ToBooleanBiFunction;

public final class DispatchingListener implements ResultListener, GroupSelectionListener {

    /**
     * Set at construction; the shown callbacks pick their target type by which method is called,
     * not by this value.
     */
    public final int kind;
    public final Object target;

    public DispatchingListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public void onEntrySelected(LibraryListItem item) {
        ((SongListFragment) this.target).onResultSelected(item);
    }

    // Kind 21: the group rows of a song list report their check changes to the fragment.
    @Override
    public void onItemChecked(LibraryListItem item, boolean checked) {
        ((SongListFragment) this.target).onItemChecked(item, checked);
    }

    @Override
    public void onSelectionChanged() {
        ((SongListFragment) this.target).onSelectionChanged();
    }


    @Override
    public void onResult(int requestCode, int resultCode, Song song) {
        // The controller comes from the overlay manager, and the hosting activity's song
        // controller logs the song as recent before it is displayed.
        ReaderController controller = (ReaderController) ((OverlayManager) this.target).controller;
        ((HostActivity2) controller.getActivity()).songController.addRecentSong(song);
        // Shows the song at its last page when the index flag is set; otherwise it is shown at
        // position 0.
        if (AppFlags.useSongIndex) {
            controller.showUnnamedSong(song.lastPage, song);
        } else {
            controller.showUnnamedSong(0, song);
        }
    }






    /**
     * Writes straight into the target's field; no listener or notification is involved.
     */
    public void onValueChanged(int value) {
        ((ValueHolder) this.target).value = value;
    }
}
