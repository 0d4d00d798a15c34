// Stands in for the Samsung S Pen Remote SDK's service interface ISPenRemoteService (not served).
package unnamed;

import android.os.IInterface;

public interface SpenRemoteInterface extends IInterface {
}
