/*
 * Holds one static, settable CreateGroupListener reference shared across the program.
 */
package unnamed;

public abstract class ConfigHolder {
	public static CreateGroupListener instance;
}
