/*
 * Lazily builds one shared instance that owns a Registry; double-checked locking on the volatile
 * field lets later calls skip the lock.
 */
package unnamed;

public final class AppSingleton extends BaseSingleton {

	public static volatile AppSingleton instance;

	public final Registry registry;

	public AppSingleton() {
		this.registry = new Registry();
	}

	public static AppSingleton getInstance() {
		if (instance != null) {
			return instance;
		}

		synchronized(AppSingleton.class) {
			if (instance == null) {
				instance = new AppSingleton();
			}
		}

		return instance;
	}
}
