/*
 * Guava Supplier that builds a fresh component on every get() call, with the kind fixed at
 * construction choosing which of four classes to instantiate.
 */
package unnamed;

import com.google.common.base.Supplier;

public final class ComponentSupplier implements Supplier {

    public final int kind;

    public ComponentSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 0:
                return new ComponentAlpha();
            case 1:
                return new ComponentBeta();
            case 2:
                return new ComponentGamma();
            // Any other kind, including negative values, falls through to ComponentDelta.
            default:
                return new ComponentDelta();
        }
    }
}
