/*
 * Carries one flag back from a hit test, beside the test's boolean result.
 */
package unnamed;

/**
 * Out value of Annotation2.hitTest: changed is set when the eraser or selection path changed the
 * annotation in part (trimmed or split) rather than hitting it as a whole.
 */
public final class HitTestResult {
    public boolean changed;
}
