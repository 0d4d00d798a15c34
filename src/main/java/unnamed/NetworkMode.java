/*
 * Two network modes, each printing as its lowercase label.
 */
package unnamed;

public enum NetworkMode {
	ONLINE("online"),
	OFFLINE("offline");

	private String string;

	NetworkMode(final String label) {
		string = label;
	}

	@Override
	public String toString() {
		return string;
	}
}
