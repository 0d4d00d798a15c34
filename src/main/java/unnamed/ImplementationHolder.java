/*
 * Wraps a ma0 implementation together with a q90 config. At construction it calls A() on the
 * config and sets entries F and G to false.
 */
package unnamed;

public final class ImplementationHolder extends wd2 {
    public final ma0 implementation;
    public final q90 config;

    public ImplementationHolder(final ma0 implementation, final q90 config) {
        super(implementation);
        this.implementation = implementation;
        this.config = config;
        config.A();
        final Boolean value = false;
        config.f(q90.F, value);
        config.f(q90.G, value);
    }

    @Override
    public final ma0 getImplementation() {
        return this.implementation;
    }
}
