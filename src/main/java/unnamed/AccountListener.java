/*
 * Reports the result of a cloud sign-in. The two default methods fold the connected and failed
 * callbacks into onComplete with true or false, so an implementer need only write onComplete.
 */
package unnamed;

/**
 * Told whether signing in to a cloud account worked.
 */
public interface AccountListener {
    void onComplete(boolean success);

    /** The account is connected (DriveAccountDelegate's form of a success). */
    default void onConnected(ActivityDelegate delegate) {
        onComplete(true);
    }

    /** Signing in failed, or the account pick was cancelled (DriveAccountDelegate's form). */
    default void onConnectionFailed(boolean cancelled) {
        onComplete(false);
    }
}
