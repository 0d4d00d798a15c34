/*
 * Abstract type joining BaseState with the StateSource interface, adding no members of its own.
 */
package unnamed;

public abstract class AbstractStateHolder extends BaseState implements StateSource {
}
