/*
 * Holds the three values a transport context needs as final fields and returns them from its
 * getters unchanged. The extras array is handed out as the same reference, so a change a caller
 * makes to it shows in the request.
 */
package unnamed;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * The transport context an upload is scheduled for: the backend, its extras and the priority.
 */
public final class UploadRequest extends TransportContext {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public UploadRequest(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    @Override
    public String getBackendName() {
        return backendName;
    }

    @Override
    public byte[] getExtras() {
        return extras;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }
}
