/*
 * Callback that receives a raw List result through onResult.
 */
package unnamed;

import java.util.List;

public interface ListCallback {
    void onResult(List list);
}
