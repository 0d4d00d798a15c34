/*
 * Supplies the Random held by an ObjectPool2 built with argument 6, casting whatever get returns.
 */
package unnamed;

import java.util.Random;

/**
 * Provider for Random implementation.
 */
public final class RandomProvider extends Backend {
    public final ObjectPool2 threadLocal =
        new ObjectPool2(6);

    @Override
    public final Random getRandom() {
        return (Random) threadLocal.get();
    }
}
