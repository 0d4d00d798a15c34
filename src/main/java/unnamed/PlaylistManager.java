/*
 * Keeps the panel's track list and its DragSortListView in step. setTracks replaces the list,
 * measures unknown lengths, rebuilds the adapter and loads the first track. selectTrack and
 * moveToNext move currentIndex and pass the new track to the panel, and onItemClick hands a tapped
 * row to the panel. tracks and currentIndex are read and written under lock, while the adapter and
 * the list view are replaced only in setTracks, outside the lock. Without a live activity, lengths
 * are not measured and the list view keeps its old adapter.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.mobeta.android.dslv.DragSortListView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The audio player's track list: the tracks, the current one, and the list view that shows them
 * inside the panel's playlist area. Index and current track change together under lock; a click on
 * a row switches the panel to that track.
 */
public final class PlaylistManager implements AdapterView.OnItemClickListener {
    /**
     * The weak reference lets the activity be collected; setTracks checks get() for null before
     * using it.
     */
    public final WeakReference<Activity> activityRef;
    public final PlayerPanel panel;
    public final Object lock = new Object();
    public ArrayList tracks = new ArrayList();
    public int currentIndex = -1;
    public boolean dragEnabled;
    public final DragSortListView listView;
    public ColoredArrayAdapter adapter;

    public PlaylistManager(Activity activity, RelativeLayout playlistLayout, PlayerPanel panel) {
        this.activityRef = new WeakReference<>(activity);
        this.panel = panel;
        // The list view is created in code without attributes and shows an empty adapter until
        // setTracks supplies labels.
        this.listView = new DragSortListView(activity, null);
        playlistLayout.addView(this.listView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.adapter = new ColoredArrayAdapter(activity, R.layout.list_item_simple, new String[0]);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
    }

    // A row shows the title (with the file when artists are shown) and the length, e.g. "Intro (1:23)".
    public final String labelFor(AudioFile track) {
        // The duration is turned into whole seconds by integer division by 1000 before it is
        // formatted.
        String time = " (" + Clock.formatDuration(track.getDuration() / 1000) + ")";
        String title = track.title;
        // A track with a null or empty title shows its path together with the time.
        if (title == null || title.length() == 0) {
            return track.path + time;
        }
        return panel.showArtistInTitle ? title + " - " + track.path + time : title + time;
    }

    public final int getTrackCount() {
        synchronized (lock) {
            return tracks == null ? 0 : tracks.size();
        }
    }

    public final boolean isLastTrack() {
        synchronized (lock) {
            // On an empty list currentIndex is -1, and -1 >= -1 holds, so having no tracks counts
            // as being on the last one; a null list does too.
            return tracks == null || currentIndex >= tracks.size() - 1;
        }
    }

    /**
     * The track after the current one, or with wrap the first one after the last; null when there
     * is none.
     */
    public final AudioFile peekNextTrack(boolean wrap) {
        synchronized (lock) {
            if (tracks == null || tracks.size() == 0) {
                return null;
            }
            // Example: with 3 tracks and current 2, next is 3, which is past the end, so wrap
            // gives the first track and no wrap gives null. From -1 (no current track) the first
            // track is next.
            int next = currentIndex + 1;
            if (next >= tracks.size()) {
                if (!wrap) {
                    return null;
                }
                next = 0;
            }
            return (AudioFile) tracks.get(next);
        }
    }

    /**
     * Steps to the next track, wrapping past the last one only with wrap. False means the end of
     * the list was reached and nothing changed.
     */
    public final boolean moveToNext(boolean wrap) {
        synchronized (lock) {
            if (tracks == null || tracks.size() == 0) {
                return false;
            }
            int next = currentIndex + 1;
            if (next >= tracks.size()) {
                if (!wrap) {
                    return false;
                }
                next = 0;
            }
            // The index, the panel's current track and the adapter selection change together while
            // the lock is held.
            currentIndex = next;
            panel.setCurrentTrack((AudioFile) tracks.get(next));
            adapter.setSelectedIndex(next);
            return true;
        }
    }

    public final void selectTrack(int index) {
        synchronized (lock) {
            // An out-of-range index is ignored, leaving the current track as it was.
            if (tracks == null || index < 0 || index >= tracks.size()) {
                return;
            }
            currentIndex = index;
            panel.setCurrentTrack((AudioFile) tracks.get(index));
            adapter.setSelectedIndex(index);
        }
    }

    /**
     * Replaces the list; the first track becomes current and is loaded. Tracks whose length was not known yet
     * are measured, and returned for the caller to write to the database.
     */
    public final ArrayList setTracks(ArrayList newTracks) {
        ArrayList measured = new ArrayList();
        // Labels are built in the same pass as the measuring, so they show the lengths just
        // measured.
        String[] labels = new String[newTracks.size()];
        Activity activity = activityRef.get();
        synchronized (lock) {
            tracks = newTracks;
            for (int i = 0; i < newTracks.size(); i++) {
                AudioFile track = (AudioFile) newTracks.get(i);
                // Only unknown lengths are measured, and only while the activity is alive. A
                // result of 0 or less leaves the track unchanged and keeps it out of the returned
                // list.
                if (track.fullDuration <= 0 && activity != null) {
                    int duration = BasePanel.getAudioDuration(activity, track.path);
                    if (duration > 0) {
                        track.fullDuration = duration;
                        // An unset end point is set to the full length, so the track plays to its
                        // end.
                        if (track.endPos <= 0) {
                            track.endPos = duration;
                        }
                        measured.add(track);
                    }
                }
                labels[i] = labelFor(track);
            }
            // The first track becomes current. An empty list leaves no current track and passes
            // null to the panel.
            currentIndex = newTracks.size() > 0 ? 0 : -1;
            panel.setCurrentTrack(currentIndex >= 0 ? (AudioFile) newTracks.get(0) : null);
        }
        if (activity != null) {
            // A new adapter replaces the old one instead of updating it, so the normal colour and
            // the selection are copied over before it is attached.
            ColoredArrayAdapter newAdapter = new ColoredArrayAdapter(activity, R.layout.list_item_simple, labels);
            newAdapter.normalColor = adapter.normalColor;
            newAdapter.selectedIndex = currentIndex;
            adapter = newAdapter;
            listView.setAdapter(newAdapter);
        }
        // The load happens after the lock is released and after the list view shows the new
        // tracks.
        if (currentIndex >= 0) {
            // The current track is loaded into the player, so Play finds it prepared.
            panel.loadTrack(false);
        }
        return measured;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        AudioFile track;
        synchronized (lock) {
            if (tracks == null || position < 0 || position >= tracks.size()) {
                return;
            }
            // Only the lookup is locked; switchToTrack is called after the lock is released, with
            // the tapped position.
            track = (AudioFile) tracks.get(position);
        }
        panel.switchToTrack(track, position, true);
    }
}
