/*
 * Reposts itself on the panel's UI handler every 100 ms, so one post keeps it going, and all the
 * state it reads and writes belongs to the panel. Kind 0 keeps repeating for as long as the active
 * player plays, even when no crossfade is due. Kinds 1 and 2 stop repeating once their player
 * stops, so they must be posted again when playback resumes.
 */
package unnamed;

import android.app.Activity;

import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;

/**
 * Repeating steps of an audio panel with two players, every 100 ms while they run; kind picks
 * the step. Kind 0 crossfades: within the crossfade time before the current track ends, the other
 * player starts the next track silent and the two volumes cross, so at the end the other player
 * carries on. Kind 1 keeps the active player at the current track's tempo. Kind 2 holds a
 * playing preview at the preview volume.
 */
public final class PanelRunnable implements Runnable {
    public final BasePanel panel;
    public final int kind;

    public PanelRunnable(BasePanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final void run() {
        BasePanel panel = this.panel;
        switch (kind) {
            case 0: {
                PlayerWrapper active = panel.activePlayer;
                PlayerWrapper other = panel.getInactivePlayer();
                AudioFile track = panel.getCurrentTrack();
                AudioFile next = panel.getOtherTrack();
                // Ends the loop without reposting. It has to be posted again to resume.
                if (active == null || other == null || track == null || !active.isPlaying()) {
                    return;
                }
                int fadeMs = AudioPlaybackSettings.crossfadeSeconds * 1000;
                // Compared in milliseconds with fadeMs to decide whether the track has entered the
                // crossfade window.
                int remaining = track.endPos - active.getPosition();
                if (next != null && remaining <= fadeMs) {
                    // The first ticks inside the window load the next file into the other player
                    // without starting it. No second load begins while one is preparing, and a
                    // load exception ends the loop.
                    if (!next.path.equals(other.getLoadedFile())) {
                        Activity activity = (Activity) panel.activityRef.get();
                        if (activity != null && !other.isPreparing()) {
                            try {
                                other.load(activity, next.path, false);
                            } catch (Exception e) {
                                return;
                            }
                        }
                    } else if (other.isPrepared()) {
                        // The share of the fade already done, clamped to 0 to 1. Example: a
                        // 5-second crossfade gives fadeMs 5000; with 2000 ms left, crossed is 1 -
                        // 0.4 = 0.6, so the active player gets 0.4 and the other 0.6 of
                        // volumeLevel. A zero crossfade jumps straight to 1.
                        float crossed = fadeMs <= 0 ? 1f : Math.max(0f, Math.min(1f, 1f - remaining / (float) fadeMs));
                        panel.primaryVolume = panel.volumeLevel * (1f - crossed);
                        panel.secondaryVolume = panel.volumeLevel * crossed;
                        if (!other.isPlaying()) {
                            // The other player starts silent at the next track's start, so it
                            // never plays at full level before its share is applied.
                            other.setVolume(0f, panel.leftVolume, panel.rightVolume, panel.balanced);
                            other.setPosition(next.startPos);
                            other.play();
                        }
                        // While muted the shares are still computed and stored, but they are not
                        // sent to the players.
                        if (!panel.muted) {
                            active.setVolume(panel.primaryVolume, panel.leftVolume, panel.rightVolume, panel.balanced);
                            other.setVolume(panel.secondaryVolume, panel.leftVolume, panel.rightVolume, panel.balanced);
                        }
                    }
                }
                panel.uiHandler.postDelayed(this, 100);
                return;
            }
            case 1: {
                AudioFile track = panel.getCurrentTrack();
                PlayerWrapper active = panel.activePlayer;
                if (track != null && active != null && active.isPlaying()) {
                    // Reapplied on every tick, so a change to the track's tempo reaches the player
                    // within about 100 ms.
                    active.setTempoSpeed(track.tempoSpeed);
                    panel.uiHandler.postDelayed(this, 100);
                }
                return;
            }
            case 2: {
                PlayerWrapper preview = panel.previewPlayer;
                if (preview != null && preview.isPlaying()) {
                    if (!panel.muted) {
                        // Reapplied on every tick, so a change to previewVolume takes effect
                        // within about 100 ms, unless the panel is muted.
                        preview.setVolume(panel.previewVolume, panel.leftVolume, panel.rightVolume, panel.balanced);
                    }
                    panel.uiHandler.postDelayed(this, 100);
                }
                return;
            }
            default:
        }
    }
}
