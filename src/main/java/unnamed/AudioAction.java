/*
 * Wraps one PlayerPanel step in a Runnable so it can be posted to a handler or run on the UI
 * thread, with kind fixed at construction. Each case only calls into the panel or moves its views;
 * kind 3 and unknown kinds do nothing.
 */
package unnamed;

import android.view.View;

import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;

/**
 * A step of the audio player panel, run later or on the UI thread; kind picks it: 0 the auto-hide,
 * 1 one crossfade step, 2 opens the song editor (after an unlock), 4 applies a changed tempo
 * setting, 5 keeps the panel on screen after its size changed, 6 refreshes the panel after the
 * track was stopped for a change, 7 goes on after a finished track was handled, 8 hides the panel
 * once its fade-out ended, 9 brings a faded panel back.
 */
public final class AudioAction implements Runnable {
    public final PlayerPanel panel;
    public final int kind;

    public AudioAction(PlayerPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PlayerPanel panel = this.panel;
        switch (kind) {
            case 0:
                panel.tryHide(false);
                return;
            case 1:
                panel.stepCrossfade();
                return;
            case 2:
                panel.openSongEditor();
                return;
            case 4: {
                AudioFile track = panel.getCurrentTrack();
                // Both the track and the player must exist for the tempo to be set; the speed
                // buttons are refreshed either way.
                if (track != null && panel.activePlayer != null) {
                    panel.activePlayer.setTempoSpeed(track.tempoSpeed);
                }
                panel.updateSpeedButtons();
                return;
            }
            case 5: {
                // Moves the panel back inside its parent when the new size pushed it past an edge.
                View view = panel.contentView;
                View parent = (View) view.getParent();
                if (parent == null) return;
                // Example: a panel at y 700 and 200 high in a parent 800 high is 100 past the
                // bottom, so it moves up by 100; a negative y afterwards is then pulled back to 0,
                // so the top edge wins when the panel is taller than its parent.
                float overBottom = view.getY() + view.getHeight() - parent.getHeight();
                if (overBottom > 0) view.setTranslationY(view.getTranslationY() - overBottom);
                if (view.getY() < 0) view.setTranslationY(view.getTranslationY() - view.getY());
                float overRight = view.getX() + view.getWidth() - parent.getWidth();
                if (overRight > 0) view.setTranslationX(view.getTranslationX() - overRight);
                if (view.getX() < 0) view.setTranslationX(view.getTranslationX() - view.getX());
                return;
            }
            case 6:
                panel.updateUi();
                return;
            case 7:
                // The current track is loaded. It plays again with repeat-track, and a track the
                // list advanced to plays when auto-play is on; a track that was only reloaded
                // stays stopped.
                panel.loadTrack(!panel.reloading && (panel.repeatMode == 2 || panel.autoPlayNext));
                panel.updateUi();
                return;
            case 8:
                // Skipped when the panel was shown again before the fade-out ended, so a returning
                // panel is not hidden.
                if (!panel.shown) {
                    panel.mediaLayout.setVisibility(View.GONE);
                }
                return;
            case 9:
                panel.showPanel();
                return;
            default:
        }
    }
}
