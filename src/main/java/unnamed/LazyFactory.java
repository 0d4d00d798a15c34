/*
 * Picks the Lazy implementation that matches a LazyMode and returns it with no value computed yet.
 */
package unnamed;

public abstract class LazyFactory {
    public static Lazy create(LazyMode mode, Initializer initializer) {
        UninitializedMarker v = UninitializedMarker.INSTANCE;
        switch (mode) {
            case SYNCHRONIZED:
                return new SynchronizedLazy(initializer);
            case PUBLICATION:
                // The PUBLICATION and NONE holders both start their value at the shared
                // UninitializedMarker.INSTANCE sentinel.
                SafePublicationLazy lazy = new SafePublicationLazy();
                lazy.initializer = initializer;
                lazy.value = v;
                return lazy;
            case NONE:
                UnsafeLazy lazy2 = new UnsafeLazy();
                lazy2.initializer = initializer;
                lazy2.value = v;
                return lazy2;
            default:
                CollectionsJVM.throwNoBranchMatched();
                return null;
        }
    }
}
