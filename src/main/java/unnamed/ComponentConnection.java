/*
 * CustomTabsSessionHolder subclass that adds nothing and passes the service and component name
 * straight to the base constructor.
 */
package unnamed;

import android.content.ComponentName;

public final class ComponentConnection extends CustomTabsSessionHolder {
   public ComponentConnection(ICustomTabsService service, ComponentName name) {
      super(service, name);
   }
}
