/*
 * Registers seven color type entries when the class is first initialised, numbered 1 to 7 and all
 * with the default policy, and exposes one shared instance.
 */
package unnamed;

public final class LinkColorRegistrar implements StaticColor {

    static {
        PropertyRegistry.register(PropertySource.registerColor(ColorType.class, new ColorTypeEntry(1, ColorPolicy.DEFAULT)));
        PropertyRegistry.register(PropertySource.registerColor(ColorType.class, new ColorTypeEntry(2, ColorPolicy.DEFAULT)));
        PropertyRegistry.register(PropertySource.registerColor(ColorType.class, new ColorTypeEntry(3, ColorPolicy.DEFAULT)));
        PropertyRegistry.register(PropertySource.registerColor(ColorType.class, new ColorTypeEntry(4, ColorPolicy.DEFAULT)));
        PropertyRegistry.register(PropertySource.registerColor(ColorType.class, new ColorTypeEntry(5, ColorPolicy.DEFAULT)));
        PropertyRegistry.register(PropertySource.registerColor(ColorType.class, new ColorTypeEntry(6, ColorPolicy.DEFAULT)));
        PropertyRegistry.register(PropertySource.registerColor(ColorType.class, new ColorTypeEntry(7, ColorPolicy.DEFAULT)));
    }

    @Override
    public final void encode(Object encodable, Object context) {
        if (encodable == null) {
            EncodingContext encodingContext = (EncodingContext) context;
            throw null;
        }
        throw new ClassCastException();
    }

    public static final LinkColorRegistrar INSTANCE = new LinkColorRegistrar();
}
