/*
 * Lists four anchor positions: NONE, START, END and CENTER.
 */
package unnamed;

public enum Anchor2 {
    NONE,
    START,
    END,
    CENTER
}
