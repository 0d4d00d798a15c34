/*
 * Abstract base that exposes one shared companion instance through a static field.
 */
package unnamed;

public abstract class CompanionHost {

	public static final CompanionHostCompanion Companion = new CompanionHostCompanion();

}
