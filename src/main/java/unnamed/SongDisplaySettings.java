/*
 * A plain value holder for one song's display choices, copied field by field through clone.
 */
package unnamed;

/**
 * How one song is laid out on screen (a SongDisplaySettings row): page adapter and scale mode
 * for each orientation, or the app defaults.
 */
public final class SongDisplaySettings implements Cloneable {
    public int id = -1;
    public boolean useDefaultAdapter = true;
    public int portraitAdapterType;
    public int landscapeAdapterType;
    public boolean useDefaultScaleMode = true;
    public int portraitScaleMode;
    public int landscapeScaleMode;

    public SongDisplaySettings(int id, boolean useDefaultAdapter, int portraitAdapterType, int landscapeAdapterType,
            boolean useDefaultScaleMode, int portraitScaleMode, int landscapeScaleMode) {
        this.id = id;
        this.useDefaultAdapter = useDefaultAdapter;
        this.portraitAdapterType = portraitAdapterType;
        this.landscapeAdapterType = landscapeAdapterType;
        this.useDefaultScaleMode = useDefaultScaleMode;
        this.portraitScaleMode = portraitScaleMode;
        this.landscapeScaleMode = landscapeScaleMode;
    }

    @Override
    public final SongDisplaySettings clone() {
        try {
            // super.clone copies every field, and all of them are primitives, so the copy shares
            // no state with the original and later edits to either one stay separate.
            return (SongDisplaySettings) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this exception cannot occur. It is rethrown as an
            // error so that clone does not have to declare it.
            throw new AssertionError(e);
        }
    }
}
