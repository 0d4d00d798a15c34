/*
 * Contract for a host object: lifecycle checks, toolbar access, listener registration, refresh,
 * and forwarding of activity results.
 */
package unnamed;

import android.content.Intent;

public interface ActivityDelegate {

    boolean isStarted();

    boolean isDestroyed();

    ExportTarget getToolbar();

    void setListener(AccountListener listener);

    boolean isReady();

    void refresh();

    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
