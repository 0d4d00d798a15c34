/*
 * Adds nothing to RemoteBinder; the constructor passes binder, label and some_pid straight
 * through.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteBinderHandle extends RemoteBinder {

	public RemoteBinderHandle(
		IBinder binder, 
		String label, 
		int some_pid
	) {
		super(
			binder,
			label,
			some_pid
		);
	}
	
}
