/*
 * Holds the metadata of one audio clip that is tied to a file path through FileEntry: the playback
 * range from startPos to endPos, the A-B loop points, and the volume, pitch, tempo, artist and
 * size fields. The two value constructors fill every field from their arguments, and the longer
 * one adds A-B loop values on top of the shorter one. The copy constructor duplicates another
 * AudioFile. When that source has no recorded size, it reads the size from the file on disk. The
 * pitch and speed setters clamp their input before storing it.
 */
package unnamed;

import java.io.File;

public final class AudioFile extends FileEntry {
    public int id;
    public String title;
    public int startPos;
    public int endPos;
    public int fullDuration;
    public float volume;
    public long fileSize;
    public long lastModified;
    public String artist;
    public int pitchShift;
    public float tempoSpeed;
    public int fileHash;
    public int aPosition = -1;
    public int bPosition = -1;
    public boolean abEnabled = false;

    /**
     * Negative when endPos is before startPos. For example, start 5000 and end 2000 give -3000.
     */
    public final int getDuration() {
        return endPos - startPos;
    }

    /** The title when the audio file has one, else its file name. */
    public final String getDisplayName() {
        return title != null && title.length() > 0 ? title : getName();
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setPitchSemitones(int ps) {
        // Clamps the shift to the range -12..12 semitones, so 15 is stored as 12 and -20 as -12.
        if (ps < -12) {
            ps = -12;
        } else if (ps > 12) {
            ps = 12;
        }
        pitchShift = ps;
    }

    public final void setSpeed(float speed) {
        // Zero or negative speeds become 0.01 rather than 0, and anything above 3.0 becomes 3.0,
        // so 3.5 is stored as 3.0 while 1.5 is kept as it is.
        if (speed <= 0.0f) {
            speed = 0.01f;
        } else if (speed > 3.0f) {
            speed = 3.0f;
        }
        this.tempoSpeed = speed;
    }

    /**
     * Copy constructor: after the FileEntry copy it assigns defaults and then copies each metadata
     * field of sf, so every default above the copies is replaced.
     */
    public AudioFile(AudioFile sf) {
        super(sf);
        this.id = -1;
        this.fileSize = 0L;
        this.lastModified = 0L;
        this.startPos = 0;
        this.endPos = 0;
        this.fullDuration = 0;
        this.aPosition = -1;
        this.bPosition = -1;
        this.abEnabled = false;
        this.volume = 0.75f;
        this.artist = "";
        this.id = sf.id;
        this.title = sf.title;
        this.startPos = sf.startPos;
        this.endPos = sf.endPos;
        this.aPosition = sf.aPosition;
        this.bPosition = sf.bPosition;
        this.abEnabled = sf.abEnabled;
        this.fullDuration = sf.fullDuration;
        this.volume = sf.volume;
        long size = sf.fileSize;
        this.fileSize = size;
        this.lastModified = sf.lastModified;
        this.artist = sf.artist;
        this.pitchShift = sf.pitchShift;
        this.tempoSpeed = sf.tempoSpeed;
        this.fileHash = sf.fileHash;
        // A source size of 0 counts as unknown. It is then read from the file that getFile returns
        // when that file exists, and otherwise stays 0.
        if (size == 0) {
            File pathFile = getFile();
            if (pathFile.exists()) {
                this.fileSize = pathFile.length();
            }
        }
    }

    public AudioFile(int id, String title, String path, int saveType, long sizeBytes, long lastModified, int startTimeMs, int endTimeMs, int aPosition, int bPosition, boolean abEnabled, int fullDuration, float volume, String label, int pitchSemitones, float speed, int flags) {
        // Delegates to the shorter constructor, which sets the A-B fields to their unset defaults,
        // and then replaces them with the given loop points.
        this(id, title, path, saveType, sizeBytes, lastModified, startTimeMs, endTimeMs, fullDuration, volume, label, pitchSemitones, speed, flags);
        this.aPosition = aPosition;
        this.bPosition = bPosition;
        this.abEnabled = abEnabled;
        this.volume = volume;
    }

    public AudioFile(int id, String title, String path, int saveType, long sizeBytes, long lastModified, int startTimeMs, int endTimeMs, int fullDuration, float volume, String label, int pitchSemitones, float speed, int flags) {
        // Every AudioFile built by the value constructors passes 6 as the third FileEntry
        // argument.
        super(path, saveType, 6);
        // When no A-B loop is given, the defaults are -1, -1 and false.
        this.aPosition = -1;
        this.bPosition = -1;
        this.abEnabled = false;
        this.id = id;
        this.title = title;
        this.startPos = startTimeMs;
        this.endPos = endTimeMs;
        this.fullDuration = fullDuration;
        this.volume = volume;
        this.fileSize = sizeBytes;
        this.lastModified = lastModified;
        // Some arguments are stored under other names: label goes into artist and flags goes into
        // fileHash.
        this.artist = label;
        this.pitchShift = pitchSemitones;
        this.tempoSpeed = speed;
        this.fileHash = flags;
    }
}
