/*
 * Copies five fields of a CommandHistory, casting each to its typed field; nulls stay null, and a
 * value of another type throws ClassCastException during construction.
 */
package unnamed;

/**
 * Holds the values copied from a {@link CommandHistory}.
 */
public final class FieldValues {

    public final Long timestamp;
    public final EntryType type;
    public final Boolean enabled;
    public final Boolean visible;
    public final Boolean active;

    public FieldValues(CommandHistory commandHistory) {
        this.timestamp = (Long) commandHistory.timestamp;
        this.type = (EntryType) commandHistory.type;
        this.enabled = (Boolean) commandHistory.enabled;
        this.visible = (Boolean) commandHistory.visible;
        this.active = (Boolean) commandHistory.active;
    }
}
