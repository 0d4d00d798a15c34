/*
 * A single-method callback the licence dialog calls after a key has been accepted.
 */
package unnamed;

/**
 * Told by the licence dialog when a key was accepted, so the licence can be checked again.
 */
public interface LicenseCallback {
    void checkLicense();
}
