/*
 * Lists the two error kinds a session can report: a surface that needs resetting, or an unknown
 * error.
 */
package unnamed;

public enum SessionError {
    SESSION_ERROR_SURFACE_NEEDS_RESET,
    SESSION_ERROR_UNKNOWN
}
