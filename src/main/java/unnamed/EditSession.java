/*
 * Single static counter shared by all code in the process, with no synchronization of its own.
 */
package unnamed;

/**
 * The annotation editing session: how many edits were made since the session was last reset.
 */
public final class EditSession {
    public static int editCount;
}
