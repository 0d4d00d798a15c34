package unnamed;

/**
 * Told whether signing in to a cloud account worked.
 */
public interface AccountListener {
    void onComplete(boolean success);
}
