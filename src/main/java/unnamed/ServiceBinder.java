/*
 * Carries a BaseFileProvider reference through binding, so a bound client can call the service
 * object directly.
 */
package unnamed;

import android.os.Binder;

/**
 * The binder a file-provider service hands to the activity that binds it; it gives the service
 * itself.
 */
public final class ServiceBinder extends Binder {
    public final BaseFileProvider service;

    public ServiceBinder(BaseFileProvider service) {
        this.service = service;
    }
}
