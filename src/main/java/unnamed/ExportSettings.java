/*
 * Holds the dialog's choices with no logic of its own. ExportChoiceListener reads directory,
 * useCustomName, fileName and useSongTitles, and it uses a custom fileName only for a single song
 * with a single file.
 */
package unnamed;

/**
 * What the export options dialog settled: which parts of the songs go along, whether files are
 * joined into one, and the folder and file name to write to.
 */
public final class ExportSettings {
    public boolean exportPageOrder;
    public boolean exportCropping;
    public boolean exportRotation;
    public boolean exportAnnotations;
    public boolean joinFiles;
    public boolean exportAudio;
    public boolean drawBehind;
    public boolean iosCompatible;
    public boolean useCustomName;
    public boolean useSongTitles;
    public String fileName;
    public String directory;
}
