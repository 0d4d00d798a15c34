package unnamed;

/**
 * The Application the manifest names. SheetsApplication does the whole start-up itself.
 */
public class MainApplication extends SheetsApplication {
}
