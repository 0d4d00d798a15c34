/*
 * An Extras whose entries start as a copy of another Extras' entries, with get reading them
 * directly.
 */
package unnamed;

public final class CopyingMap extends Extras {
    @Override
    public final Object get(ExtrasKey key) {
        return this.entries.get(key);
    }

    public CopyingMap(Extras initial) {
        super();
        // Throws NullPointerException when initial is null, before anything is copied.
        initial.getClass();
        this.entries.putAll(initial.entries);
    }

    public CopyingMap(int flags) {
        this(EmptyExtras.INSTANCE);
    }
}
