package unnamed;

import android.hardware.camera2.CameraAccessException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Wraps camera access failures with a reason code. The codes 10001 and 10002 lie outside the
 * CameraAccessException reason set.
 */
public final class CameraAccessWrapperException extends Exception {
    public static final Set KNOWN_REASONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(Integer.valueOf(CameraAccessException.CAMERA_IN_USE), Integer.valueOf(CameraAccessException.CAMERA_ERROR), Integer.valueOf(CameraAccessException.CAMERA_DISABLED), Integer.valueOf(CameraAccessException.CAMERA_DISCONNECTED), Integer.valueOf(CameraAccessException.MAX_CAMERAS_IN_USE))));
    private static final Set OTHER_KNOWN_REASONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(10001, 10002)));
    public final int reason;

    /**
     * Construct a new CameraAccessWrapperException with a detail message and cause.
     *
     * @param message the detail message for this exception
     * @param cause the cause (which is saved for later retrieval by the
     * {@link #getCause} method). A {@code null} value is permitted,
     * and indicates that the cause is nonexistent or unknown.
     */
    public CameraAccessWrapperException(final String message, final AssertionError cause) {
        super(
                String.format("%s (%d): %s",
                        "CAMERA_CHARACTERISTICS_CREATION_ERROR",
                        10002,
                        message),
                cause);
        this.reason = 10002;
        // The reason is fixed at 10002, which is not in KNOWN_REASONS, so this branch never runs.
        if (KNOWN_REASONS.contains(reason)) {
            new CameraAccessException(reason, message, cause);
        }
    }

    /**
     * Construct a new CameraAccessWrapperException with a fixed detail message and a cause.
     *
     * @param cause the cause (which is saved for later retrieval by the
     * {@link #getCause} method). A {@code null} value is permitted,
     * and indicates that the cause is nonexistent or unknown.
     */
    public CameraAccessWrapperException(final RuntimeException cause) {
        // The message and reason 10001 are fixed. The cause is kept, and KNOWN_REASONS again
        // excludes 10001, so the branch below never runs.
        super(
                "Some API 28 devices cannot access the camera when the device is in "
                        + "\"Do Not Disturb\" mode. The camera will not be accessible "
                        + "until \"Do Not Disturb\" mode is disabled.",
                cause);
        this.reason = 10001;
        if (KNOWN_REASONS.contains(reason)) {
            new CameraAccessException(reason, null, cause);
        }
    }

    /**
     * Construct a new CameraAccessWrapperException from a CameraAccessException.
     *
     * @param e the camera access exception to wrap.
     */
    public CameraAccessWrapperException(final CameraAccessException e) {
        // The reason, message and cause are copied from the platform exception.
        super(e.getMessage(), e.getCause());
        this.reason = e.getReason();
    }
}
