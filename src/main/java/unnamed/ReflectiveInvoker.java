/*
 * Bound reference whose invoke returns the simple class name of the bound receiver, which must be
 * non-null, and which reports itself as its own owner.
 */
package unnamed;

/** @noinspection ALL */
public final class ReflectiveInvoker extends BoundReference implements ValueSupplier {
    /** @noinspection rawtypes*/
    public ReflectiveInvoker(Object receiver, Class owner, String name, String descriptor, int flags) {
        super(receiver, owner, name, descriptor, flags);
    }

    @Override
    public final Object invoke() {
        Class<?> cls = receiver.getClass();
        String simpleName = cls.getSimpleName();

        return simpleName;
    }

    @Override
    public final ReflectedCallable getOwner() {
        return this;
    }

}
