/*
 * A final subclass of TransitionScene that declares no members of its own.
 */
package unnamed;

public final class DefaultBase extends TransitionScene {
}
