/*
 * Wraps a platform AccessibilityNodeProvider whose callbacks route back to this object. The
 * no-argument constructor picks a provider class by SDK level, and the two lookups and
 * performAction here return null or false until a subclass overrides them.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeProvider;

public class AccessibilityNodeProviderCompat {

    public final AccessibilityNodeProvider provider;

    public AccessibilityNodeProviderCompat() {
        // API 26 and later get a provider class separate from older levels, and both receive this
        // instance.
        if (Build.VERSION.SDK_INT >= 26) {
            provider = new NodeProviderApi26(this);
        } else {
            provider = new NodeProviderLegacy(this);
        }
    }

    public AccessibilityNodeProviderCompat(AccessibilityNodeProvider provider) {
        this.provider = provider;
    }

    public NodeInfoCompat a(int id) {
        return null;
    }

    public NodeInfoCompat b(int id) {
        return null;
    }

    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }
}
