/*
 * Abstract pair over one state argument: fill a given Set, return an int.
 */
package unnamed;

import java.util.Set;

public abstract class ServiceMonitor {
    public abstract void collectServices(com.google.common.util.concurrent.w state, Set set);

    public abstract int countServices(com.google.common.util.concurrent.w state);
}
