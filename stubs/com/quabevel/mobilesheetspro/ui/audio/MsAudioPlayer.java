// Stands in for the Java side of the native audio library libMsAudioPlayer, which is not here.
package com.quabevel.mobilesheetspro.ui.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

public class MsAudioPlayer {
    // Called only after System.loadLibrary("MsAudioPlayer") succeeded, which it cannot here.
    public static native void licenseInit();

    // The player's calls hand on to android.media.MediaPlayer. A negative handle means not
    // initialized.
    public int handle = -1;
    // The player that created this one; the native library reports the end of a file to it.
    public PlayerWrapper owner;
    // Set by suspend() when it paused a playing track, so resume() starts it again.
    private boolean suspendedWhilePlaying;
    private MediaPlayer player;
    private boolean loopForever;
    private boolean awaitingPlayback;
    private boolean ended;
    private float pitch = 1.0f;
    private float speed = 1.0f;
    private double loopStart = -1;
    private double loopEnd = -1;
    private final Handler loopHandler = new Handler(Looper.getMainLooper());
    private final Runnable loopCheck = new Runnable() {
        @Override
        public void run() {
            MediaPlayer mp = player;
            if (mp == null || loopEnd <= loopStart) {
                return;
            }
            try {
                if (mp.getCurrentPosition() >= loopEnd) {
                    mp.seekTo((int) loopStart);
                }
            } catch (IllegalStateException ignored) {
            }
            loopHandler.postDelayed(this, 20);
        }
    };

    public void initialize(Context context, boolean loopForever) {
        this.loopForever = loopForever;
        this.handle = 0;
    }

    public boolean loadFile(String path) {
        releasePlayer();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.setLooping(loopForever);
            mp.setOnCompletionListener(m -> {
                ended = true;
                if (owner != null) {
                    owner.onPlaybackComplete();
                }
            });
            mp.prepare();
        } catch (Exception e) {
            mp.release();
            return false;
        }
        player = mp;
        ended = false;
        applyParams();
        return true;
    }

    public boolean isAwaitingPlayback() {
        return awaitingPlayback;
    }

    public void play() {
        if (player == null) {
            awaitingPlayback = true;
            return;
        }
        awaitingPlayback = false;
        ended = false;
        player.start();
        if (loopEnd > loopStart) {
            loopHandler.removeCallbacks(loopCheck);
            loopHandler.post(loopCheck);
        }
    }

    public void pause() {
        awaitingPlayback = false;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        awaitingPlayback = false;
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.seekTo(0);
        }
    }

    // The app went to the background: playback stops until resume().
    public void suspend() {
        suspendedWhilePlaying = player != null && player.isPlaying();
        pause();
    }

    public void resume() {
        if (suspendedWhilePlaying && player != null) {
            player.start();
        }
        suspendedWhilePlaying = false;
    }

    public void release() {
        releasePlayer();
        handle = -1;
    }

    public void releaseAsync() {
        final MediaPlayer mp = player;
        player = null;
        loopHandler.removeCallbacks(loopCheck);
        handle = -1;
        if (mp != null) {
            new Thread(mp::release).start();
        }
    }

    private void releasePlayer() {
        loopHandler.removeCallbacks(loopCheck);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // Mono plays the average of both channel levels on each side.
    public void setVolume(float level, float left, float right, boolean mono) {
        if (player == null) {
            return;
        }
        if (mono) {
            float both = (left + right) / 2f * level;
            player.setVolume(both, both);
        } else {
            player.setVolume(left * level, right * level);
        }
    }

    public void setRepeating(boolean repeat) {
        if (player != null) {
            player.setLooping(repeat || loopForever);
        }
    }

    public void setPitchShift(int semitones) {
        pitch = (float) Math.pow(2.0, semitones / 12.0);
        applyParams();
    }

    public void setTempoSpeed(float speed) {
        this.speed = speed;
        applyParams();
    }

    private void applyParams() {
        if (player == null || (pitch == 1.0f && speed == 1.0f)) {
            return;
        }
        boolean wasPlaying = player.isPlaying();
        try {
            PlaybackParams params = player.getPlaybackParams().setPitch(pitch).setSpeed(speed);
            player.setPlaybackParams(params);
            // Setting parameters on a paused player starts it; it is paused again.
            if (!wasPlaying) {
                player.pause();
            }
        } catch (Exception ignored) {
        }
    }

    public void setPosition(double position) {
        if (player != null) {
            ended = false;
            player.seekTo((int) position);
        }
    }

    // A native option that keeps output latency low; a MediaPlayer has no such setting.
    public void setPreventDelay(boolean prevent) {
    }

    public boolean loopBetween(double start, double end) {
        loopStart = start;
        loopEnd = end;
        loopHandler.removeCallbacks(loopCheck);
        if (player != null && player.isPlaying()) {
            loopHandler.post(loopCheck);
        }
        return player != null;
    }

    public void exitLoop() {
        loopStart = -1;
        loopEnd = -1;
        loopHandler.removeCallbacks(loopCheck);
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public int getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public boolean isEndOfFile() {
        return ended;
    }
}
