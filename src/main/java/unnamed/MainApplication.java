package unnamed;

/**
 * The Application the manifest names. SheetsApplication does the whole start-up itself.
 */
public final class MainApplication extends SheetsApplication {
}
