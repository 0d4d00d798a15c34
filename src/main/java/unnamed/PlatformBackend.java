package unnamed;

public abstract class PlatformBackend {

	// Chooses the implementation by the reported SDK level.
	static {
		Integer sdk_ver = AndroidSdk.SDK_INT;
		Backend pb;
		// A null SDK level is treated like 34 or newer.
		if(sdk_ver==null || sdk_ver.intValue()>=34) {
			pb = new ModernBackend();
		} else {
			pb = new RandomProvider();
		}

		BACKEND = pb;
	}

	public static final Backend BACKEND;

	public PlatformBackend() {
	}

	public PlatformBackend(int value) {
	}
	
}
