/*
 * Holds one library's name, database file name and description, plus flags for keeping files in a
 * library folder and for a cloud location.
 */
package unnamed;

/**
 * One library the user can switch to: its display name and the database file that holds it.
 */
public final class LibraryEntry {
    public String name = "";
    public String fileName = "";
    public String description = "";
    /** The library keeps its files in its own folder. */
    public boolean inLibraryDir;
    /** The library's database lives in a cloud folder rather than on this device. */
    public boolean remote;

    public String getFileName() {
        return this.fileName;
    }

    /**
     * Where the library's database is found: its file.
     */
    public String getLocation() {
        // Returns the same value as getFileName, whatever inLibraryDir or remote hold.
        return this.fileName;
    }
}
