/*
 * Receives the start and end offsets of a field's new selection; equal offsets mean a bare caret.
 */
package unnamed;

/**
 * Told when the selection of a text editor's field changes.
 */
public interface SelectionChangeListener {
    void onSelectionChange(int start, int end);
}
