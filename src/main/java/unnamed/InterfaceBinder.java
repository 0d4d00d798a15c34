/*
 * Abstract Android Binder that implements SpenRemoteInterface, with version fixed at 0.
 */
package unnamed;

import android.os.Binder;

public abstract class InterfaceBinder extends Binder implements SpenRemoteInterface {
	public static final int version;

	static {
		version = 0;
	}
}
