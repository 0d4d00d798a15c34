/*
 * Callbacks for database start-up: onLoaded marks the end, and the others report schema creation
 * and upgrade, each with a success flag, and library loading.
 */
package unnamed;

/**
 * Told when the songs database has been loaded (SheetsApplication.loadDatabase), and of the
 * repository's steps on the way: creating the schema, upgrading it, and loading the library.
 */
public interface LoadListener {
    void onLoaded();

    void onInitializeStarted();

    void onInitialized(boolean success);

    void onUpgradeStarted();

    void onUpgraded(boolean success);

    void onLibraryLoading();
}
