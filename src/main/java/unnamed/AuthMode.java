/*
 * Two constants, AUTO and MANUAL, with no fields or behaviour beyond them.
 */
package unnamed;

public enum AuthMode {
    AUTO,
    MANUAL
}
