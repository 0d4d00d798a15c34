package unnamed;

import java.io.File;

public final class AudioFile extends FileEntry {
    public int id;
    public String path;
    public int startMs;
    public int endMs;
    public int fadeMs;
    public float volume;
    public long sizeBytes;
    public long modifiedTime;
    public String label;
    public int pitchSemitones;
    public float speed;
    public int flags;
    public int trackIndex = -1;
    public int channel = -1;
    public boolean muted = false;

    /**
     * Negative when endMs is before startMs. For example, start 5000 and end 2000 give -3000.
     */
    public final int getDuration() {
        return endMs - startMs;
    }

    /**
     * Clamped to -12..12. For example, 15 becomes 12 and -20 becomes -12.
     */
    public final void setPitchSemitones(int ps) {
        if (ps < -12) {
            ps = -12;
        } else if (ps > 12) {
            ps = 12;
        }
        pitchSemitones = ps;
    }

    /**
     * Zero or negative becomes 0.01, and anything above 3 becomes 3; for example, 4.5 becomes 3.
     */
    public final void setSpeed(float speed) {
        if (speed <= 0.0f) {
            speed = 0.01f;
        } else if (speed > 3.0f) {
            speed = 3.0f;
        }
        this.speed = speed;
    }

    /**
     * Every field here is taken from sf, so the defaults set first are all replaced.
     */
    public AudioFile(AudioFile sf) {
        super(sf);
        this.id = -1;
        this.sizeBytes = 0L;
        this.modifiedTime = 0L;
        this.startMs = 0;
        this.endMs = 0;
        this.fadeMs = 0;
        this.trackIndex = -1;
        this.channel = -1;
        this.muted = false;
        this.volume = 0.75f;
        this.label = "";
        this.id = sf.id;
        this.path = sf.path;
        this.startMs = sf.startMs;
        this.endMs = sf.endMs;
        this.trackIndex = sf.trackIndex;
        this.channel = sf.channel;
        this.muted = sf.muted;
        this.fadeMs = sf.fadeMs;
        this.volume = sf.volume;
        long size = sf.sizeBytes;
        this.sizeBytes = size;
        this.modifiedTime = sf.modifiedTime;
        this.label = sf.label;
        this.pitchSemitones = sf.pitchSemitones;
        this.speed = sf.speed;
        this.flags = sf.flags;
        // A zero size is read from disk, but only if the file exists; otherwise it stays 0.
        if (size == 0) {
            File pathFile = getFile();
            if (pathFile.exists()) {
                this.sizeBytes = pathFile.length();
            }
        }
    }

    /**
     * Pitch and speed are stored as given in both constructors, without the setter clamps.
     */
    public AudioFile(int id, String path, String title, int saveType, long sizeBytes, long lastModified, int startTimeMs, int endTimeMs, int trackIndex, int channel, boolean muted, int fadeMs, float volume, String label, int pitchSemitones, float speed, int flags) {
        this(id, path, title, saveType, sizeBytes, lastModified, startTimeMs, endTimeMs, fadeMs, volume, label, pitchSemitones, speed, flags);
        this.trackIndex = trackIndex;
        this.channel = channel;
        this.muted = muted;
        this.volume = volume;
    }

    public AudioFile(int id, String path, String title, int saveType, long sizeBytes, long lastModified, int startTimeMs, int endTimeMs, int fadeMs, float volume, String label, int pitchSemitones, float speed, int flags) {
        super(title, saveType, 6);
        // When no track, channel or mute state is given, the defaults are -1, -1 and false.
        this.trackIndex = -1;
        this.channel = -1;
        this.muted = false;
        this.id = id;
        this.path = path;
        this.startMs = startTimeMs;
        this.endMs = endTimeMs;
        this.fadeMs = fadeMs;
        this.volume = volume;
        this.sizeBytes = sizeBytes;
        this.modifiedTime = lastModified;
        this.label = label;
        this.pitchSemitones = pitchSemitones;
        this.speed = speed;
        this.flags = flags;
    }
}
