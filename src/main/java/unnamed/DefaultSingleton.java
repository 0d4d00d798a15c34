/*
 * Holds the single shared DefaultSingleton instance of BaseState.
 */
package unnamed;

/**
 * A singleton class
 */
public final class DefaultSingleton extends BaseState {
    public static final DefaultSingleton INSTANCE = new DefaultSingleton();
}
