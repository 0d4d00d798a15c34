/*
 * Immutable once built. The states are held as Object, so whoever applies them must check their
 * type, as HistoryEditor does for Annotation2.
 */
package unnamed;

/**
 * One step of the annotation undo history: the state undo restores and the one redo restores
 * (copies of the annotation), each with the name of the action that applies it: "Create",
 * "Delete" or "Edit".
 */
public final class HistoryCommand {
    public final String undoName;
    public final String redoName;
    public final Object undoState;
    public final Object redoState;

    public HistoryCommand(String undoName, String redoName, Object undoState, Object redoState) {
        this.undoName = undoName;
        this.redoName = redoName;
        this.undoState = undoState;
        this.redoState = redoState;
    }
}
