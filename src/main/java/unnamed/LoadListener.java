package unnamed;

/**
 * Told when the songs database has been loaded (SheetsApplication.loadDatabase).
 */
public interface LoadListener {
    void onLoaded();
}
