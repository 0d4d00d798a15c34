/*
 * Wraps a Play services Status in a StatusFailure subtype, passing the status straight to the
 * superclass.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public final class StatusError extends StatusFailure {
    public StatusError(Status status) {
        super(status);
    }
}
