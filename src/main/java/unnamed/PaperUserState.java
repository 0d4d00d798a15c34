/*
 * Three-way state: paper disabled, not a paper user, or other.
 */
package unnamed;

public enum PaperUserState {
    PAPER_DISABLED,
    NOT_PAPER_USER,
    OTHER
}
