/*
 * Callback interface with one method, which receives the id registered for a changed key.
 */
package unnamed;

/**
 * Registered in SheetsApplication.listeners; told the id registered for a key that changed.
 */
public interface SheetChangeListener {
    void onSheetChanged(int id);
}
