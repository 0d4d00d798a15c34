/*
 * Defines ORIGIN as zero, assigned in the static initializer.
 */
package unnamed;

public abstract class ChecksumConfig {
	public static final int ORIGIN;
	static {
		ORIGIN = 0;
		System.currentTimeMillis();
	}
}
