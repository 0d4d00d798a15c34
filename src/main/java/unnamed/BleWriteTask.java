/*
 * Runnable that performs one deferred audio-panel job chosen by kind. Here target is the panel,
 * and arg is the job's data: a track, an optional follow-up Runnable, or nothing. Unknown kinds do
 * nothing.
 */
package unnamed;

import android.graphics.Bitmap;

import com.quabevel.mobilesheetspro.ui.audio.BasePanel;

/**
 * Work of the audio panel run later or on another thread; kind picks it: 11 loads the track the
 * editor's audio tab picked into its player, 14 runs the follow-up of
 * a stop once the player stopped, 15 loads a track's album art off the UI thread and shows it,
 * 16 drops a pending preview before the follow-up runs, 17 binds the panel's views once they
 * have been inflated.
 */
public final class BleWriteTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public BleWriteTask(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 11: {
                // The editor's audio tab picked a file: the panel takes it as its track and loads it.
                MediaPlayerPanel panel = (MediaPlayerPanel) target;
                panel.trackInfo = (AudioFile) arg;
                panel.loadTrack(false);
                return;
            }
            case 14: {
                BasePanel panel = (BasePanel) target;
                // Stops the panel's periodic position updates before the follow-up runs, so no
                // update fires after the stop.
                panel.uiHandler.removeCallbacks(panel.positionUpdater);
                if (arg != null) {
                    ((Runnable) arg).run();
                }
                return;
            }
            case 15: {
                final BasePanel panel = (BasePanel) target;
                final AudioFile track = (AudioFile) arg;
                // The album art is decoded on whatever thread runs this task; only the view update
                // is posted to the panel's UI handler.
                final Bitmap art = ImageCache.loadAlbumArt(track.path);
                panel.uiHandler.post(() -> {
                    // A track changed meanwhile keeps the art it has.
                    if (panel.getCurrentTrack() == track && panel.albumArt != null) {
                        if (art != null) {
                            panel.albumArt.setImageBitmap(art);
                        } else {
                            // A track without art gets the panel's default image instead of
                            // keeping the previous track's art.
                            panel.albumArt.setImageDrawable(panel.defaultArt);
                        }
                    }
                });
                return;
            }
            // As with kind 14, the follow-up is optional, and a null arg only cancels the preview.
            case 16: {
                ((BasePanel) target).cancelPreview();
                if (arg != null) {
                    ((Runnable) arg).run();
                }
                return;
            }
            // Meant to run once the layout is inflated, since binding needs the views to exist.
            case 17:
                ((BasePanel) target).bindViews();
                return;
            default:
        }
    }
}
