package unnamed;

/**
 * Held by SheetsApplication (cleared when it releases its resources); nothing else in the program
 * reaches it.
 */
public final class AppController {
}
