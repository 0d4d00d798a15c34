/*
 * Builds a new ParamHolder from the stored value and enabled flag on each get call.
 */
package unnamed;

public final class ParamSupplierFactory implements ValueSupplier {
    public final int value;
    public final boolean enabled;

    public ParamSupplierFactory(int value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }

    @Override
    public final Object get() {
        return new ParamHolder(this.value, this.enabled);
    }
}
