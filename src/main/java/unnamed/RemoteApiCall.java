package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * A unit of work that runs a call against a {@link ClientRequest} and reports its failure.
 */
public abstract class RemoteApiCall {
    /**
     * Fixed at construction.
     */
    public final int requestType;

    public RemoteApiCall(int requestType) {
        this.requestType = requestType;
    }

    /**
     * Runs the registered API call.
     */
    public abstract void runCall(ClientRequest request) throws DeadObjectException;

    /**
     * Sets the pending result failure.
     */
    public abstract void setFailedResult(Status status);

    /**
     * Sets an exception to notify the pending result failure.
     */
    public abstract void setFailure(Exception ex);

    /**
     * Notifies the given pending result holder.
     */
    public abstract void notifyListener(PipelineHolder pendingResult, boolean removeCallbacks);

    /**
     * Helper method that returns the Status from a RemoteException.
     */
    public static Status fromRemoteException(RemoteException ex) {
        // The message is the simple class name plus the localized message, for example
        // "DeadObjectException: null" when there is no message.
        return new Status(19,
            ex.getClass().getSimpleName() + ": " + ex.getLocalizedMessage(), null, null);
    }
}
