/*
 * ExportChoiceListener implements this and copies the selected songs' files using the settings it
 * is given.
 */
package unnamed;

/**
 * Told the settings once the user confirmed the export options dialog.
 */
public interface ExportListener {
    void onExport(ExportSettings settings);
}
